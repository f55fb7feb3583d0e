/*
 * Presents a fixed-size, untitled dialog on a transparent background with a cancel button and a
 * reapply button, and neither the back key nor an outside touch can close it. The host registers
 * optional callbacks through setCanceledListener and setReapplyListener. onViewCreated wires the
 * two buttons, and each click first dismisses the dialog and then forwards the clicked view to the
 * matching callback. The window size comes from dimension resources and is applied in onStart.
 */
package com.ixlalor.tv.ui;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.ixlalor.tv.alexa.R;
import com.ixlalor.tv.common.Logger;

public class AuthDialogFragment extends DialogFragment {
    private static final String TAG = AuthDialogFragment.class.getSimpleName();
    /**
     * Optional callbacks that are read at click time; while one is null, its button only dismisses
     * the dialog.
     */
    private View.OnClickListener mOnCanceledListener = null;
    private View.OnClickListener mOnReapplyListener = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Called here, before the inflated view becomes the dialog's content, because window
        // features must be requested before content is set.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        // With a transparent window background, only the layout's own drawing shows.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Together with the next flag, this keeps the dialog open until one of its two buttons is
        // pressed.
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        return inflater.inflate(R.layout.fragment_auth_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Window window = getDialog().getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        Logger.d(TAG, " " + wl.width + " " + wl.height);

        view.findViewById(R.id.auth_dialog_cancel).setOnClickListener(button -> onCanceled(button));
        view.findViewById(R.id.auth_dialog_reapply).setOnClickListener(button -> onReapply(button));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();

        Window window = getDialog().getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        Logger.d(TAG, " " + wl.width + " " + wl.height);
        // Set in onStart, once the dialog's window exists; the log lines around it record the
        // window's size before and after the resource values replace it.
        wl.width = getResources().getDimensionPixelSize(R.dimen.auth_dialog_width);
        wl.height = getResources().getDimensionPixelSize(R.dimen.auth_dialog_height);
        Logger.d(TAG, " " + wl.width + " " + wl.height);

        window.setAttributes(wl);
    }

    public void setCanceledListener(View.OnClickListener listener) {
        mOnCanceledListener = listener;
    }

    public void setReapplyListener(View.OnClickListener listener) {
        mOnReapplyListener = listener;
    }

    private void onCanceled(View view) {
        // Dismissal comes first, so the dialog closes whether or not a callback is registered.
        getDialog().dismiss();

        if (mOnCanceledListener != null)
            mOnCanceledListener.onClick(view);
    }

    private void onReapply(View view) {
        getDialog().dismiss();

        if (mOnReapplyListener != null)
            mOnReapplyListener.onClick(view);
    }

}
