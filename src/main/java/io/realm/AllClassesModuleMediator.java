/*
 * Routes each per-model persistence operation to the matching proxy class: table creation, table
 * validation, field-name and table-name lookup, proxy construction, copying into a Realm, JSON
 * import and detached copying. Every dispatching method compares a class for exact equality
 * against the same 17 model classes, in the same order, and calls the static method or constructor
 * of that model's proxy. A class that matches no branch ends in the base class's missing-proxy
 * exception. The only state is the immutable MODEL_CLASSES set, built once in the static
 * initializer. validateTable is the one method here that returns a ColumnInfo, and newInstance
 * takes one to build a proxy.
 */
package io.realm;

import android.util.JsonReader;

import com.cyravia.mcm.model.BoxSite;
import com.cyravia.mcm.model.Cookie;
import com.cyravia.mcm.model.DropboxSite;
import com.cyravia.mcm.model.EndPoints;
import com.cyravia.mcm.model.File;
import com.cyravia.mcm.model.Folder;
import com.cyravia.mcm.model.GoogleItem;
import com.cyravia.mcm.model.GoogleSite;
import com.cyravia.mcm.model.Item;
import com.cyravia.mcm.model.OneDriveSite;
import com.cyravia.mcm.model.OwnCloudSite;
import com.cyravia.mcm.model.SharepointFile;
import com.cyravia.mcm.model.SharepointFolder;
import com.cyravia.mcm.model.SharepointSite;
import com.cyravia.mcm.model.SilversyncSite;
import com.cyravia.mcm.model.Site;
import com.cyravia.mcm.model.User;

import io.realm.annotations.RealmModule;
import io.realm.internal.ColumnInfo;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.RealmProxyMediator;
import io.realm.internal.Table;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mediator for the 17 classes in MODEL_CLASSES. Each branch chain below must list the same classes
 * as that set. A model added to the set but missing from one chain passes checkClass in that
 * method and then reaches the final else, which throws.
 */
@RealmModule
class AllClassesModuleMediator extends RealmProxyMediator {

    /**
     * Holds exactly the 17 model classes this mediator can dispatch. It is built once when the
     * class loads and is returned as the same instance by getModelClasses.
     */
    private static final Set<Class<? extends RealmModel>> MODEL_CLASSES;
    static {
        // A HashSet keeps no insertion order, so callers that iterate getModelClasses see hash
        // order, not the order of the add calls below. No method here depends on that order.
        Set<Class<? extends RealmModel>> modelClasses = new HashSet<Class<? extends RealmModel>>();
        modelClasses.add(Cookie.class);
        modelClasses.add(User.class);
        modelClasses.add(Folder.class);
        modelClasses.add(GoogleSite.class);
        modelClasses.add(SilversyncSite.class);
        modelClasses.add(BoxSite.class);
        // File here is the imported com.cyravia.mcm.model.File, not java.io.File. The import
        // shadows that name throughout this class, including the branches and casts below.
        modelClasses.add(File.class);
        modelClasses.add(SharepointFolder.class);
        modelClasses.add(DropboxSite.class);
        modelClasses.add(SharepointFile.class);
        modelClasses.add(Item.class);
        modelClasses.add(OneDriveSite.class);
        modelClasses.add(SharepointSite.class);
        modelClasses.add(GoogleItem.class);
        modelClasses.add(OwnCloudSite.class);
        modelClasses.add(Site.class);
        modelClasses.add(EndPoints.class);
        // Wrapping the set with unmodifiableSet makes any add or remove through the returned set
        // throw UnsupportedOperationException. This keeps the set shared by every caller from
        // drifting away from the branch chains.
        MODEL_CLASSES = Collections.unmodifiableSet(modelClasses);
    }

    /**
     * Creates the table for one model class inside the given transaction by delegating to that
     * proxy's initTable. The Table returned is whatever the proxy produces; this method adds
     * nothing to it.
     */
    @Override
    public Table createTable(Class<? extends RealmModel> clazz, ImplicitTransaction transaction) {
        // checkClass runs before any branch, so whatever it rejects fails before any proxy touches
        // the transaction.
        checkClass(clazz);
        Table table;

        // equals on Class objects matches only the exact model class, so branch order cannot
        // change the result even if one model extends another. A proxy class would fall through
        // every branch, which is why copyOrUpdate and createDetachedCopy first step from a proxy
        // to its superclass.
        if (clazz.equals(Cookie.class)) {
            table = io.realm.CookieRealmProxy.initTable(transaction);
        } else if (clazz.equals(User.class)) {
            table = io.realm.UserRealmProxy.initTable(transaction);
        } else if (clazz.equals(Folder.class)) {
            table = io.realm.FolderRealmProxy.initTable(transaction);
        } else if (clazz.equals(GoogleSite.class)) {
            table = io.realm.GoogleSiteRealmProxy.initTable(transaction);
        } else if (clazz.equals(SilversyncSite.class)) {
            table = io.realm.SilversyncSiteRealmProxy.initTable(transaction);
        } else if (clazz.equals(BoxSite.class)) {
            table = io.realm.BoxSiteRealmProxy.initTable(transaction);
        } else if (clazz.equals(File.class)) {
            table = io.realm.FileRealmProxy.initTable(transaction);
        } else if (clazz.equals(SharepointFolder.class)) {
            table = io.realm.SharepointFolderRealmProxy.initTable(transaction);
        } else if (clazz.equals(DropboxSite.class)) {
            table = io.realm.DropboxSiteRealmProxy.initTable(transaction);
        } else if (clazz.equals(SharepointFile.class)) {
            table = io.realm.SharepointFileRealmProxy.initTable(transaction);
        } else if (clazz.equals(Item.class)) {
            table = io.realm.ItemRealmProxy.initTable(transaction);
        } else if (clazz.equals(OneDriveSite.class)) {
            table = io.realm.OneDriveSiteRealmProxy.initTable(transaction);
        } else if (clazz.equals(SharepointSite.class)) {
            table = io.realm.SharepointSiteRealmProxy.initTable(transaction);
        } else if (clazz.equals(GoogleItem.class)) {
            table = io.realm.GoogleItemRealmProxy.initTable(transaction);
        } else if (clazz.equals(OwnCloudSite.class)) {
            table = io.realm.OwnCloudSiteRealmProxy.initTable(transaction);
        } else if (clazz.equals(Site.class)) {
            table = io.realm.SiteRealmProxy.initTable(transaction);
        } else if (clazz.equals(EndPoints.class)) {
            table = io.realm.EndPointsRealmProxy.initTable(transaction);
        } else {
            // getMissingProxyClassException only builds the exception; this line throws it. It is
            // reached only by a class that got through checkClass yet has no branch in this chain.
            throw getMissingProxyClassException(clazz);
        }
        return table;
    }

    /**
     * Delegates to the proxy's validateTable within the transaction and returns the ColumnInfo it
     * yields. Any failure the proxy raises while checking propagates unchanged.
     */
    @Override
    public ColumnInfo validateTable(Class<? extends RealmModel> clazz, ImplicitTransaction transaction) {
        // Same order as in createTable: checkClass first, then the exact-equality chain.
        checkClass(clazz);
        ColumnInfo columnInfo;

        if (clazz.equals(Cookie.class)) {
            columnInfo = io.realm.CookieRealmProxy.validateTable(transaction);
        } else if (clazz.equals(User.class)) {
            columnInfo = io.realm.UserRealmProxy.validateTable(transaction);
        } else if (clazz.equals(Folder.class)) {
            columnInfo = io.realm.FolderRealmProxy.validateTable(transaction);
        } else if (clazz.equals(GoogleSite.class)) {
            columnInfo = io.realm.GoogleSiteRealmProxy.validateTable(transaction);
        } else if (clazz.equals(SilversyncSite.class)) {
            columnInfo = io.realm.SilversyncSiteRealmProxy.validateTable(transaction);
        } else if (clazz.equals(BoxSite.class)) {
            columnInfo = io.realm.BoxSiteRealmProxy.validateTable(transaction);
        } else if (clazz.equals(File.class)) {
            columnInfo = io.realm.FileRealmProxy.validateTable(transaction);
        } else if (clazz.equals(SharepointFolder.class)) {
            columnInfo = io.realm.SharepointFolderRealmProxy.validateTable(transaction);
        } else if (clazz.equals(DropboxSite.class)) {
            columnInfo = io.realm.DropboxSiteRealmProxy.validateTable(transaction);
        } else if (clazz.equals(SharepointFile.class)) {
            columnInfo = io.realm.SharepointFileRealmProxy.validateTable(transaction);
        } else if (clazz.equals(Item.class)) {
            columnInfo = io.realm.ItemRealmProxy.validateTable(transaction);
        } else if (clazz.equals(OneDriveSite.class)) {
            columnInfo = io.realm.OneDriveSiteRealmProxy.validateTable(transaction);
        } else if (clazz.equals(SharepointSite.class)) {
            columnInfo = io.realm.SharepointSiteRealmProxy.validateTable(transaction);
        } else if (clazz.equals(GoogleItem.class)) {
            columnInfo = io.realm.GoogleItemRealmProxy.validateTable(transaction);
        } else if (clazz.equals(OwnCloudSite.class)) {
            columnInfo = io.realm.OwnCloudSiteRealmProxy.validateTable(transaction);
        } else if (clazz.equals(Site.class)) {
            columnInfo = io.realm.SiteRealmProxy.validateTable(transaction);
        } else if (clazz.equals(EndPoints.class)) {
            columnInfo = io.realm.EndPointsRealmProxy.validateTable(transaction);
        } else {
            throw getMissingProxyClassException(clazz);
        }
        // The ColumnInfo returned here is the kind of value newInstance expects for the same
        // class, so it should be kept per model class.
        return columnInfo;
    }

    /**
     * Returns the proxy's own list of field names for the class. It takes no Realm or transaction,
     * so it reads only what the proxy class declares.
     */
    @Override
    public List<String> getFieldNames(Class<? extends RealmModel> clazz) {
        checkClass(clazz);

        if (clazz.equals(Cookie.class)) {
            return io.realm.CookieRealmProxy.getFieldNames();
        } else if (clazz.equals(User.class)) {
            return io.realm.UserRealmProxy.getFieldNames();
        } else if (clazz.equals(Folder.class)) {
            return io.realm.FolderRealmProxy.getFieldNames();
        } else if (clazz.equals(GoogleSite.class)) {
            return io.realm.GoogleSiteRealmProxy.getFieldNames();
        } else if (clazz.equals(SilversyncSite.class)) {
            return io.realm.SilversyncSiteRealmProxy.getFieldNames();
        } else if (clazz.equals(BoxSite.class)) {
            return io.realm.BoxSiteRealmProxy.getFieldNames();
        } else if (clazz.equals(File.class)) {
            return io.realm.FileRealmProxy.getFieldNames();
        } else if (clazz.equals(SharepointFolder.class)) {
            return io.realm.SharepointFolderRealmProxy.getFieldNames();
        } else if (clazz.equals(DropboxSite.class)) {
            return io.realm.DropboxSiteRealmProxy.getFieldNames();
        } else if (clazz.equals(SharepointFile.class)) {
            return io.realm.SharepointFileRealmProxy.getFieldNames();
        } else if (clazz.equals(Item.class)) {
            return io.realm.ItemRealmProxy.getFieldNames();
        } else if (clazz.equals(OneDriveSite.class)) {
            return io.realm.OneDriveSiteRealmProxy.getFieldNames();
        } else if (clazz.equals(SharepointSite.class)) {
            return io.realm.SharepointSiteRealmProxy.getFieldNames();
        } else if (clazz.equals(GoogleItem.class)) {
            return io.realm.GoogleItemRealmProxy.getFieldNames();
        } else if (clazz.equals(OwnCloudSite.class)) {
            return io.realm.OwnCloudSiteRealmProxy.getFieldNames();
        } else if (clazz.equals(Site.class)) {
            return io.realm.SiteRealmProxy.getFieldNames();
        } else if (clazz.equals(EndPoints.class)) {
            return io.realm.EndPointsRealmProxy.getFieldNames();
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Returns the table name the proxy declares for the class. Like getFieldNames it takes no
     * transaction, so it can be called before createTable or validateTable for that class.
     */
    @Override
    public String getTableName(Class<? extends RealmModel> clazz) {
        checkClass(clazz);

        if (clazz.equals(Cookie.class)) {
            return io.realm.CookieRealmProxy.getTableName();
        } else if (clazz.equals(User.class)) {
            return io.realm.UserRealmProxy.getTableName();
        } else if (clazz.equals(Folder.class)) {
            return io.realm.FolderRealmProxy.getTableName();
        } else if (clazz.equals(GoogleSite.class)) {
            return io.realm.GoogleSiteRealmProxy.getTableName();
        } else if (clazz.equals(SilversyncSite.class)) {
            return io.realm.SilversyncSiteRealmProxy.getTableName();
        } else if (clazz.equals(BoxSite.class)) {
            return io.realm.BoxSiteRealmProxy.getTableName();
        } else if (clazz.equals(File.class)) {
            return io.realm.FileRealmProxy.getTableName();
        } else if (clazz.equals(SharepointFolder.class)) {
            return io.realm.SharepointFolderRealmProxy.getTableName();
        } else if (clazz.equals(DropboxSite.class)) {
            return io.realm.DropboxSiteRealmProxy.getTableName();
        } else if (clazz.equals(SharepointFile.class)) {
            return io.realm.SharepointFileRealmProxy.getTableName();
        } else if (clazz.equals(Item.class)) {
            return io.realm.ItemRealmProxy.getTableName();
        } else if (clazz.equals(OneDriveSite.class)) {
            return io.realm.OneDriveSiteRealmProxy.getTableName();
        } else if (clazz.equals(SharepointSite.class)) {
            return io.realm.SharepointSiteRealmProxy.getTableName();
        } else if (clazz.equals(GoogleItem.class)) {
            return io.realm.GoogleItemRealmProxy.getTableName();
        } else if (clazz.equals(OwnCloudSite.class)) {
            return io.realm.OwnCloudSiteRealmProxy.getTableName();
        } else if (clazz.equals(Site.class)) {
            return io.realm.SiteRealmProxy.getTableName();
        } else if (clazz.equals(EndPoints.class)) {
            return io.realm.EndPointsRealmProxy.getTableName();
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Builds a proxy around the given ColumnInfo. clazz.cast checks at run time that the new proxy
     * is an instance of the requested model class and throws ClassCastException if not. For
     * example, newInstance(Folder.class, info) constructs new FolderRealmProxy(info) and returns
     * it typed as Folder.
     */
    @SuppressWarnings("cast")
    @Override
    public <E extends RealmModel> E newInstance(Class<E> clazz, ColumnInfo columnInfo) {
        // checkClass runs before any proxy is constructed, so a rejected class never allocates
        // one.
        checkClass(clazz);

        if (clazz.equals(Cookie.class)) {
            // The columnInfo is passed to the constructor as given, with no check here that it
            // belongs to the same class. A ColumnInfo from another model's validateTable would
            // still reach the constructor.
            return clazz.cast(new io.realm.CookieRealmProxy(columnInfo));
        } else if (clazz.equals(User.class)) {
            return clazz.cast(new io.realm.UserRealmProxy(columnInfo));
        } else if (clazz.equals(Folder.class)) {
            return clazz.cast(new io.realm.FolderRealmProxy(columnInfo));
        } else if (clazz.equals(GoogleSite.class)) {
            return clazz.cast(new io.realm.GoogleSiteRealmProxy(columnInfo));
        } else if (clazz.equals(SilversyncSite.class)) {
            return clazz.cast(new io.realm.SilversyncSiteRealmProxy(columnInfo));
        } else if (clazz.equals(BoxSite.class)) {
            return clazz.cast(new io.realm.BoxSiteRealmProxy(columnInfo));
        } else if (clazz.equals(File.class)) {
            return clazz.cast(new io.realm.FileRealmProxy(columnInfo));
        } else if (clazz.equals(SharepointFolder.class)) {
            return clazz.cast(new io.realm.SharepointFolderRealmProxy(columnInfo));
        } else if (clazz.equals(DropboxSite.class)) {
            return clazz.cast(new io.realm.DropboxSiteRealmProxy(columnInfo));
        } else if (clazz.equals(SharepointFile.class)) {
            return clazz.cast(new io.realm.SharepointFileRealmProxy(columnInfo));
        } else if (clazz.equals(Item.class)) {
            return clazz.cast(new io.realm.ItemRealmProxy(columnInfo));
        } else if (clazz.equals(OneDriveSite.class)) {
            return clazz.cast(new io.realm.OneDriveSiteRealmProxy(columnInfo));
        } else if (clazz.equals(SharepointSite.class)) {
            return clazz.cast(new io.realm.SharepointSiteRealmProxy(columnInfo));
        } else if (clazz.equals(GoogleItem.class)) {
            return clazz.cast(new io.realm.GoogleItemRealmProxy(columnInfo));
        } else if (clazz.equals(OwnCloudSite.class)) {
            return clazz.cast(new io.realm.OwnCloudSiteRealmProxy(columnInfo));
        } else if (clazz.equals(Site.class)) {
            return clazz.cast(new io.realm.SiteRealmProxy(columnInfo));
        } else if (clazz.equals(EndPoints.class)) {
            return clazz.cast(new io.realm.EndPointsRealmProxy(columnInfo));
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Returns the shared unmodifiable set itself, the same instance on every call, so callers get
     * no copy and cannot change it.
     */
    @Override
    public Set<Class<? extends RealmModel>> getModelClasses() {
        return MODEL_CLASSES;
    }

    /**
     * Hands an object to its proxy's copyOrUpdate, passing realm, update and the shared cache map
     * through unchanged. What update changes is decided by the proxy. Unlike createTable and the
     * JSON methods, this method calls no checkClass before branching. A class outside the chain
     * still ends at the final throw.
     */
    @Override
    public <E extends RealmModel> E copyOrUpdate(Realm realm, E obj, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        // A proxy instance's own class is the proxy, so the superclass is taken to recover the
        // model class, while a plain model object keeps its own class. This relies on the model
        // class being the proxy's direct superclass. With that holding, an object whose class is
        // FolderRealmProxy and a plain new Folder() both resolve to Folder.class.
        Class<E> clazz = (Class<E>) ((obj instanceof RealmObjectProxy) ? obj.getClass().getSuperclass() : obj.getClass());

        // The cast to Class<E> above is unchecked. The explicit cast of obj to the model type and
        // clazz.cast on the proxy's result are the run-time checks that the types line up.
        if (clazz.equals(Cookie.class)) {
            return clazz.cast(io.realm.CookieRealmProxy.copyOrUpdate(realm, (com.cyravia.mcm.model.Cookie) obj, update, cache));
        } else if (clazz.equals(User.class)) {
            return clazz.cast(io.realm.UserRealmProxy.copyOrUpdate(realm, (com.cyravia.mcm.model.User) obj, update, cache));
        } else if (clazz.equals(Folder.class)) {
            return clazz.cast(io.realm.FolderRealmProxy.copyOrUpdate(realm, (com.cyravia.mcm.model.Folder) obj, update, cache));
        } else if (clazz.equals(GoogleSite.class)) {
            return clazz.cast(io.realm.GoogleSiteRealmProxy.copyOrUpdate(realm, (com.cyravia.mcm.model.GoogleSite) obj, update, cache));
        } else if (clazz.equals(SilversyncSite.class)) {
            return clazz.cast(io.realm.SilversyncSiteRealmProxy.copyOrUpdate(realm, (com.cyravia.mcm.model.SilversyncSite) obj, update, cache));
        } else if (clazz.equals(BoxSite.class)) {
            return clazz.cast(io.realm.BoxSiteRealmProxy.copyOrUpdate(realm, (com.cyravia.mcm.model.BoxSite) obj, update, cache));
        } else if (clazz.equals(File.class)) {
            return clazz.cast(io.realm.FileRealmProxy.copyOrUpdate(realm, (com.cyravia.mcm.model.File) obj, update, cache));
        } else if (clazz.equals(SharepointFolder.class)) {
            return clazz.cast(io.realm.SharepointFolderRealmProxy.copyOrUpdate(realm, (com.cyravia.mcm.model.SharepointFolder) obj, update, cache));
        } else if (clazz.equals(DropboxSite.class)) {
            return clazz.cast(io.realm.DropboxSiteRealmProxy.copyOrUpdate(realm, (com.cyravia.mcm.model.DropboxSite) obj, update, cache));
        } else if (clazz.equals(SharepointFile.class)) {
            return clazz.cast(io.realm.SharepointFileRealmProxy.copyOrUpdate(realm, (com.cyravia.mcm.model.SharepointFile) obj, update, cache));
        } else if (clazz.equals(Item.class)) {
            return clazz.cast(io.realm.ItemRealmProxy.copyOrUpdate(realm, (com.cyravia.mcm.model.Item) obj, update, cache));
        } else if (clazz.equals(OneDriveSite.class)) {
            return clazz.cast(io.realm.OneDriveSiteRealmProxy.copyOrUpdate(realm, (com.cyravia.mcm.model.OneDriveSite) obj, update, cache));
        } else if (clazz.equals(SharepointSite.class)) {
            return clazz.cast(io.realm.SharepointSiteRealmProxy.copyOrUpdate(realm, (com.cyravia.mcm.model.SharepointSite) obj, update, cache));
        } else if (clazz.equals(GoogleItem.class)) {
            return clazz.cast(io.realm.GoogleItemRealmProxy.copyOrUpdate(realm, (com.cyravia.mcm.model.GoogleItem) obj, update, cache));
        } else if (clazz.equals(OwnCloudSite.class)) {
            return clazz.cast(io.realm.OwnCloudSiteRealmProxy.copyOrUpdate(realm, (com.cyravia.mcm.model.OwnCloudSite) obj, update, cache));
        } else if (clazz.equals(Site.class)) {
            return clazz.cast(io.realm.SiteRealmProxy.copyOrUpdate(realm, (com.cyravia.mcm.model.Site) obj, update, cache));
        } else if (clazz.equals(EndPoints.class)) {
            return clazz.cast(io.realm.EndPointsRealmProxy.copyOrUpdate(realm, (com.cyravia.mcm.model.EndPoints) obj, update, cache));
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Builds or updates an object of the requested class from a complete JSONObject by delegating
     * to the proxy. The update flag passes through, and any JSONException from the proxy's parsing
     * propagates to the caller.
     */
    @Override
    public <E extends RealmModel> E createOrUpdateUsingJsonObject(Class<E> clazz, Realm realm, JSONObject json, boolean update)
        throws JSONException {
        // The class comes from the caller rather than from an object here, so checkClass validates
        // it before the JSON is handed to any proxy.
        checkClass(clazz);

        if (clazz.equals(Cookie.class)) {
            return clazz.cast(io.realm.CookieRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(User.class)) {
            return clazz.cast(io.realm.UserRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(Folder.class)) {
            return clazz.cast(io.realm.FolderRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(GoogleSite.class)) {
            return clazz.cast(io.realm.GoogleSiteRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(SilversyncSite.class)) {
            return clazz.cast(io.realm.SilversyncSiteRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(BoxSite.class)) {
            return clazz.cast(io.realm.BoxSiteRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(File.class)) {
            return clazz.cast(io.realm.FileRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(SharepointFolder.class)) {
            return clazz.cast(io.realm.SharepointFolderRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(DropboxSite.class)) {
            return clazz.cast(io.realm.DropboxSiteRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(SharepointFile.class)) {
            return clazz.cast(io.realm.SharepointFileRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(Item.class)) {
            return clazz.cast(io.realm.ItemRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(OneDriveSite.class)) {
            return clazz.cast(io.realm.OneDriveSiteRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(SharepointSite.class)) {
            return clazz.cast(io.realm.SharepointSiteRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(GoogleItem.class)) {
            return clazz.cast(io.realm.GoogleItemRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(OwnCloudSite.class)) {
            return clazz.cast(io.realm.OwnCloudSiteRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(Site.class)) {
            return clazz.cast(io.realm.SiteRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(EndPoints.class)) {
            return clazz.cast(io.realm.EndPointsRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Reads one object of the requested class from a streaming JsonReader. Unlike the JSONObject
     * variant it takes no update flag. Any IOException from reading propagates, and where the
     * reader stands afterward is left to the proxy.
     */
    @Override
    public <E extends RealmModel> E createUsingJsonStream(Class<E> clazz, Realm realm, JsonReader reader)
        throws IOException {
        // checkClass runs before the proxy reads anything, so a rejected class leaves the reader
        // where it was.
        checkClass(clazz);

        if (clazz.equals(Cookie.class)) {
            return clazz.cast(io.realm.CookieRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(User.class)) {
            return clazz.cast(io.realm.UserRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(Folder.class)) {
            return clazz.cast(io.realm.FolderRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(GoogleSite.class)) {
            return clazz.cast(io.realm.GoogleSiteRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(SilversyncSite.class)) {
            return clazz.cast(io.realm.SilversyncSiteRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(BoxSite.class)) {
            return clazz.cast(io.realm.BoxSiteRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(File.class)) {
            return clazz.cast(io.realm.FileRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(SharepointFolder.class)) {
            return clazz.cast(io.realm.SharepointFolderRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(DropboxSite.class)) {
            return clazz.cast(io.realm.DropboxSiteRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(SharepointFile.class)) {
            return clazz.cast(io.realm.SharepointFileRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(Item.class)) {
            return clazz.cast(io.realm.ItemRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(OneDriveSite.class)) {
            return clazz.cast(io.realm.OneDriveSiteRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(SharepointSite.class)) {
            return clazz.cast(io.realm.SharepointSiteRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(GoogleItem.class)) {
            return clazz.cast(io.realm.GoogleItemRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(OwnCloudSite.class)) {
            return clazz.cast(io.realm.OwnCloudSiteRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(Site.class)) {
            return clazz.cast(io.realm.SiteRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(EndPoints.class)) {
            return clazz.cast(io.realm.EndPointsRealmProxy.createUsingJsonStream(realm, reader));
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Asks the proxy for an unmanaged copy of a managed object, passing the caller's maxDepth and
     * the same cache map in every branch. No checkClass call precedes the chain; an unmatched
     * superclass reaches the final throw.
     */
    @Override
    public <E extends RealmModel> E createDetachedCopy(E realmObject, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        // The superclass is taken without an instanceof test, unlike in copyOrUpdate. This path
        // therefore expects a proxy instance whose direct superclass is one of the listed model
        // classes.
        Class<E> superclass = (Class<E>) realmObject.getClass().getSuperclass();

        if (superclass.equals(Cookie.class)) {
            // The literal 0 is the starting depth handed to the proxy, and maxDepth is the
            // caller's limit. The result passes through superclass.cast and is then cast to E.
            return (E) superclass.cast(io.realm.CookieRealmProxy.createDetachedCopy((Cookie) realmObject, 0, maxDepth, cache));
        } else if (superclass.equals(User.class)) {
            return (E) superclass.cast(io.realm.UserRealmProxy.createDetachedCopy((User) realmObject, 0, maxDepth, cache));
        } else if (superclass.equals(Folder.class)) {
            return (E) superclass.cast(io.realm.FolderRealmProxy.createDetachedCopy((Folder) realmObject, 0, maxDepth, cache));
        } else if (superclass.equals(GoogleSite.class)) {
            return (E) superclass.cast(io.realm.GoogleSiteRealmProxy.createDetachedCopy((GoogleSite) realmObject, 0, maxDepth, cache));
        } else if (superclass.equals(SilversyncSite.class)) {
            return (E) superclass.cast(io.realm.SilversyncSiteRealmProxy.createDetachedCopy((SilversyncSite) realmObject, 0, maxDepth, cache));
        } else if (superclass.equals(BoxSite.class)) {
            return (E) superclass.cast(io.realm.BoxSiteRealmProxy.createDetachedCopy((BoxSite) realmObject, 0, maxDepth, cache));
        } else if (superclass.equals(File.class)) {
            return (E) superclass.cast(io.realm.FileRealmProxy.createDetachedCopy((File) realmObject, 0, maxDepth, cache));
        } else if (superclass.equals(SharepointFolder.class)) {
            return (E) superclass.cast(io.realm.SharepointFolderRealmProxy.createDetachedCopy((SharepointFolder) realmObject, 0, maxDepth, cache));
        } else if (superclass.equals(DropboxSite.class)) {
            return (E) superclass.cast(io.realm.DropboxSiteRealmProxy.createDetachedCopy((DropboxSite) realmObject, 0, maxDepth, cache));
        } else if (superclass.equals(SharepointFile.class)) {
            return (E) superclass.cast(io.realm.SharepointFileRealmProxy.createDetachedCopy((SharepointFile) realmObject, 0, maxDepth, cache));
        } else if (superclass.equals(Item.class)) {
            return (E) superclass.cast(io.realm.ItemRealmProxy.createDetachedCopy((Item) realmObject, 0, maxDepth, cache));
        } else if (superclass.equals(OneDriveSite.class)) {
            return (E) superclass.cast(io.realm.OneDriveSiteRealmProxy.createDetachedCopy((OneDriveSite) realmObject, 0, maxDepth, cache));
        } else if (superclass.equals(SharepointSite.class)) {
            return (E) superclass.cast(io.realm.SharepointSiteRealmProxy.createDetachedCopy((SharepointSite) realmObject, 0, maxDepth, cache));
        } else if (superclass.equals(GoogleItem.class)) {
            return (E) superclass.cast(io.realm.GoogleItemRealmProxy.createDetachedCopy((GoogleItem) realmObject, 0, maxDepth, cache));
        } else if (superclass.equals(OwnCloudSite.class)) {
            return (E) superclass.cast(io.realm.OwnCloudSiteRealmProxy.createDetachedCopy((OwnCloudSite) realmObject, 0, maxDepth, cache));
        } else if (superclass.equals(Site.class)) {
            return (E) superclass.cast(io.realm.SiteRealmProxy.createDetachedCopy((Site) realmObject, 0, maxDepth, cache));
        } else if (superclass.equals(EndPoints.class)) {
            return (E) superclass.cast(io.realm.EndPointsRealmProxy.createDetachedCopy((EndPoints) realmObject, 0, maxDepth, cache));
        } else {
            // The exception is built from the superclass, the class the branches compared against,
            // not from the object's runtime class.
            throw getMissingProxyClassException(superclass);
        }
    }

    /**
     * Returns true unconditionally to the base class; no field or argument changes the answer.
     */
    @Override
    public boolean transformerApplied() {
        return true;
    }
}
