// Stand-in for SuperTextView (com.coorchice.library), written from its callers (not the library's code): solid and stroke
// colours drawn as a GradientDrawable background (an XML <shape> background keeps its corners), setDrawable swaps the
// compound drawable (the slot the layout used, else left), setUrlImage draws a Glide-loaded image under the text.
package com.coorchice.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * The stroke is one dp, rounded to whole pixels. A GradientDrawable background is mutated before
 * it changes, so other views sharing it keep theirs. setUrlImage clears the previous image at
 * once, and a failed load shows Glide's error drawable, if there is one. The image is stretched
 * over the whole view and drawn before the text.
 */
public class SuperTextView extends TextView {
    private Drawable image;
    private final SimpleTarget<Drawable> imageTarget = new SimpleTarget<Drawable>() {
        @Override
        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
            showImage(resource);
        }

        @Override
        public void onLoadFailed(Drawable errorDrawable) {
            showImage(errorDrawable);
        }
    };

    public SuperTextView(Context context) {
        super(context);
    }

    public SuperTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SuperTextView setSolid(int color) {
        shape().setColor(color);
        return this;
    }

    public SuperTextView setStrokeColor(int color) {
        shape().setStroke(Math.round(getResources().getDisplayMetrics().density), color);
        return this;
    }

    public SuperTextView setDrawable(int resId) {
        Drawable[] drawables = getCompoundDrawables();
        int slot = 0;
        for (int i = 0; i < 4; i++) {
            if (drawables[i] != null) {
                slot = i;
                break;
            }
        }
        drawables[slot] = ContextCompat.getDrawable(getContext(), resId);
        setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], drawables[2], drawables[3]);
        return this;
    }

    public SuperTextView setUrlImage(String url) {
        showImage(null);
        Glide.with(this).load(url).into(imageTarget);
        return this;
    }

    private void showImage(Drawable drawable) {
        image = drawable;
        invalidate();
    }

    private GradientDrawable shape() {
        Drawable background = getBackground();
        if (background instanceof GradientDrawable) {
            return (GradientDrawable) background.mutate();
        }
        GradientDrawable shape = new GradientDrawable();
        setBackground(shape);
        return shape;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (image != null) {
            image.setBounds(0, 0, getWidth(), getHeight());
            image.draw(canvas);
        }
        super.onDraw(canvas);
    }
}
