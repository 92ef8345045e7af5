/*
 * Saves the contacts section as a flat list of contacts and rebuilds the header-grouped display
 * list when loading. Saving drops every header item. Loading inserts a ContactHeader before the
 * first contact and again wherever the uppercase first letter of the last name rises compared with
 * the previous contact. The grouping therefore relies on the saved order, and both methods share
 * the "contactData" directory of the contacts section.
 */
package pl.dorvovio.matrix.dataManagement.fileDataManagement;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import pl.dorvovio.matrix.dataManagement.interfaces.SectionSaveableService;
import pl.dorvovio.matrix.io.files.DataType;
import pl.dorvovio.matrix.model.SectionModel;
import pl.dorvovio.matrix.model.SectionType;
import pl.dorvovio.matrix.model.contacts.ContactHeader;
import pl.dorvovio.matrix.model.contacts.ContactListItem;
import pl.dorvovio.matrix.model.contacts.ContactsModel;
import pl.dorvovio.matrix.model.contacts.viewModel.ContactsSectionModel;

public class ContactsFileService implements SectionSaveableService {


    @Override
    public void save(SectionModel DATA, Context context) {
        ContactsSectionModel dataToSave=(ContactsSectionModel)DATA;
        FileSerializer<ContactsModel> fileserializer=new FileSerializer<ContactsModel>(SectionType.contacts, DataType.data, "contactData");
        List<ContactsModel> contactsTemp=new ArrayList<>();
        for (int i = 0; i < dataToSave.getListOfAllContacts().size(); i++) {
            ContactListItem temp=dataToSave.getListOfAllContacts().get(i);
            // Headers are derived again on load, so only real contacts are written; the cast
            // requires every non-header item to be a ContactsModel.
            if(!temp.isHeader()){
                ContactsModel tmp=(ContactsModel)temp;
                contactsTemp.add(tmp);

            }
        }
        fileserializer.writeToFile(context, contactsTemp);
    }

    @Override
    public void load(SectionModel DATA, Context context) {
        ContactsSectionModel dataToLoad=(ContactsSectionModel)DATA;
        FileSerializer<ContactsModel> fileserializer=new FileSerializer<ContactsModel>(SectionType.contacts, DataType.data,"contactData");

        try {
            List<ContactListItem> objectsTmp=new ArrayList<>();
            List<ContactsModel> objects = new ArrayList<ContactsModel>(fileserializer.readFromFile(context));
            // Cleared only once the file was read, so a missing file (readFromFile returns null)
            // leaves the list as it was.
            dataToLoad.getListOfAllContacts().clear();
            for(int i=0;i<objects.size();i++) {
                ContactsModel tmp=objects.get(i);
                // A blank last name groups under a space character, as the database service does.
                char firstBigCharacter=tmp.getLastName().isEmpty() ? ' ' : tmp.getLastName().toUpperCase().charAt(0);
                // Worked example: last names adams, Baker, brown, Cole load as A, adams, B, Baker,
                // brown, C, Cole.
                if(i==0){

                    ContactHeader header=new ContactHeader();
                    header.setHeader(firstBigCharacter + "");
                    dataToLoad.getListOfAllContacts().add(header);
                    dataToLoad.getListOfAllContacts().add(tmp);

                }else{
                    ContactsModel tmpPrevios=objects.get(i-1);
                    char firstBigCharacterOfPreviosContact=tmpPrevios.getLastName().isEmpty() ? ' ' : tmpPrevios.getLastName().toUpperCase().charAt(0);
                    // Only a rise in the letter adds a header. If the saved list is out of order,
                    // a drop adds none: Cole followed by Baker gives no B header, so Baker sits
                    // under C.
                    if(firstBigCharacterOfPreviosContact<firstBigCharacter){
                        ContactHeader header=new ContactHeader();
                        header.setHeader(firstBigCharacter + "");
                        dataToLoad.getListOfAllContacts().add(header);
                    }
                    dataToLoad.getListOfAllContacts().add(tmp);
                }

            }

        }catch (Exception e){
            // Any exception ends the load here. Because clear() has already run, a failure midway,
            // such as a null last name, leaves the list partly rebuilt.
            e.printStackTrace();
        }return;
    }
}
