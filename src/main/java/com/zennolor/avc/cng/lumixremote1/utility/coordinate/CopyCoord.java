/*
 * Holds fractional left margins for an info-area row, each resolved by CoordManager against the
 * current screen dimension; on a 1080-pixel width they give 21, 21 and 54 pixels.
 */
package com.zennolor.avc.cng.lumixremote1.utility.coordinate;

import com.zennolor.avc.cng.lumixremote1.utility.coordinate.CoordManager.Rate;

public class CopyCoord{
	//----------------------------------------------------------------------------------
	// InfoAreaのレイアウト
	//----------------------------------------------------------------------------------
	public static final Rate COPY_CANCEL_BUTTON_LEFT_MARGIN = new Rate(2, 100);
	public static final Rate COPY_DOWNLOAD_INFO_LEFT_MARGIN = new Rate(2, 100);
	public static final Rate COPY_PROGRESS_BAR_LEFT_MARGIN = new Rate(5, 100);
}
