/*
 * Draws a counter as a row of digit bitmaps onto one bitmap through its canvas, then hands that
 * bitmap to the image object. dispRemain shows one value as four digits. dispPlayNo shows two
 * four-digit values with the glyph at index 10 between them. Each call first clears the canvas to
 * transparent, so nothing from an earlier call remains. The view is positioned against the given
 * view, at a y taken from CoordManager.
 */
package com.zennolor.avc.cng.lumixremote1.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;

import com.zennolor.avc.cng.lumixremote1.utility.Dbg;
import com.zennolor.avc.cng.lumixremote1.utility.coordinate.CommonCoord;
import com.zennolor.avc.cng.lumixremote1.utility.coordinate.CoordManager;

public class IndRemainShot extends ImageObject {

	//*********************************************************************************************
	//	Member Constants
	//*********************************************************************************************	
	public static final int REC_MODE = 0;
	public static final int PLAY_MODE = 1;

	public final static int INTERVAL = 10;
	//*********************************************************************************************
	//	Member Variables
	//*********************************************************************************************	
	private Bitmap mBitmap;
	private Canvas mCanvas;
	/**
	 * Horizontal step between digit slots; slot n is drawn at x = n * mOffset.
	 */
	private int mOffset = 0; 
	/**
	 * Glyphs 0 to 9 are indexed by digit value; index 10 is the glyph drawn between the two
	 * numbers.
	 */
	private Bitmap[] mDigitis = new Bitmap[11];
	
	//	############################################################################################
	//	Methods
	//	############################################################################################
	//	Constructor
	public IndRemainShot(Context context, int mode, View view) {
		super(context);
		
		setPosition(LEFT_SIDE  ,view, CoordManager.getY(CommonCoord.IND_REMAIN_SHOT));
	}

	//	Display the remaining Shot number
	public void dispRemain(int nummber){
		int num = nummber;
		// Clamped to four digits so the thousands index stays within 0 to 9.
		if(num > 9999){
			num = 9999;
		}

		mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

		// Each slot takes one decimal digit, zero padded: 1234 gives 1, 2, 3, 4 and 56 gives 0, 0,
		// 5, 6.
		mCanvas.drawBitmap(mDigitis[num / 1000], 0 , 0, null);
		mCanvas.drawBitmap(mDigitis[(num % 1000) / 100], mOffset * 1 , 0 , null);
		mCanvas.drawBitmap(mDigitis[(num % 1000 % 100) / 10], mOffset * 2 , 0 , null);
		mCanvas.drawBitmap(mDigitis[(num % 1000 % 100 % 10) / 1], mOffset * 3 , 0 , null);

		setImageObjBitmap(mBitmap);
	}

	//	Display play number and total image number
	public void dispPlayNo(int playNo, int totalNum){
		boolean allDelete = false;
		Dbg.v("PlayNo", "PlayNo =>" + playNo );

		// A negative value in either argument leaves the counter blank, though the cleared bitmap
		// is still set.
		if(playNo < 0 || totalNum < 0){
			allDelete = true;
		}


		if(playNo > 9999){
			playNo = 9999;
		}
		if(playNo < 0){
			playNo = 0;
		}
		if(totalNum > 9999){
			totalNum = 9999;
		}
		if(totalNum < 0 ){
			totalNum = 0;
		}



		mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		if (!allDelete) {

			int position = 0;


			// Slots 0 to 3 hold playNo, slot 4 holds the glyph at index 10, and slots 5 to 8 hold
			// totalNum. For example, playNo 12 of 345 draws 0, 0, 1, 2, the glyph, then 0, 3, 4,
			// 5.
			mCanvas.drawBitmap(mDigitis[playNo / 1000], position , 0, null);
			mCanvas.drawBitmap(mDigitis[(playNo % 1000) / 100], mOffset * 1 , 0 , null);
			mCanvas.drawBitmap(mDigitis[(playNo % 1000 % 100) / 10], mOffset * 2 , 0 , null);
			mCanvas.drawBitmap(mDigitis[(playNo % 1000 % 100 % 10) / 1], mOffset * 3 , 0 , null);
			mCanvas.drawBitmap(mDigitis[10], mOffset * 4, 0, null);
			mCanvas.drawBitmap(mDigitis[totalNum / 1000], mOffset * 5 , 0, null);
			mCanvas.drawBitmap(mDigitis[(totalNum % 1000) / 100], mOffset * 6 , 0 , null);
			mCanvas.drawBitmap(mDigitis[(totalNum % 1000 % 100) / 10], mOffset * 7 , 0 , null);
			mCanvas.drawBitmap(mDigitis[(totalNum % 1000 % 100 % 10) / 1], mOffset * 8 , 0 , null);
		}

		setImageObjBitmap(mBitmap);
	}

	public void setVisible(boolean enable) {
		if (enable) {
			setVisibility(View.VISIBLE);
		} else {
			// Hiding uses INVISIBLE, so the view keeps its layout space.
			setVisibility(View.INVISIBLE);
		}
	}


}
