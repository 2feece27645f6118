/*
 * Robolectric tests for the app info screen and the settings list that the home menu opens. Small
 * helpers take the last started chooser's mail intent and take the latest MaterialDialog and check
 * its message; tests chain them after each click. The switch test works through PrefsHelper flags,
 * the logged analytics events, the AlarmManager shadow and the posted notification, in that order.
 */
package com.example.samplestickerapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import christianwastickers.whatsappstickers.jesus.christian.free.R;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.example.samplestickerapp.activity.AppInfoActivity;
import com.example.samplestickerapp.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Calendar;

import utils.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndAppInfoTest {

    /**
     * Set only by settings(), so tests that use it must call settings() first.
     */
    private HomeActivity home;

    /** The mail intent in the chooser that the activity started. */
    private static Intent mail(Activity activity) {
        // Each call consumes one started intent, so two calls in a row check two different
        // launches.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real intent in its EXTRA_INTENT extra.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static MaterialDialog dialog(int message) {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Checking the message here makes a test fail at once if a different dialog is on top.
        assertEquals(dialog.getContext().getString(message), dialog.getContentView().getText().toString());
        return dialog;
    }

    private static Typeface font(MaterialDialog dialog) {
        return dialog.getContentView().getTypeface();
    }

    private static void press(MaterialDialog dialog) {
        // The idle lets the button's posted work run, such as starting the mail chooser.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        AppHost.idle();
    }

    /** The settings rows, reached through the home screen's menu. */
    private SettingsViewHolder[] settings() {
        home = AppHost.startHome();
        shadowOf(home).clickMenuItem(R.id.action_settings);
        AppHost.idle();
        RecyclerView list = home.findViewById(R.id.settings_list);
        // Exactly five rows are expected; the loop below and every index used by the tests depend
        // on that count.
        assertEquals(5, list.getAdapter().getItemCount());
        SettingsViewHolder[] rows = new SettingsViewHolder[5];
        for (int i = 0; i < 5; i++) {
            // The result is null for a position without a bound holder, so the rows must already
            // be laid out by the idle above.
            rows[i] = (SettingsViewHolder) list.findViewHolderForAdapterPosition(i);
        }
        return rows;
    }

    @Test
    public void appInfoShowsAboutSuggestAndMail() {
        AppCompatActivity info = Robolectric.buildActivity(AppInfoActivity.class).setup().get();
        ActionBar bar = info.getSupportActionBar();
        assertEquals("Christian Stickers", bar.getTitle().toString());
        // A non-zero bit shows the up arrow is turned on, which the menu click on
        // android.R.id.home at the end relies on.
        assertNotEquals(0, bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);

        info.findViewById(R.id.txtAbout).performClick();
        // The about dialog is only checked and never pressed, since it leads nowhere.
        dialog(R.string.info_content);
        info.findViewById(R.id.txtSuggest).performClick();
        // The suggestion mail starts only after the positive button is pressed, not when the row
        // is tapped.
        press(dialog(R.string.suggestion_content));
        assertEquals("Suggestion", mail(info).getStringExtra(Intent.EXTRA_SUBJECT));
        info.findViewById(R.id.txtSendMail).performClick();
        // Send Mail skips any dialog and opens the chooser straight away, with the app name and
        // version in the subject.
        assertEquals("Christian Stickers (V.1)", mail(info).getStringExtra(Intent.EXTRA_SUBJECT));

        shadowOf(info).clickMenuItem(android.R.id.home);
        assertTrue(info.isFinishing());
    }

    @Test
    public void settingsRowsShowIconsAndOpenMailAndDialogs() {
        SettingsViewHolder[] rows = settings();
        int[] icons = {R.drawable.ic_dark_mode, R.drawable.ic_notification, R.drawable.ic_send_message,
                R.drawable.ic_aboutus, R.drawable.ic_suggest_sticker};
        for (int i = 0; i < 5; i++) {
            assertEquals(icons[i], shadowOf(rows[i].iconImage.getDrawable()).getCreatedFromResId());
            // Only the first two rows, dark mode and notifications, show a switch.
            assertEquals(i < 2, rows[i].toggleSwitch.isShown());
        }
        rows[2].rowLayout.performClick();
        // The settings row gives the subject as a query parameter of the intent's data URI rather
        // than as EXTRA_SUBJECT, unlike the info screen.
        assertEquals("Christian Stickers (V.1)", mail(home).getData().getQueryParameter("subject"));
        Typeface gothic = Typeface.createFromAsset(home.getAssets(), "fonts/gothicb.ttf");
        rows[3].rowLayout.performClick();
        // Both dialogs opened from settings must use the typeface built from this asset.
        assertEquals(gothic, font(dialog(R.string.info_content)));
        rows[4].rowLayout.performClick();
        MaterialDialog suggest = dialog(R.string.suggestion_content);
        assertEquals(gothic, font(suggest));
        press(suggest);
        assertEquals("Suggestion", mail(home).getData().getQueryParameter("subject"));
    }

    @Test
    public void switchesStoreFlagsAndTheReminderAlarmPostsNotification() throws Exception {
        SettingsViewHolder[] rows = settings();
        rows[0].toggleSwitch.performClick();
        // The first click turns notifications on, since every flag starts false.
        assertTrue(PrefsHelper.isNotificationsEnabled(home));
        // Row 0's holder recycled for row 1, whose switch is off, and back: neither setting moves.
        RecyclerView.Adapter<SettingsViewHolder> adapter = ((RecyclerView) home.findViewById(R.id.settings_list)).getAdapter();
        adapter.bindViewHolder(rows[0], 1);
        adapter.bindViewHolder(rows[0], 0);
        assertTrue(PrefsHelper.isNotificationsEnabled(home));
        assertFalse(PrefsHelper.isReminderEnabled(home));
        rows[0].toggleSwitch.performClick();
        assertFalse(PrefsHelper.isNotificationsEnabled(home));
        // The analytics log at index 1, the second entry, must read "event 1".
        assertEquals("event 1", ShadowLog.getLogsForTag("Analytics").get(1).msg);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) home.getSystemService(Context.ALARM_SERVICE));
        rows[1].toggleSwitch.performClick();
        assertTrue(PrefsHelper.isReminderEnabled(home));
        // Taken after the switch is turned on, so the scheduled trigger must lie after it.
        long now = System.currentTimeMillis();
        long time = alarms.peekNextScheduledAlarm().getAlarmClockInfo().getTriggerTime();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(time);
        // Minutes are not zero-padded, so 8:00 appears as "8:0".
        assertEquals("8:0", at.get(Calendar.HOUR_OF_DAY) + ":" + at.get(Calendar.MINUTE));
        // The next 8:00 is always less than a day away, for example 20 hours when it is now 12:00.
        assertTrue(time > now && time <= now + AlarmManager.INTERVAL_DAY);
        rows[1].toggleSwitch.performClick();
        assertFalse(PrefsHelper.isReminderEnabled(home));
        // Turning the reminder off removes its alarm as well as the flag.
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        // Turned on again so that there is an alarm to fire.
        rows[1].toggleSwitch.performClick();
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        AppHost.idle();
        Notification notification = shadowOf((NotificationManager) home
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals(home.getString(R.string.reminder_title), shadowOf(notification).getContentTitle());
        // Sending the notification's PendingIntent must start HomeActivity, which the application
        // shadow records.
        notification.contentIntent.send();
        Intent opened = shadowOf(home.getApplication()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), opened.getComponent().getClassName());
    }
}
