/*
 * Stand-in for the PinView library (com.chaos.view.PinView), used because that library is not
 * served here. The one-time-code field of OtpActivity: a plain EditText, so it takes the code as
 * typed text.
 */
package com.chaos.view;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

public class PinView extends AppCompatEditText {

    public PinView(Context context) {
        super(context);
    }

    public PinView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
