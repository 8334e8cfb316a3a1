/*
 * A SurfaceView that owns its own RelativeLayout.LayoutParams and forwards every positioning call
 * to RelatableImpl, which changes that object. Each constructor sets up the params and then an id,
 * so other views can be placed against the surface as soon as it exists. Rules and margins build
 * up until initLayoutParams replaces the object and drops them.
 */
package com.zennolor.avc.cng.lumixremote1.widget;

import android.content.Context;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

public class RelatableSurfaceView extends SurfaceView implements RelativeLayoutable {

    /**
     * Every setter changes this object, and getLayoutParams returns it.
     */
    private RelativeLayout.LayoutParams mParam;

    public RelatableSurfaceView(Context context) {
        super(context);
        // Width and height default to WRAP_CONTENT.
        mParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        setLayoutId();
    }

    public RelatableSurfaceView(Context context, int width, int height) {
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
        // Replaces the params with a blank object of the given size, losing all earlier rules and
        // margins. The id is kept.
        mParam = new RelativeLayout.LayoutParams(width, height);
    }

    @Override
    public void initLayoutParams() {
        // Same reset, using WRAP_CONTENT for both dimensions.
        mParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    }
}
