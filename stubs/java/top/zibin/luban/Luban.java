// Stand-in for Luban (top.zibin.luban), written from its callers (not the library's code): get(path) gives a
// downsampled JPEG copy (longest side under 2 x 1280 px, quality 60) in the cache folder when the file is over
// ignoreBy KB and the filter lets it through; otherwise, or when it is no decodable image, the file itself.
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class Luban {
    private Luban() {
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private CompressionPredicate filter;
        private int ignoreBy = 100;

        Builder(Context context) {
            this.context = context;
        }

        public Builder filter(CompressionPredicate filter) {
            this.filter = filter;
            return this;
        }

        public Builder ignoreBy(int kb) {
            ignoreBy = kb;
            return this;
        }

        public File get(String path) throws IOException {
            File source = new File(path);
            if (source.length() <= ignoreBy * 1024L || (filter != null && !filter.apply(path))) {
                return source;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= 1280) {
                options.inSampleSize *= 2;
            }
            // This stub does not turn JPEGs upright by their EXIF orientation, unlike Luban, which
            // rotates them before compressing.
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap == null) {
                return source;
            }
            File target = File.createTempFile("luban", ".jpg", context.getCacheDir());
            try (OutputStream out = new FileOutputStream(target)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 60, out);
            }
            bitmap.recycle();
            return target;
        }
    }
}
