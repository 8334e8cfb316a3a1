/*
 * Holds fractional and orientation-paired layout sizes for playback screens, all resolved to
 * pixels by CoordManager. A plain Rate scales one screen dimension regardless of orientation, so
 * each _LAND variant is a separate value the caller must choose. Each Rate[] pair is instead
 * chosen inside CoordManager: index 0 when the screen is at least as tall as it is wide, index 1
 * otherwise. No field here is a Pix or Dip, so every result tracks screen size rather than
 * density.
 */
package com.zennolor.avc.cng.lumixremote1.utility.coordinate;

import com.zennolor.avc.cng.lumixremote1.utility.coordinate.CoordManager.Rate;

public class PlayCoord{
	//----------------------------------------------------------------------------------
	// Selector
	//----------------------------------------------------------------------------------

	public static final Rate PLAY_TITLE_THUMB_BTN_LEFT_MARGIN = new Rate(2, 100);

	public static final Rate PLAY_TITLE_DELETE_BTN_RIGHT_MARGIN = new Rate(2, 100);

	public static final Rate PLAY_SELECT_BUTTON_MARGIN = new Rate(5, 100);

	public static final Rate PLAY_SELECT_BUTTOM_AREA_Y = new Rate(5, 100);
	
	/**
	 * Pairs let the landscape entry scale a shorter side: PLAY_SELECT_CONTENT_INFO_Y gives
	 * 1920*10/100 = 192 upright but 1080*20/100 = 216 sideways.
	 */
	public static final Rate[] PLAY_SELECT_INFO_UPSIDE_ARE_Y = {new Rate(5, 100), new Rate(10, 100)};
	public static final Rate[] PLAY_SELECT_INFO_BOTTOM_ARE_Y = {new Rate(5, 100), new Rate(10, 100)};
	public static final Rate[] PLAY_SELECT_BUTTRY_Y = {new Rate(6, 100), new Rate(3, 100)};
	public static final Rate[] PLAY_SELECT_CONTENT_INFO_Y = {new Rate(10, 100), new Rate(20, 100)};
	public static final Rate[] PLAY_SELECT_CONTENT_QUA_X = {new Rate(6, 100), new Rate(3, 100)};
	public static final Rate[] PLAY_SELECT_CONTENT_FOLDER_NAME_X = {new Rate(6, 100), new Rate(3, 100)};
	public static final Rate[] PLAY_SELECT_CONTENT_FILE_NAME_X = {new Rate(3, 100), new Rate(3, 100)};
	public static final Rate[] PLAY_SELECT_CONTENT_DURATION_X = {new Rate(3, 100), new Rate(3, 100)};
	public static final Rate[] PLAY_SELECT_CONTENT_DATE_X = {new Rate(3, 100), new Rate(7, 100)};
	public static final Rate PLAY_SELECT_TRASH_X = new Rate(9, 100);
	public static final Rate PLAY_SELECT_BTTRY_X = new Rate(3, 100);
	public static final Rate PLAY_SELECT_SCROLL_Y = new Rate(20, 100);
	/**
	 * The landscape X rate 177/100 exceeds one, so the result is larger than the base dimension: a
	 * 1080-pixel width gives 191160/100 = 1911.
	 */
	public static final Rate[] PLAY_SELECT_EXTHUMBNAILE_X = {new Rate(100, 100), new Rate(177, 100)};
	public static final Rate[] PLAY_SELECT_EXTHUMBNAILE_Y = {new Rate(56, 100), new Rate(100, 100)};
	public static final Rate PLAY_SELECT_THUMBNAILE_Y = new Rate(18, 100);
	public static final Rate PLAY_SELECT_THUMBNAILE_X = new Rate(25, 100);
	public static final Rate PLAY_SELECT_THUMB_PAD = new Rate(1, 100);

	//InfoArea
	public static final Rate PLAYBACK_STATUS_AREA_HEIGHT_LAND = new Rate(25,100);
	public static final Rate PLAYBACK_SEEKBAR_AREA_HEIGHT = new Rate(9, 100);
	public static final Rate PLAYBACK_SEEKBAR_AREA_PADDING_W = new Rate(6, 100);
	public static final Rate PLAYBACK_BTN_LEFT_MARGIN_X = new Rate(11, 100);
	public static final Rate PLAYBACK_BTN_MARGIN_X = new Rate(5, 100);
	/**
	 * These landscape margins are plain Rates rather than pairs, so picking 22/100 over 11/100 is
	 * left to the caller.
	 */
	public static final Rate PLAYBACK_BTN_LEFT_MARGIN_X_LAND = new Rate(22, 100);
	public static final Rate PLAYBACK_BTN_MARGIN_X_LAND = new Rate(6, 100);
	public static final Rate PLAYBACK_IND_H = new Rate(5, 100);
	public static final Rate PLAYBACK_IND_LEFT_MARGIN_X = new Rate(6, 100);
	public static final Rate PLAYBACK_IND_MARGIN_X = new Rate(1, 100);
	public static final Rate PLAYBACK_IND_RIGHT_MARGIN_X = new Rate(6, 100);
	public static final Rate PLAYBACK_IND_LEFT_MARGIN_X_LAND = new Rate(3, 100);
	public static final Rate PLAYBACK_IND_MARGIN_X_LAND = new Rate(1, 100);
	public static final Rate PLAYBACK_IND_RIGHT_MARGIN_X_LAND = new Rate(3, 100);
	public static final Rate PLAYBACK_PART_NO_PADDING_H = new Rate(2, 100);
	
	//再生画面　ビデオ描画領域
	public static final Rate PLAYBACK_VIDEO_VIEW_H = new Rate(9, 16);
	/**
	 * 9/16 turns 1080 into 9720/16 = 607 after truncation, and 16/9 turns 1080 into exactly 1920,
	 * a 16:9 proportion either way.
	 */
	public static final Rate PLAYBACK_VIDEO_VIEW_W_LAND = new Rate(16, 9);
	
	//再生画面
	public static final Rate PLAYBACK_SCREEN_W = new Rate(1, 1);
	/**
	 * 1/1 returns the stored dimension exactly, with no truncation loss.
	 */
	public static final Rate PLAYBACK_SCREEN_H = new Rate(1, 1);
	public static final Rate PLAYBACK_MODE_BTN_H = new Rate(12, 100);
	public static final Rate PLAYBACK_STATUS_H = new Rate(5, 100);
	public static final Rate PLAYBACK_STATUS_H_LAND = new Rate(10, 100);
	
	//削除ダイアログ
	public static final Rate DELETE_DIALOG_MARGIN_X = new Rate(2, 100);
	public static final Rate DELETE_DIALOG_MARGIN_Y = new Rate(2, 100);
	/**
	 * On a 1080-pixel width this padding is 108 pixels.
	 */
	public static final Rate DELETE_DIALOG_BTN_PADDING_W = new Rate(10, 100);
	
	//カタログ再生画面
	public static final Rate CATALOG_BTN_MARGIN_X = new Rate(1, 100);
	/**
	 * On a 1080x1920 screen these margins give 10 pixels across and 19 down; any dimension below
	 * 100 pixels truncates them to 0.
	 */
	public static final Rate CATALOG_BTN_MARGIN_Y = new Rate(1, 100);
}
