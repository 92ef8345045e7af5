/*
 * A platform date picker subclass whose one constructor passes context and attributes to the
 * parent.
 */
package com.cyravia.mcm.controls.datetimepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.DatePicker;

public class CustomDatePicker extends DatePicker {

    public CustomDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
