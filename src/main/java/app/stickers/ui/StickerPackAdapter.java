/*
 * Lists sticker packs and routes a tap to the matching details screen, with permissions and ads in
 * between. A non-empty primaryLink opens StickerPackDetailsActivity with its SKU and purchase
 * state. An empty primaryLink with a secondaryLink marks a remote pack, which needs storage or
 * media permission and an unlock through an ad. With both links empty, the pack is local and opens
 * directly in FreeStickerPackDetailsActivity. The tapped position is stored in selectedPosition
 * and read later by onPackClicked and openFreePackDetails, including from ad callbacks. Taps on
 * unlocked remote packs are counted in AppConfig.clickCount, and a rewarded ad is shown once the
 * count reaches AppConfig.clickThreshold.
 */
package app.stickers.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import christianwastickers.whatsappstickers.jesus.christian.free.R;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.example.samplestickerapp.StickerFiles;
import com.example.samplestickerapp.StickerPack;
import com.example.samplestickerapp.activity.FreeStickerPackDetailsActivity;
import com.example.samplestickerapp.activity.HomeActivity;
import com.example.samplestickerapp.activity.StickerPackDetailsActivity;
import com.example.samplestickerapp.common.SquareLayout;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import utils.AdManager;
import utils.AppConfig;
import utils.PrefsHelper;

public class StickerPackAdapter extends RecyclerView.Adapter<StickerPackAdapter.StickerPackViewHolder> {
    Context context; // The context to use to list all the packs.
    ArrayList<StickerPack> stickerPacks;
    /**
     * Position of the last tapped row; 0 until the first tap.
     */
    int selectedPosition;

    public StickerPackAdapter(Context context, ArrayList<StickerPack> stickerPackList) {
        this.context = context;
        this.stickerPacks = stickerPackList;
    }

    /**
     * Acts only on API 33 and later and does nothing below that. It casts context to Activity, so
     * a non-Activity context throws ClassCastException here; the result goes to that activity
     * under request code 101.
     */
    private void requestMediaPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

            boolean imagePermissionGranted = ContextCompat.checkSelfPermission(context, AppConfig.mediaPermissions[0]) == PackageManager.PERMISSION_GRANTED;


            if (!imagePermissionGranted) {
                ActivityCompat.requestPermissions((Activity) context, AppConfig.mediaPermissions, 101);
            }
        }
    }


    /**
     * Both callbacks continue with the tapped pack, so the ad delays the tap rather than replacing
     * it; only onAdClosed resets the click counter to 0.
     */
    private void showRewardedAd() {
        AdManager.showRewardedAd(new AdManager.AdCallback() {
            @Override
            public void onAdRewarded() {
                onPackClicked();
            }

            @Override
            public void onAdClosed() {
                AppConfig.clickCount = 0;
                onPackClicked();
            }
        });
    }

    /**
     * Reads selectedPosition rather than taking a pack, so a call that follows an ad opens
     * whichever row was tapped last.
     */
    final void openFreePackDetails() {
        StickerPack stickerPack = stickerPacks.get(selectedPosition);

        // Opening the sticker pack details activity on selecting a sticker pack.
        Intent stickerPackDetailsIntent = new Intent(context, FreeStickerPackDetailsActivity.class);
        stickerPackDetailsIntent.putExtra("show_up_button", true);
        stickerPackDetailsIntent.putExtra("sticker_pack", stickerPack);
        context.startActivity(stickerPackDetailsIntent);
    }

    private void onPackClicked() {

        StickerPack stickerPack = stickerPacks.get(selectedPosition);


        if (stickerPack.primaryLink.length() == 0) {
            if (stickerPack.secondaryLink.length() > 0) {

                // Only the first entry of each AppConfig array is checked: the media permission on
                // API 33 and later, the storage permission before that.
                boolean storagePermissionGranted = false;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    storagePermissionGranted = ContextCompat.checkSelfPermission(context, AppConfig.mediaPermissions[0]) == PackageManager.PERMISSION_GRANTED;
                } else {
                    storagePermissionGranted = ContextCompat.checkSelfPermission(context, AppConfig.storagePermissions[0]) == PackageManager.PERMISSION_GRANTED;
                }

                if (!storagePermissionGranted) {
                    // The dialog cannot be dismissed without pressing OK. OK only requests the
                    // permission and does not open the pack, so the user taps the pack again after
                    // granting it.
                    new MaterialDialog.Builder(context)
                            .theme(Theme.LIGHT)
                            .title(context.getResources().getString(R.string.app_name))
                            .content(context.getResources().getString(R.string.permission_msg))
                            .positiveText(context.getResources().getString(R.string.action_okay))
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction actionButton) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                        requestMediaPermission();
                                    } else {
                                        requestLegacyStoragePermission();
                                    }

                                }
                            })
                            .cancelable(false)
                            .canceledOnTouchOutside(false)
                            .show();
                } else {

                    // A stored unlock opens the pack at once; otherwise the dialog offers an ad,
                    // and StickerPackUnlockListener unlocks the pack afterwards.
                    boolean isUnlocked = PrefsHelper.isPackUnlocked(context, stickerPack.identifier);

                    if (!isUnlocked) {
                        new MaterialDialog.Builder(context)
                                .title(context.getResources().getString(R.string.app_name))
                                .content(context.getResources().getString(R.string.unlock_content_ads))
                                .positiveText(context.getResources().getString(R.string.action_watch))
                                .onPositive(new StickerPackUnlockListener(StickerPackAdapter.this, stickerPack))
                                .negativeText(context.getResources().getString(R.string.action_cancel))
                                .onNegative(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction actionButton) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    } else {
                        openFreePackDetails();
                    }

                }

            } else openFreePackDetails();
        } else {

            // Opening the sticker pack details activity on selecting a sticker pack.
            Intent stickerPackDetailsIntent = new Intent(context, StickerPackDetailsActivity.class);
            stickerPackDetailsIntent.putExtra("show_up_button", true);


            // isPaid is true when the SKU has not been purchased, the inverse of
            // AppConfig.isPurchased.
            String inAppSkuCode =AppConfig.getSkuCode(stickerPack.identifier);
            boolean isPaid = !AppConfig.isPurchased(context, inAppSkuCode);
            stickerPackDetailsIntent.putExtra("sku_code", inAppSkuCode);
            stickerPackDetailsIntent.putExtra("isPaid", isPaid);

            stickerPackDetailsIntent.putExtra("sticker_pack", stickerPack);
            context.startActivity(stickerPackDetailsIntent);
        }
    }

    /**
     * Used below API 33: asks for storage under HomeActivity's request code, or, if storage is
     * already granted, falls through to requestMediaPermission, which does nothing below API 33.
     */
    private void requestLegacyStoragePermission() {

        boolean storagePermissionGranted = ContextCompat.checkSelfPermission(context, AppConfig.storagePermissions[0]) == PackageManager.PERMISSION_GRANTED;

        if (!storagePermissionGranted) {
            ActivityCompat.requestPermissions((Activity) context, AppConfig.storagePermissions, HomeActivity.storagePermissionRequest);
        } else {
            requestMediaPermission();
        }
    }


    @Override
    public void onBindViewHolder(StickerPackViewHolder holder, final int position) {

        // Binding the data to all the views of the sticker pack details view.

        StickerPack stickerPack = stickerPacks.get(position);

        holder.nameText.setText(stickerPack.name);
        // A recycled holder may still wait for a remote pack's tray; only a remote pack loads one.
        Picasso.get().cancelRequest(holder.trayIcon);

        // Remote packs load their tray from the fixed asset folder plus identifier and
        // trayImageFile. Local packs and primaryLink packs read the tray from a file URI and never
        // show the lock.
        if (stickerPack.primaryLink.length() == 0) {

            if (stickerPack.secondaryLink.length() > 0) {

                String remoteStickerFolder = "https://assets.example/androidstickers/package/assets/";
                String trayImageUrl = remoteStickerFolder + stickerPack.identifier + "/" + stickerPack.trayImageFile;


                Picasso.get()
                        .load(trayImageUrl)
                        .into(holder.trayIcon);
                boolean isUnlocked = PrefsHelper.isPackUnlocked(this.context, stickerPack.identifier);

                // A visible lock icon means locked; the click listener reads this visibility back
                // as the unlock state.
                holder.lockIcon.setVisibility(isUnlocked ? View.GONE : View.VISIBLE);


            } else {
                holder.lockIcon.setVisibility(View.GONE);
                holder.trayIcon.setImageURI(StickerFiles.getStickerUri(stickerPack.identifier, stickerPack.trayImageFile));
            }
        } else {
            holder.lockIcon.setVisibility(View.GONE);
            holder.trayIcon.setImageURI(StickerFiles.getStickerUri(stickerPack.identifier, stickerPack.trayImageFile));
        }

        holder.packLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored before any ad or dialog, because the later steps read selectedPosition
                // instead of this pack.
                selectedPosition = position;

                boolean isUnlocked = true;

                // Only unlocked remote packs count toward the ad threshold. With a threshold of 3,
                // the third such tap shows a rewarded ad, and the return skips the direct call; a
                // tap on a locked pack goes straight to onPackClicked and its unlock dialog.
                if (stickerPack.primaryLink.length() == 0 && stickerPack.secondaryLink.length() > 0) {
                    isUnlocked = holder.lockIcon.getVisibility() == View.GONE;
                    if (isUnlocked) {
                        AppConfig.clickCount++;
                        if (AppConfig.clickCount >= AppConfig.clickThreshold) {
                            showRewardedAd();
                            return;
                        }
                    }
                }
                onPackClicked();
            }
        });
    }

    @Override
    public StickerPackViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());

        // Inflating the view for the sticker pack details view.
        View view = layoutInflater.inflate(R.layout.list_item_sticker_list, viewGroup, false);
        return new StickerPackViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return stickerPacks.size();
    }


    // View holder class to access the views of the sticker pack easily.
    public class StickerPackViewHolder extends RecyclerView.ViewHolder {
        public ImageView trayIcon, lockIcon;
        public TextView nameText;
        public SquareLayout packLayout;


        public StickerPackViewHolder(View itemView) {
            super(itemView);

            packLayout = itemView.findViewById(R.id.layoutMain);
            lockIcon = itemView.findViewById(R.id.imgLock);
            trayIcon = itemView.findViewById(R.id.imgTray);
            nameText = itemView.findViewById(R.id.txtStickerPackName);
        }
    }

    /**
     * Handles the Watch button for one locked pack, keeping the adapter to reach its context and
     * to refresh it.
     */
    class StickerPackUnlockListener implements MaterialDialog.SingleButtonCallback {

        final StickerPack stickerPack;
        final StickerPackAdapter adapter;

        StickerPackUnlockListener(StickerPackAdapter adapter, final StickerPack stickerPack) {
            this.stickerPack = stickerPack;
            this.adapter = adapter;
        }

        @Override
        public void onClick(MaterialDialog dialog, DialogAction which) {
            dialog.dismiss();

            // Closing the ad unlocks the pack and rebinds all rows so the lock icons update; a
            // reward does the same and also opens the pack at selectedPosition.
            AdManager.showInterstitialAd(new AdManager.AdCallback() {
                @Override
                public void onAdClosed() {
                    PrefsHelper.unlockPack(adapter.context, stickerPack.identifier);
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onAdRewarded() {
                    PrefsHelper.unlockPack(adapter.context, stickerPack.identifier);
                    adapter.notifyDataSetChanged();
                    adapter.openFreePackDetails();
                }
            });

        }
    }

}
