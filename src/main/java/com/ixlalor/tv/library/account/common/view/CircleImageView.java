package com.ixlalor.tv.library.account.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ixlalor.tv.library.account.R;

/**
 * The user's avatar: a filled circle with the initials it is given drawn in its middle.
 */
public class CircleImageView extends ImageView {
    private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String mText;

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCirclePaint.setColor(context.getResources().getColor(R.color.oneplus_account_avatar));
        mTextPaint.setColor(context.getResources().getColor(R.color.pure_white));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * The initials to draw; they are also what the view says of itself to a screen reader.
     */
    public void setText(String text) {
        mText = text;
        setContentDescription(text);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, mCirclePaint);
        super.onDraw(canvas);
        if (mText != null) {
            mTextPaint.setTextSize(radius * 0.8f);
            float baseline = getHeight() / 2f - (mTextPaint.descent() + mTextPaint.ascent()) / 2f;
            canvas.drawText(mText, getWidth() / 2f, baseline, mTextPaint);
        }
    }
}
