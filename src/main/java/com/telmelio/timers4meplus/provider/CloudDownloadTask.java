/*
 * Downloads one cloud file by UUID in the background and saves it locally, holding a partial wake
 * lock for the whole task. onPreExecute acquires the lock, doInBackground asks the shared Everlive
 * client from CloudBackupAndRestoreActivity for the file and records a result text in message, and
 * onPostExecute releases the lock and reports that text through a notification and a toast.
 */
package com.telmelio.timers4meplus.provider;

import android.content.Context;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.util.Log;
import android.widget.Toast;

import com.telmelio.timers4meplus.R;
import com.telmelio.timers4meplus.activity.CloudBackupAndRestoreActivity;
import com.telerik.everlive.sdk.core.model.system.DownloadedFile;
import com.telerik.everlive.sdk.core.result.RequestResult;
import com.telerik.everlive.sdk.core.result.RequestResultCallbackAction;

import java.util.UUID;

public class CloudDownloadTask extends AsyncTask<String, Void, String> {
    private Context context;
    private PowerManager.WakeLock mWakeLock;
    /**
     * Set only inside the download callback; it stays null if no callback ran or an exception was
     * thrown first.
     */
    private String message = null;
    public CloudDownloadTask(Context context){
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
        mWakeLock.acquire();
    }

    @Override
    protected String doInBackground(String... s) {
        try {
            // s[0] must be a UUID string; a malformed one throws, the catch below swallows it, and
            // the task returns null.
            final UUID id = UUID.fromString(s[0]);
            Log.i("TAG", "id  " + id);

            CloudBackupAndRestoreActivity.getEverliveApp().getConnectionSettings().setUseHttps(true);
            CloudBackupAndRestoreActivity.getEverliveApp().workWith().files().download(id).execute(new RequestResultCallbackAction() {
                @Override
                public void invoke(RequestResult requestResult) {
                    DownloadedFile df = (DownloadedFile) requestResult.getValue();

                    if (df != null) {
                        if (requestResult.getSuccess()) {
                            Log.i("TAG", "request success");
                            // The actual file name sits between the quotes after "=" and before ";"
                            CloudBackupAndRestore.saveFile(df.getFileName().substring(df.getFileName().indexOf("=") + 2, df.getFileName().indexOf(";") - 1), df.getInputStream(), !df.getFileName().contains("db") ? 1 : 0, context);
                            message = "download " + df.getFileName().substring(df.getFileName().indexOf("=") + 2, df.getFileName().indexOf(";") - 1) + " success";
                        } else {
                            Log.i("TAG", "request fail");
                            message = "download fail:" + requestResult.getError().getMessage();
                        }

                    } else {
                        Log.i("TAG", "df null");
                        message = "download fail:" + requestResult.getError().getMessage();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns whatever message holds when execute returns.
        return message;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // Pairs with the acquire in onPreExecute and runs on every outcome.
        mWakeLock.release();
        if(null!=s){
            // Success is detected only by the word "success" in the text built in doInBackground.
            if(s.contains("success")){
                CloudBackupAndRestore.addCloudNotification(context.getString(R.string.restore_finish),context);
            }else{
                CloudBackupAndRestore.addCloudNotification(context.getString(R.string.download_fail),context);
            }
            Toast.makeText(context,s,Toast.LENGTH_SHORT).show();

        } else{
            CloudBackupAndRestore.addCloudNotification(context.getString(R.string.download_fail),context);
            Toast.makeText(context,"download failed",Toast.LENGTH_SHORT).show();

        }

    }
}
