/*
 * Carries an offer's name, two descriptions and link, with click state taken from an installed
 * package named in the link or else from a boolean stored under the offer's name in a private
 * preferences file of that name.
 */
package com.quabetia.promotion.promote;

import android.content.Context;
import android.content.SharedPreferences;

public class Offer {

    String offerUrl;
    String offerDes1;
    String offerDes2;
    String name;
    Context mContext;


    public Offer(Context context, String pName, String pDes1, String pDes2, String pOfferUrl) {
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
     * Returns true if the package after the first '=' in the link is reported installed, otherwise
     * the saved flag, which defaults to false when never set.
     */
    public boolean isClicked() {
        //detect first : package name is installed
        try {
            // Text after a second '=' is dropped, so a=b=c yields b.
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

    /**
     * Only sets the flag to true; nothing here clears it.
     */
    public void setOfferClicked() {
        SharedPreferences.Editor editor = mContext.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
        editor.putBoolean(name, true);
        editor.commit();
    }
}
