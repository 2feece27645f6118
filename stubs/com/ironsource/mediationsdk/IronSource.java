// Stand-in for the IronSource ad mediation SDK, which can't be had here: there is no ad network,
// so an available ad "shows" at once and is watched to the end (opened, for a rewarded video then
// rewarded, then closed), all synchronously on the caller's thread, and a banner is a plain
// TextView saying "Ad". Ads are available unless a test calls setAdsAvailable(false).
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;


/** Shows interstitial, rewarded video and banner ads. */
public class IronSource {

    /** Height of a banner, in dp. */
    private static final int BANNER_HEIGHT_DP = 50;

    /** Told when an interstitial opens and closes. */
    public interface InterstitialListener {

        void onInterstitialAdOpened();

        void onInterstitialAdClosed();
    }

    /** Told when a rewarded video opens, earns its reward and closes. */
    public interface RewardedVideoListener {

        void onRewardedVideoAdOpened();

        void onRewardedVideoAdRewarded();

        void onRewardedVideoAdClosed();
    }

    private static boolean adsAvailable = true;
    private static InterstitialListener interstitialListener;
    private static RewardedVideoListener rewardedVideoListener;

    private IronSource() {
    }

    /** For tests only: whether any ad can show from now on. Ads are available by default. */
    public static void setAdsAvailable(boolean available) {
        adsAvailable = available;
    }

    /** Starts the SDK for the app with the given key: with no network there is nothing to start. */
    public static void init(Activity activity, String appKey) {
    }

    /** The activity left the front: no ad is loading to pause. */
    public static void onPause(Activity activity) {
    }

    /** The activity came to the front: no ad is loading to resume. */
    public static void onResume(Activity activity) {
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    public static boolean isInterstitialReady() {
        return adsAvailable;
    }

    /** Shows an interstitial to the end if one is ready; otherwise does nothing. */
    public static void showInterstitial() {
        if (!isInterstitialReady()) {
            return;
        }
        InterstitialListener listener = interstitialListener;
        if (listener != null) {
            listener.onInterstitialAdOpened();
            listener.onInterstitialAdClosed();
        }
    }

    public static boolean isRewardedVideoAvailable() {
        return adsAvailable;
    }

    /** Shows a rewarded video to the end if one is available; otherwise does nothing. */
    public static void showRewardedVideo() {
        if (!isRewardedVideoAvailable()) {
            return;
        }
        RewardedVideoListener listener = rewardedVideoListener;
        if (listener != null) {
            listener.onRewardedVideoAdOpened();
            listener.onRewardedVideoAdRewarded();
            listener.onRewardedVideoAdClosed();
        }
    }

    /** An empty banner of a fixed height, to be put in a layout and then loaded. */
    public static TextView createBanner(Activity activity) {
        TextView banner = new TextView(activity);
        banner.setHeight(Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, BANNER_HEIGHT_DP,
                activity.getResources().getDisplayMetrics())));
        banner.setGravity(Gravity.CENTER);
        return banner;
    }

    /** Fills the banner with "Ad" when ads are available; otherwise hides it. */
    public static void loadBanner(TextView banner) {
        if (adsAvailable) {
            banner.setText("Ad");
            banner.setVisibility(View.VISIBLE);
        } else {
            banner.setText("");
            banner.setVisibility(View.GONE);
        }
    }
}
