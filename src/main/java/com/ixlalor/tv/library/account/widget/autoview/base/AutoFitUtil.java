package com.ixlalor.tv.library.account.widget.autoview.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.ixlalor.tv.library.account.R;

/**
 * Scales sizes given for a 1920x1080 design screen to the display the view is on.
 */
public class AutoFitUtil {
    private static final float DESIGN_WIDTH = 1920f;
    private static final float DESIGN_HEIGHT = 1080f;

    /**
     * When true the auto-fit widgets show their text in traditional Chinese.
     */
    public static boolean traditionalChinese = false;

    /**
     * The app:autoFit attribute of the view, true when it is not given.
     */
    public static boolean readAutoFit(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AutoFit);
        boolean autoFit = a.getBoolean(R.styleable.AutoFit_autoFit, true);
        a.recycle();
        return autoFit;
    }

    public static <V extends View & AutoFitable> int scaleSize(V view, int size) {
        return scaleWidth(view, size);
    }

    public static <V extends View & AutoFitable> int scaleWidth(V view, int width) {
        DisplayMetrics dm = view.getResources().getDisplayMetrics();
        return view.getEnabledAutoFit() ? Math.round(width * dm.widthPixels / DESIGN_WIDTH) : width;
    }

    public static <V extends View & AutoFitable> int scaleHeight(V view, int height) {
        DisplayMetrics dm = view.getResources().getDisplayMetrics();
        return view.getEnabledAutoFit() ? Math.round(height * dm.heightPixels / DESIGN_HEIGHT) : height;
    }

    /**
     * Scales the fixed width and height; MATCH_PARENT and WRAP_CONTENT stay as they are.
     */
    public static <V extends View & AutoFitable> ViewGroup.LayoutParams scaleLayoutParams(V view, ViewGroup.LayoutParams params) {
        if (params != null) {
            if (params.width > 0) {
                params.width = scaleWidth(view, params.width);
            }
            if (params.height > 0) {
                params.height = scaleHeight(view, params.height);
            }
        }
        return params;
    }

    /**
     * The application's own typeface; null while it has none, so the widgets keep the one given.
     */
    public static Typeface applicationTypeface(Context context) {
        return null;
    }
}
