/*
 * Builds Google Mobile Ads banner and interstitial objects and places banners in a container. Each
 * factory picks an ad unit id, replacing it with a test id from resources when BuildFlags.isBeta
 * is set. It then attaches the listener if one is given and starts loading with the request from
 * buildAdRequest. Factories that return banners set them to GONE. A banner returned here is later
 * handed to showAdView, which attaches it only in production builds and otherwise collapses the
 * container.
 */
package com.weather.forecast.radar.today.helpers;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.weather.forecast.radar.today.BuildFlags;
import com.weather.forecast.widget.daily.live.apps.radar.maps.R;

public class AdHelper {
    /**
     * Every factory here loads with this request, so the registered test device applies to all of
     * them; the context argument is not read.
     */
    public static AdRequest buildAdRequest(Context context) {
        return new AdRequest.Builder()
                .addTestDevice("173F3A082ED6C5F6639B18A0959F7737")
                .build();
    }

    public static void showAdView(ViewGroup adViewContainer, AdView ad) {
        try {
            // Outside production, or with a null ad, the container is set to GONE so it takes no
            // layout space.
            if (BuildFlags.isProduction && ad != null) {
                // A view can have only one parent, so the ad is detached from its old container
                // before being added here; if it already sits in this container nothing changes.
                if (ad.getParent() != null) {
                    if (ad.getParent() == adViewContainer) {
                        return;
                    }
                    ((ViewGroup) ad.getParent()).removeAllViews();
                }
                adViewContainer.setVisibility(View.VISIBLE);
                // Drops any other child, such as an earlier ad, so the container holds only this
                // ad.
                adViewContainer.removeAllViews();
                adViewContainer.addView(ad);
            } else {
                adViewContainer.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Returns null for a null context; otherwise returns a MEDIUM_RECTANGLE banner that is already
     * loading but stays GONE until the caller makes it visible.
     */
    public static AdView createBannerAd(Context context, String adUnitId, AdListener adListener) {
        if (context == null)
            return null;
        String id = adUnitId;
        if (BuildFlags.isBeta) {
            id = context.getString(R.string.banner_test_id);
        }
        AdView ad = new AdView(context);
        ad.setAdSize(AdSize.MEDIUM_RECTANGLE);
        ad.setAdUnitId(id);
        if (adListener != null) {
            ad.setAdListener(adListener);
        }
        ad.setVisibility(View.GONE);
        ad.loadAd(buildAdRequest(context));

        return ad;
    }

    public static AdView createAppContextBannerAd(Context context, String adUnitId, AdListener adListener) {
        if (context == null)
            return null;
        String id = adUnitId;
        if (BuildFlags.isBeta) {
            id = context.getString(R.string.banner_test_id);
        }
        // Same steps as createBannerAd, except that it uses the BANNER size and binds the view to
        // the application context rather than the context passed in.
        AdView ad = new AdView(context.getApplicationContext());
        ad.setAdSize(AdSize.BANNER);
        ad.setAdUnitId(id);
        if (adListener != null) {
            ad.setAdListener(adListener);
        }
        ad.setVisibility(View.GONE);
        ad.loadAd(buildAdRequest(context));

        return ad;
    }

    public static AdView createRectangleBannerAd(Context context, String adUnitId, AdListener adListener) {
        // Unlike the other banner factories, a null ad unit id also returns null here, even in
        // beta builds where the id would have been replaced.
        if (context == null || adUnitId == null)
            return null;

        String id = adUnitId;
        if (BuildFlags.isBeta) {
            id = context.getString(R.string.banner_test_id);
        }
        AdView ad = new AdView(context);
        ad.setAdSize(AdSize.LARGE_BANNER);
        ad.setAdUnitId(id);
        if (adListener != null) {
            ad.setAdListener(adListener);
        }
        ad.setVisibility(View.GONE);
        ad.loadAd(buildAdRequest(context));

        return ad;
    }

    public static InterstitialAd createGiftInterstitialAd(Context context) {
        if (context == null) {
            return null;
        }
        // The unit id comes from resources rather than a parameter, and no listener is attached,
        // so callers learn of load results only by polling the returned ad.
        String id = context.getString(R.string.interstitial_gift);
        if (BuildFlags.isBeta) {
            id = context.getString(R.string.interstitial_test_id);
        }
        InterstitialAd interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(id);
        interstitialAd.loadAd(buildAdRequest(context));

        return interstitialAd;
    }

    public static InterstitialAd createInterstitialAd(Context context, String adId, AdListener adListener) {
        // There is no null check on context here, so callers must pass a non-null one; in beta
        // builds adId is ignored.
        String id = BuildFlags.isBeta ? context.getString(R.string.interstitial_test_id) : adId;

        InterstitialAd interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(id);
        if (adListener != null)
            interstitialAd.setAdListener(adListener);
        interstitialAd.loadAd(buildAdRequest(context));

        return interstitialAd;
    }
}
