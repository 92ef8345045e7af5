/*
 * Hosts a child authorization fragment chosen by the site's type, shown either as a floating
 * dialog or as a full-screen fragment depending on the asDialog flag. onCreate picks the window
 * style, onCreateDialog tunes the dialog window and routes the back key, and onCreateView inflates
 * the frame, hides the done button and commits the child fragment into its container. Both dismiss
 * overloads report the outcome to the listener under the "checkAuthorization" key and then close
 * the stored dialog, so setListener must be called first and the dialog must already exist from
 * onCreateDialog.
 */
package com.cyravia.mcm.fragments.web_form_auth;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.cyravia.mcm.R;
import com.cyravia.mcm.model.Site;
import com.cyravia.mcm.rest.ServiceInterface;
import com.cyravia.mcm.utils.Tools;

/**
 * WebFormAuthDialogFragment: Web Authorization Dialog Fragment.
 *
 */
public class WebFormAuthDialogFragment extends DialogFragment {
    /**
     * Key of the boolean argument that selects dialog presentation.
     */
    public static final String AS_DIALOG_ATTRIBUTE = "asDialog";
    private View viewFragment = null;
    /**
     * Stored from onCreateDialog so both dismiss overloads can close the window directly.
     */
    private Dialog dialog = null;

    private boolean asDialog = false;
    private Site site;

    public static final String CLOSE_AUTH_DIALOG = "CLOSE_AUTH_DIALOG";
    /**
     * Receives the authorization outcome; it lives only in memory and is set through setListener.
     */
    private ServiceInterface.serviceResultListener listener;

    /**
     * The constructor that the system uses to recreate the dialog (rotation, process restore); the
     * site and the listener are not kept, so onCreateView then closes the dialog.
     */
    public WebFormAuthDialogFragment() {
    }

    /**
     * Fields are set only here.
     */
    public WebFormAuthDialogFragment(Site site, boolean asDialog) {
        this.asDialog = asDialog;
        this.site = site;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When an arguments bundle exists its flag replaces the constructor value, and a missing
        // key reads as false; with no bundle the constructor value stays.
        if (getArguments() != null) {
            asDialog = getArguments().getBoolean(AS_DIALOG_ATTRIBUTE);
        }
        // Dialog mode drops the title bar, while full-screen mode keeps the normal style on a
        // theme without a title bar.
        if(asDialog){
            setShowsDialog(asDialog);
            setStyle(STYLE_NO_TITLE, R.style.M42_DialogFragment);
        }else{
            setStyle(STYLE_NORMAL, R.style.M42_DialogFragment_NoTitleBar);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = super.onCreateDialog(savedInstanceState);
        // The enter and exit animation is set on the window attributes before the dialog is shown.
        dialog.getWindow().getAttributes().windowAnimations = R.style.M42_DialogFragment_animation;

        // On phones the window draws behind a translucent status bar; on tablets onCreateView
        // instead turns off fitsSystemWindows on the root view.
        if(!Tools.isTablet(getActivity())){
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        }
        // Touching outside does nothing, so the back key and the back button are the ways out that
        // this class offers, and both report failure.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {

                if( keyCode == KeyEvent.KEYCODE_BACK ){
                    dismiss(false);
                }
                // Returning true consumes every key event, not only back, so none reach the
                // dialog's default key handling.
                return true;
            }
        });
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        viewFragment = inflater.inflate(R.layout.web_form_auth_dialog_fragment, container, false);
        if(Tools.isTablet(getActivity())) {
            viewFragment.setFitsSystemWindows(false);
        }
        TextView doneButton = (TextView) viewFragment.findViewById(R.id.done_button);
        // The shared layout's done button is not used on this screen.
        doneButton.setVisibility(View.GONE);

        View backButton = viewFragment.findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss(false);
            }
        });

        // Recreated by the system the dialog has no site, which is not kept in its saved state, so
        // it closes.
        if (site == null) {
            dismiss();
            return viewFragment;
        }

        // The child manager keeps the auth fragment inside this fragment's own container and ties
        // its lifecycle to this fragment.
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();



        Fragment fragment = null;

        // The type checks are separate ifs; for OneDrive the business fragment is used only when
        // the site has OneDrive details marked as business, a null record falls back to the
        // personal one, and both SharePoint 2010 and 2013 share one fragment.
        if(site.getType() == Site.Type.BOX.getValue()){
            fragment = BoxAuthFragment.newInstance();
            ((BoxAuthFragment) fragment).setSite(site);
        }
        if(site.getType() == Site.Type.DROPBOX.getValue()){
            fragment = DropboxAuthFragment.newInstance();
            ((DropboxAuthFragment) fragment).setSite(site);
        }
        if(site.getType() == Site.Type.ONEDRIVE.getValue()){
            if(site.getOneDriveSite() != null && site.getOneDriveSite().isBusiness()){
                fragment = OneDriveBusinessAuthFragment.newInstance();
                ((OneDriveBusinessAuthFragment) fragment).setSite(site);
            }else {
                fragment = OneDriveAuthFragment.newInstance();
                ((OneDriveAuthFragment) fragment).setSite(site);
            }
        }
        if(site.getType() == Site.Type.SHAREPOINT2010.getValue() || site.getType() == Site.Type.SHAREPOINT2013.getValue()){
            fragment = SharepointAuthFragment.newInstance();
            ((SharepointAuthFragment) fragment).setSite(site);
        }

        if(site.getType() == Site.Type.GOOGLEDRIVE.getValue()){
            fragment = GoogleDriveAuthFragment.newInstance();
            ((GoogleDriveAuthFragment) fragment).setSite(site);
        }

        ft.addToBackStack(null);
        ft.replace(R.id.container,fragment,"WebViewAuthDialog");
        ft.commit();
        return viewFragment;
    }


    /**
     * setListener: set listener.
     * @param listener
     *
     */
    public void setListener(ServiceInterface.serviceResultListener listener) {
        this.listener = listener;
    }


    /**
     * dismiss: dismiss dialog fragment.
     * @param authOK
     *
     */
    public void dismiss(boolean authOK){
        // Reports failure with an empty message; the two-argument overload passes a
        // caller-supplied message instead.
        if(authOK) {
            listener.onSuccess("checkAuthorization");
        } else{
            listener.onError("checkAuthorization", "");
        }
        dialog.dismiss();
    }


    /**
     * dismiss: dismiss dialog fragment.
     * @param authOK
     * @param errorMessage
     *
     */
    public void dismiss(boolean authOK, String errorMessage){
        if(authOK) {
            listener.onSuccess("checkAuthorization");
        } else{
            listener.onError("checkAuthorization", errorMessage);
        }
        dialog.dismiss();
    }
}
