/*
 * Read-only settings pane that shows the stored Silverback account's name under an upper-cased
 * server heading and offers no actions.
 */
package pl.dorvovio.matrix.view.fragments.myaccount;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyravia.m42mobile.R;

import pl.dorvovio.matrix.dataManagement.accountManagement.AccountsService;
import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.model.account.AccountType;
import pl.dorvovio.matrix.model.account.SilverbackAccount;

/**
 * Silverback Account fragment, contains Silverback account data.
 *
 */

public class SilverbackAccountFragment extends Fragment {

    private TextView header = null;
    private TextView accountName = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View fragment = inflater.inflate(R.layout.silverback_account_fragment, container, false);

        header = (TextView) fragment.findViewById(R.id.settings_header_name);
        // toUpperCase without a locale argument uses the device's default locale.
        header.setText(getResources().getString(R.string.silverback_server).toUpperCase());

        accountName = (TextView) fragment.findViewById(R.id.silverbackAccountName);
        // A null result means no Silverback account is stored, and the name label then keeps its
        // layout text.
        SilverbackAccount silverbackAccount = (SilverbackAccount) AccountsService.getAccount(AccountType.Silverback);
        if (silverbackAccount != null) {
            accountName.setText(silverbackAccount.getName());
        }

        // Sets the same shared flag as the workspace account fragment.
        DataContext.isInApp = true;
        return fragment;
    }
}
