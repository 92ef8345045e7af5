/*
 * Renames an item through a dialog. The editable field holds the name without its extension, and a
 * separate label shows the extension. Saving appends that label to the edited text and, if the
 * result differs, calls renameItem on the site's service, whose result goes to the listener. A
 * text watcher disables Save while the field is blank.
 */
package com.cyravia.mcm.presenters.action;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cyravia.mcm.R;
import com.cyravia.mcm.model.Item;
import com.cyravia.mcm.model.Site;
import com.cyravia.mcm.rest.ServiceInterface;
import com.cyravia.mcm.rest.SiteServiceFactory;
import com.cyravia.mcm.utils.DocumentProgress;
import com.cyravia.mcm.utils.Tools;
import com.cyravia.mcm.utils.realm.RealmConfig;
import com.cyravia.mcm.utils.realm.Utils;

import io.realm.Realm;

/**
 * Class responsible for renaming the file.
 */
public class Rename implements ActionInterface {
    private ServiceInterface.serviceResultListener listener;
    private Context context;

    public Rename(Context context,ServiceInterface.serviceResultListener listener){
        this.context = context;
        this.listener = listener;
    }

    /**
     * The dialog must be fully built and shown before its buttons are styled or the watcher is
     * attached.
     */
    public void doAction(final Item item) {
        LayoutInflater layoutInflaterAndroid = LayoutInflater.from(context);
        final View view = layoutInflaterAndroid.inflate(R.layout.rename_item, null);

        final AppCompatEditText name = (AppCompatEditText) view.findViewById(R.id.rename_name);
        // The background drawable is mutated so that tinting this field does not recolor other
        // views sharing the drawable.
        name.getBackground().mutate().setColorFilter(Tools.getThemeColor(context, 100), PorterDuff.Mode.SRC_ATOP);
        Tools.setCursorColor(name, Tools.getThemeColor(context, 100));
        final TextView format = (TextView) view.findViewById(R.id.rename_format);

        AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(context, R.style.MCMDialogStyle);
        alertDialogBuilderUserInput.setTitle(R.string.mcm_change_name);
        alertDialogBuilderUserInput.setView(view);
        alertDialogBuilderUserInput.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogBox, int id) {
                // For files with an extension, the label text is appended unchanged, so the
                // extension cannot be edited here. Example: "report" + ".pdf" gives "report.pdf".
                String newName = name.getText().toString() + format.getText();
                // An unchanged name closes the dialog without a server call or progress dialog.
                if(!newName.equals(item.getName())) {
                    // The context must be an Activity for the progress dialog.
                    DocumentProgress.getInstance((Activity)context);
                    DocumentProgress.showProgressDialog(context.getResources().getString(R.string.mcm_renaming_item));
                    Site site = Utils.getSiteFromItem(context, item.getId());
                    ServiceInterface service = SiteServiceFactory.getService(site);
                    service.setContext(context);
                    service.setListener(listener);
                    service.renameItem(item,newName);
                }
                dialogBox.dismiss();
            }
        });
        alertDialogBuilderUserInput.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogBox, int id) {
                Tools.hideKeyboard(view);
                dialogBox.dismiss();
            }
        });

        final AlertDialog dialog =  alertDialogBuilderUserInput.create();
        String itemName = item.getName();
        if (item.isFolderFlag()) {
            name.setText(itemName);
            format.setVisibility(View.GONE);
        }
        else {
            // The split is made at the last dot. Example: "report.final.pdf" gives the name
            // "report.final" and the format ".pdf".
            int dotPosition = itemName.lastIndexOf(".");
            if (dotPosition > -1) {
                name.setText(itemName.substring(0, dotPosition));
                format.setText(itemName.substring(dotPosition, itemName.length()));
            } else {
                name.setText(itemName);
                format.setVisibility(View.GONE);
            }
        }
        dialog.show();

        // getButton returns the buttons only once the dialog is shown, so this cannot move above
        // show().
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Tools.getThemeColor(context, 100));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Tools.getThemeColor(context, 100));

        // The watcher fires only on edits, so Save starts enabled even though the prefilled name
        // is never blank.
        TextWatcher mTextWatcher = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Whitespace-only input counts as empty and disables Save, turning it grey.
                if (name.getText().toString().trim().isEmpty()) {
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Tools.getColor(context, R.color.m42_light_grey));
                } else {
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Tools.getThemeColor(context, 100));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        name.addTextChangedListener(mTextWatcher);
    }


    /**
     * Writes the new name into the stored copy of the item inside one Realm transaction, then
     * closes the instance.
     */
    private void changeNameInRealm(Item item, String newName){
        Realm myRealm = Realm.getInstance(RealmConfig.getConfig(context));
        myRealm.beginTransaction();
        // A stored Item with this id must already exist, because findFirst returns null when
        // nothing matches.
        Item tmpItem = myRealm.where(Item.class).equalTo("id", item.getId()).findFirst();
        tmpItem.setName(newName);
        myRealm.copyToRealmOrUpdate(tmpItem);
        myRealm.commitTransaction();
        myRealm.close();
    }

}
