package pl.dorvovio.matrix.dataManagement.databaseManagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import io.realm.Realm;
import pl.dorvovio.matrix.dataManagement.accountManagement.AccountsService;
import pl.dorvovio.matrix.model.account.AccountType;
import pl.dorvovio.matrix.model.account.ServiceStoreAccount;
import pl.dorvovio.matrix.model.account.realmModel.AccountsSettings;
import pl.dorvovio.matrix.model.account.realmModel.Tab;
import pl.dorvovio.matrix.model.user.realmModel.AppUser;

/** The logon stores the Service Store account in Realm (the stand-in) and reads it back on the next start. */
@RunWith(RobolectricTestRunner.class)
public class AccountDatabaseServiceTest {

    private static Tab tab(String id, boolean allowed) {
        Tab tab = new Tab();
        tab.setId(id);
        tab.setAllowed(allowed);
        return tab;
    }

    private static ServiceStoreAccount account(String server, Tab... tabs) {
        ServiceStoreAccount account = new ServiceStoreAccount();
        account.setAccountType(AccountType.ServiceStore);
        account.setName("demo");
        account.setPassword("secret");
        account.setDomain("M42");
        account.setServer(server);
        account.setPort("443");
        account.setTabs(new ArrayList<>(Arrays.asList(tabs)));
        return account;
    }

    @Test
    public void aSavedAccountIsReadBackWithItsAllowedTabsAndSavingAgainUpdatesIt() {
        AppUser user = new AppUser();
        user.setUserId("user-1");
        user.setName("demo");
        AccountsService.setCurrentUser(user);

        AccountsService.saveAccount(account("first.example", tab("news", true), tab(GlobalSettings.TAB_ID_CATALOG, false)));
        AccountsService.saveAccount(account("second.example", tab("news", true), tab("contact", true)));

        Realm realm = Realm.getDefaultInstance();
        try {
            assertEquals(1, realm.where(AccountsSettings.class).equalTo("accountType", AccountType.getValue(AccountType.ServiceStore)).count());
            AccountsSettings stored = AccountDatabaseService.getAccount(realm, "user-1", AccountType.ServiceStore);
            assertNotNull(stored);
            assertEquals("second.example", stored.getServer());
            assertEquals("user-10", stored.getId());
            assertEquals(2, stored.getTabs().size());
        } finally {
            realm.close();
        }
    }
}
