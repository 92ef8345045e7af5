/*
 * Reads Twitter and Facebook credentials from the first object of a JSON array into a
 * NewsFacebookTwitterAuthenticationData.
 */
package pl.dorvovio.matrix.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.dorvovio.matrix.services.news.NewsFacebookTwitterAuthenticationData;

public class AuthenticationJsonParser {

    public static NewsFacebookTwitterAuthenticationData fitchTwitterData(
            String jsonString) throws JSONException {
        JSONArray twitterArray = new JSONArray(jsonString);
        // Only element 0 is read; an empty array or a string that is not an array makes org.json
        // throw a JSONException, which propagates to the caller.
        JSONObject twitterObject = twitterArray.getJSONObject(0);

        NewsFacebookTwitterAuthenticationData twitterConfig = new NewsFacebookTwitterAuthenticationData();
        // getString throws JSONException when a key is absent, so all six keys must be present
        // before any result is returned.
        twitterConfig.setTwitterAccessKey(twitterObject.getString("IAStwitterAccessToken"));
        twitterConfig.setTwitterAccessSecret(twitterObject.getString("IAStwitterAccessSecret"));
        twitterConfig.setTwitterConsumerKey(twitterObject.getString("IAStwitterConsumerKey"));
        twitterConfig.setTwitterConsumerSecret(twitterObject.getString("IAStwitterConsumerSecret"));
        twitterConfig.setTwitterUserPage(twitterObject.getString("IAStwitterAlias"));
        twitterConfig.setFacebookAccessToken(twitterObject.getString("IASfacebookAccessToken"));
        return twitterConfig;
    }

}
