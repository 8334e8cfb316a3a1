/*
 * Turns a string into a row of glyph drawables and draws them left to right, each centered
 * vertically within the tallest glyph's height. setText and setColor both rebuild the list along
 * with the total width and height, so setColor needs a prior setText. getWidth and getHeight
 * report the area draw will cover.
 */
package com.zennolor.avc.cng.lumixremote1.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.zennolor.avc.cng.lumixremote1.utility.MInteger;

import java.util.LinkedList;

@SuppressWarnings("unused")
public class OutlineTextShader {

	//	############################################################################################
	//	Member constants
	//	############################################################################################	
	public static final int COLOR_WHITE = 0;
	public static final int COLOR_RED = 1;
	private static final int RESID_NONE = 0;
		
	//*********************************************************************************************
	//	Member Variables
	//*********************************************************************************************	
	private Context mContext;
	private int mColor = COLOR_WHITE;	//	Index of the color specified by setColor().
	private String mText;					//	String specified by setText().
	private int mWidth;						//	Width of image that the text will be displayed.
	private int mHeight;					//	Height of image that the text will be displayed.
		
	/**
	 * Glyphs in text order; cleared and refilled on each reload.
	 */
	private LinkedList<Drawable> mCharList = new LinkedList<Drawable>();
	
	
	private static int getResId(String text, int color, MInteger index) {
		int resId = RESID_NONE;

		// TODO: Get string position as resource ID.
		
		index.setValue(index.getValue());
		
		return resId;
	}

	public OutlineTextShader(Context context) {
		mContext = context;
	}
	
	private void loadCharacters() {
		mWidth = 0;
		mHeight = 0;
		mCharList.clear();
		
		// When a glyph is found, the loop relies on getResId to move index past the characters it
		// used; otherwise it skips one character. Empty text yields a size of 0 by 0.
		for (MInteger index = new MInteger(0); index.getValue() < mText.length();) {
			int resId = getResId(mText, mColor, index);
			if (resId != RESID_NONE) {
				Drawable icon = mContext.getResources().getDrawable(resId);
				mCharList.add(icon);

				mWidth += icon.getIntrinsicWidth();
				// Width is the sum of the glyph widths; height is the largest glyph height.
				mHeight = Math.max(mHeight, icon.getIntrinsicHeight());
			} else {
				index.setValue(index.getValue() + 1);
			}
		}
	}
	
	public void setText(CharSequence text) {
		mText = text.toString();
		loadCharacters();
	}
	
	public void setText(int resId) {
		setText(mContext.getResources().getString(resId));
	}
	
	public void setColor(int color) {
		mColor = color;
		loadCharacters();
	}
	
	public void draw(Canvas canvas, int originX, int originY) {
		int posX = originX;

		for (Drawable character : mCharList) {
			// Centers each glyph within mHeight: a height of 20 and a glyph of 14 give posY =
			// originY + 3.
			int posY = originY + (mHeight - character.getIntrinsicHeight()) / 2;
			character.setBounds(
					posX, posY, 
					posX + character.getIntrinsicWidth(), posY + character.getIntrinsicHeight());
			character.draw(canvas);
			// The next glyph starts at this one's right edge, so glyphs touch.
			posX = character.getBounds().right;
		}
	}
	
	public int getWidth() {
		return mWidth;
	}
	
	public int getHeight() {
		return mHeight;
	}
}
