package com.weather.forecast.radar.today.helpers;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.a;
import com.google.android.gms.ads.c;
import com.google.android.gms.ads.d;
import com.google.android.gms.ads.e;
import com.google.android.gms.ads.h;
import com.weather.forecast.radar.today.BuildFlags;
import com.weather.forecast.widget.daily.live.apps.radar.maps.R;

public class AdHelper {
    /**
     * Every factory below sends the same request, so any change here affects all banner and
     * interstitial ads.
     */
    public static c buildAdRequest(Context context) {
        return new c.a()
                .b("1739C3C5CC9EF10F6EDAD9694FADC2AC")
                .a();
    }

    /**
     * Exceptions are swallowed, so a failure leaves the container in whatever state it reached.
     * Outside production, or with a null ad, the container is hidden.
     */
    public static void showAdView(ViewGroup adViewContainer, e ad) {
        try {
            if (BuildFlags.isProduction && ad != null) {
                // An ad already in this container is left untouched. One held elsewhere is
                // detached by clearing every child of its old parent, not just the ad.
                if (ad.getParent() != null) {
                    if (ad.getParent() == adViewContainer) {
                        return;
                    }
                    ((ViewGroup) ad.getParent()).removeAllViews();
                }
                adViewContainer.setVisibility(View.VISIBLE);
                adViewContainer.removeAllViews();
                adViewContainer.addView(ad);
            } else {
                adViewContainer.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Returns null for a null context. Beta builds always use banner_test_id in place of adUnitId.
     * The ad starts GONE, and showAdView only makes the container visible.
     */
    public static e createBannerAd(Context context, String adUnitId, a adListener) {
        if (context == null)
            return null;
        String id = adUnitId;
        if (BuildFlags.isBeta) {
            id = context.getString(R.string.banner_test_id);
        }
        e ad = new e(context);
        ad.setAdSize(d.e);
        ad.setAdUnitId(id);
        if (adListener != null) {
            ad.setAdListener(adListener);
        }
        ad.setVisibility(View.GONE);
        ad.a(buildAdRequest(context));

        return ad;
    }

    public static e createAppContextBannerAd(Context context, String adUnitId, a adListener) {
        if (context == null)
            return null;
        String id = adUnitId;
        if (BuildFlags.isBeta) {
            id = context.getString(R.string.banner_test_id);
        }
        // Unlike createBannerAd, the view is built on the application context; the request is
        // still built from the passed context.
        e ad = new e(context.getApplicationContext());
        ad.setAdSize(d.a);
        ad.setAdUnitId(id);
        if (adListener != null) {
            ad.setAdListener(adListener);
        }
        ad.setVisibility(View.GONE);
        ad.a(buildAdRequest(context));

        return ad;
    }

    public static e createRectangleBannerAd(Context context, String adUnitId, a adListener) {
        // This is the only banner factory that also returns null for a null adUnitId.
        if (context == null || adUnitId == null)
            return null;

        String id = adUnitId;
        if (BuildFlags.isBeta) {
            id = context.getString(R.string.banner_test_id);
        }
        e ad = new e(context);
        ad.setAdSize(d.c);
        ad.setAdUnitId(id);
        if (adListener != null) {
            ad.setAdListener(adListener);
        }
        ad.setVisibility(View.GONE);
        ad.a(buildAdRequest(context));

        return ad;
    }

    /**
     * Uses the interstitial_gift unit, or interstitial_test_id in beta builds; no listener is
     * attached.
     */
    public static h createGiftInterstitialAd(Context context) {
        if (context == null) {
            return null;
        }
        String id = context.getString(R.string.interstitial_gift);
        if (BuildFlags.isBeta) {
            id = context.getString(R.string.interstitial_test_id);
        }
        h interstitialAd = new h(context);
        interstitialAd.a(id);
        interstitialAd.a(buildAdRequest(context));

        return interstitialAd;
    }

    /**
     * There is no null check on context here; in beta builds it is dereferenced at once by
     * getString.
     */
    public static h createInterstitialAd(Context context, String adId, a adListener) {
        String id = BuildFlags.isBeta ? context.getString(R.string.interstitial_test_id) : adId;

        h interstitialAd = new h(context);
        interstitialAd.a(id);
        if (adListener != null)
            interstitialAd.a(adListener);
        interstitialAd.a(buildAdRequest(context));

        return interstitialAd;
    }
}
