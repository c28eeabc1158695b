/*
 * Loads one interstitial, from AdMob or, only when AdMob made none, from Audience Network, and
 * adds a banner to a given container, preferring AdMob. A screen builds one helper, calls
 * initialize once, and then routes its navigation through openWithAd. That method parks the intent
 * in pendingIntent. The intent is started either when the interstitial's close callback fires or
 * at once when nothing is loaded. openPending clears the intent after starting it, so a second
 * close callback opens nothing.
 */
package com.dormeren.mycima.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.RelativeLayout;

import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

/**
 * Banners and the interstitial of the enabled ad networks, AdMob before Audience Network. Ids come
 * from AppConfig: index 0 the banner, index 1 the interstitial.
 */
public class AdHelper {
    private final Activity activity;
    private final Context context;
    /**
     * After initialize at most one of these two interstitials is non-null, because the Audience
     * Network one is built only while this is still null.
     */
    private InterstitialAd admobInterstitial;
    private com.facebook.ads.InterstitialAd fanInterstitial;
    // The screen to open once the interstitial that stands before it closes.
    private Intent pendingIntent;

    public AdHelper(Activity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    public void initialize() {
        // Each network's SDK is initialised before its ad objects are created, and its id list
        // must hold at least two entries, or get(1) throws.
        if (AppConfig.admobEnabled) {
            MobileAds.initialize(context);
            admobInterstitial = new InterstitialAd(context);
            admobInterstitial.setAdUnitId(AppConfig.admobIds.get(1));
            admobInterstitial.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    openPending();
                }
            });
            admobInterstitial.loadAd(new AdRequest.Builder().build());
        }
        if (AppConfig.fanEnabled) {
            AudienceNetworkAds.initialize(context);
            // The SDK is initialised whenever the network is enabled, but its interstitial is
            // created only when AdMob did not create one.
            if (admobInterstitial == null) {
                fanInterstitial = new com.facebook.ads.InterstitialAd(context, AppConfig.fanIds.get(1));
                fanInterstitial.setAdListener(new AbstractAdListener() {
                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        openPending();
                    }
                });
                fanInterstitial.loadAd();
            }
        }
    }

    /**
     * This only empties the container, and showBanner adds a new ad view on every call, so calling
     * this first keeps banners from stacking up.
     */
    public void setupAdContainer(RelativeLayout container) {
        container.removeAllViews();
    }

    /**
     * Adds at most one ad view: AdMob's when it is enabled, otherwise Audience Network's. With
     * both off, the container is left as it is.
     */
    public void showBanner(RelativeLayout container) {
        if (AppConfig.admobEnabled) {
            AdView adView = new AdView(context);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(AppConfig.admobIds.get(0));
            container.addView(adView);
            adView.loadAd(new AdRequest.Builder().build());
        } else if (AppConfig.fanEnabled) {
            com.facebook.ads.AdView adView = new com.facebook.ads.AdView(context, AppConfig.fanIds.get(0), com.facebook.ads.AdSize.BANNER_HEIGHT_50);
            container.addView(adView);
            adView.loadAd();
        }
    }

    /**
     * Shows a loaded interstitial and opens the intent when it closes; with none loaded, opens it
     * at once.
     */
    public void openWithAd(Intent intent) {
        // The intent is stored before show() so that the close callback, which arrives later, has
        // something to start. A new call replaces any intent still waiting.
        pendingIntent = intent;
        // AdMob is tried first. An Audience Network ad counts only when it is loaded and not
        // invalidated.
        if (admobInterstitial != null && admobInterstitial.isLoaded())
            admobInterstitial.show();
        else if (fanInterstitial != null && fanInterstitial.isAdLoaded() && !fanInterstitial.isAdInvalidated())
            fanInterstitial.show();
        else
            openPending();
    }

    /**
     * Starts the parked intent once and then forgets it. With nothing parked, it does nothing.
     */
    private void openPending() {
        if (pendingIntent != null) {
            activity.startActivity(pendingIntent);
            pendingIntent = null;
        }
    }
}
