/*
 * Dialog listing Wi-Fi scan results by SSID under a title, with a cancel button, sized to two
 * thirds of the display width and nine tenths of its height. The scan list passed to the
 * constructor is kept by reference, and the inner adapter reads it on every row request. Rows have
 * no click handler; the only event reported is onCancel from the cancel button, after which the
 * dialog dismisses itself. The list and display metrics that onCreate uses are set only by the
 * three-argument constructor.
 */
package com.zennolor.avc.cng.lumixremote1.liveview;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zennolor.avc.cng.lumixremote1.R;

import java.util.List;

/*
 * 接続先選択ダイアログ
 * wifiリストを表示する
 * */

public class ConnectionSelectDialog extends AlertDialog {

    private SelectDialogListener mListener;
    private List<ScanResult> mWifiList;
    /**
     * Title text size; rows use this plus 8.
     */
    private int textSize = 16;

    private DisplayMetrics mDisplayMetrics;

    public static int BTN_ID_YES = -1;

    public interface SelectDialogListener {

        public void onCancel();
    }

    public ConnectionSelectDialog(Context context) {
        super(context);
    }

    public ConnectionSelectDialog(Context context, List<ScanResult> mWifiList, DisplayMetrics Metrics) {
        super(context);
        // Not copied: later changes to the caller's list appear when rows are next drawn.
        this.mWifiList = mWifiList;
        mDisplayMetrics = Metrics;

    }

    public void setListener(SelectDialogListener listener) {
        this.mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.BLACK);

        ListView wifiList = new ListView(getContext());
        // A fresh adapter is built each time onCreate runs, bound to the stored scan list.
        WifiNameAdapter adapter = new WifiNameAdapter(getContext());

        TextView titleText = new TextView(getContext());
        titleText.setText(R.string.cmn_msg_wifi_multi);
        titleText.setBackgroundColor(Color.DKGRAY);
        titleText.setTextSize(textSize);

        Button button = new Button(getContext());
        button.setText("キャンセル");
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (mListener != null) {
                    mListener.onCancel();
                }
                dismiss();
            }
        });

        layout.addView(titleText);

        wifiList.setAdapter(adapter);
        // Weight 1 gives the list the space between title and button, keeping the button visible.
        layout.addView(wifiList, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));

        layout.addView(button);

        // Example: a 1080 x 1920 px display gives a 720 x 1728 px dialog.
        setContentView(layout,
                new LinearLayout.LayoutParams(mDisplayMetrics.widthPixels * 2 / 3,
                        mDisplayMetrics.heightPixels * 9 / 10, 1.0f));
    }

    private class WifiNameAdapter extends BaseAdapter {

        private Context context;

        public WifiNameAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return mWifiList.size();
        }

        @Override
        public Object getItem(int position) {
            return mWifiList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView wifiName;
            // Reuses a recycled row when the list supplies one.
            if (convertView != null) {
                wifiName = (TextView) convertView;
            } else {
                wifiName = new TextView(context);
            }
            wifiName.setTextSize(textSize + 8);

            ScanResult result = mWifiList.get(position);

            // Shows the raw SSID from the scan result, with no other network details.
            wifiName.setText(result.SSID);

            return wifiName;
        }
    }
}
