/*
 * Builds the camera selection screen in code: a grey title bar above a single-choice list backed
 * by an ArrayAdapter of UpnpDevice. deviceAdd replaces the list contents. A tap on a row passes
 * that row's device to the registered ItemSelectListener.
 */
package com.zennolor.avc.cng.lumixremote1.setup;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zennolor.avc.cng.lumixremote1.R;
import com.zennolor.avc.cng.lumixremote1.cameraservice.UpnpDevice;
import com.zennolor.avc.cng.lumixremote1.widget.RelatableListView;
import com.zennolor.avc.cng.lumixremote1.widget.RelativeLayoutable;
import com.zennolor.avc.cng.lumixremote1.widget.TextObject;

import java.util.Collection;
import java.util.Iterator;

public class ConnectionSetupLayout extends RelativeLayout {

	/**
	 * Holds only the device most recently added by deviceAdd.
	 */
	private UpnpDevice mUpnpObject;

	private ArrayAdapter<UpnpDevice> mAdapter;
	private int mTextSize = 20;
    private TextObject titleText;

	private ItemSelectListener mItemSelectListener;

	@SuppressWarnings("deprecation")
	public ConnectionSetupLayout(Context context) {
		super(context);

		// 接続・設定ラベルの表示
        titleText = new TextObject(context, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleText.setText(R.string.setup_connect);
        titleText.setTextSize(mTextSize);
        titleText.setGravity(Gravity.CENTER);
        titleText.setTextColor(Color.WHITE);
        titleText.setBackgroundColor(Color.GRAY);

        // リスト表示領域生成
        RelatableListView cameraList = new RelatableListView(context);
		// Keeps the list directly below the title bar.
		cameraList.setPosition(RelativeLayoutable.BOTTOM_OF, titleText, 0);

        //リスト追加
        mAdapter = new ArrayAdapter<UpnpDevice>(context,
        		android.R.layout.simple_list_item_single_choice);

        // 単一リスト選択
        cameraList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // リストクリック時の動作定義
        cameraList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	@Override
        	public void onItemClick(AdapterView<?> adapterView, View view,
        			int position, long itemId) {
    			// The click position indexes the adapter, so the device passed on is the one shown
    			// in the tapped row.
    			UpnpDevice upnpObject = mAdapter.getItem(position);
        		// setItemSelectListener must be called before the first tap, or this throws
        		// NullPointerException.
        		mItemSelectListener.onItemSelect(upnpObject);
    	    }
	    });

		// レイアウト追加
        addView(titleText, titleText.getLayoutParams());
		cameraList.setAdapter(mAdapter);
		addView(cameraList);
	}

	public void setItemSelectListener(ItemSelectListener listener) {
		mItemSelectListener = listener;
    }

    // ItemSelect Listenerの定義
	public static interface ItemSelectListener {
		void onItemSelect(UpnpDevice upnpObject);
	}

	public static interface ModeButtonsListener {
		void onRecButtonClicked();
		void onSetupButtonClicked();
	}

	/**
	 * Clears before adding, so each call replaces the list instead of appending. An empty
	 * collection leaves the list empty, and a device present twice in the collection appears as
	 * two rows.
	 */
	public void deviceAdd(Collection<UpnpDevice> upnpObjectList) {

		mAdapter.clear();
		Iterator<UpnpDevice> i = upnpObjectList.iterator();
		while (i.hasNext()) {
			mUpnpObject = i.next();
			mAdapter.add(mUpnpObject);

		}
		mAdapter.notifyDataSetChanged();
	}
}
