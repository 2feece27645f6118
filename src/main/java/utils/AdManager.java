package utils;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ironsource.mediationsdk.IronSource;

/**
 * Shows the app's IronSource ads: a banner in a layout, interstitials and rewarded videos. Each
 * ad reports back through an AdCallback.
 */
public class AdManager {

    private static final String APP_KEY = "sticker_app_key";

    /**
     * What happened to an ad. onAdShown comes when it shows and onAdClosed when it closes, except
     * that a rewarded ad watched to the end calls onAdRewarded instead of onAdClosed.
     * onAdUnavailable comes alone, when no ad can show. Every method does nothing by default.
     */
    public static abstract class AdCallback {

        public void onAdShown() {
        }

        public void onAdClosed() {
        }

        public void onAdRewarded() {
        }

        public void onAdUnavailable() {
        }
    }

    public static void initialize(Activity activity) {
        IronSource.init(activity, APP_KEY);
    }

    /** Adds a banner, centred and as wide as the layout, to the layout and loads it. */
    public static void loadBanner(Activity activity, RelativeLayout layout) {
        TextView banner = IronSource.createBanner(activity);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        layout.addView(banner, params);
        IronSource.loadBanner(banner);
    }

    public static void showInterstitialAd(final AdCallback callback) {
        if (!IronSource.isInterstitialReady()) {
            callback.onAdUnavailable();
            return;
        }
        IronSource.setInterstitialListener(new IronSource.InterstitialListener() {
            @Override
            public void onInterstitialAdOpened() {
                callback.onAdShown();
            }

            @Override
            public void onInterstitialAdClosed() {
                callback.onAdClosed();
            }
        });
        IronSource.showInterstitial();
    }

    public static void showRewardedAd(final AdCallback callback) {
        if (!IronSource.isRewardedVideoAvailable()) {
            callback.onAdUnavailable();
            return;
        }
        IronSource.setRewardedVideoListener(new IronSource.RewardedVideoListener() {
            private boolean rewarded;

            @Override
            public void onRewardedVideoAdOpened() {
                callback.onAdShown();
            }

            @Override
            public void onRewardedVideoAdRewarded() {
                rewarded = true;
            }

            // The reward is passed on at closing, so a rewarded ad ends in one call either way.
            @Override
            public void onRewardedVideoAdClosed() {
                if (rewarded) {
                    callback.onAdRewarded();
                } else {
                    callback.onAdClosed();
                }
            }
        });
        IronSource.showRewardedVideo();
    }
}
