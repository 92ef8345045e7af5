/*
 * Realm-stored file data of one item, read by the preview sheet to decide what it shows and
 * offers. The sheet prefers title over the item's name and shows size unless a local or cached
 * copy exists. It reads downloaded and encrypted together: a downloaded copy lives under the local
 * root folder, named by the item's id, and for an encrypted file the sheet opens an existing
 * decrypted copy instead of loading the stored one.
 */
package com.cyravia.mcm.model;

import io.realm.RealmObject;

/**
 * File-specific part of an Item: size and dates from the server, and the local state of the
 * offline copy (downloaded, encrypted) and of an unfinished upload.
 */
public class File extends RealmObject {

    /**
     * Shown as the name in the preview only when it is non-null and non-empty; otherwise the
     * item's name is used.
     */
    private String title;
    /**
     * Size in bytes as the server reports it; the preview shows the length of a local or cached
     * copy instead when one exists.
     */
    private long size;
    private long createdDate;
    private String etag;
    /**
     * URL of a server-side thumbnail; null or empty makes the preview fall back to the local image
     * or the type icon.
     */
    private String thumbnail;
    /**
     * Upload session URL of a resumable OneDrive upload; null when no upload is pending.
     */
    private String uploadUrl;
    /**
     * True while a local copy exists under the local root folder.
     */
    private boolean downloaded;
    /**
     * True when the local copy is stored encrypted (with the "_encrypted" suffix).
     */
    private boolean encrypted;
    /**
     * Null unless the file comes from a SharePoint source.
     */
    private SharepointFile sharepointFile;
    /**
     * Link back to the item, used where a file is handled apart from its item (WebDAV).
     */
    private Item item;

    /**
     * The SharePoint part is created up front, as Item does for its parts, so services can set
     * check-in data on a new file without creating it first.
     */
    public File() {
        this.sharepointFile = new SharepointFile();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(long createdDate) {
        this.createdDate = createdDate;
    }

    public String getEtag() {
        return etag;
    }

    public void setEtag(String etag) {
        this.etag = etag;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getUploadUrl() {
        return uploadUrl;
    }

    public void setUploadUrl(String uploadUrl) {
        this.uploadUrl = uploadUrl;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    public void setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
    }

    public SharepointFile getSharepointFile() {
        return sharepointFile;
    }

    public void setSharepointFile(SharepointFile sharepointFile) {
        this.sharepointFile = sharepointFile;
    }

    public Item getItem() {
        return item;
    }

    public void setItem(Item item) {
        this.item = item;
    }
}
