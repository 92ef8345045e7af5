/*
 * Lets the user draw arrows, rectangles, freehand strokes and text over a picture, or on a blank
 * background, and then saves the merged result to local storage. Two stacked FabricView layers are
 * used: the back one holds the loaded bitmap or background style and color, and the top one takes
 * the annotations. The floating buttons and toolbar switch the top layer's mode and keep the
 * toolbar items and button highlight in step with it. On back with pending drawings, a save dialog
 * leads to SaveFileTask, which merges both layers and writes the file. After writing, it either
 * marks the existing item as downloaded in Realm or broadcasts the new file for upload.
 */
package com.cyravia.mcm.controls.annotatepic;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.cyravia.mcm.R;
import com.cyravia.mcm.controls.annotatepic.colorpicker.ColorPickerDialog;
import com.cyravia.mcm.controls.annotatepic.colorpicker.ColorPickerSwatch;
import com.cyravia.mcm.controls.floatingactionbutton.FloatingActionButton;
import com.cyravia.mcm.controls.floatingactionbutton.FloatingActionsMenu;
import com.cyravia.mcm.fragments.annotatepic.ChangeThicknessDialogFragment;
import com.cyravia.mcm.fragments.annotatepic.ExitSaveDialogFragment;
import com.cyravia.mcm.fragments.annotatepic.PutFileNameDialogFragment;
import com.cyravia.mcm.fragments.annotatepic.SetTextFragment;
import com.cyravia.mcm.model.Item;
import com.cyravia.mcm.model.Site;
import com.cyravia.mcm.utils.DocumentProgress;
import com.cyravia.mcm.utils.Tools;
import com.cyravia.mcm.utils.realm.RealmConfig;
import com.brivivel.android.lib.common.utils.Log_OC;

import io.realm.Realm;
import io.realm.RealmObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

/**
 * Acts as the listener for its dialogs and for the canvas's undo/redo list changes, so every path
 * back from a dialog lands in a method of this class.
 */
public class AnnotatePicActivity extends AppCompatActivity implements
        ExitSaveDialogFragment.OnFileSave,
        ChangeThicknessDialogFragment.OnThicknessChangeListener,
        SetTextFragment.OnTextPutListener,
        FabricView.OnAddNewListElement,
        PutFileNameDialogFragment.OnFileNameEnteredListener {
    private FloatingActionsMenu floatingActionsMenu;
    private FloatingActionsMenu floatingActionsMenu2;
    /**
     * Top layer that receives all annotation drawing; its bitmap is written over the back layer's
     * bitmap when saving.
     */
    private FabricView fabricView;
    /**
     * Back layer showing the source picture, or a colored and styled background when no picture is
     * given.
     */
    private FabricView fabricView_bck;

    private Bitmap bitmap_from_file;
    /**
     * Id of the floating button currently highlighted, or -1 before any tool has been picked.
     */
    private int prevSelectedAction = -1;

    private ExitSaveDialogFragment exitSaveDialogFragment;
    private String fileName;
    private String fileFormat;
    private String itemID;
    private int siteId;
    /**
     * Upload target sent with the broadcast for a new drawing; init assigns it, and its local
     * variable of the same name only holds the parsed item id.
     */
    private String folderId;
    private static final int PERMISSION_STORAGE = 100;
    /**
     * True when editing an existing picture; init clears it when no file name extra is passed,
     * which switches the activity to a blank drawing saved under a user-chosen name.
     */
    private boolean annotatePic = true;
    public static final String CHANGE_THICKNESS_TAG = "CHANGE_THICKNESS_TAG";
    PutFileNameDialogFragment putFileNameDialogFragment;
    /**
     * Intent extra keys read in init; the launching code must use the same keys.
     */
    public static String FILE_PATH_ANNOTATE_PIC = "annotate_pic_fpath";
    public static String FILE_NAME_ANNOTATE_PIC = "annotate_pic_name";
    public static String ITEM_ID_ANNOTATE_PIC = "item_id";
    public static String FILE_FORMAT_ANNOTATE_PIC = "file_format";

    private int mSelectedColor;
    private Menu menu_2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }


    public void onDrawArrowClick(View view) {
        // Because the second part of the test is only reached in FIGURE mode, this reduces to
        // "figure mode and not rectangle": a second tap on the arrow turns it off, while a tap
        // during rectangle mode switches straight to the arrow.
        if (fabricView.getMode() == FabricView.Mode.FIGURE && (fabricView.getFigure() != FabricView.Figure.RECTANGLE || fabricView.getMode() != FabricView.Mode.FIGURE)) {
            fabricView.setMode(FabricView.Mode.DRAW);
            fabricView.setFigure(FabricView.Figure.NON);
            changeToolbarSettings(FabricView.Mode.DRAW);
            setFloatingActionButtonSelection(R.id.menu_arrow_item, false);

        } else {
            fabricView.setMode(FabricView.Mode.FIGURE);
            fabricView.setFigure(FabricView.Figure.ARROW);
            changeToolbarSettings(FabricView.Mode.FIGURE);
            setFloatingActionButtonSelection(R.id.menu_arrow_item, true);
        }
    }

    public void onDrawRectangleClick(View view) {
        // Mirror of the arrow toggle: a second tap returns to freehand DRAW, and a tap during
        // arrow mode switches to rectangles.
        if (fabricView.getMode() == FabricView.Mode.FIGURE && (fabricView.getFigure() != FabricView.Figure.ARROW || fabricView.getMode() != FabricView.Mode.FIGURE)) {
            fabricView.setMode(FabricView.Mode.DRAW);
            fabricView.setFigure(FabricView.Figure.NON);
            changeToolbarSettings(FabricView.Mode.DRAW);
            setFloatingActionButtonSelection(R.id.menu_rectangle_item, false);
        } else {
            fabricView.setMode(FabricView.Mode.FIGURE);
            fabricView.setFigure(FabricView.Figure.RECTANGLE);
            changeToolbarSettings(FabricView.Mode.FIGURE);
            setFloatingActionButtonSelection(R.id.menu_rectangle_item, true);
        }
    }

    public void onRedoClick(View view) {
        fabricView.redo();
        // Hides redo once nothing is left to redo; onDrawableListForRedoItemAdd shows it again
        // when an undo adds an entry.
        if (fabricView.getDrawableListForRedoSize() == 0)
            ((FloatingActionButton) findViewById(R.id.menu_redo_item))
                    .setVisibility(View.GONE);
    }

    public void onUndoClick(View view) {
        fabricView.undo();
        // Hides undo when no drawn elements remain; onDrawableListItemAdd makes it visible again.
        if (fabricView.getDrawableListSize() == 0)
            ((FloatingActionButton) findViewById(R.id.menu_undo_item))
                    .setVisibility(View.GONE);
    }

    public void onEraseClick(View view) {
        if (fabricView.getMode() != FabricView.Mode.ERASER) {
            // Erasing draws with a transparent color; leaving eraser mode restores the color kept
            // by the view before the switch.
            fabricView.setColor(Color.TRANSPARENT);
            fabricView.setMode(FabricView.Mode.ERASER);
            changeToolbarSettings(FabricView.Mode.ERASER);
            setFloatingActionButtonSelection(R.id.menu_eraser_item, true);

        } else {
            fabricView.setMode(FabricView.Mode.DRAW);
            changeToolbarSettings(FabricView.Mode.DRAW);
            fabricView.setColor(fabricView.getPrev_mColor());
            setFloatingActionButtonSelection(R.id.menu_eraser_item, false);
        }
    }

    public void onTextPutClick(View view) {

        if (fabricView.getMode() == FabricView.Mode.TEXT) {
            fabricView.setMode(FabricView.Mode.DRAW);
            changeToolbarSettings(FabricView.Mode.DRAW);
            setFloatingActionButtonSelection(R.id.menu_enter_text_item, false);
        } else {
            // The dialog replies through onTextPut or onTextPutCancel; the mode is set to TEXT
            // right away so the toolbar shows the font-size items while the dialog is open.
            SetTextFragment options = new SetTextFragment(AnnotatePicActivity.this);
            options.show(getSupportFragmentManager(),
                    "setTextDialogFragmentTag");
            fabricView.setMode(FabricView.Mode.TEXT);
            changeToolbarSettings(FabricView.Mode.TEXT);
            setFloatingActionButtonSelection(R.id.menu_enter_text_item, true);
        }
    }

    public void onBckColorChangeClick(View view) {
        invokeSelectColorDialog(true);
    }

    public void onBckStyleChangeClick(View view) {
        // Cycles the background style through 0, 1 and 2: a mode of 2 wraps to 0, and any other
        // mode goes up by one, so 0 becomes 1 and 1 becomes 2.
        fabricView_bck.setBackgroundMode(fabricView_bck.getmBackgroundMode() % 3 == 2 ? 0 : fabricView_bck.getmBackgroundMode() + 1);
        fabricView_bck.invalidate();
    }


    private void init() {

        if (Build.VERSION.SDK_INT >= 23) {
            // PERMISSION_GRANTED is 0 and a denial is -1, so the sum equals PERMISSION_GRANTED
            // only when both permissions are held.
            int hasWriteExternalStoragePermission = ContextCompat.checkSelfPermission(this, READ_EXTERNAL_STORAGE) +
                    ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE);
            if (hasWriteExternalStoragePermission != PackageManager.PERMISSION_GRANTED) {
                // In every case it requests the permissions and carries on with the setup.
                if (shouldShowRequestPermissionRationale(READ_EXTERNAL_STORAGE) && shouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE)) {
                    requestPermissions(new String[]{READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE}, PERMISSION_STORAGE);
                } else {
                    requestPermissions(new String[]{READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE}, PERMISSION_STORAGE);
                }
            }
        }

        // Reads the launch extras; a null file name selects blank-drawing mode, in which case no
        // bitmap is decoded and the background controls are shown later.
        String filepath = getIntent().getStringExtra(FILE_PATH_ANNOTATE_PIC);
        fileName = getIntent().getStringExtra(FILE_NAME_ANNOTATE_PIC);
        itemID = getIntent().getStringExtra(ITEM_ID_ANNOTATE_PIC);
        fileFormat = getIntent().getStringExtra(FILE_FORMAT_ANNOTATE_PIC);
        if (fileName == null) {
            annotatePic = false;
        }
        // decoding bitmap
        bitmap_from_file = annotatePic ? BitmapFactory.decodeFile(filepath) : null;

        //getting site of the item
        String folderId;
        boolean isRootFolder;
        try {
            // A purely numeric id is a site id, meaning the file goes to that site's root folder;
            // any other id, null included, is treated as an item id.
            int tmpSiteId = Integer.parseInt(itemID);
            folderId = String.valueOf(tmpSiteId);
            isRootFolder = true;
        } catch (NumberFormatException e1) {
            folderId = itemID;
            isRootFolder = false;
        }
        //determine site for upload folder
        Realm realm = Realm.getInstance(RealmConfig.getConfig(this));
        if (isRootFolder) {
            // For a root folder the upload target is built from the site id, for example site 7
            // gives "MCM/7/0"; if the site is not found, the fields keep their defaults.
            RealmObject folderItem = realm.where(Site.class).equalTo("id", Integer.valueOf(folderId)).findFirst();
            if (folderItem != null) {
                Site site = ((Site) folderItem);
                siteId = site.getId();
                this.folderId = "MCM/" + siteId + "/0";
            }
        } else {
            // For a non-numeric id, the site comes from the second path segment of the item id,
            // and the target folder is the item id itself, or empty when no such site exists.
            RealmObject folderItem = realm.where(Item.class).equalTo("id", folderId).findFirst();
            if (folderItem != null) {
                Site site = getSiteOf(((Item) folderItem));
                siteId = site == null ? -1 : site.getId();
                this.folderId = site == null ? "" : ((Item) folderItem).getId();
            }
        }

        // lock the orientation to the picture's aspect
        if (annotatePic && bitmap_from_file != null) {
            // A taller-than-wide picture locks portrait, otherwise landscape, so the image fills
            // the screen in its natural orientation before the layout is set.
            if (bitmap_from_file.getHeight() > bitmap_from_file.getWidth()) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }

        setContentView(R.layout.annotate_pic_activity);

        fabricView = (FabricView) findViewById(R.id.view);
        fabricView_bck = (FabricView) findViewById(R.id.view_bck);
        // Annotation defaults to red so it stands out on a photo; a blank drawing starts in black.
        fabricView.setColor(annotatePic ? Color.RED : Color.BLACK);


        floatingActionsMenu = (FloatingActionsMenu) findViewById(R.id.menu);
        floatingActionsMenu2 = (FloatingActionsMenu) findViewById(R.id.menu2);
        FloatingActionsMenu floatingActionsMenu_bck = (FloatingActionsMenu) findViewById(R.id.menu_bck);
        FloatingActionButton floatingActionButton_redo = (FloatingActionButton) findViewById(R.id.menu_redo_item);
        FloatingActionButton floatingActionButton_undo = (FloatingActionButton) findViewById(R.id.menu_undo_item);

        // Gives every child button of the main and background menus the theme color, which is also
        // the value used to mark a button as not selected.
        for (View view : floatingActionsMenu.getTouchables()) {
            ((FloatingActionButton) view).setmColorNormal(Tools.getThemeColor(this, 100));
        }
        for (View view : floatingActionsMenu_bck.getTouchables()) {
            ((FloatingActionButton) view).setmColorNormal(Tools.getThemeColor(this, 100));
        }
        floatingActionButton_undo.setmColorNormal(Tools.getThemeColor(this, 100));
        floatingActionButton_redo.setmColorNormal(Tools.getThemeColor(this, 100));
        if (!annotatePic) {
            floatingActionsMenu_bck.setVisibility(View.VISIBLE);
        }
        // Expanding or collapsing the main menu toggles the second menu, so both open and close
        // together.
        floatingActionsMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                floatingActionsMenu2.toggle();
            }

            @Override
            public void onMenuCollapsed() {
                floatingActionsMenu2.toggle();
            }
        });

        // The top layer is transparent so the back layer's picture or background shows through
        // while drawing.
        fabricView.setBackgroundColor(Color.TRANSPARENT);
        fabricView_bck.setBackgroundColor(Color.WHITE);
        fabricView.setAlpha(1);
        setUpToolbar();

    }

    private void setUpToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Only the thickness item reports the click as handled; the other cases act but
                // still return false.
                boolean handled = false;
                switch (item.getItemId()) {
                    case R.id.change_thickness: {
                        // The dialog is given the current stroke size and reports the new value
                        // through onThicknessChange.
                        ChangeThicknessDialogFragment changeThicknessDialogFragment = new ChangeThicknessDialogFragment(AnnotatePicActivity.this, fabricView.getSize());
                        changeThicknessDialogFragment.show(getSupportFragmentManager(),
                                CHANGE_THICKNESS_TAG);
                        handled = true;
                        break;
                    }
                    case R.id.change_color: {
                        invokeSelectColorDialog(false);
                        break;
                    }
                    case R.id.inc_text_size: {
                        fabricView.increaseFontSize();
                        break;
                    }
                    case R.id.dec_text_size: {
                        fabricView.decreaseFontSize();
                        break;
                    }
                }

                return handled;
            }


        });
        // The menu is inflated after the listener is set; menu_2 keeps it so changeToolbarSettings
        // can show or hide its items.
        toolbar.inflateMenu(R.menu.annotate_pic_menu);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        menu_2 = toolbar.getMenu();
    }


    private Bitmap overlay(Bitmap bmp1, Bitmap bmp2) {
        // The result takes its size and config from bmp1, draws bmp1 first and bmp2 on top at the
        // origin, so any part of bmp2 beyond bmp1's bounds is cut off.
        Bitmap bmOverlay = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(), bmp1.getConfig());
        Canvas canvas = new Canvas(bmOverlay);
        canvas.drawBitmap(bmp1, new Matrix(), null);
        canvas.drawBitmap(bmp2, new Matrix(), null);
        return bmOverlay;
    }

    private void loadPic() {
        // Stretches the decoded picture to the back layer's current width and height; it does
        // nothing in blank-drawing mode, where no bitmap exists.
        if (fabricView_bck != null && bitmap_from_file != null) {
            fabricView_bck.drawImage(0,
                    0, fabricView_bck.getWidth(), fabricView_bck.getHeight(), bitmap_from_file);
        }
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on every focus change instead of in onCreate, since the back layer's size is needed
        // to draw the picture.
        loadPic();

    }

    @Override
    public void onSave() {
        // An existing picture is saved over its own path at once; a new drawing first asks for a
        // file name and saves from onFileNameEntered.
        exitSaveDialogFragment.dismiss();
        if (annotatePic) {
            SaveFileTask saveFileTask = new SaveFileTask(this);
            // Order matters: the background is passed first and the annotations second, so overlay
            // draws the annotations on top.
            saveFileTask.execute(fabricView_bck.getCanvasBitmap(), fabricView.getCanvasBitmap());
        } else {
            putFileNameDialogFragment = new PutFileNameDialogFragment();
            putFileNameDialogFragment.setFileNameListener(new PutFileNameDialogFragment.OnFileNameEnteredListener() {
                @Override
                public void onFileNameEntered(String fileName) {
                    AnnotatePicActivity.this.onFileNameEntered(fileName);
                }
            });
            putFileNameDialogFragment.show(
                    getFragmentManager(), "putFileNameDialogFragment_tag");
        }
    }

    @Override
    public void onBackPressed() {
        // Only prompts when something has been drawn; with nothing drawn, it closes without
        // saving.
        if (fabricView.getDrawableListSize() > 0) {

            exitSaveDialogFragment = new ExitSaveDialogFragment();
            exitSaveDialogFragment.show(getFragmentManager(), "exitSaveDialogFragment_tag");


        } else finish();

    }

    @Override
    public void onThicknessChange(float size) {
        fabricView.setSize(size);
    }

    @Override
    public void onTextPut(String text) {
        // An empty string is ignored, leaving the view in TEXT mode with nothing placed.
        if (text.length() > 0)
            fabricView.setText(text);

    }

    @Override
    public void onTextPutCancel() {
        // Cancelling the text dialog undoes the switch made in onTextPutClick: the mode goes back
        // to DRAW and the button highlight is cleared.
        fabricView.setMode(FabricView.Mode.DRAW);
        changeToolbarSettings(FabricView.Mode.DRAW);
        setFloatingActionButtonSelection(R.id.menu_enter_text_item, false);
    }

    @Override
    public void onDrawableListItemAdd() {
        ((FloatingActionButton) findViewById(R.id.menu_undo_item))
                .setVisibility(View.VISIBLE);
    }

    @Override
    public void onDrawableListForRedoItemAdd() {

        ((FloatingActionButton) findViewById(R.id.menu_redo_item))
                .setVisibility(View.VISIBLE);
    }

    @Override
    public void onFileNameEntered(String fileName) {
        // Stores the entered name so doInBackground builds the new file's path from it.
        putFileNameDialogFragment.dismiss();
        this.fileName = fileName;
        SaveFileTask saveFileTask = new SaveFileTask(this);
        saveFileTask.execute(fabricView_bck.getCanvasBitmap(), fabricView.getCanvasBitmap());
    }


    /**
     * Async Task to save the annotated picture to a local file
     */
    private class SaveFileTask extends AsyncTask<Bitmap, String, Void> {
        /**
         * The activity is kept for the progress dialog and the Realm and broadcast calls made
         * while saving.
         */
        private Activity context;

        SaveFileTask(Activity context) {
            this.context = context;
        }

        /**
         * Before starting background thread
         * Show Progress Bar Dialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Gets the shared progress helper ready for this activity before the dialog is shown.
            DocumentProgress.getInstance(context);
            DocumentProgress.showProgressDialog(getString(R.string.save_image));
        }

        /**
         * Saving file in background thread
         */
        @Override
        protected Void doInBackground(Bitmap... params) {
            int count;
            try {
                File file_path;
                // When annotating, the item id is the file's relative path and the file is
                // overwritten; a new drawing is placed inside the item's folder as name.jpg.
                if (annotatePic) {
                    // Both double and single backslashes in the id become forward slashes, so
                    // "a\b" resolves to "a/b" under the local root.
                    file_path = new File(Tools.getLocalRootFolder() + itemID.replace("\\\\", "/").replace("\\", "/"));
                } else {
                    fileFormat = "jpg";
                    file_path = new File(Tools.getLocalRootFolder() + itemID.replace("\\\\", "/").replace("\\", "/") + "/" + fileName + "." + fileFormat);
                }
                // Creates the missing parent folders by cutting the absolute path at its last
                // slash.
                if (!file_path.exists()) {
                    int indexTo = file_path.getAbsolutePath().lastIndexOf("/");
                    String subPath = file_path.getAbsolutePath().substring(0, indexTo);
                    File dir = new File(subPath);
                    dir.mkdirs();
                }

                FileOutputStream fos = new FileOutputStream(file_path);
                ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
                Bitmap drawBmp = params[0];
                Bitmap newBmp = params[1];
                Bitmap overlay = overlay(drawBmp, newBmp);
                // A format string containing "png" gives PNG output, anything else JPEG at quality
                // 90; new drawings always have the format "jpg".
                overlay.compress(fileFormat.contains("png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, byteOutputStream);
                byte[] mbitmapdata = byteOutputStream.toByteArray();
                InputStream inputStream = new ByteArrayInputStream(mbitmapdata);
                byte data[] = new byte[128];
                long total = 0;
                int lenghtOfFile = mbitmapdata.length;
                // Copies the encoded bytes to the file in 128-byte chunks, reporting the running
                // percentage: for a 1000-byte image the first chunk reports 12 and the last
                // reports 100.
                while ((count = inputStream.read(data)) > 0) {
                    total += count;
                    // publishing the progress....

                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));

                    // writing data to file
                    fos.write(data, 0, count);
                }

                fos.close();
                // An existing item is marked downloaded so it is not treated as remote-only; a new
                // drawing is broadcast with its site, folder and path so a receiver can upload it.
                if (annotatePic) {
                    Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
                    Item item = realm.where(Item.class).equalTo("id", itemID).findFirst();
                    realm.beginTransaction();
                    item.getFile().setDownloaded(true);
                    realm.copyToRealmOrUpdate(item);
                    realm.commitTransaction();
                    realm.close();
                } else {
                    Intent i = new Intent("uploadFromDevice");
                    i.putExtra("siteId", siteId);
                    i.putExtra("folderId", folderId);
                    i.putExtra("savedPhotoPath", file_path.getAbsolutePath());
                    LocalBroadcastManager.getInstance(context).sendBroadcast(i);
                }

            } catch (IOException e) {
                // On an IO error the stack trace is printed, and onPostExecute still hides the
                // dialog and closes the activity.
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Updating progress bar
         */
        protected void onProgressUpdate(String... progress) {
            // setting progress percentage
            DocumentProgress.setProgress(Integer.parseInt(progress[0]));
        }

        /**
         * After completing background task
         * Dismiss the progress dialog
         **/
        @Override
        protected void onPostExecute(Void filename) {
            // Runs after every save attempt, whether or not it succeeded, and closes the editor.
            DocumentProgress.hideProgressDialog();
            finish();
        }

    }

    /**
     * Shows color in DRAW and FIGURE, thickness in DRAW, FIGURE and ERASER, the text-size items
     * only in TEXT, and nothing in NON.
     */
    private void changeToolbarSettings(FabricView.Mode mode) {

        switch (mode) {

            case NON:
                menu_2.findItem(R.id.change_color).setVisible(false);
                menu_2.findItem(R.id.change_thickness).setVisible(false);
                menu_2.findItem(R.id.inc_text_size).setVisible(false);
                menu_2.findItem(R.id.dec_text_size).setVisible(false);
                break;
            case FIGURE:
                menu_2.findItem(R.id.change_color).setVisible(true);
                menu_2.findItem(R.id.change_thickness).setVisible(true);
                menu_2.findItem(R.id.inc_text_size).setVisible(false);
                menu_2.findItem(R.id.dec_text_size).setVisible(false);
                break;
            case DRAW:
                menu_2.findItem(R.id.change_color).setVisible(true);
                menu_2.findItem(R.id.change_thickness).setVisible(true);
                menu_2.findItem(R.id.inc_text_size).setVisible(false);
                menu_2.findItem(R.id.dec_text_size).setVisible(false);
                break;

            case TEXT:
                menu_2.findItem(R.id.change_thickness).setVisible(false);
                menu_2.findItem(R.id.change_color).setVisible(false);
                menu_2.findItem(R.id.inc_text_size).setVisible(true);
                menu_2.findItem(R.id.dec_text_size).setVisible(true);

                break;

            case ERASER:
                menu_2.findItem(R.id.change_color).setVisible(false);
                menu_2.findItem(R.id.change_thickness).setVisible(true);
                menu_2.findItem(R.id.inc_text_size).setVisible(false);
                menu_2.findItem(R.id.dec_text_size).setVisible(false);
                break;


        }
    }

    private void setFloatingActionButtonSelection(int menu_item, boolean isSelected) {
        FloatingActionButton floatingActionButton = (FloatingActionButton) findViewById(menu_item);
        // A selected button turns light gray and a deselected one goes back to the theme color;
        // only one button at a time stays highlighted.
        floatingActionButton.setmColorNormal(isSelected ? ContextCompat.getColor(this, R.color.m42_light_gray) : Tools.getThemeColor(this, 100));
        // When a different button is chosen, the earlier one is reset, so switching from arrow to
        // eraser leaves only eraser gray.
        if (prevSelectedAction != -1 && prevSelectedAction != menu_item) {
            FloatingActionButton floatingActionButton_old = (FloatingActionButton) findViewById(prevSelectedAction);
            floatingActionButton_old.setmColorNormal(Tools.getThemeColor(this, 100));
        }
        // Saved even on deselection, so the next different selection resets a button that already
        // shows the theme color.
        prevSelectedAction = menu_item;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_STORAGE: {
                // Both permissions are requested together, so only the first result is checked. On
                // denial or an interrupted request, editing is disabled and the background is left in
                // NON mode.
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    floatingActionsMenu.setVisibility(View.GONE);
                    changeToolbarSettings(FabricView.Mode.NON);
                    fabricView.setVisibility(View.GONE);
                    fabricView_bck.setMode(FabricView.Mode.NON);
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void invokeSelectColorDialog(final boolean changeBckColor) {
        // In background mode, the dialog's starting color is read from the top view's background
        // color; otherwise it is the current pen color.
        mSelectedColor = changeBckColor ? fabricView.getBackgroundColor() : fabricView.getColor();
        // The swatches come from a color array resource; the chosen color is also kept in
        // mSelectedColor.
        int[] mColors = getResources().getIntArray(R.array.default_rainbow);
        ColorPickerDialog dialog = ColorPickerDialog.newInstance(R.string.color_picker_default_title,
                mColors, mSelectedColor, 5,
                2);
        dialog.setOnColorSelectedListener(new ColorPickerSwatch.OnColorSelectedListener() {
            @Override
            public void onColorSelected(int color) {
                Log_OC.i("Annotattepic", "Color " + color);
                mSelectedColor = color;
                // A pen color goes to the top layer; a background color goes to the back layer,
                // which is redrawn right away.
                if (!changeBckColor) {
                    fabricView.setColor(color);
                } else {
                    fabricView_bck.setBackgroundColor(color);
                    fabricView_bck.invalidate();
                }
            }
        });

        dialog.show(getFragmentManager(), "color_dialog_test");
    }

    private Site getSiteOf(Item item) {
        // Takes the site id from the second slash-separated part of the item id, so "x/12/y" gives
        // site 12; an id with no numeric second part throws.
        int siteId = Integer.parseInt(item.getId().split("/")[1]);

        Realm realm = Realm.getInstance(RealmConfig.getConfig(this));
        Site s = realm.where(Site.class).equalTo("id", siteId).findFirst();
        // Returns null when no site has that id.
        realm.close();
        return s;
    }
}
