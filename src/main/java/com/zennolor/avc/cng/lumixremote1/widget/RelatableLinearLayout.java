/*
 * A LinearLayout that owns its own RelativeLayout.LayoutParams and hands every positioning call to
 * RelatableImpl, which changes that one params object. Each constructor first builds the params
 * and then assigns an id, so the view can act as an anchor for its siblings as soon as it exists.
 * Rules and margins build up on mParam until initLayoutParams replaces it, which drops everything
 * applied before.
 */
package com.zennolor.avc.cng.lumixremote1.widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class RelatableLinearLayout extends LinearLayout implements RelativeLayoutable {

    /**
     * The same object is changed by every setter and returned by getLayoutParams, so changes made
     * through either route are visible to both.
     */
    private RelativeLayout.LayoutParams mParam;

    public RelatableLinearLayout(Context context) {
        super(context);

        // Without an explicit size, both width and height are WRAP_CONTENT.
        mParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        setLayoutId();
    }

    public RelatableLinearLayout(Context context, int width, int height) {
        super(context);
        mParam = new RelativeLayout.LayoutParams(width, height);
        setLayoutId();
    }

    /**
     * Changes the size in place and keeps rules and margins. initLayoutParams(width, height), by
     * contrast, starts from a blank params object.
     */
    public void setSize(int width, int height) {
        mParam.width = width;
        mParam.height = height;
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

    /**
     * Overrides View.getLayoutParams with the narrower RelativeLayout.LayoutParams type, so
     * callers get mParam, not the params held by the base view.
     */
    @Override
    public RelativeLayout.LayoutParams getLayoutParams() {
        return mParam;
    }

    @Override
    public void initLayoutParams(int width, int height) {
        // Replaces mParam, so all earlier rules and margins are lost. The view's id does not
        // change, so rules other views hold against it still point here.
        mParam = new RelativeLayout.LayoutParams(width, height);
    }

    @Override
    public void initLayoutParams() {
        mParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    }
}
