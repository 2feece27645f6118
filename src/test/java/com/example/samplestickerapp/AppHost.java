package com.example.samplestickerapp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.samplestickerapp.activity.FreeStickerContentProvider;
import com.example.samplestickerapp.activity.HomeActivity;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;

/** Starts the app under Robolectric as the system would: its providers first, then the launcher. */
public final class AppHost {

    public static FreeStickerContentProvider registerProviders() {
        Robolectric.setupContentProvider(PicassoProvider.class, StickerFiles.AUTHORITY + ".com.squareup.picasso");
        return Robolectric.setupContentProvider(FreeStickerContentProvider.class, StickerFiles.AUTHORITY);
    }

    public static HomeActivity startHome() {
        registerProviders();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        return home;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the shown views under root, in screen order, one line a view. */
    public static String shownTexts(View root) {
        StringBuilder out = new StringBuilder();
        collect(root, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
