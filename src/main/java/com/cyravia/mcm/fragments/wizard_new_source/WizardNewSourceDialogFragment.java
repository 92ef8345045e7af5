/*
 * Hosts the new-source wizard either as a floating dialog or as a full-screen page, depending on
 * the boolean passed to getInstance, and fills its container with one child form. When no site was
 * set beforehand the child is the plain NewSourceFragment; when setSite was called first, it is a
 * SourceFragment opened in edit mode for that site. The child is always tagged
 * "NewSourceFragment", which lets a recreated view find the restored child. An account-picker
 * result reaching this fragment is turned into a broadcast carrying the chosen account name.
 */
package com.cyravia.mcm.fragments.wizard_new_source;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.cyravia.mcm.R;
import com.cyravia.mcm.model.Site;
import com.cyravia.mcm.utils.Tools;

public class WizardNewSourceDialogFragment extends DialogFragment {
    /**
     * Argument key read in onCreate; when absent the fragment behaves as a full-screen page.
     */
    public static final String AS_DIALOG_ATTRIBUTE = "asDialog";

    private View viewFragment = null;
    private Dialog dialog = null;
    private boolean asDialog = false;
    private Site site;


    /**
     * Bundles the flag into the arguments rather than a field, so it survives the fragment being
     * recreated by the framework.
     */
    public static WizardNewSourceDialogFragment getInstance(Boolean asDialog) {
        WizardNewSourceDialogFragment f = new WizardNewSourceDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean(AS_DIALOG_ATTRIBUTE, asDialog);
        f.setArguments(args);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = super.onCreateDialog(savedInstanceState);
        // Every dialog gets the custom animation; only phones get the translucent status bar.
        dialog.getWindow().getAttributes().windowAnimations = R.style.M42_DialogFragment_animation;

        if (!Tools.isTablet(getActivity())) {
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        // Touches outside the dialog do not dismiss it, so the wizard closes only through its own
        // controls.
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            asDialog = getArguments().getBoolean(AS_DIALOG_ATTRIBUTE);
        }
        // With the flag set, the fragment shows as a titleless dialog; otherwise it gets the
        // no-title-bar page style.
        if (asDialog) {
            setShowsDialog(asDialog);
            setStyle(DialogFragment.STYLE_NO_TITLE, R.style.M42_DialogFragment); // customize a dialog fragment

        } else {
            setStyle(DialogFragment.STYLE_NORMAL, R.style.M42_DialogFragment_NoTitleBar);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView button;

        viewFragment = inflater.inflate(R.layout.wizard_new_source_dialog_fragment, container, false);

        if(Tools.isTablet(getActivity())) {
            viewFragment.setFitsSystemWindows(false);
        }

        button = (TextView) viewFragment.findViewById(R.id.done_button);


        // The done button takes a theme colour looked up with 100 as its argument.
        button.setTextColor(Tools.getThemeColor(getActivity(), 100));

        // After recreation the child fragment manager has already restored the chosen child. An
        // edit form is not kept, since its site is not restored with it.
        Fragment restored = getChildFragmentManager().findFragmentByTag("NewSourceFragment");
        if (restored != null && (restored.getArguments() == null || !restored.getArguments().getBoolean(SourceFragment.PARAM_EDIT))) {
            return viewFragment;
        }

        FragmentTransaction ft = getChildFragmentManager().beginTransaction();

        Fragment newSourceFragment;
        // The choice depends on setSite having been called before the view is created; calling it
        // later has no effect on the child already placed.
        if(site == null) {
            newSourceFragment = new NewSourceFragment();
        } else {
            newSourceFragment = SourceFragment.newInstance(Site.Type.findByValue(site.getType() ), true);
            // add site for login
            ((SourceFragment)newSourceFragment).setSite(site);
        }

        ft.replace(R.id.container, newSourceFragment, "NewSourceFragment");
        ft.commit();

        return viewFragment;
    }

    public void setSite(Site site) {
        this.site = site;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // A second call with a tag already in the manager does nothing, so repeated taps cannot
        // stack two wizards.
        if (manager.findFragmentByTag(tag) == null) {
            // if the fragment is not already added, then add it
            super.show(manager, tag);
        }
    }




    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A null result is ignored; otherwise the "authAccount" extra is broadcast under the
        // "accountName" key, even if that extra itself is null.
        if(data != null) {
            Intent i = new Intent(NewSourceFragment.GOOGLE_ACCOUNT);
            i.putExtra("accountName", data.getStringExtra("authAccount"));
            getActivity().sendBroadcast(i);
        }
    }
}
