/*
 * A RadioButton that keeps a RelativeLayout.LayoutParams of its own and passes every positioning
 * request to RelatableImpl, which changes that object. Each constructor creates the params before
 * it assigns an id, so other views can anchor to the button straight away. Rules and margins stay
 * on mParam until initLayoutParams builds a new one, which discards them.
 */
package com.zennolor.avc.cng.lumixremote1.widget;

import android.content.Context;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

public class RelatableRadioButton extends RadioButton implements RelativeLayoutable {
    /**
     * Every setter works on this object, and getLayoutParams returns it.
     */
    private RelativeLayout.LayoutParams mParam;

    public RelatableRadioButton(Context context) {
        super(context);
        // When no size is given, both dimensions wrap their content.
        mParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        setLayoutId();
    }

    public RelatableRadioButton(Context context, int width, int height) {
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
        // Discards all rules and margins set so far by building a new params object. The id is
        // left as it was.
        mParam = new RelativeLayout.LayoutParams(width, height);
    }

    @Override
    public void initLayoutParams() {
        // Same reset, with WRAP_CONTENT in both dimensions.
        mParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    }
}
