/*
 * Gson target for a table of export links keyed by MIME type, where each field holds the download
 * URL for one format. The JSON keys contain slashes, dots and plus signs that no Java identifier
 * can hold, so each field names its key through SerializedName. A format missing from the reply
 * leaves its field null, and callers must check for null before using any getter's result. The
 * getters and setters only read and write the matching field.
 */
package com.cyravia.mcm.rest.pojo.google_drive;

import com.google.gson.annotations.SerializedName;

public class ExportLinks {
    /**
     * The names of these fields don't follow one pattern, so always check the SerializedName
     * string above a field to see which MIME type it maps.
     */
    @SerializedName("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")
    private String appExcellUrl;
    /**
     * This key carries the x- prefix, unlike the text document key below, so it only matches
     * replies that use that exact spelling.
     */
    @SerializedName("application/x-vnd.oasis.opendocument.spreadsheet")
    private String appOpenOfficeExcelUrl;
    @SerializedName("application/vnd.oasis.opendocument.text")
    private String appOpenOfficeUrl;
    @SerializedName("application/pdf")
    private String appPdfUrl;
    @SerializedName("application/vnd.openxmlformats-officedocument.presentationml.presentation")
    private String appPowerPointUrl;
    @SerializedName("application/rtf")
    private String appRtfUrl;
    @SerializedName("application/vnd.openxmlformats-officedocument.wordprocessingml.document")
    private String appWordUrl;
    @SerializedName("image/jpeg")
    private String imageJpegUrl;
    @SerializedName("image/png")
    private String imagePngUrl;
    @SerializedName("image/svg+xml")
    private String imageSvgUrl;
    @SerializedName("text/csv")
    private String textCsvUrl;
    @SerializedName("text/html")
    private String textHtmlUrl;
    /**
     * This key is the Apps Script JSON export type, not application/json, so the field stays null
     * for ordinary documents that lack it.
     */
    @SerializedName("application/vnd.google-apps.script+json")
    private String textJsonUrl;
    @SerializedName("text/plain")
    private String textPlainUrl;


    public String getTextHtmlUrl() {
        return textHtmlUrl;
    }

    public void setTextHtmlUrl(String textHtmlUrl) {
        this.textHtmlUrl = textHtmlUrl;
    }

    public String getTextPlainUrl() {
        return textPlainUrl;
    }

    public void setTextPlainUrl(String textPlainUrl) {
        this.textPlainUrl = textPlainUrl;
    }

    public String getAppRtfUrl() {
        return appRtfUrl;
    }

    public void setAppRtfUrl(String appRtfUrl) {
        this.appRtfUrl = appRtfUrl;
    }

    public String getAppOpenOfficeUrl() {
        return appOpenOfficeUrl;
    }

    public void setAppOpenOfficeUrl(String appOpenOfficeUrl) {
        this.appOpenOfficeUrl = appOpenOfficeUrl;
    }

    public String getAppPdfUrl() {
        return appPdfUrl;
    }

    public void setAppPdfUrl(String appPdfUrl) {
        this.appPdfUrl = appPdfUrl;
    }

    public String getAppWordUrl() {
        return appWordUrl;
    }

    public void setAppWordUrl(String appWordUrl) {
        this.appWordUrl = appWordUrl;
    }

    public String getAppExcellUrl() {
        return appExcellUrl;
    }

    public void setAppExcellUrl(String appExcellUrl) {
        this.appExcellUrl = appExcellUrl;
    }

    public String getAppOpenOfficeExcelUrl() {
        return appOpenOfficeExcelUrl;
    }

    public void setAppOpenOfficeExcelUrl(String appOpenOfficeExcelUrl) {
        this.appOpenOfficeExcelUrl = appOpenOfficeExcelUrl;
    }

    public String getTextCsvUrl() {
        return textCsvUrl;
    }

    public void setTextCsvUrl(String textCsvUrl) {
        this.textCsvUrl = textCsvUrl;
    }

    public String getImageJpegUrl() {
        return imageJpegUrl;
    }

    /**
     * The parameter name differs from the field name, so the bare assignment reaches the field
     * without this.
     */
    public void setImageJpegUrl(String iamgeJpegUrl) {
        imageJpegUrl = iamgeJpegUrl;
    }

    public String getImagePngUrl() {
        return imagePngUrl;
    }

    public void setImagePngUrl(String imagePngUrl) {
        this.imagePngUrl = imagePngUrl;
    }

    public String getImageSvgUrl() {
        return imageSvgUrl;
    }

    public void setImageSvgUrl(String imageSvgUrl) {
        this.imageSvgUrl = imageSvgUrl;
    }

    public String getAppPowerPointUrl() {
        return appPowerPointUrl;
    }

    public void setAppPowerPointUrl(String appPowerPointUrl) {
        this.appPowerPointUrl = appPowerPointUrl;
    }

    public String getTextJsonUrl() {
        return textJsonUrl;
    }

    public void setTextJsonUrl(String textJsonUrl) {
        this.textJsonUrl = textJsonUrl;
    }
}
