/*
 * Hosts a single contact detail fragment on phone-sized screens. It reads the serialized contact
 * from the launching intent, leaves at once with a short message if there is none, and otherwise
 * adds the fragment under a fixed tag. The toolbar's up arrow goes through the same back path as
 * the hardware key, so both play the slide-out animation.
 */
package pl.dorvovio.matrix.view.activities.contacts;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.cyravia.m42mobile.R;

import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.model.contacts.ContactsModel;
import pl.dorvovio.matrix.utils.DialogDemoActionBarActivity;
import pl.dorvovio.matrix.view.fragments.contacts.ContactDetailFragment;

/**
 * One colleague on a phone: the contact detail (call, mail, navigate, add to the phone book) of the
 * contact passed in SELECTED_CONTACT.
 */
public class ContactDetailActivity extends DialogDemoActionBarActivity {

    /** Extra with the ContactsModel to show. */
    public static final String SELECTED_CONTACT = "selectedContact";
    /**
     * Tag used to find a fragment the manager restored, so a rotation does not add a second copy
     * on top of it.
     */
    private static final String DETAIL_TAG = "ContactDetailFragment";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_detail_activity);
        // Sets the shared DataContext flag on every creation, re-creations included.
        DataContext.isInApp = true;
        getToolbar();

        // A missing extra gives null, which the branch below turns into a message and an early
        // finish.
        ContactsModel contact = (ContactsModel) getIntent().getSerializableExtra(SELECTED_CONTACT);
        if (contact == null) {
            Snackbar.make(getWindow().getDecorView().findViewById(android.R.id.content), R.string.item_not_found, Snackbar.LENGTH_SHORT).show();
            // The activity finishes before any fragment is added, so an empty detail is not shown.
            finish();
            return;
        }
        // After a re-creation the fragment manager brings the detail back by itself.
        if (getSupportFragmentManager().findFragmentByTag(DETAIL_TAG) == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.contact_details_fragment, ContactDetailFragment.getInstance(contact), DETAIL_TAG).commit();
        }
    }

    /**
     * The result is not used by onCreate; the title is the general contacts title, not the
     * contact's name.
     */
    private Toolbar getToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.fragment_title_contacts));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        return toolbar;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super so the slide animation replaces the default one for the closing
        // transition.
        overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }
}
