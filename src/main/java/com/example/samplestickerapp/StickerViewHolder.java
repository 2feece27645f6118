/*
 * Holds the three image views of one sticker cell, found once from the inflated item view so
 * binding needs no new lookups; a view whose id is missing from the layout stays null.
 */
package com.example.samplestickerapp;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import christianwastickers.whatsappstickers.jesus.christian.free.R;

public class StickerViewHolder extends RecyclerView.ViewHolder {
    public ImageView stickerPreview;
    public ImageView lockImage;
    public ImageView transparentOverlay;

    public StickerViewHolder(View itemView) {
        super(itemView);
        stickerPreview = itemView.findViewById(R.id.sticker_preview);
        lockImage = itemView.findViewById(R.id.imgLock);
        transparentOverlay = itemView.findViewById(R.id.transparentView);
    }
}
