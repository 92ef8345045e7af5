/*
 * Creates or updates device contacts from a ContactsModel and files them into a contact group,
 * using Android's ContactsContract provider. Writes are queued as ContentProviderOperation entries
 * in a shared list and sent by commit(), which each write method calls itself. A new contact is
 * written in one batch: a raw contact insert, then data rows that point back to it. The new raw
 * contact id is then read back by a display-name query before the photo and group rows are added.
 */
package pl.dorvovio.matrix.utils.contacts;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentProviderOperation.Builder;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.brivivel.android.lib.common.utils.Log_OC;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import pl.dorvovio.matrix.model.contacts.ContactGroup;
import pl.dorvovio.matrix.model.contacts.ContactsModel;
import pl.dorvovio.matrix.utils.Tools;

public class ContactsOperations{
	
	/**
	 * Queue shared by every write method and emptied by commit; back-references to index 0 assume
	 * the raw contact insert is the first entry of the batch.
	 */
	ArrayList<ContentProviderOperation> operations = null;
	Context con;


	public ContactsOperations(Activity ac){		
		con = ac;
		operations = new ArrayList<ContentProviderOperation>();
	}
	
	@SuppressLint("InlinedApi")
	private String findContact(ContactsModel user) {
		String[] projection = null;
		String selection = ContactsContract.RawContacts.DISPLAY_NAME_PRIMARY
				+ "=? AND " + ContactsContract.RawContacts.DELETED + " =?";
		// Builds first and last name joined by one space, the same form addContactWithBasicData
		// writes with "%s %s", so a contact created here is found again by name; "0" keeps only
		// raw contacts not flagged as deleted.
		String[] selArgs = { user.getFirstName() + " " + user.getLastName(),  "0" };

		Cursor cursor = con.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, projection,
				selection, selArgs, null);

		// A null cursor gives the same null as "not found", so the caller treats the contact as
		// new.
		if (null == cursor) {
			// Oops, something went wrong with my query!
			return null;
		}

		int count = cursor.getCount();
		if (count <= 0) {
			// Found zero contact, so need to insert this one!
			cursor.close();
			return null;
		} else {
			// At least one contact found, take the first one
			cursor.moveToFirst();
			// The match gives the aggregate contact id, not the raw id, so a second query over
			// Data maps it to a RAW_CONTACT_ID.
			int rawIndex = cursor.getColumnIndex(ContactsContract.RawContacts.CONTACT_ID);
			String contactId = cursor.getString(rawIndex);
			cursor.close();
			
			Cursor rawCur = null;
			String rawId = null;
			
			rawCur = con.getContentResolver().query(
					android.provider.ContactsContract.Data.CONTENT_URI,
				    null, 
				    android.provider.ContactsContract.Data.CONTACT_ID + "=? ",
				    new String[]{contactId} , 
				    null
				    );	
			// Takes the first Data row of the aggregate; if several raw contacts are joined, its
			// raw id can differ from the raw contact matched by name.
			if(rawCur.getCount() > 0){
				rawCur.moveToFirst();
				rawId = rawCur.getString(rawCur
						.getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID));
				rawCur.close();
			}
			else
				rawCur.close();
			
			return rawId;
		}
	}
	
	public void createOrUpdateContact(ContactsModel user, boolean needWorkWithGroups, ContactGroup groupModel){
		
		String rawId = findContact(user);
		// groupModel is read before any branch, so it must be non-null even when no group work
		// happens.
		String indexGroup = groupModel.getId();
		
		if(rawId == null){
			// rawId is null here, so every row is an insert linked by back-reference to the raw
			// contact inserted in the same batch.
			addContactWithBasicData(user, rawId);
			// The batch result is not kept, so the new raw id is read back by name; photo and
			// group rows need it.
			rawId = findContact(user);
			if(user.getImagePath() != null && !user.getImagePath().isEmpty())
				addPhotoToContact(user, rawId);
			
			addContactToGroup(indexGroup, rawId);
			
		}else if(needWorkWithGroups){
			
			if(user.getImagePath() != null && !user.getImagePath().isEmpty())
				addPhotoToContact(user, rawId);
			
			addContactToGroup(indexGroup, rawId);
		}	
	}
	
	private Builder createInsertForContact(String rawId, String mimeType){
		Builder co = null;
		// Back-reference 0 fills RAW_CONTACT_ID with the id returned by the first operation of the
		// batch when it is applied.
		if(rawId == null){
			co = ContentProviderOperation.newInsert(android.provider.ContactsContract.Data.CONTENT_URI)
				    .withValueBackReference(
				    		android.provider.ContactsContract.Data.RAW_CONTACT_ID, 
				       0);
		}
		else{
			// With a known raw contact, an existing row of this MIME type yields an update,
			// otherwise an insert.
			if(contactHasMime(rawId, mimeType))
				co = ContentProviderOperation.newUpdate(android.provider.ContactsContract.Data.CONTENT_URI);
			else
				co = ContentProviderOperation.newInsert(android.provider.ContactsContract.Data.CONTENT_URI);
		}
		return co;
	}
		
	private void addContactWithBasicData(ContactsModel user, String rawId) {
		// This data builder is created before the raw contact builder but added to the queue after
		// it, so the raw contact insert still sits at index 0.
		Builder co = createInsertForContact(rawId, null);
		
		Builder builder = ContentProviderOperation.newInsert(RawContacts.CONTENT_URI);
		// Both account columns are null, so the raw contact is not tied to any account.
		builder.withValue(RawContacts.ACCOUNT_TYPE, null 	);
		builder.withValue(RawContacts.ACCOUNT_NAME, null);
		operations.add(builder.build());
		
		co.withValue(
				 StructuredName.MIMETYPE,
				 StructuredName.CONTENT_ITEM_TYPE).withValue(
				StructuredName.DISPLAY_NAME,
				String.format("%s %s", user.getFirstName(),
						user.getLastName()));
		
		operations.add(co.build());
		
		// ------------------------------------------------------ Contact Numbers for Mobile
		
		co = createInsertForContact(rawId, null);
		co.withValue(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
				.withValue(Phone.NUMBER, user.getMobilePhone())
				.withValue(Phone.TYPE, Phone.TYPE_WORK_MOBILE);
		operations.add(co.build());
		
		// ------------------------------------------------------ Contact Work Email 
		
		co = createInsertForContact(rawId, null);
		co.withValue(
				ContactsContract.Data.MIMETYPE,
				ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
				.withValue(ContactsContract.CommonDataKinds.Email.DATA,
						user.getEmail()).withValue(ContactsContract.CommonDataKinds.Email.TYPE,
								ContactsContract.CommonDataKinds.Email.TYPE_WORK);
		
		operations.add(co.build());
		
		// --------------------------------------------- Contact Work Phone
		
		co = createInsertForContact(rawId, null);
		co.withValue(
		ContactsContract.Data.MIMETYPE,
		ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
		.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER,
		user.getBisnessPhone()).withValue(ContactsContract.CommonDataKinds.Phone.TYPE,
		ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
		
		operations.add(co.build());
		
		//-------------------------------------------------------- Contact Organisation
		
		co = createInsertForContact(rawId, null);
		co.withValue(
		ContactsContract.Data.MIMETYPE,
		ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
		.withValue(ContactsContract.CommonDataKinds.Organization.DATA,
		"Northwind Systems")
		.withValue(ContactsContract.CommonDataKinds.Organization.TITLE, user.getJobPosition())
		.withValue(ContactsContract.CommonDataKinds.Organization.TYPE,
		ContactsContract.CommonDataKinds.Organization.TYPE_WORK);
		operations.add(co.build());
		
		//------------------------------------------------------- Contact Address
		
		co = createInsertForContact(rawId, null);
		co.withValue(
		ContactsContract.Data.MIMETYPE,
		ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
		.withValue(ContactsContract.CommonDataKinds.StructuredPostal.STREET,
				user.getStreet())
		.withValue(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE,
				user.getZipCode())
		
		.withValue(ContactsContract.CommonDataKinds.StructuredPostal.CITY,
				user.getCity())
				
		.withValue(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY,
				user.getCountry())
				
		.withValue(
				ContactsContract.CommonDataKinds.StructuredPostal.TYPE,
				ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME);	
				
		operations.add(co.build());
		
		// All seven queued operations go out in one batch, which is what lets the back-references
		// resolve.
		commit();	
	}

	private void addPhotoToContact(ContactsModel user, String rawId){
		
		Bitmap photo_bitmap = null;
		try {
			 // Picasso loads the encoded image path scaled to 256 by 256 and blocks until the
			 // bitmap is ready.
			 photo_bitmap = Picasso.with(con).load(Tools.encodeUrlParams(user.getImagePath())).resize(256, 256).get();
		} catch (IOException e) {
			// Any IOException leaves the bitmap null, so no photo operation is queued.
			Log_OC.i("cont_sync", "Bad Request 400");
			
		};
		// ------------------------------------------------------ Contact Photo
		if(photo_bitmap != null){
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			photo_bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
			boolean contactHasPhoto = false; 
			Builder co = createInsertForContact(rawId, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
			
			int rawContactRef;
			// The raw id must be numeric; parseInt throws NumberFormatException otherwise.
			if(rawId != null)
				rawContactRef = Integer.parseInt(rawId);
			else 
				rawContactRef = 0;
			
			// For a new contact the back-reference to index 0 is set again, as
			// createInsertForContact already did.
			if(rawId == null){
			     co.withValueBackReference(
			    		Data.RAW_CONTACT_ID, 
			    		rawContactRef);
			}else{
				contactHasPhoto = contactHasMime(rawId, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
				 co.withValue(
				    ContactsContract.Data.RAW_CONTACT_ID,rawContactRef);
				
			}
			// When a photo row already exists nothing is queued, so the stored photo stays and the
			// update builder is dropped.
			if(!contactHasPhoto){
				// IS_SUPER_PRIMARY 1 marks this photo as the default across the aggregate contact.
				co.withValue(Data.IS_SUPER_PRIMARY, 1);
				co.withValue(Data.MIMETYPE,
						ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
				co.withValue(ContactsContract.CommonDataKinds.Photo.PHOTO,
			         stream.toByteArray());
				
				operations.add(co.build());
				commit();
			}
		}		
	}

	/**
	 * Returns true when at least one Data row of the raw contact has the given MIME type; the
	 * cursor is closed on both paths.
	 */
	private boolean contactHasMime(String rawId, String mime){
		Cursor rawCur = null;
		rawCur = con.getContentResolver().query(
				android.provider.ContactsContract.Data.CONTENT_URI,
			    null, 
			    android.provider.ContactsContract.Data.RAW_CONTACT_ID + "=? AND "
				+ android.provider.ContactsContract.Data.MIMETYPE + "=?",
			    new String[]{rawId, mime} , 
			    null
			    );
		if(rawCur.getCount() > 0){
			rawCur.close();
			return true;
		}else{
			rawCur.close();
			return false;
		}
	}
	
	public void addContactToGroup(String group, String rawId){
		Builder co = createInsertForContact(rawId, GroupMembership.CONTENT_ITEM_TYPE);
		
		if(rawId != null){
			// An existing membership turns the builder into an update restricted to this raw
			// contact's membership rows, so the contact is moved to the new group instead of
			// gaining a second one.
			if(contactHasMime(rawId, GroupMembership.CONTENT_ITEM_TYPE))
				co.withSelection(Data.RAW_CONTACT_ID + "=? AND " + 
						Data.MIMETYPE + "=? ",
					new String[]{rawId, GroupMembership.CONTENT_ITEM_TYPE});
			else 
			    co.withValue(Data.RAW_CONTACT_ID, rawId);	
		}
		co.withValue(GroupMembership.MIMETYPE,
			   GroupMembership.CONTENT_ITEM_TYPE).withValue(GroupMembership.GROUP_ROW_ID,
			   group);

		operations.add(co.build());
		commit();
	}
	
	/**
	 * The list is cleared after a successful apply and when the provider rejects the batch. When
	 * the apply throws a RemoteException, the queued operations stay and are sent again with the
	 * next commit.
	 */
	public void commit(){
		try {			
			// applyBatch runs the queued operations in list order, so back-references resolve
			// against results of earlier operations in the same batch.
			con.getContentResolver().applyBatch(ContactsContract.AUTHORITY, operations);
			operations = new ArrayList<ContentProviderOperation>();
			
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (OperationApplicationException e) {
			Log_OC.i("cont_sync", "operation exception");
			operations = new ArrayList<ContentProviderOperation>();
			e.printStackTrace();
		}
	}
}
