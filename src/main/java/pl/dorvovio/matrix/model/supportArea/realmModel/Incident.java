/*
 * Incident is a support-incident record that Realm stores as a RealmObject and that Gson can fill
 * from JSON, with @SerializedName tying capitalised JSON keys such as "ObjectId" or "State" to
 * fields. Most members are plain getter and setter pairs over those fields. The only computed
 * answers are isOpen, which compares the numeric state against IncidentState.CLOSED, and
 * getEscalationPriority, which turns the three quick-filter flags into an Escalation. Attachments
 * and journals hang off the incident as RealmLists, and several values come in pairs: a numeric or
 * id field next to a display string, or a date held both as text and as a long.
 */
package pl.dorvovio.matrix.model.supportArea.realmModel;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

import pl.dorvovio.matrix.model.supportArea.Escalation;
import pl.dorvovio.matrix.model.supportArea.IncidentState;

public class Incident extends RealmObject {

    @Ignore
    private Escalation escalationPriority;

    public int getEscalationState() {
        return escalationState;
    }

    public void setEscalationState(int escalationState) {
        this.escalationState = escalationState;
    }

    private int escalationState;

    /**
     * Persisted by Realm like the other unannotated fields. Gson gets no explicit JSON key for it.
     */
    private String imagePath;

    public RealmList<Attachment> getAttachments() {
        return attachments;
    }

    public void setAttachments(RealmList<Attachment> attachments) {
        this.attachments = attachments;
    }

    /**
     * Starts as an empty unmanaged RealmList, so a freshly built object, or one Gson filled
     * without this key, returns an empty list rather than null from getAttachments. setAttachments
     * can still replace it with null.
     */
    private RealmList<Attachment> attachments = new RealmList<>();

    /**
     * Returns the raw numeric state code read from "State". The readable form is kept separately
     * in stateString, and the two are never reconciled here.
     */
    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * Numeric state code that isOpen compares against IncidentState.CLOSED.getValue(). Every other
     * value, including the default 0 on a new object, counts as open unless CLOSED's value happens
     * to be 0.
     */
    @SerializedName("State")
    private int state;



    /**
     * Closing date as the text sent under "ClosedDate". The long closedData is a separate field
     * that this class never derives from this string, so callers must keep the two in step
     * themselves.
     */
    @SerializedName("ClosedDate")
    private String closedDataString;

    public String getClosedDataString() {
        return closedDataString;
    }

    public void setClosedDataString(String closedDataString) {
        this.closedDataString = closedDataString;
    }

    public String getCreatedDateString() {
        return createdDateString;
    }

    public void setCreatedDateString(String createdDateString) {
        this.createdDateString = createdDateString;
    }

    /**
     * Defaults to the empty string, so it is non-null when the JSON lacks "CreatedDate", unlike
     * closedDataString, which stays null in that case. The long createdDate is not computed from
     * it.
     */
    @SerializedName("CreatedDate")
    private String createdDateString = "";


    public int getUrgency() {
        return urgency;
    }

    public void setUrgency(int urgency) {
        this.urgency = urgency;
    }

    public String getUrgencyString() {
        return urgencyString;
    }

    public void setUrgencyString(String urgencyString) {
        this.urgencyString = urgencyString;
    }

    public String getTicketNumber() {
        return ticketNumber;
    }

    public void setTicketNumber(String ticketNumber) {
        this.ticketNumber = ticketNumber;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getResponsibleUser() {
        return responsibleUser;
    }

    public void setResponsibleUser(String responsibleUser) {
        this.responsibleUser = responsibleUser;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public int getReason() {
        return reason;
    }

    public void setReason(int reason) {
        this.reason = reason;
    }

    public String getPriorityString() {
        return priorityString;
    }

    public void setPriorityString(String priorityString) {
        this.priorityString = priorityString;
    }

    public String getReasonString() {
        return reasonString;
    }

    public void setReasonString(String reasonString) {
        this.reasonString = reasonString;
    }

    public String getDeadline() {
        return deadline;
    }

    public void setDeadline(String deadline) {
        this.deadline = deadline;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getImpact() {
        return impact;
    }

    public void setImpact(int impact) {
        this.impact = impact;
    }

    public String getNotifyResponsible() {
        return notifyResponsible;
    }

    public void setNotifyResponsible(String notifyResponsible) {
        this.notifyResponsible = notifyResponsible;
    }

    public String getResponsibleRole() {
        return responsibleRole;
    }

    public void setResponsibleRole(String responsibleRole) {
        this.responsibleRole = responsibleRole;
    }

    public String getResponsibleRoleId() {
        return responsibleRoleId;
    }

    public void setResponsibleRoleId(String responsibleRoleId) {
        this.responsibleRoleId = responsibleRoleId;
    }

    public String getSla() {
        return sla;
    }

    public void setSla(String sla) {
        this.sla = sla;
    }

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    public String getSolution() {
        return solution;
    }

    public void setSolution(String solution) {
        this.solution = solution;
    }

    public String getAffectedAsset() {
        return affectedAsset;
    }

    public void setAffectedAsset(String affectedAsset) {
        this.affectedAsset = affectedAsset;
    }

    public String getAffectedAssetName() {
        return affectedAssetName;
    }

    public void setAffectedAssetName(String affectedAssetName) {
        this.affectedAssetName = affectedAssetName;
    }

    public String getAffectedService() {
        return affectedService;
    }

    public void setAffectedService(String affectedService) {
        this.affectedService = affectedService;
    }

    public String getAffectedServiceName() {
        return affectedServiceName;
    }

    public void setAffectedServiceName(String affectedServiceName) {
        this.affectedServiceName = affectedServiceName;
    }

    public String getAccounts() {
        return accounts;
    }

    public void setAccounts(String accounts) {
        this.accounts = accounts;
    }

    public String getAssetName() {
        return assetName;
    }

    public void setAssetName(String assetName) {
        this.assetName = assetName;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getDescriptionHtml() {
        return descriptionHtml;
    }

    public void setDescriptionHtml(String descriptionHtml) {
        this.descriptionHtml = descriptionHtml;
    }

    public String getImpactString() {
        return impactString;
    }

    public void setImpactString(String impactString) {
        this.impactString = impactString;
    }

    public String getNotificationModeName() {
        return notificationModeName;
    }

    public void setNotificationModeName(String notificationModeName) {
        this.notificationModeName = notificationModeName;
    }

    public String getObjectId() {
        return objectId;
    }

    /**
     * Writes the Realm primary key. Realm does not allow the primary key of an object it already
     * manages to be changed, so this setter is meant for unmanaged instances, before the object is
     * copied into Realm.
     */
    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getOwnerFullName() {
        return ownerFullName;
    }

    public void setOwnerFullName(String ownerFullName) {
        this.ownerFullName = ownerFullName;
    }

    public String getOwnerPhoto() {
        return ownerPhoto;
    }

    public void setOwnerPhoto(String ownerPhoto) {
        this.ownerPhoto = ownerPhoto;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getQuickCallName() {
        return quickCallName;
    }

    public void setQuickCallName(String quickCallName) {
        this.quickCallName = quickCallName;
    }

    public float getRate() {
        return rate;
    }

    public void setRate(float rate) {
        this.rate = rate;
    }

    public String getReachableAt() {
        return reachableAt;
    }

    public void setReachableAt(String reachableAt) {
        this.reachableAt = reachableAt;
    }

    public String getReportedPerString() {
        return reportedPerString;
    }

    public void setReportedPerString(String reportedPerString) {
        this.reportedPerString = reportedPerString;
    }

    public String getResponsibleUserPhoto() {
        return responsibleUserPhoto;
    }

    public void setResponsibleUserPhoto(String responsibleUserPhoto) {
        this.responsibleUserPhoto = responsibleUserPhoto;
    }

    public String getSlaName() {
        return slaName;
    }

    public void setSlaName(String slaName) {
        this.slaName = slaName;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getSolutionHtml() {
        return solutionHtml;
    }

    public void setSolutionHtml(String solutionHtml) {
        this.solutionHtml = solutionHtml;
    }

    public String getStateString() {
        return stateString;
    }

    public void setStateString(String stateString) {
        this.stateString = stateString;
    }


    public String getUserCostCenterName() {
        return userCostCenterName;
    }

    public void setUserCostCenterName(String userCostCenterName) {
        this.userCostCenterName = userCostCenterName;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public String getUserLocationName() {
        return userLocationName;
    }

    public void setUserLocationName(String userLocationName) {
        this.userLocationName = userLocationName;
    }

    public String getUserOUName() {
        return userOUName;
    }

    public void setUserOUName(String userOUName) {
        this.userOUName = userOUName;
    }

    public String getUserPhoto() {
        return userPhoto;
    }

    public void setUserPhoto(String userPhoto) {
        this.userPhoto = userPhoto;
    }

    public String getUserFullName() {
        return userFullName;
    }

    public void setUserFullName(String userFullName) {
        this.userFullName = userFullName;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    /**
     * Derives openness from state on every call instead of storing it. For example, an incident
     * whose state equals IncidentState.CLOSED.getValue() returns false, and any other code returns
     * true.
     */
    public boolean isOpen() {
        return getState() != IncidentState.CLOSED.getValue();
    }

    public boolean isAllowRate() {
        return allowRate;
    }

    public void setAllowRate(boolean allowRate) {
        this.allowRate = allowRate;
    }

    public RealmList<Journal> getJournals() {
        return journals;
    }

    public void setJournals(RealmList<Journal> journals) {
        this.journals = journals;
    }

    public String getNotificationMode() {
        return notificationMode;
    }

    public void setNotificationMode(String notificationMode) {
        this.notificationMode = notificationMode;
    }

    public String getAsset() {
        return asset;
    }

    public void setAsset(String asset) {
        this.asset = asset;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getReportedPer() {
        return reportedPer;
    }

    public void setReportedPer(String reportedPer) {
        this.reportedPer = reportedPer;
    }

    public String getResponsibleUserId() {
        return responsibleUserId;
    }

    public void setResponsibleUserId(String responsibleUserId) {
        this.responsibleUserId = responsibleUserId;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public boolean isQuickFilterGreenFlagSet() {
        return quickFilterGreenFlagSet;
    }

    public void setQuickFilterGreenFlagSet(boolean quickFilterGreenFlagSet) {
        this.quickFilterGreenFlagSet = quickFilterGreenFlagSet;
    }

    public boolean isQuickFilterRedFlagSet() {
        return quickFilterRedFlagSet;
    }

    public void setQuickFilterRedFlagSet(boolean quickFilterRedFlagSet) {
        this.quickFilterRedFlagSet = quickFilterRedFlagSet;
    }

    public boolean isQuickFilterYellowFlagSet() {
        return quickFilterYellowFlagSet;
    }

    public void setQuickFilterYellowFlagSet(boolean quickFilterYellowFlagSet) {
        this.quickFilterYellowFlagSet = quickFilterYellowFlagSet;
    }


    /**
     * Maps the flags to a level without reading the stored escalationPriority field. For example,
     * yellow and red both set with green clear gives MEDIUM, since yellow is tested before red.
     * All three clear gives NONE.
     */
    public Escalation getEscalationPriority() {

        // The first set flag wins, checked in the order green, yellow, red.
        return isQuickFilterGreenFlagSet() ? Escalation.NORMAL :
                isQuickFilterYellowFlagSet() ? Escalation.MEDIUM :
                        isQuickFilterRedFlagSet() ? Escalation.HIGH : Escalation.NONE;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Numeric creation time, persisted by Realm with no JSON key of its own. It is independent of
     * createdDateString, and its unit is not fixed by this class.
     */
    public long getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(long createdDate) {
        this.createdDate = createdDate;
    }

    public long getClosedData() {
        return closedData;
    }

    public void setClosedData(long closedData) {
        this.closedData = closedData;
    }

    private long closedData;

    private long createdDate;

    /**
     * Stored without a JSON key, separate from user, which Gson fills from "User".
     */
    private String userId;


    /**
     * The JSON key "ResponsibleUser" lands here as an id. The field named responsibleUser is
     * filled from "ResponsibleUserFullName", so the Java names and JSON keys are crossed.
     */
    @SerializedName("ResponsibleUser")
    private String responsibleUserId;

    /**
     * Filled from "Asset", next to assetName from "AssetName", which holds the display form.
     */
    @SerializedName("Asset")
    private String asset;

    @SerializedName("Creator")
    private String creator;

    /**
     * One of three independent booleans that getEscalationPriority reads. Nothing here prevents
     * more than one being true at once, and that case is settled only by the order of the checks
     * there.
     */
    @SerializedName("QuickFilterGreenFlagSet")
    private boolean quickFilterGreenFlagSet;

    @SerializedName("QuickFilterRedFlagSet")
    private boolean quickFilterRedFlagSet;

    @SerializedName("QuickFilterYellowFlagSet")
    private boolean quickFilterYellowFlagSet;

    @SerializedName("Category")
    private String category;

    @SerializedName("ReportedPer")
    private String reportedPer;

    /**
     * Like attachments, this starts as an empty unmanaged RealmList so getJournals is non-null
     * until a setter replaces it.
     */
    private RealmList<Journal> journals = new RealmList<>();


    @SerializedName("Urgency")
    private int urgency;
    @Ignore
    private boolean open;
    @SerializedName("UrgencyString")
    private String urgencyString;
    @SerializedName("TicketNumber")
    private String ticketNumber;
    @SerializedName("Subject")
    private String subject;
    /**
     * Numeric priority. Its text form comes separately in priorityString, and this class does not
     * convert between them.
     */
    @SerializedName("Priority")
    private int priority;
    /**
     * Despite its name, this field holds the value of "ResponsibleUserFullName", which
     * getResponsibleUser returns. The responsible user's id lives in responsibleUserId.
     */
    @SerializedName("ResponsibleUserFullName")
    private String responsibleUser;
    @SerializedName("User")
    private String user;
    @SerializedName("Reason")
    private int reason;
    @SerializedName("PriorityString")
    private String priorityString;
    @SerializedName("ReasonString")
    private String reasonString;
    @SerializedName("Deadline")
    private String deadline;
    @SerializedName("Description")
    private String description;
    @SerializedName("Id")
    private String id;
    /**
     * Numeric impact, paired with impactString from "ImpactString" and set independently of it.
     */
    @SerializedName("Impact")
    private int impact;
    @SerializedName("NotifyResponsible")
    private String notifyResponsible;
    /**
     * The key "ResponsibleRoleName" fills responsibleRole, while the key "ResponsibleRole" fills
     * responsibleRoleId, again a crossed naming between field and JSON key.
     */
    @SerializedName("ResponsibleRoleName")
    private String responsibleRole;
    @SerializedName("ResponsibleRole")
    private String responsibleRoleId;
    /**
     * Filled from "SLA", with the readable name in slaName from "SLAName". The same id-plus-name
     * split applies to service and serviceName.
     */
    @SerializedName("SLA")
    private String sla;
    @SerializedName("Service")
    private String service;
    @SerializedName("Solution")
    private String solution;
    @SerializedName("AffectedAsset")
    private String affectedAsset;
    @SerializedName("AffectedAssetName")
    private String affectedAssetName;
    @SerializedName("AffectedService")
    private String affectedService;
    @SerializedName("AffectedServiceName")
    private String affectedServiceName;
    @SerializedName("Accounts")
    private String accounts;

    @SerializedName("AssetName")
    private String assetName;
    @SerializedName("CategoryName")
    private String categoryName;

    @SerializedName("DescriptionHtml")
    private String descriptionHtml;
    @SerializedName("ImpactString")
    private String impactString;

    @SerializedName("NotificationModeName")
    private String notificationModeName;

    @PrimaryKey
    @Required
    @SerializedName("ObjectId")
    private String objectId = "";

    @SerializedName("OwnerFullName")
    private String ownerFullName;

    @SerializedName("OwnerPhoto")
    private String ownerPhoto;
    @SerializedName("Phone")
    private String phone;
    @SerializedName("QuickCallName")
    private String quickCallName;
    /**
     * Stored as a float read from "Rate". allowRate is a separate flag that nothing in this class
     * checks before a rate is set.
     */
    @SerializedName("Rate")
    private float rate;
    @SerializedName("ReachableAt")
    private String reachableAt;
    @SerializedName("ReportedPerString")
    private String reportedPerString;
    @SerializedName("ResponsibleUserPhoto")
    private String responsibleUserPhoto;
    @SerializedName("SLAName")
    private String slaName;
    @SerializedName("ServiceName")
    private String serviceName;
    @SerializedName("SolutionHtml")
    private String solutionHtml;
    /**
     * Text form of state, taken as sent. isOpen ignores it and reads only the numeric state.
     */
    @SerializedName("StateString")
    private String stateString;

    @SerializedName("UserCostCenterName")
    private String userCostCenterName;

    @SerializedName("UserEmail")
    private String userEmail;
    @SerializedName("UserLocationName")
    private String userLocationName;

    @SerializedName("UserOUName")
    private String userOUName;

    @SerializedName("UserPhoto")
    private String userPhoto;
    @SerializedName("UserFullName")
    private String userFullName;

    @SerializedName("Owner")
    private String owner;

    /**
     * Code or id of the notification mode, paired with notificationModeName from
     * "NotificationModeName", which holds the display text.
     */
    @SerializedName("NotificationMode")
    private String notificationMode;

    /**
     * Read from "AllowRate" and returned by isAllowRate. The setters here do not enforce it
     * against setRate.
     */
    @SerializedName("AllowRate")
    private boolean allowRate;


}
