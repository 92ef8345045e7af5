/*
 * Stand-in for the MDM companion app's bound service (another program on the device, the host's part): answers
 * IMCMServerAgent.getMDMData with the MDM server's address and the device's UDID that it holds, as enrolled.
 * install() puts it on the Robolectric device, where SilverbackService binds it.
 */
package com.velledor.epic.companion.ss;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * SBMCMAgentService plays the MDM companion app for the app under test: install() records what
 * getMDMData answers, registers the component with the package manager and wires a binder so that
 * binding the matching intent reaches this service.
 */
public class SBMCMAgentService extends Service {

    public static final String PACKAGE = "com.velledor.epic.companion.ss";
    public static final String ACTION = "com.velledor.MCMService";
    /** The request status of an enrolled device whose MDM server was reached. */
    public static final int SUCCESS = 0;

    /**
     * Shared by every binder that onBind returns, and read at call time, so a later install()
     * changes what already bound clients get; it is null until install() runs.
     */
    private static MDMData data;

    /** Installs the companion app, enrolled with the MDM server at the url under the UDID. */
    public static void install(String mdmServerUrl, String udid) {
        data = new MDMData(mdmServerUrl, udid, SUCCESS);
        ComponentName component = new ComponentName(PACKAGE, SBMCMAgentService.class.getName());
        // The component and the action are both set because Robolectric hands out the binder only
        // for a bind intent equal to this one.
        Intent intent = new Intent(SBMCMAgentService.class.getName()).setComponent(component).setAction(ACTION);
        Application application = RuntimeEnvironment.getApplication();
        // Registering the component lets the package manager resolve the service; without it the
        // app's lookup of the companion app finds nothing.
        shadowOf(application.getPackageManager()).addServiceIfNotPresent(component);
        // setupService creates the service, and its onBind yields the binder that bindService
        // calls will receive.
        IBinder binder = Robolectric.setupService(SBMCMAgentService.class).onBind(intent);
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(intent, component, binder);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new IMCMServerAgent.Stub() {
            @Override
            public MDMData getMDMData() {
                // Returns the enrolled data with status SUCCESS, whatever the binding intent held.
                return data;
            }
        };
    }
}
