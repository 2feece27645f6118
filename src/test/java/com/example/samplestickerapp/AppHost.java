/*
 * Test helpers that bring the app up under Robolectric and drive its main looper.
 * registerProviders creates the Picasso provider and the sticker provider, and startHome calls it
 * before launching HomeActivity, so screens find both providers already in place. holdPicassoLoads
 * and resetPicasso swap Picasso's static instance through reflection, and settle then lets the
 * held background loads reach the main thread. shownTexts walks a view tree and gathers the
 * visible texts.
 */
package com.example.samplestickerapp;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.samplestickerapp.activity.FreeStickerContentProvider;
import com.example.samplestickerapp.activity.HomeActivity;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoProvider;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;

/** Starts the app under Robolectric as the system would: its providers first, then the launcher. */
public final class AppHost {

    public static FreeStickerContentProvider registerProviders() {
        // Picasso's provider is created first, under the sticker authority plus a suffix, so a
        // later Picasso.get() can build its instance from an application context.
        Robolectric.setupContentProvider(PicassoProvider.class, StickerFiles.AUTHORITY + ".com.squareup.picasso");
        // The returned provider's getContext() gives tests a ready Context for building intents.
        return Robolectric.setupContentProvider(FreeStickerContentProvider.class, StickerFiles.AUTHORITY);
    }

    public static HomeActivity startHome() {
        registerProviders();
        // setup() takes the activity through create, start and resume; the idle that follows runs
        // whatever those steps posted to the main looper.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        return home;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Makes Picasso hold its https loads until the latch opens, then answer each with a plain bitmap. */
    public static CountDownLatch holdPicassoLoads() throws ReflectiveOperationException {
        CountDownLatch open = new CountDownLatch(1);
        // Putting a custom instance into Picasso's private static field makes every later
        // Picasso.get() return it; static fields are reached with a null receiver.
        picasso().set(null, new Picasso.Builder(RuntimeEnvironment.getApplication()).addRequestHandler(new RequestHandler() {
            @Override
            public boolean canHandleRequest(Request data) {
                // Only https requests reach this handler; other schemes fall to Picasso's own
                // handlers.
                return "https".equals(data.uri.getScheme());
            }

            @Override
            public Result load(Request request, int networkPolicy) throws IOException {
                try {
                    // This blocks a Picasso worker thread, not the main thread, so the test can go
                    // on binding views while the loads wait.
                    open.await();
                } catch (InterruptedException e) {
                    // An interrupt is rethrown as IOException, the only checked exception load may
                    // throw, so Picasso treats it as a failed load.
                    throw new IOException(e);
                }
                return new Result(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), Picasso.LoadedFrom.NETWORK);
            }
        }).build());
        return open;
    }

    /** Lets Picasso build its own instance again. */
    public static void resetPicasso() throws ReflectiveOperationException {
        picasso().set(null, null);
    }

    private static Field picasso() throws NoSuchFieldException {
        // Found by its declared name on each call; setAccessible is needed because the field is
        // private.
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        return singleton;
    }

    /** Runs the main looper, its clock moving on, for 2 s while Picasso's threads deliver. */
    public static void settle() throws InterruptedException {
        // Twenty rounds of 100 ms give 2 s in total; each idleFor moves the looper clock and runs
        // what is due, and each sleep gives Picasso's real threads time to post results.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    /** The texts of the shown views under root, in screen order, one line a view. */
    public static String shownTexts(View root) {
        StringBuilder out = new StringBuilder();
        collect(root, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // A view that isn't VISIBLE is skipped with its whole subtree, so the texts of hidden
        // containers never appear.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped so blank fields don't add empty lines; buttons are TextViews
        // too, so their labels are included.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            // Children are visited in index order, which is the order in which the output lines
            // appear.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
