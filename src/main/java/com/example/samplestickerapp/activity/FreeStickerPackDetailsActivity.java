/*
 * Shows the pack passed as the "sticker_pack" extra in a three-column grid, with its tray image
 * and a button that hands it to WhatsApp through BaseActivity. If FileUtils finds the tray or any
 * sticker file missing, the files are fetched on a shared background thread. The tray and grid are
 * then refreshed on the UI thread, and a failed fetch shows a toast instead. The static
 * fromFirebase flag is set from the pack when the screen opens and cleared when it is destroyed.
 */
package com.example.samplestickerapp.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.stickers.ui.StickerImageAdapter;

import christianwastickers.whatsappstickers.jesus.christian.free.R;

import com.example.samplestickerapp.BaseActivity;
import com.example.samplestickerapp.StickerFiles;
import com.example.samplestickerapp.StickerPack;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import utils.FileUtils;

/**
 * Shows a free pack and adds it to WhatsApp. A pack whose files are not installed yet (a Remote
 * Config pack, a remote pack) has them fetched first, off the main thread.
 */
public class FreeStickerPackDetailsActivity extends BaseActivity {

    /** True while the pack shown came from Remote Config: the provider then serves those packs. */
    public static boolean fromFirebase;

    /**
     * The base URL used for any file that has no URL of its own. fetchPack appends the identifier
     * and the file name to it.
     */
    static final String REMOTE_STICKER_FOLDER = "https://assets.example/androidstickers/package/assets/";
    /**
     * A single thread shared by every instance of this screen, so fetches run one after another,
     * never in parallel.
     */
    private static final ExecutorService FETCHER = Executors.newSingleThreadExecutor();

    private StickerPack stickerPack;
    private StickerImageAdapter adapter;
    private ImageView trayImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_sticker_pack_details);

        stickerPack = getIntent().getParcelableExtra("sticker_pack");
        // A non-empty tray URL sets the flag. HomeActivity gives its bundled packs an empty tray
        // URL, so for those packs it is false.
        fromFirebase = stickerPack.trayImageUrl.length() > 0;
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(getIntent().getBooleanExtra("show_up_button", false));
        }
        ((TextView) findViewById(R.id.pack_name)).setText(stickerPack.name);
        trayImage = findViewById(R.id.tray_image);

        RecyclerView stickerList = findViewById(R.id.sticker_list);
        stickerList.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new StickerImageAdapter(this, getLayoutInflater(), getResources().getDimensionPixelSize(R.dimen.sticker_pack_details_image_size), stickerPack);
        stickerList.setAdapter(adapter);

        findViewById(R.id.add_to_whatsapp_button).setOnClickListener(view -> addStickerPack(stickerPack.identifier, stickerPack.name));

        if (FileUtils.isPackInstalled(this, stickerPack)) {
            showTray();
        } else {
            fetchPack();
        }
    }

    private void fetchPack() {
        FETCHER.execute(() -> {
            try {
                FileUtils.fetchPack(this, stickerPack, REMOTE_STICKER_FOLDER);
                runOnUiThread(() -> {
                    showTray();
                    // Redraws the grid now that the sticker files exist.
                    adapter.notifyDataSetChanged();
                });
            } catch (IOException e) {
                runOnUiThread(() -> Toast.makeText(this, R.string.fetch_failed, Toast.LENGTH_LONG).show());
            }
        });
    }

    private void showTray() {
        trayImage.setImageURI(StickerFiles.getStickerUri(stickerPack.identifier, stickerPack.trayImageFile));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared so that a later screen does not inherit this pack's value.
        fromFirebase = false;
    }
}
