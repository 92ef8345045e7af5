/*
 * A checked exception that carries a server error message. hasError throws it when a response
 * object has a Code key, taking the text from Message inside the JSON string stored under Details.
 */
package pl.dorvovio.matrix.services;

import org.json.JSONException;
import org.json.JSONObject;

public class LogonErrorException extends Exception
{
    public LogonErrorException(String detailMessage)
    {
        super(detailMessage);
    }

    public static void hasError(String string)throws LogonErrorException
    {
        JSONObject obj = null;
        // Null input returns normally. Malformed JSON, or a missing Details or Message, is printed
        // and swallowed, so only a complete error object throws.
        if (string != null)
        {
            try
            {
                obj = new JSONObject(string);
                if(obj.has("Code"))
                {
                    JSONObject details = new JSONObject(obj.getString("Details"));
                    throw new LogonErrorException(details.getString("Message"));
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }
}
