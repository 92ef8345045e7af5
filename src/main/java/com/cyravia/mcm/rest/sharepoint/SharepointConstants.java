package com.cyravia.mcm.rest.sharepoint;

/**
 * Includes all the Strings for sharepoint requests as easy accessible keyvalue pairs.
 */
public class SharepointConstants {

  /**
   * Base suffix of the sharepoint 2013 REST api.
   */
  public final static String SharePoint2013URL = "/_api/web";

  /**
   * Url Suffix to retreav `X-RequestDigest`.
   */
  public final static String SharePoint2013ContextInfo = "/_api/contextinfo";

  /**
   * Base suffix of the sharepoint 2010 list data service.
   */
  public final static String SharePoint2010URL = "/_vti_bin/ListData.svc";

  /**
   * Suffix of the lists web service, uses the `XML/SOAP` web service of sharepoint. The `SoapEnvelope` object can
   * directly be executed on this suffixes endpoint.
   */
  public final static String SharePoint2010Context = "/_vti_bin/Lists.asmx";

  /**
   * Suffix to use the `siteData.asmx` method.
   */
  public final static String SharePoint2010SiteDataURL = "/_vti_bin/SiteData.asmx";

  /**
   * Suffix to use the Forms method.
   */
  public final static String SharePoint2010FormURL = "/_vti_bin/forms.asmx";

  /**
   * Suffix to use the copy.asmx methods.
   */
  public final static String SharePoint2010Copy = "/_vti_bin/Copy.asmx";

  /**
   * Url Suffix to retreav the `X-RequestDigest` from sharepoint 2010.
   */
  public final static String SharePoint2010ContextInfo = "/_vti_bin/Sites.asmx";

  /**
   * Suffix of the search web service.
   */
  public final static String SharePointSearch = "/_vti_bin/search.asmx";

  /**
   * The suffix used by sharepoint for office365 authentication.
   */
  public final static String SharePointOffice365AuthenticationURLSuffix =
      "_forms/default.aspx?wa=wsignin1.0";

  /**
   * The name in the cookie header for the Kerberos authentication token.
   */
  public final static String SharePointNameKerberos = "CGISESSID";

  /**
   * The name in the cookie header for the fedAuth authentication token.
   */
  public final static String SharePointNameFedAuth = "FedAuth";

  /**
   * The name in the cookie header for the rtFa authentication token.
   */
  public final static String SharePointNameRtFa = "rtFa";

  /**
   * The URL for the authentication against Office365.
   */
  public final static String SharePointOffice365AuthenticationURL =
      "https://login.microsoftonline.com";

  /**
   * The URL suffix for the authentication in case of a web form based authentication.
   */
  public final static String SharePointWebFormURLSuffix =
      "_forms/default.aspx?ReturnUrl=%@default.aspx";

  /**
   * Error code that is used when the user cancelled.
   */
  public final static int SharePointErrorCodeUserCancelledLogin = 800;

  /**
   * The error codes below are plain ints with no enum, so each value must stay unique across the
   * whole group.
   */
  public final static int SharePointErrorCodeHeadlessAuthNotAvailable = 600;

  public final static int SharePointErrorCodeAuthMethodNotSupported = 601;

  public final static int SharePointErrorCodeCookiesNotFound = 700;

  /**
   * Code for no error.
   */
  public final static int SharePointErrorCodeNone = 200;

  /**
   * Error code for no connection or server side error.
   */
  public final static int SharePointErrorCodeNoConnection = 400;

  /**
   * Follows the HTTP-like numbering of this group. 400 and 401 are client-side codes here, not raw
   * HTTP statuses.
   */
  public final static int SharePointErrorCodeCantReachURL = 401;

  /**
   * Error code when the target is no sharepoint site.
   */
  public final static int SharePointErrorCodeNoSharepointSite = 300;

  public final static int SharePointErrorCodeUnkownUsernameOrPassword = 500;

  public final static int SharePointErrorCodeEmptyUsername = 501;

  public final static int SharePointErrorCodeEmptyPassword = 502;

  public final static int SharePointErrorCodeWrongPassword = 503;

  public final static int SharePointErrorCodeUnknownError = 901;

  /**
   * Error Code which indicates an insufficient access rights.
   */
  public final static int SharePointErrorCodeInsufficientAccessRights = 900;

  /**
   * Error Code which indicates file already checked out.
   */
  public final static int SharePointErrorCodeFileAlreadyCheckedOut = 1001;

  /**
   * Error Code which indicates file not checked out.
   */
  public final static int SharePointErrorCodeFileNotCheckedOut = 1002;

  public final static int SharePointErrorCodeIncorrectUploadPath = 902;

  public final static int SharePointErrorCodeMalformedURL = 10001;

  public final static int SharePointErrorCodeNoDataFound = 10002;

  public final static int SharePointErrorCodeNoDigestDataFound = 10003;

  public final static int SharePointErrorCodeIncompleteDataDownloaded = 10004;

  public final static int SharePointErrorCodeServerReturnedFalse = 10005;

  public final static int SharePointErrorCodeNoEndPoint = 10006;

  /**
   * Error code file not found.
   */
  public final static int SharePointErrorCodeFileNotFound = 10007;

  /**
   * Negative codes sit apart from the positive app codes and must not collide with them.
   */
  public final static int SharePointErrorCodeTimedOut = -1001;

  public final static int SharePointErrorCodeCannotConnectToHost = -1004;

  public final static int SharePointErrorCodeConnectionLost = -1005;

  /**
   * -11 differs from SharePointErrorCodeUserCancelledLogin (800); the two are separate codes.
   */
  public final static int SharePointErrorCodeCancelled = -11;

  public final static int SharePointErrorCodeClientCertificateRejected = -1205;

  public final static int SharePointErrorCodeClientCertificateRequired = -1206;

  public final static int SharePointErrorCodeCertificationChallengeFailed = 1100;

  public final static int SharePointErrorCodeCertificateExpired = 1101;

  public final static int SharePointErrorCodeCertificateUpdateNotAvailable = 1102;

  public final static int SharePointErrorCodeProblemDownloadingTrustFromServer = 1103;

  /**
   * The search term is inserted between this start string and the matching end string. The inner
   * QueryPacket is XML-escaped because it travels as text inside queryXml, so the term itself must
   * be escaped the same way. The wildcards around it make title:*term* a contains match.
   */
  public final static String SharePoint2010SearchQueryStart =
      "<soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\""
          + "><soap:Body><QueryEx xmlns=\"http://microsoft.com/webservices/OfficeServer/QueryService\""
          + "><queryXml>&lt;QueryPacket xmlns=&quot;urn:Microsoft"
          + ".Search.Query&quot;&gt;&lt;Query&gt;&lt;Context&gt;&lt;QueryText type=&quot;STRING&quot; language=&quot;en-us&quot;&gt;title:*";

  /**
   * Excludes folders via isDocument=false and returns at most 500 results starting at 1.
   */
  public final static String SharePoint2010SearchQueryEnd =
      "* AND isDocument=false&lt;/QueryText&gt;&lt;/Context&gt;&lt;Range&gt;&lt;StartAt&gt;1&lt;/StartAt&"
          + "gt;&lt;Count&gt;500&lt;/Count&gt;&lt;/Range&gt;&lt;/Query&gt;&lt;/QueryPacket&gt;</queryXml></QueryEx>"
          + "</soap:Body></soap:Envelope>";

  /**
   * Identical to the 2010 start string; only the end strings differ.
   */
  public final static String SharePoint2013SearchQueryStart =
      "<soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\""
          + "><soap:Body><QueryEx xmlns=\"http://microsoft.com/webservices/OfficeServer/QueryService\""
          + "><queryXml>&lt;QueryPacket xmlns=&quot;urn:Microsoft"
          + ".Search.Query&quot;&gt;&lt;Query&gt;&lt;Context&gt;&lt;QueryText type=&quot;STRING&quot; language=&quot;en-us&quot;&gt;title:*";

  /**
   * Uses IsContainer=false to exclude folders; otherwise matches the 2010 end string.
   */
  public final static String SharePoint2013SearchQueryEnd =
      "* AND IsContainer=false&lt;/QueryText&gt;&lt;/Context&gt;&lt;Range&gt;&lt;StartAt&gt;1&lt;/StartAt&"
          + "gt;&lt;Count&gt;500&lt;/Count&gt;&lt;/Range&gt;&lt;/Query&gt;&lt;/QueryPacket&gt;</queryXml></QueryEx>"
          + "</soap:Body></soap:Envelope>";
}
