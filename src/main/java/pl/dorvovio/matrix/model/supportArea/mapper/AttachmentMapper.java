/*
 * Builds separate copies of attachments: getAttachmentList walks a list and calls getAttachment on
 * each element, which creates a new Attachment and copies its four fields into it. A null input
 * gives null at either level, and list order is kept.
 */
package pl.dorvovio.matrix.model.supportArea.mapper;

import io.realm.RealmList;

import pl.dorvovio.matrix.model.supportArea.realmModel.Attachment;

public class AttachmentMapper {
    public static Attachment getAttachment(Attachment att) {
        Attachment attachment = null;
        if (att != null) {
            attachment = new Attachment();
            attachment.setComment(att.getComment());
            attachment.setFileId(att.getFileId());
            attachment.setFileName(att.getFileName());
            attachment.setFilePath(att.getFilePath());
        }
        return attachment;
    }

    public static RealmList<Attachment> getAttachmentList(RealmList<Attachment> cList) {
        RealmList<Attachment> list = null;
        if (cList != null) {
            list = new RealmList<>();
            for (int i = 0; i < cList.size(); i++) {
                list.add(getAttachment(cList.get(i)));
            }
        }
        return list;
    }
}
