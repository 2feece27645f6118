package com.example.samplestickerapp.activity;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.example.samplestickerapp.Sticker;
import com.example.samplestickerapp.StickerPack;
import com.orhanobut.hawk.Hawk;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class FreeStickerContentProvider extends ContentProvider {

    private static final String TAG = FreeStickerContentProvider.class.getSimpleName();

    public static Uri CONTENT_URI = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority("christianwastickers.whatsappstickers.jesus.christian.free").appendPath("metadata").build();
    /**
     * Static, so every instance shares it; onCreate adds its patterns, and the per-pack entries
     * depend on the packs stored at that moment.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    private List<StickerPack> stickerPacks = new ArrayList<>();

    @Override
    public boolean onCreate() {
        // set up the store that getStickerPacks() reads from
        Hawk.init(getContext()).build();

        final Context context = getContext();
        // The package name must be a prefix of the authority; a null context makes requireNonNull
        // throw first.
        if (!"christianwastickers.whatsappstickers.jesus.christian.free".startsWith(Objects.requireNonNull(context).getPackageName())) {
            throw new IllegalStateException("your authority (christianwastickers.whatsappstickers.jesus.christian.free) for the content provider should start with your package name: " + getContext().getPackageName());
        }

        //Add thumbnail URI, sticker URI to fetch image from stickers_asset folder
        URI_MATCHER.addURI("christianwastickers.whatsappstickers.jesus.christian.free", "metadata", 1);
        // "*" matches one segment, so metadata/abc gives code 2 and metadata/a/b gives no match.
        URI_MATCHER.addURI("christianwastickers.whatsappstickers.jesus.christian.free", "metadata/*", 2);
        URI_MATCHER.addURI("christianwastickers.whatsappstickers.jesus.christian.free", "stickers/*", 3);
        // Image URIs are registered per file from the packs present at creation. Files of packs
        // stored later (on the first start, and Remote Config packs) match the sticker code below.
        for (StickerPack stickerPack : getStickerPacks()) {
            Log.e(TAG, "onCreate: "+stickerPack.identifier );
            // Each pack's tray file is registered with code 5, so getType reports it as image/png.
            URI_MATCHER.addURI("christianwastickers.whatsappstickers.jesus.christian.free", "stickers_asset/" + stickerPack.identifier + "/" + stickerPack.trayImageFile, 5);
            // A pack stored without a sticker list gets only its tray entry.
            if (stickerPack.getStickers()!=null) {
                for (Sticker sticker : stickerPack.getStickers()) {
                    URI_MATCHER.addURI("christianwastickers.whatsappstickers.jesus.christian.free", "stickers_asset/" + stickerPack.identifier + "/" + sticker.imageFileName, 4);
                }
            }
        }
        URI_MATCHER.addURI("christianwastickers.whatsappstickers.jesus.christian.free", "stickers_asset/*/*", 4);
        return true;
    }

    /**
     * @param s this is unused in our case.
     */
    @Override
    public AssetFileDescriptor openAssetFile(@NonNull Uri uri, @NonNull String s) {

        // matchCode is used only by the log line; whether a file may be opened is decided by
        // openAssetForUri from the path segments.
        final int matchCode = URI_MATCHER.match(uri);

        List<String> pathSegmentList = uri.getPathSegments();
        // With fewer than three path segments, get(size - 3) throws IndexOutOfBoundsException
        // here, before openAssetForUri checks the segment count.
        Log.d(TAG, "openFile: "+ matchCode+uri+ "\n" + uri.getAuthority() + "\n" + pathSegmentList.get(pathSegmentList.size() - 3) + "/\n" + pathSegmentList.get(pathSegmentList.size() - 2) + "/\n" + pathSegmentList.get(pathSegmentList.size() - 1));

        return openAssetForUri(uri);
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        final int code = URI_MATCHER.match(uri);
        Log.d(TAG, "query: "+ code+uri);
        // Codes 4 and 5 are file URIs and are not queryable, so they fall to the exception with
        // any unmatched URI.
        if (code == 1) {

            return queryAllStickerPacks(uri);

        } else if (code == 2) {
            return queryStickerPackById(uri);
        } else if (code == 3) {
            return queryStickerFiles(uri);
        } else {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    /**
     * Codes 1 and 3 are row sets, code 2 is a single row, and codes 4 and 5 are the image types
     * served by openAssetFile.
     */
    @Override
    public String getType(@NonNull Uri uri) {
        final int matchCode = URI_MATCHER.match(uri);
        switch (matchCode) {
            case 1:
                return "vnd.android.cursor.dir/vnd.christianwastickers.whatsappstickers.jesus.christian.free.metadata";
            case 2: // query by pack identifier
                return "vnd.android.cursor.item/vnd.christianwastickers.whatsappstickers.jesus.christian.free.metadata";
            case 3:
                return "vnd.android.cursor.dir/vnd.christianwastickers.whatsappstickers.jesus.christian.free.stickers";
            case 4: // sticker image
                return "image/webp";
            case 5: // tray icon
                return "image/png";
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues contentValues) {
        // The provider is read-only, so insert, delete and update all throw.
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public int delete(@NonNull Uri uri, String s, String[] strings) {
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues contentValues, String s, String[] strings) {
        throw new UnsupportedOperationException("Not supported");
    }

    /**
     * @param uri
     * @return Cursor containing metadata of all the sticker packs in the app.
     */
    private Cursor queryAllStickerPacks(@NonNull Uri uri) {

        return buildStickerPackCursor(uri, getStickerPacks());
    }


    /**
     * Compares the last path segment with each pack identifier; with no match it returns a cursor
     * that has the columns but no rows, not null.
     */
    private Cursor queryStickerPackById(@NonNull Uri uri) {
        final String identifier = uri.getLastPathSegment();
        Log.d(TAG, "getCursorForSingleStickerPack identifier: " + identifier);
        for (StickerPack stickerPack : getStickerPacks()) {
            Log.d(TAG, "getCursorForSingleStickerPack: " + stickerPack.identifier);
            if (identifier.equals(stickerPack.identifier)) {
                return buildStickerPackCursor(uri, Collections.singletonList(stickerPack));
            }
        }
        return buildStickerPackCursor(uri, new ArrayList<>());
    }

    private Cursor buildStickerPackCursor(@NonNull Uri uri, List<StickerPack> stickerPackList) {
        // RowBuilder.add fills columns left to right, so the order of the add calls below must
        // match this column order.
        final MatrixCursor cursor = new MatrixCursor(new String[]{
                "sticker_pack_identifier",
                "sticker_pack_name",
                "sticker_pack_publisher",
                "sticker_pack_icon",
                "android_play_store_link",
                "ios_app_download_link",
                "sticker_pack_publisher_email",
                "sticker_pack_publisher_website",
                "sticker_pack_privacy_policy_website",
                "sticker_pack_license_agreement_website"
        });
        for (StickerPack stickerPack : stickerPackList) {
            MatrixCursor.RowBuilder builder = cursor.newRow();
            builder.add(stickerPack.identifier);
            builder.add(stickerPack.name);
            builder.add(stickerPack.publisher);
            builder.add(stickerPack.trayImageFile);
            // The two store-link columns are always returned blank.
            builder.add("");
            builder.add("");
            builder.add(stickerPack.publisherEmail);
            builder.add(stickerPack.publisherWebsite);
            builder.add(stickerPack.privacyPolicyWebsite);
            builder.add(stickerPack.licenseAgreementWebsite);

        }
        Log.d(TAG, "getStickerPackInfo: "+stickerPackList.size());

        // Lets observers of this URI be notified of changes; requireNonNull throws if the provider
        // has no context.
        cursor.setNotificationUri(Objects.requireNonNull(getContext()).getContentResolver(), uri);
        return cursor;
    }

    /**
     * Answers stickers/<id> with one row per sticker, and with no rows if the id matches no pack.
     */
    private Cursor queryStickerFiles(Uri uri) {
        final String identifier = uri.getLastPathSegment();
        final MatrixCursor cursor = new MatrixCursor(new String[]{"sticker_file_name", "sticker_emoji"});
        for (StickerPack stickerPack : getStickerPacks()) {
            if (identifier.equals(stickerPack.identifier)) {
                for (Sticker sticker : stickerPack.getStickers()) {
                    // Emojis are joined with commas, so a sticker with two emojis yields "e1,e2"
                    // in one column.
                    cursor.addRow(new Object[]{sticker.imageFileName, TextUtils.join(",", sticker.emojis)});
                }
            }
        }
        cursor.setNotificationUri(Objects.requireNonNull(getContext()).getContentResolver(), uri);
        return cursor;
    }

    /**
     * this gets called for all files including the tray icon and the sticker images.
     * The file is only returned when it is the tray icon or one of the stickers of the requested pack.
     */
    private AssetFileDescriptor openAssetForUri(Uri uri) {

        final Context context = getContext();
        final AssetManager am = Objects.requireNonNull(context).getAssets();
        final List<String> pathSegments = uri.getPathSegments();

        if (pathSegments.size() == 3) {

            final String fileName = pathSegments.get(pathSegments.size() - 1);
            final String identifier = pathSegments.get(pathSegments.size() - 2);
            if (TextUtils.isEmpty(identifier)) {
                throw new IllegalArgumentException("identifier is empty, uri: " + uri);
            }
            if (TextUtils.isEmpty(fileName)) {
                throw new IllegalArgumentException("file name is empty, uri: " + uri);
            }

            //making sure the file that is trying to be fetched is in the list of stickers.
            for (StickerPack stickerPack : getStickerPacks()) {
                if (identifier.equals(stickerPack.identifier)) {
                    if (fileName.equals(stickerPack.trayImageFile)) {
                        return openStickerFile(uri, am, fileName, identifier);
                    } else {
                        for (Sticker sticker : stickerPack.getStickers()) {
                            if (fileName.equals(sticker.imageFileName)) {
                                return openStickerFile(uri, am, fileName, identifier);
                            }
                        }
                    }
                }
            }


        } else {
            throw new IllegalArgumentException("path segments should be " + 3 + ", uri is: " + uri);
        }
        // Reached when the identifier or file name matches no stored pack, so the caller gets null
        // and no descriptor.
        return null;
    }


    private AssetFileDescriptor openStickerFile(@NonNull Uri uri, AssetManager am, String fileName, String identifier) {

        try {
            File stickerFile;
            // A name ending in .png is opened as a tray icon, for example
            // <filesDir>/stickers_asset/pack1/try/tray.png; any other name is opened directly in
            // the pack folder.
            if (fileName.endsWith(".png")) {
                // tray icons are kept in the pack's "try" folder
                stickerFile = new File(getContext().getFilesDir() + "/stickers_asset/" + identifier + "/try/", fileName );
            } else {
                stickerFile = new File(getContext().getFilesDir() + "/stickers_asset/" + identifier + "/" , fileName);
            }
            // A missing file is only logged; ParcelFileDescriptor.open then throws
            // FileNotFoundException, which is an IOException, and null is returned below.
            if (!stickerFile.exists()) {
                Log.d("fetFile", "StickerPack dir not found");
            }
            Log.d("fetchFile", "StickerPack " + stickerFile.getPath());
            // Start offset 0 with UNKNOWN_LENGTH exposes the whole file.
            return new AssetFileDescriptor(ParcelFileDescriptor.open(stickerFile, ParcelFileDescriptor.MODE_READ_ONLY), 0, AssetFileDescriptor.UNKNOWN_LENGTH);
        } catch (IOException e) {
            Log.e(Objects.requireNonNull(getContext()).getPackageName(), "IOException when getting asset file, uri:" + uri, e);
            return null;
        }
    }

    public List<StickerPack> getStickerPacks() {
        String key = "sticker_packs";
        // The static flag is read on every call, so changing it switches which stored list all
        // later queries and file checks use.
        if (FreeStickerPackDetailsActivity.fromFirebase)
            key = "sticker_packs_firebase";

        // This first read only feeds the log loop; the list returned is a second read of the same
        // key, or an empty list when the key is absent.
        List<StickerPack> stickerPackList = Hawk.get(key,
                new ArrayList<StickerPack>());

        for (int i = 0; i < stickerPackList.size(); i++) {
            Log.d(TAG, "getStickerPackList identifier: " + stickerPackList.get(i).identifier);
        }
        return Hawk.get(key, new ArrayList<>());
    }
}
