/*
 * AppCompat checkbox that scales the dimensions it receives with AutoFitUtil: text size, compound
 * padding, minimum width and height, and only the first padding and layout params. In traditional
 * Chinese mode it converts text from simplified and honours the requested typeface. Otherwise it
 * swaps in the application typeface when one exists. The attribute constructors rescale the
 * inflated text size and read the auto-fit flag.
 */
package com.ixlalor.tv.library.account.widget.autoview;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixlalor.tv.library.account.widget.autoview.base.AutoFitable;
import com.ixlalor.tv.library.account.widget.autoview.base.AutoFitUtil;

import net.sf.chineseutils.ChineseUtils;

public class AutoCompatCheckBox extends AppCompatCheckBox implements AutoFitable {

    /**
     * Default true; the context-only constructor never changes it.
     */
    private boolean enabledAutoFit = true;

    public AutoCompatCheckBox(Context context) {
        super(context);
    }

    public AutoCompatCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.applyAttributes(context, attrs);
    }

    public AutoCompatCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.applyAttributes(context, attrs);
    }

    // Only the first padding and layout params passed in are scaled.
    private int paddingAppliedCount = 0;
    /**
     * These counters make scaling a one-time step for padding and layout params; later values are
     * trusted as already in pixels.
     */
    private int layoutParamsAppliedCount = 0;

    /**
     * The current text size is pushed back through the scaling override. This happens before the
     * auto-fit flag is read from attributes, so the flag is still true at that point.
     */
    private void applyAttributes(Context context, AttributeSet attrs) {
        setTextSize(getTextSize());
        this.enabledAutoFit = AutoFitUtil.readAutoFit(context, attrs);
    }

    @Override
    public boolean getEnabledAutoFit() {
        return this.enabledAutoFit;
    }

    @Override
    public void setEnabledAutoFit(final boolean enabled) {
        this.enabledAutoFit = enabled;
    }

    @Override
    public void setTextSize(float textSizePixels) {
        // The float is cast to int first, so fractional pixels are dropped before scaling (for
        // example, 14.9 becomes 14).
        setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoFitUtil.scaleSize(this, (int) textSizePixels));
    }

    @Override
    public void setTextSize(int unit, float textSizePixels) {
        // The unit argument is discarded and the size is always treated as pixels, with no scaling
        // on this path.
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePixels);
    }

    @Override
    public void setCompoundDrawablePadding(int pixels) {
        // Scaled on every call, not just the first.
        pixels = AutoFitUtil.scaleSize(this, pixels);
        super.setCompoundDrawablePadding(pixels);
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // Only the first call is scaled: horizontal edges by width, vertical edges by height.
        // Later calls go straight to the superclass.
        if (this.paddingAppliedCount == 0) {
            left = AutoFitUtil.scaleWidth(this, left);
            top = AutoFitUtil.scaleHeight(this, top);
            right = AutoFitUtil.scaleWidth(this, right);
            bottom = AutoFitUtil.scaleHeight(this, bottom);
            super.setPadding(left, top, right, bottom);
            ++this.paddingAppliedCount;
            return;
        }
        super.setPadding(left, top, right, bottom);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // scaleLayoutParams applies to the first params only; any later params, even edited
        // versions of the same object, are used as given.
        if (this.layoutParamsAppliedCount == 0) {
            params = AutoFitUtil.scaleLayoutParams(this, params);
            super.setLayoutParams(params);
            ++this.layoutParamsAppliedCount;
            return;
        }
        super.setLayoutParams(params);
    }

    @Override
    public void setMinimumHeight(int minHeight) {
        minHeight = AutoFitUtil.scaleHeight(this, minHeight);
        super.setMinimumHeight(minHeight);
    }

    @Override
    public void setMinimumWidth(int minWidth) {
        minWidth = AutoFitUtil.scaleWidth(this, minWidth);
        super.setMinimumWidth(minWidth);
    }

    @Override
    public void setTypeface(Typeface tf) {
        // The application typeface overrides tf unless traditional Chinese mode is on or no
        // application typeface exists.
        Typeface appTf = AutoFitUtil.applicationTypeface(this.getContext().getApplicationContext());
        if (AutoFitUtil.traditionalChinese || appTf == null) {
            super.setTypeface(tf);
        } else {
            super.setTypeface(appTf);
        }
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        // Conversion only runs for non-empty text; null and empty strings go to the superclass
        // unchanged.
        if (AutoFitUtil.traditionalChinese && text != null && text.length() > 0) {
            text = ChineseUtils.simpToTrad(text.toString());
            super.setText(text, type);
        } else {
            super.setText(text, type);
        }
    }
}
