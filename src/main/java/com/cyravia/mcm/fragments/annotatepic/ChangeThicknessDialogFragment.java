/*
 * Dialog for picking a new stroke thickness with a seek bar, with a preview line in a FabricView
 * that updates as the value changes. It is built with the owning AnnotatePicActivity and the
 * current thickness. Done passes the chosen value to that activity's onThicknessChange and closes;
 * cancel closes without reporting. The value in size starts at the old thickness and then follows
 * the seek bar's whole-number progress.
 */
package com.cyravia.mcm.fragments.annotatepic;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyravia.mcm.R;
import com.cyravia.mcm.controls.annotatepic.AnnotatePicActivity;
import com.cyravia.mcm.controls.annotatepic.FabricView;
import com.cyravia.mcm.utils.Tools;

@SuppressLint("ValidFragment")
public class ChangeThicknessDialogFragment extends DialogFragment {
    FabricView fabricView;
    View cancel;
    TextView done;
    SeekBar seekBar_thickness;
    FabricView thickness_sample;
    View fragmentView = null;
    /**
     * Default thickness; onCreateView replaces it with the old thickness before the seek bar
     * reports a change.
     */
    Float size = 5.0f;
    Float oldSize ;
    AnnotatePicActivity annotatePicActivity;

    /**
     * The activity and the old thickness live in fields rather than in arguments, so they are set
     * only when the fragment is built through this constructor.
     */
    public ChangeThicknessDialogFragment(AnnotatePicActivity annotatePicActivity,float old) {
        this.annotatePicActivity = annotatePicActivity;
        this.oldSize = old ;

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setShowsDialog(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestFeature must be called before the dialog's content is set, which is why it runs
        // here in onCreateDialog.
        dialog.getWindow().getAttributes().windowAnimations = R.style.M42_DialogFragment_animation;
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }
    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.change_thickness_fragment, container, false);
        this.thickness_sample = (FabricView) fragmentView.findViewById(R.id.view_canvas);
        this.seekBar_thickness = (SeekBar) fragmentView.findViewById(R.id.seekBar_thickness);
        cancel = fragmentView.findViewById(R.id.cancel_button);
        done = (TextView) fragmentView.findViewById(R.id.done_button);
        done.setTextColor(Tools.getThemeColor(getContext(),100));

        setUpSeekBar();

        // The preview first shows the exact stored thickness, including any fraction the seek bar
        // cannot hold.
        thickness_sample.drawSampleLine(oldSize);
        // The stored thickness is a float but the seek bar works in whole steps, so 5.6 shows as
        // 6; setting it before attaching the listener keeps size at the old thickness until the
        // user moves the bar, unless progress changes again.
        size = oldSize;
        this.seekBar_thickness.setProgress(Math.round(oldSize));
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Done reports and dismisses only when the activity implements
                // OnThicknessChangeListener; otherwise the button does nothing and the dialog
                // stays open.
                if (annotatePicActivity instanceof OnThicknessChangeListener) {
                    annotatePicActivity.onThicknessChange(size);
                    dismiss();
                }

            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        seekBar_thickness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each progress change redraws the sample and overwrites size, so moving the bar
                // to 12 and pressing done reports 12.0.
                thickness_sample.drawSampleLine(progress);
                size = (float) progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        return fragmentView;
    }

    private void setUpSeekBar()
    {
        int m42_blue = Tools.getThemeColor(getContext(),50);
        int m42_grey = ContextCompat.getColor(getActivity(), R.color.m42_light_grey);

        GradientDrawable thumb = new GradientDrawable();
        // The thumb is a 70 by 70 pixel oval in the theme colour with a 4 pixel grey outline.
        thumb.setSize(70,70);
        thumb.setShape(GradientDrawable.OVAL);
        thumb.setColor(m42_blue);
        thumb.setStroke(4,m42_grey);
        seekBar_thickness.setThumb(thumb);

        // MULTIPLY tints the existing progress drawable with the theme colour rather than
        // replacing it.
        seekBar_thickness.getProgressDrawable().setColorFilter(Tools.getThemeColor(getContext(),50), PorterDuff.Mode.MULTIPLY);
    }

    /**
     * The host activity must implement this for the done button to do anything.
     */
    public interface OnThicknessChangeListener
    {
        void onThicknessChange(float thickness);
    }
}
