/*
 * Dialog that asks for a name and stores the current filter settings as a favourite. The
 * constructor keeps the layout, context and calling fragment, then init wires the back, done and
 * name controls. Done compares the trimmed name with every existing favourite. If no name matches,
 * it names the current settings, adds their deepClone to the favourites, saves the list, closes
 * and reruns the fragment's onResume. Otherwise it shows a snackbar and stays open. Done is
 * enabled only while the trimmed name is not empty.
 */
package pl.dorvovio.matrix.view.fragments.service_desk.incident_management.filter;

import android.app.Dialog;
import android.content.Context;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.cyravia.mcm.R;
import com.rengwuxian.materialedittext.MaterialEditText;

import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.model.service_desk.Filter;
import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.view.activities.ActivityMediator;

public class IncidentFilterFavouriteSaveDialog extends Dialog {

    /**
     * Layout resource that init passes to setContentView.
     */
    private int layout = -1;

    private MaterialEditText favouriteName = null;

    private Context context = null;
    /**
     * Fragment whose onResume is called after a favourite is saved.
     */
    Fragment fragment = null;

    public IncidentFilterFavouriteSaveDialog(Context context, int layout, int themeColor, Fragment fragment) {
        super(context, themeColor);
        this.layout = layout;
        this.context = context;
        this.fragment = fragment;
        // init reads layout and context, so both must be assigned before this call.
        init();

    }

    private void init() {
        // Dialog Layout
        setContentView(layout);

        TextView title = (TextView) findViewById(R.id.dialog_title);
        // The layout's views are taken from com.cyravia.m42mobile.R, while the class imports
        // com.cyravia.mcm.R, so these ids must exist in the m42mobile resources.
        title.setText(context.getString(com.cyravia.m42mobile.R.string.favourite_name));

        // Back button
        TextView back = (TextView) findViewById(com.cyravia.m42mobile.R.id.back_button);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // Done button
        final TextView done = (TextView) findViewById(com.cyravia.m42mobile.R.id.btn_done);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // favouriteName is assigned later in init, but clicks only arrive after init has
                // finished.
                String favName = favouriteName.getText().toString().trim();

                boolean noError = true;

                //checks if favourites with this name already exists
                for (Filter f : DataContext.serviceDesk.getFavoritesFilterSettings())
                {
                    // The comparison is exact and case-sensitive, so "Open" and "open" can both be
                    // saved. The loop does not stop early, but one match is enough to block
                    // saving.
                    if(favName.equals(f.getFilterName())) {
                        noError = false;

                     }
                }

                if(noError) {
                    //gets all data from filterSettings and adds it to favouritesFilterSettings
                    Filter favouriteFilter = new Filter();
                    // The name is set on the current settings before the clone, so the stored
                    // favourite carries it. The current settings keep the name as well.
                    DataContext.serviceDesk.getCurrentFilterSettings().setFilterName(favName);
                    favouriteFilter = (Filter) DataContext.serviceDesk.getCurrentFilterSettings().deepClone();
                    DataContext.serviceDesk.getFavoritesFilterSettings().add(favouriteFilter);

                    //uloží list filtrů favouriteFilterSettings
                    DataContext.serviceDesk.saveFilterList(ActivityMediator.getInstance().getActivity());
                    dismiss();
                    // Calling onResume directly, outside the lifecycle, runs the fragment's resume
                    // code again after the save.
                    fragment.onResume();
                } else {
                    // The snackbar is attached to the dialog's content view, and the dialog stays
                    // open so the name can be changed.
                    Snackbar.make(getWindow().getDecorView().findViewById(android.R.id.content), context.getResources().getString(com.cyravia.m42mobile.R.string.name_already_exists), Snackbar.LENGTH_SHORT).show();
                }
            }
        });

        // c colours the enabled done text, the back text and the name field's primary colour.
        int c = Tools.getThemeColor(getContext(), 100);

        TextWatcher favouriteNameTextChangeListener = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Whitespace-only text counts as empty, matching the trim on save: "  " keeps done
                // disabled.
                if(!s.toString().trim().isEmpty()){
                    done.setTextColor(c);
                    done.setEnabled(true);
                }else{
                    done.setTextColor(getContext().getResources().getColor(com.cyravia.m42mobile.R.color.m42_light_grey));
                    done.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        };

        // Done starts grey and disabled because the name field starts empty.
        done.setTextColor(getContext().getResources().getColor(com.cyravia.m42mobile.R.color.m42_light_grey));
        done.setEnabled(false);

        back.setTextColor(c);

        favouriteName = (MaterialEditText) findViewById(com.cyravia.m42mobile.R.id.et_comment);
        favouriteName.setPrimaryColor(c);
        favouriteName.clearFocus();

        favouriteName.addTextChangedListener(favouriteNameTextChangeListener);
    }
}
