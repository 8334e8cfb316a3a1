/*
 * Holds shared layout sizes as immutable Rate, Pix or Dip values that CoordManager turns into
 * pixels. A Rate is a fraction of the current screen width (via getX) or height (via getY),
 * computed with truncating integer math. A Pix is a fixed pixel count that ignores density and
 * orientation, and a Dip is scaled by display density. The two-entry BATTERY_RIGHT_MARGIN is
 * picked by orientation: on 1080x1920 it gives 6480/100 = 64 pixels, on 1920x1080 it gives
 * 5760/100 = 57. Resolved values are zero until CoordManager.setMetrics has stored the metrics.
 */
package com.zennolor.avc.cng.lumixremote1.utility.coordinate;

import com.zennolor.avc.cng.lumixremote1.utility.coordinate.CoordManager.Dip;
import com.zennolor.avc.cng.lumixremote1.utility.coordinate.CoordManager.Pix;
import com.zennolor.avc.cng.lumixremote1.utility.coordinate.CoordManager.Rate;

public class CommonCoord{
	//----------------------------------------------------------------------------------
	// 再生／録画共通
	//----------------------------------------------------------------------------------
	// 露出ボタンサイズ
	public static final Rate EXPOSURE_BUTTON_WIDTH = new Rate(14,100);
	/**
	 * Resolved against a 1920-pixel height through getY, 33/100 gives 63360/100, truncated to 633.
	 */
	public static final Rate EXPOSURE_BUTTON_HEIGHT = new Rate(33,100);

	// 露出ボタンマーシン
	public static final Rate EXPOSURE_BUTTON_MARGIN = new Rate(0, 100);
	
	// 再生・録画モードボタンサイズ
	public static final Rate MODE_BUTTON_WIDTH = new Rate(25, 200);
	/**
	 * 25/200 is 12.5 percent, so a 1080-pixel dimension yields 27000/200 = 135 for both width and
	 * height.
	 */
	public static final Rate MODE_BUTTON_HEIGHT = new Rate(25, 200);

	// バッテリーサイズ
	public static final Rate BATTERY_ICON_WIDTH = new Rate(6, 100);
	public static final Rate BATTERY_ICON_HEIGHT = new Rate(4, 100);

	// DLNAインジケータテキストマーシン
	public static final Rate IND_DLNA_NAME_MARGIN = new Rate(1, 100);

	// ライブビューマーシン(縦構図)
	public static final Rate LIVE_VIEW_MARGIN = new Rate(45, 100);

	// ズームスクロールPadding
	public static final Rate ZOOM_MARGIN = new Rate(30, 100);
	public static final Rate ZOOM_TELE_WIDE_PADDING = new Rate(2, 100);

	// バッテリー右マーシン
	public static final Rate[] BATTERY_RIGHT_MARGIN = {new Rate(6, 100), new Rate(3, 100)};
	
	// 残撮影可能枚数マーシン
	public static final Rate IND_REMAIN_SHOT = new Rate(5, 100);
	
	// BackgroundのTextSize
	public static final Pix TEXT_SIZE_TWENTY = new Pix(20);

	// BackgroundのTextSize
	public static final Rate TEXT_SIZE_TWENTY_ONE = new Rate(21, 400);
	
	// BackgroundのTextSize
	public static final Pix TEXT_SIZE_TWENTY_FIVE = new Pix(25);

	// 中央指定ボタンサイズ
	@SuppressWarnings("javadoc")
	public static final Rate TITLE_BASE_WIDTH = new Rate(1,1);
	/**
	 * 9/100 of a 1920-pixel height is 172 after truncation; OPERATION_BUTTONS_AREA_H below reuses
	 * this same object, so changing it moves both.
	 */
	@SuppressWarnings("javadoc")
	public static final Rate TITLE_BASE_HEIGHT = new Rate(9,100);
	
	// テキストボタンパディング(LeftとRightが同じ前提です）
	@SuppressWarnings("javadoc")
	public static final Pix TEXT_BUTTON_PADDING_X = new Pix(8);
	
	// ThumbnailSelector
	@SuppressWarnings("javadoc")
	public static final Pix THUMB_SELECT_FRAME_WIDTH = new Pix(2);
	
	
	//----------------------------------------------------------------------------------
	// 再生／録画共通 カタログPanelのレイアウト
	//----------------------------------------------------------------------------------
	public static final Rate CONTENTS_GRID_AREA_W = new Rate(1, 1);

	/**
	 * Aliases the TITLE_BASE_HEIGHT instance, which must stay declared earlier because static
	 * fields initialize in textual order.
	 */
	public static final Rate OPERATION_BUTTONS_AREA_H = TITLE_BASE_HEIGHT;

	/**
	 * Every catalog margin from here through DATE_MARGIN_L is 2/100, so on a 1080-pixel width each
	 * resolves to 2160/100 = 21 pixels.
	 */
	public static final Rate CATALOG_BACK_MARGIN_L = new Rate(2, 100);

	public static final Rate CATALOG_DATE_MARGIN_L = new Rate(2, 100);

	public static final Rate CATALOG_DELETE_MARGIN_R = new Rate(2, 100);

	public static final Rate DELETE_CANCEL_MARGIN_L = new Rate(2, 100);

	public static final Rate DELETE_EXEC_MARGIN_R = new Rate(2, 100);

	public static final Rate COPY_DATE_MARGIN_L = new Rate(2, 100);

	public static final Rate COPY_EXEC_MARGIN_R = new Rate(2, 100);

	public static final Rate DATE_MARGIN_L = new Rate(2, 100);

	//Thumbnailのサイズ
	public static final Pix CONTENTS_GRID_THUMB_HDPI_W = new Pix(116);
	/**
	 * Each density's pair is a fixed 4:3 pixel size (116x87, 76x57, 56x42), returned unchanged by
	 * getX and getY whatever the screen size.
	 */
	public static final Pix CONTENTS_GRID_THUMB_HDPI_H = new Pix(87);
	public static final Pix CONTENTS_GRID_THUMB_MDPI_W = new Pix(76);
	public static final Pix CONTENTS_GRID_THUMB_MDPI_H = new Pix(57);
	public static final Pix CONTENTS_GRID_THUMB_LDPI_W = new Pix(56);
	public static final Pix CONTENTS_GRID_THUMB_LDPI_H = new Pix(42);

	
	//----------------------------------------------------------------------------------
	// 再生／録画共通 日付リストPanelのレイアウト
	//----------------------------------------------------------------------------------

	public static final Rate DATELIST_BACK_BTN_MARGIN_L = new Rate(2, 100);

	public static final Rate DATELIST_DATE_MARGIN_L = new Rate(2, 100);

	/**
	 * Fixed two-pixel thicknesses that do not grow with density, unlike the Dip-based
	 * THUMB_INFO_AREA_H, which becomes 45 at density 1.5.
	 */
	public static final Pix DATELIST_SELECTED_FRAME_W = new Pix(2);
	public static final Pix DATELIST_DIVIDER_H = new Pix(2);
	
	//サムネイルに付加情報を追加
	public static final Dip THUMB_INFO_AREA_H = new Dip(30);
}
