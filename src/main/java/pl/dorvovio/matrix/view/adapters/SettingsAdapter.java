/*
 * Builds the settings rows from the current accounts, the external settings, the user's lock and
 * the app version, and draws them as headers, clickable items or notes. createSettingsList
 * rebuilds the whole list in a fixed order named by the position constants. It runs in the
 * constructor and again inside every notifyDataSetChanged, so callers refresh the rows by
 * notifying. Rows that should not appear stay in the list with visible set to false: getView draws
 * them at zero height and isEnabled makes them unclickable, so later positions never shift. Each
 * getView inflates a new view; convertView is not reused.
 */
package pl.dorvovio.matrix.view.adapters;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cyravia.m42mobile.R;

import java.util.ArrayList;
import java.util.List;

import pl.dorvovio.matrix.dataManagement.accountManagement.AccountsService;
import pl.dorvovio.matrix.dataManagement.accountManagement.ExternalSettingsManager;
import pl.dorvovio.matrix.model.account.Account;
import pl.dorvovio.matrix.model.account.AccountType;
import pl.dorvovio.matrix.model.account.ServiceStoreAccount;
import pl.dorvovio.matrix.model.externalSettings.ExternalSettingsKeys;
import pl.dorvovio.matrix.model.settings.ListHeader;
import pl.dorvovio.matrix.model.settings.SettingsItem;
import pl.dorvovio.matrix.model.user.realmModel.AppUser;
import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.view.activities.ActivityMediator;
import pl.dorvovio.matrix.view.controls.ripplelinearlayout.RippleLinearLayout;
import pl.dorvovio.matrix.view.fragments.settings.SettingsListFragment;

/**
 * The settings list. The rows are fixed, because SettingsListFragment and SettingsDetailFragment
 * act on the list position: headers at 0, 5, 7 and 11, the accounts at 1 to 3 (shown only when the
 * account exists), add account at 4, user interface at 6, security at 9, device information at 13
 * and about at 14. Rows 8, 10 and 12 are notes that cannot be clicked (10 only when the
 * administrator set the app lock). The rows are built again on every notifyDataSetChanged, so they
 * follow the accounts and the lock.
 */
public class SettingsAdapter extends ArrayAdapter<SettingsItem> {

    /**
     * Positions in the list that createSettingsList builds, so the order of its add calls must
     * match. Notes 8, 10 and 12 have no constant.
     */
    public static final int ACCOUNTS_HEADER = 0;
    public static final int SERVICE_STORE_ACCOUNT = 1;
    public static final int WORKSPACE_ACCOUNT = 2;
    public static final int SILVERBACK_ACCOUNT = 3;
    public static final int ADD_ACCOUNT = 4;
    public static final int GENERAL_HEADER = 5;
    public static final int USER_INTERFACE = 6;
    public static final int SECURITY_HEADER = 7;
    public static final int SECURITY = 9;
    public static final int INFORMATION_HEADER = 11;
    public static final int DEVICE_INFO = 13;
    public static final int ABOUT = 14;

    private LayoutInflater inflater = null;
    /**
     * Field initializers run after super(context, 0), so getContext() already returns the
     * constructor's context here.
     */
    private Context context = getContext();
    private List<SettingsItem> settingsList = null;
    private SettingsListFragment.SettingsListener settingsListener = null;

    /**
     * No list is given to ArrayAdapter; getCount and getItem are overridden to read settingsList
     * instead.
     */
    public SettingsAdapter(Context context) {
        super(context, 0);
        this.inflater = LayoutInflater.from(context);
        // Built here so getCount has a list before the first layout.
        createSettingsList();
    }

    private void createSettingsList() {
        List<SettingsItem> list = new ArrayList<>();

        list.add(new ListHeader(R.string.settings_accounts_header, ACCOUNTS_HEADER));
        // Position 1 is visible only when a ServiceStoreAccount exists; its description comes from
        // describeServiceStoreAccount.
        ServiceStoreAccount serviceStoreAccount = AccountsService.getServiceStoreAccount();
        list.add(new SettingRow(RowSettingsType.SETTINGS_ITEM, getString(R.string.settings_service_store_account),
                describeServiceStoreAccount(serviceStoreAccount), serviceStoreAccount != null));
        // Positions 2 and 3 show the account name as their description and are hidden when the
        // account is missing.
        Account workspaceAccount = AccountsService.getAccount(AccountType.Workspace);
        list.add(new SettingRow(RowSettingsType.SETTINGS_ITEM, getString(R.string.myworkspace_account_title),
                workspaceAccount == null ? null : workspaceAccount.getName(), workspaceAccount != null));
        Account silverbackAccount = AccountsService.getAccount(AccountType.Silverback);
        list.add(new SettingRow(RowSettingsType.SETTINGS_ITEM, getString(R.string.silverback_server),
                silverbackAccount == null ? null : silverbackAccount.getName(), silverbackAccount != null));
        list.add(new SettingRow(RowSettingsType.SETTINGS_ITEM, getString(R.string.settings_add_account),
                getString(R.string.settings_add_account_desc), true));

        list.add(new ListHeader(R.string.settings_general_header, GENERAL_HEADER));
        // With a saved default menu the row stays clickable, but its description says the settings
        // cannot be changed.
        list.add(new SettingRow(RowSettingsType.SETTINGS_ITEM, getString(R.string.settings_user_interface),
                ExternalSettingsManager.hasSavedDefaultMenu() ? getString(R.string.cannot_change_user_interface_settings)
                        : getString(R.string.settings_user_interface_desc), true));

        list.add(new ListHeader(R.string.settings_security_header, SECURITY_HEADER));
        // Position 8, a note that is always shown.
        list.add(new SettingRow(RowSettingsType.SETTINGS_NOTE, getString(R.string.settings_security_desc), null, true));
        // Position 9; its description names the current lock.
        list.add(new SettingRow(RowSettingsType.SETTINGS_ITEM, getString(R.string.security_settings_switch),
                getString(getLockDescription()), true));
        // Position 10, shown only when isSecurityManagedExternally is true.
        list.add(new SettingRow(RowSettingsType.SETTINGS_NOTE, getString(R.string.settings_security_managed), null,
                isSecurityManagedExternally()));

        list.add(new ListHeader(R.string.settings_information_header, INFORMATION_HEADER));
        String version = getVersionName();
        // Position 12. It is hidden when the package lookup fails and version is null, so the text
        // "null" never appears.
        list.add(new SettingRow(RowSettingsType.SETTINGS_NOTE,
                getString(R.string.myAccount_about_app_version) + " " + version, null, version != null));
        list.add(new SettingRow(RowSettingsType.SETTINGS_ITEM, getString(R.string.device_information_header),
                getString(R.string.settings_device_info_desc), true));
        list.add(new SettingRow(RowSettingsType.SETTINGS_ITEM, getString(R.string.myAccount_title_about),
                getString(R.string.settings_about_desc), true));

        // Assigned only once the list is complete, so getCount never sees a half-built list.
        settingsList = list;
    }

    private String getString(int resource) {
        return context.getResources().getString(resource);
    }

    private String describeServiceStoreAccount(ServiceStoreAccount account) {
        if (account == null) {
            return null;
        }
        StringBuilder description = new StringBuilder();
        // E.g. name "Main" and server "host1" give "Main - host1", plus the demo suffix for a demo
        // account. Without a name it is just "host1", with no separator.
        if (account.getName() != null) {
            description.append(account.getName());
        }
        if (account.getServer() != null && !account.getServer().isEmpty()) {
            description.append(description.length() > 0 ? " - " : "").append(account.getServer());
        }
        if (account.isDemo()) {
            description.append(" ").append(getString(R.string.settings_demo_suffix));
        }
        return description.toString();
    }

    /**
     * The lock in use, as SecurityAdapter marks it: the pattern, the PIN or none.
     */
    private int getLockDescription() {
        AppUser user = AccountsService.getCurrentUser();
        // A pattern wins over a PIN when both are set; an empty string counts as not set.
        if (user != null && user.getPatternSha1() != null && !user.getPatternSha1().isEmpty()) {
            return R.string.security_settings_pattern;
        }
        if (user != null && user.getPin() != null && !user.getPin().isEmpty()) {
            return R.string.security_settings_pin;
        }
        return R.string.security_settings_none;
    }

    /**
     * The same rule as SettingsListFragment and SettingsDetailFragment: the security screen is open
     * unless an external PIN or pattern is set (a PIN of "0" with an empty pattern sets nothing).
     */
    private static boolean isSecurityManagedExternally() {
        String pin = ExternalSettingsManager.getStringValue(ExternalSettingsKeys.pin);
        String pattern = ExternalSettingsManager.getStringValue(ExternalSettingsKeys.pattern);
        // With neither value set, the security screen is not managed externally.
        if (pin == null && pattern == null) {
            return false;
        }
        // Every other case is managed except PIN "0" with an empty pattern. E.g. PIN "1234" with
        // pattern null is managed, PIN "0" with pattern "" is not, and PIN "0" with pattern null
        // is managed.
        return !(pin != null && pin.compareTo("0") == 0 && pattern != null && pattern.isEmpty());
    }

    private String getVersionName() {
        try {
            // Flags 0: only the basic package info is needed to read versionName.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // The list is rebuilt before the base notify, so the list view reads counts and rows from
        // the new list.
        createSettingsList();
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return settingsList.size();
    }

    @Override
    public SettingsItem getItem(int position) {
        return settingsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Tells the list view to ask isEnabled row by row.
        return false;
    }

    /**
     * Only shown item rows can be clicked; headers, notes and the rows of missing accounts cannot.
     */
    @Override
    public boolean isEnabled(int position) {
        SettingsItem item = getItem(position);
        // An item row of a missing account, e.g. when there is no Workspace account, cannot be
        // clicked.
        return item.getViewType() == RowSettingsType.SETTINGS_ITEM.ordinal() && ((SettingRow) item).isVisible();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SettingsItem item = getItem(position);
        View view;

        // A fresh view on every call, so a view of one kind is never reused for another kind.
        if (item instanceof ListHeader) {
            view = inflater.inflate(R.layout.settings_header, parent, false);
            TextView headerTitle = (TextView) view.findViewById(R.id.settings_header_name);
            headerTitle.setText(((ListHeader) item).getmHeaderTitle());
        } else if (!((SettingRow) item).isVisible()) {
            // The row keeps its position but takes no space.
            view = new View(context);
            // Height 0, with AbsListView.LayoutParams, the type list rows use.
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
        } else if (item.getViewType() == RowSettingsType.SETTINGS_NOTE.ordinal()) {
            view = inflater.inflate(R.layout.settings_info_item, parent, false);
            ((TextView) view.findViewById(R.id.settings_info_text)).setText(((SettingRow) item).getTitle());
        } else {
            SettingRow row = (SettingRow) item;
            view = inflater.inflate(R.layout.settings_list_item, parent, false);
            setColors(view);
            ((TextView) view.findViewById(R.id.settings_item_title)).setText(row.getTitle());
            TextView description = (TextView) view.findViewById(R.id.settings_item_description);
            // An empty or null description hides its view, so the row shows only the title.
            if (row.getDescription() != null && !row.getDescription().isEmpty()) {
                description.setText(row.getDescription());
                description.setVisibility(View.VISIBLE);
            } else {
                description.setVisibility(View.GONE);
            }
        }
        return view;
    }

    private void setColors(View convertView) {
        View wrapper = convertView.findViewById(R.id.wrapper);
        StateListDrawable states = new StateListDrawable();
        // On tablets the list stays next to the detail pane, so the chosen row keeps a highlight.
        if (Tools.isTablet(ActivityMediator.getInstance().getActivity())) {
            // Both selected and activated get the highlight, so it shows however the list marks
            // the chosen row.
            states.addState(new int[]{android.R.attr.state_selected}, getColorDrawable(Tools.getThemeColor(context, 50)));
            states.addState(new int[]{android.R.attr.state_activated}, getColorDrawable(Tools.getThemeColor(context, 50)));
        }
        // The empty state set matches every state, and StateListDrawable uses the first match, so
        // it must be added last.
        states.addState(new int[]{}, getColorDrawable(context.getResources().getColor(android.R.color.transparent)));
        // A new drawable for each row, since every view needs its own background state.
        wrapper.setBackground(states);
        RippleLinearLayout ripple = (RippleLinearLayout) convertView.findViewById(R.id.ripple_settings);
        ripple.setEffectColor(Tools.getThemeColor(context, 50));
    }

    private static Drawable getColorDrawable(int colorCode) {
        return new ColorDrawable(colorCode);
    }

    /**
     * The listener that SettingsListFragment passes its clicks to (the detail pane on tablets).
     */
    public void setListener(SettingsListFragment.SettingsListener settingsListener) {
        this.settingsListener = settingsListener;
    }

    /**
     * The ordinals serve as view types: 0 for items and 2 for notes in the rows built here.
     */
    public enum RowSettingsType {
        SETTINGS_ITEM,
        SETTINGS_HEADER,
        SETTINGS_NOTE
    }

    /**
     * An item or note row of the settings list. A row that is not visible keeps its position.
     */
    public static class SettingRow implements SettingsItem {
        private final RowSettingsType type;
        private final String title;
        private final String description;
        /**
         * When false, the row keeps its place at zero height and cannot be clicked.
         */
        private final boolean visible;

        public SettingRow(RowSettingsType type, String title, String description, boolean visible) {
            this.type = type;
            this.title = title;
            this.description = description;
            this.visible = visible;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public boolean isVisible() {
            return visible;
        }

        @Override
        public int getViewType() {
            // The ordinal, so reordering the enum changes the values compared in isEnabled and
            // getView.
            return type.ordinal();
        }
    }
}
