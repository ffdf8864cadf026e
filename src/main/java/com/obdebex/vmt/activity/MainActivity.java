/*
 * Hosts the app's three tabs in a ViewPager and wires crash reporting, an analytics session, ads
 * and an offer prompt into the activity lifecycle. onCreate builds SectionsPagerAdapter, which
 * creates one fragment per tab, and attaches a tab indicator to the pager. onBackPressed first
 * offers the press to each fragment in order. If none consumes it, the activity shows the current
 * unclicked offer in a dialog or calls exit, which may show an ad before the activity's default
 * back handling.
 */
package com.obdebex.vmt.activity;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.obdebex.vmt.R;
import com.obdebex.vmt.controller.AdManager;
import com.obdebex.vmt.util.AnalyticUtil;
import com.obdebex.vmt.util.AppConfig;
import com.obdebex.vmt.util.Constant;
import com.quabetia.promotion.promote.Offer;
import com.quabetia.promotion.promote.OfferDownload;
import com.startapp.android.publish.StartAppAd;
import com.viewpagerindicator.TabPageIndicator;

import java.io.File;
import java.util.ArrayList;

public class MainActivity extends ActionBarActivity {



    /**
     * The {@link android.support.v4.view.PagerAdapter} that will provide
     * fragments for each of the sections. It is a
     * {@link android.support.v4.app.FragmentStatePagerAdapter}.
     */
    private SectionsPagerAdapter mSectionsPagerAdapter;

    /**
     * The {@link ViewPager} that will host the section contents.
     */
    private ViewPager mViewPager;
    /**
     * Set by SectionsPagerAdapter's constructor, so it is null until onCreate has built the
     * adapter.
     */
    DownloadFragment downloadFragment;

    /**
     * Built with this activity while the instance is constructed, before onCreate runs.
     */
    StartAppAd startAppAd = new StartAppAd(this);
    protected AdManager mAdManager = AdManager.getInstance();
    /**
     * Static, so it is shared across activity instances; each onCreate replaces it.
     */
    public static OfferDownload offerDownload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Crashlytics.start(this);
        try {
            // A missing action bar would throw here, and the catch lets startup continue without
            // hiding anything.
            getSupportActionBar().hide();
        } catch (Exception e) {

        }

        StartAppAd.showSplash(this, savedInstanceState);
        setContentView(R.layout.activity_main);
        // Both URLs end with this app's package name, appended to the constant prefixes.
        offerDownload = new OfferDownload(this, Constant.PROMOTE_URL + getPackageName(), Constant.APP_URL_PREFIX + getPackageName());
        OfferDownload.setupNotificationService(this);

        // Create the adapter that will return a fragment for each of the three
        // primary sections of the activity.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.pager);
        // With three pages and a limit of 3, no tab is ever torn down while swiping, so every
        // fragment keeps its view and its observers.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        TabPageIndicator titleIndicator = (TabPageIndicator) findViewById(R.id.titles);
        titleIndicator.setViewPager(mViewPager);



        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Opening the app removes all notifications that it has posted.
        nm.cancelAll();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key is swallowed, and with 313 and 318 no options panel is ever shown.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        return false;
    }

    @Override
    public View onCreatePanelView(int featureId) {
        return null;
    }

    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Fragments are created once, in tab order music, download, library; getItem always
         * returns the same instances, and onBackPressed walks this list in the same order.
         */
        ArrayList<BaseFragment> mFragments;

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
            mFragments = new ArrayList<BaseFragment>();
            mFragments.add(new MusicFragment());
            downloadFragment = new DownloadFragment();
            mFragments.add(downloadFragment);
            mFragments.add(new LibraryFragment());
        }

        public ArrayList<BaseFragment> getFragments() {
            return mFragments;
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Tab titles come from each fragment's own getTitle.
            return mFragments.get(position).getTitle(MainActivity.this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        startAppAd.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mAdManager.onDestroy();
    }

    private void getOfferApp(final Offer offer){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(offer.getOfferDes1());
        Resources res = getResources();
        // The dialog icon is decoded from a file in the app's private files directory.
        Drawable d = new BitmapDrawable(res, getFilesDir().getPath() + File.separator + "invisible.png"); //Drawable object
        builder.setIcon(d);
        builder.setMessage(offer.getOfferDes2());
        // Accepting marks the offer as clicked, then opens its URL only when
        // OfferDownload.isAvailable approves the intent. The activity stays open.
        builder.setPositiveButton("Ok. Get it!", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                AnalyticUtil.log("offer clicked", "Get", offer.getName(), 1);
                dialog.cancel();
                final Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(offer.getOfferUrl()));
                offerDownload.setCurrentOfferClicked();
                if (OfferDownload.isAvailable(getApplicationContext(), i)) {
                    startActivity(i);
                }
            }
        });
        // Leaves the offer unclicked, so the next back press that reaches this activity shows it
        // again, then exits.
        builder.setNeutralButton("Remind Later", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                AnalyticUtil.log("offer remind later", "Later", offer.getName(), 0);
                dialog.cancel();
                exit();
            }
        });
        // Marks the offer as clicked so later back presses skip the dialog, then exits.
        builder.setNegativeButton("No!", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                AnalyticUtil.log("offer declined", "No", offer.getName(), -1);
                dialog.cancel();
                offerDownload.setCurrentOfferClicked();
                exit();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mAdManager.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, Constant.FLURRY_KEY);
    }

    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    public void onBackPressed() {
        // The first fragment that returns true consumes the press, and nothing after it runs.
        for (BaseFragment fragment : mSectionsPagerAdapter.getFragments()) {
            if (fragment.onBackPressed()) {
                return;
            }
        }

        // No offer or an already clicked offer exits at once; an unclicked offer shows the dialog,
        // and the activity stays until a button is chosen.
        Offer currentOffer = offerDownload.getCurrentOffer();
        if (currentOffer != null) {
            if (!currentOffer.isClicked()) {
                getOfferApp(currentOffer);
            } else {
                exit();
            }
        } else {
            exit();
        }
    }

    private void exit(){
        // Debug builds skip the ad shown on exit.
        if (!AppConfig.getInstance().isDebug()) {
            startAppAd.onBackPressed();
        }

        // Calls the base class's back handling, not this class's onBackPressed, so exiting does
        // not bring the offer check back.
        super.onBackPressed();
    }

}
