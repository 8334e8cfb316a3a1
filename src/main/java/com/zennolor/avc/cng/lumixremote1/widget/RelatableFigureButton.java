/*
 * A FigureButton that owns its RelativeLayout.LayoutParams and routes each placement, alignment
 * and margin call through RelatableImpl onto them. Both constructors use FigureButton's
 * constructor without images, so touch images stay unchanged until setFigureImageResource is
 * called.
 */
package com.zennolor.avc.cng.lumixremote1.widget;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

//	############################################################################################
//	RelatableFigureButton
//		RelativeLayout support extension for FigureButton
//	############################################################################################
public class RelatableFigureButton extends FigureButton implements RelativeLayoutable {

	//*********************************************************************************************
	//	Member variables
	//*********************************************************************************************
	private RelativeLayout.LayoutParams mParam;
	
	//*********************************************************************************************
	//	Constructor
	//*********************************************************************************************
	public RelatableFigureButton(Context context) {
		super(context);
		// Wraps content by default; mParam is built before setLayoutId runs.
		mParam = new RelativeLayout.LayoutParams(
			RelativeLayout.LayoutParams.WRAP_CONTENT,
			RelativeLayout.LayoutParams.WRAP_CONTENT);
		setLayoutId();
	}

	public RelatableFigureButton(Context context, int width, int height) {
		super(context);
		// Explicit size, in pixels or as a MATCH_PARENT or WRAP_CONTENT constant.
		mParam = new RelativeLayout.LayoutParams(width, height);
		setLayoutId();
	}

	//*********************************************************************************************
	//	Methods
	//*********************************************************************************************
	@Override
	public void setPosition(int x, int y) {
		// Edits land on mParam, the object getLayoutParams hands out.
		RelatableImpl.setPosition(mParam, x, y);
	}
	
	@Override
	public void setPosition(int verb, View v, int offset) {
		RelatableImpl.setPosition(mParam, verb, v, offset);
	}

	@Override
	public void setPosition(int verb) {
		RelatableImpl.setPosition(mParam, verb);
	}
	
	@Override
	public void setAlign(int verb, View v) {
		RelatableImpl.setAlign(mParam, verb, v);
	}

	@Override
	public void setMargin(int verb, int margin) {
		RelatableImpl.setMargin(mParam, verb, margin);
	}
	
	@Override
	public void setLayoutId() {
		// Id assignment is left to RelatableImpl and is called once from each constructor.
		RelatableImpl.setLayoutId(this);
	}
	
	@Override
	public RelativeLayout.LayoutParams getLayoutParams() {
		// The narrowed return type lets callers add rules without a cast.
		return mParam;
	}

	@Override
	public void initLayoutParams(int width, int height) {
		// A fresh object replaces mParam, so earlier rules and margins are lost.
		mParam = new RelativeLayout.LayoutParams(width, height);
	}


	@Override
	public void initLayoutParams() {
		// As above, reset to wrap-content size.
		mParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		
	}

}
