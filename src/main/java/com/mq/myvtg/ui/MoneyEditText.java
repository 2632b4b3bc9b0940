/*
 * After each edit, the watcher replaces the text with AppUtils.formatMoney of AppUtils.parseMoney,
 * or with an empty string when no digit is left. It writes the text back only when it differs, so
 * the field always shows the grouped form.
 */
package com.mq.myvtg.ui;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import com.mq.myvtg.util.AppUtils;

/** A number field that groups thousands as it is typed; AppUtils.parseMoney reads it back. */
public class MoneyEditText extends EditText {
    public MoneyEditText(Context context) {
        this(context, null);
    }

    public MoneyEditText(Context context, AttributeSet attrs) {
        // Passing the default edit text style keeps the platform look when the view is built
        // without a style.
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public MoneyEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                // With no digit left, as after deleting everything, the field is cleared instead
                // of passing a digitless string to parseMoney.
                String formatted = text.replaceAll("[^0-9]", "").isEmpty() ? ""
                        : AppUtils.formatMoney(getContext(), AppUtils.parseMoney(text));
                if (!formatted.equals(text)) {
                    // The listener runs again on the new text, which is then unchanged.
                    setText(formatted);
                    // Moves the cursor to the end, since the grouped text can be longer or shorter
                    // than what was typed.
                    setSelection(formatted.length());
                }
            }
        });
    }
}
