/*
 * Copies Realm-backed Item and Site objects into new instances created with new, so the results
 * are unmanaged Realm objects not tied to a Realm instance. Items and sites are copied by reading
 * each getter into a fresh object; users, cookies and the per-source parts of a site are rebuilt
 * the same way. An item's folder, file and Google item are not rebuilt: the copy points at the
 * same objects as the source. mapSite calls mapItem for every item of the site, so the two share
 * that partial-copy rule.
 */
package com.cyravia.mcm.model;

import io.realm.RealmList;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

public class Mapper {

    /**
     * Keeps the input order; a null element becomes a null entry because mapItem returns null for
     * it.
     */
    public static List<Item> mapItemList(List<Item> realmList) {
        List<Item> resultList = new ArrayList<>();
        for (Item i : realmList) {
            resultList.add(mapItem(i));
        }
        return resultList;
    }

    public static Item mapItem(Item item) {
        // A null input yields null rather than an empty item.
        Item item1 = null;
        if (item != null) {
            // The new Item starts with fresh User, Folder, GoogleItem and File objects from its
            // constructor; the setters below replace all four.
            item1 = new Item();
            item1.setId(item.getId());
            item1.setItemId(item.getItemId());
            item1.setName(item.getName());
            item1.setServerPath(item.getServerPath());
            item1.setCached(item.isCached());
            item1.setFavourited(item.isFavourited());
            // These three references are handed over as is, so the copy and the source share the
            // same File, Folder and GoogleItem objects.
            item1.setFile(item.getFile());
            item1.setFolder(item.getFolder());
            item1.setGoogleItem(item.getGoogleItem());
            item1.setFormat(item.getFormat());
            item1.setIdPath(item.getIdPath());
            item1.setIdPrefix(item.getIdPrefix());
            item1.setIsSynchronized(item.isSynchronized());
            item1.setItemUUID(item.getItemUUID());
            item1.setLastModified(item.getLastModified());
            item1.setLastOpenedDate(item.getLastOpenedDate());
            item1.setSharePointRest2010ID(item.getSharePointRest2010ID());
            // The user is rebuilt, unlike the links above, so changing the copy's user leaves the
            // source's user untouched.
            item1.setUser(mapUser(item.getUser()));
            item1.setFolderFlag(item.isFolderFlag());
        }
        return item1;
    }

    /**
     * A null result set gives an empty list, never null.
     */
    public static List<Site> mapSiteList(RealmResults<Site> sites) {
        ArrayList<Site> sites2 = new ArrayList<>();
        if (sites != null) {
            for (int i = 0; i < sites.size(); i++) {
                sites2.add(mapSite(sites.get(i)));
            }
        }
        return sites2;
    }

    /**
     * The site must not be null, since its getters are called straight away.
     */
    public static Site mapSite(Site site) {
        Site s = new Site();
        s.setApiAction(site.isApiAction());
        s.setPreconfigured(site.isPreconfigured());
        s.setLastSyncDate(site.getLastSyncDate());
        s.setManaged(site.isManaged());
        s.setName(site.getName());
        s.setPassword(site.getPassword());
        s.setRefreshInterval(site.getRefreshInterval());
        s.setServerURL(site.getServerURL());
        s.setSiteUUID(site.getSiteUUID());
        s.setStorageService(site.getStorageService());
        s.setType(site.getType());
        s.setUsername(site.getUsername());
        // When the source has no items, this leaves the copy's items null; otherwise the next
        // block swaps in a new list of mapped items.
        s.setItems(site.getItems());
        if (site.getItems() != null) {
            s.setItems(new RealmList<Item>());
            for (Item i : site.getItems()) {
                s.getItems().add(mapItem(i));
            }
        }
        s.setId(site.getId());
        s.setAuthorized(site.isAuthorized());
        s.setFileEncrypted(site.isFileEncrypted());
        s.setUser(mapUser(site.getUser()));

        // Cookies are copied only when present; with none, the copy keeps whatever list the Site
        // constructor gives it.
        if (site.getCookies() != null) {
            s.setCookies(new RealmList<Cookie>());
            for (Cookie c : site.getCookies()) {
                s.getCookies().add(mapCookie(c));
            }
        }

        // Each per-source part below is rebuilt only when the source has one, so a site carries
        // only the parts of its own kind.
        if (site.getSharepointSite() != null) {
            s.setSharepointSite(new SharepointSite());

            s.getSharepointSite().setAccessModel(site.getSharepointSite().getAccessModel());
            s.getSharepointSite().setApiVersion(site.getSharepointSite().getApiVersion());
            s.getSharepointSite().setAuthenticationMode(site.getSharepointSite().getAuthenticationMode());
            s.getSharepointSite().setCertificateID(site.getSharepointSite().getCertificateID());
            s.getSharepointSite().setDigitToken(site.getSharepointSite().getDigitToken());
            s.getSharepointSite().setPolicySharePointURLID(site.getSharepointSite().getPolicySharePointURLID());
            s.getSharepointSite().setSite(site.getSharepointSite().getSite());
        }

        if (site.getGoogleSite() != null) {
            s.setGoogleSite(new GoogleSite());
            s.getGoogleSite().setAccessToken("DSKJG");
            // The system-account flag is carried over from the source.
            s.getGoogleSite().setSystemAccount(site.getGoogleSite().isSystemAccount());
        }

        // OneDrive copies both tokens, the business flag and the service endpoint and resource id.
        if (site.getOneDriveSite() != null) {
            s.setOneDriveSite(new OneDriveSite());
            s.getOneDriveSite().setAccessToken(site.getOneDriveSite().getAccessToken());
            s.getOneDriveSite().setBusiness(site.getOneDriveSite().isBusiness());
            s.getOneDriveSite().setRefreshToken(site.getOneDriveSite().getRefreshToken());
            s.getOneDriveSite().setServiceEndpoint(site.getOneDriveSite().getServiceEndpoint());
            s.getOneDriveSite().setServiceResourceId(site.getOneDriveSite().getServiceResourceId());
        }

        if (site.getDropboxSite() != null) {
            s.setDropboxSite(new DropboxSite());
            s.getDropboxSite().setAccessToken(site.getDropboxSite().getAccessToken());
        }


        if (site.getBoxSite() != null) {
            s.setBoxSite(new BoxSite());
            s.getBoxSite().setAccessToken(site.getBoxSite().getAccessToken());
            s.getBoxSite().setRefreshToken(site.getBoxSite().getRefreshToken());
        }

        if (site.getSilversyncSite() != null) {
            s.setSilversyncSite(new SilversyncSite());
            s.getSilversyncSite().setClientId(site.getSilversyncSite().getClientId());
            s.getSilversyncSite().setClient_secret(site.getSilversyncSite().getClient_secret());
            s.getSilversyncSite().setScope(site.getSilversyncSite().getScope());
            s.getSilversyncSite().setSilversyncStsUrl(site.getSilversyncSite().getSilversyncStsUrl());
            s.getSilversyncSite().setSilversyncRefreshToken(site.getSilversyncSite().getSilversyncRefreshToken());
            s.getSilversyncSite().setToken(site.getSilversyncSite().getToken());

            // Endpoints stay unset on the copy when the source has none.
            if (site.getSilversyncSite().getEndPoints() != null) {
                s.getSilversyncSite().setEndPoints(new EndPoints());
                s.getSilversyncSite().getEndPoints().setDataProvider(site.getSilversyncSite().getEndPoints().getDataProvider());
                s.getSilversyncSite().getEndPoints().setMetaDataProvider(site.getSilversyncSite().getEndPoints().getMetaDataProvider());
                s.getSilversyncSite().getEndPoints().setSyncadmin(site.getSilversyncSite().getEndPoints().getSyncadmin());
                s.getSilversyncSite().getEndPoints().setPersonalFileManagement(site.getSilversyncSite().getEndPoints().getPersonalFileManagement());
            }

        }
        return s;
    }

    /**
     * Returns null for null so a site or item without a user maps to one without a user.
     */
    private static User mapUser(User user) {
        User user1 = null;
        if (user != null) {
            user1 = new User();
            user1.setId(user.getId());
            user1.setUsername(user.getUsername());
            user1.setActive(user.isActive());
            user1.setDemo(user.isDemo());
        }
        return user1;
    }

    /**
     * Unlike mapUser, this has no null check, so every element of the source cookie list must be
     * non-null.
     */
    private static Cookie mapCookie(Cookie cookie) {
        Cookie c = new Cookie();
        c.setKey(cookie.getKey());
        c.setValue(cookie.getValue());
        return c;
    }
}
