/*
 * Dialog that lists discovered UPnP cameras by friendly name under a title, with a cancel button,
 * sized to two thirds of the display width and nine tenths of its height. setDeviceList copies the
 * devices into mCameraList, which the inner adapter reads on every row request. Tapping a row
 * reports its position to CameraSelectListener, and the caller maps it back with getDevice. The
 * cancel button and the Back key report onCameraCancel. The adapter and display metrics that
 * setDeviceList and onCreate use are set only by the two-argument constructor.
 */
package com.zennolor.avc.cng.lumixremote1.liveview;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zennolor.avc.cng.lumixremote1.R;
import com.zennolor.avc.cng.lumixremote1.cameraservice.UpnpDevice;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class CameraSelectDialog extends AlertDialog implements AdapterView.OnItemClickListener {

    private int mTextSize = 16;
    /**
     * Owned by the dialog; row positions from clicks and getDevice both index into this list.
     */
    private List<UpnpDevice> mCameraList = new ArrayList<UpnpDevice>();

    private CameraSelectListener mCameraSelectListener;

    private CameraNameAdapter mAdapter;

    private DisplayMetrics mDisplayMetrics;

    public interface CameraSelectListener {
        public void onCameraSelected(int position);

        public void onCameraCancel();
    }

    public CameraSelectDialog(Context context) {
        super(context);
    }

    public CameraSelectDialog(Context context, DisplayMetrics Metrics) {
        super(context);
        mAdapter = new CameraNameAdapter(context);
        mDisplayMetrics = Metrics;
    }

    public void setCameraSelectListener(CameraSelectListener listener) {
        mCameraSelectListener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Position is the row's index in mCameraList as last filled by setDeviceList; a listener
        // is expected to be set before rows can be tapped.
        mCameraSelectListener.onCameraSelected(position);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.BLACK);

        // いずれかの場所をタッチしてキャンセルする場合は有効にするが
        // 今回は明示的なボタンを設けるため無効にする
        this.setCanceledOnTouchOutside(false);

        ListView cameraList = new ListView(getContext());
        TextView titleText = new TextView(getContext());
        titleText.setText(R.string.cmn_msg_server_multi);
        titleText.setBackgroundColor(Color.DKGRAY);
        titleText.setTextSize(mTextSize);

        Button button = new Button(getContext());
        button.setText(R.string.cmn_btn_cancel);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (mCameraSelectListener != null) {
                    mCameraSelectListener.onCameraCancel();
                }
                dismiss();
            }
        });

        layout.addView(titleText);

        cameraList.setAdapter(mAdapter);
        cameraList.setOnItemClickListener(this);
        // Weight 1 lets the list take the height left between title and button, so the button
        // stays on screen with many cameras.
        layout.addView(cameraList, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));

        layout.addView(button);

        // Example: a 1080 x 1920 px display gives a 720 x 1728 px dialog; integer division
        // truncates.
        setContentView(layout,
                new LinearLayout.LayoutParams(mDisplayMetrics.widthPixels * 2 / 3,
                        mDisplayMetrics.heightPixels * 9 / 10, 1.0f));
    }

    /** デバイスリストからリストビューにデバイス名をセットする **/
    public void setDeviceList(Collection<UpnpDevice> list) {
        // Clearing first makes the list mirror the given collection in its iteration order,
        // replacing earlier contents.
        mCameraList.clear();

        for (Iterator<UpnpDevice> it = list.iterator(); it.hasNext();) {
            mCameraList.add(it.next());
        }
        // Tells the list view to re-query the adapter so the new names appear.
        mAdapter.notifyDataSetChanged();
    }

    /** 選択されたカメラ名やデバイス情報をまとめたクラスを返す **/
    public UpnpDevice getDevice(int position) {
        return mCameraList.get(position);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Acting only on key release reports a single cancel per Back press; the event then goes
        // to the default handling.
        if (event.getAction() == KeyEvent.ACTION_UP) {

            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                mCameraSelectListener.onCameraCancel();
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Reads the outer mCameraList directly, so its count and rows always reflect the latest
     * setDeviceList.
     */
    private class CameraNameAdapter extends BaseAdapter {

        private Context mContext;

        public CameraNameAdapter(Context context) {
            this.mContext = context;
        }

        public int getCount() {
            return mCameraList.size();
        }

        public Object getItem(int position) {
            return mCameraList.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            TextView cameraName;
            // Reuses a recycled row when the list offers one, else creates a new TextView.
            if (convertView != null) {
                cameraName = (TextView) convertView;
            } else {
                cameraName = new TextView(mContext);
            }
            // Rows are 8 larger than the title, 24 with the default size.
            cameraName.setTextSize(mTextSize + 8);
            cameraName.setText((mCameraList.get(position)).getFriendlyName());

            return cameraName;
        }
    }
}
