/*
 * Progress dialog with a message that ignores outside taps, though the back key can still cancel
 * it by default.
 */
package com.welledor.doctor.common.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 加载中对话框
 */
public class ECProgressDialog extends ProgressDialog {

    public ECProgressDialog(Context context, String message) {
        super(context);
        setMessage(message);
        setCanceledOnTouchOutside(false);
    }
}
