/*
 * Shows a modal loading dialog with a message above a spinning progress bar, and reports Back-key
 * releases to a listener.
 */
package com.zennolor.avc.cng.lumixremote1.liveview;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class LoadingDialog extends ModalDialog {
    /**
     * String resource id, read in onCreate when the dialog is first shown.
     */
    int mTextId;
    private LoadingListener mLoadingListener;

    public void setLoadingListener(LoadingListener loadingListener) {
        mLoadingListener = loadingListener;
    }

    public interface LoadingListener {
        void onLoadingBack();
    }

    public LoadingDialog(Context context, int textId) {
        // Theme 0 selects the default dialog theme; DISABLE_SEARCH swallows the search key but
        // leaves the dialog cancelable.
        super(context, 0, ModalDialog.DISABLE_SEARCH);

        mTextId = textId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout linear = new LinearLayout(getContext());
        TextView text = new TextView(getContext());
        ProgressBar progress = new ProgressBar(getContext());

        linear.setOrientation(LinearLayout.VERTICAL);
        linear.setGravity(Gravity.CENTER);
        // Padding is in raw pixels, while setTextSize(20) below is in scaled pixels.
        linear.setPadding(20, 10, 20, 10);

        text.setText(mTextId);
        text.setTextSize(20);
        linear.addView(text, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        linear.addView(progress, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        setContentView(linear);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent e) {
        // The listener is called without a null check, so it must be set before Back is pressed;
        // the event still goes on to default handling, which can cancel the dialog.
        if (e.getAction() == KeyEvent.ACTION_UP
                && e.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            mLoadingListener.onLoadingBack();
        }
        return super.dispatchKeyEvent(e);
    }
}
