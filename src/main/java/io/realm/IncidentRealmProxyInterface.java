/*
 * Declares a realmGet$ and realmSet$ pair for each field, in the same style as
 * GoogleSiteRealmProxyInterface, so that code holding an object as this type can read and write
 * every field by name. Most members are Strings. Six are int codes, two are long values and one is
 * a float. Five are booleans, and two are RealmList collections, of Journal and of Attachment.
 * Several values appear twice, as a raw member and as a String member, for example priority and
 * priorityString, state and stateString, or createdDate and createdDateString. The interface
 * declares no call that keeps such a pair in step, because each side has its own setter.
 */
package io.realm;

import pl.dorvovio.matrix.model.supportArea.realmModel.Attachment;
import pl.dorvovio.matrix.model.supportArea.realmModel.Journal;

public interface IncidentRealmProxyInterface {
    public String realmGet$objectId();
    public void realmSet$objectId(String value);
    public String realmGet$subject();
    public void realmSet$subject(String value);
    /**
     * journals is one of the two list-valued members, together with attachments; its setter takes
     * a whole RealmList rather than a single Journal.
     */
    public RealmList<Journal> realmGet$journals();
    public void realmSet$journals(RealmList<Journal> value);
    public String realmGet$sla();
    public void realmSet$sla(String value);
    public String realmGet$slaName();
    public void realmSet$slaName(String value);
    /**
     * escalationState, priority, urgency, state, impact and reason are ints, so their getters
     * always return a number and cannot report an absent value as null.
     */
    public int realmGet$escalationState();
    public void realmSet$escalationState(int value);
    public String realmGet$category();
    public void realmSet$category(String value);
    public String realmGet$categoryName();
    public void realmSet$categoryName(String value);
    public String realmGet$service();
    public void realmSet$service(String value);
    public String realmGet$serviceName();
    public void realmSet$serviceName(String value);
    public String realmGet$phone();
    public void realmSet$phone(String value);
    /**
     * rate is the only float member. allowRate is a separate boolean with its own setter, and the
     * interface does not tie the two together.
     */
    public float realmGet$rate();
    public void realmSet$rate(float value);
    public boolean realmGet$allowRate();
    public void realmSet$allowRate(boolean value);
    public String realmGet$id();
    public void realmSet$id(String value);
    public String realmGet$ticketNumber();
    public void realmSet$ticketNumber(String value);
    public String realmGet$description();
    public void realmSet$description(String value);
    /**
     * closedData and createdDate are longs, each with a String counterpart declared further down:
     * closedDataString and createdDateString.
     */
    public long realmGet$closedData();
    public void realmSet$closedData(long value);
    public int realmGet$priority();
    public void realmSet$priority(int value);
    public int realmGet$urgency();
    public void realmSet$urgency(int value);
    public String realmGet$user();
    public void realmSet$user(String value);
    public int realmGet$state();
    public void realmSet$state(int value);
    public int realmGet$impact();
    public void realmSet$impact(int value);
    public String realmGet$creator();
    public void realmSet$creator(String value);
    public long realmGet$createdDate();
    public void realmSet$createdDate(long value);
    public String realmGet$asset();
    public void realmSet$asset(String value);
    public String realmGet$affectedAsset();
    public void realmSet$affectedAsset(String value);
    public String realmGet$responsibleUser();
    public void realmSet$responsibleUser(String value);
    public String realmGet$notifyResponsible();
    public void realmSet$notifyResponsible(String value);
    public String realmGet$deadline();
    public void realmSet$deadline(String value);
    public String realmGet$solution();
    public void realmSet$solution(String value);
    /**
     * The second list-valued member; like journals, its setter takes a whole RealmList.
     */
    public RealmList<Attachment> realmGet$attachments();
    public void realmSet$attachments(RealmList<Attachment> value);
    public String realmGet$responsibleRole();
    public void realmSet$responsibleRole(String value);
    public String realmGet$affectedService();
    public void realmSet$affectedService(String value);
    public String realmGet$affectedServiceName();
    public void realmSet$affectedServiceName(String value);
    public int realmGet$reason();
    public void realmSet$reason(int value);
    public String realmGet$reasonString();
    public void realmSet$reasonString(String value);
    public String realmGet$reportedPer();
    public void realmSet$reportedPer(String value);
    public String realmGet$reportedPerString();
    public void realmSet$reportedPerString(String value);
    public String realmGet$createdDateString();
    public void realmSet$createdDateString(String value);
    /**
     * priorityString sits apart from the int priority, and the same holds for stateString,
     * impactString, urgencyString and reasonString with their int members.
     */
    public String realmGet$priorityString();
    public void realmSet$priorityString(String value);
    public String realmGet$owner();
    public void realmSet$owner(String value);
    public String realmGet$assetName();
    public void realmSet$assetName(String value);
    public String realmGet$affectedAssetName();
    public void realmSet$affectedAssetName(String value);
    public String realmGet$userFullName();
    public void realmSet$userFullName(String value);
    public String realmGet$userLocationName();
    public void realmSet$userLocationName(String value);
    public String realmGet$userOUName();
    public void realmSet$userOUName(String value);
    public String realmGet$userCostCenterName();
    public void realmSet$userCostCenterName(String value);
    public String realmGet$ownerFullName();
    public void realmSet$ownerFullName(String value);
    public String realmGet$solutionHtml();
    public void realmSet$solutionHtml(String value);
    public String realmGet$stateString();
    public void realmSet$stateString(String value);
    public String realmGet$impactString();
    public void realmSet$impactString(String value);
    public String realmGet$urgencyString();
    public void realmSet$urgencyString(String value);
    public String realmGet$notificationModeName();
    public void realmSet$notificationModeName(String value);
    public String realmGet$reachableAt();
    public void realmSet$reachableAt(String value);
    public String realmGet$notificationMode();
    public void realmSet$notificationMode(String value);
    public String realmGet$quickCallName();
    public void realmSet$quickCallName(String value);
    public String realmGet$imagePath();
    public void realmSet$imagePath(String value);
    public String realmGet$closedDataString();
    public void realmSet$closedDataString(String value);
    public String realmGet$accounts();
    public void realmSet$accounts(String value);
    public String realmGet$userPhoto();
    public void realmSet$userPhoto(String value);
    public String realmGet$ownerPhoto();
    public void realmSet$ownerPhoto(String value);
    /**
     * userId, responsibleRoleId and responsibleUserId are Strings declared separately from the
     * user, responsibleRole and responsibleUser members above.
     */
    public String realmGet$userId();
    public void realmSet$userId(String value);
    public String realmGet$descriptionHtml();
    public void realmSet$descriptionHtml(String value);
    public String realmGet$userEmail();
    public void realmSet$userEmail(String value);
    public String realmGet$responsibleRoleId();
    public void realmSet$responsibleRoleId(String value);
    public String realmGet$responsibleUserId();
    public void realmSet$responsibleUserId(String value);
    public String realmGet$responsibleUserPhoto();
    public void realmSet$responsibleUserPhoto(String value);
    /**
     * The three quickFilter flags are independent booleans, so any combination can be set,
     * including all three true at once.
     */
    public boolean realmGet$quickFilterYellowFlagSet();
    public void realmSet$quickFilterYellowFlagSet(boolean value);
    public boolean realmGet$quickFilterGreenFlagSet();
    public void realmSet$quickFilterGreenFlagSet(boolean value);
    public boolean realmGet$quickFilterRedFlagSet();
    public void realmSet$quickFilterRedFlagSet(boolean value);
}
