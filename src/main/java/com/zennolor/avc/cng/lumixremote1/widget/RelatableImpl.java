/*
 * Turns the int verbs of RelativeLayoutable into margins and rules on a
 * RelativeLayout.LayoutParams that the caller passes in, so every widget in this package shares
 * one implementation while keeping its own params object. Each method checks its verb against one
 * group of constants and changes only the params it was given. A verb outside that group logs a
 * debug message and changes nothing. Rules added with addRule build up across calls. Margins are
 * plain fields, so a later call that writes the same margin replaces the earlier value.
 */
package com.zennolor.avc.cng.lumixremote1.widget;

import android.view.View;
import android.widget.RelativeLayout;

import com.zennolor.avc.cng.lumixremote1.utility.Dbg;

class RelatableImpl {

    /**
     * Writes only the left and top margins. With no parent-alignment rule the view sits at the
     * parent's top-left, so these act as pixel offsets from that corner. A rule added later moves
     * the point the margins count from.
     */
    public static void setPosition(RelativeLayout.LayoutParams param, final int x, final int y) {
        param.leftMargin = x;
        param.topMargin = y;
    }

    /**
     * Accepts only the PARENT_* values 8 to 13. A side or edge constant such as 0 falls through to
     * the else branch and is only logged.
     */
    public static void setPosition(RelativeLayout.LayoutParams param, final int verb) {
        if (verb == RelativeLayoutable.PARENT_CENTER_HORIZONTAL) {
            param.addRule(RelativeLayout.CENTER_HORIZONTAL);
        } else if (verb == RelativeLayoutable.PARENT_CENTER_VERTICAL) {
            param.addRule(RelativeLayout.CENTER_VERTICAL);
        } else if (verb == RelativeLayoutable.PARENT_BOTTOM) {
            param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        } else if (verb == RelativeLayoutable.PARENT_TOP) {
            param.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        } else if (verb == RelativeLayoutable.PARENT_RIGHT) {
            param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else if (verb == RelativeLayoutable.PARENT_LEFT) {
            param.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        } else {
            Dbg.d("RelativeLayoutable", "setPosition Verb is out of range");
        }
    }

    /**
     * Every matched branch calls object.getId(), so the anchor must be non-null. It also needs the
     * id it received from setLayoutId, because each rule stores only that id.
     */
    public static void setPosition(RelativeLayout.LayoutParams param, final int verb, View object, final int margin) {
        // The four *_SIDE verbs place the view next to the anchor and also line up one edge with
        // it. For example, UP_SIDE with margin 8 puts the view 8 px above the anchor with both
        // left edges aligned. ABOVE with the same values leaves the horizontal position open. In
        // each case the margin goes on the side that faces the anchor.
        if (verb == RelativeLayoutable.UP_SIDE) {
            param.addRule(RelativeLayout.ABOVE, object.getId());
            param.bottomMargin = margin;
            param.addRule(RelativeLayout.ALIGN_LEFT, object.getId());
        } else if (verb == RelativeLayoutable.RIGHT_SIDE) {
            param.addRule(RelativeLayout.RIGHT_OF, object.getId());
            param.leftMargin = margin;
            param.addRule(RelativeLayout.ALIGN_TOP, object.getId());
        } else if (verb == RelativeLayoutable.BOTTOM_SIDE) {
            param.addRule(RelativeLayout.BELOW, object.getId());
            param.topMargin = margin;
            param.addRule(RelativeLayout.ALIGN_LEFT, object.getId());
        } else if (verb == RelativeLayoutable.LEFT_SIDE) {
            param.addRule(RelativeLayout.LEFT_OF, object.getId());
            param.rightMargin = margin;
            param.addRule(RelativeLayout.ALIGN_TOP, object.getId());
        } else if (verb == RelativeLayoutable.ABOVE) {
            param.addRule(RelativeLayout.ABOVE, object.getId());
            param.bottomMargin = margin;
        } else if (verb == RelativeLayoutable.BOTTOM_OF) {
            param.addRule(RelativeLayout.BELOW, object.getId());
            param.topMargin = margin;
        } else if (verb == RelativeLayoutable.RIGHT_OF) {
            param.addRule(RelativeLayout.RIGHT_OF, object.getId());
            param.leftMargin = margin;
        } else if (verb == RelativeLayoutable.LEFT_OF) {
            param.addRule(RelativeLayout.LEFT_OF, object.getId());
            param.rightMargin = margin;
        } else {
            Dbg.d("RelativeLayoutable", "setPosition : Verb is out of range");
        }
    }

    /**
     * Sets exactly one margin. Since setPosition writes margins too, call order decides which
     * value wins: setMargin(MARGIN_LEFT, 4) followed by setPosition(RIGHT_OF, v, 10) leaves
     * leftMargin at 10.
     */
    public static void setMargin(RelativeLayout.LayoutParams param, final int verb, final int pixel) {
        if (verb == RelativeLayoutable.MARGIN_TOP) {
            param.topMargin = pixel;
        } else if (verb == RelativeLayoutable.MARGIN_RIGHT) {
            param.rightMargin = pixel;
        } else if (verb == RelativeLayoutable.MARGIN_BOTTOM) {
            param.bottomMargin = pixel;
        } else if (verb == RelativeLayoutable.MARGIN_LEFT) {
            param.leftMargin = pixel;
        } else {
            Dbg.d("RelativeLayoutable", "setMargin verb is out of range");
        }
    }

    /**
     * Lines up one edge of the view with the same edge of the anchor and sets no margin. Here the
     * values 0 to 3 mean edges, not the sides they mean in setPosition.
     */
    public static void setAlign(RelativeLayout.LayoutParams param, final int verb, View object) {
        if (verb == RelativeLayoutable.ALIGN_TOP) {
            param.addRule(RelativeLayout.ALIGN_TOP, object.getId());
        } else if (verb == RelativeLayoutable.ALIGN_RIGHT) {
            param.addRule(RelativeLayout.ALIGN_RIGHT, object.getId());
        } else if (verb == RelativeLayoutable.ALIGN_BOTTOM) {
            param.addRule(RelativeLayout.ALIGN_BOTTOM, object.getId());
        } else if (verb == RelativeLayoutable.ALIGN_LEFT) {
            param.addRule(RelativeLayout.ALIGN_LEFT, object.getId());
        } else {
            Dbg.d("RelativeLayoutable", "setAlign: Verb is out of range");
        }
    }

    /**
     * Gives the view an int id taken from a new LayoutId. setPosition and setAlign read this id
     * through getId when another view anchors to this one.
     */
    public static void setLayoutId(View v) {
        LayoutId id = new LayoutId();
        v.setId(id.intValue());
    }
}
