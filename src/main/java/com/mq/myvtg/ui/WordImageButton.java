/*
 * The constructors prepare an 11sp dark medium-weight centred paint. setImageResource and
 * setBackgroundResource look the new resource up in WORDS and copy its label into the content
 * description. onDraw then paints whatever description is set over the normal image, shrinking the
 * text when it is wider than the padded width.
 */
package com.mq.myvtg.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageButton;

import com.mylumitel.selfcare.app.R;

/**
 * An image button whose placeholder art shows no word of its own: it writes its content
 * description across the middle, shrunk to fit between its paddings. The header's buttons change
 * art with the screen and take the word of the new art.
 */
public class WordImageButton extends ImageButton {
    /** The header's arts and their words. */
    private static final int[][] WORDS = {
            {R.drawable.ic_back, R.string.label_btn_back},
            {R.drawable.bg_btn_state_close, R.string.label_btn_close},
            {R.drawable.bg_btn_state_search, R.string.label_btn_search},
            {R.drawable.bg_btn_state_header_edit, R.string.label_btn_edit},
            {R.drawable.bg_btn_state_filter, R.string.label_btn_sort}};

    /**
     * Shared by every draw; its size is reset at the start of each onDraw because a previous draw
     * may have shrunk it.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float textSize;

    public WordImageButton(Context context) {
        this(context, null);
    }

    public WordImageButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.imageButtonStyle);
    }

    public WordImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The base size in pixels, fixed at construction; at a font scale of 2, for example, 11sp
        // gives 22px.
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, getResources().getDisplayMetrics());
        paint.setColor(ContextCompat.getColor(context, R.color.text_dark));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        // An art missing from WORDS leaves the previous description unchanged.
        takeWordOf(resId);
    }

    @Override
    public void setBackgroundResource(int resId) {
        super.setBackgroundResource(resId);
        takeWordOf(resId);
    }

    /**
     * Scans all pairs without stopping, so a resource listed twice would take its last word.
     */
    private void takeWordOf(int art) {
        for (int[] word : WORDS) {
            if (word[0] == art) {
                setContentDescription(getResources().getString(word[1]));
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        CharSequence word = getContentDescription();
        // With no description only the image is drawn.
        if (word == null) {
            return;
        }
        String text = word.toString();
        int room = getWidth() - getPaddingLeft() - getPaddingRight();
        paint.setTextSize(textSize);
        float width = paint.measureText(text);
        if (width > room) {
            // Text width scales with size, so this fits it exactly: a room of 60px and a width of
            // 80px turn 22px into 16.5px.
            paint.setTextSize(textSize * room / width);
        }
        // ascent is negative, so this centres the text's height on the view: height 48, ascent
        // -16, descent 4 give a baseline of 30, spanning 14 to 34.
        float y = (getHeight() - paint.ascent() - paint.descent()) / 2f;
        // With CENTER alignment x is the text's middle, set to the middle of the padded area.
        canvas.drawText(text, getPaddingLeft() + room / 2f, y, paint);
    }
}
