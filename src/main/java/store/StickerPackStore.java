package store;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps lists of packs or stickers under a key, across restarts, so that the provider reads what
 * the screens stored. Each list is kept as its parcel, Base64-encoded, in the app's preferences.
 */
public class StickerPackStore {

    private static SharedPreferences preferences;

    public static void init(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("sticker_pack_store", Context.MODE_PRIVATE);
    }

    public static void put(String key, List<? extends Parcelable> value) {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeList(value);
            preferences.edit().putString(key, Base64.encodeToString(parcel.marshall(), Base64.NO_WRAP)).apply();
        } finally {
            parcel.recycle();
        }
    }

    /** The list stored under key, or defaultValue when nothing is. */
    @SuppressWarnings("unchecked")
    public static <T extends List<?>> T get(String key, T defaultValue) {
        String stored = preferences.getString(key, null);
        if (stored == null) {
            return defaultValue;
        }
        byte[] bytes = Base64.decode(stored, Base64.NO_WRAP);
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(bytes, 0, bytes.length);
            parcel.setDataPosition(0);
            return (T) parcel.readArrayList(StickerPackStore.class.getClassLoader());
        } finally {
            parcel.recycle();
        }
    }
}
