/*
 * Draws a nine-patch-style shadow drawable around a view's area. draw grows the bounds outward by
 * the drawable's own padding, so the shadow extends beyond the given width and height. setShadow
 * must be called before draw, because mShadow starts as null.
 */
package com.ixlalor.tv.library.account.util;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class ShadowDrawHelper {
    private Rect drawableRect = new Rect();
    private Drawable mShadow = null;

    public void setShadow(Drawable drawable) {
        mShadow = drawable;
    }

    public void draw(Canvas canvas, int width, int height) {
        mShadow.getPadding(drawableRect);
        mShadow.setBounds(-drawableRect.left, -drawableRect.top, width + drawableRect.right,
                height + drawableRect.bottom);
        mShadow.draw(canvas);
    }
}
