/*
 * Asks the user for a password in an alert dialog that is built and shown as soon as the object is
 * constructed. A checkbox switches the field between masked and plain text. OK writes the text to
 * private shared preferences under the key PassKey, then notifies the listener; Cancel only
 * notifies it. removeView dismisses the dialog and drops the reference.
 */
package com.zennolor.avc.cng.lumixremote1.liveview;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zennolor.avc.cng.lumixremote1.R;

public class PassKeyInputDialog {
    
    /**
     * Name of the preferences file in which OK stores the password.
     */
    private static final String PREFS_PRIVATE = "com.zennolor.avc.cng.lumixremote1.liveView";
    
    private Dialog mDialog;
    
    private PassKeyInputListener mPassKeyInputListener;
    private String mPassword;
    private Context mContext;

    public PassKeyInputDialog(Context context) {
        mContext = context;
        // The dialog is shown here, and a listener set right after construction is still in place
        // before any button can be pressed.
        createDialog();
    }
    
    public void setPassKeyInputListener( PassKeyInputListener passKeyInputListener){
        mPassKeyInputListener = passKeyInputListener;
    }
    
    protected void createDialog(){
        AlertDialog.Builder alert;
        
        alert = new AlertDialog.Builder(mContext);

        alert.setTitle(R.string.wifi_password_input);

        // Set an EditText view to get user input
        final EditText input = new EditText(mContext);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // mPassword is still null when this runs from the constructor, so the field starts empty.
        input.setText(mPassword);
    
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // OK stores the text even when it is empty, replacing any earlier value.
                mPassword = input.getText().toString();

                SharedPreferences pref = mContext.getSharedPreferences( PREFS_PRIVATE, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("PassKey", mPassword);
                // commit writes synchronously, so the value is saved before the listener runs.
                editor.commit();
                
                if (mPassKeyInputListener != null) {
                    mPassKeyInputListener.onInputOk();
                }
            }
        });
    
        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (mPassKeyInputListener != null) {
                    mPassKeyInputListener.onInputCancel();
                }
            }
        });
    
        final CheckBox cb = new CheckBox(mContext);
        cb.setText(R.string.wifi_password_visible);
        cb.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                if(cb.isChecked() == true){
                    input.setInputType(InputType.TYPE_CLASS_TEXT);           
                } else {
                    input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                // Keeps the cursor at the end of the text after the input type changes.
                input.setSelection(input.getText().length());
            }
        } );

        LinearLayout linear = new LinearLayout(mContext);
        linear.addView(input,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT ,LinearLayout.LayoutParams.WRAP_CONTENT));
        linear.addView(cb);
        linear.setOrientation(LinearLayout.VERTICAL);
        
        alert.setView(linear);
        
        mDialog = alert.create();
        // Outside touches do not close it; Back can still cancel it, which calls neither listener
        // method.
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
    }
    
    /**
     * Dismisses and releases the dialog; mDialog is null afterwards, so this can run only once per
     * construction.
     */
    public void removeView(){
        mDialog.dismiss();
        mDialog = null;

    }
    
    public interface PassKeyInputListener {
        void onInputOk();
        void onInputCancel();
    }

}
