// Stand-in for banner 1.x's ImageLoader (com.youth.banner.loader), written from its callers (not the library's code).
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
