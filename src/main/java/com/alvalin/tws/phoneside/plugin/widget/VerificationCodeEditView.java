/*
 * Restricts a text field to the SMS code: a numeric keyboard and a length filter that rejects
 * input beyond 6 characters. Only the constructor taking an AttributeSet exists, so the view is
 * meant to be created from XML.
 */
package com.alvalin.tws.phoneside.plugin.widget;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Edit box for the 6-digit SMS verification code: digits only, at most 6 of them.
 */
public class VerificationCodeEditView extends EditText {
    private static final int CODE_LENGTH = 6;

    public VerificationCodeEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        // setFilters replaces any filters set in XML with this single length filter.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});
    }
}
