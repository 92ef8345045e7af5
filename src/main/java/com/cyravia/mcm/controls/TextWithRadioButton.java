/*
 * Shows a text label next to a radio button, inflated from text_with_radio into this layout. The
 * text and checked state come from TextWithRadio XML attributes or the setters, and are kept in
 * fields so they survive before the children exist. A tap on the row or a newly checked radio ends
 * in the row's click handler. That handler checks the radio, then reports the text and this view's
 * id to the single ClickListener.
 */
package com.cyravia.mcm.controls;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyravia.mcm.R;

public class TextWithRadioButton extends RelativeLayout {

    /**
     * The label text arrives as remotePath and the id is this view's getId().
     */
    public interface ClickListener
    {
        void onClick(String remotePath, int elementId);
    }

    private TextView mText;
    private String mTextValue;
    private boolean mCheckedValue;
    private AppCompatRadioButton mRadio;
    /**
     * Only one listener is held; a later addClickListener replaces it. It must be set before the
     * first click that finds the radio checked, because onClick calls it without a null check.
     */
    private ClickListener listener;

    /**
     * With no attributes the text stays null and the radio unchecked until the setters run.
     */
    public TextWithRadioButton(Context context) {
        super(context);
        if(!isInEditMode()) {
            initializeViews(context);
        }
    }

    public TextWithRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.TextWithRadio);
        if(styledAttributes.hasValue(R.styleable.TextWithRadio_text)){
            mTextValue = styledAttributes.getString(R.styleable.TextWithRadio_text);
        }

        if(styledAttributes.hasValue(R.styleable.TextWithRadio_checked)) {
            mCheckedValue = styledAttributes.getBoolean(R.styleable.TextWithRadio_checked, false);
        }
        styledAttributes.recycle();
        if(!isInEditMode()) {
            initializeViews(context);
        }
    }

    public TextWithRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes are read from attrs only; defStyleAttr goes to RelativeLayout alone.
        TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.TextWithRadio);
        if(styledAttributes.hasValue(R.styleable.TextWithRadio_text)){
            mTextValue = styledAttributes.getString(R.styleable.TextWithRadio_text);
        }

        if(styledAttributes.hasValue(R.styleable.TextWithRadio_checked)) {
            mCheckedValue = styledAttributes.getBoolean(R.styleable.TextWithRadio_checked, false);
        }
        styledAttributes.recycle();
        if(!isInEditMode()) {
            initializeViews(context);
        }
    }

    private void initializeViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.text_with_radio, this);

        mText = (TextView)findViewById(R.id.text_with_radio_element_text);
        mRadio = (AppCompatRadioButton)findViewById(R.id.text_with_radio_element_radio);
        mText.isInEditMode();
        mRadio.isInEditMode();
        mText.setText(mTextValue);
        // Applied before the change listener is attached, so the initial state fires no click.
        mRadio.setChecked(mCheckedValue);

        // Trace for a tap on the unchecked row: onClick checks the radio, this callback calls
        // performClick, and the nested onClick reports to the listener. The outer call then
        // returns, so the listener runs once.
        mRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    performClick();
                }
            }
        });

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!mRadio.isChecked()) {
                    // Checking the radio re-enters this handler through performClick().
                    mRadio.setChecked(true);
                    return;
                }
                // A tap on an already checked row reports again. Nothing here unchecks the radio;
                // only setChecked(false) does.
                listener.onClick(mTextValue, getId());
                mRadio.setChecked(true);
                mRadio.invalidate();
            }
        });
    }

    /**
     * The field changes at once, so getText returns the new text before the posted update shows
     * it; before inflation only the field is set.
     */
    public void setText(String text) {
        this.mTextValue = text;
        if(mText != null) {
            mText.post(new Runnable() {
                @Override
                public void run() {
                    mText.setText(mTextValue);
                }
            });

        }
    }

    public String getText() {
        return this.mTextValue;
    }

    /**
     * The runnable reads the field when it runs, so the last call wins. Checking an unchecked
     * radio this way also reaches the listener through performClick.
     */
    public void setChecked(boolean check) {
        this.mCheckedValue = check;
        if(mRadio != null) {
            mRadio.post(new Runnable() {
                @Override
                public void run() {
                    mRadio.setChecked(mCheckedValue);
                }
            });
        }
    }

    /**
     * Returns the last requested state, which can run ahead of the radio until the posted update
     * runs and is not updated when the user checks the radio.
     */
    public boolean ismCheckedValue() {
        return mCheckedValue;
    }

    public void addClickListener(ClickListener listener){
        this.listener = listener;
    }

    /**
     * API 21 and later use the platform tint; older versions use AppCompat's. It needs the
     * children inflated, so it fails in edit mode.
     */
    public void setRatioColor(ColorStateList colorStateList) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mRadio.setButtonTintList(colorStateList);
        } else {
            mRadio.setSupportButtonTintList(colorStateList);
        }
    }
}
