package pl.dorvovio.matrix.view.fragments.contacts;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyravia.m42mobile.R;

import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.utils.Matrix42Fragment;
import pl.dorvovio.matrix.utils.Tools;

/**
 * The contacts section. Phones show the list alone (a tap opens the contact in its own screen);
 * tablets show the list beside the detail pane, which the list tells about each tap.
 */
public class ContactsFragment extends Matrix42Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contactsFragment = inflater.inflate(R.layout.contacts_fragment, container, false);

        // The list goes in first, so the stored contacts are read before the detail pane picks the
        // contact it shows first.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        ContactsListFragment contactsListFragment = new ContactsListFragment();
        transaction.replace(R.id.contact_list_fragment, contactsListFragment);
        if (Tools.isTablet(getActivity())) {
            contactsFragment.findViewById(R.id.contact_details_fragment).setVisibility(View.VISIBLE);
            ContactDetailFragment contactDetailFragment = new ContactDetailFragment();
            contactsListFragment.setContactItemClickListener(contactDetailFragment);
            transaction.replace(R.id.contact_details_fragment, contactDetailFragment);
        }
        transaction.commit();
        return contactsFragment;
    }

    @Override
    public boolean isLoading() {
        return DataContext.contacts.isLoadingOnProgress();
    }
}
