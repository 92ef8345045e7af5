/*
 * Lets the user name a new folder under either a site or an item, and announces the request as a
 * local broadcast. The done button stays disabled until the field holds a non-blank name. On done,
 * an item is first resolved to its site. For a site that is not a Google site,
 * Utils.findTheSameItems must report no match; otherwise a toast is shown and the dialog stays
 * open. When the name passes, a progress dialog is shown, the broadcast is sent and the dialog
 * closes. The folder itself is not created in this class.
 */
package com.cyravia.mcm.controls.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cyravia.mcm.R;
import com.cyravia.mcm.fragments.change_files_directory.DirectoryDialogFragment;
import com.cyravia.mcm.model.Item;
import com.cyravia.mcm.model.Site;
import com.cyravia.mcm.utils.DocumentProgress;
import com.cyravia.mcm.utils.Tools;
import com.cyravia.mcm.utils.realm.Utils;
import com.rengwuxian.materialedittext.MaterialEditText;

import io.realm.RealmObject;

public class AddFolderDialog extends Dialog {

    private MaterialEditText materialEditText_addFolder;
    private Activity activity;
    private Site site;
    private Item item;
    private int layout;

    /**
     * Any object that is not an Item is cast to Site, so another RealmObject type throws
     * ClassCastException. A null object leaves both item and site null.
     */
    public AddFolderDialog(Activity activity, int layout, RealmObject object, int theme) {
        super(activity, theme);
        this.activity = activity;
        this.layout = layout;

        if (object instanceof Item) {
            this.item = (Item) object;
            this.site = null;
        } else {
            this.item = null;
            this.site = (Site) object;
        }

        // Runs last because init reads the layout and activity stored above.
        init();
    }

    private void init() {
        setContentView(layout);

        final int color = Tools.getThemeColor(getContext(), 100);
        final TextView done = (TextView) findViewById(R.id.btn_done);
        TextView back = (TextView) findViewById(R.id.back_button);
        back.setTextColor(color);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        materialEditText_addFolder = (MaterialEditText) findViewById(R.id.materialEditText_addFolder);
        materialEditText_addFolder.setPrimaryColor(color);
        Tools.setCursorColor(materialEditText_addFolder, Tools.getThemeColor(getContext(), 50));
        materialEditText_addFolder.clearFocus();
        materialEditText_addFolder.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Trimmed only for this check, so a name made only of spaces, such as "   ", keeps
                // the button disabled.
                if (charSequence.toString().trim().isEmpty()) {
                    disableAddButton(done);
                } else {
                    done.setTextColor(color);
                    done.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        done.setTextColor(Tools.getThemeColor(getContext(), 50));
        // The button starts disabled, and only the text watcher enables it.
        disableAddButton(done);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The name is sent untrimmed, so " Docs " keeps its spaces.
                String folderName = materialEditText_addFolder.getText().toString();

                if (item != null) {
                    // Looked up again on every click, and this replaces the site field with the
                    // item's site.
                    site = Utils.getSiteFromItem(activity, item.getId());
                }

                // Duplicate names are only checked for non-Google sites
                if (site == null || site.getGoogleSite() != null) {
                    // Also reached when no site is known, so that case skips the duplicate check
                    // too. getInstance is called with the activity before the static
                    // showProgressDialog call.
                    DocumentProgress.getInstance(activity);
                    DocumentProgress.showProgressDialog(activity.getResources().getString(R.string.mcm_creating_folder));
                    sendAddFolderEvent(folderName);
                    dismiss();
                } else {
                    // Zero means no entry with this name was found for the site and item.
                    if (Utils.findTheSameItems(site, item, folderName) == 0) {
                        DocumentProgress.getInstance(activity);
                        DocumentProgress.showProgressDialog(activity.getResources().getString(R.string.mcm_creating_folder));
                        sendAddFolderEvent(folderName);
                        dismiss();
                    } else {
                        Toast.makeText(activity, R.string.folder_exists_in_the_folder, Toast.LENGTH_LONG).show();
                        // The dialog is not dismissed here, so the user can correct the name.
                        Tools.hideKeyboard(materialEditText_addFolder);
                    }
                }
            }
        });
    }

    private void disableAddButton(TextView done) {
        // The Resources.getColor overload that takes a theme exists from API 23; older levels use
        // the single-argument form.
        if (Build.VERSION.SDK_INT >= 23) {
            done.setTextColor(activity.getResources().getColor(R.color.m42_light_grey, activity.getTheme()));
        } else {
            done.setTextColor(activity.getResources().getColor(R.color.m42_light_grey));
        }
        done.setEnabled(false);
    }

    private void sendAddFolderEvent(String folderName) {
        Intent i;
        // The action and the extra key both differ according to whether DirectoryDialogFragment
        // exists and is visible.
        if (DirectoryDialogFragment.getInstance() != null && DirectoryDialogFragment.getInstance().isVisible()) {
            i = new Intent("changeFilesDirectory-addFolder");
            i.putExtra("changeFilesDirectory-folderName", folderName);
        } else {
            i = new Intent("addFolder");
            i.putExtra("folderName", folderName);
        }

        // LocalBroadcastManager delivers the intent only within this app's process.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(i);
    }

}
