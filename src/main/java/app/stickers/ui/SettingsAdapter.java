/*
 * Lists settings rows, where row 0 switches notifications and row 1 switches a daily reminder.
 * Switch states live in switchStates, seeded from PrefsHelper in the constructor, and each toggle
 * updates both that list and PrefsHelper. A tap elsewhere on a row is passed to the
 * OnSettingClickListener with its position. Turning the reminder on schedules an alarm for 8:00
 * through AlarmManager, and turning it off cancels the same PendingIntent, which is matched by
 * request code 444 and the AlarmReceiver intent.
 */
package app.stickers.ui;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import christianwastickers.whatsappstickers.jesus.christian.free.R;

import com.example.samplestickerapp.SettingsViewHolder;
import com.example.samplestickerapp.receiver.AlarmReceiver;

import java.util.ArrayList;
import java.util.Calendar;

import analytics.Analytics;
import listeners.OnSettingClickListener;
import models.SettingItem;
import utils.AppConfig;
import utils.PrefsHelper;

public class SettingsAdapter extends RecyclerView.Adapter<SettingsViewHolder> {
    private ArrayList<SettingItem> settingItems;
    Context context;
    OnSettingClickListener listener;

    /**
     * One flag per setting item, indexed by adapter position; rows without a switch keep false.
     */
    ArrayList<Boolean> switchStates = new ArrayList<>();

    public SettingsAdapter(Context context, ArrayList<SettingItem> settingItems, OnSettingClickListener listener) {
        this.settingItems = settingItems;
        this.listener = listener;
        this.context = context;


        // Seeding by position needs at least two items, otherwise set(1) throws
        // IndexOutOfBoundsException.
        for (int i = 0; i < settingItems.size(); i++) {
            switchStates.add(false);
        }

        switchStates.set(0, PrefsHelper.isNotificationsEnabled(context));

        switchStates.set(1, PrefsHelper.isReminderEnabled(context));


    }

    @Override
    public SettingsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_settings, parent, false);
        return new SettingsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SettingsViewHolder holder, final int position) {

        SettingItem item = settingItems.get(position);
        holder.titleText.setText(item.getTitle());
        holder.iconImage.setImageResource(item.getIconResId());
        holder.toggleSwitch.setVisibility(item.hasSwitch() ? View.VISIBLE : View.GONE);
        // The listener of the row this holder showed before must not hear the new state.
        holder.toggleSwitch.setOnCheckedChangeListener(null);
        // The stored state is restored rather than trusting the widget, since the holder may have
        // shown a different row before.
        holder.toggleSwitch.setChecked(switchStates.get(position));

        holder.rowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSettingClick(position);
            }
        });



        // This listener is attached after setChecked, so only changes made by the user reach
        // onSettingToggled.
        holder.toggleSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            onSettingToggled(position, buttonView, isChecked);
        });


    }

    /**
     * Position 0 ignores isChecked and flips the stored flag, logging event 1 when it turns off
     * and event 2 when it turns on. Position 1 copies isChecked. Other positions change nothing.
     */
    private void onSettingToggled(int position, CompoundButton buttonView, boolean isChecked) {

        if (position == 0) {
            if (switchStates.get(position)) {
                switchStates.set(position, false);
                PrefsHelper.setNotificationsEnabled(context, false);
                Analytics.logEvent(1);
            } else {
                switchStates.set(position, true);
                PrefsHelper.setNotificationsEnabled(context, true);
                Analytics.logEvent(2);
            }


            // A global flag set on each notification toggle, for other code to read.
            AppConfig.settingsChanged = true;

        } else if (position == 1) {

            switchStates.set(position, isChecked);

            PrefsHelper.setReminderEnabled(context, isChecked);

            if (isChecked) {
                // The reminder is set for 8:00 local time.
                scheduleReminder(8, 0);
            } else {
                cancelReminder();
            }

        }


    }

    /**
     * The PendingIntent is rebuilt with the same request code, target and flags as in
     * scheduleReminder, so AlarmManager finds the scheduled alarm as equal and removes it.
     */
    private void cancelReminder() {

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent alarmReceiverIntent = new Intent(context, AlarmReceiver.class);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 444, alarmReceiverIntent, PendingIntent.FLAG_UPDATE_CURRENT |PendingIntent.FLAG_IMMUTABLE);
        alarmManager.cancel(pendingIntent);

    }


    @Override
    public int getItemCount() {
        return settingItems.size();
    }


    /**
     * Picks the next occurrence of hour:minute. With 8:00, at 9:30 the hour 9 is at least 8 and
     * minute 30 is at least 0, so the date moves to the next day; at 7:45 both tests fail and
     * today is kept.
     */
    public void scheduleReminder(int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        if (calendar.get(Calendar.HOUR_OF_DAY) >= hour &&
                calendar.get(Calendar.MINUTE) >= minute ||
                calendar.get(Calendar.HOUR_OF_DAY) > hour) {
            // On the year's last day, taken as day 365 in a year not divisible by 4 or day 366 in
            // one that is, the date rolls to day 1 of the next year instead of incrementing the
            // day of year.
            if ((calendar.get(Calendar.DAY_OF_YEAR) == 365 &&
                    calendar.get(Calendar.YEAR) % 4 != 0) ||
                    (calendar.get(Calendar.DAY_OF_YEAR) == 366 &&
                            calendar.get(Calendar.YEAR) % 4 == 0)) {
                calendar.set(Calendar.DAY_OF_YEAR, 1);
                calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + 1);
            } else {
                calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) + 1);
            }

        }


        // Only hour and minute are set; seconds and milliseconds keep the values of the current
        // time.
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);

        Intent alarmReceiverIntent = new Intent(context, AlarmReceiver.class);


        // AlarmManager replaces an alarm set with an equal PendingIntent, so turning the switch on
        // again moves the one alarm rather than adding a second.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 444, alarmReceiverIntent, PendingIntent.FLAG_UPDATE_CURRENT |PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // API 24 and later use setAlarmClock, passing the same PendingIntent as the info's show
        // intent; API 23 uses setExactAndAllowWhileIdle; older versions use plain set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            alarmManager.setAlarmClock(
                    new AlarmManager.AlarmClockInfo(calendar.getTimeInMillis(), pendingIntent),
                    pendingIntent
            );
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }
    }

}
