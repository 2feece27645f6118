/*
 * Shows a fixed, non-scrolling list of five settings rows and reacts to taps on three of them.
 * onCreateView inflates the layout, loads the font and finds the list. onViewCreated then builds
 * the rows and binds them through SettingsAdapter with a callback that passes the tapped position
 * to handleSettingClick. Positions 2, 3 and 4 open a feedback email, an about dialog and a
 * suggestion dialog; the suggestion dialog can itself open an email. Both dialogs use the typeface
 * loaded in initViews, so that step must run before any tap can show them.
 */
package ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.stickers.ui.SettingsAdapter;

import christianwastickers.whatsappstickers.jesus.christian.free.R;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import java.util.ArrayList;

import listeners.OnSettingClickListener;
import models.SettingItem;
import utils.AppConfig;

public class SettingsFragment extends Fragment {
    private RecyclerView settingsList;
    /**
     * Loaded once in initViews and given to each dialog for both its title and its content.
     */
    Typeface typeface;
    private SettingsAdapter settingsAdapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        typeface = Typeface.createFromAsset(requireActivity().getAssets(), "fonts/gothicb.ttf");
        settingsList = view.findViewById(R.id.settings_list);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        /*
         * Disables vertical scrolling of the list
         */
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // The order of this list fixes the positions that handleSettingClick switches on, so
        // reordering rows means updating that switch too.
        ArrayList<SettingItem> settingItemList = buildSettingItems();
        settingsAdapter = new SettingsAdapter(getActivity(), settingItemList, new OnSettingClickListener() {
            @Override
            public void onSettingClick(int position) {
                handleSettingClick(position);
            }
        });
        settingsList.setLayoutManager(linearLayoutManager);
        settingsList.setAdapter(settingsAdapter);
    }

    /**
     * Rows are added in display order, so each index here is the position later passed back by the
     * click callback. The first two rows get true as the third argument and the rest get false.
     */
    private ArrayList<SettingItem> buildSettingItems() {
        ArrayList<SettingItem> settingItems = new ArrayList<>();
        settingItems.add(new SettingItem(getString(R.string.dark_mode), R.drawable.ic_dark_mode, true));
        settingItems.add(new SettingItem(getString(R.string.notifications), R.drawable.ic_notification, true));
        settingItems.add(new SettingItem(getString(R.string.send_us_a_message), R.drawable.ic_send_message, false));
        settingItems.add(new SettingItem(getString(R.string.about_us), R.drawable.ic_aboutus, false));
        settingItems.add(new SettingItem(getString(R.string.suggest_stickers), R.drawable.ic_suggest_sticker, false));
        return settingItems;
    }

    /**
     * Maps a row index to an action. For example, a tap on the fourth row (index 3) calls
     * showAboutDialog. Any other position, including 0 and 1, matches no case and does nothing
     * here.
     */
    private void handleSettingClick(int position) {
        switch (position) {
            case 2:
                sendEmail(getAppVersionInfo());
                break;
            case 3:
                showAboutDialog();
                break;
            case 4:
                showSuggestionDialog();
                break;

        }
    }

    /**
     * The single button has no callback, so it only closes the dialog.
     */
    private void showAboutDialog() {
        new MaterialDialog.Builder(requireActivity())
                .theme(Theme.LIGHT)
                .typeface(typeface, typeface)
                .title(getString(R.string.app_name))
                .content(getString(R.string.info_content))
                .positiveText(getString(R.string.action_cancel))
                .show();
    }

    /**
     * Only the positive button acts: it opens the email chooser with the fixed subject
     * "Suggestion".
     */
    private void showSuggestionDialog() {
        new MaterialDialog.Builder(requireActivity())
                .theme(Theme.LIGHT)
                .typeface(typeface, typeface)
                .title(getString(R.string.app_name))
                .content(getString(R.string.suggestion_content))
                .positiveText(getString(R.string.action_send_suggestion))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        sendEmail("Suggestion");
                    }
                })
                .show();
    }

    /**
     * Reads versionCode from this app's own package info. For example, a versionCode of 12 gives
     * the app name followed by " (V.12)". If the package lookup throws NameNotFoundException, the
     * error is logged and the empty string is returned, so callers always get a non-null string.
     */
    private String getAppVersionInfo() {
        String appVersionInfo = "";
        try {
            String versionCode = String.valueOf(requireActivity().getPackageManager().getPackageInfo(requireActivity().getPackageName(), 0).versionCode);
            appVersionInfo = getString(R.string.app_name) + " (V." + versionCode + ")";
            return appVersionInfo;
        } catch (PackageManager.NameNotFoundException e) {
            AppConfig.log("==== getVersionCode : " + e.getMessage() );
            e.printStackTrace();
            return appVersionInfo;
        }
    }

    /**
     * Builds a mailto URI carrying to, subject and body query parameters, which Uri.Builder
     * encodes. The body begins with blank lines so the user writes above the note and the version
     * line.
     */
    private void sendEmail(String subject) {
        String supportEmail = "feedback@stickers.example";
        String body = "\n\n\n\n\n * Please don't delete user data it's for our use. Please write your feedback above.*\n\n" + getAppVersionInfo();
        Uri uri = Uri.parse("mailto:" + supportEmail)
                .buildUpon()
                .appendQueryParameter("to", supportEmail)
                .appendQueryParameter("subject", subject)
                .appendQueryParameter("body", body)
                .build();

        // ACTION_SENDTO with a mailto URI matches only apps that handle that scheme, and the
        // chooser lets the user pick one each time.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, uri);
        startActivity(Intent.createChooser(emailIntent, "open with.."));
    }
}
