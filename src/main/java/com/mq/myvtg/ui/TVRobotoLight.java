/*
 * Displays text in the light sans-serif face: the one- and two-argument constructors chain to the
 * three-argument one with the platform text view style, which then sets the face.
 */
package com.mq.myvtg.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/** A TextView in Roboto Light. */
public class TVRobotoLight extends TextView {
    public TVRobotoLight(Context context) {
        this(context, null);
    }

    public TVRobotoLight(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public TVRobotoLight(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Set after super so it replaces any typeface from the XML attributes or style; a later
        // setTypeface call still replaces this one.
        setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
    }
}
