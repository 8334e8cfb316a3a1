/*
 * Holds record-screen layout sizes, mostly Rate pairs that CoordManager picks by orientation, plus
 * a fixed-pixel grid width and _LAND-suffixed single rates that do not switch by themselves. On a
 * 1080x1920 upright screen LIVE_STATUS_AREA_HEIGHT gives 96 pixels, while on 1920x1080 it gives
 * 313, so the landscape entry covers far more of the height.
 */
package com.zennolor.avc.cng.lumixremote1.utility.coordinate;

import com.zennolor.avc.cng.lumixremote1.utility.coordinate.CoordManager.Pix;
import com.zennolor.avc.cng.lumixremote1.utility.coordinate.CoordManager.Rate;

/**
 * REC_BUTTON_AREA_HEIGHT reuses the landscape entry of ANGLE_BUTTON_AREA_HEIGHT, so both resolve
 * 19/100 (205 pixels on a 1080 height). The angle array must stay declared first because static
 * fields initialize in textual order. ANGLE_BUTTON_WIDTH at 1/3 gives 360 on a 1080 width, and
 * LIVEVIEW_GRID_WIDTH stays 2 pixels at any density.
 */
public class RecCoord{

	//--------------------------------------------------------------------------
	// ライブビューグリッド
	//--------------------------------------------------------------------------
	public static final Pix LIVEVIEW_GRID_WIDTH = new Pix(2);

	//---------------------------------------------------------------------------------
	// ライブビューステータス
	//---------------------------------------------------------------------------------
	public static final Rate[] LIVE_STATUS_AREA_HEIGHT = {new Rate(5, 100), new Rate(29, 100)};

// 録画状態アイコン座標
	public static final Rate[] LIVE_REC_STATE_ICON_X = {new Rate(6, 100), new Rate(3, 100)};
	// 録画経過時間マージン
	public static final Rate LIVE_REC_TIME_PADDING_L = new Rate(1, 100);

	//---------------------------------------------------------------------------------
	// アングルボタン
	//---------------------------------------------------------------------------------
// アングルボタンエリア高さ
	public static final Rate[] ANGLE_BUTTON_AREA_HEIGHT = {new Rate(10, 100), new Rate(19, 100)};
// アングルボタンエリア左マージン
	public static final Rate ANGLE_BUTTON_AREA_MARGIN_L_LAND = new Rate(5, 100);
// アングルボタン幅
	public static final Rate ANGLE_BUTTON_WIDTH = new Rate(1, 3);
// アングルボタン右マージン
	public static final Rate ANGLE_BUTTON_MARGIN_R_LAND = new Rate(5, 100);

	//---------------------------------------------------------------------------------
	// 録画画面インフォエリア
	//---------------------------------------------------------------------------------
// RECINFOエリア高さ
	public static final Rate[] RECINFO_AREA_HEIGHT = {new Rate(5, 100), new Rate(10, 100)};
// 残時間表示エリア左マージン
	public static final Rate[] REMAIN_MARGIN_L = {new Rate(6, 100), new Rate(7, 100)};
// 残時間テキスト左パディング
	public static final Rate[] REMAIN_TEXT_PADDING_L = {new Rate(1, 100), new Rate(1, 100)};
// 画質インジケータ右マージン
	public static final Rate[] VIDEO_FORMAT_MARGIN_R = {new Rate(6, 100), new Rate(3, 100)};

	//---------------------------------------------------------------------------------
	// メイン録画ボタン
	//---------------------------------------------------------------------------------
// メイン録画ボタンエリア高さ
	public static final Rate[] REC_BUTTON_AREA_HEIGHT = {new Rate(20, 100), ANGLE_BUTTON_AREA_HEIGHT[1]};
// メイン録画ボタン右マージン(ランドスケープ)
	public static final Rate REC_BUTTON_MARGIN_R_LAND = new Rate(15, 100);

}
