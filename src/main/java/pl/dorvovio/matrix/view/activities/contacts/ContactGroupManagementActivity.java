/*
 * Lets the user manage groups in the device's local contacts provider and copy the downloaded
 * colleague list into one of them. Every provider call goes through runWithContactsPermission,
 * which runs it at once or parks it in pendingAction until onRequestPermissionsResult. The check
 * and synced marks live on the ContactGroup objects in DataContext.contacts, while syncCategoryId
 * and syncMerge mirror the preferences. loadGroups rebuilds that list from the provider and
 * updateState redraws from it. A sync started here is remembered in syncingGroup, and
 * onGroupSyncListener saves it as the new synced group only if the task marked it synced.
 */
package pl.dorvovio.matrix.view.activities.contacts;

import android.Manifest;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract.Groups;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.cyravia.m42mobile.R;
import com.cyravia.mcm.controls.matierialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.List;

import pl.dorvovio.matrix.dataManagement.sectionManagement.ContactSection;
import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.model.contacts.ContactGroup;
import pl.dorvovio.matrix.services.contacts.ContactsSyncTask;
import pl.dorvovio.matrix.utils.DialogDemoActionBarActivity;
import pl.dorvovio.matrix.utils.obscuredSharedPreferences.ObscuredSharedPreferences;
import pl.dorvovio.matrix.view.adapters.ContactsGroupAdapter;
import pl.dorvovio.matrix.view.fragments.contacts.ContactGroupAddDialog;
import pl.dorvovio.matrix.view.fragments.contacts.ContactGroupEditDialog;

/**
 * Syncs the colleagues into the phone book. The screen lists the groups of the device's own
 * (account-less) phone book, where ContactsOperations writes the contacts; groups can be added,
 * renamed and deleted, one is chosen and ContactsSyncTask copies every contact into it. The group of
 * the last finished sync and the merge choice are kept in the "Contacts Sync" preferences.
 */
public class ContactGroupManagementActivity extends DialogDemoActionBarActivity implements ContactSection.GroupSyncListener {

    public static final String PREFERENCES = "Contacts Sync";
    /**
     * Stored values are looked up by these exact key strings, so changing them would make earlier
     * saved choices unreadable.
     */
    public static final String PREF_GROUP_ID = "CetegoryId";
    public static final String PREF_MERGE = "ContactMerge";
    /**
     * Request code that routes the permission answer to the branch in onRequestPermissionsResult.
     */
    private static final int PERMISSION_CONTACTS = 200;

    private ContactsGroupAdapter adapter = null;
    private TextView emptyView = null;
    private TextView statusView = null;
    private CheckBox mergeBox = null;
    private Button addButton = null;
    private Button syncButton = null;
    private View progress = null;
    /**
     * Bound to the main looper so sync-end handling runs on the UI thread, whichever thread
     * reports it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * What waits for the contacts permission; run once the user grants it.
     */
    private Runnable pendingAction = null;
    /**
     * The group of the sync this screen started, until that sync ends.
     */
    private ContactGroup syncingGroup = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_group_management_activity);
        DataContext.isInApp = true;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.contact_groups_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        progress = findViewById(R.id.progress);
        emptyView = (TextView) findViewById(R.id.contact_groups_empty);
        statusView = (TextView) findViewById(R.id.contact_groups_status);
        mergeBox = (CheckBox) findViewById(R.id.contact_groups_merge);
        // The checkbox starts from the merge choice in DataContext, which saveSyncSettings keeps
        // up to date.
        mergeBox.setChecked(DataContext.syncMerge);
        addButton = (Button) findViewById(R.id.contact_groups_add);
        syncButton = (Button) findViewById(R.id.contact_groups_sync);

        GridView grid = (GridView) findViewById(R.id.contact_groups_grid);
        adapter = new ContactsGroupAdapter(this, R.layout.contact_group_item);
        grid.setAdapter(adapter);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new group has no id yet; it gets one only when addGroup inserts it into the
                // provider.
                new ContactGroupAddDialog(ContactGroupManagementActivity.this, R.layout.contact_group_dialog,
                        new ContactGroup(), R.style.M42_DialogFragment).show();
            }
        });
        syncButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSync();
            }
        });

        // Registers for the start, end and progress callbacks of the contact sync.
        DataContext.contacts.setOnGroupSyncListener(this);
        // The sync copies the whole contact list, which the logon fills only in its filtered form.
        if (DataContext.contacts.getContactFullList().isEmpty() && !DataContext.contacts.isLoadingOnProgress()) {
            // The isLoadingOnProgress check keeps the file from being read while a download is
            // filling the list.
            DataContext.contacts.readFromFile(this);
        }

        // Without permission the groups stay as last known until the user answers, and updateState
        // below still runs now on that list.
        runWithContactsPermission(new Runnable() {
            @Override
            public void run() {
                loadGroups();
            }
        });
        updateState();
    }

    /**
     * Reads the groups of the account-less phone book. The choice of the user survives the reload;
     * without one the group of the last sync is chosen. When the phone book cannot be read, the
     * groups known so far stay.
     */
    private void loadGroups() {
        // The loop does not stop at the first match, so if several groups are checked the last one
        // wins.
        String checkedId = null;
        for (ContactGroup group : DataContext.contacts.getGroupList()) {
            if (group.isChecked()) {
                checkedId = group.getId();
            }
        }
        // 0 means no group has been synced yet. Otherwise the numeric id becomes the provider's
        // string form, e.g. 17 becomes "17", for comparison with the ids read below.
        String syncedId = DataContext.syncCategoryId == 0 ? null : String.valueOf(DataContext.syncCategoryId);
        if (checkedId == null) {
            checkedId = syncedId;
        }

        Cursor cursor = null;
        try {
            // Selects only undeleted groups with no account, ordered by title ignoring case, so
            // "alpha" sorts before "Beta".
            cursor = getContentResolver().query(Groups.CONTENT_URI,
                    new String[]{Groups._ID, Groups.TITLE},
                    Groups.DELETED + "=0 AND " + Groups.ACCOUNT_NAME + " IS NULL AND " + Groups.ACCOUNT_TYPE + " IS NULL",
                    null, Groups.TITLE + " COLLATE NOCASE ASC");
        } catch (RuntimeException e) {
            // A failing query leaves the cursor null, which falls through to the else branch.
            e.printStackTrace();
        }
        if (cursor != null) {
            List<ContactGroup> groups = new ArrayList<ContactGroup>();
            try {
                int idIndex = cursor.getColumnIndex(Groups._ID);
                int titleIndex = cursor.getColumnIndex(Groups.TITLE);
                while (cursor.moveToNext()) {
                    ContactGroup group = new ContactGroup();
                    group.setId(cursor.getString(idIndex));
                    group.setName(cursor.getString(titleIndex));
                    // When the chosen group no longer exists, no row matches checkedId and nothing
                    // ends up checked.
                    group.setChecked(group.getId().equals(checkedId));
                    group.setSynced(group.getId().equals(syncedId));
                    groups.add(group);
                }
            } finally {
                cursor.close();
            }
            DataContext.contacts.setContactGroups(groups);
        } else {
            // The provider could not be read, so the old objects are kept and the choice and
            // synced mark are re-applied to them.
            for (ContactGroup group : DataContext.contacts.getGroupList()) {
                group.setChecked(group.getId().equals(checkedId));
                group.setSynced(group.getId().equals(syncedId));
            }
        }
        adapter.notifyDataSetChanged();
        updateState();
    }

    /**
     * Id of the group with this name (ignoring case and surrounding spaces), or null when there is
     * none.
     */
    public String getGroupId(String name) {
        // A null name finds nothing. Otherwise the match ignores case and outer spaces, e.g. "
        // Team " finds a stored "team".
        if (name == null) {
            return null;
        }
        // The first match in list order is returned, so with duplicate names the earlier group
        // wins.
        for (ContactGroup group : DataContext.contacts.getGroupList()) {
            if (group.getName() != null && group.getName().trim().equalsIgnoreCase(name.trim())) {
                return group.getId();
            }
        }
        return null;
    }

    public void tryAddGroup(final ContactGroup model) {
        runWithContactsPermission(new Runnable() {
            @Override
            public void run() {
                addGroup(model);
            }
        });
    }

    private void addGroup(ContactGroup model) {
        ContentValues values = new ContentValues();
        values.put(Groups.TITLE, model.getName());
        // Inserted as visible and without account, the same kind of group loadGroups selects, so
        // it still appears after a reload.
        values.put(Groups.GROUP_VISIBLE, 1);
        values.putNull(Groups.ACCOUNT_NAME);
        values.putNull(Groups.ACCOUNT_TYPE);
        Uri uri = null;
        try {
            uri = getContentResolver().insert(Groups.CONTENT_URI, values);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        // Both a null result and a thrown exception end here, with the failure message and no
        // change to the list.
        if (uri == null) {
            showMessage(getString(R.string.contact_groups_failed));
            return;
        }
        // The new row id is the last segment of the returned uri, e.g. a uri ending in /42 gives
        // "42".
        model.setId(String.valueOf(ContentUris.parseId(uri)));
        // The group joins the section's list only after the provider has accepted it and given it
        // an id.
        DataContext.contacts.addNewGroup(model);
        adapter.notifyDataSetChanged();
        updateState();
    }

    public void updateGroupById(final String id, final String name) {
        runWithContactsPermission(new Runnable() {
            @Override
            public void run() {
                ContentValues values = new ContentValues();
                values.put(Groups.TITLE, name);
                int updated = 0;
                try {
                    // Matches the row by id. A result of 0 means nothing was renamed, so the list
                    // is reloaded from the provider to show its real state.
                    updated = getContentResolver().update(Groups.CONTENT_URI, values, Groups._ID + "=?", new String[]{id});
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                if (updated == 0) {
                    showMessage(getString(R.string.contact_groups_failed));
                    loadGroups();
                    return;
                }
                // Mirrors the rename in the loaded list instead of querying the provider again.
                for (ContactGroup group : DataContext.contacts.getGroupList()) {
                    if (group.getId().equals(id)) {
                        group.setName(name);
                    }
                }
                adapter.notifyDataSetChanged();
                updateState();
            }
        });
    }

    public void tryUpdateGroup(ContactGroup group) {
        new ContactGroupEditDialog(this, R.layout.contact_group_dialog, group, R.style.M42_DialogFragment).show();
    }

    /**
     * Asks before deleting the group from the phone book; its members stay in the phone book.
     */
    public void tryDeletedGroup(final String id) {
        // If the id is not in the list, the name stays empty and the question shows a blank name.
        String name = "";
        for (ContactGroup group : DataContext.contacts.getGroupList()) {
            if (group.getId().equals(id)) {
                name = group.getName();
            }
        }
        new MaterialDialog.Builder(this)
                .content(getString(R.string.contact_groups_delete_question, name))
                .positiveText(R.string.remove)
                .negativeText(R.string.cancel)
                .callback(new MaterialDialog.Callback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        runWithContactsPermission(new Runnable() {
                            @Override
                            public void run() {
                                deleteGroup(id);
                            }
                        });
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        dialog.cancel();
                    }
                }).show();
    }

    private void deleteGroup(String id) {
        int deleted = 0;
        try {
            // For a non-numeric id, Long.parseLong throws NumberFormatException, a
            // RuntimeException, so the catch also turns that into the failure message.
            deleted = getContentResolver().delete(ContentUris.withAppendedId(Groups.CONTENT_URI, Long.parseLong(id)), null, null);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        if (deleted == 0) {
            showMessage(getString(R.string.contact_groups_failed));
            return;
        }
        // Deleting the group of the last sync resets the saved id to 0, meaning none, and keeps
        // the merge choice.
        if (id.equals(String.valueOf(DataContext.syncCategoryId))) {
            saveSyncSettings(0, DataContext.syncMerge);
        }
        List<ContactGroup> groups = DataContext.contacts.getGroupList();
        // Walks backwards so that removing an entry does not shift the entries still to be
        // checked.
        for (int i = groups.size() - 1; i >= 0; i--) {
            if (groups.get(i).getId().equals(id)) {
                groups.remove(i);
            }
        }
        adapter.notifyDataSetChanged();
        updateState();
    }

    /**
     * Copies all contacts into the chosen group, unless a sync is running or nothing can be synced.
     */
    private void startSync() {
        // The cheap checks come first, each with its own message; permission is requested only
        // once all of them pass.
        if (DataContext.contacts.isContactSync()) {
            showMessage(getString(R.string.contact_groups_sync_running));
            return;
        }
        final ContactGroup group = getCheckedGroup();
        if (group == null) {
            showMessage(getString(R.string.contact_groups_choose));
            return;
        }
        if (DataContext.contacts.getContactFullList().isEmpty()) {
            showMessage(getString(R.string.contact_groups_no_contacts));
            return;
        }
        runWithContactsPermission(new Runnable() {
            @Override
            public void run() {
                boolean merge = mergeBox.isChecked();
                // Saves only the merge choice for now. The group id stays that of the last
                // finished sync until onGroupSyncListener sees this one end.
                saveSyncSettings(DataContext.syncCategoryId, merge);
                // Set before the task starts so the end callback can tell this screen's sync
                // apart.
                syncingGroup = group;
                // The task marks the group synced when it finishes; a cancelled run leaves it so.
                group.setSynced(false);
                // Shows 0% before the first report arrives and disables the sync button.
                showProgress(0);
                ContactsSyncTask task = new ContactsSyncTask(ContactGroupManagementActivity.this, group, merge);
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
    }

    private ContactGroup getCheckedGroup() {
        for (ContactGroup group : DataContext.contacts.getGroupList()) {
            if (group.isChecked()) {
                return group;
            }
        }
        return null;
    }

    /**
     * Told when a sync starts or ends. The task marks the synced group only after this call, so
     * the end is handled once the task has finished.
     */
    @Override
    public void onGroupSyncListener() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Only the end of a sync this screen started is handled here. A start callback, or
                // a sync started elsewhere, only refreshes the views.
                if (!DataContext.contacts.isContactSync() && syncingGroup != null) {
                    ContactGroup group = syncingGroup;
                    syncingGroup = null;
                    if (group.isSynced()) {
                        // The string id is parsed back to an int for the preference, e.g. "42"
                        // gives 42.
                        saveSyncSettings(Integer.parseInt(group.getId()), DataContext.syncMerge);
                        showMessage(getString(R.string.contact_groups_sync_finished, group.getName()));
                    } else if (!isDestroyed()) {
                        // Cancelled: the group of the last finished sync stays the synced one.
                        loadGroups();
                    }
                }
                // The posted runnable can run after the activity is destroyed, so views are
                // touched only while it is alive.
                if (!isDestroyed()) {
                    adapter.notifyDataSetChanged();
                    updateState();
                }
            }
        });
    }

    /**
     * Told the percentage of the running sync, from the task's worker thread.
     */
    @Override
    public void onGroupSyncProgressListener(final int percent) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A report that arrives after the sync ended is dropped, so the progress bar does
                // not reappear.
                if (!isDestroyed() && DataContext.contacts.isContactSync()) {
                    showProgress(percent);
                }
            }
        });
    }

    private void showProgress(int percent) {
        // This never hides the bar; updateState does that once the sync is over.
        progress.setVisibility(View.VISIBLE);
        statusView.setText(getString(R.string.contact_groups_sync_progress, percent));
        syncButton.setEnabled(false);
    }

    /**
     * Buttons, empty message and the status line after the groups or the sync state changed.
     */
    private void updateState() {
        boolean syncing = DataContext.contacts.isContactSync();
        emptyView.setVisibility(DataContext.contacts.getGroupList().isEmpty() ? View.VISIBLE : View.GONE);
        syncButton.setEnabled(!syncing);
        // INVISIBLE rather than GONE keeps the bar's space, so the layout does not jump.
        progress.setVisibility(syncing ? View.VISIBLE : View.INVISIBLE);
        // While a sync runs, the status line keeps the percentage written by showProgress.
        if (!syncing) {
            String status = "";
            // If several groups are marked synced, the last one in the list names the status; if
            // none is, the line stays empty.
            for (ContactGroup group : DataContext.contacts.getGroupList()) {
                if (group.isSynced()) {
                    status = getString(R.string.contact_groups_synced_into, group.getName());
                }
            }
            statusView.setText(status);
        }
    }

    private void saveSyncSettings(int groupId, boolean merge) {
        DataContext.syncCategoryId = groupId;
        DataContext.syncMerge = merge;
        // The DataContext fields take effect at once, and the private preference file, read
        // through ObscuredSharedPreferences, keeps the choice across restarts.
        SharedPreferences sharedPref = new ObscuredSharedPreferences(this, getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE));
        // apply writes in the background and does not block the UI thread.
        sharedPref.edit().putInt(PREF_GROUP_ID, groupId).putBoolean(PREF_MERGE, merge).apply();
    }

    /**
     * Runs the action at once when the contacts may be read and written, otherwise after the user
     * grants it.
     */
    private void runWithContactsPermission(Runnable action) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            action.run();
        } else {
            // Only one action can wait; a second request before the answer replaces the first.
            pendingAction = action;
            // GET_ACCOUNTS is requested as well, but only the first two answers decide the
            // outcome.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                    Manifest.permission.GET_ACCOUNTS}, PERMISSION_CONTACTS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_CONTACTS) {
            // At least the two contacts answers are needed. E.g. [GRANTED, GRANTED, DENIED] counts
            // as granted, but an empty array, as when the request is interrupted, does not.
            boolean granted = grantResults.length >= 2;
            for (int i = 0; i < grantResults.length && i < 2; i++) {
                granted &= grantResults[i] == PackageManager.PERMISSION_GRANTED;
            }
            Runnable action = pendingAction;
            pendingAction = null;
            if (granted) {
                // The groups are read first if the screen could not read them before.
                loadGroups();
                if (action != null) {
                    action.run();
                }
            } else {
                // On denial the waiting action is dropped, and the user has to trigger it again.
                showMessage(getString(R.string.permission_denied));
            }
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void showMessage(String message) {
        // A message for a destroyed activity would have no window to attach to, so it is skipped.
        if (!isDestroyed()) {
            Snackbar.make(getWindow().getDecorView().findViewById(android.R.id.content), message, Snackbar.LENGTH_SHORT).show();
        }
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
        overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }
}
