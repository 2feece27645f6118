/*
 * Shows sticker packs as rows with a name and a tray image that Picasso fetches from each pack's
 * trayImageUrl, and opens the free pack details screen when a row is tapped. Binding a row also
 * records its pack as unlocked in PrefsHelper and hides the lock icon, so any pack that has been
 * shown once reads as unlocked to code that asks PrefsHelper.isPackUnlocked. The list is held by
 * reference, so the adapter sees changes to it only after the caller notifies it.
 */
package app.stickers.ui;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import christianwastickers.whatsappstickers.jesus.christian.free.R;

import com.example.samplestickerapp.StickerPack;
import com.example.samplestickerapp.activity.FreeStickerPackDetailsActivity;
import com.example.samplestickerapp.common.SquareLayout;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import utils.PrefsHelper;

public class FirebaseStickerPackAdapter extends RecyclerView.Adapter<FirebaseStickerPackAdapter.FirebaseStickerPackViewHolder> {
    /**
     * Used for PrefsHelper writes and to start the details activity from a tap.
     */
    Context context; // The context to use to list all the packs.
    ArrayList<StickerPack> stickerPacks;
    public FirebaseStickerPackAdapter(Context context, ArrayList<StickerPack> stickerPackList) {
        this.context = context;
        this.stickerPacks = stickerPackList;
    }



    @Override
    public void onBindViewHolder(FirebaseStickerPackViewHolder holder, final int position) {

        // Binding the data to all the views of the sticker pack details view.

        StickerPack stickerPack = stickerPacks.get(position);

        holder.nameText.setText(stickerPack.name);

        String trayImageUrl = stickerPacks.get(position).trayImageUrl;

        // Picasso loads asynchronously and cancels any earlier request on the same ImageView, so a
        // recycled holder ends up showing this pack's tray.
        Picasso.get()
                .load(trayImageUrl)
                .into(holder.trayIcon);

        // The unlock is written on every bind, before any tap, so scrolling a pack into view is
        // enough to unlock it; the lock icon is hidden to match.
        PrefsHelper.unlockPack(context, stickerPack.identifier);
        holder.lockIcon.setVisibility(View.GONE);


        holder.packLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The pack is read again at tap time, from the position captured when the row was
                // bound.
                StickerPack stickerPack = stickerPacks.get(position);


                // Opening the sticker pack details activity on selecting a sticker pack.
                Intent stickerPackDetailsIntent = new Intent(context, FreeStickerPackDetailsActivity.class);
                stickerPackDetailsIntent.putExtra("show_up_button", true);
                // The whole StickerPack travels as an extra, so it must be Parcelable or
                // Serializable for putExtra to accept it.
                stickerPackDetailsIntent.putExtra("sticker_pack", stickerPack);
                context.startActivity(stickerPackDetailsIntent);

            }
        });
    }

    @Override
    public FirebaseStickerPackViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());

        // Inflating the view for the sticker pack details view.
        View view = layoutInflater.inflate(R.layout.list_item_sticker_list_firebase, viewGroup, false);
        return new FirebaseStickerPackViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return stickerPacks.size();
    }


    // View holder class to access the views of the sticker pack easily.
    public class FirebaseStickerPackViewHolder extends RecyclerView.ViewHolder {
        public ImageView trayIcon, lockIcon;
        public TextView nameText;
        public SquareLayout packLayout;


        public FirebaseStickerPackViewHolder(View itemView) {
            super(itemView);

            // The four views are looked up once per inflated row, so binds do not repeat
            // findViewById.
            packLayout = itemView.findViewById(R.id.layoutMain);
            lockIcon = itemView.findViewById(R.id.imgLock);
            trayIcon = itemView.findViewById(R.id.imgTray);
            nameText = itemView.findViewById(R.id.txtStickerPackName);
        }
    }

}
