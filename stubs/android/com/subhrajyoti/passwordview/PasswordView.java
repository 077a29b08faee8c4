// Stand-in for subhrajyoti PasswordView: an EditText for passwords (text hidden).
package com.subhrajyoti.passwordview;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import androidx.appcompat.widget.AppCompatEditText;

/**
 * Has no show/hide eye toggle, unlike the real PasswordView.
 */
public class PasswordView extends AppCompatEditText {
    public PasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }
}
