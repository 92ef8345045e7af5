/*
 * Builds one dialog whose child container shows a first filter page and, on request, a detail
 * page, all editing the single Filter object given to getInstance. Because every page writes into
 * that shared object, nothing has to be copied back when the dialog closes. The first page is
 * placed without a back stack entry, while each page opened through onChange is added with one,
 * which is what lets the back button step back a page before it closes the dialog. Every way of
 * closing ends in onDismiss, which passes the event on to the caller's listener.
 */
package com.cyravia.mcm.fragments.filter;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyravia.mcm.R;
import com.cyravia.mcm.model.Filter;
import com.cyravia.mcm.utils.Tools;

/**
 * Sort and filter of a listing: FilterContentFragment, whose listener opens the file type and
 * last-modified pages on top of it. The pages write to the Filter at once; back returns to the first
 * page, done closes, and the dismiss listener shows the listing again.
 */
public class FilterDialogFragment extends DialogFragment implements FilterContentFragment.ContentChangeListener {
    private static final String AS_DIALOG_ATTRIBUTE = "asDialog";

    private Filter filter;
    private DialogInterface.OnDismissListener onDismissListener;

    /**
     * Filter and listener are kept in fields, not in the Bundle; only the asDialog flag goes into
     * the arguments.
     */
    public static FilterDialogFragment getInstance(boolean asDialog, Filter filter, DialogInterface.OnDismissListener onDismissListener) {
        FilterDialogFragment f = new FilterDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean(AS_DIALOG_ATTRIBUTE, asDialog);
        f.setArguments(args);
        f.filter = filter;
        f.onDismissListener = onDismissListener;
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean asDialog = getArguments().getBoolean(AS_DIALOG_ATTRIBUTE);
        // The flag picks both the window style and the theme: true gives STYLE_NO_TITLE with
        // M42_DialogFragment, false gives STYLE_NORMAL with the NoTitleBar theme.
        setStyle(asDialog ? DialogFragment.STYLE_NO_TITLE : DialogFragment.STYLE_NORMAL,
                asDialog ? R.style.M42_DialogFragment : R.style.M42_DialogFragment_NoTitleBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewFragment = inflater.inflate(R.layout.wizard_new_source_dialog_fragment, container, false);
        TextView done = (TextView) viewFragment.findViewById(R.id.done_button);
        done.setTextColor(Tools.getThemeColor(getActivity(), 100));
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        viewFragment.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An entry on the child back stack means a detail page is showing, so back pops to
                // the first page; with none, the first page is showing and back closes the dialog.
                if (getChildFragmentManager().getBackStackEntryCount() > 0) {
                    getChildFragmentManager().popBackStack();
                } else {
                    dismiss();
                }
            }
        });

        FilterContentFragment content = FilterContentFragment.newInstance();
        content.setFilter(filter);
        content.setListener(this);
        // No addToBackStack here, so the first page sits at the bottom and the back stack count is
        // zero while it shows.
        getChildFragmentManager().beginTransaction().replace(R.id.container, content).commit();
        return viewFragment;
    }

    @Override
    public void onChange(int fragmentNumber) {
        Fragment page;
        // Any number other than FILE_TYPE_FRAGMENT opens the last-modified page.
        if (fragmentNumber == FilterContentFragment.FILE_TYPE_FRAGMENT) {
            FilterFileTypeFragment fileType = FilterFileTypeFragment.getInstance();
            fileType.setFilter(filter);
            page = fileType;
        } else {
            FilterLastModifiedDateFragment lastModifiedDate = new FilterLastModifiedDateFragment();
            lastModifiedDate.setFilter(filter);
            page = lastModifiedDate;
        }
        // The detail page replaces the first page in the same container; its back stack entry lets
        // popBackStack bring the first page back.
        getChildFragmentManager().beginTransaction().replace(R.id.container, page).addToBackStack(null).commit();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The listener is called without a null check, so getInstance must be given a non-null
        // one.
        onDismissListener.onDismiss(dialog);
    }
}
