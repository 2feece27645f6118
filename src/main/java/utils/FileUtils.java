package utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.example.samplestickerapp.Sticker;
import com.example.samplestickerapp.StickerFiles;
import com.example.samplestickerapp.StickerPack;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * File and storage helpers.
 */
public class FileUtils {

    /**
     * From API 33 image access needs READ_MEDIA_IMAGES; older versions need READ_EXTERNAL_STORAGE.
     */
    public static boolean hasStoragePermission(Activity activity) {
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? Manifest.permission.READ_MEDIA_IMAGES
                : Manifest.permission.READ_EXTERNAL_STORAGE;
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Where the provider reads a pack's file: filesDir/stickers_asset/identifier/, a .png under
     * its "try" folder.
     */
    public static File packFile(Context context, String identifier, String fileName) {
        File folder = new File(context.getFilesDir(), StickerFiles.FOLDER + "/" + identifier);
        return fileName.endsWith(".png") ? new File(folder, "try/" + fileName) : new File(folder, fileName);
    }

    /**
     * Copies a bundled pack's files from assets/identifier/ to where the provider reads them and
     * sets each sticker's size. A file the assets don't hold is left out.
     */
    public static void installAssetPack(Context context, StickerPack stickerPack) {
        copyAsset(context, stickerPack.identifier, stickerPack.trayImageFile);
        for (Sticker sticker : stickerPack.getStickers()) {
            sticker.setSize(copyAsset(context, stickerPack.identifier, sticker.imageFileName));
        }
    }

    private static long copyAsset(Context context, String identifier, String fileName) {
        try (InputStream in = context.getAssets().open(identifier + "/" + fileName)) {
            return save(in, packFile(context, identifier, fileName));
        } catch (FileNotFoundException e) {
            return 0;
        } catch (IOException e) {
            throw new IllegalStateException("can't install " + identifier + "/" + fileName, e);
        }
    }

    /** Whether the tray and every sticker of the pack are where the provider reads them. */
    public static boolean isPackInstalled(Context context, StickerPack stickerPack) {
        if (!packFile(context, stickerPack.identifier, stickerPack.trayImageFile).exists()) {
            return false;
        }
        for (Sticker sticker : stickerPack.getStickers()) {
            if (!packFile(context, stickerPack.identifier, sticker.imageFileName).exists()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Fetches the pack's missing files to where the provider reads them: each sticker from its
     * imageUrl, else from remoteFolder/identifier/file, and the tray from trayImageUrl, else from
     * the remote folder. Blocks: call it off the main thread.
     */
    public static void fetchPack(Context context, StickerPack stickerPack, String remoteFolder) throws IOException {
        String trayUrl = stickerPack.trayImageUrl.length() > 0 ? stickerPack.trayImageUrl : remoteFolder + stickerPack.identifier + "/" + stickerPack.trayImageFile;
        fetch(trayUrl, packFile(context, stickerPack.identifier, stickerPack.trayImageFile));
        for (Sticker sticker : stickerPack.getStickers()) {
            String imageUrl = sticker.imageUrl.length() > 0 ? sticker.imageUrl : remoteFolder + stickerPack.identifier + "/" + sticker.imageFileName;
            sticker.setSize(fetch(imageUrl, packFile(context, stickerPack.identifier, sticker.imageFileName)));
        }
    }

    private static long fetch(String url, File target) throws IOException {
        if (target.exists()) {
            return target.length();
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                return save(in, target);
            }
        } finally {
            connection.disconnect();
        }
    }

    /** Writes to a temporary file first, so a failed write leaves no partial file behind. */
    private static long save(InputStream in, File target) throws IOException {
        File parent = target.getParentFile();
        if (!parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("can't make " + parent);
        }
        File part = new File(parent, target.getName() + ".part");
        try (OutputStream out = new FileOutputStream(part)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } catch (IOException e) {
            part.delete();
            throw e;
        }
        if (!part.renameTo(target)) {
            part.delete();
            throw new IOException("can't write " + target);
        }
        return target.length();
    }
}
