/*
 * Converts the layout constants into pixel sizes from display metrics held in static fields.
 * setMetrics must run first; until then width, height and density are zero, so every Rate and Dip
 * resolves to 0 and isLandscape is false. Rate scales width in getX and height in getY, a Rate[]
 * first picks an entry by orientation, Pix passes through unchanged and Dip multiplies by density
 * and rounds.
 */
package com.zennolor.avc.cng.lumixremote1.utility.coordinate;

import android.util.DisplayMetrics;

public class CoordManager{
	private static int mWidthPixels;
	private static int mHeightPixels;
	private static float mScaleDip;
	
	// [0]:縦画面用, [1]:横画面用
	private static Rate getOrientationRate(Rate[] rateList) {
		// Landscape means strictly wider than tall, so a square screen takes index 0.
		return isLandscape()?rateList[1]:rateList[0];
	}
	
	public static void setMetrics(DisplayMetrics displayMetrics){
		mWidthPixels = displayMetrics.widthPixels;
		mHeightPixels= displayMetrics.heightPixels;
		mScaleDip= displayMetrics.density;
	}
	public static boolean isLandscape(){
		return (mWidthPixels > mHeightPixels);
	}
	public static int getX(Rate rate) {
		// Multiplies before dividing so the fraction survives integer math: 1080*14/100 =
		// 15120/100 = 151, truncated.
		return mWidthPixels * rate.numerator / rate.denominator;
	}
	public static int getY(Rate rate) {
		return mHeightPixels * rate.numerator / rate.denominator;
	}
	public static int getX(Rate[] rateList) {
		return getX(getOrientationRate(rateList));
	}
	public static int getY(Rate[] rateList) {
		return getY(getOrientationRate(rateList));
	}
	public static int getX(Pix pix) {
		return pix.value;
	}
	public static int getY(Pix pix) {
		return pix.value;
	}
	public static int getX(Dip dip) {
		// Adding 0.5 before the int cast rounds to nearest for non-negative values: 30 dip at
		// density 1.33 is 39.9, plus 0.5 is 40.4, cast to 40.
		return (int)(dip.value * mScaleDip + 0.5f);
	}
	public static int getY(Dip dip) {
		return (int)(dip.value * mScaleDip + 0.5f);
	}
	
	protected static class Rate{
		final protected int numerator;
		final protected int denominator;
		
		public Rate(int numerator, int denominator){
			this.numerator = numerator;
			this.denominator = denominator;
		};
	}
	protected static class Pix{
		final protected int value;
		
		public Pix(int value){
			this.value = value;
		}
	}
	
	protected static class Dip{
		final protected int value;
		
		public Dip(int value){
			this.value = value;
		}
	}
}
