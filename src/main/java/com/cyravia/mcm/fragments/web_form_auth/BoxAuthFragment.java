package com.cyravia.mcm.fragments.web_form_auth;

import com.cyravia.mcm.model.BoxSite;
import com.cyravia.mcm.model.Site;
import com.cyravia.mcm.rest.box.BoxConstants;
import com.cyravia.mcm.rest.box.BoxInterface;
import com.cyravia.mcm.rest.pojo.box.Oauth;
import com.cyravia.mcm.utils.realm.RealmConfig;

import io.realm.Realm;

import retrofit.RestAdapter;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Box sign-in: Box's authorize page, then the code of the redirect exchanged at
 * https://api.box.com/oauth2/token (BoxInterface.oauth) for the access and refresh tokens.
 */
public class BoxAuthFragment extends WebViewAuthFragment {
    public static final String AUTHORIZE_URL = "https://account.box.com/api/oauth2/authorize";

    public static BoxAuthFragment newInstance() {
        return new BoxAuthFragment();
    }

    @Override
    protected String getAuthorizationUrl() {
        return AUTHORIZE_URL + "?response_type=code&client_id=" + urlEncode(BoxConstants.CLIENT_ID)
                + "&redirect_uri=" + urlEncode(BoxConstants.REDIRECT_URL) + "&state=" + siteId;
    }

    @Override
    protected String getRedirectUrl() {
        return BoxConstants.REDIRECT_URL;
    }

    @Override
    protected void exchangeCode(String code) {
        BoxInterface service = new RestAdapter.Builder().setEndpoint(BoxConstants.API_BOX).build().create(BoxInterface.class);
        service.oauth("authorization_code", code, BoxConstants.CLIENT_ID, BoxConstants.CLIENT_SECRET, BoxConstants.REDIRECT_URL)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Oauth>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        onAuthorizationFailed(e.getMessage());
                    }

                    @Override
                    public void onNext(Oauth oauth) {
                        if (getActivity() == null) {
                            return;
                        }
                        Realm realm = Realm.getInstance(RealmConfig.getConfig(getActivity()));
                        Site stored = getStoredSite(realm);
                        if (stored != null) {
                            realm.beginTransaction();
                            if (stored.getBoxSite() == null) {
                                stored.setBoxSite(new BoxSite());
                            }
                            stored.getBoxSite().setAccessToken(oauth.getAccessToken());
                            stored.getBoxSite().setRefreshToken(oauth.getRefreshToken());
                            realm.copyToRealmOrUpdate(stored);
                            realm.commitTransaction();
                        }
                        realm.close();
                        onAuthorized();
                    }
                });
    }
}
