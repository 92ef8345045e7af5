/*
 * DatePicker subclass that adds nothing and offers only the two-argument constructor used when
 * inflating from XML.
 */
package pl.dorvovio.matrix.view.controls.datetimepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.DatePicker;

public class CustomDatePicker extends DatePicker {

    public CustomDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
