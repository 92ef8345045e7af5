/*
 * Hosts an ItemPreviewFragment for one item, shown either as a dialog or as a plain fragment
 * depending on the "asDialog" argument set by getInstance. The caller must call setItem before the
 * view is created. The item is not saved with the fragment, so a recreated instance dismisses
 * itself. Touch outside and the back key cannot cancel it, and show does nothing when a fragment
 * with the same tag already exists.
 */
package com.cyravia.mcm.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.cyravia.mcm.R;
import com.cyravia.mcm.model.Item;
import com.cyravia.mcm.utils.Tools;

public class ItemPreviewDialogFragment extends DialogFragment {

    /**
     * Argument key for the display mode, written by getInstance and read in onCreate.
     */
    public static final String AS_DIALOG_ATTRIBUTE = "asDialog";
    private View viewFragment = null;
    private Dialog dialog = null;
    private boolean asDialog = false;
    /**
     * Defaults to true and is forwarded to the preview in onCreateView.
     */
    private boolean showFullPreview = true;

    private ItemPreviewFragment fragment;
    private Item item;

    public ItemPreviewDialogFragment() {
    }


    /**
     * The flag goes into the arguments bundle so it is still there when the system recreates the
     * fragment.
     */
    public static ItemPreviewDialogFragment getInstance(Boolean asDialog) {
        ItemPreviewDialogFragment f = new ItemPreviewDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean(AS_DIALOG_ATTRIBUTE, asDialog);
        f.setArguments(args);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = super.onCreateDialog(savedInstanceState);
        // Enter and exit animations are set on the window attributes.
        dialog.getWindow().getAttributes().windowAnimations = R.style.M42_DialogFragment_animation;

        // On phones the window draws the system bar backgrounds with a translucent status bar;
        // tablets keep the default window.
        if (!Tools.isTablet(getActivity())) {
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        // Swallow the back key so the dialog can't be dismissed with it
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogx, int keyCode, KeyEvent event) {
                // Returns true only for back, consuming it; every other key falls through to
                // default handling.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null)
            asDialog = getArguments().getBoolean(AS_DIALOG_ATTRIBUTE);

        // Dialog mode uses a no-title dialog style; otherwise a normal style with the no-title-bar
        // theme is set, and setShowsDialog is not called here.
        if (asDialog) {
            setShowsDialog(asDialog);
            setStyle(DialogFragment.STYLE_NO_TITLE, R.style.M42_DialogFragment);
        } else {
            setStyle(DialogFragment.STYLE_NORMAL, R.style.M42_DialogFragment_NoTitleBar);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewFragment = inflater.inflate(R.layout.wizard_new_source_dialog_fragment, container, false);

        if (Tools.isTablet(getActivity())) {
            // Tablets do not pad the layout for system windows.
            viewFragment.setFitsSystemWindows(false);
        }

        TextView doneButton = (TextView) viewFragment.findViewById(R.id.done_button);
        doneButton.setTextColor(Tools.getThemeColor(getActivity(), 100));

        // Recreated by the system (rotation, process restore) the fragment has no item, which is
        // not kept in its saved state, so it closes.
        if (item == null) {
            dismiss();
            return viewFragment;
        }

        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        // false on phones and tablets alike: the preview takes over this dialog's back and done
        // views (see ItemPreviewFragment.setAsDialog).
        fragment = ItemPreviewFragment.newInstance(false);
        // The preview is given position 1 inside this host.
        fragment.setFragmentPosition(1);
        // setItem must be called before the view is created.
        fragment.setItem(item.getId());
        fragment.setShowFullPreview(showFullPreview);
        // The transaction goes on the child fragment manager's back stack.
        ft.addToBackStack(null);
        // Replaces whatever is in R.id.container, tagged "NewSourceFragment".
        ft.replace(R.id.container, fragment, "NewSourceFragment");

        ft.commit();

        return viewFragment;
    }

    public Item getItem() {
        return item;
    }

    public void setItem(Item item) {
        this.item = item;
    }

    @Override
    public void show(final FragmentManager manager, final String tag) {
        // A second show with a tag already in the manager is ignored, so repeated calls open only
        // one instance.
        if (manager.findFragmentByTag(tag) == null)
            super.show(manager, tag);
    }

    public void setShowFullPreview(boolean showFullPreview) {
        this.showFullPreview = showFullPreview;
    }

    public boolean isAsDialog() {
        return asDialog;
    }
}
