package utils;

import android.Manifest;
import android.content.Context;
import android.util.Log;

/**
 * Shared app-wide values: permissions, ad counters, purchase flags and a debug log.
 */
public class AppConfig {
    private static final String TAG = "AppConfig";
    private static final String PREFS_NAME = "purchases";

    public static String[] mediaPermissions = {Manifest.permission.READ_MEDIA_IMAGES};
    public static String[] storagePermissions = {Manifest.permission.READ_EXTERNAL_STORAGE};

    public static int clickCount;
    public static int clickThreshold = 3;
    public static int adFrequency = 3;
    public static int interstitialCounter;
    public static int interstitialThreshold = 3;

    /** Set when a setting is toggled. */
    public static boolean settingsChanged;

    /**
     * The in-app product id of a paid pack, e.g. "sticker_pack_5" for identifier "5".
     */
    public static String getSkuCode(String identifier) {
        return "sticker_pack_" + identifier;
    }

    public static void setPackUnlocked(Context context, String sku, boolean unlocked) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(sku, unlocked).apply();
    }

    public static boolean isPurchased(Context context, String sku) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(sku, false);
    }

    public static void log(String message) {
        Log.d(TAG, message);
    }
}
