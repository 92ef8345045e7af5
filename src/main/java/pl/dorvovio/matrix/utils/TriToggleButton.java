package pl.dorvovio.matrix.utils;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * A button with three states, 0, 1 and 2. Every click moves on to the next state (2 wraps to 0)
 * before the click listener runs, so the listener reads the new state with getState().
 */
public class TriToggleButton extends AppCompatButton {

    private static final int STATE_COUNT = 3;

    private int state = 0;

    public TriToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean performClick() {
        state = (state + 1) % STATE_COUNT;
        return super.performClick();
    }

    public int getState() {
        return state;
    }
}
