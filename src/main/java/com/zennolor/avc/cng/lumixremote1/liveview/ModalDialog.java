/*
 * Dialog base whose constructors decide whether Back can cancel it and whether the search key is
 * swallowed.
 */
package com.zennolor.avc.cng.lumixremote1.liveview;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;

public class ModalDialog extends Dialog {
    static final int DISABLE_BACK = 0;
    static final int DISABLE_SEARCH = 1;
    static final int DISABLE_BACK_AND_SEARCH = 2;

    /**
     * Stays 0, equal to DISABLE_BACK, with the shorter constructors; dispatchKeyEvent then lets
     * the search key through.
     */
    private int mMode;

    public ModalDialog(Context context) {
        super(context);

        setCancelable(true);
    }
    
    public ModalDialog(Context context, int theme) {
        super(context, theme);

        setCancelable(false);
    }

    public ModalDialog(Context context, int theme, int mode) {
        super(context, theme);

        mMode = mode;

        // DISABLE_SEARCH leaves cancelability at the Dialog default.
        if (mMode == DISABLE_BACK) {
            setCancelable(false);
        } else if (mode == DISABLE_SEARCH) {
        } else if (mode == DISABLE_BACK_AND_SEARCH) {
            setCancelable(false);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Returning true consumes the search key so default dialog handling never sees it.
        if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH
                && (mMode == DISABLE_SEARCH || mMode == DISABLE_BACK_AND_SEARCH)) {
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }
}
