/*
 * Shows the sticker images of one pack in a RecyclerView. onCreateViewHolder inflates a
 * sticker_image cell into a StickerViewHolder. onBindViewHolder first shows the placeholder, then
 * swaps in a half-resolution bitmap decoded from the app's assets. getItemCount reports the pack's
 * sticker count, cut down to maxCount when that is positive.
 */
package com.example.samplestickerapp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import christianwastickers.whatsappstickers.jesus.christian.free.R;

import java.io.IOException;
import java.io.InputStream;

public class StickerAdapter extends RecyclerView.Adapter<StickerViewHolder> {

    private final LayoutInflater inflater;
    private final int placeholderResource;
    private final int columnCount;
    /**
     * Zero or below means no limit; only a positive value caps getItemCount.
     */
    private int maxCount;
    private StickerPack stickerPack;
    private int spacing;

    public StickerAdapter(LayoutInflater inflater, int placeholderResource, int columnCount, int spacing, StickerPack stickerPack) {
        this.columnCount = columnCount;
        this.spacing = spacing;
        this.maxCount = 0; // initialize to zero at first.
        this.inflater = inflater;
        this.placeholderResource = placeholderResource;
        this.stickerPack = stickerPack;
    }


    @Override
    public int getItemCount() {
        int result = stickerPack.getStickers().size();
        // With 30 stickers, maxCount 24 gives 24 items and maxCount 0 gives all 30.
        return maxCount > 0 ? Math.min(result, maxCount) : result;
    }

    @Override
    public void onBindViewHolder(@NonNull StickerViewHolder holder, int position) {

        // Set first so that, if opening the asset throws, the cell shows the placeholder and not
        // the image it was last bound to.
        holder.stickerPreview.setImageResource(this.placeholderResource);

        InputStream imageStream;
        try {
            String file = StickerFiles.getFile(stickerPack.identifier, stickerPack.getStickers().get(position).imageFileName).getPath();
            // replaceAll removes every "/stickers_asset/" in the path, and the rest is opened as a
            // name relative to the assets root.
            String assetFile = file.replaceAll("/stickers_asset/","");
            imageStream =  StickerApplication.getInstance().getAssets().open(assetFile);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A sample size of 2 decodes at half width and half height, so a quarter of the
            // pixels.
            options.inSampleSize=2;
            Bitmap bitmap = BitmapFactory.decodeStream(imageStream, null, options);
            imageStream.close();
            holder.stickerPreview.setImageBitmap(bitmap);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public StickerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View itemView = inflater.inflate(R.layout.sticker_image, parent, false);
        return new StickerViewHolder(itemView);
    }


}
