package com.zennolor.avc.cng.lumixremote1.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.view.Gravity;
import android.view.View;

//	############################################################################################
//	This class displays a text drawn by OutlineTextShader.
//	When the text view is larger than its minimum requirement, the text image
//		is aligned by the gravity value.
//	############################################################################################
@SuppressWarnings("unused")
public class OutlineTextView extends View {

	//	############################################################################################
	//	Member Variables
	//	############################################################################################	
	public static final int STR_COLOR_WHITE = 0;	// Text color is white.
	public static final int STR_COLOR_RED = 1;		// Text color is red.
	
	private OutlineTextShader textShader; // Text shader to apply border around text.
	private int mGravity;
	
	//	############################################################################################
	//	Constructor
	//	############################################################################################	
	public OutlineTextView(Context context) {
		super(context);

		textShader = new OutlineTextShader(context);
	}

	
	//	############################################################################################
	//	Methods
	//	############################################################################################
	//	This method sets characters to be displayed.
	//	This method is overloaded.
	//		text : characters this method sets.
	public void setText(CharSequence text) {
		// This only triggers a redraw. The view's size is decided in onMeasure() from the shader's
		// size.
		textShader.setText(text);
		invalidate();
	}

	//	This method sets characters to be displayed.
	//	This method is overloaded.
	//		resId : string ID of resource for characters this method sets.
	public void setText(int resId) {
		setText(getResources().getString(resId));
	}
	
	//	This method sets color.
	//		color : color flag.
	public void setColor(int color) {
		// Unlike setText(), this does not call invalidate(), so the new colour appears at the next
		// redraw.
		textShader.setColor(color);
	}
	
	//	This method sets a gravity to control where the text is placed if this view is not occupied.
	//		gravity : Gravity flag.
	public void setGravity(int gravity) {
		// Redraws only when the value actually changes.
		if (mGravity != gravity) {
			mGravity = gravity;
			invalidate();
		}
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		int posX = 0;
		int posY = 0;
		
		// Only RIGHT and CENTER_HORIZONTAL are handled. Any other value, including LEFT, START and
		// END, draws from the left edge.
		int horiGravity = mGravity & Gravity.HORIZONTAL_GRAVITY_MASK;
		if (horiGravity == Gravity.RIGHT)
		{
			// If the text is wider than the view, posX goes negative and the text's left side
			// falls outside the view.
			posX = getWidth() - textShader.getWidth();
		}
		else if (horiGravity == Gravity.CENTER_HORIZONTAL)
		{
			// Example: a 100 px view with 60 px of text gives posX 20.
			posX = (getWidth() - textShader.getWidth()) / 2;
		}
		
		// Only BOTTOM and CENTER_VERTICAL are handled. Any other value draws from the top.
		int vertGravity = mGravity & Gravity.VERTICAL_GRAVITY_MASK;
		if (vertGravity == Gravity.BOTTOM)
		{
			posY = getHeight() - textShader.getHeight();
		}
		else if (vertGravity == Gravity.CENTER_VERTICAL)
		{
			posY = (getHeight() - textShader.getHeight()) / 2;
		}
		
		textShader.draw(canvas, posX, posY);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		int measuredWidth;
		// EXACTLY takes the given size. AT_MOST and UNSPECIFIED both take the text size, even when
		// it exceeds the AT_MOST limit.
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
			measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
		} else {
			measuredWidth = textShader.getWidth();
		}
		
		int measuredHeight;
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
			measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
		} else {
			measuredHeight = textShader.getHeight();
		}

		setMeasuredDimension(measuredWidth, measuredHeight);
	}
}
