/*
 * Detail filter page that chooses either an item type (all, files or folders) or a single file
 * format. onCreate rebuilds the Filter's format map from the formats of non-folder items of active
 * users in Realm. onCreateView then adds one radio row per format under the three fixed rows and
 * checks the row that matches the Filter. Every tap clears all rows and all format flags, then
 * writes item type 0, 1 or 2, or -1 with one format flagged true, back to the shared Filter.
 * setFilter must be called before onCreate.
 */
package com.cyravia.mcm.fragments.filter;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.balysv.materialripple.MaterialRippleLayout;
import com.cyravia.mcm.R;
import com.cyravia.mcm.controls.TextWithRadioButton;
import com.cyravia.mcm.model.Filter;
import com.cyravia.mcm.model.Item;
import com.cyravia.mcm.utils.Tools;
import com.cyravia.mcm.utils.realm.RealmConfig;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.LinkedHashMap;
import java.util.Map;

public class FilterFileTypeFragment extends Fragment implements TextWithRadioButton.ClickListener {

    private TextWithRadioButton typeAll;
    private TextWithRadioButton typeFile;
    private TextWithRadioButton typeFolder;
    private LinearLayout fileFormatList;
    /**
     * Returned by getInstance, which creates it on first use and hands back the same object
     * afterwards.
     */
    private static FilterFileTypeFragment fragment;

    private Filter filter;

    public static FilterFileTypeFragment getInstance() {
        if (fragment == null) {
            fragment = new FilterFileTypeFragment();
        }
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Realm sorts by the stored format before it is upper-cased, and the LinkedHashMap keeps
        // that order. Duplicate formats collapse to one key, and every flag starts false.
        Realm realm = Realm.getInstance(RealmConfig.getConfig(getActivity()));
        RealmResults<Item> result = realm.where(Item.class)
                .equalTo("folderFlag", false)
                .equalTo("user.active", true)
                .findAllSorted("format", Sort.ASCENDING);
        LinkedHashMap<String, Boolean> temp = new LinkedHashMap<>();
        filter.getFileTypes();
        for (Item item : result) {
            temp.put(item.getFormat().toUpperCase(), false);
        }
        // keep previous selections for formats that still exist
        for (Map.Entry<String, Boolean> e : filter.getFileTypes().entrySet()) {
            // A previous key is kept only if the current query also produced it, and removing and
            // re-adding moves it to the end of the map. For example, temp {DOC:false, PDF:false}
            // and previous {PDF:true} give {DOC:false, PDF:true}, while a previous key absent from
            // Realm is dropped.
            if (temp.get(e.getKey()) != null) {
                temp.remove(e.getKey());
                temp.put(e.getKey(), e.getValue());
            }
        }
        // The map is replaced before onCreateView runs, so the rows built there reflect it.
        filter.setFileTypes(temp);
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewFragment = inflater.inflate(R.layout.filter_file_type_fragment, container, false);
        inflateControlls(viewFragment);
        fillControls();
        return viewFragment;
    }

    private void inflateControlls(View viewFragment) {
        typeAll = (TextWithRadioButton) viewFragment.findViewById(R.id.file_type_all);
        typeFile = (TextWithRadioButton) viewFragment.findViewById(R.id.file_type_file);
        typeFolder = (TextWithRadioButton) viewFragment.findViewById(R.id.file_type_folder);

        ColorStateList colorStateList = new ColorStateList(
                new int[][]{
                        new int[]{-android.R.attr.state_checked},
                        new int[]{android.R.attr.state_checked}
                },
                new int[]{

                        Color.BLACK,
                        Tools.getThemeColor(getContext(), 50)
                }
        );
        // Same black and theme-color tint as the sort radios on the main filter page.
        typeAll.setRatioColor(colorStateList);
        typeFile.setRatioColor(colorStateList);
        typeFolder.setRatioColor(colorStateList);

        typeAll.addClickListener(this);
        typeFile.addClickListener(this);
        typeFolder.addClickListener(this);

        addRippleEffect(typeAll);
        addRippleEffect(typeFile);
        addRippleEffect(typeFolder);

        fileFormatList = (LinearLayout) viewFragment.findViewById(R.id.file_format_list);

        for (Map.Entry<String, Boolean> e : filter.getFileTypes().entrySet()) {
            TextWithRadioButton txtRadioView = new TextWithRadioButton(getActivity());
            txtRadioView.setRatioColor(colorStateList);
            // Generated ids never match the three fixed row ids, so onClick treats these rows as
            // formats.
            txtRadioView.setId(View.generateViewId());
            txtRadioView.addClickListener(this);
            // The empty format key is shown as the empty_format label; onClick, setItemFormat and
            // clearChecked map that label back to "" before touching the map.
            if (e.getKey().isEmpty()) {
                txtRadioView.setText(getResources().getString(R.string.empty_format));
            } else {
                txtRadioView.setText(e.getKey());
            }
            txtRadioView.setChecked(e.getValue());
            fileFormatList.addView(txtRadioView);
        }
        // Ripples are added after all rows exist. Afterwards each child of fileFormatList is a
        // MaterialRippleLayout holding the row at index 0, which setItemFormat and clearChecked
        // rely on.
        for (int i = 0; i < fileFormatList.getChildCount(); i++) {
            addRippleEffect(fileFormatList.getChildAt(i));
        }

    }

    public void fillControls() {
        setItemType(filter.getItemType());
    }

    private void addRippleEffect(View view) {
        MaterialRippleLayout.on(view)
                .rippleOverlay(true)
                .rippleAlpha(0.2f)
                .rippleColor(0xFF585858)
                .rippleHover(true)
                .create();
    }

    public void setFilter(Filter filter) {
        this.filter = filter;
    }

    @Override
    public void onClick(String text, int id) {
        // clearChecked resets every row and sets every format flag to false, so at most one format
        // is true afterwards. For example, tapping "PDF" stores item type -1 with PDF:true and all
        // other formats false.
        clearChecked();

        if (id == R.id.file_type_all) {
            filter.setItemType(0);
        } else if (id == R.id.file_type_file) {
            filter.setItemType(1);
        } else if (id == R.id.file_type_folder) {
            filter.setItemType(2);
        } else {
            filter.setItemType(-1);
            if (text.equals(getResources().getString(R.string.empty_format))) {
                text = "";
            }
            filter.getFileTypes().put(text, true);
        }
        // Re-reads the stored type so that exactly the matching row is checked.
        setItemType(filter.getItemType());
    }

    /**
     * Type -1 checks the format rows whose map entries are true instead; any other value outside 0
     * to 2 leaves every row cleared.
     */
    public void setItemType(int type) {
        if (type != -1) {
            clearChecked();
            if (type == 0) {
                typeAll.setChecked(true);
            } else if (type == 1) {
                typeFile.setChecked(true);
            } else if (type == 2) {
                typeFolder.setChecked(true);
            }
        } else setItemFormat();

    }

    private void setItemFormat() {
        for (Map.Entry<String, Boolean> e : filter.getFileTypes().entrySet()) {
            if (e.getValue()) {
                for (int i = 0; i < fileFormatList.getChildCount(); i++) {
                    // Casting through the ripple wrapper added in inflateControlls; the row text
                    // is compared after mapping the empty_format label back to "".
                    TextWithRadioButton button = (TextWithRadioButton) ((MaterialRippleLayout) fileFormatList.getChildAt(i)).getChildAt(0);
                    String text = button.getText();
                    if (text.equals(getResources().getString(R.string.empty_format))) {
                        text = "";
                    }
                    if (e.getKey().equals(text)) {
                        button.setChecked(true);
                    }
                }
            }
        }
    }

    private void clearChecked() {
        typeAll.setChecked(false);
        typeFile.setChecked(false);
        typeFolder.setChecked(false);


        for (int i = 0; i < fileFormatList.getChildCount(); i++) {
            TextWithRadioButton button;

            // Children that are not ripple wrappers are skipped rather than cast.
            if (fileFormatList.getChildAt(i) instanceof MaterialRippleLayout) {
                button = (TextWithRadioButton) ((MaterialRippleLayout) fileFormatList.getChildAt(i)).getChildAt(0);
            } else {
                continue;
            }

            String text = button.getText();
            if (text.equals(getResources().getString(R.string.empty_format))) {
                text = "";
            }
            button.setChecked(false);
            // Also writes false into the Filter for each row's format, keeping the map and the
            // rows in step.
            filter.getFileTypes().put(text, false);

        }
    }
}
