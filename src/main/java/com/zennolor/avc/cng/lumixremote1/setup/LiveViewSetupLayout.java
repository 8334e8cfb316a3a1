/*
 * Builds a live view settings panel in code: a grey title bar, then a larger self-shot label and a
 * checkbox placed below the title. The checkbox starts at the constructor's mirror value. Each
 * click reports the checkbox's new state to the CheckBoxListener, if one is set.
 */
package com.zennolor.avc.cng.lumixremote1.setup;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zennolor.avc.cng.lumixremote1.R;
import com.zennolor.avc.cng.lumixremote1.widget.RelatableCheckBox;
import com.zennolor.avc.cng.lumixremote1.widget.RelativeLayoutable;
import com.zennolor.avc.cng.lumixremote1.widget.TextObject;

public class LiveViewSetupLayout extends RelativeLayout {
	/**
	 * The self-shot label uses this size plus 8, so 28 against the title's 20.
	 */
	private int mTextSize = 20;

	/**
	 * Holds the state after the last click; it stays false until the first click, even when the
	 * layout is built with mirror set to true.
	 */
	private boolean mMirrorChecked = false;
	private CheckBoxListener mCheckBoxlistener;

	@SuppressWarnings("deprecation")
	public LiveViewSetupLayout(Context context, boolean mirror) {
		super(context);

		// ライブビュー設定ラベルの表示
		TextObject titleText = new TextObject(context, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	    titleText.setText(R.string.setup_liveview);
	    titleText.setTextSize(mTextSize);
	    titleText.setGravity(Gravity.CENTER);
	    titleText.setTextColor(Color.WHITE);
	    titleText.setBackgroundColor(Color.GRAY);

        // 自分撮りラベルの表示
        TextObject selfShotText = new TextObject(context);
        selfShotText.setText(R.string.setup_liveview_selfshot);
        selfShotText.setTextSize(mTextSize + 8);
        selfShotText.setPosition(RelativeLayoutable.BOTTOM_OF, titleText, 0);
        selfShotText.setTextColor(Color.WHITE);

        // チェックボックスの生成
        final RelatableCheckBox checkBox = new RelatableCheckBox(context);
        checkBox.setPosition(RelativeLayoutable.BOTTOM_OF, titleText, 0);
        checkBox.setPosition(RelativeLayoutable.PARENT_RIGHT);

        checkBox.setChecked(mirror);
        checkBox.setOnClickListener(new View.OnClickListener() {

    		public void onClick(View v) {
    			// The checkbox toggles itself before its click listener runs, so isChecked()
    			// already gives the new state.
    			if(checkBox.isChecked() == true) {
    				mMirrorChecked = true;
    			} else {
    				mMirrorChecked = false;
    			}

    			// Without a listener a click only updates mMirrorChecked.
    			if (mCheckBoxlistener != null) {
	    			mCheckBoxlistener.onMirrorChanged(mMirrorChecked);
    			}
    		}
    	});

		// レイアウト追加
        addView(titleText, titleText.getLayoutParams());
        addView(selfShotText, selfShotText.getLayoutParams());
        addView(checkBox, checkBox.getLayoutParams());
	}

	public void setCheckBoxListener(CheckBoxListener CheckBoxlistener) {
		mCheckBoxlistener = CheckBoxlistener;
    }

	// CheckBox Listenerの定義
	public static interface CheckBoxListener {
		void onMirrorChanged(boolean mirror);
	}
}
