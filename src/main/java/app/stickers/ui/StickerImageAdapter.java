/*
 * Binds one sticker image per grid cell from a single StickerPack. Cells are drawn only for packs
 * whose primaryLink is empty. Packs with a secondaryLink load each sticker over the network with
 * Picasso, resized to an imageSize square, and show a lock icon and overlay until PrefsHelper
 * marks the pack unlocked. Packs without one read the sticker from a local file URI through
 * StickerFiles. For a pack with a non-empty primaryLink, the holder's views are left as they were.
 */
package app.stickers.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import christianwastickers.whatsappstickers.jesus.christian.free.R;

import com.example.samplestickerapp.StickerFiles;
import com.example.samplestickerapp.StickerPack;
import com.example.samplestickerapp.StickerViewHolder;
import com.squareup.picasso.Picasso;

import utils.PrefsHelper;

public class StickerImageAdapter extends RecyclerView.Adapter<StickerViewHolder> {

    /**
     * A single pack; the item count is its number of stickers.
     */
    private StickerPack stickerPack;
    private final LayoutInflater inflater;
    Context context;

    private final int imageSize;

    /**
     * @param inflater    the {@link LayoutInflater} to be used to inflate sticker image view
     * @param imageSize   the size of the sticker, in pixels
     * @param stickerPack the list of stickers in this pack
     */
    public StickerImageAdapter(Context context, LayoutInflater inflater, int imageSize, StickerPack stickerPack) {

        this.inflater = inflater;
        this.imageSize = imageSize;
        this.stickerPack = stickerPack;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return stickerPack.getStickers().size();
    }

    @Override
    // The onBindViewHolder will be called whenever an item comes into the viewport
    // The holder is a ViewHolder instance recycled from the Recycled views pool
    // The position indicates the position of the item inside the Adapter
    public void onBindViewHolder(StickerViewHolder holder, int position) {

        ImageView lockImage, stickerPreview, transparentOverlay;


        lockImage = holder.lockImage;
        stickerPreview = holder.stickerPreview;
        transparentOverlay = holder.transparentOverlay;

        // Both links must be non-null, since length() is called on them.
        if (stickerPack.primaryLink.length() == 0) {

            if (stickerPack.secondaryLink.length() > 0) {

                // The unlock state is read on every bind, so a notifyDataSetChanged after
                // unlocking removes the overlays.
                boolean isUnlocked = PrefsHelper.isPackUnlocked(this.context, stickerPack.identifier);

                if(isUnlocked)
                {
                    lockImage.setVisibility(View.GONE);
                    transparentOverlay.setVisibility(View.GONE);
                } else {
                    transparentOverlay.setVisibility(View.VISIBLE);
                    lockImage.setVisibility(View.VISIBLE);
                }

                String assetFolderUrl;

                // A sticker's own imageUrl is used first. When it is empty, the URL is built from
                // a fixed remote asset folder, the pack identifier and the file name; for example,
                // identifier p1 and file a.webp give the folder followed by p1/a.webp.
                String imageUrl = stickerPack.getStickers().get(position).imageUrl;
                if(imageUrl.length() >0) {
                    imageUrl = stickerPack.getStickers().get(position).imageUrl;
                } else {
                    assetFolderUrl = "https://assets.example/androidstickers/package/assets/";
                    imageUrl =   assetFolderUrl + stickerPack.identifier + "/" + stickerPack.getStickers().get(position).imageFileName;
                }

                if(imageUrl.length()>0) {
                    // Resizing to imageSize in both dimensions keeps the decoded bitmaps at cell
                    // size.
                    Picasso.get()
                            .load(imageUrl)
                            .resize(imageSize, imageSize)
                            .into(stickerPreview);
                }

            } else {

                lockImage.setVisibility(View.GONE);
                transparentOverlay.setVisibility(View.GONE);

                // Local stickers bypass Picasso; the ImageView decodes the file URI itself.
                stickerPreview.setImageURI(StickerFiles.getStickerUri(stickerPack.identifier, stickerPack.getStickers().get(position).imageFileName));

            }
        }

    }

    @Override
    public StickerViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Uses the inflater given to the constructor, not one taken from the parent's context.
        View view = inflater.inflate(R.layout.sticker_image_free, viewGroup, false);
        return new StickerViewHolder(view);
    }


}
