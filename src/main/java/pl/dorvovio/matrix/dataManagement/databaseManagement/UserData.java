/*
 * Tracks which stored AppUser is logged in, using Realm's default instance and an active flag on
 * each user. initUser, initUserDemo and setActualyLogedIn each clear the flag on all stored users
 * and then set it on one user, all inside a single transaction, so after commit the written user
 * is the active one. getActualyLogedIn reads that flag back and returns a detached copy, which it
 * caches in a static field shared by all instances. getDemoUsersList builds two in-memory demo
 * profiles that initUserDemo can then store.
 */
package pl.dorvovio.matrix.dataManagement.databaseManagement;

import android.content.Context;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import pl.dorvovio.matrix.model.account.Account;
import pl.dorvovio.matrix.model.account.AccountType;
import pl.dorvovio.matrix.model.account.ServiceStoreAccount;
import pl.dorvovio.matrix.model.catalog.UserCatalog;
import pl.dorvovio.matrix.model.user.UserSettings;
import pl.dorvovio.matrix.model.user.realmModel.AppUser;

public class UserData {
    /**
     * Last detached copy built by getActualyLogedIn. It is static, so every UserData instance sees
     * the same value, and it stays null until a lookup finds an active user.
     */
    private static AppUser actualLoggedIn;
    public static List<UserCatalog> catalogs=null;
    public UserData() {

    }
    // ================ DEMO LOGGED IN =======================
    public static AppUser initUserDemo(Context context, UserSettings userSettins) {
        // Logs in a demo profile. All stored users are cleared, the profile's user is flagged
        // active and upserted, and each account in the profile then gets the stored user's id. The
        // accounts themselves are not written to Realm here.
        Realm realm=Realm.getDefaultInstance();
        realm.beginTransaction();

        deactivateUsers(realm);

        AppUser user = userSettins.getCurrentUser();
        user.setActive(true);
        // Flags an already stored user with this id as active, or copies the user in; the upsert
        // below then writes the current field values in either case.
        addDemoUser(realm, user);

        AppUser added = realm.copyToRealmOrUpdate(user);

        for (int i = 0; i < userSettins.getAccountList().size(); i++) {
            userSettins.getAccountList().get(i).setUserId(added.getUserId());
        }
        realm.commitTransaction();
        realm.close();
        return added;

    }

    /**
     * Returns null when a user with this id is already stored, since that user is only flagged
     * active. Otherwise, including when the id is null, it returns the newly managed copy. Must
     * run inside an open transaction.
     */
    private static AppUser addDemoUser(Realm realm, AppUser user) {
        AppUser added=null;
        if(!setUserActive(realm, user.getUserId())){
            added=realm.copyToRealm(user);
        }
        return added;

    }

    /**
     * Builds two demo profiles in memory. Each is an inactive demo AppUser plus one ServiceStore
     * account that carries the same id, name and description and points to the same server, domain
     * and port 443. Nothing here writes to Realm.
     */
    public static List<UserSettings> getDemoUsersList(Context context) {
        List<UserSettings> demoUsers=new ArrayList<>();

        UserSettings timToberSettings=new UserSettings();
        AppUser tim_tober =new AppUser();
        tim_tober.setAccountDescription("Sam Carter (Manager/Decider)");
        tim_tober.setUserId("41d8f848-16f1-4d34-ac64-bc7b88a04da8");
        tim_tober.setName("scarter");
        tim_tober.setDemo(true);
        tim_tober.setActive(false);
        ArrayList<Account> list=new ArrayList<>();
        ServiceStoreAccount serviceStoreAccount=new ServiceStoreAccount();
        serviceStoreAccount.setAccountDescription("Sam Carter (Manager/Decider)");
        serviceStoreAccount.setName("scarter");
        serviceStoreAccount.setUserId("41d8f848-16f1-4d34-ac64-bc7b88a04da8");
        serviceStoreAccount.setPassword("<demo-password>");
        serviceStoreAccount.setDomain("demoad");
        serviceStoreAccount.setServer("mobiledemo.example");
        serviceStoreAccount.setPort("443");
        serviceStoreAccount.setDemo(true);
        serviceStoreAccount.setAccountType(AccountType.ServiceStore);
        list.add(serviceStoreAccount);
        timToberSettings.setCurrentUser(tim_tober);
        timToberSettings.setAccountList(list);
        demoUsers.add(timToberSettings);

        UserSettings maria_millerSettings=new UserSettings();
        AppUser maria_miller =new AppUser();
        maria_miller.setUserId("aca767d7-7d28-4ead-86e5-093d2d439090");
        maria_miller.setAccountDescription("Lena Ford (End User)");
        maria_miller.setName("lford");
        maria_miller.setDemo(true);
        maria_miller.setActive(false);

        list=new ArrayList<>();
        serviceStoreAccount=new ServiceStoreAccount();
        serviceStoreAccount.setAccountDescription("Lena Ford (End User)");
        serviceStoreAccount.setName("lford");
        serviceStoreAccount.setUserId("aca767d7-7d28-4ead-86e5-093d2d439090");
        serviceStoreAccount.setPassword("<demo-password>");
        serviceStoreAccount.setDomain("demoad");
        serviceStoreAccount.setServer("mobiledemo.example");
        serviceStoreAccount.setPort("443");
        serviceStoreAccount.setDemo(true);
        serviceStoreAccount.setAccountType(AccountType.ServiceStore);

        list.add(serviceStoreAccount);
        maria_millerSettings.setAccountList(list);

        maria_millerSettings.setCurrentUser(maria_miller);
        demoUsers.add(maria_millerSettings);

        return demoUsers;

    }



    /**
     * Returns true only when a stored user with this id was found and flagged active. A null id or
     * no match returns false and changes nothing. It writes a managed object, so the caller must
     * hold an open transaction.
     */
    private static boolean setUserActive(Realm realm,String userId){
        boolean result=true;
        if(userId!=null) {
            AppUser changed = realm.where(AppUser.class).equalTo("userId", userId).findFirst();
            if (changed != null) {
                changed.setActive(true);
            }else{
                result=false;
            }
        }else{
            result=false;
        }

        return result;
    }
    /**
     * Opens its own realm and transaction, so it must not be called while a transaction is already
     * open on the same thread, because Realm rejects nested transactions.
     */
    public static void deactivateUsers(Context context){
        Realm realm=Realm.getDefaultInstance();

        RealmResults<AppUser> result=realm.where(AppUser.class).findAll();
        RealmList<AppUser> list=new RealmList<AppUser>();
        list.addAll(result.subList(0, result.size()));

        realm.beginTransaction();
        for (AppUser user:list) {
            user.setActive(false);
        }

        realm.commitTransaction();
        realm.close();
    }

    /**
     * Variant for callers that already hold an open transaction on this realm; it neither begins
     * nor commits one itself.
     */
    private static void deactivateUsers(Realm realm){
        RealmResults<AppUser> result=realm.where(AppUser.class).findAll();
        RealmList<AppUser> list=new RealmList<AppUser>();
        list.addAll(result.subList(0, result.size()));

        for (AppUser user:list) {
            user.setActive(false);
        }
    }

    /**
     * Logs in the user from the settings and returns a detached copy of what was stored. A null or
     * empty id becomes "0", so users saved without an id all get that id.
     */
    public static AppUser initUser(UserSettings settings){

        AppUser user = settings.getCurrentUser();
        if(user.getUserId()==null || user.getUserId().isEmpty()){
            user.setUserId("0");

        }
        Realm realm=Realm.getDefaultInstance();

        realm.beginTransaction();

        deactivateUsers(realm);

        if(!user.isDemo()){
            user.setDemo(false);
        }
        user.setActive(true);

        // Upsert: a stored user with the same primary key is overwritten rather than duplicated.
        AppUser added = realm.copyToRealmOrUpdate(user);
        realm.commitTransaction();


        // The fields are copied into an unmanaged AppUser because a managed object can't be read
        // once its realm is closed below. Only these seven fields are carried over, so a new
        // AppUser field must be added here to reach the caller.
        AppUser updatedUser=new AppUser();
        updatedUser.setUserId(added.getUserId());
        updatedUser.setName(added.getName());
        updatedUser.setDemo(added.isDemo());
        updatedUser.setAccountDescription(added.getAccountDescription());
        updatedUser.setActive(added.isActive());
        updatedUser.setPin(added.getPin());
        updatedUser.setPatternSha1(added.getPatternSha1());

        realm.close();
        return updatedUser;


    }

    public AppUser getActualyLogedIn(Context context) {
        return getActualyLogedIn();

    }

    /**
     * Returns a detached copy of the first user flagged active. When none is active, the cached
     * copy is marked inactive and returned, or null is returned if no active user was ever found.
     * The realm is closed on both paths.
     */
    public AppUser getActualyLogedIn() {
        AppUser user=null;
        Realm realm=Realm.getDefaultInstance();
        RealmResults<AppUser> userList=realm.where(AppUser.class).equalTo("active", true).findAll();
        if(userList.size()>0) {
            user = userList.first();
            // A fresh object is built on each hit, so earlier results keep their values. The
            // no-match branch instead mutates the cached object, and any caller still holding it
            // sees that change.
            actualLoggedIn = new AppUser();
            actualLoggedIn.setUserId(user.getUserId());
            actualLoggedIn.setName(user.getName());
            actualLoggedIn.setDemo(user.isDemo());
            actualLoggedIn.setAccountDescription(user.getAccountDescription());
            actualLoggedIn.setActive(user.isActive());
            actualLoggedIn.setPin(user.getPin());
            actualLoggedIn.setPatternSha1(user.getPatternSha1());

            realm.close();
        }else{
            realm.close();
            if(actualLoggedIn!=null) {
                actualLoggedIn.setActive(false);
            }
        }
        return actualLoggedIn;
    }

    /**
     * Makes the given user the active one within one transaction. The argument's own active flag
     * is also set to true before the upsert.
     */
    public static void setActualyLogedIn(Context context, AppUser applicationUser) {
        Realm realm=Realm.getDefaultInstance();
        realm.beginTransaction();
        deactivateUsers(realm);

        applicationUser.setActive(true);
        realm.copyToRealmOrUpdate(applicationUser);

        realm.commitTransaction();
        realm.close();
    }

}
