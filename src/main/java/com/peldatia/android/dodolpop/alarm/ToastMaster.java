package com.peldatia.android.dodolpop.alarm;

import android.widget.Toast;

/**
 * Keeps the last alarm toast so a new one replaces it.
 */
public class ToastMaster {

    private static Toast sToast = null;

    public static void setToast(Toast toast) {
        if (sToast != null) {
            sToast.cancel();
        }
        sToast = toast;
    }
}
