/*
 * Shows sticker packs as RecyclerView rows and routes taps either to a details screen or to an
 * unlock flow. onBindViewHolder fills each row, loading tray and preview images from local files
 * or, for free-list positions past the first nine, from remote URLs through Picasso, and shows a
 * lock icon for packs not yet unlocked. A tap on an unlocked free pack counts toward an
 * interstitial ad before opening. A locked pack first needs a storage or media permission and then
 * a rewarded ad. pendingPosition carries the tapped position from the click into the ad callbacks.
 */
package com.example.samplestickerapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.format.Formatter;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import christianwastickers.whatsappstickers.jesus.christian.free.R;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.example.samplestickerapp.activity.FreeStickerPackDetailsActivity;
import com.example.samplestickerapp.activity.HomeActivity;
import com.example.samplestickerapp.activity.StickerPackDetailsActivity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.squareup.picasso.Picasso;

import java.util.List;

import utils.AdManager;
import utils.AppConfig;
import utils.PrefsHelper;

public class StickerPackListAdapter extends RecyclerView.Adapter<StickerPackViewHolder> {

    /**
     * Receives the pack when a row's add button is tapped; never replaced after construction.
     */
    private final OnAddClickListener addClickListener;
    /**
     * Upper bound on preview images per row; also the divisor base for the spacing calculation in
     * onBindViewHolder.
     */
    private int maxPreviewCount = 6;
    private List<StickerPack> stickerPacks;
    private boolean isPaidList;
    /**
     * Used for permissions, prefs and starting activities; the permission requests cast it to
     * Activity.
     */
    Context context;
    /**
     * Position saved before an ad is shown so the ad callbacks know which pack to open or unlock;
     * each new tap that leads to an ad overwrites it.
     */
    int pendingPosition;
    public StickerPackListAdapter(Context context, List<StickerPack> stickerPacks, OnAddClickListener onAddClickListener, boolean isPaidList) {
        this.stickerPacks = stickerPacks;
        this.addClickListener = onAddClickListener;
        this.isPaidList = isPaidList;
        this.context = context;
        // Falls back to the application context so later prefs and resource lookups still have a
        // context.
        if (context == null) this.context=StickerApplication.appContext;
    }
    /**
     * Requests the storage permissions if the first one is missing; only when it is already
     * granted does it go on to the media check.
     */
    private void requestLegacyPermissions() {
        if (ContextCompat.checkSelfPermission(context, AppConfig.storagePermissions[0]) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((Activity) context, AppConfig.storagePermissions, HomeActivity.storagePermissionRequest);
            return;
        }

        requestMediaPermissions();
    }

    /**
     * Does nothing below API 33; on API 33 and above it requests the media permissions only when
     * the first one is missing.
     */
    private void requestMediaPermissions() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            boolean hasMediaPermissions =
                    ContextCompat.checkSelfPermission(context, AppConfig.mediaPermissions[0]) == PackageManager.PERMISSION_GRANTED;

            if (!hasMediaPermissions) {
                ActivityCompat.requestPermissions((Activity) context, AppConfig.mediaPermissions,
                        101);
            }
        }
    }
    /**
     * The ad counter in AppConfig is shared and only advances for free-list rows whose lock icon
     * is hidden; paid or locked rows open straight away. With adFrequency at 3, taps one and two
     * open directly and tap three shows the ad.
     */
    private void onStickerPackClicked(StickerPackViewHolder holder, int position, View view) {
        if (!isPaidList && holder.lockIcon.getVisibility()==View.GONE)
        {
            AppConfig.clickCount++;
            if (AppConfig.clickCount >= AppConfig.adFrequency) {
                pendingPosition = position;
                showInterstitialAd();
            }
            else
                openStickerPackOrUnlockDialog(position);
        }
        else
            openStickerPackOrUnlockDialog(position);
    }

    private void onAddButtonClicked(StickerPack stickerPack, View view) {
        addClickListener.onAddClick(stickerPack);
    }
    /**
     * The counter is reset only when an ad is actually shown, so after an unavailable ad it stays
     * at or above the threshold and the next qualifying tap tries again.
     */
    private void showInterstitialAd() {
        AdManager.showInterstitialAd(new AdManager.AdCallback() {
            @Override
            public void onAdShown() {
                AppConfig.clickCount=0;
                openStickerPackOrUnlockDialog(pendingPosition);
            }

            @Override
            public void onAdUnavailable() {
                openStickerPackOrUnlockDialog(pendingPosition);
            }
        });

    }
    /**
     * Either outcome unlocks the pack and rebinds all rows so its lock icon disappears, but only
     * the unavailable path also opens the pack; after a shown ad the user taps it again.
     */
    private void showRewardedAd() {
        AdManager.showRewardedAd(new AdManager.AdCallback() {
            @Override
            public void onAdShown() {
                PrefsHelper.unlockPack(context, stickerPacks.get(pendingPosition).identifier);
                notifyDataSetChanged();
            }

            @Override
            public void onAdUnavailable() {
                PrefsHelper.unlockPack(context, stickerPacks.get(pendingPosition).identifier);
                notifyDataSetChanged();
                openFreeStickerPackDetails(pendingPosition);
            }
        });

    }
    private void openFreeStickerPackDetails(int position) {
        Intent intent = new Intent(context, FreeStickerPackDetailsActivity.class);
        intent.putExtra("show_up_button", true);
        intent.putExtra("sticker_pack", stickerPacks.get(position));
        context.startActivity(intent);
    }
    /**
     * Paid-list rows and free rows 0 to 8 open StickerPackDetailsActivity directly; later free
     * rows go through the permission and unlock checks below.
     */
    private void openStickerPackOrUnlockDialog(int position) {
        if (isPaidList || position<=8){
            StickerPack stickerPack = stickerPacks.get(position);
            Intent intent = new Intent(context, StickerPackDetailsActivity.class);
            intent.putExtra("show_up_button", true);
            boolean isPaid = false;
            if (isPaidList) {
                String code = AppConfig.getSkuCode(stickerPack.identifier);
                // isPaid is true when the pack's SKU code is not yet purchased, and the code
                // itself is passed along as well.
                isPaid = !AppConfig.isPurchased(context, code);
                intent.putExtra("sku_code", code);
            }
            intent.putExtra("isPaid",isPaid);
            intent.putExtra("sticker_pack", stickerPack);
            context.startActivity(intent);
            return;

        }
        // Picks the permission to check by SDK level so it matches what the request methods ask
        // for.
        String permissionToCheck = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? AppConfig.mediaPermissions[0] : AppConfig.storagePermissions[0];
        MaterialDialog.Builder builder;

        if (ContextCompat.checkSelfPermission(
                context,
                permissionToCheck
        ) == PackageManager.PERMISSION_GRANTED){
            // An already unlocked pack skips the dialog and opens the free details screen.
            if (PrefsHelper.isPackUnlocked(context, stickerPacks.get(position).identifier)){
                openFreeStickerPackDetails(position);
                return;
            }
            builder = new MaterialDialog.Builder(context)
                    .title(context.getResources().getString(R.string.app_name))
                    .content(context.getResources().getString(R.string.unlock_content_ads))
                    .positiveText(context.getResources().getString(R.string.action_watch)).onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction action) {
                            // Stores the position here, not earlier, because the rewarded ad
                            // callbacks read it after the dialog closes.
                            pendingPosition = position;
                            dialog.dismiss();
                            showRewardedAd();
                        }
                    }).negativeText(context.getResources().getString(R.string.action_cancel)).onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction action) {
                            dialog.dismiss();
                        }
                    });
        }
        else {
            // Without the permission the pack is not opened; this dialog cannot be dismissed by
            // tapping outside, and its button only triggers the permission request, so a later tap
            // re-enters this method.
            builder = new MaterialDialog.Builder(context)
                    .theme(Theme.LIGHT)
                    .title(context.getResources().getString(R.string.app_name))
                    .content(context.getResources().getString(R.string.permission_msg))
                    .positiveText(context.getResources().getString(R.string.action_okay)).onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction action) {


                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                requestMediaPermissions();
                            } else {
                                requestLegacyPermissions();
                            }
                        }
                    }).cancelable(false).canceledOnTouchOutside(false);
            
        }
        
        builder.show();
        
        
    }

    /**
     * Rows are recycled, so both branches set the image, listener and background explicitly to
     * avoid keeping state from another pack.
     */
    private void bindAddButton(ImageView addButton, StickerPack stickerPack) {
        if (stickerPack.isAdded()) {
            addButton.setImageResource(R.drawable.sticker_3rdparty_added);
            addButton.setClickable(false);
            addButton.setOnClickListener(null);
            setBackgroundCompat(addButton, null);
        } else {
            addButton.setImageResource(R.drawable.sticker_3rdparty_add);
            // Setting a click listener also makes the view clickable again after the added branch
            // turned that off.
            addButton.setOnClickListener(view -> onAddButtonClicked(stickerPack, view));
            TypedValue typedValue = new TypedValue();
            // Resolves the theme's selectableItemBackground to a resource id so the button shows
            // the standard touch feedback.
            addButton.getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);
            addButton.setBackgroundResource(typedValue.resourceId);
        }
    }

    /**
     * Uses setBackground on API 16 and above and the older setBackgroundDrawable below it.
     */
    @SuppressWarnings("deprecation")
    private void setBackgroundCompat(View addButton, Drawable drawable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            addButton.setBackground(drawable);
        } else {
            addButton.setBackgroundDrawable(drawable);
        }
    }

    @Override
    public void onBindViewHolder(StickerPackViewHolder holder, int position) {
        StickerPack stickerPack = stickerPacks.get(position);
        // Holder's own context, shadowing the field, is used for formatting and inflation here.
        Context context = holder.publisherView.getContext();
        holder.publisherView.setText(stickerPack.publisher);
        holder.fileSizeView.setText(Formatter.formatShortFileSize(context, stickerPack.getTotalSize()));
        holder.titleView.setText(stickerPack.name);
        // The count comes from the pack's sticker list, for example 12 stickers gives "(12
        // Stickers)".
        holder.stickerCountView.setText("("+stickerPack.getStickers().size()+" Stickers)");
        // Integer division by 1000, so 2500 bytes shows as "2KB".
        holder.fileSizeView.setText((stickerPack.getTotalSize()/1000) + "KB");
        // In the free list, packs after the first nine are loaded from the server and may be locked
        if (!isPaidList && position>8) {
            String trayImageUrl = "https://sticker-host.example/androidstickers/package/assets/" + stickerPacks.get(position).identifier +"/" + stickerPacks.get(position).trayImageFile;
            Picasso.get().load(trayImageUrl).into(holder.trayImageView);
            if (!PrefsHelper.isPackUnlocked(this.context, stickerPacks.get(position).identifier))
                holder.lockIcon.setVisibility(View.VISIBLE);
            else
                holder.lockIcon.setVisibility(View.GONE);
        }
        else {
            // Cancels any remote load still pending from a previous bind of this recycled view so
            // it cannot overwrite the local image.
            Picasso.get().cancelRequest(holder.trayImageView);
            holder.trayImageView.setImageURI(StickerFiles.getStickerUri(stickerPack.identifier, stickerPack.trayImageFile));
            holder.lockIcon.setVisibility(View.GONE);
        }

        // The lambda captures the position at bind time, and the holder lets the click handler
        // read the lock icon state.
        holder.rootView.setOnClickListener(view -> onStickerPackClicked(holder, position, view));
        // Clears previews from the previous bind before adding new ones.
        holder.previewContainer.removeAllViews();
        // Packs with fewer stickers than the limit show all of them, for example 4 of a limit of
        // 6.
        int numberOfStickersInARow = Math.min(maxPreviewCount, stickerPack.getStickers().size());
        for (int i = 0; i < numberOfStickersInARow; i++) {
            SimpleDraweeView rowImage = (SimpleDraweeView) LayoutInflater.from(context).inflate(R.layout.sticker_pack_list_item_image, holder.previewContainer, false);
            if (!isPaidList && position>8) {
                String stickerUrl = "https://sticker-host.example/androidstickers/package/assets/"+ stickerPacks.get(position).identifier +"/" + stickerPacks.get(position).getStickers().get(i).imageFileName;
                Picasso.get().load(stickerUrl).into(rowImage);
            }
            else
                rowImage.setImageURI(StickerFiles.getStickerUri(stickerPack.identifier, stickerPack.getStickers().get(i).imageFileName));
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rowImage.getLayoutParams();
            // Spread the preview images evenly across the row
            int ideal = (holder.previewContainer.getMeasuredWidth() - maxPreviewCount * (holder.previewContainer.getContext().getResources().getDimensionPixelSize(R.dimen.sticker_pack_list_item_preview_image_size))) / (maxPreviewCount -1);
            // With margins of 4 and 4, an ideal of 24 leaves 16 extra, which goes on the right
            // margin.
            int padding = ideal - layoutParams.leftMargin - layoutParams.rightMargin;
            // The last image gets no extra margin, and a padding of zero or less leaves the
            // inflated margins unchanged.
            if (i != numberOfStickersInARow -1) {
                if (padding > 0) {
                    layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin + padding, layoutParams.bottomMargin);
                    rowImage.setLayoutParams(layoutParams);
                }
            }
            holder.previewContainer.addView(rowImage);
        }
        bindAddButton(holder.addButton, stickerPack);

    }

    @Override
    public StickerPackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.sticker_packs_list_item, parent, false);
        return new StickerPackViewHolder(itemView);
    }

    /**
     * Rebinds all rows only when the limit actually changes.
     */
    public void setMaxPreviewCount(int maxPreviewCount) {
        if (this.maxPreviewCount != maxPreviewCount) {
            this.maxPreviewCount = maxPreviewCount;
            notifyDataSetChanged();

        }

    }
    /**
     * Only swaps the list; the adapter is not notified here, so the caller triggers the refresh.
     */
    public void setStickerPacks(List<StickerPack> stickerPacks) {
        this.stickerPacks = stickerPacks;
    }
    @Override
    public int getItemCount() {
        return stickerPacks.size();
    }
    /**
     * Implemented by the host so the adapter does not handle adding packs itself.
     */
    public interface OnAddClickListener {
        void onAddClick(StickerPack stickerPack);

    }
}
