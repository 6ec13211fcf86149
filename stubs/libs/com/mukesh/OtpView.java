/*
 * Stand-in for the OTP entry view library, which no registry reachable here serves: a plain
 * EditText in which the one-time code is typed.
 */
package com.mukesh;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class OtpView extends AppCompatEditText {

    public OtpView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
