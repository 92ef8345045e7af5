/*
 * Gets the MDM server address and device identifier from a companion app's bound agent service,
 * trades them for a device key over REST, then downloads per-device app settings and passes them
 * on as stored external settings and broadcasts. A private SharedPreferences file holds the URL,
 * UDID and device key that the steps share. setupUrlFromCompanion is the entry point and skips the
 * companion and key steps when both URL and key are already stored. The chain runs initConnection,
 * then getMDMInformation once the service connects, then getDeviceKey, whose success leads to
 * getDeviceSettings. Network work runs on the RxJava io scheduler and results are observed on the
 * main thread, where a LogonActivity context has its progress indicator hidden and touch blocking
 * cleared on failure.
 */
package pl.dorvovio.matrix.services.silverback;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.gson.Gson;
import com.cyravia.mcm.R;
import com.cyravia.mcm.rest.pojo.silverback.Content;
import com.brivivel.android.lib.common.utils.Log_OC;
import com.velledor.epic.companion.ss.IMCMServerAgent;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Protocol;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pl.dorvovio.matrix.dataManagement.accountManagement.ExternalSettingsManager;
import pl.dorvovio.matrix.model.externalSettings.ExternalSettingEntry;
import pl.dorvovio.matrix.model.externalSettings.ExternalSettingsKeys;
import pl.dorvovio.matrix.model.externalSettings.SettingSource;
import pl.dorvovio.matrix.services.silverback.pojo.DeviceAppSettings;
import pl.dorvovio.matrix.services.silverback.pojo.DeviceKey;
import pl.dorvovio.matrix.services.silverback.pojo.DeviceKeyRequest;
import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.view.activities.LogonActivity;

import retrofit.RestAdapter;
import retrofit.client.Header;
import retrofit.client.OkClient;
import retrofit.client.Response;
import retrofit.mime.TypedString;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class SilverbackService {

    /**
     * Action, class and package used together to address the companion app's agent service
     * explicitly when binding.
     */
    private final String MCM_SERVICE_ACTION = "com.velledor.MCMService";
    private final String SB_SERVICE = "com.velledor.epic.companion.ss.SBMCMAgentService";
    private final String SB_PACKAGE_NAME = "com.velledor.epic.companion.ss";

    private static final String CLEAR_CUSTOMIZATION = "CLEAR_CUSTOMIZATION";
    /**
     * Binder proxy to the companion agent; set when the service connects, cleared on disconnect,
     * and checked for null before any remote call.
     */
    private IMCMServerAgent serverAgent;

    private final String X_EPIC_ERROR = "X-Epic-Error";
    private final String ACCEES_DENIED = "AccessDenied";
    private final String AUTH_EXCEPTION = "AUTH";

    /**
     * Request status codes from the companion's MDM data; only SUCCESS lets the flow store the URL
     * and UDID and continue.
     */
    private static final int UNAUTHORISED = 1;
    private static final int SUCCESS = 0;
    private static final int NOT_ENROLLED = 2;

    /**
     * Broadcast actions and extra keys sent to other components; the two extras carry the
     * converted tint color and the logo URL.
     */
    public static final String SUCCESSFULY_CONNECTED_TO_SILVERBACK = "SUCCESSFULY_CONNECTED_TO_SILVERBACK";
    public static final String CUSTOMIZATION_FROM_SILVERBACK = "CUSTOMIZATION_FROM_SILVERBACK";
    public static final String JSON_FROM_SILVERBACK = "JSON_FROM_SILVERBACK";
    public static final String SB_TINT_COLOR = "SB_TINT_COLOR";
    public static final String SB_LOGO_URL = "SB_LOGO_URL";
    private static final String SEND_DATA_FOR_MCM = "SEND_DATA_FOR_MCM";

    /**
     * Name of the private preferences file; the three keys below hold the state shared between the
     * steps, and an empty URL or key sends the flow back through the companion.
     */
    private static final String SP_NAME = "MCM_SILVERSYNC";
    private final String SILVERBACK_URL = "MCM_SILVERSYNC_URL";
    private final String SILVERBACK_UDID = "MCM_SILVERSYNC_UDID";
    private final String SILVERBACK_DEVICE_KEY = "MCM_SILVERSYNC_DEVICE_KEY";

    public static final String TAG = "SilverbackService";

    /**
     * One-shot retry guard for a settings response with no body. It is an instance field and
     * nothing here resets it, so each SilverbackService allows at most one key refresh.
     */
    private boolean tryGetNewKey = false;

    /**
     * Any Context works; when it is a LogonActivity the flow also drives its progress indicator
     * and touch flag.
     */
    private Context context;

    public SilverbackService(Context context) {
        this.context = context;
    }

    public void setupUrlFromCompanion() {
        Log_OC.i(TAG, "setupUrlFromCompanion");
        SharedPreferences sp = getSharedPreferences();
        Log_OC.i(TAG, sp.getString(SILVERBACK_URL, "empty"));
        // Both values must be present to skip the companion. Example: URL stored but key empty, as
        // after the retry path removes it, leads to getData and a fresh key.
        if (sp.getString(SILVERBACK_URL, "").isEmpty() || sp.getString(SILVERBACK_DEVICE_KEY, "").isEmpty())
            getData();
        else
            getDeviceSettings();
    }

    //-----------------------------------------------------
    //  Pobranie adresu do usługi Silverback oraz udidu
    //-----------------------------------------------------
    private void getData() {
        Log_OC.i(TAG, "getData");
        // Binding is asynchronous; the flow continues from onServiceConnected, not from this
        // method.
        this.initConnection();
        Intent serviceIntent = new Intent(SB_SERVICE);
        serviceIntent.setClassName(SB_PACKAGE_NAME, SB_SERVICE);
        serviceIntent.setAction(MCM_SERVICE_ACTION);
    }

    private void initConnection() {
        Log_OC.i(TAG, "initConnection");
        // The connection callback drives the chain: once connected, the agent is stored and
        // getMDMInformation runs on the main thread, where Android delivers these callbacks.
        ServiceConnection MDMServiceConnection = new ServiceConnection() {
            public void onServiceDisconnected(ComponentName name) {
                serverAgent = null;
            }

            public void onServiceConnected(ComponentName name, IBinder service) {
                serverAgent = IMCMServerAgent.Stub.asInterface(service);
                getMDMInformation();
            }
        };
        // A bind is made only when no agent is held; with one already held, nothing further starts
        // from here.
        if (serverAgent == null) {
            Intent i = new Intent(SB_SERVICE);
            i.setClassName(SB_PACKAGE_NAME, SB_SERVICE);
            i.setAction(MCM_SERVICE_ACTION);
            // Bound through the application context so the binding is not tied to the lifetime of
            // the passed-in context, such as an activity.
            context.getApplicationContext().bindService(i, MDMServiceConnection, android.content.Context.BIND_AUTO_CREATE);
        }
    }

    //------------------------------------------------
    //  Uzyskanie udid oraz adresu do uslugi Silverback
    //  i zapisanie do sharedpreferences
    //------------------------------------------------
    private void getMDMInformation() {
        try {
            if (serverAgent != null) {
                // Each getMDMData call is a separate remote call that may throw RemoteException,
                // caught below.
                Log_OC.i(TAG, "Login to Silverback status: " + getRequestStatusName(serverAgent.getMDMData().getRequestStatus()));
                if (serverAgent.getMDMData().getRequestStatus() == SUCCESS) {
                    // Only a LogonActivity gets the progress indicator and the success broadcast;
                    // other contexts go straight to storing the data.
                    if (context instanceof LogonActivity) {
                        ((LogonActivity) context).setProgressVisibility(true);
                        Intent i = new Intent();
                        i.setAction(SUCCESSFULY_CONNECTED_TO_SILVERBACK);
                        context.sendBroadcast(i);
                    }
                    SharedPreferences sp = getSharedPreferences();
                    SharedPreferences.Editor editor = sp.edit();
                    // URL and UDID must be stored before getDeviceKey, which reads both back from
                    // preferences to build its request.
                    editor.putString(SILVERBACK_URL, serverAgent.getMDMData().getMDMServerURL());
                    editor.putString(SILVERBACK_UDID, serverAgent.getMDMData().getDeviceIdentifier());
                    editor.apply();
                    getDeviceKey();
                }

            }
        } catch (RemoteException e) {
            // On a remote failure the login screen is unblocked: progress is hidden and
            // FLAG_NOT_TOUCHABLE cleared so the user can interact again.
            if (context instanceof LogonActivity) {
                ((LogonActivity) context).setProgressVisibility(false);
                ((LogonActivity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                Toast.makeText(context, "Connection error", Toast.LENGTH_LONG).show();
            }
            e.printStackTrace();
        }
    }

    /**
     * All state goes through this one private file, so every step sees the same URL, UDID and key.
     */
    private SharedPreferences getSharedPreferences() {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    private void getDeviceKey() {
        // On success onNext chains into getDeviceSettings, which reads the key just saved by the
        // map step; onCompleted then hides the progress.
        getDeviceKeyObservable().subscribe(new Observer<DeviceKey>() {
            @Override
            public void onCompleted() {
                if (context instanceof LogonActivity) {
                    ((LogonActivity) context).setProgressVisibility(false);
                }
            }

            @Override
            public void onError(Throwable e) {
                // A failure unblocks the login screen the same way as the remote error path.
                Log_OC.e("SilverBackError", e.getMessage());
                if (context instanceof LogonActivity) {
                    ((LogonActivity) context).setProgressVisibility(false);
                    ((LogonActivity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    Toast.makeText(context, "Error downloading silverback account", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onNext(DeviceKey deviceKey) {
                getDeviceSettings();
            }
        });
    }

    private Observable<DeviceKey> getDeviceKeyObservable() {
        final SharedPreferences sp = getSharedPreferences();
        // Missing values fall back to empty strings rather than null.
        final String udid = sp.getString(SILVERBACK_UDID, "");
        String url = sp.getString(SILVERBACK_URL, "");
        DeviceKeyRequest request = new DeviceKeyRequest();
        request.setUdid(udid);
        // The request pairs the device UDID with this app's own package name.
        request.setAppId(context.getPackageName());
        // The key is written to preferences inside map, on the io thread, before onNext reaches
        // the subscriber; apply() updates the in-memory preferences at once, so getDeviceSettings
        // called from onNext already reads it.
        return getREST(url).getDeviceKey(request).map(new Func1<DeviceKey, DeviceKey>() {
            @Override
            public DeviceKey call(DeviceKey deviceKey) {
                SharedPreferences.Editor editor = sp.edit();
                editor.putString(SILVERBACK_DEVICE_KEY, deviceKey.getDeviceKey());
                editor.apply();
                return deviceKey;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());

    }

    //------------------------------------------------------------------------
    //  Uzyskanie ustawien aplikacji z uslugi Silverback i zapisanie do klasy
    //  DeviceAppSettings
    //------------------------------------------------------------------------
    private void getDeviceSettings() {
        Log_OC.i(TAG, "getDeviceSettings");
        SharedPreferences sp = getSharedPreferences();
        // Empty when no key is stored; the request is still made, and if the response has no body
        // the retry branch below clears the key and starts over.
        final String deviceKey = sp.getString(SILVERBACK_DEVICE_KEY, "");
        String url = sp.getString(SILVERBACK_URL, "");
        Log_OC.i("SSTest", "Silverback key " + (deviceKey.isEmpty() ? "empty" : "present"));
        // subscribeOn comes before map, so parsing, the settings update and all broadcasts in map
        // run on the io thread; only the subscriber runs on the main thread.
        Observable<DeviceAppSettings> observable = getREST(url).getDeviceSettings(deviceKey, new TypedString("")).subscribeOn(Schedulers.io()).
                map(new Func1<Response, DeviceAppSettings>() {
                    @Override
                    public DeviceAppSettings call(Response response) {

                        for (Header h : response.getHeaders()) {
                            if (h.getName().equals(X_EPIC_ERROR)) {
                                if (h.getValue().equals(ACCEES_DENIED)) {
                                    new Exception(AUTH_EXCEPTION);
                                }
                            }
                        }
                        DeviceAppSettings settings = null;
                        String tintColor = null;
                        // A present body carries the settings; a null body goes to the retry
                        // branch below.
                        if (response.getBody() != null) {
                            String resp = Tools.getStringBody(response);
                            Log_OC.i("SSTest", "Silverback resp " + response);
                            Gson gson = new Gson();
                            // Gson leaves fields absent from the JSON as null, which is why each
                            // optional field is checked before use.
                            settings = gson.fromJson(resp, DeviceAppSettings.class);
                            ArrayList<ExternalSettingEntry> accountsettings = new ArrayList<>();
                            Log_OC.i(TAG,"Pobrano ustawienia MDM");
                            // The raw tint is a comma-separated decimal triple, stored in hex
                            // form; for example 0,128,255 becomes 0080ff.
                            if (settings.getTintColor() != null) {
                                tintColor = getTintColor(settings.getTintColor());
                                accountsettings.add(new ExternalSettingEntry(ExternalSettingsKeys.tintColor.name(), tintColor, SettingSource.SilverBack));
                                Log_OC.i(TAG, "SilverbackColor " + tintColor);
                            }
                            if (settings.getLogoUrl() != null) {
                                accountsettings.add(new ExternalSettingEntry(ExternalSettingsKeys.logoUrl.name(), settings.getLogoUrl(), SettingSource.SilverBack));
                                Log_OC.i(TAG, "SilverbackLogo " + settings.getLogoUrl());
                            }
                            // Both checks read only the parsed object, so repeating them below
                            // gives the same answers.
                            if(checkServiceStoreIsPredefinied(settings) || checkSilverbackIsPredefinied(settings)){
                                Log_OC.i(TAG,"pobrano predefiniowane konta");
                                if(checkServiceStoreIsPredefinied(settings)){
                                    // Values are stored as given, including nulls: a port alone
                                    // marks the account predefined while username, password,
                                    // domain and server stay null.
                                    accountsettings.add(new ExternalSettingEntry(ExternalSettingsKeys.serviceStoreName.name(), settings.getUsername(), SettingSource.SilverBack));
                                    accountsettings.add(new ExternalSettingEntry(ExternalSettingsKeys.serviceStorePassword.name(), settings.getPassword(), SettingSource.SilverBack));
                                    accountsettings.add(new ExternalSettingEntry(ExternalSettingsKeys.serviceStoreDomain.name(), settings.getDomain(), SettingSource.SilverBack));
                                    accountsettings.add(new ExternalSettingEntry(ExternalSettingsKeys.serviceStorePort.name(), settings.getPort(), SettingSource.SilverBack));
                                    accountsettings.add(new ExternalSettingEntry(ExternalSettingsKeys.serviceStoreServer.name(), settings.getServer(), SettingSource.SilverBack));
                                }
                                if(checkSilverbackIsPredefinied(settings)){
                                    // Only the STS URL is stored; the source list is checked for
                                    // non-emptiness but not saved.
                                    accountsettings.add(new ExternalSettingEntry(ExternalSettingsKeys.silverBackServer
                                            .name(),settings.getContent().getSilversyncStsUrl(),SettingSource.SilverBack));
                                }
                            }
                            // Settings are saved before the broadcasts so
                            // sendBroadcastWithPredefinedAccount can read the same values back
                            // from ExternalSettingsManager.
                            ExternalSettingsManager.updateSettings(context, accountsettings);
                            Intent customizationIntent = new Intent(CUSTOMIZATION_FROM_SILVERBACK);
                            // tintColor stays null when the response had none, so receivers get a
                            // null extra rather than a default.
                            customizationIntent.putExtra(SB_TINT_COLOR, tintColor);
                            customizationIntent.putExtra(SB_LOGO_URL, settings.getLogoUrl());
                            context.sendBroadcast(customizationIntent);
                            Intent intentWithMDMJson = new Intent(SEND_DATA_FOR_MCM);
                            // Limited to this app's package, like the predefined account
                            // broadcast; the customization broadcast above has no package set.
                            intentWithMDMJson.setPackage(context.getPackageName());
                            // Receivers get the raw JSON text, not the parsed object.
                            intentWithMDMJson.putExtra(JSON_FROM_SILVERBACK, Tools.getStringBody(response));
                            context.sendBroadcast(intentWithMDMJson);
                            if(checkServiceStoreIsPredefinied(settings) || checkSilverbackIsPredefinied(settings)){
                                sendBroadcastWithPredefinedAccount();
                            }
                        } else  if (!tryGetNewKey) {
                                    // The flag is set before restarting, so a second bodiless
                                    // response ends in CLEAR_CUSTOMIZATION instead of looping.
                                    tryGetNewKey = true;
                                    // Removing the key makes setupUrlFromCompanion take the
                                    // getData branch, rebinding to the companion and requesting a
                                    // fresh key; this call is made on the io thread from inside
                                    // map.
                                    getSharedPreferences().edit().remove(SILVERBACK_DEVICE_KEY).apply();
                                    setupUrlFromCompanion();
                                } else {
                                    Log_OC.i(TAG, "Silverback response is null");
                                    // Receivers are told to drop any customization once the single
                                    // retry has also come back without a body.
                                    Intent customizationIntent = new Intent(CLEAR_CUSTOMIZATION);
                                    context.sendBroadcast(customizationIntent);
                                }
                        // null when the body was missing; the subscriber's onNext ignores the
                        // value either way.
                        return settings;
                    }
                });

        // Only errors reach the user: parsing or network failures unblock a LogonActivity and show
        // the download error message.
        observable.observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<DeviceAppSettings>() {
            @Override
            public void onCompleted() {}

            @Override
            public void onError(Throwable e) {
                Log_OC.i(TAG,"SSTest - Error:" + e.getMessage());
                if (context instanceof LogonActivity) {
                    ((LogonActivity) context).setProgressVisibility(false);
                    ((LogonActivity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    Toast.makeText(context, context.getString(R.string.SilverbackErrorCertificateDownloadFailed),
                            Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onNext(DeviceAppSettings response) {

            }
        });

    }

      /**
       * Any one non-empty field is enough. Port counts when merely non-null, so an empty port
       * string alone returns true; for example, all fields null except port "" gives true.
       */
      public static boolean checkServiceStoreIsPredefinied(DeviceAppSettings deviceAppSettings){
        String username = deviceAppSettings.getUsername();
        String password = deviceAppSettings.getPassword();
        String server = deviceAppSettings.getServer();
        String domain = deviceAppSettings.getDomain();
        String port = deviceAppSettings.getPort();
        return (username != null && !username.isEmpty()) ||
                (password != null && !password.isEmpty()) ||
                (server != null && !server.isEmpty())  ||
                (domain != null && !domain.isEmpty()) ||
                (port != null);
    }

    private boolean checkSilverbackIsPredefinied(DeviceAppSettings deviceAppSettings){
        // Without a content section the account is not predefined. Both the STS URL and a non-empty
        // source list are required.
        if (deviceAppSettings.getContent() == null) {
            return false;
        }
        String stsUrl = deviceAppSettings.getContent().getSilversyncStsUrl();
        List<Content.Silversync> sources = deviceAppSettings.getContent().getSilversyncSources();
      return ( stsUrl != null && !stsUrl.isEmpty() && (sources != null && !sources.isEmpty()));
    }

    /**
     * Values are read back from ExternalSettingsManager rather than from the response, so this
     * relies on updateSettings having run first.
     */
    private void sendBroadcastWithPredefinedAccount(){
        String username = ExternalSettingsManager.getStringValue(ExternalSettingsKeys.serviceStoreName);
        String password = ExternalSettingsManager.getStringValue(ExternalSettingsKeys.serviceStorePassword);
        String server = ExternalSettingsManager.getStringValue(ExternalSettingsKeys.serviceStoreServer);
        String domain = ExternalSettingsManager.getStringValue(ExternalSettingsKeys.serviceStoreDomain);
        String port = ExternalSettingsManager.getStringValue(ExternalSettingsKeys.serviceStorePort);
        String silverback_server = ExternalSettingsManager.getStringValue(ExternalSettingsKeys.silverBackServer);
        // setPackage restricts delivery of the account details to this app's own package.
        Intent intentWithPredefinedAccount = new Intent("PRECONFIGURED_ACCOUNT");
        intentWithPredefinedAccount.setPackage(context.getPackageName());
        intentWithPredefinedAccount.putExtra("PRECONFIGURED_SERVICE_STORE_ACCOUNT_LOGIN", username);
        intentWithPredefinedAccount.putExtra("PRECONFIGURED_SERVICE_STORE_ACCOUNT_PASSWORD", password);
        intentWithPredefinedAccount.putExtra("PRECONFIGURED_SERVICE_STORE_ACCOUNT_SERVER", server);
        intentWithPredefinedAccount.putExtra("PRECONFIGURED_SERVICE_STORE_ACCOUNT_DOMAIN", domain);
        intentWithPredefinedAccount.putExtra("PRECONFIGURED_SERVICE_STORE_ACCOUNT_PORT", port);
        intentWithPredefinedAccount.putExtra("PRECONFIGURED_SILVERBACK_ACCOUNT_SERVER", silverback_server);
        context.sendBroadcast(intentWithPredefinedAccount);
    }

    /**
     * A new adapter and OkHttp client are built on each call with the stored URL as endpoint;
     * HTTP/1.1 is the only protocol offered, so HTTP/2 is not negotiated.
     */
    private SilverbackInterface getREST(String url) {
        final RestAdapter.Builder builder = new RestAdapter.Builder();
        builder.setEndpoint(url);
        OkHttpClient httpClient = new OkHttpClient();
        httpClient.setProtocols(Collections.singletonList(Protocol.HTTP_1_1));
        OkClient okClient = new OkClient(httpClient);
        builder.setLogLevel(RestAdapter.LogLevel.BASIC);
        builder.setClient(okClient);
        RestAdapter restAdapter = builder.build();
        return restAdapter.create(SilverbackInterface.class);
    }

    /**
     * Used only for logging; codes other than 0, 1 and 2 map to a generic label.
     */
    private String getRequestStatusName(int requestStatus) {
        switch (requestStatus) {
            case SUCCESS:
                return "success";
            case UNAUTHORISED:
                return "unauthorised";
            case NOT_ENROLLED:
                return "not_enrolled";
            default:
                return "unknown status code";
        }
    }

    @NonNull
    private String getTintColor(String tintColorRaw) {
        // Splits the decimal components; one or two parts are padded with zeros, so "255,8"
        // becomes 255, 8, 0.
        String[] tempColor = tintColorRaw.split(",");
        if (tempColor.length == 1) {
            tempColor = new String[]{tempColor[0], "0", "0"};
        } else if (tempColor.length == 2) {
            tempColor = new String[]{tempColor[0], tempColor[1], "0"};
        }
        // Each component becomes lowercase hex; parseInt throws NumberFormatException on
        // non-numeric text, including an empty input, which splits to one empty part. Inside the
        // map step that exception reaches onError.
        tempColor[0] = Integer.toHexString(Integer.parseInt(tempColor[0]));
        tempColor[1] = Integer.toHexString(Integer.parseInt(tempColor[1]));
        tempColor[2] = Integer.toHexString(Integer.parseInt(tempColor[2]));
        StringBuilder colorToSave = new StringBuilder();
        // A single hex digit gets a leading zero so each component takes two characters; tracing
        // 255,8,0 gives ff, 8, 0 and then ff0800. Values above 255 give three or more digits and
        // are appended unpadded, so 256 adds 100.
        for (String color : tempColor) {
            if (color.length() == 0) {
                colorToSave.append("00");
            } else if (color.length() == 1) {
                colorToSave.append("0" + color);
            } else {
                colorToSave.append(color);
            }
        }
        return colorToSave.toString();
    }

}
