/*
 * Helpers for the cloud-site client: they map a site type to its logo drawable, build and parse
 * string item ids, turn Retrofit response bodies into text, error objects and Item models, and
 * write downloaded streams to disk. Item ids have the layout prefix/siteId/path, so
 * getSiteIdFromItemId depends on the layout that generateItemId writes. convertToString is the
 * shared step that reads a body for the error parser and for the Box and OneDrive item parsers,
 * and it expects the body to be a TypedByteArray.
 */
package com.cyravia.mcm.utils;

import android.annotation.TargetApi;
import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cyravia.mcm.R;
import com.cyravia.mcm.model.Item;
import com.cyravia.mcm.model.Site;
import com.cyravia.mcm.rest.pojo.google_drive.File;
import com.brivivel.android.lib.common.utils.Log_OC;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedInput;

public class Rest {

    /**
     * First segment of every id built by generateItemId; getSiteIdFromItemId reads the segment
     * right after it.
     */
    private static final String PREFIX_ID = "MCM";

    /**
     * Listed types get their own logo and any other type gets the SharePoint logo, so the -1
     * starting value is never returned; a null type throws NullPointerException at the switch.
     */
    public static int getDrawableByType(Site.Type type) {
        int imageId = -1;
        switch (type) {
            case SHAREPOINT2010:
                imageId = R.drawable.logo_sharepoint_2010;
                break;
            case SHAREPOINT2013:
                imageId = R.drawable.logo_sharepoint;
                break;
            case SILVERSYNC:
                imageId = R.drawable.logo_silversync;
                break;
            case DROPBOX:
                imageId = R.drawable.logo_dropbox;
                break;
            case GOOGLEDRIVE:
                imageId = R.drawable.logo_google_drive;
                break;
            case BOX:
                imageId = R.drawable.logo_box;
                break;
            case ONEDRIVE:
                imageId = R.drawable.logo_onedrive;
                break;
            case OWNCLOUD:
                imageId = R.drawable.logo_owncloud;
                break;
            case WEBDAV:
                imageId = R.drawable.logo_webdav;
                break;
            default:
                imageId = R.drawable.logo_sharepoint;
                break;
        }
        return imageId;
    }

    /**
     * Example: siteId 3 with "docs/a.txt" gives "MCM/3/docs/a.txt", and "/docs/a.txt" gives the
     * same id because the slash is added only when the path lacks one; a null path throws
     * NullPointerException.
     */
    public static String generateItemId(int siteId, String serverPath) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(PREFIX_ID).append("/");
        stringBuilder.append(siteId);
        if (!serverPath.startsWith("/")) {
            stringBuilder.append("/");
        }
        stringBuilder.append(serverPath);
        return stringBuilder.toString();
    }

    /**
     * Splitting "MCM/3/docs/a.txt" on "/" gives ["MCM", "3", "docs", "a.txt"], so index 1 is the
     * site id 3; an id without a slash throws ArrayIndexOutOfBoundsException and a non-numeric
     * segment throws NumberFormatException.
     */
    public static int getSiteIdFromItemId (String itemId) {
        String[] idArray = itemId.split("/");
        return Integer.parseInt(idArray[1]);
    }

    public static String convertToString(TypedInput body) {
        // Any other TypedInput implementation makes this cast throw ClassCastException.
        byte[] bytes = ((TypedByteArray) body).getBytes();
        // The bytes are decoded with the platform default charset.
        return new String(bytes);
    }

    /**
     * Reads the status code and the first "m:message" element from an XML error body. A missing
     * response gives code -1. Parse failures also give -1, and a body without "m:message" gives
     * the status code with an empty message.
     */
    public static Error getErrorFromRetrofitError(RetrofitError re) {

        Error errorObj = null;
        Response r = re.getResponse();
        if (r != null) {
            String content = convertToString(r.getBody());
            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                try {
                    // With DOCTYPE declarations refused, a body that carries one fails to parse
                    // and falls into the -1 branch below.
                    factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                } catch (ParserConfigurationException ignored) {
                    // parser does not support this feature
                }
                DocumentBuilder builder = factory.newDocumentBuilder();
                InputSource is = new InputSource(new ByteArrayInputStream(content.getBytes()));
                Document doc = builder.parse(is);

                // The code comes from the HTTP status line, not from the XML body.
                int errorCode = r.getStatus();
                // The factory is not namespace-aware by default, so this matches the literal tag
                // name "m:message"; item(0) returns null when nothing matches.
                org.w3c.dom.Node messageNode = doc.getElementsByTagName("m:message").item(0);
                String errorMessageString = messageNode != null ? messageNode.getTextContent() : "";

                Log_OC.e("RetrofitError", "Error: " + errorCode + "\t" + "Message: " + errorMessageString);

                errorObj = new Error(errorCode, errorMessageString);

            } catch (SAXException | IOException | ParserConfigurationException e) {
                e.printStackTrace();
                errorObj = new Error(-1, "Exception thrown error");
            }
        } else {
            errorObj = new Error(-1, "Null object reference error");
        }
        return errorObj;
    }

    /**
     * Copies the stream to path in 4096-byte chunks. The output stream is closed by
     * try-with-resources, but the input stream is left open for the caller. Write errors are
     * printed, the partial file is deleted and the IOException is rethrown to the caller.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void saveBytesToFile(InputStream is, String path) throws IOException {
        try (FileOutputStream fileOutputStream = new FileOutputStream(path)) {
            // Each read may fill less than the buffer, so only the first len bytes are written.
            byte[] buff = new byte[4096];
            int len = 0;
            //read from is to buffer
            while((len = is.read(buff))!= -1) {
                fileOutputStream.write(buff, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Try-with-resources closes the stream before this catch runs, so the delete acts on a
            // closed file; it also runs when opening the file itself failed.
            new java.io.File(path).delete();
            throw e;
        }
    }

    /**
     * Only Box, Google Drive and OneDrive site type values are handled; any other value returns
     * null. Box and OneDrive bodies missing "id" or "name" also return null, while the Google
     * Drive branch has no catch, so a Gson parse failure propagates.
     */
    public static Item getItemFromResponse(Response response, int siteType) {

        Item item = null;
        if (siteType == Site.Type.BOX.getValue()) {

            item = new Item();
            TypedInput typedInput = response.getBody();
            String responseString = convertToString(typedInput);

            try {
                JSONObject jsonObject = new JSONObject(responseString);
                String itemId = jsonObject.getString("id");
                String itemName = jsonObject.getString("name");

                JSONObject pathObject = jsonObject.getJSONObject("path_collection");
                JSONArray jsonArray = pathObject.getJSONArray("entries");

                // Entry 0 is skipped. Example: entries [e0, "a", "b"] builds "/" then "//a" then
                // "//a/b", and the replace below turns it into "/a/b"; with one or zero entries
                // the path stays "/".
                String serverPath = "/";
                if (jsonArray.length() > 1) {
                    for (int i = 1; i < jsonArray.length(); i++) {
                        serverPath += "/" + jsonArray.getString(i);
                    }
                }
                // Only the leading doubled slash comes from the loop above.
                serverPath = serverPath.replace("//", "/");

                item.setItemId(itemId);
                item.setServerPath(serverPath);
                item.setName(itemName);
            } catch (JSONException e) {
                item = null;
            }
        } else if (siteType == Site.Type.GOOGLEDRIVE.getValue()) {

            item = new Item();
            Gson gson = new Gson();
            java.lang.reflect.Type collectionType = new TypeToken<File>(){}.getType();
            // This branch reads the body through Tools.getStringBody instead of convertToString,
            // and sets no server path, as does the OneDrive branch.
            File googleFile = gson.fromJson(Tools.getStringBody(response), collectionType);
            item.setItemId(googleFile.getId());
            item.setName(googleFile.getTitle());

        } else if (siteType == Site.Type.ONEDRIVE.getValue()) {
            item = new Item();
            TypedInput typedInput = response.getBody();
            String responseString = convertToString(typedInput);

            try {
                JSONObject jsonObject = new JSONObject(responseString);
                String itemId = jsonObject.getString("id");
                String itemName = jsonObject.getString("name");

                item.setItemId(itemId);
                item.setName(itemName);
            } catch (JSONException e) {
                item = null;
            }
        }
        return item;
    }

    /**
     * Holds an HTTP status, or -1 when no response or no parsable body was available, with its
     * message.
     */
    public static class Error{
        int code;
        String message;

        public Error(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }
}
