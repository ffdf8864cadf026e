/*
 * Describes one offer with two description strings and a link, and tracks whether it counts as
 * clicked. Click state comes either from the installed-package check on the link or from a flag
 * stored in a private preferences file whose file name and key are both the offer's name.
 */
package com.quabetia.promotion.promote;

import android.content.Context;
import android.content.SharedPreferences;

public class NotificationOffer {

    String offerUrl;
    String offerDes1;
    String offerDes2;
    String name;
    Context mContext;


    public NotificationOffer(Context context, String pName, String pDes1, String pDes2, String pOfferUrl) {
        this.mContext = context;
        this.name = pName;
        this.offerDes1 = pDes1;
        this.offerDes2 = pDes2;
        this.offerUrl = pOfferUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOfferDes1() {
        return offerDes1;
    }

    public void setOfferDes1(String offerDes1) {
        this.offerDes1 = offerDes1;
    }

    public String getOfferDes2() {
        return offerDes2;
    }

    public void setOfferDes2(String offerDes2) {
        this.offerDes2 = offerDes2;
    }

    public String getOfferUrl() {
        return offerUrl;
    }

    public void setOfferUrl(String offerUrl) {
        this.offerUrl = offerUrl;
    }

    /**
     * An installed package counts as clicked even if setOfferClicked never ran.
     */
    public boolean isClicked() {
        //detect first : package name is installed
        try {
            // For a link shaped like key=pkg the second element is pkg; a link with no '=' or a
            // null link throws, the catch swallows it and the stored flag decides.
            String[] urlArray = offerUrl.split("=");
            String packageName = urlArray[1];
            if (OfferDownload.isPackageExisted(packageName, mContext)) {
                return true;
            }
        }catch (Exception ex){
            // do nothing
        }
        return mContext.getSharedPreferences(name, Context.MODE_PRIVATE).getBoolean(name, false);

    }

    public void setOfferClicked() {
        // commit writes synchronously, so a later isClicked call sees true.
        SharedPreferences.Editor editor = mContext.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
        editor.putBoolean(name, true);
        editor.commit();
    }
}
