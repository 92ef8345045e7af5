/*
 * Mutable, serializable and cloneable record of one support case. It holds related objects (a
 * priority, three Person references, category, impact, urgency, state and reason), a block of
 * type-identifier strings, a block of incident text and display-name strings, three expression
 * strings, and lists of journals and attachments. Every field is read and written only through a
 * plain getter and setter with no validation, defaults or copying, so each starts as null and
 * holds exactly what the last setter stored. The only derived value is isOpen, which looks at the
 * closed-on string. clone builds a second instance through the superclass.
 */
package pl.dorvovio.matrix.model.supportArea;

import java.io.Serializable;
import java.util.List;

import pl.dorvovio.matrix.model.Model;
import pl.dorvovio.matrix.model.supportArea.realmModel.Attachment;
import pl.dorvovio.matrix.model.supportArea.realmModel.Journal;

/**
 * Model odpowiadający za wsparcie techniczne.
 */
public class SupportModel extends Model implements Serializable ,Cloneable{

    /**
     * No check on null or format anywhere in this class, so an unset id stays null.
     */
    private String id;
    /**
     * Kept as the caller's array reference, so changing an element after setTimeStemp or
     * getTimeStemp changes what this model holds.
     */
    private int[] timeStemp;
    private Priority priority;
    private Person recipent;
    private Person creator;
    private Person initiator;

    private Category category;
    private Impact impact;
    private Urgency urgency;
    private State state;
    private Reason reason;

    /**
     * Strings in this group are stored unparsed and nothing in this class reads them, so their
     * content and format are set entirely by whoever fills them.
     */
    private String usedInTypeSPSActivityTypeBase;
    private String usedInTypeSPSActivityTypeIncident;
    private String usedInTypeSVCApprovalTaskType;
    private String usedInTypeSPSWorkflowTypeScArticleOrderRequest;
    private String usedInTypeSPSActivityTypeGroupTicket;
    private String usedInTypeSPSActivityTypeWorkflowTask;
    private String usedInTypeSPSActivityTypeAlert;
    /**
     * These three fields start with a capital letter, unlike their neighbours. Their setters
     * assign them without a this qualifier because the lowercase parameter name differs from the
     * field name.
     */
    private String UsedInTypeSVMChangeRequestType;
    private String UsedInTypeSVMChangeApprovalType;
    private String ExpressionObjectID;

    /**
     * Fields from iNCsubject to iNCDslaName are all strings, including values such as the item
     * number and the rating, so no numeric conversion or range check happens here.
     */
    private String iNCsubject;
    private  String iNCitemNumber;
    /**
     * Only this field in the group affects behaviour, through isOpen, and only by whether it is
     * null, so its text format does not matter to this class.
     */
    private String iNCcreatedOn;
    private String iNCrate;
    private String iNCclosedOn;
    private String iNCtypeID;
    private String iNCallowRating;
    private String iNCbody;
    private String iNCInitiatorID;
    private String iNCimpactDisplayName;
    private String iNCurgencyDisplayName;
    private String iNCcategoryDisplayName;
    private String iNCcontactLastName;
    private String iNCcontactFirstName;
    private String iNCimagePath;
    private String iNCDacceptedOn;
    private String iNCDbody;
    private String iNCDhtmlBody;
    private String iNCDhtmlSolutionText;
    private String iNCDsolutionText;
    private String iNCDslaName;

    /**
     * These expression strings are plain storage; no method here combines or evaluates them.
     */
    private String displayExpression;
    private String expressionTypeCase;
    private String expressionTypeID;

    /**
     * Both lists are stored and returned by reference, not copied, so adding to a list obtained
     * from a getter changes this model. Each stays null until its setter runs.
     */
    private List<Journal> journals;
    private List<Attachment> attachments;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int[] getTimeStemp() {
        // Returns the stored array itself, not a copy.
        return timeStemp;
    }

    public void setTimeStemp(int[] timeStemp) {
        this.timeStemp = timeStemp;
    }

    public Priority getPriority() {
        return priority;
    }

    public void setPriority(Priority priority) {
        this.priority = priority;
    }

    public Person getRecipent() {
        return recipent;
    }

    public void setRecipent(Person recipent) {
        this.recipent = recipent;
    }

    public Person getCreator() {
        return creator;
    }

    public void setCreator(Person creator) {
        this.creator = creator;
    }

    public Person getInitiator() {
        return initiator;
    }

    public void setInitiator(Person initiator) {
        this.initiator = initiator;
    }


    public Impact getImpact() {
        return impact;
    }

    public void setImpact(Impact impact) {
        this.impact = impact;
    }

    public Category getCategory() {
        return category;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public Urgency getUrgency() {
        return urgency;
    }

    public void setUrgency(Urgency urgency) {
        this.urgency = urgency;
    }


    public Reason getReason() {
        return reason;
    }

    public void setReason(Reason reason) {
        this.reason = reason;
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }


    // predeterminers:

    public String getUsedInTypeSPSActivityTypeBase() {
        return usedInTypeSPSActivityTypeBase;
    }

    public void setUsedInTypeSPSActivityTypeBase(String usedInTypeSPSActivityTypeBase) {
        this.usedInTypeSPSActivityTypeBase = usedInTypeSPSActivityTypeBase;
    }

    public String getUsedInTypeSPSActivityTypeIncident() {
        return usedInTypeSPSActivityTypeIncident;
    }

    public void setUsedInTypeSPSActivityTypeIncident(String usedInTypeSPSActivityTypeIncident) {
        this.usedInTypeSPSActivityTypeIncident = usedInTypeSPSActivityTypeIncident;
    }

    public String getUsedInTypeSVCApprovalTaskType() {
        return usedInTypeSVCApprovalTaskType;
    }

    public void setUsedInTypeSVCApprovalTaskType(String usedInTypeSVCApprovalTaskType) {
        this.usedInTypeSVCApprovalTaskType = usedInTypeSVCApprovalTaskType;
    }

    public String getUsedInTypeSPSWorkflowTypeScArticleOrderRequest() {
        return usedInTypeSPSWorkflowTypeScArticleOrderRequest;
    }

    public void setUsedInTypeSPSWorkflowTypeScArticleOrderRequest(String usedInTypeSPSWorkflowTypeScArticleOrderRequest) {
        this.usedInTypeSPSWorkflowTypeScArticleOrderRequest = usedInTypeSPSWorkflowTypeScArticleOrderRequest;
    }

    public String getUsedInTypeSPSActivityTypeGroupTicket() {
        return usedInTypeSPSActivityTypeGroupTicket;
    }

    public void setUsedInTypeSPSActivityTypeGroupTicket(String usedInTypeSPSActivityTypeGroupTicket) {
        this.usedInTypeSPSActivityTypeGroupTicket = usedInTypeSPSActivityTypeGroupTicket;
    }

    public String getUsedInTypeSPSActivityTypeWorkflowTask() {
        return usedInTypeSPSActivityTypeWorkflowTask;
    }

    public void setUsedInTypeSPSActivityTypeWorkflowTask(String usedInTypeSPSActivityTypeWorkflowTask) {
        this.usedInTypeSPSActivityTypeWorkflowTask = usedInTypeSPSActivityTypeWorkflowTask;
    }

    public String getUsedInTypeSPSActivityTypeAlert() {
        return usedInTypeSPSActivityTypeAlert;
    }

    public void setUsedInTypeSPSActivityTypeAlert(String usedInTypeSPSActivityTypeAlert) {
        this.usedInTypeSPSActivityTypeAlert = usedInTypeSPSActivityTypeAlert;
    }

    public String getUsedInTypeSVMChangeRequestType() {
        return UsedInTypeSVMChangeRequestType;
    }

    public void setUsedInTypeSVMChangeRequestType(String usedInTypeSVMChangeRequestType) {
        // The parameter differs from the capitalised field only in the case of its first letter,
        // so this unqualified assignment writes the field.
        UsedInTypeSVMChangeRequestType = usedInTypeSVMChangeRequestType;
    }

    public String getUsedInTypeSVMChangeApprovalType() {
        return UsedInTypeSVMChangeApprovalType;
    }

    public void setUsedInTypeSVMChangeApprovalType(String usedInTypeSVMChangeApprovalType) {
        UsedInTypeSVMChangeApprovalType = usedInTypeSVMChangeApprovalType;
    }

    public String getExpressionObjectID() {
        return ExpressionObjectID;
    }

    public void setExpressionObjectID(String expressionObjectID) {
        // Same case-only difference as the other capitalised fields; the field, not the parameter,
        // receives the value.
        ExpressionObjectID = expressionObjectID;
    }



    // INCIDENT
    public String getiNCsubject() {
        return iNCsubject;
    }

    public void setiNCsubject(String iNCsubject) {
        this.iNCsubject = iNCsubject;
    }


    public String getiNCitemNumber() {
        return iNCitemNumber;
    }

    public void setiNCitemNumber(String iNCitemNumber) {
        this.iNCitemNumber = iNCitemNumber;
    }

    public String getiNCcreatedOn() {
        return iNCcreatedOn;
    }

    public void setiNCcreatedOn(String iNCcreatedOn) {
        this.iNCcreatedOn = iNCcreatedOn;
    }

    public String getiNCrate() {
        return iNCrate;
    }

    public void setiNCrate(String iNCrate) {
        this.iNCrate = iNCrate;
    }

    public String getiNCclosedOn() {
        return iNCclosedOn;
    }

    public void setiNCclosedOn(String iNCclosedOn) {
        this.iNCclosedOn = iNCclosedOn;
    }

    public String getiNCtypeID() {
        return iNCtypeID;
    }

    public void setiNCtypeID(String iNCtypeID) {
        this.iNCtypeID = iNCtypeID;
    }

    public String getiNCallowRating() {
        return iNCallowRating;
    }

    public void setiNCallowRating(String iNCallowRating) {
        this.iNCallowRating = iNCallowRating;
    }

    public String getiNCbody() {
        return iNCbody;
    }

    public void setiNCbody(String iNCbody) {
        this.iNCbody = iNCbody;
    }

    public String getiNCInitiatorID() {
        return iNCInitiatorID;
    }

    public void setiNCInitiatorID(String iNCInitiatorID) {
        this.iNCInitiatorID = iNCInitiatorID;
    }

    public String getiNCimpactDisplayName() {
        return iNCimpactDisplayName;
    }

    public void setiNCimpactDisplayName(String iNCimpactDisplayName) {
        this.iNCimpactDisplayName = iNCimpactDisplayName;
    }

    public String getiNCurgencyDisplayName() {
        return iNCurgencyDisplayName;
    }

    public void setiNCurgencyDisplayName(String iNCurgencyDisplayName) {
        this.iNCurgencyDisplayName = iNCurgencyDisplayName;
    }

    public String getiNCcategoryDisplayName() {
        return iNCcategoryDisplayName;
    }

    public void setiNCcategoryDisplayName(String iNCcategoryDisplayName) {
        this.iNCcategoryDisplayName = iNCcategoryDisplayName;
    }

    public String getiNCcontactLastName() {
        return iNCcontactLastName;
    }

    public void setiNCcontactLastName(String iNCcontactLastName) {
        this.iNCcontactLastName = iNCcontactLastName;
    }

    public String getiNCcontactFirstName() {
        return iNCcontactFirstName;
    }

    public void setiNCcontactFirstName(String iNCcontactFirstName) {
        this.iNCcontactFirstName = iNCcontactFirstName;
    }

    public String getiNCimagePath() {
        return iNCimagePath;
    }

    public void setiNCimagePath(String iNCimagePath) {
        this.iNCimagePath = iNCimagePath;
    }


    public String getiNCDacceptedOn() {
        return iNCDacceptedOn;
    }

    public void setiNCDacceptedOn(String iNCDacceptedOn) {
        this.iNCDacceptedOn = iNCDacceptedOn;
    }

    public String getiNCDbody() {
        return iNCDbody;
    }

    public void setiNCDbody(String iNCDbody) {
        this.iNCDbody = iNCDbody;
    }

    public String getiNCDhtmlBody() {
        return iNCDhtmlBody;
    }

    public void setiNCDhtmlBody(String iNCDhtmlBody) {
        this.iNCDhtmlBody = iNCDhtmlBody;
    }

    public String getiNCDhtmlSolutionText() {
        return iNCDhtmlSolutionText;
    }

    public void setiNCDhtmlSolutionText(String iNCDhtmlSolutionText) {
        this.iNCDhtmlSolutionText = iNCDhtmlSolutionText;
    }

    public String getiNCDsolutionText() {
        return iNCDsolutionText;
    }

    public void setiNCDsolutionText(String iNCDsolutionText) {
        this.iNCDsolutionText = iNCDsolutionText;
    }

    public String getiNCDslaName() {
        return iNCDslaName;
    }

    public void setiNCDslaName(String iNCDslaName) {
        this.iNCDslaName = iNCDslaName;
    }


    // expression
    public String getDisplayExpression() {
        return displayExpression;
    }

    public void setDisplayExpression(String displayExpression) {
        this.displayExpression = displayExpression;
    }

    public String getExpressionTypeCase() {
        return expressionTypeCase;
    }

    public void setExpressionTypeCase(String expressionTypeCase) {
        this.expressionTypeCase = expressionTypeCase;
    }

    public String getExpressionTypeID() {
        return expressionTypeID;
    }

    public void setExpressionTypeID(String expressionTypeID) {
        this.expressionTypeID = expressionTypeID;
    }

    /**
     * Open means no closing value is recorded: null gives true, and any non-null string, whatever
     * its content, gives false. Example: a fresh model returns true; after setiNCclosedOn with any
     * string it returns false; setting it back to null makes it true again.
     */
    public boolean isOpen(){
        if(getiNCclosedOn() == null)
            return true;
        return false;
    }

    public void setAttachments(List<Attachment> attachments) {
       // Keeps the caller's list itself, so later changes to that list show up through
       // getAttachments.
       this.attachments = attachments;
    }

    public List<Attachment> getAttachments() {
        return attachments;
    }

    @Override
    public SupportModel clone() {
        try {
            // The class implements Cloneable, which Object.clone requires to avoid throwing
            // CloneNotSupportedException.
            return (SupportModel) super.clone();
        }catch (CloneNotSupportedException e){
            e.printStackTrace();
            // Rethrows as unchecked so clone needs no throws clause. The new exception has no
            // message or cause, so the printed trace is the only record of why cloning failed.
            throw new RuntimeException();
        }
    }

    public void setJournals(List<Journal> journals) {
        // Same reference handling as setAttachments: the list is kept, not copied.
        this.journals = journals;
    }

    public List<Journal> getJournals() {
        return journals;
    }
}
