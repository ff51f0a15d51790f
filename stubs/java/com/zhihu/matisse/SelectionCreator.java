// Stand-in for Matisse's SelectionCreator (com.zhihu.matisse), written from its callers (not the library's code):
// the system picker (ACTION_GET_CONTENT) for the chosen types; the grid and camera settings have nothing to act on
// there and are kept only as the chain's links.
package com.zhihu.matisse;

import android.app.Activity;
import android.content.Intent;

import com.zhihu.matisse.engine.ImageEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.util.Set;

public final class SelectionCreator {
    private final Activity activity;
    private final String[] mimeTypes;
    private int maxSelectable = 1;

    SelectionCreator(Activity activity, Set<MimeType> types) {
        this.activity = activity;
        mimeTypes = new String[types.size()];
        int i = 0;
        for (MimeType type : types) {
            mimeTypes[i++] = type.toString();
        }
    }

    public SelectionCreator capture(boolean enable) {
        return this;
    }

    public SelectionCreator captureStrategy(CaptureStrategy strategy) {
        return this;
    }

    public SelectionCreator showSingleMediaType(boolean showSingleMediaType) {
        return this;
    }

    /**
     * The count only decides whether the system picker allows more than one file. Matisse stops
     * the user at this count, but nothing here limits how many files are picked.
     */
    public SelectionCreator maxSelectable(int maxSelectable) {
        this.maxSelectable = maxSelectable;
        return this;
    }

    public SelectionCreator gridExpectedSize(int size) {
        return this;
    }

    public SelectionCreator restrictOrientation(int orientation) {
        return this;
    }

    public SelectionCreator thumbnailScale(float scale) {
        return this;
    }

    public SelectionCreator imageEngine(ImageEngine engine) {
        return this;
    }

    public SelectionCreator originalEnable(boolean enable) {
        return this;
    }

    public void forResult(int requestCode) {
        boolean images = true;
        for (String type : mimeTypes) {
            images &= type.startsWith("image/");
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT)
                .addCategory(Intent.CATEGORY_OPENABLE)
                .setType(images ? "image/*" : "*/*")
                .putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxSelectable > 1);
        activity.startActivityForResult(intent, requestCode);
    }
}
