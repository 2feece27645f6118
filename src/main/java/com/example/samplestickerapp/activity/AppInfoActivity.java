/*
 * An about screen with three tappable text rows. About opens an info dialog. Suggest opens a
 * dialog whose positive button starts a feedback email with the subject "Suggestion". Send-mail
 * starts that email at once, with the app name and version as its subject. Every email body ends
 * with the same name-and-version line. onCreate builds the views before loading a banner into
 * layoutAdView, and the pause and resume callbacks are passed on to IronSource.
 */
package com.example.samplestickerapp.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import christianwastickers.whatsappstickers.jesus.christian.free.R;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ironsource.mediationsdk.IronSource;

import utils.AdManager;

public class AppInfoActivity extends AppCompatActivity implements View.OnClickListener {

    TextView aboutText;
    TextView sendMailText;
    TextView suggestText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_info);
        setupViews();
        AdManager.initialize(this);
        AdManager.loadBanner(this, findViewById(R.id.layoutAdView));
    }

    /**
     * Builds "<app name> (V.<versionCode>)", so versionCode 12 gives "<app name> (V.12)"; if the
     * package lookup throws, it returns the empty string.
     */
    private String getAppInfoText() {
        String appInfoText = "";
        try {
            appInfoText = String.valueOf(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
            appInfoText = getResources().getString(R.string.app_name) + " " + "(V." + appInfoText + ")";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appInfoText;
    }

    private void showInfoDialog() {
        new MaterialDialog.Builder(this)
                .title(getResources().getString(R.string.app_name))
                .content(getResources().getString(R.string.info_content))
                .positiveText(getResources().getString(R.string.action_cancel))
                .show();
    }

    private void sendFeedbackEmail(String subject) {
        // The leading blank lines leave room for the user to type above the footer, which ends
        // with the app name and version line.
        String content = "\n\n\n\n\n" +
                " * Please don't delete user data it's for our use." +
                " Please write your feedback above.*\n\n" + getAppInfoText();
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        // The rfc822 type narrows the chooser to apps that handle email messages.
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(Intent.EXTRA_EMAIL
                , new String[]{"feedback@stickers.example"});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_TEXT
                , content);
        // The chooser is titled with the subject and is shown on every send, even if the user has
        // a default app.
        startActivity(Intent.createChooser(emailIntent, subject));
    }

    private void setupViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        aboutText = findViewById(R.id.txtAbout);
        sendMailText = findViewById(R.id.txtSendMail);
        suggestText = findViewById(R.id.txtSuggest);
        aboutText.setOnClickListener(this);
        sendMailText.setOnClickListener(this);
        suggestText.setOnClickListener(this);
        toolbar.setTitle(getResources().getString(R.string.app_name));
        // use the toolbar as action bar and show its up button
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null only because setSupportActionBar ran on the line before,
        // so these calls must stay after it.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtAbout:
                showInfoDialog();
                break;

            case R.id.txtSuggest:
                // Unlike send-mail, this path waits for the dialog's positive button and uses the
                // fixed subject "Suggestion".
                new MaterialDialog.Builder(this)
                        .title(getResources().getString(R.string.app_name))
                        .content(getResources().getString(R.string.suggestion_content))
                        .positiveText(getResources().getString(R.string.action_send_suggestion))
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                sendFeedbackEmail("Suggestion");
                            }
                        })
                        .show();
                break;

            case R.id.txtSendMail:
                sendFeedbackEmail(getAppInfoText());
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar's up button arrives as android.R.id.home and is handled as a back press; the
        // result of super is still returned.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Pause and resume are reported to IronSource so it can follow this activity's lifecycle.
        IronSource.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // setStatusBarColor exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.setStatusBarColor(this.getResources().getColor(R.color.colorPrimaryDark));
        }
        IronSource.onResume(this);
    }
}
