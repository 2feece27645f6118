/*
 * Holds the views of one pack row, looking each one up once in the constructor so the adapter's
 * bind can reuse them when the row is recycled.
 */
package com.example.samplestickerapp;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import christianwastickers.whatsappstickers.jesus.christian.free.R;

public class StickerPackViewHolder extends RecyclerView.ViewHolder {

    public View rootView;
    public TextView titleView;
    public TextView stickerCountView;
    public TextView publisherView;
    public TextView fileSizeView;
    public ImageView addButton;
    public LinearLayout previewContainer;
    public ImageView trayImageView;
    /**
     * Its visibility is set during bind, and the adapter reads it on tap to decide whether the tap
     * counts toward an interstitial ad.
     */
    public ImageView lockIcon;

    public StickerPackViewHolder(View itemView) {
        super(itemView);
        this.rootView = itemView;
        this.titleView = itemView.findViewById(R.id.sticker_pack_title);
        this.stickerCountView = itemView.findViewById(R.id.txtStickerCount);
        this.publisherView = itemView.findViewById(R.id.sticker_pack_publisher);
        this.fileSizeView = itemView.findViewById(R.id.sticker_pack_filesize);
        this.addButton = itemView.findViewById(R.id.add_button_on_list);
        this.previewContainer = itemView.findViewById(R.id.sticker_packs_list_item_image_list);
        this.trayImageView = itemView.findViewById(R.id.imgTray);
        this.lockIcon = itemView.findViewById(R.id.imgLock);
    }
}
