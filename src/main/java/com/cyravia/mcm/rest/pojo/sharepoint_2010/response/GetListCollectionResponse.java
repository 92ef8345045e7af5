/*
 * Maps a GetListCollection SOAP reply in three levels: the response holds GetListCollectionResult,
 * that holds a Lists wrapper, and the wrapper holds one ListElement for each List entry. Each
 * ListElement copies that entry's XML attributes into public fields, and nothing is computed or
 * checked after parsing. Every element and attribute is optional, so a reply missing any level
 * leaves that field null, and callers must check for null at each step from listCollectionResult
 * to listsElement to getLists. Unknown attributes and elements are skipped because every root is
 * non-strict, so new server attributes don't break parsing.
 */
package com.cyravia.mcm.rest.pojo.sharepoint_2010.response;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

@Root(name = "GetListCollectionResponse", strict = false)
@Namespace(reference = "http://schemas.microsoft.com/sharepoint/soap/")
public class GetListCollectionResponse {

    /**
     * Null when the reply has no GetListCollectionResult element; callers must check for null
     * before reading listsElement.
     */
    @Element(name = "GetListCollectionResult", required = false)
    public GetListCollectionResult listCollectionResult;

    @Root(name = "GetListCollectionResult", strict = false)
    public static class GetListCollectionResult {
        /**
         * Null when the result has no Lists child, which is how an empty or short reply shows up.
         */
        @Element(name = "Lists", required = false)
        public ListsElement listsElement;
    }

    @Root(name = "Lists", strict = false)
    public static class ListsElement {
        /**
         * With inline set, the List elements sit directly under Lists with no extra wrapper, and
         * if there are none, this stays null rather than an empty list.
         */
        @ElementList(entry = "List", inline = true, required = false)
        public List<ListElement> lists;

        /**
         * Returns the parsed list itself, so changes a caller makes to it show up through this
         * wrapper.
         */
        public List<ListElement> getLists() {
            return lists;
        }
    }

    /**
     * One list's attributes, kept as flat public fields. Boolean fields default to false and
     * String fields to null when their attribute is missing, so absence can't be told apart from
     * an explicit false.
     */
    @Root(name = "List", strict = false)
    public static class ListElement {
        /**
         * A missing AllowDeletion leaves false, so code that relies on it reads an absent
         * attribute as a refusal to delete.
         */
        @Attribute(name = "AllowDeletion", required = false)
        public boolean allowDeletion;
        @Attribute(name = "AllowMultiResponses", required = false)
        public boolean allowMultiResponses;
        /**
         * Permission masks and the other String attributes stay as raw text, and any numeric or
         * flag meaning has to be parsed by the caller.
         */
        @Attribute(name = "AnonymousPermMask", required = false)
        public String anonymousPermMask;
        @Attribute(name = "Author", required = false)
        public String author;
        @Attribute(name = "BaseType", required = false)
        public String baseType;
        /**
         * Created and Modified are kept as the server sent them, so no date parsing or time zone
         * conversion happens here.
         */
        @Attribute(name = "Created", required = false)
        public String created;
        @Attribute(name = "DefaultViewUrl", required = false)
        public String defaultViewUrl;
        @Attribute(name = "Description", required = false)
        public String description;
        @Attribute(name = "Direction", required = false)
        public String direction;
        @Attribute(name = "DocTemplateUrl", required = false)
        public String docTemplateUrl;
        @Attribute(name = "EmailAlias", required = false)
        public String emailAlias;
        @Attribute(name = "EnableAttachments", required = false)
        public boolean enableAttachments;
        @Attribute(name = "EnableFolderCreation", required = false)
        public boolean enableFolderCreation;
        @Attribute(name = "EnableMinorVersion", required = false)
        public boolean enableMinorVersion;
        @Attribute(name = "EnableModeration", required = false)
        public boolean enableModeration;
        @Attribute(name = "EnablePeopleSelector", required = false)
        public boolean enablePeopleSelector;
        @Attribute(name = "EnableResourceSelector", required = false)
        public boolean enableResourceSelector;
        @Attribute(name = "EnableVersioning", required = false)
        public boolean enableVersioning;
        @Attribute(name = "EnforceDataValidation", required = false)
        public boolean enforceDataValidation;
        @Attribute(name = "EventSinkAssembly", required = false)
        public String eventSinkAssembly;
        @Attribute(name = "EventSinkClass", required = false)
        public String eventSinkClass;
        @Attribute(name = "EventSinkData", required = false)
        public String eventSinkData;
        @Attribute(name = "ExcludeFromOfflineClient", required = false)
        public boolean excludeFromOfflineClient;
        /**
         * Identifiers such as FeatureId, ID, ScopeId and WebId are kept as plain strings, so
         * comparing them depends on exact text, including case and braces.
         */
        @Attribute(name = "FeatureId", required = false)
        public String featureId;
        @Attribute(name = "Flags", required = false)
        public String flags;
        @Attribute(name = "HasExternalDataSource", required = false)
        public boolean hasExternalDataSource;
        @Attribute(name = "HasRelatedLists", required = false)
        public boolean hasRelatedLists;
        @Attribute(name = "HasUniqueScopes", required = false)
        public boolean hasUniqueScopes;
        @Attribute(name = "Hidden", required = false)
        public boolean hidden;
        @Attribute(name = "ID", required = false)
        public String id;
        @Attribute(name = "ImageUrl", required = false)
        public String imageUrl;
        @Attribute(name = "IrmEnabled", required = false)
        public boolean irmEnabled;
        @Attribute(name = "IsApplicationList", required = false)
        public boolean isApplicationList;
        /**
         * ItemCount is a String, so a caller needing a number must parse it and handle a null
         * value when the attribute is missing.
         */
        @Attribute(name = "ItemCount", required = false)
        public String itemCount;
        @Attribute(name = "LastDeleted", required = false)
        public String lastDeleted;
        @Attribute(name = "MajorVersionLimit", required = false)
        public String majorVersionLimit;
        @Attribute(name = "MajorWithMinorVersionsLimit", required = false)
        public String majorWithMinorVersionsLimit;
        /**
         * This is the only int attribute, so its text must be a whole number to convert, and if it
         * is missing, the field is 0.
         */
        @Attribute(name = "MaxItemsPerThrottledOperation", required = false)
        public int maxItemsPerThrottledOperation;
        @Attribute(name = "MobileDefaultViewUrl", required = false)
        public String mobileDefaultViewUrl;
        @Attribute(name = "Modified", required = false)
        public String modified;
        @Attribute(name = "MultipleDataList", required = false)
        public boolean multipleDataList;
        /**
         * Name and Title are separate attributes; Name holds the server's value for the list, and
         * Title holds the display text.
         */
        @Attribute(name = "Name", required = false)
        public String name;
        @Attribute(name = "NoThrottleListOperations", required = false)
        public boolean noThrottleListOperations;
        @Attribute(name = "Ordered", required = false)
        public boolean ordered;
        @Attribute(name = "PreserveEmptyValues", required = false)
        public boolean preserveEmptyValues;
        @Attribute(name = "ReadSecurity", required = false)
        public String readSecurity;
        /**
         * When present, RequireCheckout tells whether the server flagged the list as needing
         * checkout, and a missing attribute reads as false.
         */
        @Attribute(name = "RequireCheckout", required = false)
        public boolean requireCheckout;
        /**
         * RootFolder and the URL fields are kept as given, with no joining to a base address.
         */
        @Attribute(name = "RootFolder", required = false)
        public String rootFolder;
        @Attribute(name = "ScopeId", required = false)
        public String scopeId;
        @Attribute(name = "SendToLocation", required = false)
        public String sendToLocation;
        @Attribute(name = "ServerTemplate", required = false)
        public String serverTemplate;
        @Attribute(name = "ShowUser", required = false)
        public boolean showUser;
        @Attribute(name = "StrictTypeCoercion", required = false)
        public boolean strictTypeCoercion;
        @Attribute(name = "ThrottleListOperations", required = false)
        public boolean throttleListOperations;
        @Attribute(name = "ThumbnailSize", required = false)
        public String thumbnailSize;
        @Attribute(name = "Title", required = false)
        public String title;
        @Attribute(name = "Version", required = false)
        public String version;
        @Attribute(name = "WebFullUrl", required = false)
        public String webFullUrl;
        @Attribute(name = "WebId", required = false)
        public String webId;
        @Attribute(name = "WebImageHeight", required = false)
        public String webImageHeight;
        @Attribute(name = "WebImageWidth", required = false)
        public String webImageWidth;
        @Attribute(name = "WorkFlowId", required = false)
        public String workFlowId;
        @Attribute(name = "WriteSecurity", required = false)
        public String writeSecurity;
    }
}
