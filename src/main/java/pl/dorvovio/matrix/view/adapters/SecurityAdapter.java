/*
 * Builds the security settings list: a header row followed by three lock options, none, PIN and
 * pattern. The rows are created once in the constructor and read through the overridden getCount
 * and getItem. getView marks, with a themed check icon, the option that matches the current user's
 * stored PIN or pattern hash. setColors gives each option row its selection background and ripple
 * color.
 */
package pl.dorvovio.matrix.view.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyravia.m42mobile.R;

import java.util.ArrayList;
import java.util.List;

import pl.dorvovio.matrix.dataManagement.accountManagement.AccountsService;
import pl.dorvovio.matrix.model.ListHeader;
import pl.dorvovio.matrix.model.Security;
import pl.dorvovio.matrix.model.SecurityItem;
import pl.dorvovio.matrix.model.user.realmModel.AppUser;
import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.view.activities.ActivityMediator;
import pl.dorvovio.matrix.view.controls.ripplelinearlayout.RippleLinearLayout;
import pl.dorvovio.matrix.view.fragments.settings.SettingsSecurityFragment;

public class SecurityAdapter extends ArrayAdapter<SecurityItem> {
    private TextView settingTitle = null;
    /**
     * Field initializers run after the super constructor, so getContext() here already returns the
     * context given to the constructor.
     */
    private Context context = getContext();

    List<SecurityItem> securitiesList = null;

    private LayoutInflater inflater = null;
    private SettingsSecurityFragment.SecurityListener securityListener = null;


    public SecurityAdapter(Context context) {
        // No list or layout goes to ArrayAdapter; the items live in securitiesList and getView
        // inflates its own layouts.
        super(context, 0);
        createSecurityList();
        inflater = LayoutInflater.from(context);
    }

    /**
     * The order matters because getView ties the check logic to positions 1, 2 and 3, so inserting
     * or moving a row changes which option each check describes.
     */
    private void createSecurityList() {
        securitiesList = new ArrayList<>();
        securitiesList.add(new ListHeader(R.string.security_settings_switch));
        securitiesList.add(new Security(R.string.security_settings_none, R.string.my_account_desc, 0, true));
        securitiesList.add(new Security(R.string.security_settings_pin, R.string.my_account_desc, 1, true));
        securitiesList.add(new Security(R.string.security_settings_pattern, R.string.my_account_desc, 2, true));
    }


    @Override
    public int getCount() {
        return securitiesList.size();
    }

    @Override
    public SecurityItem getItem(int position) {
        return securitiesList.get(position);
    }


    /**
     * A row is clickable only when its item's view type equals the ordinal of SETTINGS_ITEM, so
     * reordering RowSettingsType changes which rows respond.
     */
    @Override
    public boolean isEnabled(int position) {
        return getItem(position).getViewType() == RowSettingsType.SETTINGS_ITEM.ordinal();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        SecurityItem item = getItem(position);
        if (item instanceof ListHeader) {
            view = inflater.inflate(R.layout.settings_header, parent, false);
            TextView name = (TextView) view.findViewById(R.id.settings_header_name);
            name.setText(((ListHeader)item).getmHeaderTitle());
        } else {
            view = inflater.inflate(R.layout.settings_security_fragment, parent, false);
            view.setEnabled(true);

            int color = Tools.getThemeColor(context, 100);

            setColors(view, (Security) item);

            settingTitle = (TextView) view.findViewById(R.id.security_fragment);
            ImageView iv = (ImageView) view.findViewById(R.id.ui_security_checked);
            iv.getDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

            // The checkbox drawable is swapped in here, so the tint applied in each branch below
            // is what colors the visible icon.
            iv.setImageDrawable(context.getResources().getDrawable(R.drawable.checkbox_selected));

            settingTitle.setText(((Security) item).getmSettingTitle());

            AppUser appUser = AccountsService.getCurrentUser();

            // Position 1 is the no-lock option: its check shows only when neither a PIN nor a
            // pattern hash is stored, meaning both are null or empty.
            if (position == 1){

                if ((appUser.getPin() != null && !appUser.getPin().isEmpty()) ||
                        appUser.getPatternSha1() != null && !appUser.getPatternSha1().isEmpty()) {

                    iv.setVisibility(View.GONE);

                } else {

                    iv.setVisibility(View.VISIBLE);
                    iv.getDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                }
            }


            // Position 2 is the PIN option, checked when a non-empty PIN is stored.
            if (position == 2){

                if (appUser.getPin() != null && !appUser.getPin().isEmpty()) {

                    iv.setVisibility(View.VISIBLE);
                    iv.getDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

                } else {

                    iv.setVisibility(View.GONE);

                }
            }

            // Position 3 is the pattern option, checked when a non-empty pattern hash is stored;
            // when both are stored, rows 2 and 3 both show a check.
            if (position == 3){

                if (appUser.getPatternSha1() != null && !appUser.getPatternSha1().isEmpty()) {

                    iv.setVisibility(View.VISIBLE);
                    iv.getDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

                } else {

                    iv.setVisibility(View.GONE);

                }
            }
        }
        return view;
    }

    /**
     * On tablets the selected row gets the theme color fetched with 50. That state is added before
     * the transparent catch-all because StateListDrawable takes the first match. On phones every
     * state is transparent.
     */
    private void setColors(View convertView, Security security) {
        View wrapper = convertView.findViewById(R.id.ui_security_wrapper);
        StateListDrawable states = new StateListDrawable();
        if (Tools.isTablet(ActivityMediator.getInstance().getActivity())) {
            states.addState(new int[]{android.R.attr.state_selected}, getColorDrawable(Tools.getThemeColor(context, 50)));
        }

        states.addState(new int[]{}, getColorDrawable(context.getResources().getColor(android.R.color.transparent)));

        wrapper.setBackground(states);

        RippleLinearLayout ripple = (RippleLinearLayout) convertView.findViewById(android.support.design.R.id.container);
        ripple.setEffectColor(Tools.getThemeColor(context, 50));
    }

    private static Drawable getColorDrawable(int colorCode) {
        return new ColorDrawable(colorCode);
    }

    public void setListener(SettingsSecurityFragment.SecurityListener securityListener) {
        this.securityListener = securityListener;
    }

    /**
     * isEnabled compares item view types to these ordinals, so the order of the constants matters.
     */
    public enum RowSettingsType {
        SETTINGS_ITEM,
        SETTINGS_HEADER
    }
}
