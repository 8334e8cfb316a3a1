/*
 * A ListView that carries its own RelativeLayout.LayoutParams and forwards all positioning calls
 * to RelatableImpl, which changes that object. Each constructor builds the params before calling
 * setLayoutId, so siblings can anchor to the list right away. Rules and margins build up until one
 * of the initLayoutParams methods swaps in a fresh params object.
 */
package com.zennolor.avc.cng.lumixremote1.widget;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

public class RelatableListView extends ListView implements RelativeLayoutable {

    /**
     * Every setter changes this object, and getLayoutParams returns it.
     */
    private RelativeLayout.LayoutParams mParam;

    public RelatableListView(Context context) {
        super(context);
        // Width and height default to WRAP_CONTENT.
        mParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        setLayoutId();
    }

    public RelatableListView(Context context, int width, int height) {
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
    public void setPosition(final int verb, final View object, final int pixel) {
        RelatableImpl.setPosition(mParam, verb, object, pixel);
    }

    @Override
    public void setMargin(final int verb, final int pixel) {
        RelatableImpl.setMargin(mParam, verb, pixel);
    }

    @Override
    public void setAlign(final int verb, final View object) {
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
        // Starts over with the given size and no rules or margins. Anything applied before is
        // discarded, but the id stays the same.
        mParam = new RelativeLayout.LayoutParams(width, height);
    }

    @Override
    public void initLayoutParams() {
        // Like the two-argument form, but resets the size to WRAP_CONTENT.
        mParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    }
}
