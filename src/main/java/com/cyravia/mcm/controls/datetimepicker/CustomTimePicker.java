/*
 * A platform time picker subclass whose one constructor passes context and attributes to the
 * parent.
 */
package com.cyravia.mcm.controls.datetimepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TimePicker;

public class CustomTimePicker extends TimePicker {

    public CustomTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
