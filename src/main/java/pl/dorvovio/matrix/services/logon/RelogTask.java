/*
 * Re-authenticates in the background, taking the user id, account name and domain from the
 * user-info JSON, then checks that the server meets a minimum version read from resources. Any
 * failure cancels the task. The returned LogonResult is marked successful only when every step has
 * passed. Maintenance is recorded in its own flag, and other failures in the inherited exception
 * field.
 */
package pl.dorvovio.matrix.services.logon;

import android.content.Context;

import com.cyravia.m42mobile.R;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

import pl.dorvovio.matrix.io.net.CallbackAsyncTask;
import pl.dorvovio.matrix.model.logon.LogonResult;
import pl.dorvovio.matrix.services.MaintenanceException;

public class RelogTask extends CallbackAsyncTask<Void, Object, LogonResult> {

    private Context context = null;
    private boolean maintenanceMode;
    public static final String USER_ID = "UserFragmentId";
    public RelogTask(Callback<LogonResult> callback, ErrorListener errorListener, Context context) {
        super(callback, errorListener);
        this.context=context;
    }


    @Override
    protected LogonResult doInBackground(Void... params) {
        LoginClient client= new LoginClient(context);
        LogonResult result = new LogonResult();
        try{
            String logonData = client.getUserInfo();
            // A response that is literally "Auth" is turned into a failure here.
            if("Auth".equals(logonData) ){
                throw new Exception(logonData);
            }
            MaintenanceException.isMaintenanceMode(logonData);
            ObjectMapper mapper = new ObjectMapper();
            JsonNode root = mapper.readTree(logonData);
            // findValue searches the whole tree; a missing field gives null, so asText throws and
            // the generic catch cancels the task.
            JsonNode userId = root.findValue(USER_ID);
            JsonNode userName = root.findValue("AccountName");
            JsonNode userDomain = root.findValue("Domain");
            result.setUserID(userId.asText());
            result.setName(userName.asText());
            result.setDomain(userDomain.asText());
            // getServerVersion returns error text instead of throwing. Such text fails to parse in
            // checkServerVersion, and the task is cancelled.
            String serverVersionJson = client.getServerVersion();
            checkServerVersion(serverVersionJson);
            result.setSuccess(true);
        }catch (MaintenanceException e){
            cancel(true);
            maintenanceMode = true;
        } catch (Exception e) {
            this.exception=e;
            e.printStackTrace();
            cancel(true);
        }
        return result;
    }

    private void checkServerVersion(String json) throws Exception {
        int[] minimumVersion = context.getResources().getIntArray(R.array.min_version);
        String[] splitedVersionNumber = json.replace("\"", "").split("\\.");
        int[] serverVersion = new int[4];
        for(int i =0; i< splitedVersionNumber.length; i++){
            serverVersion[i]=Integer.parseInt(splitedVersionNumber[i]);
        }
        long server = (long)(Math.pow(10, 18)*serverVersion[0]+
                Math.pow(10, 12)*serverVersion[1]+
                Math.pow(10, 6)*serverVersion[2]+
                serverVersion[3]);
        long minimum = (long)(Math.pow(10, 18)*minimumVersion[0]+
                Math.pow(10, 12)*minimumVersion[1]+
                Math.pow(10, 6)*minimumVersion[2]+
                minimumVersion[3]);
        if(minimum>server){
            throw new Exception("OLD");
        }
    }



}
