/*
 * Builds the bottom sheet of create and upload actions for a folder, given either an item id or a
 * site id, and shows it in the bottom sheet of the current DocumentsBaseFragment. Each factory
 * call builds a fresh object and stores it as the shared static instance, which getInstance
 * returns until the next call. show() first finds the option views, then wires this object as
 * their click handler, then hides options for SharePoint site roots, and only then displays the
 * sheet. A sheet state listener makes the sheet go straight from peeked to expanded, and a later
 * drag back down to peeked closes it. Clicks open a folder dialog or a local files picker, or
 * start an activity with the target folder's id.
 */
package com.cyravia.mcm.controls;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.cyravia.mcm.R;
import com.cyravia.mcm.controls.annotatepic.AnnotatePicActivity;
import com.cyravia.mcm.controls.dialog.AddFolderDialog;
import com.cyravia.mcm.fragments.DocumentsBaseFragment;
import com.cyravia.mcm.fragments.FakeAttachmentActivity;
import com.cyravia.mcm.fragments.SourcesFragment;
import com.cyravia.mcm.fragments.local_files.LocalFilesDialogFragment;
import com.cyravia.mcm.model.Item;
import com.cyravia.mcm.model.Site;
import com.cyravia.mcm.utils.realm.RealmConfig;
import com.cyravia.mcm.utils.realm.Utils;

import io.realm.Realm;

public class ManageBottomLayout implements View.OnClickListener {
    private final Activity activity;
    private final View view;
    /**
     * Null when the sheet is built from a site id; the click handlers then fall back to the site
     * as the target folder.
     */
    private final Item item;
    private final Site site;
    private final DocumentsBaseFragment documentsBaseFragment;
    /**
     * True once this sheet has reached EXPANDED, until it is HIDDEN again; it tells the first peek
     * after showing apart from a drag down from expanded.
     */
    private boolean isExpanded;
    /**
     * Replaced by every newInstance call and never cleared here.
     */
    private static ManageBottomLayout instance = null;
    private View createNewFolder_LinearLayout;
    private View createNewPictureFile_LinearLayout;
    private View uploadFile_View;
    private View uploadFileFromLocalFiles_LinearLayout;
    private View uploadFileFromDevice_LinearLayout;
    private View uploadFileFromCamera_LinearLayout;

    private ManageBottomLayout(String itemId) {

        documentsBaseFragment = DocumentsBaseFragment.getInstance();
        activity = documentsBaseFragment.getActivity();
        view = LayoutInflater.from(activity).inflate(R.layout.create_bottom_sheet_layout, documentsBaseFragment.bottomSheet, false);

        final Realm realm = Realm.getInstance(RealmConfig.getConfig(activity));
        // If no item has this id, item is null and the site lookup below gets null.
        item = realm.where(Item.class).equalTo("id", itemId).findFirst();
        site = Utils.getSiteOf(activity, item);
    }


    private ManageBottomLayout(int siteId) {

        documentsBaseFragment = DocumentsBaseFragment.getInstance();
        activity = documentsBaseFragment.getActivity();
        view = LayoutInflater.from(activity).inflate(R.layout.create_bottom_sheet_layout, documentsBaseFragment.bottomSheet, false);

        final Realm realm = Realm.getInstance(RealmConfig.getConfig(activity));
        // Site ids are stored as integers, so the int is boxed for the query.
        site = realm.where(Site.class).equalTo("id", Integer.valueOf(siteId)).findFirst();
        item = null;
    }

    public static ManageBottomLayout newInstance(String itemId){
        instance = new ManageBottomLayout(itemId);
        return instance;
    }

    /**
     * The int goes to the site constructor, so the object is built for a site root and item is
     * null.
     */
    public static ManageBottomLayout newInstance(int itemId){
        instance = new ManageBottomLayout(itemId);
        return instance;
    }

    // Can be null if no instance has been created yet
    public static ManageBottomLayout getInstance(){
        return instance;
    }

    public void show(){

        // Runs on every show(), so views are found and listeners added again each time the sheet
        // is shown.
        createLayout();
        documentsBaseFragment.bottomSheet.showWithSheetView(view);
    }

    public void dismiss(){
        if(documentsBaseFragment.bottomSheet.isSheetShowing())
            documentsBaseFragment.bottomSheet.dismissSheet();
    }

    public void refresh(){

        // Only refreshes the sheet's drawable state; the option visibility set in createLayout is
        // not recomputed.
        documentsBaseFragment.bottomSheet.refreshDrawableState();
    }

    private void createLayout() {
        invokeLayout();
        invokeListeners();
        // Has to run after invokeLayout, because it uses the view fields that invokeLayout fills
        // and that are null before it.
        disableLocalFilesForSharePointRootCatalog();
    }

    private void disableLocalFilesForSharePointRootCatalog() {
        // Only at a SharePoint 2010 or 2013 site root (no item): every upload option and new
        // picture are hidden and only new folder stays visible.
        if(item == null && (site.getType()== Site.Type.SHAREPOINT2010.getValue() || site.getType() == Site.Type.SHAREPOINT2013.getValue())){
            uploadFile_View.setVisibility(View.GONE);
            uploadFileFromLocalFiles_LinearLayout.setVisibility(View.GONE);
            uploadFileFromDevice_LinearLayout.setVisibility(View.GONE);
            uploadFileFromCamera_LinearLayout.setVisibility(View.GONE);
            createNewPictureFile_LinearLayout.setVisibility(View.GONE);
            createNewFolder_LinearLayout.setVisibility(View.VISIBLE);
        }
    }

    private void invokeLayout() {
        createNewFolder_LinearLayout = view.findViewById(R.id.createNewFolder_LinearLayout);
        createNewPictureFile_LinearLayout = view.findViewById(R.id.createNewPictureFile_LinearLayout);
        uploadFile_View = view.findViewById(R.id.uploadFile_View);
        uploadFileFromLocalFiles_LinearLayout = view.findViewById(R.id.uploadFileFromLocalFiles_LinearLayout);
        uploadFileFromDevice_LinearLayout = view.findViewById(R.id.uploadFileFromDevice_LinearLayout);
        uploadFileFromCamera_LinearLayout = view.findViewById(R.id.uploadFileFromCamera_LinearLayout);
    }

    private void invokeListeners() {
        createNewFolder_LinearLayout.setOnClickListener(this);
        createNewPictureFile_LinearLayout.setOnClickListener(this);
        uploadFileFromLocalFiles_LinearLayout.setOnClickListener(this);
        uploadFileFromDevice_LinearLayout.setOnClickListener(this);
        uploadFileFromCamera_LinearLayout.setOnClickListener(this);


        // A new listener is added on every show() and none is removed; each follows its own sheet
        // only, not the sheets shown later (the next one of this button, or a preview's).
        documentsBaseFragment.bottomSheet.addOnSheetStateChangeListener(new BottomSheetLayout.OnSheetStateChangeListener() {
            @Override
            public void onSheetStateChanged(BottomSheetLayout.State state) {
                // Other states are ignored while another view is in the sheet; HIDDEN always goes
                // through so that isExpanded is reset.
                if (state != BottomSheetLayout.State.HIDDEN && documentsBaseFragment.bottomSheet.getSheetView() != view) return;

                if(state == BottomSheetLayout.State.EXPANDED)
                    isExpanded = true;

                // This condition will execute for expanded to collapsed intent
                if(state == BottomSheetLayout.State.PEEKED){
                    if(isExpanded) dismiss();
                    else documentsBaseFragment.bottomSheet.expandSheet();
                }

                if(state == BottomSheetLayout.State.HIDDEN)
                    isExpanded = false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();

        if (i == R.id.createNewFolder_LinearLayout) {
            // At a site root the site is passed as the parent, otherwise the item; the sheet
            // closes after the dialog opens.
            AddFolderDialog dialog = new AddFolderDialog(activity, R.layout.add_folder_dialog, (item==null) ? site : item, R.style.MCMDialogStyle);
            Window window = dialog.getWindow();
            if(window != null){
                // Shrinks the dialog window to its content instead of its default size.
                window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            dialog.show();
            dismiss();
        }
        else if(i == R.id.uploadFileFromLocalFiles_LinearLayout){
            // When SourcesFragment has no instance, nothing happens and the sheet stays open.
            if(SourcesFragment.getInstance() != null) {
                final LocalFilesDialogFragment localFilesDialogFragment = new LocalFilesDialogFragment((item == null) ? site:item);
                localFilesDialogFragment.show(SourcesFragment.getInstance().getChildFragmentManager(), "Dialog Fragment");
                dismiss();
            }
        }
        else if (i == R.id.uploadFileFromDevice_LinearLayout) {
            // Started through an implicit action string; MODE chooses the device chooser and
            // FOLDER holds the item id, or the site id as text at a site root.
            Intent intent = new Intent("com.cyravia.mcm.fragments.FakeAttachmentActivity");
            // Unlike the dialog branches, this branch and the camera and picture branches leave
            // the sheet open.
            intent.putExtra("MODE", FakeAttachmentActivity.Mode.CHOOSER.getId());
            intent.putExtra("FOLDER", (item!=null) ? item.getId():String.valueOf(site.getId()));
            activity.startActivity(intent);
        }
        else if (i == R.id.uploadFileFromCamera_LinearLayout) {
            Intent intent = new Intent("com.cyravia.mcm.fragments.FakeAttachmentActivity");
            intent.putExtra("MODE", FakeAttachmentActivity.Mode.CAMERA.getId());
            intent.putExtra("FOLDER", (item!=null) ? item.getId():String.valueOf(site.getId()));
            activity.startActivity(intent);
        }
        else if(i == R.id.createNewPictureFile_LinearLayout){
            //create a new Picture file here
            Intent annotate_pic_intent = new Intent(activity, AnnotatePicActivity.class);
            // The target is passed with the same rule as FOLDER above: item id, else the site id
            // as a string.
            annotate_pic_intent.putExtra(AnnotatePicActivity.ITEM_ID_ANNOTATE_PIC, (item!=null) ? item.getId():String.valueOf(site.getId()));
            activity.startActivity(annotate_pic_intent);
        }
    }
}
