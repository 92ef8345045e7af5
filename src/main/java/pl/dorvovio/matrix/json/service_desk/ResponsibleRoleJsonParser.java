/*
 * Read-only Gson holder pairing a role id with its name; absent keys leave the matching field
 * null.
 */
package pl.dorvovio.matrix.json.service_desk;

import com.google.gson.annotations.SerializedName;

/**
 * One role an incident may be forwarded to, as Gson reads it.
 */
public class ResponsibleRoleJsonParser {

    @SerializedName("RoleID")
    private String roleID;

    @SerializedName("RoleName")
    private String roleName;

    public String getRoleID() {
        return roleID;
    }

    public String getRoleName() {
        return roleName;
    }
}
