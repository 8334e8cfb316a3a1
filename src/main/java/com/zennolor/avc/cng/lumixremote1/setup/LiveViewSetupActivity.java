/*
 * Shows a preference screen with a single self-shot checkbox, stored under the key "mirror",
 * inside a live view category. Each time the checkbox changes, the new state is also written as
 * "CheckBox" into a separate preferences file named by PREFS_PRIVATE.
 */
package com.zennolor.avc.cng.lumixremote1.setup;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.view.WindowManager;

import com.zennolor.avc.cng.lumixremote1.R;

@SuppressWarnings("deprecation")
public class LiveViewSetupActivity extends PreferenceActivity {

	private static final String PREFS_PRIVATE = "com.zennolor.avc.cng.lumixremote1.setup";

	private CheckBoxPreference mCheckBoxPreference;
	private boolean mMirror = false;
	private SharedPreferences mPref;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		mCheckBoxPreference = new CheckBoxPreference(this);
		mCheckBoxPreference.setKey("mirror");
		mCheckBoxPreference.setTitle(R.string.setup_liveview_selfshot);
		// チェック有効の表示文字
		mCheckBoxPreference.setSummaryOn(R.string.setup_on);
		// チェック無効の表示文字
		mCheckBoxPreference.setSummaryOff(R.string.setup_off);


		// 設定画面の生成
		PreferenceScreen ps = getPreferenceManager().createPreferenceScreen(this);
		// 項目の大分類
		PreferenceCategory pc = new PreferenceCategory(this);
		pc.setTitle(R.string.setup_liveview);
		ps.addPreference(pc);
		// 自分撮りメニュー項目設定
		pc.addPreference(mCheckBoxPreference);

		setPreferenceScreen(ps);

		mCheckBoxPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference pref, Object newValue) {
				// The change listener runs before the checkbox takes its new value, so the new
				// state is the inverse of isChecked(). Example: unchecked, the user taps,
				// isChecked() is still false, and mMirror becomes true.
				if(mCheckBoxPreference.isChecked())
					mMirror = false;
				else
					mMirror = true;

				onMirrorChange(mMirror);

				// Returning true lets the checkbox accept and store the change.
				return true;
			}
		});
	}

	private void onMirrorChange(boolean Mirror) {

        mPref = getSharedPreferences(PREFS_PRIVATE, MODE_WORLD_READABLE);

        SharedPreferences.Editor e = mPref.edit();
        e.putBoolean("CheckBox", Mirror);
        // commit writes the value before returning.
        e.commit();
	}

}
