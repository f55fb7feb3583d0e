package com.ixlalor.tv.library.account.util;

import android.widget.Toast;

/**
 * Toasts on the application context; call on the main thread.
 */
public class ToastUtils {
    public static void showShortToast(String msg) {
        Toast.makeText(ApplicationContextHolder.getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(String msg) {
        Toast.makeText(ApplicationContextHolder.getContext(), msg, Toast.LENGTH_LONG).show();
    }
}
