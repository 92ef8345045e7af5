/*
 * Upgrades an existing Realm database to the current model by creating missing classes and adding
 * missing columns, with most steps first testing the live schema so that work already done is
 * skipped. Before some columns are dropped or rebuilt, their values are read out: the Settings
 * flags, and the connection and currency data of active AppUser rows. Those values go into two
 * instance fields, migratedAccount and migratedSettings, which every transform callback creates
 * lazily and then fills. After the last schema step, both objects are passed to a DataMigration
 * and saved, so the moved values depend on that final call. Each class this code creates is
 * created before any field here that links to it.
 */
package pl.dorvovio.matrix.utils.realm;

import com.brivivel.android.lib.common.utils.Log_OC;

import io.realm.DynamicRealm;
import io.realm.DynamicRealmObject;
import io.realm.FieldAttribute;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

import java.util.Date;

import pl.dorvovio.matrix.dataManagement.DataMigration;
import pl.dorvovio.matrix.model.account.AccountType;
import pl.dorvovio.matrix.model.account.ServiceStoreAccount;
import pl.dorvovio.matrix.model.user.realmModel.Settings;

/**
 * Realm hands migrate a DynamicRealm, so every class and field is named by a string that must
 * match the model exactly. A misspelt name in a hasField test does not fail; it makes the step add
 * a separate, new column.
 */
class Migration implements RealmMigration {

    /**
     * Tag for the info logs that report each change. The error logs from the setNullable attempts
     * use the literal tag "Migration (app)" instead, so a log filter on this tag alone will not
     * show them.
     */
    private static final String TAG = "RealmMigration-APP";

    /**
     * Collects the connection data of the first active AppUser row while the server, domain,
     * password and port columns are read and dropped. It stays null when none of those columns
     * exist or no row has active set, and DataMigration then receives that null. It is not cleared
     * by migrate, so a second call on the same instance starts from what the first call left.
     */
    private ServiceStoreAccount migratedAccount;
    /**
     * Collects the Settings flags that are read before their columns are rebuilt, plus the
     * currency values moved out of active AppUser rows. Whichever transform meets a row first
     * creates it and gives it that row's userId. Later transforms only set more values on the same
     * object.
     */
    private Settings migratedSettings;

    /**
     * Runs every step from top to bottom in a single pass. Because the steps test the current
     * schema, the same code can serve a file from any earlier layout. An exception thrown outside
     * the try blocks leaves migrate unfinished, and DataMigration.save at the end is then never
     * reached.
     */
    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        // RealmSchema.get returns null for a class that is not in the file, and the creation
        // checks further down compare against that null. Each step looks the class up again by
        // name, so it sees the fields added by the steps before it.
        RealmSchema schema = realm.getSchema();

        // These three checks only add empty columns. They must stay before the AppUser
        // currency steps further down, which move those values out of AppUser.
        if (!schema.get("Settings").hasField("pushNotification")) {
            schema.get("Settings").addField("pushNotification", Boolean.class);
            Log_OC.i(TAG, "Database migration: Field 'pushNotification' added to 'Settings'");
        }

        // String columns are nullable, so rows that existed before this column was added read null
        // here until something writes a value.
        if (!schema.get("Settings").hasField("currencySymbol")) {
            schema.get("Settings").addField("currencySymbol", String.class);
            Log_OC.i(TAG, "Database migration: Field 'currencySymbol' added to 'Settings'");
        }

        if (!schema.get("Settings").hasField("currencyCode")) {
            schema.get("Settings").addField("currencyCode", String.class);
            Log_OC.i(TAG, "Database migration: Field 'currencyCode' added to 'Settings'");
        }

        // The step copies each value out before the column is dropped. transform visits every
        // Settings object, then the column is removed, re-added as a boolean and made nullable.
        // The re-added column holds none of the old values; they survive only in migratedSettings.
        // Once the column is nullable, this test fails on later runs and the step is skipped.
        if (!schema.get("Settings").isNullable("pushNotification")) {
            schema.get("Settings")
                    .transform(new RealmObjectSchema.Function() {
                        @Override
                        public void apply(DynamicRealmObject obj) {
                            // The first row visited fixes userId. With two Settings rows A and B,
                            // the settings object carries A's userId. Because each row overwrites
                            // the flag, B's pushNotification is the value that remains.
                            if (migratedSettings == null) {
                                migratedSettings = new Settings();
                                migratedSettings.setUserId(obj.getString("userId"));
                            }
                            // getBoolean reads the old required column, which cannot hold null, so
                            // the value copied here is true or false.
                            migratedSettings.setPushNotification(obj.getBoolean("pushNotification"));
                        }
                    }).removeField("pushNotification")
                    .addField("pushNotification", boolean.class)
                    .setNullable("pushNotification", true);
        }

        // Same copy, drop and rebuild as for pushNotification, but for an int column. int.class
        // alone gives a required column. The setNullable(true) at the end of the chain is what
        // lets the later isNullable test succeed, so the step does not repeat.
        if (!schema.get("Settings").isNullable("showDeciderRemindButton")) {
            schema.get("Settings")
                    .transform(new RealmObjectSchema.Function() {
                        @Override
                        public void apply(DynamicRealmObject obj) {
                            if (migratedSettings == null) {
                                migratedSettings = new Settings();
                                migratedSettings.setUserId(obj.getString("userId"));
                            }
                            // getInt passes the stored number to the setter unchanged, so a stored
                            // 0 is copied as 0. As above, each later row overwrites the earlier
                            // value.
                            migratedSettings.setShowDeciderRemindButton(obj.getInt("showDeciderRemindButton"));
                        }
                    }).removeField("showDeciderRemindButton")
                    .addField("showDeciderRemindButton", int.class)
                    .setNullable("showDeciderRemindButton", true);
        }

        // All five Settings rebuilds share migratedSettings, so whichever runs first creates it. A
        // file where only this column is still required still produces a settings object carrying
        // the first row's userId.
        if (!schema.get("Settings").isNullable("showWithdrawButton")) {
            schema.get("Settings")
                    .transform(new RealmObjectSchema.Function() {
                        @Override
                        public void apply(DynamicRealmObject obj) {
                            if (migratedSettings == null) {
                                migratedSettings = new Settings();
                                migratedSettings.setUserId(obj.getString("userId"));
                            }
                            migratedSettings.setShowWithdrawButton(obj.getInt("showWithdrawButton"));
                        }
                    }).removeField("showWithdrawButton")
                    .addField("showWithdrawButton", int.class)
                    .setNullable("showWithdrawButton", true);
        }

        // Each of these tests is independent of the others. On a file where some of these columns
        // are already nullable, only the remaining ones are converted and read.
        if (!schema.get("Settings").isNullable("disableTicketReopening")) {
            schema.get("Settings")
                    .transform(new RealmObjectSchema.Function() {
                        @Override
                        public void apply(DynamicRealmObject obj) {
                            if (migratedSettings == null) {
                                migratedSettings = new Settings();
                                migratedSettings.setUserId(obj.getString("userId"));
                            }
                            migratedSettings.setDisableTicketReopening(obj.getInt("disableTicketReopening"));
                        }
                    }).removeField("disableTicketReopening")
                    .addField("disableTicketReopening", int.class)
                    .setNullable("disableTicketReopening", true);
        }

        // Last of the Settings rebuilds. After these five steps, migratedSettings is still null
        // only if every one of the five columns was already nullable or Settings has no rows for
        // transform to visit.
        if (!schema.get("Settings").isNullable("askDeliveryInformation")) {
            schema.get("Settings")
                    .transform(new RealmObjectSchema.Function() {
                        @Override
                        public void apply(DynamicRealmObject obj) {
                            if (migratedSettings == null) {
                                migratedSettings = new Settings();
                                migratedSettings.setUserId(obj.getString("userId"));
                            }
                            migratedSettings.setAskDeliveryInformation(obj.getInt("askDeliveryInformation"));
                        }
                    }).removeField("askDeliveryInformation")
                    .addField("askDeliveryInformation", int.class)
                    .setNullable("askDeliveryInformation", true);
        }

        // A file without AppUser gets an empty class here. That class has no server, domain,
        // password, port or currency columns, so every move below is skipped and migratedAccount
        // stays null.
        if(schema.get("AppUser") == null) {
            schema.create("AppUser");
            Log_OC.i(TAG, "Database migration: Created schema 'AppUser'");
        }

        // accountDescription, pin and patternSha1 are added as nullable String columns. Existing
        // AppUser rows receive no value for them from this code.
        if (!schema.get("AppUser").hasField("accountDescription")) {
            schema.get("AppUser").addField("accountDescription", String.class);
            Log_OC.i(TAG, "Database migration: Field 'accountDescription' added to 'AppUser'");
        }

        if (!schema.get("AppUser").hasField("pin")) {
            schema.get("AppUser").addField("pin", String.class);
            Log_OC.i(TAG, "Database migration: Field 'pin' added to 'AppUser'");
        }

        if (!schema.get("AppUser").hasField("patternSha1")) {
            schema.get("AppUser").addField("patternSha1", String.class);
            Log_OC.i(TAG, "Database migration: Field 'patternSha1' added to 'AppUser'");
        }

        // Moves the server value of active rows into migratedAccount, then drops the column.
        // transform has to come before removeField in the chain, because after removal the row has
        // no server to read. The callback also reads active, userId, name and demo by name, so
        // AppUser must still have those columns when this runs.
        if (schema.get("AppUser").hasField("server")) {
            schema.get("AppUser")
                    .transform(new RealmObjectSchema.Function() {
                        @Override
                        public void apply(DynamicRealmObject obj) {
                            // getBoolean returns a primitive that is boxed here and unboxed again
                            // by the if. A row counts only when active is true. Inactive rows are
                            // passed over and leave migratedAccount as it was.
                            Boolean active = obj.getBoolean("active");
                            if(active) {
                                // The first active row builds the account. With two active rows X
                                // and Y, userId, name and demo come from X. Each later row
                                // overwrites server, so Y's server is the one that remains.
                                if (migratedAccount == null) {
                                    migratedAccount = new ServiceStoreAccount();
                                    migratedAccount.setUserId(obj.getString("userId"));
                                    migratedAccount.setName(obj.getString("name"));
                                    // The account type is fixed to ServiceStore and active to
                                    // true, whatever else the row holds, since only active rows
                                    // get this far.
                                    migratedAccount.setAccountType(AccountType.ServiceStore);
                                    migratedAccount.setActive(true);
                                    migratedAccount.setDemo(obj.getBoolean("demo"));
                                }
                                // Whatever getString returns, including null from a nullable
                                // column, is passed to setServer as it is.
                                migratedAccount.setServer(obj.getString("server"));
                            }
                        }
                    })
                    .removeField("server");
            Log_OC.i(TAG, "Database migration: Field 'server' removed from 'AppUser'");
        }

        // Same move for domain, as a separate transform and removal. Each of server, domain,
        // password and port has its own step, so a file that still has only some of them moves
        // just those. The account is built by whichever of the four steps meets an active row
        // first.
        if (schema.get("AppUser").hasField("domain")) {
            schema.get("AppUser").transform(new RealmObjectSchema.Function() {
                @Override
                public void apply(DynamicRealmObject obj) {
                    // The active test is repeated in each callback because any of the four steps
                    // may be the only one that runs.
                    Boolean active = obj.getBoolean("active");
                    if(active) {
                        if (migratedAccount == null) {
                            migratedAccount = new ServiceStoreAccount();
                            migratedAccount.setUserId(obj.getString("userId"));
                            migratedAccount.setName(obj.getString("name"));
                            migratedAccount.setAccountType(AccountType.ServiceStore);
                            migratedAccount.setActive(true);
                            migratedAccount.setDemo(obj.getBoolean("demo"));
                        }
                        // Sets domain on the single account object, whether it was built in an
                        // earlier step or just above.
                        migratedAccount.setDomain(obj.getString("domain"));
                    }
                }
            });
            // removeField runs as its own statement after transform returns. This gives the same
            // order as the chained form used for server.
            schema.get("AppUser").removeField("domain");
            Log_OC.i(TAG, "Database migration: Field 'domain' removed from 'AppUser'");
        }

        // Moves password into migratedAccount the same way. Once this step drops the column, the
        // object passed to DataMigration at the end is the only place the value is held.
        if (schema.get("AppUser").hasField("password")) {
            schema.get("AppUser").transform(new RealmObjectSchema.Function() {
                @Override
                public void apply(DynamicRealmObject obj) {
                    Boolean active = obj.getBoolean("active");
                    if(active) {
                        if (migratedAccount == null) {
                            migratedAccount = new ServiceStoreAccount();
                            migratedAccount.setUserId(obj.getString("userId"));
                            migratedAccount.setName(obj.getString("name"));
                            migratedAccount.setAccountType(AccountType.ServiceStore);
                            migratedAccount.setActive(true);
                            migratedAccount.setDemo(obj.getBoolean("demo"));
                        }
                        // setPassword receives the string exactly as stored in the column; nothing
                        // here changes its form.
                        migratedAccount.setPassword(obj.getString("password"));
                    }
                }
            });
            schema.get("AppUser").removeField("password");
            Log_OC.i(TAG, "Database migration: Field 'password' removed from 'AppUser'");
        }

        // port is read with getString, so the old column must be a String column.
        // DynamicRealmObject refuses to read another column type as a string, and this callback is
        // not inside any try block.
        if (schema.get("AppUser").hasField("port")) {
            schema.get("AppUser").transform(new RealmObjectSchema.Function() {
                @Override
                public void apply(DynamicRealmObject obj) {
                    Boolean active = obj.getBoolean("active");
                    if(active) {
                        if (migratedAccount == null) {
                            migratedAccount = new ServiceStoreAccount();
                            migratedAccount.setUserId(obj.getString("userId"));
                            migratedAccount.setName(obj.getString("name"));
                            migratedAccount.setAccountType(AccountType.ServiceStore);
                            migratedAccount.setActive(true);
                            migratedAccount.setDemo(obj.getBoolean("demo"));
                        }
                        // The account's port is set from the same active row that was visited
                        // last, like the other three fields.
                        migratedAccount.setPort(obj.getString("port"));
                    }
                }
            });
            schema.get("AppUser").removeField("port");
            Log_OC.i(TAG, "Database migration: Field 'port' removed from 'AppUser'");
        }

        // Moves currencySymbol from active AppUser rows into migratedSettings. If a Settings
        // rebuild above already created migratedSettings, it keeps that Settings row's userId.
        // Otherwise the first active AppUser row supplies the userId.
        if (schema.get("AppUser").hasField("currencySymbol")) {
            schema.get("AppUser").transform(new RealmObjectSchema.Function() {
                @Override
                public void apply(DynamicRealmObject obj) {
                    Boolean active = obj.getBoolean("active");
                    if(active) {
                        if (migratedSettings == null) {
                            migratedSettings = new Settings();
                            migratedSettings.setUserId(obj.getString("userId"));
                        }
                        // The value goes into migratedSettings, not into the Settings
                        // currencySymbol column added near the top. This code never writes that
                        // column for existing rows.
                        migratedSettings.setCurrencySymbol(obj.getString("currencySymbol"));
                    }
                }
            });
            schema.get("AppUser").removeField("currencySymbol");
            Log_OC.i(TAG, "Database migration: Field 'currencySymbol' removed from 'AppUser'");
        }

        // currencyCode is moved the same way. With two active rows, the later row's code is the
        // one left in migratedSettings.
        if (schema.get("AppUser").hasField("currencyCode")) {
            schema.get("AppUser").transform(new RealmObjectSchema.Function() {
                @Override
                public void apply(DynamicRealmObject obj) {
                    Boolean active = obj.getBoolean("active");
                    if(active) {
                        if (migratedSettings == null) {
                            migratedSettings = new Settings();
                            migratedSettings.setUserId(obj.getString("userId"));
                        }
                        // This uses the same settings object as the currencySymbol step, so both
                        // values end up together on one object.
                        migratedSettings.setCurrencyCode(obj.getString("currencyCode"));
                    }
                }
            });
            schema.get("AppUser").removeField("currencyCode");
            Log_OC.i(TAG, "Database migration: Field 'currencyCode' removed from 'AppUser'");
        }

        // AccountsSettings is created empty when missing and then built up field by field. Its
        // applications list is added much later, once Application exists.
        if (schema.get("AccountsSettings") == null)
        {
            schema.create("AccountsSettings");
            Log_OC.i(TAG, "Database migration: Creation of AccountsSettings");
        }
        if (!schema.get("AccountsSettings").hasField("id")) {
            // The String primary key is added as a nullable column by addField. The try below then
            // asks for it to be required.
            schema.get("AccountsSettings").addField("id", String.class, FieldAttribute.PRIMARY_KEY);
            Log_OC.i(TAG, "Database migration: Field 'id' added to 'AccountsSettings'");
        }

        // This runs on every migration, not only when id was just added. Any exception from
        // setNullable is logged and swallowed, so a column whose nullability cannot be changed
        // does not stop the steps after it.
        try {
            schema.get("AccountsSettings").setNullable("id", false);
        }
        catch(Exception ex)
        {
            // Only the localized message is logged. The stack trace is not passed to Log_OC.
            Log_OC.e("Migration (app)", ex.getLocalizedMessage());
        }

        // userId is a plain String column, not a link to AppUser or Settings.
        if (!schema.get("AccountsSettings").hasField("userId")) {
            schema.get("AccountsSettings").addField("userId", String.class);
            Log_OC.i(TAG, "Database migration: Field 'userId' added to 'AccountsSettings'");
        }

        if (!schema.get("AccountsSettings").hasField("description")) {
            schema.get("AccountsSettings").addField("description", String.class);
            Log_OC.i(TAG, "Database migration: Field 'description' added to 'AccountsSettings'");
        }

        // int.class makes a required column, unlike the nullable String columns around it, so
        // accountType cannot read as null.
        if (!schema.get("AccountsSettings").hasField("accountType")) {
            schema.get("AccountsSettings").addField("accountType", int.class);
            Log_OC.i(TAG, "Database migration: Field 'accountType' added to 'AccountsSettings'");
        }

        // Links to the Tab class, which nothing in this method creates. schema.get must find Tab
        // for the list field to get its target class.
        if (!schema.get("AccountsSettings").hasField("tabs")) {
            schema.get("AccountsSettings").addRealmListField("tabs",schema.get("Tab"));
            Log_OC.i(TAG, "Database migration: Field 'tabs' added to 'AccountsSettings'");
        }

        // server, domain, password and port are added to AccountsSettings as empty String columns.
        // The values dropped from AppUser are not copied here; they travel only through
        // migratedAccount.
        if (!schema.get("AccountsSettings").hasField("server")) {
            schema.get("AccountsSettings").addField("server", String.class);
            Log_OC.i(TAG, "Database migration: Field 'server' added to 'AccountsSettings'");
        }

        if (!schema.get("AccountsSettings").hasField("domain")) {
            schema.get("AccountsSettings").addField("domain", String.class);
            Log_OC.i(TAG, "Database migration: Field 'domain' added to 'AccountsSettings'");
        }

        if (!schema.get("AccountsSettings").hasField("accountName")) {
            schema.get("AccountsSettings").addField("accountName", String.class);
            Log_OC.i(TAG, "Database migration: Field 'accountName' added to 'AccountsSettings'");
        }

        if (!schema.get("AccountsSettings").hasField("password")) {
            schema.get("AccountsSettings").addField("password", String.class);
            Log_OC.i(TAG, "Database migration: Field 'password' added to 'AccountsSettings'");
        }

        if (!schema.get("AccountsSettings").hasField("port")) {
            schema.get("AccountsSettings").addField("port", String.class);
            Log_OC.i(TAG, "Database migration: Field 'port' added to 'AccountsSettings'");
        }

        // token and deviceToken are separate nullable String columns.
        if (!schema.get("AccountsSettings").hasField("token")) {
            schema.get("AccountsSettings").addField("token", String.class);
            Log_OC.i(TAG, "Database migration: Field 'token' added to 'AccountsSettings'");
        }

        if (!schema.get("AccountsSettings").hasField("deviceToken")) {
            schema.get("AccountsSettings").addField("deviceToken", String.class);
            Log_OC.i(TAG, "Database migration: Field 'deviceToken' added to 'AccountsSettings'");
        }

        // demo and active are primitive booleans, so they are required columns. They belong to
        // AccountsSettings; the AppUser steps above read AppUser's own active and demo columns.
        if (!schema.get("AccountsSettings").hasField("demo")) {
            schema.get("AccountsSettings").addField("demo", boolean.class);
            Log_OC.i(TAG, "Database migration: Field 'demo' added to 'AccountsSettings'");
        }

        if (!schema.get("AccountsSettings").hasField("active")) {
            schema.get("AccountsSettings").addField("active", boolean.class);
            Log_OC.i(TAG, "Database migration: Field 'active' added to 'AccountsSettings'");
        }

        // countryId, firstName, lastName, eMail and gender are all nullable Strings.
        if (!schema.get("AccountsSettings").hasField("countryId")) {
            schema.get("AccountsSettings").addField("countryId", String.class);
            Log_OC.i(TAG, "Database migration: Field 'countryId' added to 'AccountsSettings'");
        }

        if (!schema.get("AccountsSettings").hasField("firstName")) {
            schema.get("AccountsSettings").addField("firstName", String.class);
            Log_OC.i(TAG, "Database migration: Field 'firstName' added to 'AccountsSettings'");
        }

        if (!schema.get("AccountsSettings").hasField("lastName")) {
            schema.get("AccountsSettings").addField("lastName", String.class);
            Log_OC.i(TAG, "Database migration: Field 'lastName' added to 'AccountsSettings'");
        }

        if (!schema.get("AccountsSettings").hasField("eMail")) {
            schema.get("AccountsSettings").addField("eMail", String.class);
            Log_OC.i(TAG, "Database migration: Field 'eMail' added to 'AccountsSettings'");
        }

        if (!schema.get("AccountsSettings").hasField("gender")) {
            schema.get("AccountsSettings").addField("gender", String.class);
            Log_OC.i(TAG, "Database migration: Field 'gender' added to 'AccountsSettings'");
        }

        // OrderProgressChainRealm is created before ProductRealm and OrderRealm, whose
        // progressChain and orderProgress lists point at it. Moving this block below them would
        // leave those addRealmListField calls without a target class.
        if (schema.get("OrderProgressChainRealm") == null)
        {
            schema.create("OrderProgressChainRealm");
            Log_OC.i(TAG, "Database migration: Creation of OrderProgressChainRealm");
        }
        if (!schema.get("OrderProgressChainRealm").hasField("id")) {
            // Integer.class is boxed, so this primary key starts out nullable. The try below asks
            // Realm to make it required.
            schema.get("OrderProgressChainRealm").addField("id", Integer.class, FieldAttribute.PRIMARY_KEY);
            Log_OC.i(TAG, "Database migration: Field 'id' added to 'OrderProgressChainRealm'");
        }

        // The same logged-and-swallowed nullability change as for AccountsSettings.id, run on
        // every pass.
        try {
            schema.get("OrderProgressChainRealm").setNullable("id", false);
        }
        catch(Exception ex)
        {
            Log_OC.e("Migration (app)", ex.getLocalizedMessage());
        }

        // createdDate is a String on this class, while OrderRealm.createdDate further down is a
        // Long. The two are unrelated columns.
        if (!schema.get("OrderProgressChainRealm").hasField("createdDate")) {
            schema.get("OrderProgressChainRealm").addField("createdDate", String.class);
            Log_OC.i(TAG, "Database migration: Field 'createdDate' added to 'OrderProgressChainRealm'");
        }

        if (!schema.get("OrderProgressChainRealm").hasField("activeStep")) {
            // activeStep is a primitive boolean, so it is required.
            schema.get("OrderProgressChainRealm").addField("activeStep", boolean.class);
            Log_OC.i(TAG, "Database migration: Field 'activeStep' added to 'OrderProgressChainRealm'");
        }

        if (!schema.get("OrderProgressChainRealm").hasField("imageSkinId")) {
            schema.get("OrderProgressChainRealm").addField("imageSkinId", String.class);
            Log_OC.i(TAG, "Database migration: Field 'imageSkinId' added to 'OrderProgressChainRealm'");
        }

        if (!schema.get("OrderProgressChainRealm").hasField("imagePath")) {
            schema.get("OrderProgressChainRealm").addField("imagePath", String.class);
            Log_OC.i(TAG, "Database migration: Field 'imagePath' added to 'OrderProgressChainRealm'");
        }

        if (!schema.get("OrderProgressChainRealm").hasField("line1")) {
            schema.get("OrderProgressChainRealm").addField("line1", String.class);
            Log_OC.i(TAG, "Database migration: Field 'line1' added to 'OrderProgressChainRealm'");
        }

        if (!schema.get("OrderProgressChainRealm").hasField("line2")) {
            schema.get("OrderProgressChainRealm").addField("line2", String.class);
            Log_OC.i(TAG, "Database migration: Field 'line2' added to 'OrderProgressChainRealm'");
        }

        if (!schema.get("OrderProgressChainRealm").hasField("title")) {
            schema.get("OrderProgressChainRealm").addField("title", String.class);
            Log_OC.i(TAG, "Database migration: Field 'title' added to 'OrderProgressChainRealm'");
        }

        // objectId, imagePath, width, height and photoExist appear on many classes below, and
        // every time with the same types: String, String, int, int and boolean.
        if (!schema.get("OrderProgressChainRealm").hasField("objectId")) {
            schema.get("OrderProgressChainRealm").addField("objectId", String.class);
            Log_OC.i(TAG, "Database migration: Field 'objectId' added to 'OrderProgressChainRealm'");
        }

        if (!schema.get("OrderProgressChainRealm").hasField("width")) {
            schema.get("OrderProgressChainRealm").addField("width", int.class);
            Log_OC.i(TAG, "Database migration: Field 'width' added to 'OrderProgressChainRealm'");
        }

        if (!schema.get("OrderProgressChainRealm").hasField("height")) {
            schema.get("OrderProgressChainRealm").addField("height", int.class);
            Log_OC.i(TAG, "Database migration: Field 'height' added to 'OrderProgressChainRealm'");
        }

        if (!schema.get("OrderProgressChainRealm").hasField("photoExist")) {
            schema.get("OrderProgressChainRealm").addField("photoExist", boolean.class);
            Log_OC.i(TAG, "Database migration: Field 'photoExist' added to 'OrderProgressChainRealm'");
        }

        // child is a list of OrderProgressChainRealm held inside OrderProgressChainRealm itself.
        // This works because the class was created above in this same block, so a step can hold
        // nested steps.
        if (!schema.get("OrderProgressChainRealm").hasField("child")) {
            schema.get("OrderProgressChainRealm").addRealmListField("child",schema.get("OrderProgressChainRealm"));
            Log_OC.i(TAG, "Database migration: Field 'child' added to 'OrderProgressChainRealm'");
        }

        // CategorieRealm is built on its own. None of the other classes here links to it.
        if (schema.get("CategorieRealm") == null)
        {
            schema.create("CategorieRealm");
            Log_OC.i(TAG, "Database migration: Creation of CategorieRealm");
        }
        if (!schema.get("CategorieRealm").hasField("childCategories")) {
            // childCategories links the class to itself, so the class must already exist; the
            // creation check just above makes sure of that.
            schema.get("CategorieRealm").addRealmListField("childCategories",schema.get("CategorieRealm"));
            Log_OC.i(TAG, "Database migration: Field 'childCategories' added to 'CategorieRealm'");
        }

        if (!schema.get("CategorieRealm").hasField("name")) {
            schema.get("CategorieRealm").addField("name", String.class);
            Log_OC.i(TAG, "Database migration: Field 'name' added to 'CategorieRealm'");
        }

        if (!schema.get("CategorieRealm").hasField("imagePath")) {
            schema.get("CategorieRealm").addField("imagePath", String.class);
            Log_OC.i(TAG, "Database migration: Field 'imagePath' added to 'CategorieRealm'");
        }

        if (!schema.get("CategorieRealm").hasField("idCategorie")) {
            // idCategorie is the primary key of CategorieRealm. It is a String that the try below
            // makes required.
            schema.get("CategorieRealm").addField("idCategorie", String.class, FieldAttribute.PRIMARY_KEY);
            Log_OC.i(TAG, "Database migration: Field 'idCategorie' added to 'CategorieRealm'");
        }

        // The same nullability attempt for idCategorie, logged and swallowed on failure.
        try {
            schema.get("CategorieRealm").setNullable("idCategorie", false);
        }
        catch(Exception ex)
        {
            Log_OC.e("Migration (app)", ex.getLocalizedMessage());
        }

        // parentId is a plain String, not a link. The links between categories are held by
        // childCategories.
        if (!schema.get("CategorieRealm").hasField("parentId")) {
            schema.get("CategorieRealm").addField("parentId", String.class);
            Log_OC.i(TAG, "Database migration: Field 'parentId' added to 'CategorieRealm'");
        }

        // selected is a primitive boolean, so it is required.
        if (!schema.get("CategorieRealm").hasField("selected")) {
            schema.get("CategorieRealm").addField("selected", boolean.class);
            Log_OC.i(TAG, "Database migration: Field 'selected' added to 'CategorieRealm'");
        }

        if (!schema.get("CategorieRealm").hasField("objectId")) {
            schema.get("CategorieRealm").addField("objectId", String.class);
            Log_OC.i(TAG, "Database migration: Field 'objectId' added to 'CategorieRealm'");
        }

        if (!schema.get("CategorieRealm").hasField("width")) {
            schema.get("CategorieRealm").addField("width", int.class);
            Log_OC.i(TAG, "Database migration: Field 'width' added to 'CategorieRealm'");
        }

        if (!schema.get("CategorieRealm").hasField("height")) {
            schema.get("CategorieRealm").addField("height", int.class);
            Log_OC.i(TAG, "Database migration: Field 'height' added to 'CategorieRealm'");
        }

        if (!schema.get("CategorieRealm").hasField("photoExist")) {
            schema.get("CategorieRealm").addField("photoExist", boolean.class);
            Log_OC.i(TAG, "Database migration: Field 'photoExist' added to 'CategorieRealm'");
        }

        // ProductRealm is created after OrderProgressChainRealm and before every class that lists
        // products: ProductCategories, OrderRealm and ServiceRealmModel.
        if (schema.get("ProductRealm") == null)
        {
            schema.create("ProductRealm");
            Log_OC.i(TAG, "Database migration: Creation of ProductRealm");
        }
        // progressChain is a list of OrderProgressChainRealm, which was created earlier in this
        // method.
        if (!schema.get("ProductRealm").hasField("progressChain")) {
            schema.get("ProductRealm").addRealmListField("progressChain",schema.get("OrderProgressChainRealm"));
            Log_OC.i(TAG, "Database migration: Field 'progressChain' added to 'ProductRealm'");
        }

        // id is a String primary key that the try below makes required.
        if (!schema.get("ProductRealm").hasField("id")) {
            schema.get("ProductRealm").addField("id", String.class, FieldAttribute.PRIMARY_KEY);
            Log_OC.i(TAG, "Database migration: Field 'id' added to 'ProductRealm'");
        }

        // The same nullability attempt, logged and swallowed on failure.
        try {
            schema.get("ProductRealm").setNullable("id", false);
        }
        catch(Exception ex)
        {
            Log_OC.e("Migration (app)", ex.getLocalizedMessage());
        }

        if (!schema.get("ProductRealm").hasField("name")) {
            schema.get("ProductRealm").addField("name", String.class);
            Log_OC.i(TAG, "Database migration: Field 'name' added to 'ProductRealm'");
        }

        if (!schema.get("ProductRealm").hasField("imagePath")) {
            schema.get("ProductRealm").addField("imagePath", String.class);
            Log_OC.i(TAG, "Database migration: Field 'imagePath' added to 'ProductRealm'");
        }

        if (!schema.get("ProductRealm").hasField("description")) {
            schema.get("ProductRealm").addField("description", String.class);
            Log_OC.i(TAG, "Database migration: Field 'description' added to 'ProductRealm'");
        }

        if (!schema.get("ProductRealm").hasField("discriptionHTML")) {
            schema.get("ProductRealm").addField("discriptionHTML", String.class);
            Log_OC.i(TAG, "Database migration: Field 'discriptionHTML' added to 'ProductRealm'");
        }

        if (!schema.get("ProductRealm").hasField("categoryId")) {
            schema.get("ProductRealm").addField("categoryId", String.class);
            Log_OC.i(TAG, "Database migration: Field 'categoryId' added to 'ProductRealm'");
        }

        // price, installPrice and amount are String columns, so the stored values are not checked
        // as numbers.
        if (!schema.get("ProductRealm").hasField("price")) {
            schema.get("ProductRealm").addField("price", String.class);
            Log_OC.i(TAG, "Database migration: Field 'price' added to 'ProductRealm'");
        }

        if (!schema.get("ProductRealm").hasField("installPrice")) {
            schema.get("ProductRealm").addField("installPrice", String.class);
            Log_OC.i(TAG, "Database migration: Field 'installPrice' added to 'ProductRealm'");
        }

        if (!schema.get("ProductRealm").hasField("amount")) {
            schema.get("ProductRealm").addField("amount", String.class);
            Log_OC.i(TAG, "Database migration: Field 'amount' added to 'ProductRealm'");
        }

        // paymentString, provisioning, orderID and orderObjectId are nullable Strings. orderID is
        // stored text, not a link to OrderRealm.
        if (!schema.get("ProductRealm").hasField("paymentString")) {
            schema.get("ProductRealm").addField("paymentString", String.class);
            Log_OC.i(TAG, "Database migration: Field 'paymentString' added to 'ProductRealm'");
        }

        if (!schema.get("ProductRealm").hasField("provisioning")) {
            schema.get("ProductRealm").addField("provisioning", String.class);
            Log_OC.i(TAG, "Database migration: Field 'provisioning' added to 'ProductRealm'");
        }

        if (!schema.get("ProductRealm").hasField("orderID")) {
            schema.get("ProductRealm").addField("orderID", String.class);
            Log_OC.i(TAG, "Database migration: Field 'orderID' added to 'ProductRealm'");
        }

        if (!schema.get("ProductRealm").hasField("orderObjectId")) {
            schema.get("ProductRealm").addField("orderObjectId", String.class);
            Log_OC.i(TAG, "Database migration: Field 'orderObjectId' added to 'ProductRealm'");
        }

        if (!schema.get("ProductRealm").hasField("installationString")) {
            schema.get("ProductRealm").addField("installationString", String.class);
            Log_OC.i(TAG, "Database migration: Field 'installationString' added to 'ProductRealm'");
        }

        if (!schema.get("ProductRealm").hasField("serviceNumber")) {
            schema.get("ProductRealm").addField("serviceNumber", String.class);
            Log_OC.i(TAG, "Database migration: Field 'serviceNumber' added to 'ProductRealm'");
        }

        if (!schema.get("ProductRealm").hasField("fragmentID")) {
            schema.get("ProductRealm").addField("fragmentID", String.class);
            Log_OC.i(TAG, "Database migration: Field 'fragmentID' added to 'ProductRealm'");
        }

        // allowedForDecision is a primitive boolean, so it is required, unlike the nullable flags
        // further down.
        if (!schema.get("ProductRealm").hasField("allowedForDecision")) {
            schema.get("ProductRealm").addField("allowedForDecision", boolean.class);
            Log_OC.i(TAG, "Database migration: Field 'allowedForDecision' added to 'ProductRealm'");
        }

        // approvalStatus and acceptanceStatus use Integer.class, so a row can hold null there,
        // unlike required int columns such as targetType.
        if (!schema.get("ProductRealm").hasField("approvalStatus")) {
            schema.get("ProductRealm").addField("approvalStatus", Integer.class);
            Log_OC.i(TAG, "Database migration: Field 'approvalStatus' added to 'ProductRealm'");
        }

        if (!schema.get("ProductRealm").hasField("acceptanceStatus")) {
            schema.get("ProductRealm").addField("acceptanceStatus", Integer.class);
            Log_OC.i(TAG, "Database migration: Field 'acceptanceStatus' added to 'ProductRealm'");
        }

        if (!schema.get("ProductRealm").hasField("bookingID")) {
            schema.get("ProductRealm").addField("bookingID", String.class);
            Log_OC.i(TAG, "Database migration: Field 'bookingID' added to 'ProductRealm'");
        }

        // checked and enable are primitive booleans and stay required.
        if (!schema.get("ProductRealm").hasField("checked")) {
            schema.get("ProductRealm").addField("checked", boolean.class);
            Log_OC.i(TAG, "Database migration: Field 'checked' added to 'ProductRealm'");
        }

        if (!schema.get("ProductRealm").hasField("enable")) {
            schema.get("ProductRealm").addField("enable", boolean.class);
            Log_OC.i(TAG, "Database migration: Field 'enable' added to 'ProductRealm'");
        }

        if (!schema.get("ProductRealm").hasField("catalogId")) {
            schema.get("ProductRealm").addField("catalogId", String.class);
            Log_OC.i(TAG, "Database migration: Field 'catalogId' added to 'ProductRealm'");
        }

        if (!schema.get("ProductRealm").hasField("cycleDisplayString")) {
            schema.get("ProductRealm").addField("cycleDisplayString", String.class);
            Log_OC.i(TAG, "Database migration: Field 'cycleDisplayString' added to 'ProductRealm'");
        }

        // currencyCode and currencySymbol on ProductRealm are separate from the Settings columns
        // of the same names and are added empty.
        if (!schema.get("ProductRealm").hasField("currencyCode")) {
            schema.get("ProductRealm").addField("currencyCode", String.class);
            Log_OC.i(TAG, "Database migration: Field 'currencyCode' added to 'ProductRealm'");
        }

        if (!schema.get("ProductRealm").hasField("currencySymbol")) {
            schema.get("ProductRealm").addField("currencySymbol", String.class);
            Log_OC.i(TAG, "Database migration: Field 'currencySymbol' added to 'ProductRealm'");
        }

        // targetType is a required int.
        if (!schema.get("ProductRealm").hasField("targetType")) {
            schema.get("ProductRealm").addField("targetType", int.class);
            Log_OC.i(TAG, "Database migration: Field 'targetType' added to 'ProductRealm'");
        }

        // combinedServiceType is a nullable Integer.
        if (!schema.get("ProductRealm").hasField("combinedServiceType")) {
            schema.get("ProductRealm").addField("combinedServiceType", Integer.class);
            Log_OC.i(TAG, "Database migration: Field 'combinedServiceType' added to 'ProductRealm'");
        }

        // Trace on a file with no isPreselected: this step adds it as a required boolean, so the
        // test just below finds it not nullable, drops it and re-adds it as nullable. On the next
        // run hasField and isNullable both hold, and neither step acts.
        if (!schema.get("ProductRealm").hasField("isPreselected")) {
            schema.get("ProductRealm").addField("isPreselected", boolean.class);
            Log_OC.i(TAG, "Database migration: Field 'isPreselected' added to 'ProductRealm'");
        }

        // No transform runs before removeField here, unlike the Settings steps. Values in a
        // required isPreselected column are not carried into the nullable one, which starts out
        // null.
        if(!schema.get("ProductRealm").isNullable("isPreselected"))
        {
            schema.get("ProductRealm")
                    .removeField("isPreselected")
                    .addField("isPreselected",boolean.class)
                    .setNullable("isPreselected",true);
        }

        // isMandatory goes through the same add-then-rebuild pair and ends up nullable.
        if (!schema.get("ProductRealm").hasField("isMandatory")) {
            schema.get("ProductRealm").addField("isMandatory", boolean.class);
            Log_OC.i(TAG, "Database migration: Field 'isMandatory' added to 'ProductRealm'");
        }

        // The rebuild for isMandatory, the same as for isPreselected, without copying values.
        if(!schema.get("ProductRealm").isNullable("isMandatory"))
        {
            schema.get("ProductRealm")
                    .removeField("isMandatory")
                    .addField("isMandatory",boolean.class)
                    .setNullable("isMandatory",true);
        }

        // isAlternativeSet also ends up nullable after these two steps.
        if (!schema.get("ProductRealm").hasField("isAlternativeSet")) {
            schema.get("ProductRealm").addField("isAlternativeSet", boolean.class);
            Log_OC.i(TAG, "Database migration: Field 'isAlternativeSet' added to 'ProductRealm'");
        }

        if(!schema.get("ProductRealm").isNullable("isAlternativeSet"))
        {
            schema.get("ProductRealm")
                    .removeField("isAlternativeSet")
                    .addField("isAlternativeSet",boolean.class)
                    .setNullable("isAlternativeSet",true);
        }

        // isGroup is the fourth flag that is added required and then rebuilt as nullable.
        if (!schema.get("ProductRealm").hasField("isGroup")) {
            schema.get("ProductRealm").addField("isGroup", boolean.class);
            Log_OC.i(TAG, "Database migration: Field 'isGroup' added to 'ProductRealm'");
        }

        if(!schema.get("ProductRealm").isNullable("isGroup"))
        {
            schema.get("ProductRealm")
                    .removeField("isGroup")
                    .addField("isGroup",boolean.class)
                    .setNullable("isGroup",true);
        }

        // groupName is a nullable String.
        if (!schema.get("ProductRealm").hasField("groupName")) {
            schema.get("ProductRealm").addField("groupName", String.class);
            Log_OC.i(TAG, "Database migration: Field 'groupName' added to 'ProductRealm'");
        }

        // childLvl uses Integer.class, so it can be null.
        if (!schema.get("ProductRealm").hasField("childLvl")) {
            schema.get("ProductRealm").addField("childLvl", Integer.class);
            Log_OC.i(TAG, "Database migration: Field 'childLvl' added to 'ProductRealm'");
        }

        if (!schema.get("ProductRealm").hasField("customFormTypeId")) {
            schema.get("ProductRealm").addField("customFormTypeId", String.class);
            Log_OC.i(TAG, "Database migration: Field 'customFormTypeId' added to 'ProductRealm'");
        }

        if (!schema.get("ProductRealm").hasField("customFormTypeName")) {
            schema.get("ProductRealm").addField("customFormTypeName", String.class);
            Log_OC.i(TAG, "Database migration: Field 'customFormTypeName' added to 'ProductRealm'");
        }

        // formIsAllowed is the last flag handled by the add-then-rebuild pair.
        if (!schema.get("ProductRealm").hasField("formIsAllowed")) {
            schema.get("ProductRealm").addField("formIsAllowed", boolean.class);
            Log_OC.i(TAG, "Database migration: Field 'formIsAllowed' added to 'ProductRealm'");
        }

        // formIsAllowed is rebuilt as nullable without copying values, like the other four flags.
        if(!schema.get("ProductRealm").isNullable("formIsAllowed"))
        {
            schema.get("ProductRealm")
                    .removeField("formIsAllowed")
                    .addField("formIsAllowed",boolean.class)
                    .setNullable("formIsAllowed",true);
        }

        // installationService is a single link from ProductRealm to another ProductRealm, added
        // with addRealmObjectField rather than as a list. A row can leave it null.
        if (!schema.get("ProductRealm").hasField("installationService")) {
            schema.get("ProductRealm").addRealmObjectField("installationService",schema.get("ProductRealm"));
            Log_OC.i(TAG, "Database migration: Field 'installationService' added to 'ProductRealm'");
        }

        if (!schema.get("ProductRealm").hasField("formObjectId")) {
            schema.get("ProductRealm").addField("formObjectId", String.class);
            Log_OC.i(TAG, "Database migration: Field 'formObjectId' added to 'ProductRealm'");
        }

        // parentID and parentBookindId are Strings, not links to other ProductRealm rows.
        if (!schema.get("ProductRealm").hasField("parentID")) {
            schema.get("ProductRealm").addField("parentID", String.class);
            Log_OC.i(TAG, "Database migration: Field 'parentID' added to 'ProductRealm'");
        }

        if (!schema.get("ProductRealm").hasField("parentBookindId")) {
            schema.get("ProductRealm").addField("parentBookindId", String.class);
            Log_OC.i(TAG, "Database migration: Field 'parentBookindId' added to 'ProductRealm'");
        }

        // orderType is a required int.
        if (!schema.get("ProductRealm").hasField("orderType")) {
            schema.get("ProductRealm").addField("orderType", int.class);
            Log_OC.i(TAG, "Database migration: Field 'orderType' added to 'ProductRealm'");
        }

        if (!schema.get("ProductRealm").hasField("returnAllowed")) {
            schema.get("ProductRealm").addField("returnAllowed", String.class);
            Log_OC.i(TAG, "Database migration: Field 'returnAllowed' added to 'ProductRealm'");
        }

        // returnAllowed and repairAllowed are stored as Strings, not booleans.
        if (!schema.get("ProductRealm").hasField("repairAllowed")) {
            schema.get("ProductRealm").addField("repairAllowed", String.class);
            Log_OC.i(TAG, "Database migration: Field 'repairAllowed' added to 'ProductRealm'");
        }

        if (!schema.get("ProductRealm").hasField("activeStepName")) {
            schema.get("ProductRealm").addField("activeStepName", String.class);
            Log_OC.i(TAG, "Database migration: Field 'activeStepName' added to 'ProductRealm'");
        }

        // ratingCount is a nullable Integer, and rate below is a nullable Double.
        if (!schema.get("ProductRealm").hasField("ratingCount")) {
            schema.get("ProductRealm").addField("ratingCount", Integer.class);
            Log_OC.i(TAG, "Database migration: Field 'ratingCount' added to 'ProductRealm'");
        }

        if (!schema.get("ProductRealm").hasField("rate")) {
            schema.get("ProductRealm").addField("rate", Double.class);
            Log_OC.i(TAG, "Database migration: Field 'rate' added to 'ProductRealm'");
        }

        if (!schema.get("ProductRealm").hasField("targetId")) {
            schema.get("ProductRealm").addField("targetId", String.class);
            Log_OC.i(TAG, "Database migration: Field 'targetId' added to 'ProductRealm'");
        }

        // hasDetail is a required boolean.
        if (!schema.get("ProductRealm").hasField("hasDetail")) {
            schema.get("ProductRealm").addField("hasDetail", boolean.class);
            Log_OC.i(TAG, "Database migration: Field 'hasDetail' added to 'ProductRealm'");
        }

        // requiredServicesCount is a stored int kept apart from the requiredServices list below.
        // Nothing here derives one from the other.
        if (!schema.get("ProductRealm").hasField("requiredServicesCount")) {
            schema.get("ProductRealm").addField("requiredServicesCount", int.class);
            Log_OC.i(TAG, "Database migration: Field 'requiredServicesCount' added to 'ProductRealm'");
        }

        // childServices and requiredServices are both lists of ProductRealm inside ProductRealm.
        // They work because the class was created at the top of this block.
        if (!schema.get("ProductRealm").hasField("childServices")) {
            schema.get("ProductRealm").addRealmListField("childServices", schema.get("ProductRealm"));
            Log_OC.i(TAG, "Database migration: Field 'childServices' added to 'ProductRealm'");
        }

        if (!schema.get("ProductRealm").hasField("requiredServices")) {
            schema.get("ProductRealm").addRealmListField("requiredServices", schema.get("ProductRealm"));
            Log_OC.i(TAG, "Database migration: Field 'requiredServices' added to 'ProductRealm'");
        }

        // addedAsRequired is an int, not a boolean.
        if (!schema.get("ProductRealm").hasField("addedAsRequired")) {
            schema.get("ProductRealm").addField("addedAsRequired", int.class);
            Log_OC.i(TAG, "Database migration: Field 'addedAsRequired' added to 'ProductRealm'");
        }

        // orderState is a required int.
        if (!schema.get("ProductRealm").hasField("orderState")) {
            schema.get("ProductRealm").addField("orderState", int.class);
            Log_OC.i(TAG, "Database migration: Field 'orderState' added to 'ProductRealm'");
        }

        if (!schema.get("ProductRealm").hasField("requestor")) {
            schema.get("ProductRealm").addField("requestor", String.class);
            Log_OC.i(TAG, "Database migration: Field 'requestor' added to 'ProductRealm'");
        }

        // createDate and requestor are Strings.
        if (!schema.get("ProductRealm").hasField("createDate")) {
            schema.get("ProductRealm").addField("createDate", String.class);
            Log_OC.i(TAG, "Database migration: Field 'createDate' added to 'ProductRealm'");
        }

        if (!schema.get("ProductRealm").hasField("objectId")) {
            schema.get("ProductRealm").addField("objectId", String.class);
            Log_OC.i(TAG, "Database migration: Field 'objectId' added to 'ProductRealm'");
        }

        if (!schema.get("ProductRealm").hasField("width")) {
            schema.get("ProductRealm").addField("width", int.class);
            Log_OC.i(TAG, "Database migration: Field 'width' added to 'ProductRealm'");
        }

        if (!schema.get("ProductRealm").hasField("height")) {
            schema.get("ProductRealm").addField("height", int.class);
            Log_OC.i(TAG, "Database migration: Field 'height' added to 'ProductRealm'");
        }

        if (!schema.get("ProductRealm").hasField("photoExist")) {
            schema.get("ProductRealm").addField("photoExist", boolean.class);
            Log_OC.i(TAG, "Database migration: Field 'photoExist' added to 'ProductRealm'");
        }

        // ProductCategories comes after ProductRealm, which its list points at.
        if (schema.get("ProductCategories") == null)
        {
            schema.create("ProductCategories");
            Log_OC.i(TAG, "Database migration: Creation of ProductCategories");
        }
        // Here the nullability change sits inside the add step, so it runs only on the pass that
        // adds id. An id column that already exists is left as it is.
        if (!schema.get("ProductCategories").hasField("id")) {
            schema.get("ProductCategories").addField("id", Integer.class, FieldAttribute.PRIMARY_KEY);
            try{
                schema.get("ProductCategories").setNullable("id", false);
            }
            catch(Exception ex)
            {
                Log_OC.e("Migration (app)", ex.getLocalizedMessage());
            }
            Log_OC.i(TAG, "Database migration: Field 'id' added to 'ProductCategories'");
        }

        // productCategorieList is a list of ProductRealm, which was created above.
        if (!schema.get("ProductCategories").hasField("productCategorieList")) {
            schema.get("ProductCategories").addRealmListField("productCategorieList",schema.get("ProductRealm"));
            Log_OC.i(TAG, "Database migration: Field 'productCategorieList' added to 'ProductCategories'");
        }

        // ContactsRealmModel has no links, so its position in the order is free.
        if (schema.get("ContactsRealmModel") == null)
        {
            schema.create("ContactsRealmModel");
            Log_OC.i(TAG, "Database migration: Creation of ContactsRealmModel");
        }
        if (!schema.get("ContactsRealmModel").hasField("id")) {
            // id is added as a String primary key with no setNullable call after it, so it keeps
            // the nullability addField gives it.
            schema.get("ContactsRealmModel").addField("id", String.class, FieldAttribute.PRIMARY_KEY);
            Log_OC.i(TAG, "Database migration: Field 'id' added to 'ContactsRealmModel'");
        }

        if (!schema.get("ContactsRealmModel").hasField("firstName")) {
            schema.get("ContactsRealmModel").addField("firstName", String.class);
            Log_OC.i(TAG, "Database migration: Field 'firstName' added to 'ContactsRealmModel'");
        }

        if (!schema.get("ContactsRealmModel").hasField("lastName")) {
            schema.get("ContactsRealmModel").addField("lastName", String.class);
            Log_OC.i(TAG, "Database migration: Field 'lastName' added to 'ContactsRealmModel'");
        }

        if (!schema.get("ContactsRealmModel").hasField("jobPosition")) {
            schema.get("ContactsRealmModel").addField("jobPosition", String.class);
            Log_OC.i(TAG, "Database migration: Field 'jobPosition' added to 'ContactsRealmModel'");
        }

        if (!schema.get("ContactsRealmModel").hasField("BisnessPhone")) {
            schema.get("ContactsRealmModel").addField("BisnessPhone", String.class);
            Log_OC.i(TAG, "Database migration: Field 'BisnessPhone' added to 'ContactsRealmModel'");
        }

        if (!schema.get("ContactsRealmModel").hasField("mobilePhone")) {
            schema.get("ContactsRealmModel").addField("mobilePhone", String.class);
            Log_OC.i(TAG, "Database migration: Field 'mobilePhone' added to 'ContactsRealmModel'");
        }

        if (!schema.get("ContactsRealmModel").hasField("email")) {
            schema.get("ContactsRealmModel").addField("email", String.class);
            Log_OC.i(TAG, "Database migration: Field 'email' added to 'ContactsRealmModel'");
        }

        if (!schema.get("ContactsRealmModel").hasField("street")) {
            schema.get("ContactsRealmModel").addField("street", String.class);
            Log_OC.i(TAG, "Database migration: Field 'street' added to 'ContactsRealmModel'");
        }

        if (!schema.get("ContactsRealmModel").hasField("city")) {
            schema.get("ContactsRealmModel").addField("city", String.class);
            Log_OC.i(TAG, "Database migration: Field 'city' added to 'ContactsRealmModel'");
        }

        if (!schema.get("ContactsRealmModel").hasField("costCenter")) {
            schema.get("ContactsRealmModel").addField("costCenter", String.class);
            Log_OC.i(TAG, "Database migration: Field 'costCenter' added to 'ContactsRealmModel'");
        }

        if (!schema.get("ContactsRealmModel").hasField("zipCode")) {
            schema.get("ContactsRealmModel").addField("zipCode", String.class);
            Log_OC.i(TAG, "Database migration: Field 'zipCode' added to 'ContactsRealmModel'");
        }

        if (!schema.get("ContactsRealmModel").hasField("country")) {
            schema.get("ContactsRealmModel").addField("country", String.class);
            Log_OC.i(TAG, "Database migration: Field 'country' added to 'ContactsRealmModel'");
        }

        if (!schema.get("ContactsRealmModel").hasField("countryId")) {
            schema.get("ContactsRealmModel").addField("countryId", String.class);
            Log_OC.i(TAG, "Database migration: Field 'countryId' added to 'ContactsRealmModel'");
        }

        if (!schema.get("ContactsRealmModel").hasField("expressionObjectId")) {
            schema.get("ContactsRealmModel").addField("expressionObjectId", String.class);
            Log_OC.i(TAG, "Database migration: Field 'expressionObjectId' added to 'ContactsRealmModel'");
        }

        if (!schema.get("ContactsRealmModel").hasField("gender")) {
            schema.get("ContactsRealmModel").addField("gender", String.class);
            Log_OC.i(TAG, "Database migration: Field 'gender' added to 'ContactsRealmModel'");
        }

        if (!schema.get("ContactsRealmModel").hasField("displayName")) {
            schema.get("ContactsRealmModel").addField("displayName", String.class);
            Log_OC.i(TAG, "Database migration: Field 'displayName' added to 'ContactsRealmModel'");
        }

        // userType is a nullable Integer.
        if (!schema.get("ContactsRealmModel").hasField("userType")) {
            schema.get("ContactsRealmModel").addField("userType", Integer.class);
            Log_OC.i(TAG, "Database migration: Field 'userType' added to 'ContactsRealmModel'");
        }

        // lat and lng are nullable Doubles, so a contact can be stored without coordinates.
        if (!schema.get("ContactsRealmModel").hasField("lat")) {
            schema.get("ContactsRealmModel").addField("lat", Double.class);
            Log_OC.i(TAG, "Database migration: Field 'lat' added to 'ContactsRealmModel'");
        }

        if (!schema.get("ContactsRealmModel").hasField("lng")) {
            schema.get("ContactsRealmModel").addField("lng", Double.class);
            Log_OC.i(TAG, "Database migration: Field 'lng' added to 'ContactsRealmModel'");
        }

        // selected and checked are required booleans.
        if (!schema.get("ContactsRealmModel").hasField("selected")) {
            schema.get("ContactsRealmModel").addField("selected", boolean.class);
            Log_OC.i(TAG, "Database migration: Field 'selected' added to 'ContactsRealmModel'");
        }

        if (!schema.get("ContactsRealmModel").hasField("checked")) {
            schema.get("ContactsRealmModel").addField("checked", boolean.class);
            Log_OC.i(TAG, "Database migration: Field 'checked' added to 'ContactsRealmModel'");
        }

        if (!schema.get("ContactsRealmModel").hasField("objectId")) {
            schema.get("ContactsRealmModel").addField("objectId", String.class);
            Log_OC.i(TAG, "Database migration: Field 'objectId' added to 'ContactsRealmModel'");
        }

        if (!schema.get("ContactsRealmModel").hasField("imagePath")) {
            schema.get("ContactsRealmModel").addField("imagePath", String.class);
            Log_OC.i(TAG, "Database migration: Field 'imagePath' added to 'ContactsRealmModel'");
        }

        if (!schema.get("ContactsRealmModel").hasField("width")) {
            schema.get("ContactsRealmModel").addField("width", int.class);
            Log_OC.i(TAG, "Database migration: Field 'width' added to 'ContactsRealmModel'");
        }

        if (!schema.get("ContactsRealmModel").hasField("height")) {
            schema.get("ContactsRealmModel").addField("height", int.class);
            Log_OC.i(TAG, "Database migration: Field 'height' added to 'ContactsRealmModel'");
        }

        if (!schema.get("ContactsRealmModel").hasField("photoExist")) {
            schema.get("ContactsRealmModel").addField("photoExist", boolean.class);
            Log_OC.i(TAG, "Database migration: Field 'photoExist' added to 'ContactsRealmModel'");
        }

        // WidgetRealm is created before ServiceDeskWidgetListModel and DashboardWidgetListModel,
        // whose widgetList fields point at it.
        if (schema.get("WidgetRealm") == null)
        {
            schema.create("WidgetRealm");
            Log_OC.i(TAG, "Database migration: Creation of WidgetRealm");
        }
        if (!schema.get("WidgetRealm").hasField("id")) {
            // int.class gives a primitive primary key, which is required from the start. The
            // setNullable(false) below asks for a state the column already has, and any exception
            // it raises is caught and logged.
            schema.get("WidgetRealm").addField("id", int.class, FieldAttribute.PRIMARY_KEY);
            Log_OC.i(TAG, "Database migration: Field 'id' added to 'WidgetRealm'");
        }

        try {
            schema.get("WidgetRealm").setNullable("id", false);
        }
        catch(Exception ex)
        {
            Log_OC.e("Migration (app)", ex.getLocalizedMessage());
        }

        // show is a required boolean.
        if (!schema.get("WidgetRealm").hasField("show")) {
            schema.get("WidgetRealm").addField("show", boolean.class);
            Log_OC.i(TAG, "Database migration: Field 'show' added to 'WidgetRealm'");
        }

        if (!schema.get("WidgetRealm").hasField("title")) {
            schema.get("WidgetRealm").addField("title", String.class);
            Log_OC.i(TAG, "Database migration: Field 'title' added to 'WidgetRealm'");
        }

        if (!schema.get("WidgetRealm").hasField("objectId")) {
            schema.get("WidgetRealm").addField("objectId", String.class);
            Log_OC.i(TAG, "Database migration: Field 'objectId' added to 'WidgetRealm'");
        }

        if (!schema.get("WidgetRealm").hasField("imagePath")) {
            schema.get("WidgetRealm").addField("imagePath", String.class);
            Log_OC.i(TAG, "Database migration: Field 'imagePath' added to 'WidgetRealm'");
        }

        if (!schema.get("WidgetRealm").hasField("width")) {
            schema.get("WidgetRealm").addField("width", int.class);
            Log_OC.i(TAG, "Database migration: Field 'width' added to 'WidgetRealm'");
        }

        if (!schema.get("WidgetRealm").hasField("height")) {
            schema.get("WidgetRealm").addField("height", int.class);
            Log_OC.i(TAG, "Database migration: Field 'height' added to 'WidgetRealm'");
        }

        if (!schema.get("WidgetRealm").hasField("photoExist")) {
            schema.get("WidgetRealm").addField("photoExist", boolean.class);
            Log_OC.i(TAG, "Database migration: Field 'photoExist' added to 'WidgetRealm'");
        }

        // ArticleRealm has no links to other classes.
        if (schema.get("ArticleRealm") == null)
        {
            schema.create("ArticleRealm");
            Log_OC.i(TAG, "Database migration: Creation of ArticleRealm");
        }
        // allowRating is added before the primary key. The steps of a class here can run in any
        // order that keeps link targets created first.
        if (!schema.get("ArticleRealm").hasField("allowRating")) {
            schema.get("ArticleRealm").addField("allowRating", boolean.class);
            Log_OC.i(TAG, "Database migration: Field 'allowRating' added to 'ArticleRealm'");
        }

        if (!schema.get("ArticleRealm").hasField("articleId")) {
            // articleId is a String primary key that the try below makes required.
            schema.get("ArticleRealm").addField("articleId", String.class, FieldAttribute.PRIMARY_KEY);
            Log_OC.i(TAG, "Database migration: Field 'articleId' added to 'ArticleRealm'");
        }

        try {
            schema.get("ArticleRealm").setNullable("articleId", false);
        }
        catch(Exception ex)
        {
            Log_OC.e("Migration (app)", ex.getLocalizedMessage());
        }

        // createOn and createdInFull are both Strings.
        if (!schema.get("ArticleRealm").hasField("createOn")) {
            schema.get("ArticleRealm").addField("createOn", String.class);
            Log_OC.i(TAG, "Database migration: Field 'createOn' added to 'ArticleRealm'");
        }

        if (!schema.get("ArticleRealm").hasField("createdInFull")) {
            schema.get("ArticleRealm").addField("createdInFull", String.class);
            Log_OC.i(TAG, "Database migration: Field 'createdInFull' added to 'ArticleRealm'");
        }

        if (!schema.get("ArticleRealm").hasField("creator")) {
            schema.get("ArticleRealm").addField("creator", String.class);
            Log_OC.i(TAG, "Database migration: Field 'creator' added to 'ArticleRealm'");
        }

        if (!schema.get("ArticleRealm").hasField("solution")) {
            schema.get("ArticleRealm").addField("solution", String.class);
            Log_OC.i(TAG, "Database migration: Field 'solution' added to 'ArticleRealm'");
        }

        if (!schema.get("ArticleRealm").hasField("typeName")) {
            schema.get("ArticleRealm").addField("typeName", String.class);
            Log_OC.i(TAG, "Database migration: Field 'typeName' added to 'ArticleRealm'");
        }

        if (!schema.get("ArticleRealm").hasField("subject")) {
            schema.get("ArticleRealm").addField("subject", String.class);
            Log_OC.i(TAG, "Database migration: Field 'subject' added to 'ArticleRealm'");
        }

        // ratingAvarage is a primitive double, so it is already required. The try below still runs
        // on every pass.
        if (!schema.get("ArticleRealm").hasField("ratingAvarage")) {
            schema.get("ArticleRealm").addField("ratingAvarage", double.class);
            Log_OC.i(TAG, "Database migration: Field 'ratingAvarage' added to 'ArticleRealm'");
        }

        try {
            schema.get("ArticleRealm").setNullable("ratingAvarage", false);
        }
        catch(Exception ex)
        {
            Log_OC.e("Migration (app)", ex.getLocalizedMessage());
        }

        // rate is an int on ArticleRealm but a Double on ProductRealm; each class has its own
        // column type.
        if (!schema.get("ArticleRealm").hasField("rate")) {
            schema.get("ArticleRealm").addField("rate", int.class);
            Log_OC.i(TAG, "Database migration: Field 'rate' added to 'ArticleRealm'");
        }

        if (!schema.get("ArticleRealm").hasField("objectId")) {
            schema.get("ArticleRealm").addField("objectId", String.class);
            Log_OC.i(TAG, "Database migration: Field 'objectId' added to 'ArticleRealm'");
        }

        if (!schema.get("ArticleRealm").hasField("imagePath")) {
            schema.get("ArticleRealm").addField("imagePath", String.class);
            Log_OC.i(TAG, "Database migration: Field 'imagePath' added to 'ArticleRealm'");
        }

        if (!schema.get("ArticleRealm").hasField("width")) {
            schema.get("ArticleRealm").addField("width", int.class);
            Log_OC.i(TAG, "Database migration: Field 'width' added to 'ArticleRealm'");
        }

        if (!schema.get("ArticleRealm").hasField("height")) {
            schema.get("ArticleRealm").addField("height", int.class);
            Log_OC.i(TAG, "Database migration: Field 'height' added to 'ArticleRealm'");
        }

        if (!schema.get("ArticleRealm").hasField("photoExist")) {
            schema.get("ArticleRealm").addField("photoExist", boolean.class);
            Log_OC.i(TAG, "Database migration: Field 'photoExist' added to 'ArticleRealm'");
        }

        // NewsRealmModel has no links to other classes.
        if (schema.get("NewsRealmModel") == null)
        {
            schema.create("NewsRealmModel");
            Log_OC.i(TAG, "Database migration: Creation of NewsRealmModel");
        }
        if (!schema.get("NewsRealmModel").hasField("id")) {
            // id is a String primary key that the try below makes required.
            schema.get("NewsRealmModel").addField("id", String.class, FieldAttribute.PRIMARY_KEY);
            Log_OC.i(TAG, "Database migration: Field 'id' added to 'NewsRealmModel'");
        }

        try {
            schema.get("NewsRealmModel").setNullable("id", false);
        }
        catch(Exception ex)
        {
            Log_OC.e("Migration (app)", ex.getLocalizedMessage());
        }

        if (!schema.get("NewsRealmModel").hasField("objectId")) {
            schema.get("NewsRealmModel").addField("objectId", String.class);
            Log_OC.i(TAG, "Database migration: Field 'objectId' added to 'NewsRealmModel'");
        }

        if (!schema.get("NewsRealmModel").hasField("imagePath")) {
            schema.get("NewsRealmModel").addField("imagePath", String.class);
            Log_OC.i(TAG, "Database migration: Field 'imagePath' added to 'NewsRealmModel'");
        }

        if (!schema.get("NewsRealmModel").hasField("width")) {
            schema.get("NewsRealmModel").addField("width", int.class);
            Log_OC.i(TAG, "Database migration: Field 'width' added to 'NewsRealmModel'");
        }

        if (!schema.get("NewsRealmModel").hasField("height")) {
            schema.get("NewsRealmModel").addField("height", int.class);
            Log_OC.i(TAG, "Database migration: Field 'height' added to 'NewsRealmModel'");
        }

        if (!schema.get("NewsRealmModel").hasField("photoExist")) {
            schema.get("NewsRealmModel").addField("photoExist", boolean.class);
            Log_OC.i(TAG, "Database migration: Field 'photoExist' added to 'NewsRealmModel'");
        }

        if (!schema.get("NewsRealmModel").hasField("title")) {
            schema.get("NewsRealmModel").addField("title", String.class);
            Log_OC.i(TAG, "Database migration: Field 'title' added to 'NewsRealmModel'");
        }

        if (!schema.get("NewsRealmModel").hasField("content")) {
            schema.get("NewsRealmModel").addField("content", String.class);
            Log_OC.i(TAG, "Database migration: Field 'content' added to 'NewsRealmModel'");
        }

        if (!schema.get("NewsRealmModel").hasField("description")) {
            schema.get("NewsRealmModel").addField("description", String.class);
            Log_OC.i(TAG, "Database migration: Field 'description' added to 'NewsRealmModel'");
        }

        // type, name, caption and link are nullable Strings.
        if (!schema.get("NewsRealmModel").hasField("type")) {
            schema.get("NewsRealmModel").addField("type", String.class);
            Log_OC.i(TAG, "Database migration: Field 'type' added to 'NewsRealmModel'");
        }

        if (!schema.get("NewsRealmModel").hasField("name")) {
            schema.get("NewsRealmModel").addField("name", String.class);
            Log_OC.i(TAG, "Database migration: Field 'name' added to 'NewsRealmModel'");
        }

        if (!schema.get("NewsRealmModel").hasField("caption")) {
            schema.get("NewsRealmModel").addField("caption", String.class);
            Log_OC.i(TAG, "Database migration: Field 'caption' added to 'NewsRealmModel'");
        }

        if (!schema.get("NewsRealmModel").hasField("link")) {
            schema.get("NewsRealmModel").addField("link", String.class);
            Log_OC.i(TAG, "Database migration: Field 'link' added to 'NewsRealmModel'");
        }

        // sizeType is a nullable Integer.
        if (!schema.get("NewsRealmModel").hasField("sizeType")) {
            schema.get("NewsRealmModel").addField("sizeType", Integer.class);
            Log_OC.i(TAG, "Database migration: Field 'sizeType' added to 'NewsRealmModel'");
        }

        // Date.class gives a nullable timestamp column, the only Date column added in this method.
        if (!schema.get("NewsRealmModel").hasField("date")) {
            schema.get("NewsRealmModel").addField("date", Date.class);
            Log_OC.i(TAG, "Database migration: Field 'date' added to 'NewsRealmModel'");
        }

        if (!schema.get("NewsRealmModel").hasField("sourceDataType")) {
            schema.get("NewsRealmModel").addField("sourceDataType", String.class);
            Log_OC.i(TAG, "Database migration: Field 'sourceDataType' added to 'NewsRealmModel'");
        }

        // html is a nullable String, separate from content and description.
        if (!schema.get("NewsRealmModel").hasField("html")) {
            schema.get("NewsRealmModel").addField("html", String.class);
            Log_OC.i(TAG, "Database migration: Field 'html' added to 'NewsRealmModel'");
        }

        // AnnouncementRealm has no links to other classes.
        if (schema.get("AnnouncementRealm") == null)
        {
            schema.create("AnnouncementRealm");
            Log_OC.i(TAG, "Database migration: Creation of AnnouncementRealm");
        }
        if (!schema.get("AnnouncementRealm").hasField("id")) {
            schema.get("AnnouncementRealm").addField("id", String.class, FieldAttribute.PRIMARY_KEY);
            Log_OC.i(TAG, "Database migration: Field 'id' added to 'AnnouncementRealm'");
        }

        try {
            schema.get("AnnouncementRealm").setNullable("id", false);
        }
        catch(Exception ex)
        {
            Log_OC.e("Migration (app)", ex.getLocalizedMessage());
        }

        if (!schema.get("AnnouncementRealm").hasField("subject")) {
            schema.get("AnnouncementRealm").addField("subject", String.class);
            Log_OC.i(TAG, "Database migration: Field 'subject' added to 'AnnouncementRealm'");
        }

        if (!schema.get("AnnouncementRealm").hasField("message")) {
            schema.get("AnnouncementRealm").addField("message", String.class);
            Log_OC.i(TAG, "Database migration: Field 'message' added to 'AnnouncementRealm'");
        }

        // visibility is a required int, while visibleFrom and visibleTo below are stored as
        // Strings.
        if (!schema.get("AnnouncementRealm").hasField("visibility")) {
            schema.get("AnnouncementRealm").addField("visibility", int.class);
            Log_OC.i(TAG, "Database migration: Field 'visibility' added to 'AnnouncementRealm'");
        }

        if (!schema.get("AnnouncementRealm").hasField("visibleFrom")) {
            schema.get("AnnouncementRealm").addField("visibleFrom", String.class);
            Log_OC.i(TAG, "Database migration: Field 'visibleFrom' added to 'AnnouncementRealm'");
        }

        if (!schema.get("AnnouncementRealm").hasField("visibleTo")) {
            schema.get("AnnouncementRealm").addField("visibleTo", String.class);
            Log_OC.i(TAG, "Database migration: Field 'visibleTo' added to 'AnnouncementRealm'");
        }

        if (!schema.get("AnnouncementRealm").hasField("createDate")) {
            schema.get("AnnouncementRealm").addField("createDate", String.class);
            Log_OC.i(TAG, "Database migration: Field 'createDate' added to 'AnnouncementRealm'");
        }

        // restricted is a required boolean.
        if (!schema.get("AnnouncementRealm").hasField("restricted")) {
            schema.get("AnnouncementRealm").addField("restricted", boolean.class);
            Log_OC.i(TAG, "Database migration: Field 'restricted' added to 'AnnouncementRealm'");
        }

        if (!schema.get("AnnouncementRealm").hasField("objectId")) {
            schema.get("AnnouncementRealm").addField("objectId", String.class);
            Log_OC.i(TAG, "Database migration: Field 'objectId' added to 'AnnouncementRealm'");
        }

        if (!schema.get("AnnouncementRealm").hasField("imagePath")) {
            schema.get("AnnouncementRealm").addField("imagePath", String.class);
            Log_OC.i(TAG, "Database migration: Field 'imagePath' added to 'AnnouncementRealm'");
        }

        if (!schema.get("AnnouncementRealm").hasField("width")) {
            schema.get("AnnouncementRealm").addField("width", int.class);
            Log_OC.i(TAG, "Database migration: Field 'width' added to 'AnnouncementRealm'");
        }

        if (!schema.get("AnnouncementRealm").hasField("height")) {
            schema.get("AnnouncementRealm").addField("height", int.class);
            Log_OC.i(TAG, "Database migration: Field 'height' added to 'AnnouncementRealm'");
        }

        if (!schema.get("AnnouncementRealm").hasField("photoExist")) {
            schema.get("AnnouncementRealm").addField("photoExist", boolean.class);
            Log_OC.i(TAG, "Database migration: Field 'photoExist' added to 'AnnouncementRealm'");
        }

        // ServiceDeskWidgetListModel comes after WidgetRealm, which its list needs.
        if (schema.get("ServiceDeskWidgetListModel") == null)
        {
            schema.create("ServiceDeskWidgetListModel");
            Log_OC.i(TAG, "Database migration: Creation of ServiceDeskWidgetListModel");
        }
        if (!schema.get("ServiceDeskWidgetListModel").hasField("id")) {
            // id is a primitive int primary key, made required by the try below and logged on
            // failure.
            schema.get("ServiceDeskWidgetListModel").addField("id", int.class, FieldAttribute.PRIMARY_KEY);
            Log_OC.i(TAG, "Database migration: Field 'id' added to 'ServiceDeskWidgetListModel'");
        }

        try {
            schema.get("ServiceDeskWidgetListModel").setNullable("id", false);
        }
        catch(Exception ex)
        {
            Log_OC.e("Migration (app)", ex.getLocalizedMessage());
        }

        // widgetList is a list of WidgetRealm. DashboardWidgetListModel below has its own list of
        // the same type.
        if (!schema.get("ServiceDeskWidgetListModel").hasField("widgetList")) {
            schema.get("ServiceDeskWidgetListModel").addRealmListField("widgetList",schema.get("WidgetRealm"));
            Log_OC.i(TAG, "Database migration: Field 'widgetList' added to 'ServiceDeskWidgetListModel'");
        }

        // FilterRealm is keyed by its name rather than by a number.
        if (schema.get("FilterRealm") == null)
        {
            schema.create("FilterRealm");
            Log_OC.i(TAG, "Database migration: Creation of FilterRealm");
        }
        if (!schema.get("FilterRealm").hasField("filterName")) {
            // filterName is the String primary key, made required by the try below.
            schema.get("FilterRealm").addField("filterName", String.class, FieldAttribute.PRIMARY_KEY);
            Log_OC.i(TAG, "Database migration: Field 'filterName' added to 'FilterRealm'");
        }

        try {
            schema.get("FilterRealm").setNullable("filterName", false);
        }
        catch(Exception ex)
        {
            Log_OC.e("Migration (app)", ex.getLocalizedMessage());
        }

        // showOnlyOpenIncidents and showOnlyMyIncidents are required booleans.
        if (!schema.get("FilterRealm").hasField("showOnlyOpenIncidents")) {
            schema.get("FilterRealm").addField("showOnlyOpenIncidents", boolean.class);
            Log_OC.i(TAG, "Database migration: Field 'showOnlyOpenIncidents' added to 'FilterRealm'");
        }

        if (!schema.get("FilterRealm").hasField("showOnlyMyIncidents")) {
            schema.get("FilterRealm").addField("showOnlyMyIncidents", boolean.class);
            Log_OC.i(TAG, "Database migration: Field 'showOnlyMyIncidents' added to 'FilterRealm'");
        }

        // filterByState and filterByUrgency are nullable Integers, each paired with a String name
        // column.
        if (!schema.get("FilterRealm").hasField("filterByState")) {
            schema.get("FilterRealm").addField("filterByState", Integer.class);
            Log_OC.i(TAG, "Database migration: Field 'filterByState' added to 'FilterRealm'");
        }

        if (!schema.get("FilterRealm").hasField("filterByStateName")) {
            schema.get("FilterRealm").addField("filterByStateName", String.class);
            Log_OC.i(TAG, "Database migration: Field 'filterByStateName' added to 'FilterRealm'");
        }

        if (!schema.get("FilterRealm").hasField("filterByContactName")) {
            schema.get("FilterRealm").addField("filterByContactName", String.class);
            Log_OC.i(TAG, "Database migration: Field 'filterByContactName' added to 'FilterRealm'");
        }

        if (!schema.get("FilterRealm").hasField("filterByContact")) {
            schema.get("FilterRealm").addField("filterByContact", String.class);
            Log_OC.i(TAG, "Database migration: Field 'filterByContact' added to 'FilterRealm'");
        }

        if (!schema.get("FilterRealm").hasField("filterByUrgency")) {
            schema.get("FilterRealm").addField("filterByUrgency", Integer.class);
            Log_OC.i(TAG, "Database migration: Field 'filterByUrgency' added to 'FilterRealm'");
        }

        if (!schema.get("FilterRealm").hasField("filterByUrgencyName")) {
            schema.get("FilterRealm").addField("filterByUrgencyName", String.class);
            Log_OC.i(TAG, "Database migration: Field 'filterByUrgencyName' added to 'FilterRealm'");
        }

        // createDateAfter is a nullable Long.
        if (!schema.get("FilterRealm").hasField("createDateAfter")) {
            schema.get("FilterRealm").addField("createDateAfter", Long.class);
            Log_OC.i(TAG, "Database migration: Field 'createDateAfter' added to 'FilterRealm'");
        }

        // sortBy is a required int.
        if (!schema.get("FilterRealm").hasField("sortBy")) {
            schema.get("FilterRealm").addField("sortBy", int.class);
            Log_OC.i(TAG, "Database migration: Field 'sortBy' added to 'FilterRealm'");
        }

        if (!schema.get("FilterRealm").hasField("objectId")) {
            schema.get("FilterRealm").addField("objectId", String.class);
            Log_OC.i(TAG, "Database migration: Field 'objectId' added to 'FilterRealm'");
        }

        if (!schema.get("FilterRealm").hasField("imagePath")) {
            schema.get("FilterRealm").addField("imagePath", String.class);
            Log_OC.i(TAG, "Database migration: Field 'imagePath' added to 'FilterRealm'");
        }

        if (!schema.get("FilterRealm").hasField("width")) {
            schema.get("FilterRealm").addField("width", int.class);
            Log_OC.i(TAG, "Database migration: Field 'width' added to 'FilterRealm'");
        }

        if (!schema.get("FilterRealm").hasField("height")) {
            schema.get("FilterRealm").addField("height", int.class);
            Log_OC.i(TAG, "Database migration: Field 'height' added to 'FilterRealm'");
        }

        if (!schema.get("FilterRealm").hasField("photoExist")) {
            schema.get("FilterRealm").addField("photoExist", boolean.class);
            Log_OC.i(TAG, "Database migration: Field 'photoExist' added to 'FilterRealm'");
        }

        // CostsRealm is created before OrderRealm, whose costs field links to it.
        if (schema.get("CostsRealm") == null)
        {
            schema.create("CostsRealm");
            Log_OC.i(TAG, "Database migration: Creation of CostsRealm");
        }
        // id is a primitive int primary key. The nullability change is tried only on the pass that
        // adds the column.
        if (!schema.get("CostsRealm").hasField("id")) {
            schema.get("CostsRealm").addField("id", int.class, FieldAttribute.PRIMARY_KEY);
            Log_OC.i(TAG, "Database migration: Field 'id' added to 'CostsRealm'");
            try {
                schema.get("CostsRealm").setNullable("id", false);
            }
            catch(Exception ex)
            {
                Log_OC.e("Migration (app)", ex.getLocalizedMessage());
            }
        }

        // All the cost amounts on this class are Strings.
        if (!schema.get("CostsRealm").hasField("annualRecurringCosts")) {
            schema.get("CostsRealm").addField("annualRecurringCosts", String.class);
            Log_OC.i(TAG, "Database migration: Field 'annualRecurringCosts' added to 'CostsRealm'");
        }

        if (!schema.get("CostsRealm").hasField("monthlyRecurringCosts")) {
            schema.get("CostsRealm").addField("monthlyRecurringCosts", String.class);
            Log_OC.i(TAG, "Database migration: Field 'monthlyRecurringCosts' added to 'CostsRealm'");
        }

        if (!schema.get("CostsRealm").hasField("totalRecurringYearCosts")) {
            schema.get("CostsRealm").addField("totalRecurringYearCosts", String.class);
            Log_OC.i(TAG, "Database migration: Field 'totalRecurringYearCosts' added to 'CostsRealm'");
        }

        if (!schema.get("CostsRealm").hasField("quarterlyRecurringCosts")) {
            schema.get("CostsRealm").addField("quarterlyRecurringCosts", String.class);
            Log_OC.i(TAG, "Database migration: Field 'quarterlyRecurringCosts' added to 'CostsRealm'");
        }

        if (!schema.get("CostsRealm").hasField("semiAnnualRecurringCosts")) {
            schema.get("CostsRealm").addField("semiAnnualRecurringCosts", String.class);
            Log_OC.i(TAG, "Database migration: Field 'semiAnnualRecurringCosts' added to 'CostsRealm'");
        }

        if (!schema.get("CostsRealm").hasField("totalInstallationCosts")) {
            schema.get("CostsRealm").addField("totalInstallationCosts", String.class);
            Log_OC.i(TAG, "Database migration: Field 'totalInstallationCosts' added to 'CostsRealm'");
        }

        if (!schema.get("CostsRealm").hasField("totalPurchase")) {
            schema.get("CostsRealm").addField("totalPurchase", String.class);
            Log_OC.i(TAG, "Database migration: Field 'totalPurchase' added to 'CostsRealm'");
        }

        if (!schema.get("CostsRealm").hasField("objectId")) {
            schema.get("CostsRealm").addField("objectId", String.class);
            Log_OC.i(TAG, "Database migration: Field 'objectId' added to 'CostsRealm'");
        }

        if (!schema.get("CostsRealm").hasField("imagePath")) {
            schema.get("CostsRealm").addField("imagePath", String.class);
            Log_OC.i(TAG, "Database migration: Field 'imagePath' added to 'CostsRealm'");
        }

        if (!schema.get("CostsRealm").hasField("width")) {
            schema.get("CostsRealm").addField("width", int.class);
            Log_OC.i(TAG, "Database migration: Field 'width' added to 'CostsRealm'");
        }

        if (!schema.get("CostsRealm").hasField("height")) {
            schema.get("CostsRealm").addField("height", int.class);
            Log_OC.i(TAG, "Database migration: Field 'height' added to 'CostsRealm'");
        }

        if (!schema.get("CostsRealm").hasField("photoExist")) {
            schema.get("CostsRealm").addField("photoExist", boolean.class);
            Log_OC.i(TAG, "Database migration: Field 'photoExist' added to 'CostsRealm'");
        }

        // OrderRealm comes after OrderProgressChainRealm, ProductRealm and CostsRealm, which it
        // links to, and before ServiceRealmModel, which lists it.
        if (schema.get("OrderRealm") == null)
        {
            schema.create("OrderRealm");
            Log_OC.i(TAG, "Database migration: Creation of OrderRealm");
        }
        // id is a primitive int primary key. The nullability change runs only when the column is
        // first added.
        if (!schema.get("OrderRealm").hasField("id")) {
            schema.get("OrderRealm").addField("id", int.class, FieldAttribute.PRIMARY_KEY);
            Log_OC.i(TAG, "Database migration: Field 'id' added to 'OrderRealm'");
            try {
                schema.get("OrderRealm").setNullable("id", false);
            }
            catch(Exception ex)
            {
                Log_OC.e("Migration (app)", ex.getLocalizedMessage());
            }
        }

        // orderProgress is a list of OrderProgressChainRealm.
        if (!schema.get("OrderRealm").hasField("orderProgress")) {
            schema.get("OrderRealm").addRealmListField("orderProgress", schema.get("OrderProgressChainRealm"));
            Log_OC.i(TAG, "Database migration: Field 'orderProgress' added to 'OrderRealm'");
        }

        if (!schema.get("OrderRealm").hasField("itemId")) {
            schema.get("OrderRealm").addField("itemId", String.class);
            Log_OC.i(TAG, "Database migration: Field 'itemId' added to 'OrderRealm'");
        }

        if (!schema.get("OrderRealm").hasField("orderTypeDisplay")) {
            schema.get("OrderRealm").addField("orderTypeDisplay", String.class);
            Log_OC.i(TAG, "Database migration: Field 'orderTypeDisplay' added to 'OrderRealm'");
        }

        if (!schema.get("OrderRealm").hasField("orderObjectID")) {
            schema.get("OrderRealm").addField("orderObjectID", String.class);
            Log_OC.i(TAG, "Database migration: Field 'orderObjectID' added to 'OrderRealm'");
        }

        if (!schema.get("OrderRealm").hasField("ticketNumber")) {
            schema.get("OrderRealm").addField("ticketNumber", String.class);
            Log_OC.i(TAG, "Database migration: Field 'ticketNumber' added to 'OrderRealm'");
        }

        // products is a list of ProductRealm.
        if (!schema.get("OrderRealm").hasField("products")) {
            schema.get("OrderRealm").addRealmListField("products", schema.get("ProductRealm"));
            Log_OC.i(TAG, "Database migration: Field 'products' added to 'OrderRealm'");
        }

        // costs is a single link to CostsRealm, added with addRealmObjectField.
        if (!schema.get("OrderRealm").hasField("costs")) {
            schema.get("OrderRealm").addRealmObjectField("costs",schema.get("CostsRealm"));
            Log_OC.i(TAG, "Database migration: Field 'costs' added to 'OrderRealm'");
        }

        if (!schema.get("OrderRealm").hasField("ordering")) {
            schema.get("OrderRealm").addField("ordering", String.class);
            Log_OC.i(TAG, "Database migration: Field 'ordering' added to 'OrderRealm'");
        }

        // date is a String, while createdDate and decidedDate below are Longs.
        if (!schema.get("OrderRealm").hasField("date")) {
            schema.get("OrderRealm").addField("date", String.class);
            Log_OC.i(TAG, "Database migration: Field 'date' added to 'OrderRealm'");
        }

        if (!schema.get("OrderRealm").hasField("recipient")) {
            schema.get("OrderRealm").addField("recipient", String.class);
            Log_OC.i(TAG, "Database migration: Field 'recipient' added to 'OrderRealm'");
        }

        if (!schema.get("OrderRealm").hasField("type")) {
            schema.get("OrderRealm").addField("type", String.class);
            Log_OC.i(TAG, "Database migration: Field 'type' added to 'OrderRealm'");
        }

        // approvalStatus is a nullable Integer, the same type as on ProductRealm.
        if (!schema.get("OrderRealm").hasField("approvalStatus")) {
            schema.get("OrderRealm").addField("approvalStatus", Integer.class);
            Log_OC.i(TAG, "Database migration: Field 'approvalStatus' added to 'OrderRealm'");
        }

        if (!schema.get("OrderRealm").hasField("requester")) {
            schema.get("OrderRealm").addField("requester", String.class);
            Log_OC.i(TAG, "Database migration: Field 'requester' added to 'OrderRealm'");
        }

        if (!schema.get("OrderRealm").hasField("costCenterName")) {
            schema.get("OrderRealm").addField("costCenterName", String.class);
            Log_OC.i(TAG, "Database migration: Field 'costCenterName' added to 'OrderRealm'");
        }

        // createdDate and decidedDate are nullable Longs.
        if (!schema.get("OrderRealm").hasField("createdDate")) {
            schema.get("OrderRealm").addField("createdDate", Long.class);
            Log_OC.i(TAG, "Database migration: Field 'createdDate' added to 'OrderRealm'");
        }

        if (!schema.get("OrderRealm").hasField("decidedDate")) {
            schema.get("OrderRealm").addField("decidedDate", Long.class);
            Log_OC.i(TAG, "Database migration: Field 'decidedDate' added to 'OrderRealm'");
        }

        // AnnualRecurringCosts starts with a capital letter, unlike annualRecurringCosts on
        // CostsRealm. Field names are matched exactly, so these are separate columns in separate
        // classes.
        if (!schema.get("OrderRealm").hasField("AnnualRecurringCosts")) {
            schema.get("OrderRealm").addField("AnnualRecurringCosts", String.class);
            Log_OC.i(TAG, "Database migration: Field 'AnnualRecurringCosts' added to 'OrderRealm'");
        }

        // state is a nullable Integer, and stateDisplay below is a String.
        if (!schema.get("OrderRealm").hasField("state")) {
            schema.get("OrderRealm").addField("state", Integer.class);
            Log_OC.i(TAG, "Database migration: Field 'state' added to 'OrderRealm'");
        }

        // isHeader and isEmptyOrderItem stay required booleans. Unlike the is flags on
        // ProductRealm, they are not rebuilt as nullable.
        if (!schema.get("OrderRealm").hasField("isHeader")) {
            schema.get("OrderRealm").addField("isHeader", boolean.class);
            Log_OC.i(TAG, "Database migration: Field 'isHeader' added to 'OrderRealm'");
        }

        if (!schema.get("OrderRealm").hasField("headerText")) {
            schema.get("OrderRealm").addField("headerText", String.class);
            Log_OC.i(TAG, "Database migration: Field 'headerText' added to 'OrderRealm'");
        }

        if (!schema.get("OrderRealm").hasField("isEmptyOrderItem")) {
            schema.get("OrderRealm").addField("isEmptyOrderItem", boolean.class);
            Log_OC.i(TAG, "Database migration: Field 'isEmptyOrderItem' added to 'OrderRealm'");
        }

        if (!schema.get("OrderRealm").hasField("emptyItemText")) {
            schema.get("OrderRealm").addField("emptyItemText", String.class);
            Log_OC.i(TAG, "Database migration: Field 'emptyItemText' added to 'OrderRealm'");
        }

        if (!schema.get("OrderRealm").hasField("stateDisplay")) {
            schema.get("OrderRealm").addField("stateDisplay", String.class);
            Log_OC.i(TAG, "Database migration: Field 'stateDisplay' added to 'OrderRealm'");
        }

        // requesterId is a String, separate from requester.
        if (!schema.get("OrderRealm").hasField("requesterId")) {
            schema.get("OrderRealm").addField("requesterId", String.class);
            Log_OC.i(TAG, "Database migration: Field 'requesterId' added to 'OrderRealm'");
        }

        if (!schema.get("OrderRealm").hasField("reason")) {
            schema.get("OrderRealm").addField("reason", String.class);
            Log_OC.i(TAG, "Database migration: Field 'reason' added to 'OrderRealm'");
        }

        if (!schema.get("OrderRealm").hasField("objectId")) {
            schema.get("OrderRealm").addField("objectId", String.class);
            Log_OC.i(TAG, "Database migration: Field 'objectId' added to 'OrderRealm'");
        }

        if (!schema.get("OrderRealm").hasField("imagePath")) {
            schema.get("OrderRealm").addField("imagePath", String.class);
            Log_OC.i(TAG, "Database migration: Field 'imagePath' added to 'OrderRealm'");
        }

        if (!schema.get("OrderRealm").hasField("width")) {
            schema.get("OrderRealm").addField("width", int.class);
            Log_OC.i(TAG, "Database migration: Field 'width' added to 'OrderRealm'");
        }

        if (!schema.get("OrderRealm").hasField("height")) {
            schema.get("OrderRealm").addField("height", int.class);
            Log_OC.i(TAG, "Database migration: Field 'height' added to 'OrderRealm'");
        }

        if (!schema.get("OrderRealm").hasField("photoExist")) {
            schema.get("OrderRealm").addField("photoExist", boolean.class);
            Log_OC.i(TAG, "Database migration: Field 'photoExist' added to 'OrderRealm'");
        }

        // ServiceRealmModel is created last of the classes that link to ProductRealm and
        // OrderRealm.
        if (schema.get("ServiceRealmModel") == null)
        {
            schema.create("ServiceRealmModel");
            Log_OC.i(TAG, "Database migration: Creation of ServiceRealmModel");
        }
        if (!schema.get("ServiceRealmModel").hasField("id")) {
            // id is a primitive int primary key. The nullability change runs only on the pass that
            // adds it.
            schema.get("ServiceRealmModel").addField("id", int.class, FieldAttribute.PRIMARY_KEY);
            Log_OC.i(TAG, "Database migration: Field 'id' added to 'ServiceRealmModel'");
            try {
                schema.get("ServiceRealmModel").setNullable("id", false);
            }
            catch(Exception ex)
            {
                Log_OC.e("Migration (app)", ex.getLocalizedMessage());
            }
        }

        // productCatalog and workspaceList are both lists of ProductRealm.
        if (!schema.get("ServiceRealmModel").hasField("productCatalog")) {
            schema.get("ServiceRealmModel").addRealmListField("productCatalog", schema.get("ProductRealm"));
            Log_OC.i(TAG, "Database migration: Field 'productCatalog' added to 'ServiceRealmModel'");
        }

        if (!schema.get("ServiceRealmModel").hasField("workspaceList")) {
            schema.get("ServiceRealmModel").addRealmListField("workspaceList", schema.get("ProductRealm"));
            Log_OC.i(TAG, "Database migration: Field 'workspaceList' added to 'ServiceRealmModel'");
        }

        // operOrdersList and approvalOrderList are both lists of OrderRealm.
        if (!schema.get("ServiceRealmModel").hasField("operOrdersList")) {
            schema.get("ServiceRealmModel").addRealmListField("operOrdersList", schema.get("OrderRealm"));
            Log_OC.i(TAG, "Database migration: Field 'operOrdersList' added to 'ServiceRealmModel'");
        }

        if (!schema.get("ServiceRealmModel").hasField("approvalOrderList")) {
            schema.get("ServiceRealmModel").addRealmListField("approvalOrderList", schema.get("OrderRealm"));
            Log_OC.i(TAG, "Database migration: Field 'approvalOrderList' added to 'ServiceRealmModel'");
        }

        // DashboardWidgetListModel follows WidgetRealm, which its list needs.
        if (schema.get("DashboardWidgetListModel") == null)
        {
            schema.create("DashboardWidgetListModel");
            Log_OC.i(TAG, "Database migration: Creation of DashboardWidgetListModel");
        }
        if (!schema.get("DashboardWidgetListModel").hasField("id")) {
            // id is a primitive int primary key. The nullability change runs only on the pass that
            // adds it.
            schema.get("DashboardWidgetListModel").addField("id", int.class, FieldAttribute.PRIMARY_KEY);
            Log_OC.i(TAG, "Database migration: Field 'id' added to 'DashboardWidgetListModel'");
            try {
                schema.get("DashboardWidgetListModel").setNullable("id", false);
            }
            catch(Exception ex)
            {
                Log_OC.e("Migration (app)", ex.getLocalizedMessage());
            }
        }

        // widgetList here is a separate list from the one on ServiceDeskWidgetListModel.
        if (!schema.get("DashboardWidgetListModel").hasField("widgetList")) {
            schema.get("DashboardWidgetListModel").addRealmListField("widgetList", schema.get("WidgetRealm"));
            Log_OC.i(TAG, "Database migration: Field 'widgetList' added to 'DashboardWidgetListModel'");
        }

        // Fields is created before ApplicationSettings, whose fields link points at it.
        if (schema.get("Fields") == null)
        {
            schema.create("Fields");
            Log_OC.i(TAG, "Database migration: Creation of Fields");
        }
        if (!schema.get("Fields").hasField("applicationName")) {
            // applicationName is a String primary key with no setNullable call after it.
            schema.get("Fields").addField("applicationName", String.class, FieldAttribute.PRIMARY_KEY);
            Log_OC.i(TAG, "Database migration: Field 'applicationName' added to 'Fields'");
        }

        if (!schema.get("Fields").hasField("applicationDescription")) {
            schema.get("Fields").addField("applicationDescription", String.class);
            Log_OC.i(TAG, "Database migration: Field 'applicationDescription' added to 'Fields'");
        }

        if (!schema.get("Fields").hasField("applicationParameters")) {
            schema.get("Fields").addField("applicationParameters", String.class);
            Log_OC.i(TAG, "Database migration: Field 'applicationParameters' added to 'Fields'");
        }

        if (!schema.get("Fields").hasField("applicationWorkingDirectory")) {
            schema.get("Fields").addField("applicationWorkingDirectory", String.class);
            Log_OC.i(TAG, "Database migration: Field 'applicationWorkingDirectory' added to 'Fields'");
        }

        if (!schema.get("Fields").hasField("applicationLocation")) {
            schema.get("Fields").addField("applicationLocation", String.class);
            Log_OC.i(TAG, "Database migration: Field 'applicationLocation' added to 'Fields'");
        }

        // ApplicationSettings is created before Application, which links to it.
        if (schema.get("ApplicationSettings") == null)
        {
            schema.create("ApplicationSettings");
            Log_OC.i(TAG, "Database migration: Creation of ApplicationSettings");
        }
        // appSource, appSourceValue, appType and appTypeValue are nullable Integers.
        if (!schema.get("ApplicationSettings").hasField("appSource")) {
            schema.get("ApplicationSettings").addField("appSource", Integer.class);
            Log_OC.i(TAG, "Database migration: Field 'appSource' added to 'ApplicationSettings'");
        }

        if (!schema.get("ApplicationSettings").hasField("appSourceValue")) {
            schema.get("ApplicationSettings").addField("appSourceValue", Integer.class);
            Log_OC.i(TAG, "Database migration: Field 'appSourceValue' added to 'ApplicationSettings'");
        }

        if (!schema.get("ApplicationSettings").hasField("appType")) {
            schema.get("ApplicationSettings").addField("appType", Integer.class);
            Log_OC.i(TAG, "Database migration: Field 'appType' added to 'ApplicationSettings'");
        }

        if (!schema.get("ApplicationSettings").hasField("appTypeValue")) {
            schema.get("ApplicationSettings").addField("appTypeValue", Integer.class);
            Log_OC.i(TAG, "Database migration: Field 'appTypeValue' added to 'ApplicationSettings'");
        }

        if (!schema.get("ApplicationSettings").hasField("owner")) {
            schema.get("ApplicationSettings").addField("owner", String.class);
            Log_OC.i(TAG, "Database migration: Field 'owner' added to 'ApplicationSettings'");
        }

        // The id primary key comes after five ordinary fields. Like Fields.applicationName, it has
        // no setNullable call after it.
        if (!schema.get("ApplicationSettings").hasField("id")) {
            schema.get("ApplicationSettings").addField("id", String.class, FieldAttribute.PRIMARY_KEY);
            Log_OC.i(TAG, "Database migration: Field 'id' added to 'ApplicationSettings'");
        }

        if (!schema.get("ApplicationSettings").hasField("namePropertyTemplate")) {
            schema.get("ApplicationSettings").addField("namePropertyTemplate", String.class);
            Log_OC.i(TAG, "Database migration: Field 'namePropertyTemplate' added to 'ApplicationSettings'");
        }

        if (!schema.get("ApplicationSettings").hasField("descriptionPropertyTemplate")) {
            schema.get("ApplicationSettings").addField("descriptionPropertyTemplate", String.class);
            Log_OC.i(TAG, "Database migration: Field 'descriptionPropertyTemplate' added to 'ApplicationSettings'");
        }

        if (!schema.get("ApplicationSettings").hasField("launchUriTemplate")) {
            schema.get("ApplicationSettings").addField("launchUriTemplate", String.class);
            Log_OC.i(TAG, "Database migration: Field 'launchUriTemplate' added to 'ApplicationSettings'");
        }

        // favorite and hidden are required booleans.
        if (!schema.get("ApplicationSettings").hasField("favorite")) {
            schema.get("ApplicationSettings").addField("favorite", boolean.class);
            Log_OC.i(TAG, "Database migration: Field 'favorite' added to 'ApplicationSettings'");
        }

        if (!schema.get("ApplicationSettings").hasField("hidden")) {
            schema.get("ApplicationSettings").addField("hidden", boolean.class);
            Log_OC.i(TAG, "Database migration: Field 'hidden' added to 'ApplicationSettings'");
        }

        if (!schema.get("ApplicationSettings").hasField("icon")) {
            schema.get("ApplicationSettings").addField("icon", String.class);
            Log_OC.i(TAG, "Database migration: Field 'icon' added to 'ApplicationSettings'");
        }

        if (!schema.get("ApplicationSettings").hasField("iconUriValue")) {
            schema.get("ApplicationSettings").addField("iconUriValue", String.class);
            Log_OC.i(TAG, "Database migration: Field 'iconUriValue' added to 'ApplicationSettings'");
        }

        // productCatalog is a String on this class, not the list of the same name on
        // ServiceRealmModel.
        if (!schema.get("ApplicationSettings").hasField("productCatalog")) {
            schema.get("ApplicationSettings").addField("productCatalog", String.class);
            Log_OC.i(TAG, "Database migration: Field 'productCatalog' added to 'ApplicationSettings'");
        }

        if (!schema.get("ApplicationSettings").hasField("productId")) {
            schema.get("ApplicationSettings").addField("productId", String.class);
            Log_OC.i(TAG, "Database migration: Field 'productId' added to 'ApplicationSettings'");
        }

        if (!schema.get("ApplicationSettings").hasField("productVersion")) {
            schema.get("ApplicationSettings").addField("productVersion", String.class);
            Log_OC.i(TAG, "Database migration: Field 'productVersion' added to 'ApplicationSettings'");
        }

        // fields is a single link to Fields, which was created just above.
        if (!schema.get("ApplicationSettings").hasField("fields")) {
            schema.get("ApplicationSettings").addRealmObjectField("fields", schema.get("Fields"));
            Log_OC.i(TAG, "Database migration: Field 'fields' added to 'ApplicationSettings'");
        }

        // fieldJsonPayload and appTagsJsonPayload hold text and are stored as Strings.
        if (!schema.get("ApplicationSettings").hasField("fieldJsonPayload")) {
            schema.get("ApplicationSettings").addField("fieldJsonPayload", String.class);
            Log_OC.i(TAG, "Database migration: Field 'fieldJsonPayload' added to 'ApplicationSettings'");
        }

        if (!schema.get("ApplicationSettings").hasField("appCategory")) {
            schema.get("ApplicationSettings").addField("appCategory", String.class);
            Log_OC.i(TAG, "Database migration: Field 'appCategory' added to 'ApplicationSettings'");
        }

        if (!schema.get("ApplicationSettings").hasField("appTagsJsonPayload")) {
            schema.get("ApplicationSettings").addField("appTagsJsonPayload", String.class);
            Log_OC.i(TAG, "Database migration: Field 'appTagsJsonPayload' added to 'ApplicationSettings'");
        }

        // partitionKey, rowKey, timestamp and eTag are all nullable Strings.
        if (!schema.get("ApplicationSettings").hasField("partitionKey")) {
            schema.get("ApplicationSettings").addField("partitionKey", String.class);
            Log_OC.i(TAG, "Database migration: Field 'partitionKey' added to 'ApplicationSettings'");
        }

        if (!schema.get("ApplicationSettings").hasField("rowKey")) {
            schema.get("ApplicationSettings").addField("rowKey", String.class);
            Log_OC.i(TAG, "Database migration: Field 'rowKey' added to 'ApplicationSettings'");
        }

        if (!schema.get("ApplicationSettings").hasField("timestamp")) {
            schema.get("ApplicationSettings").addField("timestamp", String.class);
            Log_OC.i(TAG, "Database migration: Field 'timestamp' added to 'ApplicationSettings'");
        }

        if (!schema.get("ApplicationSettings").hasField("eTag")) {
            schema.get("ApplicationSettings").addField("eTag", String.class);
            Log_OC.i(TAG, "Database migration: Field 'eTag' added to 'ApplicationSettings'");
        }

        // Application is created before AccountsSettings gets its applications list.
        if (schema.get("Application") == null)
        {
            schema.create("Application");
            Log_OC.i(TAG, "Database migration: Creation of Application");
        }
        if (!schema.get("Application").hasField("favorite")) {
            schema.get("Application").addField("favorite", boolean.class);
            Log_OC.i(TAG, "Database migration: Field 'favorite' added to 'Application'");
        }

        // order, size and ownership are nullable Integers.
        if (!schema.get("Application").hasField("order")) {
            schema.get("Application").addField("order", Integer.class);
            Log_OC.i(TAG, "Database migration: Field 'order' added to 'Application'");
        }

        if (!schema.get("Application").hasField("size")) {
            schema.get("Application").addField("size", Integer.class);
            Log_OC.i(TAG, "Database migration: Field 'size' added to 'Application'");
        }

        if (!schema.get("Application").hasField("ownership")) {
            schema.get("Application").addField("ownership", Integer.class);
            Log_OC.i(TAG, "Database migration: Field 'ownership' added to 'Application'");
        }

        // enterpriseFavorite and enterpriseHidden are required booleans.
        if (!schema.get("Application").hasField("enterpriseFavorite")) {
            schema.get("Application").addField("enterpriseFavorite", boolean.class);
            Log_OC.i(TAG, "Database migration: Field 'enterpriseFavorite' added to 'Application'");
        }

        if (!schema.get("Application").hasField("enterpriseHidden")) {
            schema.get("Application").addField("enterpriseHidden", boolean.class);
            Log_OC.i(TAG, "Database migration: Field 'enterpriseHidden' added to 'Application'");
        }

        if (!schema.get("Application").hasField("supportedAuthorizationMethods")) {
            schema.get("Application").addField("supportedAuthorizationMethods", Integer.class);
            Log_OC.i(TAG, "Database migration: Field 'supportedAuthorizationMethods' added to 'Application'");
        }

        if (!schema.get("Application").hasField("category")) {
            schema.get("Application").addField("category", String.class);
            Log_OC.i(TAG, "Database migration: Field 'category' added to 'Application'");
        }

        if (!schema.get("Application").hasField("compileable")) {
            schema.get("Application").addField("compileable", boolean.class);
            Log_OC.i(TAG, "Database migration: Field 'compileable' added to 'Application'");
        }

        if (!schema.get("Application").hasField("cached")) {
            schema.get("Application").addField("cached", boolean.class);
            Log_OC.i(TAG, "Database migration: Field 'cached' added to 'Application'");
        }

        // applicationSettings is a single link to ApplicationSettings.
        if (!schema.get("Application").hasField("applicationSettings")) {
            schema.get("Application").addRealmObjectField("applicationSettings", schema.get("ApplicationSettings"));
            Log_OC.i(TAG, "Database migration: Field 'applicationSettings' added to 'Application'");
        }

        // id is a String primary key added after the other fields, with no setNullable call after
        // it.
        if (!schema.get("Application").hasField("id")) {
            schema.get("Application").addField("id", String.class, FieldAttribute.PRIMARY_KEY);
            Log_OC.i(TAG, "Database migration: Field 'id' added to 'Application'");
        }

        if (!schema.get("Application").hasField("name")) {
            schema.get("Application").addField("name", String.class);
            Log_OC.i(TAG, "Database migration: Field 'name' added to 'Application'");
        }

        if (!schema.get("Application").hasField("description")) {
            schema.get("Application").addField("description", String.class);
            Log_OC.i(TAG, "Database migration: Field 'description' added to 'Application'");
        }

        if (!schema.get("Application").hasField("icon")) {
            schema.get("Application").addField("icon", String.class);
            Log_OC.i(TAG, "Database migration: Field 'icon' added to 'Application'");
        }

        if (!schema.get("Application").hasField("launchUri")) {
            schema.get("Application").addField("launchUri", String.class);
            Log_OC.i(TAG, "Database migration: Field 'launchUri' added to 'Application'");
        }

        if (!schema.get("Application").hasField("launcherUri")) {
            schema.get("Application").addField("launcherUri", String.class);
            Log_OC.i(TAG, "Database migration: Field 'launcherUri' added to 'Application'");
        }

        if (!schema.get("Application").hasField("allowedToLaunch")) {
            schema.get("Application").addField("allowedToLaunch", boolean.class);
            Log_OC.i(TAG, "Database migration: Field 'allowedToLaunch' added to 'Application'");
        }

        // applicationSource is a nullable Integer.
        if (!schema.get("Application").hasField("applicationSource")) {
            schema.get("Application").addField("applicationSource", Integer.class);
            Log_OC.i(TAG, "Database migration: Field 'applicationSource' added to 'Application'");
        }

        // AccountsSettings gets its applications list only here, after Application has been
        // created and filled in. In the AccountsSettings block above, this step would run before
        // Application exists on a file that lacks it.
        if (!schema.get("AccountsSettings").hasField("applications")) {
            schema.get("AccountsSettings").addRealmListField("applications", schema.get("Application"));
            Log_OC.i(TAG, "Database migration: Field 'applications' added to 'AccountsSettings'");
        }

        // Source is looked up without a null check, so it must already be in the file; nothing in
        // this method creates it.
        if (!schema.get("Source").hasField("accessModel")) {
            schema.get("Source").addField("accessModel", String.class);
            Log_OC.i(TAG, "Database migration: Field 'accessModel' added to 'Source'");
        }

        // authenticationMode, like accessModel, is a nullable String.
        if (!schema.get("Source").hasField("authenticationMode")) {
            schema.get("Source").addField("authenticationMode", String.class);
            Log_OC.i(TAG, "Database migration: Field 'authenticationMode' added to 'Source'");
        }

        // Runs after every schema step, so the transforms have finished filling both fields.
        // Either may be null: migratedAccount when no active AppUser row had server, domain,
        // password or port to move, and migratedSettings when no Settings or currency transform
        // visited a qualifying row.
        DataMigration migration = new DataMigration();
        // The account passed here is the only holder of the values dropped from the AppUser
        // connection columns.
        migration.setAccount(migratedAccount);
        // The settings object passed here is the only holder of the rebuilt Settings flags and the
        // moved currency values.
        migration.setMigratedSettings(migratedSettings);

        // save is reached only when every step above returned normally. What it writes is decided
        // by DataMigration.
        migration.save();
    }
}
