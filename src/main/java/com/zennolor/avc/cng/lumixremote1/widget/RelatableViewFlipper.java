/*
 * A ViewFlipper that owns its own RelativeLayout.LayoutParams and routes every positioning call
 * through RelatableImpl, which changes that object. Each constructor creates the params and then
 * assigns an id, so siblings can anchor to the flipper straight away. Rules and margins build up
 * on mParam until initLayoutParams replaces it, which clears them.
 */
package com.zennolor.avc.cng.lumixremote1.widget;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

public class RelatableViewFlipper extends ViewFlipper implements RelativeLayoutable {

    /**
     * Every setter changes this object, and getLayoutParams returns it.
     */
    private RelativeLayout.LayoutParams mParam;

    public RelatableViewFlipper(Context context) {
        super(context);

        // Without an explicit size, both dimensions are WRAP_CONTENT.
        mParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        setLayoutId();
    }

    public RelatableViewFlipper(Context context, int width, int height) {
        super(context);
        mParam = new RelativeLayout.LayoutParams(width, height);
        setLayoutId();
    }

    @Override
    public void setPosition(final int x, final int y) {
        RelatableImpl.setPosition(mParam, x, y);
    }

    @Override
    public void setPosition(final int verb) {
        RelatableImpl.setPosition(mParam, verb);
    }

    @Override
    public void setPosition(final int verb, View object, final int pixel) {
        RelatableImpl.setPosition(mParam, verb, object, pixel);
    }

    @Override
    public void setMargin(final int verb, final int pixel) {
        RelatableImpl.setMargin(mParam, verb, pixel);
    }

    @Override
    public void setAlign(final int verb, View object) {
        RelatableImpl.setAlign(mParam, verb, object);
    }

    @Override
    public void setLayoutId() {
        RelatableImpl.setLayoutId(this);
    }

    @Override
    public RelativeLayout.LayoutParams getLayoutParams() {
        return mParam;
    }

    @Override
    public void initLayoutParams(int width, int height) {
        // Builds a new params object of the given size and drops any earlier rules and margins.
        // The id stays the same.
        mParam = new RelativeLayout.LayoutParams(width, height);
    }

    @Override
    public void initLayoutParams() {
        // Same reset, with WRAP_CONTENT for width and height.
        mParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    }
}
