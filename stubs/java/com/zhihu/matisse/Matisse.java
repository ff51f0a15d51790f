// Stand-in for Matisse (com.zhihu.matisse), written from its callers (not the library's code): from(activity) starts a
// pick through the system picker; the obtain* methods read the picker's answer. A picked content Uri is copied to a
// cache file so that obtainPathResult has a readable path.
package com.zhihu.matisse;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class Matisse {
    private static Context appContext;
    private final Activity activity;

    private Matisse(Activity activity) {
        this.activity = activity;
        appContext = activity.getApplicationContext();
    }

    public static Matisse from(Activity activity) {
        return new Matisse(activity);
    }

    public SelectionCreator choose(Set<MimeType> mimeTypes, boolean mediaTypeExclusive) {
        return new SelectionCreator(activity, mimeTypes);
    }

    public static List<Uri> obtainResult(Intent data) {
        List<Uri> uris = new ArrayList<>();
        if (data == null) {
            return uris;
        }
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        return uris;
    }

    public static List<String> obtainPathResult(Intent data) {
        List<String> paths = new ArrayList<>();
        for (Uri uri : obtainResult(data)) {
            paths.add(ContentResolver.SCHEME_FILE.equals(uri.getScheme()) ? uri.getPath() : copyToCache(uri));
        }
        return paths;
    }

    /** The system picker hands over the files themselves, so whatever was picked is the original. */
    public static boolean obtainOriginalState(Intent data) {
        return !obtainResult(data).isEmpty();
    }

    private static String copyToCache(Uri uri) {
        ContentResolver resolver = appContext.getContentResolver();
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(resolver.getType(uri));
        File dir = new File(appContext.getCacheDir(), "matisse");
        dir.mkdirs();
        try {
            File file = File.createTempFile("pick", "." + (extension != null ? extension : "jpg"), dir);
            try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            return file.getPath();
        } catch (IOException e) {
            // A failed copy gives a null path here. The library reads the paths straight from its
            // result and makes no copies.
            return null;
        }
    }
}
