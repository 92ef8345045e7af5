/*
 * Refreshes the workspace account's list of applications from a server. A device token is
 * exchanged for an access token, which then authorizes a request for the session's applications.
 * Each JSON item is copied into the app's Application model, and the result replaces the
 * applications held by the Workspace account. A broadcast then tells listeners that the list
 * changed. Network calls run on the io scheduler and failures are only logged.
 */
package pl.dorvovio.matrix.view.fragments.logon.my_workspace;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.brivivel.android.lib.common.utils.Log_OC;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import pl.dorvovio.matrix.dataManagement.accountManagement.AccountsService;
import pl.dorvovio.matrix.model.account.AccountType;
import pl.dorvovio.matrix.model.account.WorkspaceAccount;
import pl.dorvovio.matrix.model.account.workspace.Application;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class MyWorkspaceAppsTools {
    public MyWorkspaceAppsTools() {
    }

    /**
     * Entry point: chains the token exchange and the application fetch, then stores the result.
     * The caller needs only the Context for the broadcast and the stored device token.
     */
    public void getAllApplications(final Context c, String deviceToken) {
        getAllApplications(deviceToken).map(new Func1<List<Application>, Object>() {
            @Override
            public Object call(List<Application> applications) {
                // This map runs on the io thread because observeOn is applied after it. The
                // account is looked up only once the list has arrived, so a Workspace account
                // added or removed meanwhile is seen.
                WorkspaceAccount w = (WorkspaceAccount) AccountsService.getAccount(AccountType.Workspace);
                if (w != null) {
                    // A fresh list is set before adding, so the result replaces the stored
                    // applications instead of being appended to them. An empty result clears them.
                    w.setApplications(new ArrayList<Application>());
                    w.getApplications().addAll(applications);
                }
                // Sent with the global sendBroadcast, not LocalBroadcastManager. It goes out even
                // when no Workspace account exists.
                Intent intent = new Intent("mws_favorite_apps_widget_refreshed");
                c.sendBroadcast(intent);
                return null;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
            // The map already did the work and emits null, so onNext has nothing left to do.
            @Override
            public void call(Object o) {
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable e) {
                // Failures from the token exchange or from parsing end here as a log line; the
                // stored applications stay as they were.
                Log_OC.e("MWS_Apps", "Something goes wrong: " + e.getMessage());
            }
        });
    }

    /**
     * Builds the cold chain: nothing is sent until subscribe is called. The access token from
     * getAccessToken is passed to flatMap, which runs the authorized applications request.
     */
    private Observable<List<Application>> getAllApplications(String deviceToken) {
        // Identity map: the token passes through unchanged.
        return getAccessToken(deviceToken).map(new Func1<String, String>() {
            @Override
            public String call(String newToken) {
                return newToken;
            }
        }).flatMap(new Func1<String, Observable<List<Application>>>() {
            @Override
            public Observable<List<Application>> call(final String token) {

                return Observable.create(new Observable.OnSubscribe<List<Application>>() {
                    @Override
                    public void call(Subscriber<? super List<Application>> subscriber) {

                        try {
                            // Runs synchronously with execute(), so it blocks the io scheduler
                            // thread that subscribeOn supplied.
                            OkHttpClient client = new OkHttpClient();
                            Request.Builder formBody = new Request.Builder().url("https://apps-api.example/api/session/applications").header("Authorization", "Bearer " + token);


                            Response response = client.newCall(formBody.build()).execute();

                            List<Application> applicationList = new ArrayList<>();
                            // Only status 401 is treated as a rejected token: it is logged and an
                            // empty list is emitted. Any other status has its body parsed, so an
                            // error body that is not a JSON array fails in fromJson and goes to
                            // onError.
                            if (response.code() != 401) {
                                String allApplicationJson = response.body().string();
                                Gson gson = new Gson();

                                Type listType = new TypeToken<ArrayList<pl.dorvovio.matrix.view.fragments.logon.my_workspace.pojo.Application>>() {
                                }.getType();
                                List<pl.dorvovio.matrix.view.fragments.logon.my_workspace.pojo.Application> allApplicationsJson;
                                try {
                                    // gson returns null for an empty body, which is sent to
                                    // onError below.
                                    allApplicationsJson = gson.fromJson(allApplicationJson, listType);
                                } catch (JsonSyntaxException e) {
                                    Log_OC.e("MWS_Apps", "Something goes wrong: " +
                                            "code: " + response.code() + ", response: " + allApplicationJson);
                                    // Malformed JSON is sent to onError, so the account keeps
                                    // its stored applications.
                                    subscriber.onError(e);
                                    return;
                                }
                                if (allApplicationsJson == null) {
                                    subscriber.onError(new JsonSyntaxException("Empty response, code: " + response.code()));
                                    return;
                                }

                                // Each item is copied field by field from the Gson type into the
                                // model Application, keeping the server's order.
                                for (pl.dorvovio.matrix.view.fragments.logon.my_workspace.pojo.Application appPojo : allApplicationsJson) {
                                    Application app = new Application();
                                    app.setFavorite(appPojo.getFavorite());
                                    app.setOrder(appPojo.getOrder());
                                    app.setOwnership(appPojo.getOwnership());
                                    app.setEnterpriseFavorite(appPojo.getEnterpriseFavorite());
                                    app.setEnterpriseHidden(appPojo.getEnterpriseHidden());
                                    app.setSupportedAuthorizationMethods(appPojo.getSupportedAuthorizationMethods());
                                    app.setCategory(appPojo.getCategory());
                                    app.setCompileable(appPojo.getCompileable());
                                    app.setCached(appPojo.getCached());
                                    app.setId(appPojo.getId());
                                    app.setName(appPojo.getName());
                                    app.setDescription(appPojo.getDescription());
                                    app.setIcon(appPojo.getIcon());
                                    app.setLaunchUri(appPojo.getLaunchUri());
                                    app.setLauncherUri(appPojo.getLauncherUri());
                                    app.setAllowedToLaunch(appPojo.getAllowedToLaunch());
                                    app.setApplicationSource(appPojo.getApplicationSource());
                                    applicationList.add(app);
                                }
                            } else {
                                Log_OC.e("MWS_Apps", "Something goes wrong: " +
                                        "code: " + response.code() + ", message: " + response.message());
                            }

                            // Reached for a parsed list and for a 401; in the 401 case the empty
                            // list clears the account's applications.
                            subscriber.onNext(applicationList);
                            subscriber.onCompleted();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });

            }
        });
    }

    /**
     * Exchanges the device token for a short-lived access token, sent as a Bearer header. It emits
     * one string or an error.
     */
    private Observable<String> getAccessToken(final String deviceToken) {
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {

                try {

                    OkHttpClient client = new OkHttpClient();
                    Request.Builder formBody = new Request.Builder().url("https://auth-api.example/api/session/tokens/exchange").header("Authorization", "Bearer " + deviceToken);


                    Response response = client.newCall(formBody.build()).execute();
                    String t = response.body().string();


                    // The token is read from the RawToken field. A body that is not JSON, or one
                    // without that field, throws JSONException, which goes to onError, and the
                    // applications request is then never made.
                    String accessToken = new JSONObject(t).getString("RawToken");

                    subscriber.onNext(accessToken);
                    subscriber.onCompleted();

                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }
            }
        });
    }
}
