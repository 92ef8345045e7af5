/*
 * Holds only string constants: the name of the preferences file and the keys stored in it, shared
 * by the screens that read and write those values. The private constructor prevents instances.
 */
package pl.dorvovio.matrix.view.activities;

/**
 * Keys of the obscured MDM_CONFIGURATION preferences: the predefined Service Store account that the logon
 * screen reads, and the tint colour and logo that the start screen keeps.
 */
public final class RemoteConfiguration {

    public static final String MDM_CONFIGURATION = "MDM_CONFIGURATION";

    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";
    public static final String DOMAIN = "domain";
    public static final String SERVER = "server";
    public static final String PORT = "port";
    public static final String COLOR = "color";
    public static final String LOGO = "logo";

    private RemoteConfiguration() {
    }
}
