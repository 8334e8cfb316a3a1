/*
 * A RelativeLayout that also places itself inside a parent RelativeLayout. It keeps its own params
 * object and sends all positioning calls to RelatableImpl, which changes that object. Each
 * constructor builds the params before calling setLayoutId, so siblings can anchor to it from the
 * start. setSize changes the dimensions and keeps the rules, while initLayoutParams replaces the
 * object and drops them.
 */
package com.zennolor.avc.cng.lumixremote1.widget;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

public class RelatableRelativeLayout extends RelativeLayout implements RelativeLayoutable {
    /**
     * Inside a RelativeLayout subclass, LayoutParams means the inherited
     * RelativeLayout.LayoutParams. That is why this type matches what RelatableImpl expects.
     */
    private LayoutParams mParam;

    public RelatableRelativeLayout(Context context) {
        super(context);
        mParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Gives the layout an id so sibling views can anchor their rules to it.
        setLayoutId();
    }

    public RelatableRelativeLayout(Context context, int width, int height) {
        super(context);
        mParam = new LayoutParams(width, height);
        setLayoutId();
    }

    /**
     * Changes the size in place and keeps existing rules and margins.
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

    @Override
    public LayoutParams getLayoutParams() {
        return mParam;
    }

    @Override
    public void initLayoutParams(int width, int height) {
        // Builds a new params object, so earlier rules and margins are lost while the id stays the
        // same.
        mParam = new LayoutParams(width, height);
    }

    @Override
    public void initLayoutParams() {
        mParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }
}
