/*
 * Wraps a MaterialEditText and an eye icon in a RelativeLayout, giving a password field whose icon
 * toggles the text between hidden and visible. Colors and icons start from built-in defaults, are
 * overridden by any XML attributes present, and are applied once the child layout is inflated. In
 * layout editor preview, no children are inflated, so setters only store their values.
 */
package com.cyravia.mcm.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cyravia.mcm.R;
import com.cyravia.mcm.utils.Tools;
import com.rengwuxian.materialedittext.MaterialEditText;

public class PasswordEditText  extends RelativeLayout {
    private ImageView mImageView;
    private MaterialEditText mEditText;
    private String mTextValue;
    private String mHintText;
    private int mBaseColor;
    private int mPrimaryColor;
    private int mTextColor;
    private int mHintColor;
    /**
     * False means the text is masked and the show icon is displayed; each click on the icon flips
     * it.
     */
    private boolean show;
    private int mShowIcon;
    private int mHideIcon;

    public PasswordEditText(Context context) {
        super(context);
        // Defaults are set first so that initAttributes can replace only the attributes actually
        // given in XML.
        setupParams();
        if (!isInEditMode())
            initializeViews(context);
    }

    public PasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupParams();
        initAttributes(context, attrs);

        if (!isInEditMode())
            initializeViews(context);
    }

    public PasswordEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupParams();
        initAttributes(context, attrs);

        if (!isInEditMode())
            initializeViews(context);
    }

    private void setupParams()
    {
        mShowIcon = R.drawable.password_show_icon;
        mHideIcon = R.drawable.password_hide_icon;
        mBaseColor = getResources().getColor(R.color.black);
        // Theme color for the focused field's accent; XML pet_primaryColor overrides it.
        mPrimaryColor = Tools.getThemeColor(getContext(), 100);
        mTextColor = getResources().getColor(R.color.m42_dark_grey);
        mHintColor = getResources().getColor(R.color.m42_light_grey_50);
    }

    private void initAttributes(Context context,
                                AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PasswordEditText);

        // Each value is read only when present, so an absent attribute keeps the default from
        // setupParams instead of a fallback from the TypedArray.
        if (a.hasValue(R.styleable.PasswordEditText_pet_text))
            mTextValue = a.getString(R.styleable.PasswordEditText_pet_text);
        if (a.hasValue(R.styleable.PasswordEditText_pet_hintText))
            mHintText = a.getString(R.styleable.PasswordEditText_pet_hintText);
        if (a.hasValue(R.styleable.PasswordEditText_pet_baseColor))
            mBaseColor = a.getColor(R.styleable.PasswordEditText_pet_baseColor, mBaseColor);
        if (a.hasValue(R.styleable.PasswordEditText_pet_primaryColor))
            mPrimaryColor = a.getColor(R.styleable.PasswordEditText_pet_primaryColor, mPrimaryColor);
        if (a.hasValue(R.styleable.PasswordEditText_pet_textColor))
            mTextColor = a.getColor(R.styleable.PasswordEditText_pet_textColor, mTextColor);
        if (a.hasValue(R.styleable.PasswordEditText_pet_textColorHint))
            mHintColor = a.getColor(R.styleable.PasswordEditText_pet_textColorHint, mHintColor);
        if (a.hasValue(R.styleable.PasswordEditText_showIcon))
            mShowIcon = a.getResourceId(R.styleable.PasswordEditText_showIcon, mShowIcon);
        if (a.hasValue(R.styleable.PasswordEditText_hideIcon))
            mHideIcon = a.getResourceId(R.styleable.PasswordEditText_hideIcon, mHideIcon);

        // The TypedArray is recycled as soon as every value is read; it must not be used after
        // this.
        a.recycle();
    }

    private void initializeViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaches the password_edittext layout to this view, so both children can be found by id
        // below.
        inflater.inflate(R.layout.password_edittext, this);

        mEditText = (MaterialEditText)this.findViewById(R.id.password_edit_text);
        mImageView = (ImageView)this.findViewById(R.id.password_image);

        mEditText.isInEditMode();
        mImageView.isInEditMode();

        mEditText.setText(mTextValue);
        // The field draws no underline, while base and primary colors are still handed to it.
        mEditText.setHideUnderline(true);
        mEditText.setTextColor(mTextColor);
        mEditText.setHint(mHintText);
        mEditText.setHintTextColor(mHintColor);
        mEditText.setBaseColor(mBaseColor);
        mEditText.setPrimaryColor(mPrimaryColor);
        mEditText.setTypeface(Typeface.DEFAULT);

        // Starts masked, matching show being false.
        mImageView.setImageResource(mShowIcon);

        mImageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v)
            {
                if (!show) {
                    mImageView.setImageResource(mHideIcon);
                    // Switches to visible text, focuses the field and moves the caret to the end
                    // so typing carries on after the last character.
                    mEditText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD |
                                         InputType.TYPE_CLASS_TEXT);
                    mEditText.requestFocus();
                    mEditText.setSelection(mEditText.length());
                } else {
                    mImageView.setImageResource(mShowIcon);
                    // Back to masked text; focus is cleared instead of kept.
                    mEditText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD |
                            InputType.TYPE_CLASS_TEXT);
                    mEditText.clearFocus();
                }
                // setInputType can change the typeface for password input types, so the default
                // typeface is set again after each switch.
                mEditText.setTypeface(Typeface.DEFAULT);
                show = !show;
            }
        });
    }

    /**
     * Only stored; the icon image is not updated until the next click on it.
     */
    public void setHideIcon(int hideIcon) {
        mHideIcon = hideIcon;
    }

    public void setShowIcon(int showIcon) {
        mShowIcon = showIcon;
    }

    public void setHintColor(int mHintColor) {
        this.mHintColor = mHintColor;

        // Before the children exist, as in edit mode, the value is kept and the view is left as it
        // is.
        if (mEditText != null)
            mEditText.setHintTextColor(mHintColor);
    }

    public void setTextColor(int mTextColor) {
        this.mTextColor = mTextColor;
        if (mEditText != null)
            mEditText.setTextColor(mTextColor);
    }

    public void setPrimaryColor(int mPrimaryColor) {
        this.mPrimaryColor = mPrimaryColor;
        if (mEditText != null)
            mEditText.setPrimaryColor(mPrimaryColor);
    }

    public void setBaseColor(int mBaseColor) {
        this.mBaseColor = mBaseColor;
        if (mEditText != null)
            mEditText.setBaseColor(mBaseColor);
    }

    public void setHintText(String hintText) {
        mHintText = hintText;
        if (mEditText != null)
            mEditText.setHint(mHintText);
    }

    public void setText(String text) {
        mTextValue = text;
        if (mEditText != null)
            mEditText.setText(mTextValue);
    }

    public String getText() {
        // Reads the inner field directly, so it needs the children inflated, which happens only
        // outside edit mode; the same holds for the two methods below.
        return mEditText.getText().toString();
    }

    public void addTextChangedListener(TextWatcher textWatcher){
        mEditText.addTextChangedListener(textWatcher);
    }

    public void changeCursorColor(int color){
        // Sets the cursor color of the inner field through the shared Tools helper.
        Tools.setCursorColor(mEditText, color);
    }
}
