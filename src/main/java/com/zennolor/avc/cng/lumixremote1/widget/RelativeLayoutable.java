/*
 * Defines the positioning contract that the Relatable widgets and TextObject implement, together
 * with the int verbs that RelatableImpl interprets. The constants are grouped by the method that
 * reads them, and the groups reuse values. ALIGN_TOP, MARGIN_TOP and UP_SIDE are all 0, so a
 * constant passed to a method outside its group is quietly read as a different verb.
 */
package com.zennolor.avc.cng.lumixremote1.widget;

import android.view.View;
import android.widget.RelativeLayout;

public interface RelativeLayoutable {

    public final static int ALIGN_TOP = 0;
    public final static int ALIGN_RIGHT = 1;
    public final static int ALIGN_BOTTOM = 2;
    public final static int ALIGN_LEFT = 3;

    public final static int MARGIN_TOP = 0;
    public final static int MARGIN_RIGHT = 1;
    public final static int MARGIN_BOTTOM = 2;
    public final static int MARGIN_LEFT = 3;

    public final static int UP_SIDE = 0;
    public final static int RIGHT_SIDE = 1;
    public final static int BOTTOM_SIDE = 2;
    public final static int LEFT_SIDE = 3;
    public final static int ABOVE = 4;
    public final static int BOTTOM_OF = 5;
    public final static int LEFT_OF = 6;
    public final static int RIGHT_OF = 7;

    /**
     * The parent verbs use 8 to 13, clear of the side verbs 0 to 7. Note that PARENT_TOP is 12 and
     * PARENT_BOTTOM is 13, even though they are declared in the other order.
     */
    public final static int PARENT_CENTER_HORIZONTAL = 8;
    public final static int PARENT_CENTER_VERTICAL = 9;
    public final static int PARENT_BOTTOM = 13;
    public final static int PARENT_TOP = 12;
    public final static int PARENT_RIGHT = 10;
    public final static int PARENT_LEFT = 11;

    public void setPosition(final int x, final int y);
    public void setPosition(final int verb);
    public void setPosition(final int verb, final View object, final int pixel);
    public void setMargin(final int verb, final int pixel);
    public void setAlign(final int verb, final View object);
    public void setLayoutId();
    /**
     * Implementations return the same object that every positioning call changes, until
     * initLayoutParams replaces it.
     */
    public RelativeLayout.LayoutParams getLayoutParams();
    public void initLayoutParams();
    public void initLayoutParams(int width, int height);

}
