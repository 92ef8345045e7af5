/*
 * TimePicker subclass, inflatable from XML, that accepts text and divider color calls but ignores
 * them, leaving the platform appearance as it is.
 */
package pl.dorvovio.matrix.view.controls.datetimepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TimePicker;

public class CustomTimePicker extends TimePicker {

    public CustomTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTextColor(int color) {
        // No-op.
    }

    public void setDividerColor(int color) {
        // No-op.
    }
}
