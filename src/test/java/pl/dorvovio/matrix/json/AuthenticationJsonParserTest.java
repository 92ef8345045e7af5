package pl.dorvovio.matrix.json;

import static org.junit.Assert.assertEquals;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pl.dorvovio.matrix.services.news.NewsFacebookTwitterAuthenticationData;

/** The news job reads its Twitter and Facebook keys from the user's configuration row. */
@RunWith(RobolectricTestRunner.class)
public class AuthenticationJsonParserTest {

    @Test
    public void readsTheKeysOfTheFirstRow() throws JSONException {
        NewsFacebookTwitterAuthenticationData data = AuthenticationJsonParser.fitchTwitterData(
                "[{\"IAStwitterAccessToken\":\"at\",\"IAStwitterAccessSecret\":\"as\",\"IAStwitterConsumerKey\":\"ck\","
                        + "\"IAStwitterConsumerSecret\":\"cs\",\"IAStwitterAlias\":\"corp\",\"IASfacebookAccessToken\":\"fb\"},"
                        + "{\"IAStwitterAlias\":\"second\"}]");
        assertEquals("at", data.getTwitterAccessKey());
        assertEquals("as", data.getTwitterAccessSecret());
        assertEquals("ck", data.getTwitterConsumerKey());
        assertEquals("cs", data.getTwitterConsumerSecret());
        assertEquals("corp", data.getTwitterUserPage());
        assertEquals("fb", data.getFacebookAccessToken());
    }

    @Test(expected = JSONException.class)
    public void aRowWithoutAKeyIsRefused() throws JSONException {
        AuthenticationJsonParser.fitchTwitterData("[{\"IAStwitterAlias\":\"corp\"}]");
    }
}
