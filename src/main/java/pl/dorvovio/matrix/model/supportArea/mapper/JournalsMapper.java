/*
 * Copies journal entries into new Journal objects. getJournalsList creates a new list and fills it
 * with one getJournal result per source element, in the same order, and getJournal sets the five
 * fields on a fresh instance. Null input gives null at either level.
 */
package pl.dorvovio.matrix.model.supportArea.mapper;

import io.realm.RealmList;

import pl.dorvovio.matrix.model.supportArea.realmModel.Journal;

public class JournalsMapper {
    public static Journal getJournal(Journal jour) {
        Journal journal = null;
        if (jour != null) {
            journal = new Journal();
            journal.setCreatedDate(jour.getCreatedDate());
            journal.setHeader(jour.getHeader());
            journal.setId(jour.getId());
            journal.setText(jour.getText());
            journal.setVisible(jour.isVisible());
        }
        return journal;
    }

    public static RealmList<Journal> getJournalsList(RealmList<Journal> cList) {
        RealmList<Journal> list = null;
        if (cList != null) {
            list = new RealmList<>();
            for (int i = 0; i < cList.size(); i++) {
                list.add(getJournal(cList.get(i)));
            }
        }
        return list;
    }


}
