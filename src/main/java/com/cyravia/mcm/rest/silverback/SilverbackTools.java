/*
 * Reconciles the source accounts in device settings pushed by the management server with the sites
 * stored in the local Realm database, and downloads per-certificate tokens and certificate files.
 * savePreconfiguredSitesFromSilverback runs three passes in order: SharePoint sites, Silversync
 * sources, then other cloud sources. Each pass loads the local preconfigured sites, creates
 * records for new server ids with ids above the current maximum, updates changed fields, and flags
 * sites the server no longer sends as unmanaged rather than deleting them. saveCertificates stores
 * the connection values that getToken and getCertificate read, so it must run before either is
 * used. It then fetches a token and a certificate for each distinct certificate id, writes both to
 * cache files, and broadcasts a redraw when every chain has finished.
 */
package com.cyravia.mcm.rest.silverback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.Snackbar;
import android.support.v4.content.LocalBroadcastManager;

import com.cyravia.mcm.fragments.wizard_new_source.SourceFragment;
import com.cyravia.mcm.model.BoxSite;
import com.cyravia.mcm.model.DropboxSite;
import com.cyravia.mcm.model.EndPoints;
import com.cyravia.mcm.model.GoogleSite;
import com.cyravia.mcm.model.Mapper;
import com.cyravia.mcm.model.OneDriveSite;
import com.cyravia.mcm.model.SharepointSite;
import com.cyravia.mcm.model.SilversyncSite;
import com.cyravia.mcm.model.Site;
import com.cyravia.mcm.model.User;
import com.cyravia.mcm.rest.pojo.silverback.Content;
import com.cyravia.mcm.rest.pojo.silverback.DeviceAppSettings;
import com.cyravia.mcm.utils.Tools;
import com.cyravia.mcm.utils.realm.RealmConfig;
import com.brivivel.android.lib.common.utils.Log_OC;

import io.realm.Realm;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

import retrofit.RestAdapter;
import retrofit.client.Header;
import retrofit.client.Response;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class SilverbackTools {

    /**
     * Connection values set by saveCertificates and read by getToken and getCertificate; they stay
     * null until saveCertificates has run.
     */
    private  String silverbackDeviceKey;
    private  String silverbackUrl;
    private  String silverbackUdid;
    private  byte[] token;
    /**
     * Holds the certificate payload of the most recent response handled in saveCertificates; with
     * several certificate ids it ends up as the last one processed.
     */
    private  String cert;
    public final String LOG_TAG = this.getClass().getSimpleName();

    /**
     * Substrings that getAuthenticationType looks for in the server's authentication label, tested
     * in the order they are declared below.
     */
    private final String BASIC_AUTH = "Basic Authentication";
    private final String FORM_AUTH = "Form Authentication";
    private final String OFFCIE_365 = "Office 365";
    private final String WEB_FORMS = "Web Forms";
    /**
     * checkError looks for this header name together with the INVALID_DEVICE_KEY value; any other
     * header or value is ignored.
     */
    private final String X_EPIC_ERROR = "X-Epic-Error";
    private final String ACCEES_DENIED = "AccessDenied";
    private final String INVALID_DEVICE_KEY = "InvalidDeviceKey";
    private final String AUTH_EXCEPTION = "AUTH";
    /**
     * Used for the Realm configuration, resource strings, the cache folder and the local
     * broadcast; the snackbar code casts it to Activity, so it must be one whenever a pass reports
     * changes.
     */
    private Context context;
    private String packageName;

    public SilverbackTools(Context context, String packageName) {

        this.context = context;
        // packageName is passed to SilverbackCipher.getPassword whenever a source password is
        // decoded in saveOtherSources.
        this.packageName = packageName;

    }

    /**
     * A null settings object does nothing. saveSites iterates getSites() directly, so the list
     * must be non-null. The two later passes return early when their input is null.
     */
    public void savePreconfiguredSitesFromSilverback(DeviceAppSettings deviceAppSettings) {

        if (deviceAppSettings != null) {

            saveSites(deviceAppSettings.getSites(), deviceAppSettings.getPassword());
            saveSilversyncSites(deviceAppSettings.getContent());

            if (deviceAppSettings.getContent() != null)
                saveOtherSources(deviceAppSettings.getContent().getSources());

        }

    }

    /**
     * Everything runs in one transaction that is committed at the end. Local sites are matched to
     * server entries by siteUUID, which holds the server id as a string. New records get
     * sequential ids above the current maximum: with a maximum id of 7, two new sites become 8 and
     * 9.
     */
    private void saveSites(List<DeviceAppSettings.SharepointSite> sites, String password) {

        com.cyravia.mcm.model.Site siteExists = null;

        Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
        // The active user becomes the owner of new sites, and of existing sites that belong to
        // another user.
        User user = realm.where(User.class).equalTo("active", true).findFirst();
        // The transaction is opened before the max-id read, so the ids are computed and written
        // inside the same transaction.
        realm.beginTransaction();

        int lastId = 0;

        Number currentIdNum = realm.where(Site.class).max("id");

        if (currentIdNum != null)
            lastId = currentIdNum.intValue();

        // A detached snapshot taken before the loop, so sites created in the loop are not in it
        // and are never unmarked by the cleanup pass below.
        List<com.cyravia.mcm.model.Site> localSilverbackSites = realm.copyFromRealm(
                realm.where(Site.class)
                        .equalTo("preconfigured", true)
                        .isNotNull("siteUUID")
                        .beginGroup()
                        .equalTo("type", com.cyravia.mcm.model.Site.Type.SHAREPOINT2010.getValue())
                        .or()
                        .equalTo("type", com.cyravia.mcm.model.Site.Type.SHAREPOINT2013.getValue())
                        .endGroup()
                        .findAll()
        );

        // Collects the UUIDs of already-stored sites that the server sent again. Only the update
        // branch adds to it.
        List<String> newSites = new ArrayList<>();

        for (DeviceAppSettings.SharepointSite ss: sites) {

            // This lookup matches on UUID alone, with no type or preconfigured filter, so any
            // stored site with this siteUUID is treated as existing.
            siteExists = realm.where(Site.class).equalTo("siteUUID", ss.getId() + "").findFirst();

            if (siteExists == null) {
                lastId++;
                siteExists = new com.cyravia.mcm.model.Site();
                siteExists.setId(lastId);
                siteExists.setSiteUUID(ss.getId() + "");
                siteExists.setName(ss.getLabel());
                siteExists.setType(getSiteType(ss.getType()));
                siteExists.setSharepointSite(new SharepointSite());
                siteExists.getSharepointSite().setCertificateID(ss.getCertId());
                siteExists.getSharepointSite().setAuthenticationMode(getAuthenticationType(ss.getAuthenticationType()));
                siteExists.setUsername(ss.getUsername());
                siteExists.setServerURL(ss.getUrl());
                siteExists.setManaged(true);
                siteExists.setUser(user);
                siteExists.setPreconfigured(true);

                // When the entry uses its own password, an empty string is stored; otherwise the
                // shared password from the settings is used.
                if (!ss.isUsePassword())
                    siteExists.setPassword(password);
                else siteExists.setPassword("");


                realm.copyToRealmOrUpdate(siteExists);
            }
            else {
                // These checks run before the fields are overwritten, because they compare old
                // values with new ones. A changed URL, username or shared password clears the
                // authorized flag.
                if(siteExists.getServerURL()!=null && !siteExists.getServerURL().equals(ss.getUrl()))
                    siteExists.setAuthorized(false);

                if(siteExists.getUsername()!=null && !siteExists.getUsername().equals(ss.getUsername()))
                    siteExists.setAuthorized(false);

                // The password only counts as changed when the shared password applies; a site
                // with usePassword set keeps its authorization here.
                if (!ss.isUsePassword() && siteExists.getPassword()!=null && !siteExists.getPassword().equals(password))
                    siteExists.setAuthorized(false);

                siteExists.setName(ss.getLabel());
                siteExists.setType(getSiteType(ss.getType()));
                // Older records may lack the SharePoint sub-object, so it is created before the
                // authentication mode is set on it.
                if (siteExists.getSharepointSite() == null) {
                    siteExists.setSharepointSite(new com.cyravia.mcm.model.SharepointSite());
                }

                siteExists.getSharepointSite().setAuthenticationMode(getAuthenticationType(ss.getAuthenticationType()));
                siteExists.setUsername(ss.getUsername());
                siteExists.setServerURL(ss.getUrl());
                siteExists.setManaged(true);



               // The owner is replaced only when both user ids are known and differ; a null id on
               // either side leaves the owner unchanged.
               if(siteExists.getUser()!=null && siteExists.getUser().getId()!=null && user.getId()!=null && !siteExists.getUser().getId().equals(user.getId()))
                    siteExists.setUser(user);

                if (!ss.isUsePassword())
                    siteExists.setPassword(password);
                else siteExists.setPassword("");

                newSites.add(ss.getId() + "");
                // Here the site was found through the open transaction, so it is saved back with
                // copyToRealmOrUpdate inside that same transaction.
                realm.copyToRealmOrUpdate(siteExists);
            }
        }

        //unmark sharepoint accounts no longer sent by the server
        for(Site s : localSilverbackSites) {
            // Snapshot sites whose UUID the server did not send are kept but lose the managed
            // flag.
            if (!newSites.contains(s.getSiteUUID())) {
                s.setManaged(false);
                realm.copyToRealmOrUpdate(s);
            }

            //update account's user
            if(!newSites.contains(s.getSiteUUID()) && s.getUser()!=null && s.getUser().getId()!=null && user.getId()!=null && !s.getUser().getId().equals(user.getId())) {
                // Sites the server no longer sends are also moved to the active user when another
                // user owns them, using the same id checks as the update branch.
                s.setUser(user);
                realm.copyToRealmOrUpdate(s);
            }
        }

        // A single commit makes every insert, update and unmark from this pass visible together.
        realm.commitTransaction();
        realm.close();
    }

    /**
     * Reconciles the Silversync entries in content with the local preconfigured Silversync sites.
     * New and changed sites are gathered into one list and written in a single transaction. Sites
     * missing from the response are flagged first, each in its own transaction. A snackbar then
     * summarises what changed. Null content does nothing.
     */
    private void saveSilversyncSites(Content content) {

        // These counters only choose the snackbar message at the end; nothing else reads them.
        int addedSources = 0, removedSources = 0, updatedSources = 0;

        if (content != null) {

            Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
            User user = realm.where(User.class).equalTo("active", true).findFirst();

            // This snapshot drives both the existing-UUID check and the list of candidates for
            // removal.
            List<com.cyravia.mcm.model.Site> localSilverbackSites = realm.copyFromRealm(
                    realm.where(Site.class)
                            .isNotNull("siteUUID")
                            .equalTo("type", Site.Type.SILVERSYNC.getValue())
                            .equalTo("preconfigured", true)
                            .findAll()
            );

            List<String> localSilverbackSitesUUID = new ArrayList<>();

            for (Site s : localSilverbackSites) {
                localSilverbackSitesUUID.add(s.getSiteUUID());
            }

            List<com.cyravia.mcm.model.Site> sourceToAddOrUpdate = new ArrayList<>();
            List<String> currentAvailableSource = new ArrayList<>();

            int lastId = 0;
            Number currentIdNum = realm.where(Site.class).max("id");
            if (currentIdNum != null) {
                lastId = currentIdNum.intValue();
            }

            for (Content.Silversync silversyncSite : content.getSilversyncSources()) {
                // The counter advances for every server entry, including ones already stored. New
                // ids stay above the old maximum but can skip values: with a maximum of 10 and
                // entries [existing, new], the new site gets 12.
                lastId++;

                //check is that existing source
                if (localSilverbackSitesUUID.contains(String.valueOf(silversyncSite.getId()))) {

                    boolean needUpdate = false;

                    //it's existing source, so check all values
                    com.cyravia.mcm.model.Site local = Mapper.mapSite(realm.where(Site.class)
                            .equalTo("siteUUID", silversyncSite.getId() + "")
                            .equalTo("type", Site.Type.SILVERSYNC.getValue())
                            .equalTo("preconfigured", true)
                            .findFirst());

                    //mark as managed
                    if (!local.isManaged()) {
                        local.setManaged(true);
                        needUpdate = true;
                    }

                    //check url
                    if (local.getServerURL() != null && silversyncSite.getServerURL() != null
                            && !local.getServerURL().equals(silversyncSite.getServerURL()))
                    {
                        local.setServerURL(silversyncSite.getServerURL());
                        needUpdate = true;
                    }

                    //update secret
                    if (local.getSilversyncSite() != null
                            && !local.getSilversyncSite().getClient_secret().equals(silversyncSite.getClient_secret())
                            )
                    {
                        local.getSilversyncSite().setClient_secret(silversyncSite.getClient_secret());
                        needUpdate = true;
                    }


                    if (!local.getSilversyncSite().getClientId().equals(silversyncSite.getClient_id())) {
                       local.getSilversyncSite().setClientId(silversyncSite.getClient_id());
                       needUpdate = true;
                    }


                    if (!local.getSilversyncSite().getScope().equals(silversyncSite.getScope()))
                    {
                        local.getSilversyncSite().setScope(silversyncSite.getScope());
                        needUpdate = true;
                    }

                    if (!local.getUser().getId().equals(user.getId()))
                    {
                        local.setUser(user);
                        needUpdate = true;
                    }

                    // The UUID is recorded even when nothing changed, so an unchanged source is
                    // not treated as removed below.
                    currentAvailableSource.add(local.getSiteUUID());


                    // Only sources with at least one change join the batch and count as updated.
                    if (needUpdate) {
                        Log_OC.i(LOG_TAG, "Update Silversync source");
                        sourceToAddOrUpdate.add(local);
                        updatedSources++;
                    }
                     else  Log_OC.i(LOG_TAG, "Update Silversync source not needed");

                }
                else {
                    Log_OC.i(LOG_TAG, "Add new source");
                    //needed save new source
                    com.cyravia.mcm.model.Site site = new com.cyravia.mcm.model.Site();
                    site.setId(lastId);
                    site.setSiteUUID(silversyncSite.getId() + "");
                    site.setName(silversyncSite.getName());
                    site.setType(Site.Type.SILVERSYNC.getValue());
                    site.setServerURL(silversyncSite.getServerURL());
                    site.setSilversyncSite(new SilversyncSite());
                    site.getSilversyncSite().setEndPoints(new EndPoints());
                    site.getSilversyncSite().setClient_secret(silversyncSite.getClient_secret());
                    site.getSilversyncSite().setClientId(silversyncSite.getClient_id());
                    site.getSilversyncSite().setScope(silversyncSite.getScope());
                    // The STS URL and refresh token come from the content object itself, so every
                    // Silversync source created from one response gets the same values.
                    site.getSilversyncSite().setSilversyncStsUrl(content.getSilversyncStsUrl());
                    site.getSilversyncSite().setSilversyncRefreshToken(content.getSilversyncRefreshToken());
                    site.setFileEncrypted(silversyncSite.isEncrypt());
                    site.setManaged(true);
                    site.setUser(user);
                    site.setPreconfigured(true);

                    sourceToAddOrUpdate.add(site);
                    currentAvailableSource.add(site.getSiteUUID());

                    addedSources++;

                }
            }


            Log_OC.i(LOG_TAG,"Number of Silversync accounts saved before update: "+localSilverbackSitesUUID.size());
            Log_OC.i(LOG_TAG,"Number of Silversync accounts expected after update: "+currentAvailableSource.size());

            //check sources that removed on server
            for (Site s : localSilverbackSites) {
                // A site missing from the response is kept but flagged both unmanaged and
                // unauthorized, each in its own short transaction.
                if (!currentAvailableSource.contains(s.getSiteUUID())) {
                    realm.beginTransaction();
                    s.setManaged(false);
                    s.setAuthorized(false);
                    realm.copyToRealmOrUpdate(s);
                    realm.commitTransaction();
                    removedSources++;
                }
            }

            realm.beginTransaction();
            // New and changed sources are written together after the removals.
            realm.copyToRealmOrUpdate(sourceToAddOrUpdate);
            realm.commitTransaction();

            // This count includes every managed Silversync site with a UUID, preconfigured or not,
            // so it can differ from the expected number logged above.
            Log_OC.i(LOG_TAG,"Number of Silversync accounts saved in db: "+realm.copyFromRealm(realm.where(Site.class)
                    .isNotNull("siteUUID")
                    .equalTo("type", Site.Type.SILVERSYNC.getValue())
                    .equalTo("managed", true)
                    .findAll()).size());

            realm.close();

            //showing snackbar message

            if (addedSources != 0 || updatedSources != 0 || removedSources != 0) {

                String message = "";

                // A message names one kind of change only when that is the only kind that
                // happened; any mix uses the generic string. For example, 2 added and 1 removed
                // gives sb_some_source_was_changed.
                if (context != null && context.getResources() != null) {

                    if (addedSources > 0 && removedSources == 0 && updatedSources == 0)
                        message = context.getResources().getString(com.cyravia.mcm.R.string.sb_added_new_source);
                    else if (removedSources > 0 && addedSources == 0 && updatedSources == 0)
                        message = context.getResources().getString(com.cyravia.mcm.R.string.sb_removed_source);
                    else if (updatedSources > 0 && addedSources == 0 && removedSources == 0)
                        message = context.getResources().getString(com.cyravia.mcm.R.string.sb_updated_source);
                    else
                        message = context.getResources().getString(com.cyravia.mcm.R.string.sb_some_source_was_changed);

                    // The snackbar is anchored to the activity's content view.
                    Snackbar.make(((Activity)context).getWindow().getDecorView().findViewById(android.R.id.content), message , Snackbar.LENGTH_LONG).show();

                }

            }

        }

    }


    /**
     * Applies the same reconciliation as saveSilversyncSites to every non-Silversync source type.
     * There are two differences: only validated sources are handled, and passwords arrive encoded
     * and are decoded with SilverbackCipher before they are compared or stored. A null list does
     * nothing.
     */
    private void saveOtherSources(List<Content.Source> sources) {

        int addedSources = 0, removedSources = 0, updatedSources = 0;

        if (sources != null) {

            Realm realm = Realm.getInstance(RealmConfig.getConfig(context));
            User user = realm.where(User.class).equalTo("active", true).findFirst();

            // The query excludes only the Silversync type, so SharePoint sites stored by saveSites
            // with a siteUUID fall into this set too. Any of them whose id is absent from sources
            // is unmarked below.
            List<com.cyravia.mcm.model.Site> localSilverbackSites = realm.copyFromRealm(
                    realm.where(Site.class)
                            .isNotNull("siteUUID")
                            .notEqualTo("type", Site.Type.SILVERSYNC.getValue())
                            .equalTo("preconfigured", true)
                            .findAll()
            );

            List<String> localSilverbackSitesUUID = new ArrayList<>();

            for (Site s : localSilverbackSites) {
                localSilverbackSitesUUID.add(s.getSiteUUID());
            }

            List<com.cyravia.mcm.model.Site> sourceToAddOrUpdate = new ArrayList<>();
            List<String> currentAvailableSource = new ArrayList<>();

            int lastId = 0;
            Number currentIdNum = realm.where(Site.class).max("id");
            if (currentIdNum != null) {
                lastId = currentIdNum.intValue();
            }

            // One cipher instance serves every source in the loop.
            SilverbackCipher silverbackCipher = new SilverbackCipher(context);

            for(Content.Source source : sources) {

                // An unvalidated source never reaches currentAvailableSource, so a previously
                // stored copy of it is flagged unmanaged and unauthorized by the removal loop.
                if (source.isValidated())
                {

                    // Unlike the Silversync pass, the id counter advances only for validated
                    // sources.
                    lastId++;

                    //check is that existing source
                if (localSilverbackSitesUUID.contains(String.valueOf(source.getId()))) {

                    boolean needUpdate = false;

                    //it's existing source, so check all values
                    com.cyravia.mcm.model.Site local = Mapper.mapSite(realm.where(Site.class)
                            .equalTo("siteUUID", source.getId() + "")
                            .notEqualTo("type", Site.Type.SILVERSYNC.getValue())
                            .equalTo("preconfigured", true)
                            .findFirst());

                    //mark as managed
                    if (!local.isManaged()) {
                        local.setManaged(true);
                        needUpdate = true;
                    }

                    // A renamed source also loses its authorized flag, as do the username and
                    // password changes below.
                    if (local.getName().compareTo(source.getName()) != 0) {
                        local.setName(source.getName());
                        local.setAuthorized(false);
                        needUpdate = true;
                    }

                    // The username is compared only when one is stored locally; a stored null is
                    // never updated from the server here.
                    if (local.getUsername()!=null && local.getUsername().compareTo(source.getUsername()) != 0) {
                        local.setUsername(source.getUsername());
                        local.setAuthorized(false);
                        needUpdate = true;
                    }

                    if (!local.getUser().getId().equals(user.getId()))
                    {
                        local.setUser(user);
                        needUpdate = true;
                    }

                    // The stored password is plain text, so the server value is decoded before the
                    // comparison, and decoded again for the new value.
                    if (local.getPassword().compareTo(new String(silverbackCipher.getPassword(packageName, source.getPassword()))) != 0) {
                        local.setPassword(new String(silverbackCipher.getPassword(packageName, source.getPassword())));
                        local.setAuthorized(false);
                        needUpdate = true;
                    }

                    currentAvailableSource.add(local.getSiteUUID());

                    if (needUpdate) {
                        Log_OC.i(LOG_TAG, "Update " + source.getName() + " source");
                        sourceToAddOrUpdate.add(local);
                        updatedSources++;
                    }
                    else  Log_OC.i(LOG_TAG, "Update " + source.getName() + " source not needed");

                }
                 else {
                    Log_OC.i(LOG_TAG, "Add new source");
                    //needed save new source
                    com.cyravia.mcm.model.Site site = new com.cyravia.mcm.model.Site();
                    site.setId(lastId);
                    site.setSiteUUID(source.getId() + "");
                    site.setName(source.getName());
                    site.setUsername(source.getUsername());
                    site.setPassword(new String(silverbackCipher.getPassword(packageName, source.getPassword())));

                    // The access model is appended to the type name unless the type is Owncloud.
                    // For example, type SharePoint with access model 2013 becomes SharePoint2013,
                    // which maps to SHAREPOINT2013. Any non-null access model is appended, so the
                    // combined string must match one of the names in getOtherSourceType.
                    String newType = source.getType();

                    if(source.getAccessModel() !=null &&
                            !Site.Type.OWNCLOUD.name().equalsIgnoreCase(source.getType()))
                        newType = newType + source.getAccessModel();

                    // An unrecognised name gives -1. No branch below matches it, so the site is
                    // saved with that type and no provider sub-object.
                    int type = getOtherSourceType(newType);

                    site.setType(type);

                    // Each provider type gets its own empty sub-object. Owncloud gets only the
                    // server URL, and SharePoint also gets its authentication mode and API
                    // version.
                    if (type == Site.Type.BOX.getValue())
                        site.setBoxSite(new BoxSite());
                    else if (type == Site.Type.DROPBOX.getValue())
                        site.setDropboxSite(new DropboxSite());
                    else if (type == Site.Type.ONEDRIVE.getValue())
                        site.setOneDriveSite(new OneDriveSite());
                    else if (type == Site.Type.GOOGLEDRIVE.getValue())
                        site.setGoogleSite(new GoogleSite());
                    else if (type == Site.Type.OWNCLOUD.getValue())
                        site.setServerURL(source.getServerURL());
                    else if (type == Site.Type.SILVERSYNC.getValue())
                        site.setSilversyncSite(new SilversyncSite());
                    else if ((type == Site.Type.SHAREPOINT2010.getValue() || type == Site.Type.SHAREPOINT2013.getValue())) {
                        site.setSharepointSite(new com.cyravia.mcm.model.SharepointSite());
                        // The server's authentication mode and access model strings are turned
                        // into ids through the lookups on SourceFragment's enums.
                        site.getSharepointSite().setAuthenticationMode(SourceFragment.AuthenticationType.findByName(source.getAuthenticationMode()).getId());
                        site.getSharepointSite().setApiVersion(SourceFragment.ApiVersion.findByAccessModel(source.getAccessModel()).getId());
                        site.setServerURL(source.getServerURL());
                    }

                    site.setFileEncrypted(source.isEncrypt());
                    site.setManaged(true);
                    site.setUser(user);
                    site.setPreconfigured(true);

                    sourceToAddOrUpdate.add(site);
                    currentAvailableSource.add(site.getSiteUUID());

                    addedSources++;

                }
                }
                    else  Log_OC.i(LOG_TAG, "Preconfigured source was not validated");
            }


            Log_OC.i(LOG_TAG,"Number of other accounts saved before update: "+localSilverbackSitesUUID.size());
            Log_OC.i(LOG_TAG,"Number of other accounts expected after update: "+currentAvailableSource.size());

            //check sources that removed on server
            for (Site s : localSilverbackSites) {
                // Same removal rule as the Silversync pass: the site is kept but flagged unmanaged
                // and unauthorized.
                if (!currentAvailableSource.contains(s.getSiteUUID())) {
                    realm.beginTransaction();
                    s.setManaged(false);
                    s.setAuthorized(false);
                    realm.copyToRealmOrUpdate(s);
                    realm.commitTransaction();
                    removedSources++;
                }
            }

            realm.beginTransaction();
            realm.copyToRealmOrUpdate(sourceToAddOrUpdate);
            realm.commitTransaction();


            // Unlike the Silversync log, this count also requires the preconfigured flag.
            Log_OC.i(LOG_TAG,"Number of other predefined accounts saved in db: "+realm.copyFromRealm(realm.where(Site.class)
                    .isNotNull("siteUUID")
                    .notEqualTo("type", Site.Type.SILVERSYNC.getValue())
                    .equalTo("managed", true)
                    .equalTo("preconfigured", true)
                    .findAll()).size());
            realm.close();

            //showing snackbar message

            if (addedSources != 0 || updatedSources != 0 || removedSources != 0) {

                String message = "";

                // Message selection follows the same rule as in saveSilversyncSites; the context
                // must be an Activity for the cast below.
                if (context != null && context.getResources()!=null){

                    if (addedSources > 0 && removedSources == 0 && updatedSources == 0 )
                        message = context.getResources().getString(com.cyravia.mcm.R.string.sb_added_new_source);
                    else if (removedSources > 0 && addedSources == 0 && updatedSources == 0 )
                        message = context.getResources().getString(com.cyravia.mcm.R.string.sb_removed_source);
                    else if (updatedSources > 0 && addedSources == 0 && removedSources == 0 )
                        message = context.getResources().getString(com.cyravia.mcm.R.string.sb_updated_source);
                    else
                        message = context.getResources().getString(com.cyravia.mcm.R.string.sb_some_source_was_changed);


                    Snackbar.make(((Activity)context).getWindow().getDecorView().findViewById(android.R.id.content), message , Snackbar.LENGTH_LONG).show();
                }

            }

        }

    }

    /**
     * Any label containing "2013" maps to SharePoint 2013; every other label, including an empty
     * one, maps to 2010. A null type throws.
     */
    private int getSiteType(String type) {
        return (type.contains("2013")) ?
                Site.Type.SHAREPOINT2013.getValue() : Site.Type.SHAREPOINT2010.getValue();
    }

    /**
     * The first substring that matches wins, in the order basic, forms, Office 365, web forms. A
     * label that matches none of them, such as an empty one, becomes client-certificate
     * authentication.
     */
    private int getAuthenticationType(String authType) {
        return (authType.contains(BASIC_AUTH)) ? SourceFragment.AuthenticationType.BASIC_AUTHENTICATION.getId() :
                (authType.contains(FORM_AUTH)) ? SourceFragment.AuthenticationType.FORMS_AUTHENTICATION.getId() :
                        (authType.contains(OFFCIE_365)) ? SourceFragment.AuthenticationType.OFFICE_365.getId() :
                                (authType.contains(WEB_FORMS)) ? SourceFragment.AuthenticationType.WEB_FORMS.getId() :
                                SourceFragment.AuthenticationType.CLIENTCERTIFICATE.getId();
    }


    /**
     * Collects the distinct positive certificate ids from the SharePoint sites. For each id it
     * fetches a token, then the certificate, and writes each payload to its own cache file. When
     * every chain finishes, onCompleted broadcasts a list redraw. An error in any chain ends the
     * whole stream through onError, so ids not yet processed are skipped and no broadcast is sent.
     */
    public void saveCertificates(String silverbackDeviceKey, String silverbackUrl, String silverbackUdid, DeviceAppSettings das) {

        // These fields must be set before the stream starts, because getToken and getCertificate
        // read them when building each request.
        this.silverbackDeviceKey = silverbackDeviceKey;
        this.silverbackUrl = silverbackUrl;
        this.silverbackUdid = silverbackUdid;

        Set<Integer> certs = new HashSet<Integer>();

        // A certificate id of zero or less counts as no certificate. The HashSet makes two sites
        // sharing one id produce a single download.
        for (DeviceAppSettings.SharepointSite ss : das.getSites()) {
            if (ss.getCertId() > 0)
                certs.add(ss.getCertId());
        }



        // flatMap starts one token-then-certificate chain per id; the chains may interleave, and
        // the subscriber callbacks run on the main thread.
        Observable.from(certs).flatMap(new Func1<Integer, Observable<Response>>() {
            @Override
            public Observable<Response> call(final Integer certId) {
                return getToken(certId).flatMap(new Func1<Response, Observable<Response>>() {
                    @Override
                    public Observable<Response> call(Response response) {
                        // The error header is checked before the body is parsed, so an invalid
                        // device key aborts the chain even if the body holds data.
                        checkError(response);
                        try {
                            JSONObject tmp = null;
                            tmp = new JSONObject(Tools.getStringBody(response));

                            String token = tmp.getString("data");

                            // The file name is the cache root joined directly with "token" and the
                            // id, so certificate id 5 gives a name ending in token5.
                            File cachedToken = new File(Tools.getCacheRootFolder(context) + "token" + String.valueOf(certId));
                            writeToFile(cachedToken, token);

                        } catch (Exception e) {
                            // Wrapping a checked exception in a RuntimeException routes it to
                            // onError; only the message survives the wrap.
                            throw new RuntimeException(e.getMessage());
                        }
                        // The certificate request starts only after the token file has been
                        // written.
                        return getCertificate(certId);
                    }
                }).map(new Func1<Response, Response>() {
                    @Override
                    public Response call(Response response) {
                        checkError(response);
                        try {
                            JSONObject certTmp = null;
                            certTmp = new JSONObject(Tools.getStringBody(response));

                            cert = certTmp.getString("data");

                            // The certificate payload is written as text to a .p12-named file next
                            // to the token file for the same id.
                            File cachedCert = new File(Tools.getCacheRootFolder(context) + "cert" + String.valueOf(certId) + ".p12");
                            writeToFile(cachedCert, cert);

                            return response;
                        } catch (Exception e) {
                            throw new RuntimeException(e.getMessage());
                        }
                    }
                });
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Response>() {
            @Override
            public void onCompleted() {
                //redraw sites list
                Intent i = new Intent("SiteListRedraw");
                // The redraw broadcast is sent only on successful completion of all chains.
                LocalBroadcastManager.getInstance(context).sendBroadcast(i);
            }

            @Override
            public void onError(Throwable e) {

               // Failures are only logged; files already written for earlier ids are left in
               // place.
               Log_OC.e(LOG_TAG,"saveCertificates(String silverbackDeviceKey, String silverbackUrl, String silverbackUdid, DeviceAppSettings das): " + e.getMessage());

            }

            @Override
            public void onNext(Response response) {

            }
        });

    }

    /**
     * Builds a new adapter on every call, so a change to the URL takes effect on the next request.
     */
    private SilverbackInterface getREST(String url){
        RestAdapter.Builder builder = new RestAdapter.Builder();
        builder.setEndpoint(url);

        // responses carry tokens and certificates, keep them out of the log
        builder.setLogLevel(RestAdapter.LogLevel.NONE);

        RestAdapter restAdapter = builder.build();

        return restAdapter.create(SilverbackInterface.class);
    }

    /**
     * The request runs on the io scheduler and its results arrive on the main thread. The package
     * name comes from the context, not from the packageName field.
     */
    Observable<Response> getToken(int certId) {
        return getREST(silverbackUrl).getToken(silverbackDeviceKey, silverbackUdid, certId, context.getPackageName()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

   /**
    * Only an exact, case-sensitive match of both header name and value throws; every other header
    * is ignored.
    */
   private void checkError(Response response) {
        for(Header h : response.getHeaders()){
            if(h.getName().equals(X_EPIC_ERROR) && h.getValue().equals(INVALID_DEVICE_KEY)){
                throw new RuntimeException(INVALID_DEVICE_KEY);
            }
        }
    }

    /**
     * Any existing file is deleted and recreated, so the content is written from scratch as UTF-8.
     * I/O errors propagate to the caller, which wraps them for onError.
     */
    private void writeToFile(File file, String content) throws IOException {
        if(file.exists()) file.delete();
        if(!file.exists()) file.createNewFile();

        FileOutputStream fos = new FileOutputStream(file);
        BufferedOutputStream bos = new BufferedOutputStream(fos);
        bos.write(content.getBytes("UTF-8"));
        bos.close();

    }

    /**
     * Uses the same device key, UDID and threading as getToken.
     */
    public Observable<Response> getCertificate(int certId) {
        return getREST(silverbackUrl).getCert(silverbackDeviceKey, silverbackUdid, certId, context.getPackageName()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Matching is case-insensitive but exact, so "SHAREPOINT2013" maps to SHAREPOINT2013 while
     * "SharePoint 2013" with a space gives -1. A null type throws.
     */
    private int getOtherSourceType(String type) {

        type = type.toLowerCase();

        return (type.compareTo("Box".toLowerCase()) == 0) ? Site.Type.BOX.getValue() :
                (type.compareTo("Dropbox".toLowerCase()) == 0) ? Site.Type.DROPBOX.getValue() :
                        (type.compareTo("OneDrive".toLowerCase()) == 0) ? Site.Type.ONEDRIVE.getValue() :
                                (type.compareTo("GoogleDrive".toLowerCase()) == 0) ? Site.Type.GOOGLEDRIVE.getValue() :
                                        (type.compareTo("Owncloud".toLowerCase()) == 0) ? Site.Type.OWNCLOUD.getValue() :
                                                (type.compareTo("SharePoint2010".toLowerCase()) == 0) ? Site.Type.SHAREPOINT2010.getValue() :
                                                        (type.compareTo("SharePoint2013".toLowerCase()) == 0) ? Site.Type.SHAREPOINT2013.getValue() : -1;
    }



}
