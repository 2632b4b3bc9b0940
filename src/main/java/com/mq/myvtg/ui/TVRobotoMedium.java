/*
 * Displays text in the medium sans-serif face: the shorter constructors chain to the
 * three-argument one with the platform text view style, which then sets the face.
 */
package com.mq.myvtg.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/** A TextView in Roboto Medium. */
public class TVRobotoMedium extends TextView {
    public TVRobotoMedium(Context context) {
        this(context, null);
    }

    public TVRobotoMedium(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public TVRobotoMedium(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Set after super so it replaces any typeface from the XML attributes or style; a later
        // setTypeface call still replaces this one.
        setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
    }
}
