/*
 * Finds a settings row's title, icon, switch and row container once, when the holder is made. An
 * adapter can then bind rows through the public fields without searching the view tree again.
 */
package com.example.samplestickerapp;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import christianwastickers.whatsappstickers.jesus.christian.free.R;

/**
 * Views of one settings row.
 */
public class SettingsViewHolder extends RecyclerView.ViewHolder {
    public TextView titleText;
    public ImageView iconImage;
    public CompoundButton toggleSwitch;
    public View rowLayout;

    public SettingsViewHolder(View itemView) {
        super(itemView);
        titleText = itemView.findViewById(R.id.txtSettingTitle);
        iconImage = itemView.findViewById(R.id.imgSettingIcon);
        toggleSwitch = itemView.findViewById(R.id.switchSetting);
        rowLayout = itemView.findViewById(R.id.layoutSettingRow);
    }
}
