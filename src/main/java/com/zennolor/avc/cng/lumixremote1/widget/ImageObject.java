/*
 * An ImageView that keeps a RelativeLayout.LayoutParams of its own and passes each position,
 * margin and align call on to RelatableImpl together with that object, so the rules build up on
 * one params object. Both constructors create the params before setLayoutId runs, and
 * getLayoutParams returns this same object.
 */
package com.zennolor.avc.cng.lumixremote1.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * ImageView that holds its own RelativeLayout.LayoutParams, set through the RelativeLayoutable
 * verbs.
 */
public class ImageObject extends ImageView implements RelativeLayoutable {

    /**
     * Created by each constructor and replaced by either initLayoutParams. Replacing it drops
     * every position, margin and align rule set before.
     */
    private RelativeLayout.LayoutParams mParam;

    public ImageObject(Context context) {
        super(context);
        mParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        setLayoutId();
    }

    /**
     * Sizes may be pixels or MATCH_PARENT / WRAP_CONTENT.
     */
    public ImageObject(Context context, int width, int height) {
        super(context);
        mParam = new RelativeLayout.LayoutParams(width, height);
        setLayoutId();
    }

    public void setImageObjResourceId(int resId) {
        setImageResource(resId);
    }

    public void setImageObjBitmap(Bitmap bitmap) {
        setImageBitmap(bitmap);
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
        // Overrides View.getLayoutParams, so any caller reading the params gets mParam with the
        // rules set through this class.
        return mParam;
    }

    @Override
    public void initLayoutParams(int width, int height) {
        // A new object, so earlier verbs, margins and alignments are lost and must be set again.
        mParam = new RelativeLayout.LayoutParams(width, height);
    }

    @Override
    public void initLayoutParams() {
        mParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    }

}
