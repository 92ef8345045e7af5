/*
 * Serves content URIs of the form TABLE or TABLE/ID from SQLite tables and a view that onCreate
 * builds, so onCreate must run before any other call. table() checks the first path segment and
 * where() narrows the selection to the id segment; query, update and delete all go through both.
 * insert and delete keep related rows in step: an insert fills contact_id or display_name on
 * raw_contacts, and a delete removes dependent data rows before the rows themselves.
 */
package pl.dorvovio.matrix;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

/**
 * Stand-in for the device's phone book (the contacts provider behind ContactsContract, which Robolectric does not
 * have), kept in an in-memory SQLite database; AppScreen registers it under ContactsContract.AUTHORITY. It holds
 * raw_contacts, data and groups with ContactsContract's column names; each raw contact is its own contact (no
 * aggregation), whose display name is that of its StructuredName row. Data is read with the raw contact's
 * contact_id, display_name and lookup key. Deleting a group deletes its memberships.
 */
public class DevicePhoneBook extends ContentProvider {

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // create() always makes a memory-backed database (null only picks the default cursor
        // factory), so every provider instance starts empty.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, account_name TEXT,"
                + " account_type TEXT, deleted INTEGER NOT NULL DEFAULT 0, display_name TEXT)");
        StringBuilder data = new StringBuilder("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER,"
                + " mimetype TEXT, is_primary INTEGER DEFAULT 0, is_super_primary INTEGER DEFAULT 0");
        // Adds data1 to data14 as TEXT and data15 as BLOB, so each kind's columns can be stored
        // under their generic names.
        for (int i = 1; i <= 15; i++) data.append(", data").append(i).append(i == 15 ? " BLOB" : " TEXT");
        db.execSQL(data.append(")").toString());
        db.execSQL("CREATE TABLE groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, group_visible INTEGER DEFAULT 0,"
                + " account_name TEXT, account_type TEXT, deleted INTEGER NOT NULL DEFAULT 0)");
        // Each data row is read with its raw contact's contact_id and display_name, and lookup is
        // only that contact_id as text; the inner join leaves out data rows whose raw_contact_id
        // matches no raw contact.
        db.execSQL("CREATE VIEW data_view AS SELECT data.*, raw_contacts.contact_id AS contact_id, raw_contacts.display_name"
                + " AS display_name, CAST(raw_contacts.contact_id AS TEXT) AS lookup FROM data JOIN raw_contacts"
                + " ON raw_contacts._id = data.raw_contact_id");
        return true;
    }

    /** The table of a content://com.android.contacts/TABLE[/ID] uri. */
    private static String table(Uri uri) {
        String table = uri.getPathSegments().get(0);
        if (!table.equals("raw_contacts") && !table.equals("data") && !table.equals("groups")) {
            throw new IllegalArgumentException("Unknown uri " + uri);
        }
        return table;
    }

    private static String where(Uri uri, String selection) {
        // With no id segment, the caller's selection passes through unchanged, null included.
        if (uri.getPathSegments().size() < 2) return selection;
        // For data/7 with selection "mimetype = ?" this gives "_id = 7 AND (mimetype = ?)"; the
        // parentheses keep an OR in the selection inside the id test.
        String byId = "_id = " + ContentUris.parseId(uri);
        return selection == null ? byId : byId + " AND (" + selection + ")";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = table(uri);
        return db.query(table.equals("data") ? "data_view" : table, projection, where(uri, selection), selectionArgs,
                null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        long id = db.insertOrThrow(table, null, values);
        if (table.equals("raw_contacts")) {
            // Each new raw contact becomes its own contact, so raw contact 3 gets contact_id 3.
            db.execSQL("UPDATE raw_contacts SET contact_id = _id WHERE _id = " + id);
        } else if (table.equals("data") && StructuredName.CONTENT_ITEM_TYPE.equals(values.getAsString("mimetype"))) {
            // Only StructuredName rows set the name, and a later one overwrites an earlier one; a
            // row without DISPLAY_NAME sets it to null.
            db.execSQL("UPDATE raw_contacts SET display_name = ? WHERE _id = ?",
                    new Object[]{values.getAsString(StructuredName.DISPLAY_NAME), values.getAsLong("raw_contact_id")});
        }
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Updates never recompute contact_id or display_name, so editing a StructuredName row here
        // leaves the raw contact's name unchanged.
        return db.update(table(uri), values, where(uri, selection), selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String table = table(uri);
        String where = where(uri, selection);
        // The same selection becomes a subquery, with the same selection args, so dependent rows
        // are found while the parent rows still exist.
        String ids = "SELECT _id FROM " + table + (where == null ? "" : " WHERE " + where);
        if (table.equals("raw_contacts")) {
            db.execSQL("DELETE FROM data WHERE raw_contact_id IN (" + ids + ")", args(selectionArgs));
        } else if (table.equals("groups")) {
            // Removing a group removes only the GroupMembership rows that point at it, not other
            // data.
            db.execSQL("DELETE FROM data WHERE mimetype = '" + GroupMembership.CONTENT_ITEM_TYPE + "' AND "
                    + GroupMembership.GROUP_ROW_ID + " IN (" + ids + ")", args(selectionArgs));
        }
        // The count covers only this table's rows, not the dependent data rows deleted above.
        return db.delete(table, where, selectionArgs);
    }

    private static Object[] args(String[] selectionArgs) {
        // execSQL takes bind arguments as an Object array, so a null selectionArgs becomes an
        // empty one.
        return selectionArgs == null ? new Object[0] : selectionArgs;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
