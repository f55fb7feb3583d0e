/*
 * Builds the account dialogs. Builder gathers the title, the message, whether the dialog can be
 * cancelled, and each button's text with its listener. create() then makes the dialog, fills its
 * layout and wires up the buttons. A null title or message, or a button text id of 0, hides that
 * view, so callers set only the parts they need.
 */
package com.ixlalor.tv.library.account.common.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixlalor.tv.library.account.R;

/**
 * The account screens' dialog: a title, a message and up to two buttons. A button calls its
 * listener, if any, and closes the dialog.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        // The layout is set here, so create() can find its views right after construction.
        super(context, R.style.CustomProgressDialog);
        setContentView(R.layout.dialog_custom);
    }

    public static class Builder {
        private final Context mContext;
        private CharSequence mTitle;
        private CharSequence mMessage;
        /**
         * The dialog can be cancelled unless this is turned off; create() applies it to the
         * dialog.
         */
        private boolean mCancelable = true;
        /**
         * These are string resource ids. 0, the default, means the button was never set, and
         * create() hides it.
         */
        private int mPositiveText;
        private int mNegativeText;
        private DialogInterface.OnClickListener mPositiveListener;
        private DialogInterface.OnClickListener mNegativeListener;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setTitle(int title) {
            mTitle = mContext.getString(title);
            return this;
        }

        public Builder setMessage(String message) {
            mMessage = message;
            return this;
        }

        public Builder setMessage(int message) {
            mMessage = mContext.getString(message);
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        public Builder setPositiveButton(int text, DialogInterface.OnClickListener listener) {
            mPositiveText = text;
            mPositiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int text, DialogInterface.OnClickListener listener) {
            mNegativeText = text;
            mNegativeListener = listener;
            return this;
        }

        public CustomDialog create() {
            CustomDialog dialog = new CustomDialog(mContext);
            dialog.setCancelable(mCancelable);
            // A null text, as when neither setMessage was called, hides the view instead of
            // showing it empty.
            show(dialog.findViewById(R.id.dialog_title), mTitle);
            show(dialog.findViewById(R.id.dialog_message), mMessage);
            // Each button reports its own DialogInterface constant as which, so one listener can
            // tell the two apart.
            bind(dialog, R.id.dialog_positive, mPositiveText, mPositiveListener, BUTTON_POSITIVE);
            bind(dialog, R.id.dialog_negative, mNegativeText, mNegativeListener, BUTTON_NEGATIVE);
            return dialog;
        }

        private static void show(TextView view, CharSequence text) {
            view.setText(text);
            view.setVisibility(text == null ? View.GONE : View.VISIBLE);
        }

        private static void bind(final CustomDialog dialog, int id, int text, final DialogInterface.OnClickListener listener, final int which) {
            Button button = dialog.findViewById(id);
            // With no text id there is no button: it is hidden and gets no click handler.
            if (text == 0) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    }
                    // Dismiss comes after the listener, so the listener runs while the dialog
                    // still shows and need not close it itself.
                    dialog.dismiss();
                }
            });
        }
    }
}
