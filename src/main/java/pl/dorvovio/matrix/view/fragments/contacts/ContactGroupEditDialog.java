/*
 * Dialog for renaming an existing contact group, with the name field prefilled from the model.
 * Done runs the same duplicate and blank checks as the add dialog. On success it renames the model
 * and calls the activity's updateGroupById with the model's id. No text watcher is attached, so
 * done stays enabled and blank input is caught only on click.
 */
package pl.dorvovio.matrix.view.fragments.contacts;

import android.app.Dialog;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.TextView;

import com.cyravia.mcm.R;
import com.rengwuxian.materialedittext.MaterialEditText;

import pl.dorvovio.matrix.model.contacts.ContactGroup;
import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.view.activities.contacts.ContactGroupManagementActivity;

public class ContactGroupEditDialog extends Dialog {
	ContactGroup model = null;
	MaterialEditText nameEt = null;
	TextView title = null;
	TextView done = null; 
	TextView cancel = null;
	ContactGroupManagementActivity context = null;
	private int layout;

	public ContactGroupEditDialog(ContactGroupManagementActivity context, int layout, ContactGroup model, int theme) {
		super(context, theme);
		this.layout = layout;
		this.context = context;
		this.model = model;
		init();
	}

	private void init() {
		setContentView(layout);
		
		title = (TextView) findViewById(R.id.dialog_title);
		title.setText(com.cyravia.m42mobile.R.string.edit_group);
		
		nameEt = (MaterialEditText) findViewById(com.cyravia.m42mobile.R.id.contact_group_name_et);
		// The prefilled current name is what getGroupId checks if done is pressed without edits.
		nameEt.setText(model.getName());
		
		done = (TextView) findViewById(com.cyravia.m42mobile.R.id.add_group_ok);
		done.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String name = nameEt.getText().toString();
				String id = context.getGroupId(name);
				
				if(id == null) {
					// Doesn't exist
					if(!name.trim().equals("")) {
						// Everything is ok
						model.setName(name);
						// The local model and the activity's stored group both get the new name,
						// the latter looked up by id.
						context.updateGroupById(model.getId(), name);
						ContactGroupEditDialog.this.dismiss();
					} else {
						// Name is empty
						Tools.hideKeyboard(v);
						Snackbar.make(context.getWindow().getDecorView().findViewById(android.R.id.content), com.cyravia.m42mobile.R.string.group_name_empty, Snackbar.LENGTH_SHORT).show();
					}
				} else {
					// Group with this name exists
					Tools.hideKeyboard(v);
					Snackbar.make(context.getWindow().getDecorView().findViewById(android.R.id.content), com.cyravia.m42mobile.R.string.group_exists_with_name, Snackbar.LENGTH_SHORT).show();
				}
			}
		});
		
		cancel = (TextView) findViewById(com.cyravia.m42mobile.R.id.add_group_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ContactGroupEditDialog.this.dismiss();
			}
		});
		
		setColors();
	}
	
	private void setColors(){
		int color = Tools.getThemeColor(context, 100);
		// Done starts in the theme color because nothing here disables it while the field is
		// prefilled.
		done.setTextColor(color);
		cancel.setTextColor(color);
		nameEt.setPrimaryColor(color);
	}
}
