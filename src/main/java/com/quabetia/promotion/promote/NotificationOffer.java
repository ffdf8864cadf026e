package com.quabetia.promotion.promote;

import android.content.Context;
import android.content.SharedPreferences;

public class NotificationOffer {

    String offerUrl;
    String offerDes1;
    String offerDes2;
    String name;
    Context mContext;


    public NotificationOffer(Context context, String pName, String pDes1, String pDes2, String pBannerUrl) {
        this.mContext = context;
        this.name = pName;
        this.offerDes1 = pDes1;
        this.offerDes2 = pDes2;
        this.offerUrl = pBannerUrl;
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

    public void setSetOfferDes1(String bannerText) {
        this.offerDes1 = bannerText;
    }

    public String getOfferDes2() {
        return offerDes2;
    }

    public void setSetOfferDes2(String bannerText) {
        this.offerDes2 = bannerText;
    }

    public String getOfferUrl() {
        return offerUrl;
    }

    public void setOfferUrl(String bannerUrl) {
        this.offerUrl = bannerUrl;
    }

    /**
     * An installed package counts as clicked even if setBannerClicked never ran.
     */
    public boolean isClicked() {
        //detect first : package name is installed
        try {
            // The package name is the text between the first and second "=". For example,
            // "details?id=com.example.app" gives "com.example.app".
            String[] urlArray = offerUrl.split("=");
            String packageName = urlArray[1];
            if (OfferDownload.isPackageExisted(packageName, mContext)) {
                return true;
            }
        }catch (Exception ex){
            // do nothing
        }
        // Reached when the package is not installed, or when offerUrl is null or has no "=". Only
        // the stored flag then decides.
        return mContext.getSharedPreferences(name, Context.MODE_PRIVATE).getBoolean(name, false);

    }

    public void setBannerClicked() {
        SharedPreferences.Editor editor = mContext.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
        editor.putBoolean(name, true);
        editor.commit();
    }
}
