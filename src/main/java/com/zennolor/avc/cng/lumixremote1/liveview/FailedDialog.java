/*
 * Shows a single error message from a string resource with an OK button and keeps it on screen
 * until acknowledged. Both the OK button and the Back key report the same resource id to
 * FailedListener.onFailedOk and then dismiss, so one listener can tell which failure was
 * acknowledged. Touching outside the dialog does not close it.
 */
package com.zennolor.avc.cng.lumixremote1.liveview;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennolor.avc.cng.lumixremote1.R;

public class FailedDialog extends AlertDialog {
    
    /**
     * Serves both as the text shown and as the id handed back to the listener.
     */
    private int mTextId;
    private FailedListener mFailedListener;
    
    public interface FailedListener {
        public void onFailedOk(int failedId);
    }

    public FailedDialog(Context context, int textId) {
        super(context);
        mTextId = textId;
    }
    
    public void setFailedListener(FailedListener listener) {
        mFailedListener = listener;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);

        this.setCanceledOnTouchOutside(false);
        
        TextView text = new TextView(getContext());
        text.setText(mTextId);
        text.setGravity(Gravity.CENTER);
        // A plain float size is in scaled pixels (sp).
        text.setTextSize(20);
        layout.setBackgroundColor(Color.BLACK);
        
        Button button = new Button(getContext());
        button.setText(R.string.cmn_btn_ok);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mFailedListener != null) {
                    mFailedListener.onFailedOk(mTextId);
                }               
                dismiss();
            }
        });
        
        layout.addView(text);
        layout.addView(button);

        setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean ret = false;
        
        // Back is handled here and returns true, so the default cancel path does not run; other
        // keys go to the default handling.
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if(mFailedListener != null) {
                mFailedListener.onFailedOk(mTextId);
            }
            dismiss();
            ret = true;
        }else {
            ret = super.dispatchKeyEvent(event);
        }
        return ret;
    }

}
