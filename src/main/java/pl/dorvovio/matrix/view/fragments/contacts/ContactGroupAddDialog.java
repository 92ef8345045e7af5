/*
 * Dialog for creating a contact group, built entirely by init from the constructor. Done looks up
 * the typed name through the activity's getGroupId, and a non-null id rejects it as a duplicate.
 * Otherwise, a name that is not blank is written into the given model, passed to tryAddGroup, and
 * the dialog closes. A text watcher keeps done disabled and grey while the field holds only
 * whitespace.
 */
package pl.dorvovio.matrix.view.fragments.contacts;

import android.app.Dialog;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.design.widget.Snackbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.cyravia.mcm.R;
import com.rengwuxian.materialedittext.MaterialEditText;

import pl.dorvovio.matrix.model.contacts.ContactGroup;
import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.view.activities.contacts.ContactGroupManagementActivity;

public class ContactGroupAddDialog extends Dialog {
	private ContactGroup model = null;
	private MaterialEditText nameEt = null;
	private TextView done = null; 
	private TextView cancel = null;
	private TextView title = null;
	private ContactGroupManagementActivity context = null;
	/**
	 * Both fonts are loaded from assets once in init; the null checks skip reloading if a font is
	 * already set.
	 */
	private Typeface regularFont, mediumFont;
	private int layout;
	
	public ContactGroupAddDialog(ContactGroupManagementActivity context, int layout, ContactGroup model, int theme) {
		super(context, theme);
		this.layout = layout;
		this.context = context;
		this.model = model;
		init();
	}

	private void init() {
		setContentView(layout);
		if (regularFont == null) {
			regularFont = Typeface.createFromAsset(
					getContext().getResources().getAssets(), "Roboto-Regular.ttf");
		}

		if (mediumFont == null) {
			mediumFont = Typeface.createFromAsset(
					getContext().getResources().getAssets(), "Roboto-Medium.ttf");
		}
		
		title = (TextView) findViewById(R.id.dialog_title);
		title.setText(com.cyravia.m42mobile.R.string.add_new_group);
		setTypeface(title, mediumFont);

		nameEt = (MaterialEditText) findViewById(com.cyravia.m42mobile.R.id.contact_group_name_et);
		
		done = (TextView) findViewById(com.cyravia.m42mobile.R.id.add_group_ok);
		done.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String name = nameEt.getText().toString();
				// The duplicate lookup uses the name exactly as typed, before any trimming.
				String id = context.getGroupId(name);
				
				// The duplicate check comes before the blank check, so "  " first goes to
				// getGroupId and gets the empty-name message only if no id comes back.
				if(id == null) {
					// Doesn't exist
					if(!name.trim().equals("")) {
						// Everything is ok
						model.setName(name);
						// The caller's model object is changed in place before the activity
						// receives it.
						context.tryAddGroup(model);
						ContactGroupAddDialog.this.dismiss();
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
				ContactGroupAddDialog.this.dismiss();
			}
		});
		
		setTypeface(nameEt, regularFont);
		setTypeface(cancel, mediumFont);
		setTypeface(done, mediumFont);
		
		TextWatcher textWatcher = new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Example: "  " trims to empty, so done turns grey and disabled; "a" gives the
				// theme color and enables it.
				if(!s.toString().trim().isEmpty()) {
					done.setTextColor(Tools.getThemeColor(getContext(), 100));
					done.setEnabled(true);
				} else {
					done.setTextColor(getContext().getResources().getColor(com.cyravia.m42mobile.R.color.m42_light_grey));
					done.setEnabled(false);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		};
		nameEt.addTextChangedListener(textWatcher);
		
		// The watcher fires only on edits, so the empty field's starting state is set here:
		// setColors greys done and the next line disables it.
		setColors();
		done.setEnabled(false);
	}
	
	private void setColors(){
		int color = Tools.getThemeColor(context, 100);
		done.setTextColor(getContext().getResources().getColor(com.cyravia.m42mobile.R.color.m42_light_grey));
		cancel.setTextColor(color);
		nameEt.setPrimaryColor(color);
	}
	
	/**
	 * ORs the subpixel flag into the existing paint flags so no other flag is cleared, then
	 * applies the font.
	 */
	private void setTypeface(TextView text, Typeface t) {
		int flags = text.getPaintFlags();
		flags |= Paint.SUBPIXEL_TEXT_FLAG;
		text.setPaintFlags(flags);
		text.setTypeface(t);
	}
}
