package pl.dorvovio.matrix.view.fragments.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cyravia.m42mobile.R;

import pl.dorvovio.matrix.dataManagement.accountManagement.AccountsService;
import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.model.user.realmModel.AppUser;
import pl.dorvovio.matrix.view.activities.security.ConfirmPinActivity;
import pl.dorvovio.matrix.view.activities.security.pattern.sample.SampleConfirmPatternActivity;
import pl.dorvovio.matrix.view.activities.security.pattern.sample.SampleSetPatternActivity;
import pl.dorvovio.matrix.view.controls.M42SwitchButton;

/**
 * Lets the user turn the unlock pattern on or off and change it. Any change goes through a
 * confirmation activity that is told its purpose by one of the boolean extras below.
 */
public class PatternSettingsFragment extends Fragment {

    View patternSettingsView;
    LinearLayout linL;
    LinearLayout linLSwitch;
    M42SwitchButton turnOnPatternSB;
    /**
     * Extra key telling the pattern confirmation screen to remove the pattern once it is
     * confirmed.
     */
    public static final String DISABLE_SECURITY = "disableSecurity";
    /**
     * Extra key telling the pattern confirmation screen that the user is changing an existing
     * pattern.
     */
    public static final String CHANGE_PATTERN = "changePattern";
    /**
     * Extra key telling the PIN confirmation screen that a pattern will be set afterwards.
     */
    public static final String SET_PATTERN = "setPattern";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DataContext.isInApp = true;
        // A pattern counts as set only when its stored hash is non-null and non-empty.
        final AppUser appUser = AccountsService.setCurrentUser();
        patternSettingsView = inflater.inflate(R.layout.settings_pattern_layout, container, false);

        // Find layout and switch button
        linL = (LinearLayout) patternSettingsView.findViewById(R.id.patternLinearLayout);
        // Looked up but not used further in this class.
        linLSwitch = (LinearLayout) patternSettingsView.findViewById(R.id.first_header);
        turnOnPatternSB = (M42SwitchButton) patternSettingsView.findViewById(R.id.turn_on_pattern);

        // if there is pattern turn on switchButton and set LinearLayout enabled(clickable)
        if (appUser.getPatternSha1() != null && !appUser.getPatternSha1().isEmpty()) {
            turnOnPatternSB.setChecked(true);
            linL.setClickable(true);
            linL.setEnabled(true);
        } else {
            turnOnPatternSB.setChecked(false);
            linL.setClickable(false);
            linL.setEnabled(false);
        }

        // click listener on clickable LinearLayout
        linL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // check if there is PIN set
                AppUser appUserNew = AccountsService.setCurrentUser();
                // if there is a PIN, confirm it first
                if (appUserNew.getPin() != null && !appUserNew.getPin().isEmpty()) {
                    // An existing PIN takes priority, so it is confirmed before any pattern work,
                    // even if a pattern also exists.
                    Intent i = new Intent(getActivity(), ConfirmPinActivity.class);
                    i.putExtra(SET_PATTERN, true);
                    startActivity(i);
                // if there is no PIN but there is pattern, confirm the current pattern before changing it
                } else if (appUserNew.getPatternSha1() != null && !appUserNew.getPatternSha1().isEmpty()) {
                    Intent i = new Intent(getActivity(), SampleConfirmPatternActivity.class);
                    i.putExtra(CHANGE_PATTERN, true);
                    startActivity(i);
                } else {
                    // if there is no pin and no pattern call SetPatternActivity
                    Intent i = new Intent(getActivity(), SampleSetPatternActivity.class);
                    startActivity(i);
                }
            }
        });


        // set click listener on switch button to enable or disable the pattern
        turnOnPatternSB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The switch has already toggled by the time the click arrives, so isChecked()
                // gives the new state.
                if (turnOnPatternSB.isChecked()) {
                    // set LinearLayout enabled
                    linL.setClickable(true);
                    linL.setEnabled(true);

                } else {
                    // confirm the pattern to remove it
                    linL.setClickable(false);
                    linL.setEnabled(false);

                    Intent i = new Intent(getActivity(), SampleConfirmPatternActivity.class);
                    i.putExtra(DISABLE_SECURITY, true);
                    startActivity(i);
                }
            }
        });
        return patternSettingsView;
    }


    /**
     * Refreshes the switch and layout state from the current user.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Re-syncs the switch with the stored pattern after returning from a confirmation
        // activity, which may or may not have changed it.
        final AppUser appUser = AccountsService.setCurrentUser();
        // if there is pattern turn on switchButton and set LinearLayout enabled(clickable)
        if (appUser.getPatternSha1() != null && !appUser.getPatternSha1().isEmpty()) {
            turnOnPatternSB.setChecked(true);
            linL.setClickable(true);
            linL.setEnabled(true);
        } else {
            turnOnPatternSB.setChecked(false);
            linL.setClickable(false);
            linL.setEnabled(false);
        }
    }
}
