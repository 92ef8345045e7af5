/*
 * Builds the contact list from a JSON collection of user records. Entries with no name are
 * dropped, as are users whose state appears in an exclusion list taken from the global settings.
 * parseList reads the tree and builds the exclusion set once, then runs each element through
 * parseObject and both filters. parseObject uses findValue, which searches the whole subtree, and
 * prefixes non-empty image paths with the image service value that ServiceFactory returns for the
 * current activity.
 */
package pl.dorvovio.matrix.json;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ObjectNode;

import pl.dorvovio.matrix.dataManagement.databaseManagement.GlobalSettings;
import pl.dorvovio.matrix.io.net.ServiceFactory;
import pl.dorvovio.matrix.model.contacts.ContactsModel;
import pl.dorvovio.matrix.model.user.realmModel.Settings;
import pl.dorvovio.matrix.view.activities.ActivityMediator;

public class ContactsJsonParser extends JsonParser<ContactsModel> {

    @Override
    public List<ContactsModel> parseList(String jsonStr) throws IOException {
        ObjectMapper mapper = new ObjectMapper();
        ArrayList<ContactsModel> contactsModels = new ArrayList<ContactsModel>();
        JsonNode coreNode = mapper.readTree(jsonStr);
        Settings settings = GlobalSettings.getSettings();
        // Stays null when the setting is absent, which turns the state filter off.
        Set<String> states = null;

        if (settings.getExcludeUsersWhereStatusIn() != null) {
            // The setting is split on commas only and matched exactly against the state number as
            // text, so "3, 5" stores " 5" with a leading space, and that entry never matches 5.
            String[] statesArray = settings.getExcludeUsersWhereStatusIn().split(",");
            states = new HashSet<String>(Arrays.asList(statesArray));
        }
        // getElements walks array items or object field values; each element must be an object
        // node, or the cast throws ClassCastException.
        Iterator<JsonNode> it = coreNode.getElements();
        while (it.hasNext()) {
            ObjectNode node = (ObjectNode) it.next();
            ContactsModel model = parseObject(node);
            // A record is kept if at least one of first name and last name is present.
            if (model.getFirstName() == null && model.getLastName() == null) {
                continue;
            }
            // Example: with the setting "2,4", a contact whose USstate is 4 yields "4", which is
            // in the set, so the contact is skipped.
            if (states != null && states.contains(model.getUserType().toString())) {
                continue;
            }
            contactsModels.add(model);
        }

        return contactsModels;
    }

    @Override
    public ContactsModel parseObject(JsonNode node) {
        ContactsModel model = new ContactsModel();

        model.setId(getNodeValue(node.findValue("ID")));

        model.setExpressionObjectId(getNodeValue(node.findValue("Expression-ObjectID")));

        // The object id copies the Expression-ObjectID value, not ID.
        model.setObjectId(model.getExpressionObjectId());

        model.setFirstName(getNodeValue(node.findValue("USfirstName")));

        model.setLastName(getNodeValue(node.findValue("USlastName")));

        model.setImagePath(getNodeValue(node.findValue("USimagePath")));

        // Only non-empty paths get the prefix, so a missing path stays null and an empty one stays
        // empty.
        if (model.getImagePath() != null && !model.getImagePath().isEmpty()) {
            model.setImagePath(ServiceFactory.getImageService(ActivityMediator.getInstance().getActivity()) + model.getImagePath());
        }
        model.setJobPosition(getNodeValue(node.findValue("USjobPosition")));

        model.setEmail(getNodeValue(node.findValue("USmailAddress")));

        model.setCostCenter(getNodeValue(node.findValue("UScostCenterID")));

        model.setBisnessPhone(getNodeValue(node.findValue("USbusinessPhone")));

        model.setMobilePhone(getNodeValue(node.findValue("USmobilePhone")));

        model.setStreet(getNodeValue(node.findValue("USstreet")));

        model.setZipCode(getNodeValue(node.findValue("USzipCode")));

        model.setCity(getNodeValue(node.findValue("UScity")));

        model.setCountry(getNodeValue(node.findValue("UScountry")));

        model.setCountryId(getNodeValue(node.findValue("UScountryID")));

        model.setGender(getNodeValue(node.findValue("USgender")));

        model.setDisplayName(getNodeValue(node.findValue("DisplayExpression")));

        // USstate must be present in every record, because findValue returns null when no field
        // matches and asInt is then called on that result.
        model.setUserType(node.findValue("USstate").asInt());

        return model;
    }


}
