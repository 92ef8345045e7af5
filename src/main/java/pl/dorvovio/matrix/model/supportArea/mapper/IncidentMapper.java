/*
 * Produces new Incident objects from existing ones, one at a time or for a whole list. mapIncident
 * copies every field it names into a fresh instance. It passes the attachment and journal lists to
 * AttachmentMapper and JournalsMapper so those nested lists are rebuilt item by item too. The
 * getIncidentList overloads loop over a query result or a plain list and call mapIncident for each
 * element in order.
 */
package pl.dorvovio.matrix.model.supportArea.mapper;

import io.realm.RealmList;
import io.realm.RealmResults;

import java.util.List;

import pl.dorvovio.matrix.model.supportArea.realmModel.Incident;

public class IncidentMapper {

    /**
     * Returns null for null input. Any Incident field not set below keeps whatever a newly
     * constructed Incident holds, so a field added to Incident must also be added here or the copy
     * will lose it. Values other than the two lists are passed over as the getters return them,
     * without further copying.
     */
    public static Incident mapIncident(Incident inc) {
        Incident incident = null;

        if (inc != null) {
            incident = new Incident();
            incident.setAccounts(inc.getAccounts());
            incident.setAffectedAsset(inc.getAffectedAsset());
            incident.setAffectedAssetName(inc.getAffectedAssetName());
            incident.setAffectedService(inc.getAffectedService());
            incident.setAffectedServiceName(inc.getAffectedServiceName());
            incident.setAllowRate(inc.isAllowRate());
            incident.setAsset(inc.getAsset());
            incident.setAssetName(inc.getAssetName());
            // Attachments get a new list of new Attachment objects rather than the source's list,
            // so the copy does not share that list with the original.
            incident.setAttachments(AttachmentMapper.getAttachmentList(inc.getAttachments()));
            incident.setCategory(inc.getCategory());
            incident.setCategoryName(inc.getCategoryName());
            incident.setClosedData(inc.getClosedData());
            incident.setClosedDataString(inc.getClosedDataString());
            incident.setCreatedDate(inc.getCreatedDate());
            incident.setCreatedDateString(inc.getCreatedDateString());
            incident.setCreator(inc.getCreator());
            incident.setDeadline(inc.getDeadline());
            incident.setDescription(inc.getDescription());
            incident.setDescriptionHtml(inc.getDescriptionHtml());
            incident.setEscalationState(inc.getEscalationState());
            incident.setId(inc.getId());
            incident.setImagePath(inc.getImagePath());
            incident.setImpact(inc.getImpact());
            incident.setImpactString(inc.getImpactString());
            // Journals are rebuilt the same way through JournalsMapper, and a null journal list
            // stays null.
            incident.setJournals(JournalsMapper.getJournalsList(inc.getJournals()));
            incident.setNotificationMode(inc.getNotificationMode());
            incident.setNotificationModeName(inc.getNotificationModeName());
            incident.setNotifyResponsible(inc.getNotifyResponsible());
            incident.setObjectId(inc.getObjectId());
            incident.setOwner(inc.getOwner());
            incident.setOwnerFullName(inc.getOwnerFullName());
            incident.setOwnerPhoto(inc.getOwnerPhoto());
            incident.setPhone(inc.getPhone());
            incident.setPriority(inc.getPriority());
            incident.setPriorityString(inc.getPriorityString());
            incident.setQuickCallName(inc.getQuickCallName());
            incident.setQuickFilterGreenFlagSet(inc.isQuickFilterGreenFlagSet());
            incident.setQuickFilterRedFlagSet(inc.isQuickFilterRedFlagSet());
            incident.setQuickFilterYellowFlagSet(inc.isQuickFilterYellowFlagSet());
            incident.setRate(inc.getRate());
            incident.setReachableAt(inc.getReachableAt());
            incident.setReason(inc.getReason());
            incident.setReasonString(inc.getReasonString());
            incident.setReportedPer(inc.getReportedPer());
            incident.setReportedPerString(inc.getReportedPerString());
            incident.setResponsibleRole(inc.getResponsibleRole());
            incident.setResponsibleRoleId(inc.getResponsibleRoleId());
            incident.setResponsibleUser(inc.getResponsibleUser());
            incident.setResponsibleUserId(inc.getResponsibleUserId());
            incident.setResponsibleUserPhoto(inc.getResponsibleUserPhoto());
            incident.setService(inc.getService());
            incident.setServiceName(inc.getServiceName());
            incident.setSla(inc.getSla());
            incident.setSlaName(inc.getSlaName());
            incident.setSolution(inc.getSolution());
            incident.setSolutionHtml(inc.getSolutionHtml());
            incident.setState(inc.getState());
            incident.setStateString(inc.getStateString());
            incident.setSubject(inc.getSubject());
            incident.setTicketNumber(inc.getTicketNumber());
            incident.setUrgency(inc.getUrgency());
            incident.setUrgencyString(inc.getUrgencyString());
            incident.setUser(inc.getUser());
            incident.setUserCostCenterName(inc.getUserCostCenterName());
            incident.setUserEmail(inc.getUserEmail());
            incident.setUserFullName(inc.getUserFullName());
            incident.setUserId(inc.getUserId());
            incident.setUserLocationName(inc.getUserLocationName());
            incident.setUserOUName(inc.getUserOUName());
            incident.setUserPhoto(inc.getUserPhoto());
        }
        return incident;
    }

    /**
     * Overload for Realm query results. Since RealmResults is also a List, a caller whose argument
     * is typed as RealmResults gets this version, and its body matches the List overload. The
     * result is a new RealmList returned as a List: null in gives null out, an empty result gives
     * an empty list, and three results give three copies in the same order.
     */
    public static List<Incident> getIncidentList(RealmResults<Incident> cList){
        RealmList<Incident> list = null;
        if (cList != null) {
            list = new RealmList<> ();
            for (int i = 0; i < cList.size(); i++) {
                list.add(mapIncident(cList.get(i)));
            }
        }
        return list;
    }

    /**
     * Same loop for any List, such as one already copied. Element i of the input becomes element i
     * of the output, and a null element comes back from mapIncident as null.
     */
    public static List<Incident> getIncidentList(List<Incident> cList) {
        RealmList<Incident> list = null;
        if (cList != null) {
            list = new RealmList<> ();
            for (int i = 0; i < cList.size(); i++) {
                list.add(mapIncident(cList.get(i)));
            }
        }
        return list;
    }




}
