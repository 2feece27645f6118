/*
 * Shows a pack's tray icon and publisher links, taken from the string extras
 * StickerPackDetailsActivity puts on its Intent. onCreate loads the tray icon in one of two ways:
 * asset-path URIs go through Picasso asynchronously, and other URIs are read directly through the
 * content resolver. Either way the icon is sized to the email icon. Each link row whose value is
 * empty is hidden, and the others open a browser or an email chooser. A banner ad is then loaded,
 * and IronSource is paused and resumed with the activity.
 */
package com.example.samplestickerapp.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import christianwastickers.whatsappstickers.jesus.christian.free.R;

import com.example.samplestickerapp.BaseThemeActivity;
import com.ironsource.mediationsdk.IronSource;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.IOException;
import java.io.InputStream;

import utils.AdManager;

public class StickerPackInfoActivity extends BaseThemeActivity {

    // Picasso holds its targets weakly, so the screen keeps the tray icon's target.
    private Target trayIconTarget;

    /**
     * API 21 and above use Context.getDrawable; older devices use the Resources overload.
     */
    private Drawable getIconDrawable(@DrawableRes int icon) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return getDrawable(icon);
        } else {
            return getResources().getDrawable(icon);
        }
    }

    private void onWebpageClick(String webpage, View view) {
        openWebpage(webpage);
    }

    private void onEmailClick(String emailAddress, View view) {
        sendEmail(emailAddress);
    }

    private void onPrivacyPolicyClick(String webpage, View view) {
        openWebpage(webpage);
    }

    /**
     * ACTION_SENDTO with a mailto URI limits the chooser to email apps; EXTRA_EMAIL repeats the
     * address for apps that read it there.
     */
    private void sendEmail(String emailAddress) {
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", emailAddress, null));
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailAddress});
        startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.info_send_email_to_prompt)));
    }

    private void openWebpage(String webpage) {
        Uri uri = Uri.parse(webpage);
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_pack_info);


        String trayIcon = getIntent().getStringExtra(StickerPackDetailsActivity.EXTRA_STICKER_PACK_TRAY_ICON);
        String website = getIntent().getStringExtra(StickerPackDetailsActivity.EXTRA_STICKER_PACK_WEBSITE);
        String email = getIntent().getStringExtra(StickerPackDetailsActivity.EXTRA_STICKER_PACK_EMAIL);
        String privacyPolicy = getIntent().getStringExtra(StickerPackDetailsActivity.EXTRA_STICKER_PACK_PRIVACY_POLICY);

        final TextView trayIconTextView = findViewById(R.id.tray_icon);
        try {
            // URIs containing the asset path are loaded asynchronously through Picasso. Every
            // other URI is opened synchronously below.
            if (trayIcon.contains("package/assets/"))
            {
                Picasso.get().load(trayIcon)
                        .into(trayIconTarget = new Target() {
                            @Override
                            public void onPrepareLoad(Drawable placeHolderDrawable) {}

                            @Override
                            public void onBitmapFailed(Exception e, Drawable errorDrawable) {}

                            @Override
                            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                BitmapDrawable bitmapDrawable =
                                        new BitmapDrawable(getResources(), bitmap);
                                Drawable emailDrawable = getIconDrawable(R.drawable.sticker_3rdparty_email);
                                // setCompoundDrawables needs explicit bounds. Borrowing the email
                                // icon's intrinsic size keeps the tray image the same size as the
                                // row icons.
                                bitmapDrawable.setBounds(new Rect(0, 0, emailDrawable.getIntrinsicWidth(), emailDrawable.getIntrinsicHeight()));
                                trayIconTextView.setCompoundDrawables(bitmapDrawable,null,null,null);
                            }
                        });
            }
            else
            {
                // A missing or unreadable URI throws an IOException, which the catch below logs;
                // the row then keeps no icon.
                InputStream inputStream = getContentResolver().openInputStream(Uri.parse(trayIcon));
                BitmapDrawable trayDrawable = new BitmapDrawable(getResources(), inputStream);
                inputStream.close();
                Drawable emailDrawable = getIconDrawable(R.drawable.sticker_3rdparty_email);
                trayDrawable.setBounds(new Rect(0, 0, emailDrawable.getIntrinsicWidth(), emailDrawable.getIntrinsicHeight()));

                trayIconTextView.setCompoundDrawables(trayDrawable, null, null, null);
            }


        } catch (IOException e) {
            Log.e("StickerPackInfoActivity", "could not find the uri for the tray image:"+trayIcon);
        }

        final TextView webpageTextView = findViewById(R.id.view_webpage);
        // TextUtils.isEmpty treats both null and "" as empty, so a missing extra also hides the
        // row.
        if (TextUtils.isEmpty(website)) {
            webpageTextView.setVisibility(View.GONE);
        } else {
            webpageTextView.setOnClickListener(view -> onWebpageClick(website, view));
        }

        final TextView emailTextView = findViewById(R.id.send_email);
        if (TextUtils.isEmpty(email)) {
            emailTextView.setVisibility(View.GONE);
        } else {
            emailTextView.setOnClickListener(view -> onEmailClick(email, view));
        }

        final TextView privacyTextView = findViewById(R.id.privacy_policy);
        if (TextUtils.isEmpty(privacyPolicy)) {
            privacyTextView.setVisibility(View.GONE);
        } else {
            privacyTextView.setOnClickListener(view -> onPrivacyPolicyClick(privacyPolicy, view));
        }

        AdManager.initialize(this);
        AdManager.loadBanner(this, findViewById(R.id.layoutAdView));
    }



    @Override
    protected void onPause() {
        super.onPause();
        IronSource.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        IronSource.onResume(this);
    }
}
