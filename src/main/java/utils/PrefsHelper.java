/*
 * Stores the per-pack unlock flags and the notification and reminder switches as booleans in one
 * private SharedPreferences file. Each getter reads one key and returns false when that key was
 * never written, and each setter writes one key. Pack flags share a single key prefix, while the
 * two switches use fixed keys.
 */
package utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App settings and unlocked packs, all kept in one SharedPreferences file. Every flag defaults to
 * false.
 */
public class PrefsHelper {
    private static final String PREFS_NAME = "sticker_prefs";
    /**
     * Joined with a pack id to form that pack's key, so id "p9" is stored as "unlocked_p9"; no
     * pack key can collide with the two fixed keys below unless its id makes the whole string
     * equal one of them.
     */
    private static final String KEY_UNLOCKED_PREFIX = "unlocked_";
    private static final String KEY_NOTIFICATIONS = "notifications_enabled";
    private static final String KEY_REMINDER = "reminder_enabled";

    /**
     * Looked up again on every call rather than cached, so any Context of the app works and every
     * method reaches the same file.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean isPackUnlocked(Context context, String id) {
        return prefs(context).getBoolean(KEY_UNLOCKED_PREFIX + id, false);
    }

    public static void unlockPack(Context context, String id) {
        // There is no matching lock call, so a pack stays unlocked once set; apply() writes to
        // disk in the background, but later reads through the same preferences already see true.
        prefs(context).edit().putBoolean(KEY_UNLOCKED_PREFIX + id, true).apply();
    }

    public static boolean isNotificationsEnabled(Context context) {
        return prefs(context).getBoolean(KEY_NOTIFICATIONS, false);
    }

    public static void setNotificationsEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(KEY_NOTIFICATIONS, enabled).apply();
    }

    public static boolean isReminderEnabled(Context context) {
        return prefs(context).getBoolean(KEY_REMINDER, false);
    }

    public static void setReminderEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(KEY_REMINDER, enabled).apply();
    }
}
