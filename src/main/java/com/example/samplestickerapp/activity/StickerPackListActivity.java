/*
 * Lists the sticker packs passed in the Intent, each row with an add button that calls
 * addStickerPack. Each resume starts a StickerPackLoader AsyncTask that refreshes every pack's
 * added flag off the main thread and hands the list back to the adapter. onPause cancels that
 * task. A global-layout listener sets how many preview stickers a row shows from the first visible
 * row's width.
 */
package com.example.samplestickerapp.activity;

import android.os.AsyncTask;
import android.os.Bundle;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import christianwastickers.whatsappstickers.jesus.christian.free.R;

import com.example.samplestickerapp.BaseActivity;
import com.example.samplestickerapp.StickerPack;
import com.example.samplestickerapp.StickerPackListAdapter;
import com.example.samplestickerapp.StickerPackUtils;
import com.example.samplestickerapp.StickerPackViewHolder;
import com.ironsource.mediationsdk.IronSource;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import utils.AdManager;

public class StickerPackListActivity extends BaseActivity {

    private RecyclerView packListView;
    private ArrayList<StickerPack> stickerPacks;
    private StickerPackListAdapter packAdapter;
    private LinearLayoutManager layoutManager;
    private StickerPackLoader loadTask;

    private final StickerPackListAdapter.OnAddClickListener addClickListener = stickerPack -> {
       onAddButtonClicked(stickerPack);
    };

    private void onAddButtonClicked(StickerPack stickerPack) {
        addStickerPack(stickerPack.identifier, stickerPack.name);
    }

    /**
     * If no row is laid out yet, the holder is null and nothing changes. For example, with 180 px
     * images, a 1000 px container gives 5 columns and min(5, 5) = 5; 400 px gives 2; anything
     * under 180 px is raised to 1 by Math.max.
     */
    private void updatePreviewColumns() {
        /* Get the current view holder and available column width at this point */
        int imageSize = getResources().getDimensionPixelSize(R.dimen.sticker_pack_list_item_preview_image_size);
        int viewPosition = layoutManager.findFirstVisibleItemPosition();
        StickerPackViewHolder holder = (StickerPackViewHolder) packListView.findViewHolderForAdapterPosition(viewPosition);
        if(holder != null) {
            /* Maximum number of stickers to show in the pack list */
            int maxNumStickers = 5;
            int columns = Math.max(holder.previewContainer.getMeasuredWidth() / imageSize, 1);
            int actualNumStickers = Math.min(maxNumStickers, columns);
            packAdapter.setMaxPreviewCount(actualNumStickers);
        }
    }

    private void setupPackList(List<StickerPack> stickerPacks) {
        // The adapter starts with the Intent's list; the loader later replaces it with the
        // refreshed list.
        packAdapter = new StickerPackListAdapter(this, stickerPacks, addClickListener, false);
        packListView.setAdapter(packAdapter);

        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(packListView.getContext(),
            layoutManager.getOrientation());
        packListView.addItemDecoration(dividerItemDecoration);
        packListView.setLayoutManager(layoutManager);

        // Fires on every layout pass and is never removed, so the preview count follows width
        // changes such as rotation.
        packListView.getViewTreeObserver().addOnGlobalLayoutListener(
                () -> updatePreviewColumns());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_pack_list);

        packListView = findViewById(R.id.sticker_pack_list);
        stickerPacks = getIntent().getParcelableArrayListExtra("sticker_pack_list");
        setupPackList(stickerPacks);

        AdManager.initialize(this);
        AdManager.loadBanner(this, findViewById(R.id.layoutAdView));
    }


    @Override
    protected void onPause() {
        super.onPause();
        // cancel(true) may interrupt the background work. A cancelled AsyncTask skips
        // onPostExecute, so the adapter is not touched after the pause.
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
        }
        IronSource.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadTask = new StickerPackLoader(this);
        // toArray copies only references, so setAdded in the background changes the same
        // StickerPack objects this activity holds.
        loadTask.execute(stickerPacks.toArray(new StickerPack[stickerPacks.size()]));

        IronSource.onResume(this);
    }

    /**
     * Static with a WeakReference, so a running task does not keep a destroyed activity alive.
     */
    static class StickerPackLoader extends AsyncTask<StickerPack, Void, List<StickerPack>> {
        private final WeakReference<StickerPackListActivity> activityWeakReference;

        StickerPackLoader(StickerPackListActivity activity) {
            this.activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        protected final List<StickerPack> doInBackground(StickerPack... stickerPackArray) {
            StickerPackListActivity activity = activityWeakReference.get();
            // Once the activity is gone, the packs are returned with their added flags unchanged.
            if (activity == null) {
                return Arrays.asList(stickerPackArray);
            }
            for (final StickerPack stickerPack : stickerPackArray) {
                stickerPack.setAdded(StickerPackUtils.isPackAdded(activity, stickerPack.identifier));
            }
            return Arrays.asList(stickerPackArray);
        }

        @Override
        protected void onPostExecute(List<StickerPack> stickerPacks) {
            StickerPackListActivity activity = activityWeakReference.get();
            if (activity != null) {
                // Runs on the main thread, where the adapter may safely be updated and redrawn.
                activity.packAdapter.setStickerPacks(stickerPacks);
                activity.packAdapter.notifyDataSetChanged();
            }
        }
    }
}
