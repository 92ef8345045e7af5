/*
 * Gson fills these private fields by reflection from the JSON keys named in each @SerializedName,
 * and nothing in the class reads or writes them itself. A key missing from the JSON leaves its
 * field null.
 */
package pl.dorvovio.matrix.view.fragments.logon.my_workspace.pojo;

import com.google.gson.annotations.SerializedName;

/**
 * The start fields of a MyWorkspace application as the applications API sends them.
 */
@SuppressWarnings("unused")
public class Fields {

    @SerializedName("ApplicationName")
    private String applicationName;

    @SerializedName("ApplicationDescription")
    private String applicationDescription;

    @SerializedName("ApplicationLocation")
    private String applicationLocation;

    @SerializedName("ApplicationParameters")
    private String applicationParameters;

    @SerializedName("ApplicationWorkingDirectory")
    private String applicationWorkingDirectory;
}
