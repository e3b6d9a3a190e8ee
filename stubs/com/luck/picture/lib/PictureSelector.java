// Stand-in for PictureSelector (com.luck.picture.lib): the selection opens Android's own content
// picker; its answer (one Uri or ClipData) becomes LocalMedia with a local file path.
package com.luck.picture.lib;

import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import androidx.fragment.app.Fragment;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Builds a picker request through chained calls on a selector tied to a Fragment, starts it with
 * forResult, and turns the returned Intent into LocalMedia items. create() must run before
 * obtainMultipleResult, because it stores the application context that the static reader uses.
 */
public class PictureSelector {
    /** Picker MIME types by PictureMimeType.ofAll/ofImage/ofVideo. */
    private static final String[] MIME_TYPES = {"*/*", "image/*", "video/*"};
    /** Kept from create() for reading the picker's answer. */
    private static Context appContext;

    private final Fragment fragment;
    private int chooseMode;
    private int selectionMode;

    private PictureSelector(Fragment fragment) {
        this.fragment = fragment;
        appContext = fragment.requireContext().getApplicationContext();
    }

    public static PictureSelector create(Fragment fragment) {
        return new PictureSelector(fragment);
    }

    public PictureSelector openGallery(int chooseMode) {
        this.chooseMode = chooseMode;
        return this;
    }

    public PictureSelector selectionMode(int selectionMode) {
        this.selectionMode = selectionMode;
        return this;
    }

    // Android's own picker has its own look, count and preview: these keep the caller's chain.
    public PictureSelector loadImageEngine(ImageEngine engine) { return this; }
    public PictureSelector maxSelectNum(int max) { return this; }
    public PictureSelector minSelectNum(int min) { return this; }
    public PictureSelector theme(int styleId) { return this; }
    public PictureSelector isChangeStatusBarFontColor(boolean dark) { return this; }
    public PictureSelector isOpenStyleCheckNumMode(boolean numbered) { return this; }
    public PictureSelector setStatusBarColorPrimaryDark(int colorId) { return this; }
    public PictureSelector setDownArrowDrawable(int drawableId) { return this; }
    public PictureSelector setUpArrowDrawable(int drawableId) { return this; }
    public PictureSelector previewImage(boolean preview) { return this; }
    public PictureSelector previewVideo(boolean preview) { return this; }
    public PictureSelector isCamera(boolean camera) { return this; }
    public PictureSelector openClickSound(boolean sound) { return this; }

    public void forResult(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT)
                .setType(MIME_TYPES[chooseMode])
                .addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, selectionMode == PictureConfig.MULTIPLE);
        if (chooseMode == PictureMimeType.ofAll()) {
            intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
        }
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * The library reads its own selection list from the result Intent's extras, while this stub
     * reads the system picker's Uri or ClipData. It also copies each non-file item into the cache
     * directory during the call, so the call does file I/O on the calling thread.
     */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<LocalMedia> result = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip == null) {
            result.add(toMedia(data.getData()));
        } else {
            for (int i = 0; i < clip.getItemCount(); i++) {
                result.add(toMedia(clip.getItemAt(i).getUri()));
            }
        }
        return result;
    }

    /** A file:// Uri is used in place; other Uris are copied into the app's cache under their display name. */
    private static LocalMedia toMedia(Uri uri) {
        ContentResolver resolver = appContext.getContentResolver();
        File file = new File(uri.getPath());
        if (!ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            String name = file.getName();
            try (Cursor cursor = resolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) name = cursor.getString(0);
            }
            file = new File(appContext.getCacheDir(), name);
            try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        String type = resolver.getType(uri);
        return new LocalMedia(file.getPath(), type != null ? type : PictureMimeType.fileToType(file),
                new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(file.lastModified())));
    }
}
