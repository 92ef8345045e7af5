/*
 * Attachment record that is stored in Realm and filled by Gson. Fields that come from the server
 * arrive through their capitalised SerializedName keys, while filePath is set on the device.
 * fileId doubles as the Realm primary key, so it also decides which stored row an attachment maps
 * to.
 */
package pl.dorvovio.matrix.model.supportArea.realmModel;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A file attached to an incident. Attachments read from GetObjectAttachments carry the server's
 * file id and name; a file picked on the device for upload carries only its local path and
 * comment. The cached copy of a server file is named fileId + fileName.
 */
public class Attachment extends RealmObject implements Serializable {

    /**
     * Because fileId is the primary key, two attachments with the same fileId cannot be stored as
     * separate rows.
     */
    @PrimaryKey
    @SerializedName("FileId")
    private String fileId;

    @SerializedName("FileName")
    private String fileName;

    /**
     * Empty rather than null when no comment was given, so callers can call isEmpty directly.
     */
    @SerializedName("Comment")
    private String comment = "";

    /**
     * Local path of a file to upload; never sent by the server.
     */
    private String filePath;

    /**
     * Realm requires a public constructor without arguments to create instances of the class.
     */
    public Attachment() {
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
