/*
 * Holds one banner's name, text and link, and records whether it was clicked in a private
 * SharedPreferences file named after the banner, using that same name as the boolean key.
 * isClicked reads back what setBannerClicked writes.
 */
package com.quabetia.promotion.promote;

import android.content.Context;
import android.content.SharedPreferences;

public class Banner {

    String bannerUrl;
    String bannerText;
    String name;
    Context mContext;


    public Banner(Context context, String pName, String pBannerText, String pBannerUrl) {
        this.mContext = context;
        this.name = pName;
        this.bannerText = pBannerText;
        this.bannerUrl = pBannerUrl;
    }

    public String getName() {
        return name;
    }

    /**
     * Changing the name points both click methods at a different preferences file, so a click
     * recorded under the old name is no longer seen.
     */
    public void setName(String name) {
        this.name = name;
    }

    public String getBannerText() {
        return bannerText;
    }

    public void setBannerText(String bannerText) {
        this.bannerText = bannerText;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    public boolean isClicked() {
        return mContext.getSharedPreferences(name,Context.MODE_PRIVATE).getBoolean(name,false);
    }

    public void setBannerClicked() {
        SharedPreferences.Editor editor = mContext.getSharedPreferences(name,Context.MODE_PRIVATE).edit();
        editor.putBoolean(name,true);
        editor.commit();
    }
}
