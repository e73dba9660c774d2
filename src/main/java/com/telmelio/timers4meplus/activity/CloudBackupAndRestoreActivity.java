/*
 * Lets the user sign in with Facebook or a Microsoft Live account, then passes that account's
 * email to CloudBackupAndRestore.isExistInCloud to run a backup or a restore, as chosen by the
 * intent extra mIsBackUp. Clicking a login button hides both buttons, calls startLog and starts
 * that provider's sign-in. The provider callbacks then write progress text into the static logS. A
 * one-second Timer posts message 1 to mHandler on the main thread, which merges logS into the
 * loginLog view. Once the log holds a line starting with "end", the handler stops the timer, hides
 * the progress bar and shows the buttons again.
 */
package com.telmelio.timers4meplus.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.githang.statusbar.StatusBarCompat;
import com.telmelio.timers4meplus.R;
import com.telmelio.timers4meplus.Timers4MePlus;
import com.telmelio.timers4meplus.provider.CloudBackupAndRestore;
import com.telmelio.timers4meplus.publicfunction.ThemeSettings;
import com.microsoft.live.LiveAuthClient;
import com.microsoft.live.LiveAuthException;
import com.microsoft.live.LiveAuthListener;
import com.microsoft.live.LiveConnectClient;
import com.microsoft.live.LiveConnectSession;
import com.microsoft.live.LiveOperation;
import com.microsoft.live.LiveOperationException;
import com.microsoft.live.LiveOperationListener;
import com.microsoft.live.LiveStatus;

import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Registered in onCreate as the click listener of both login buttons; onClick tells them apart by
 * view id.
 */
public class CloudBackupAndRestoreActivity extends AppCompatActivity implements
        View.OnClickListener {


    /**
     * Running log shown to the user. Its whole text is compared against logS on every tick, so any
     * text put here directly also changes how the next message is merged.
     */
    private TextView loginLog;
    /**
     * Next message the one-second timer merges into loginLog. A line starting with "end" finishes
     * the run on the next tick, so progress text must not start a line with it before the work
     * is done.
     */
    public static String logS;

    private static final int REQUEST_CODE_PICK_ACCOUNT = 1000;

    private static final String SCOPE = "oauth2:https://www.googleapis.com/auth/userinfo.profile";

    private static final int REQUEST_CODE_RECOVER_FROM_AUTH_ERROR = 1001;

    private static final int REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR = 1002;

    public static final int REQUEST_CODE_RESOLVE_ERR = 9000;

    /**
     * Static handle to the app's private preferences under Timers4MePlus.PREFS_NAME. It is null
     * until onCreate has run once, and onCreate reads the cached account names from it.
     */
    public static SharedPreferences saveData;

    private ProgressBar loginBar;
    private Handler mHandler;
    /**
     * Created in onCreate as well as in startLog, so onBackPressed always has a timer to cancel.
     * The false argument makes its thread a non-daemon thread.
     */
    private Timer mTimer;
    /**
     * True while no run is in progress; onClick refuses to start a login while it is false. Each
     * timer tick sets it to false, and the end marker sets it back to true.
     */
    private boolean isFinish = true;


    /**
     * Static, argument-free overload next to Context.getSharedPreferences(String, int). It returns
     * whatever onCreate last stored, so it returns null before the first onCreate.
     */
    public static SharedPreferences getSharedPreferences() {
        return saveData;
    }

    private ApplicationInfo mAppInfo;

    /**
     * Set in onCreate from the intent extra of the same name, and true when the extra is absent.
     * It picks the title, the log texts and the second argument passed to isExistInCloud.
     */
    public static boolean mIsBackUp;


    private Button mLoginFaceBook;
    private Button mLoginLiveID;

    //LiveAuthClient用来登陆获取token
    private LiveAuthClient auth;
    private LiveConnectClient client;

    private CallbackManager mCallbackManager;

    /**
     * Static, and replaced by a new instance bound to this activity on each onCreate.
     */
    private static CloudBackupAndRestore mCloudBackupAndRestore;
    //获取到的facebook的token
    private AccessToken accessToken;

    private String mEmail;

    private String mFaceBookEmail;
    private String mLiveEmail;


    /**
     * Returns false both when there is no active network and when the active one is not connected,
     * so a null NetworkInfo never reaches isConnected.
     */
    private boolean isDeviceOnline() {
        //获取网络信息的管理者
        ConnectivityManager connMgr = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);

        //获取当前网络信息
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

        //判断是否有网络
        return (networkInfo != null && networkInfo.isConnected());
    }


    /**
     * Passes the raw Facebook token string to CognitoClientManager.addLogins under the provider
     * key graph.facebook.com. The token must be non-null, because getToken is called on it
     * directly.
     */
    private void setFacebookSession(AccessToken token) {
        String facebookToken = token.getToken();
        Log.i("TAG", "facebook token set");

        CognitoClientManager.addLogins("graph.facebook.com", facebookToken);

    }

    /**
     * Resets the log view and logS, then starts a fresh one-second timer whose task only posts
     * message 1; all view updates happen in mHandler on the main thread.
     */
    private void startLog() {
        loginBar.setVisibility(View.VISIBLE);
        loginLog.setVisibility(View.VISIBLE);
        loginLog.setText("---log---");
        logS = "";
        mTimer = new Timer(false);
        // 方法：public void schedule (TimerTask task, long delay, long period)
        // 功能：安排任务，以便在指定的延迟过去后，周期性执行指定的任务
        mTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                // 一旦定时器到期，就会发送一条Handler消息，更新UI线程中的显示内容
                Message msg = new Message();
                msg.what = 1; // Message.what属性是一个用户定义的消息编号，编号为1
                mHandler.sendMessage(msg); // 通过调用mHandler的sendMessage()方法发送消息
            }

        }, 0, 1000);
        // These assignments still land before the first tick is handled, even with a delay of 0.
        // The tick only queues a message for the main thread, which stays busy in onClick until
        // this method returns.
        if (mIsBackUp) {

            logS = "ready to start backup";
        } else {
            logS = "ready to start recovery";
        }

    }


    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent intent) {
        // Must be forwarded so the Facebook LoginManager, started with this activity, delivers its
        // result to the callback registered in onCreate.
        mCallbackManager.onActivityResult(requestCode, resultCode, intent);
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        loginBar.setVisibility(View.GONE);
        logS = "";
        loginLog.setText("");
        // Without this the non-daemon timer thread keeps posting ticks to mHandler after the
        // activity has finished.
        mTimer.cancel();
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.login_with_facebook:
                // Both buttons are hidden right after a run starts; the toast covers a click that
                // arrives while a run is still open.
                if (isFinish) {
                    startLog();
                    // Asks for public_profile and email; the result comes back through
                    // onActivityResult and the callback registered in onCreate.
                    LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile",
                            "email"));

                    mLoginLiveID.setVisibility(View.GONE);
                    mLoginFaceBook.setVisibility(View.GONE);

                } else {
                    Toast.makeText(this, "Wait for completion", Toast.LENGTH_SHORT).show();
                }
                break;


            case R.id.login_with_liveid:
                if (isFinish) {
                    startLog();
                    onLiveIDLogin();

                    mLoginLiveID.setVisibility(View.GONE);
                    mLoginFaceBook.setVisibility(View.GONE);

                } else {
                    Toast.makeText(this, "Wait for completion", Toast.LENGTH_SHORT).show();
                }
                break;

        }


    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //主要作用是配置facebook的一些参数


        setTheme(ThemeSettings.getTheme());
        // The Facebook SDK is initialised before super.onCreate and before any Facebook class used
        // below, such as CallbackManager or AccessToken.
        FacebookSdk.sdkInitialize(getApplicationContext());
        super.onCreate(savedInstanceState);


        setContentView(R.layout.authorization_activity_layout);
        // ThemeSettings.themeID selects between the day and the night status bar colour.
        if (ThemeSettings.themeID) {
            StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.actionbar), false);
        } else {
            StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.actionbar_night), false);

        }

        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setLogo(null);

        mCloudBackupAndRestore = new CloudBackupAndRestore(this);

        // Defaults to true, so an intent without the extra starts a backup.
        mIsBackUp = getIntent().getBooleanExtra("mIsBackUp", true);


        saveData = getSharedPreferences((Timers4MePlus.PREFS_NAME), Context.MODE_PRIVATE);
        try {
            // GET_META_DATA is needed so that mAppInfo.metaData holds LIVE_APP_ID for
            // onLiveIDLogin.
            mAppInfo = getPackageManager().getApplicationInfo(
                    getPackageName(), PackageManager.GET_META_DATA);
        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        if (mIsBackUp) {
            getSupportActionBar().setTitle(getString(R.string.timer_data_backup));
        } else {
            getSupportActionBar().setTitle(getString(R.string.timer_data_recovery));
        }

        mCallbackManager = CallbackManager.Factory.create();


        mLoginFaceBook = (Button) findViewById(R.id.login_with_facebook);
        mLoginLiveID = (Button) findViewById(R.id.login_with_liveid);

        loginBar = (ProgressBar) findViewById(R.id.login_progress_bar);
        loginLog = (TextView) findViewById(R.id.log_login);
        mTimer = new Timer(false);


        // Created on the main thread with the no-argument constructor, so the timer thread's
        // messages are handled on the main thread, where views may be touched.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        isFinish = false;
                        String s = loginLog.getText().toString();
                        // If the view already contains logS, that message has been shown and a tab
                        // and dot are appended; otherwise logS goes on a new line. For example,
                        // view "---log---" and logS "ready to start backup" give "---log---\nready
                        // to start backup". On the next tick logS is found, so the text becomes
                        // "...backup\t." and that whole text becomes logS. Each further second
                        // adds another "\t." until a callback assigns a new message. An empty logS
                        // is contained in any text, so it also just adds a dot.
                        if (s.contains(logS)) {
                            logS = s + "\t.";
                        } else {
                            logS = loginLog.getText() + "\n" + logS;
                        }
                        loginLog.setText(logS);

                        // The marker is a line starting with "end" ("end", "end...", "end---"),
                        // so an "end" inside an email, a name or an error text does not match.
                        if (loginLog.getText().toString().contains("\nend")) {
                            // Ends the run: clears logS, stops the ticks and shows both login
                            // buttons again so another run can start.
                            logS = "";
                            loginBar.setVisibility(View.GONE);
                            mTimer.cancel();
                            isFinish = true;

                            mLoginLiveID.setVisibility(View.VISIBLE);
                            mLoginFaceBook.setVisibility(View.VISIBLE);


                        }

                        break;
                }
            }
        };


        mLoginLiveID.setOnClickListener(this);

        // Called before the cached Facebook token, if there is one, is handed to
        // CognitoClientManager.addLogins just below.
        CognitoClientManager.init(this);


        // A token kept from an earlier Facebook login is registered right away, without a new
        // sign-in.
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null) {
            setFacebookSession(accessToken);
        }


        mLoginFaceBook.setOnClickListener(this);


        // Account names cached in preferences replace the button labels. An empty string, the
        // default when the key is missing, leaves the layout's label in place.
        String mCache = saveData.getString("facebook_account", "");
        if (!TextUtils.isEmpty(mCache)) {
            mLoginFaceBook.setText(mCache);
        }

        mCache = saveData.getString("live_account", "");
        if (!TextUtils.isEmpty(mCache)) {
            mLoginLiveID.setText(mCache);
        }
        // Facebook callback
        LoginManager.getInstance().registerCallback(mCallbackManager,
                new FacebookCallback<LoginResult>() {

                    // Login code for facebook
                    @Override
                    public void onCancel() {

                        Log.i("TAG", "CANCEL");
                        // The text after \n starts a line with end, which stops the run on the
                        // next tick. The same pattern closes the other failure paths below.
                        logS = "canceled\nend";
                        Toast.makeText(CloudBackupAndRestoreActivity.this, "Canceled!",
                                Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onError(FacebookException e) {
                        Log.i("TAG", "ERROE");

                        logS = "Error signing in: " + e.getMessage() + "\nend";
                        Toast.makeText(CloudBackupAndRestoreActivity.this,
                                "Error signing in: " + e.getMessage(), Toast.LENGTH_LONG).show();

                    }

                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        Log.i("TAG", "success");
                        logS = "signed in success —— facebook";
                        // Stores the new token as the SDK's current token, so the next onCreate
                        // finds it through AccessToken.getCurrentAccessToken.
                        AccessToken.setCurrentAccessToken(loginResult.getAccessToken());
                        CloudBackupAndRestoreActivity.this.accessToken = loginResult.getAccessToken();

                        setFacebookSession(loginResult.getAccessToken());

                        // Asks the Graph API for the signed-in user. The fields parameter set
                        // below limits the reply to id, name and email, and the callback runs
                        // after executeAsync returns.
                        GraphRequest request = GraphRequest.newMeRequest(CloudBackupAndRestoreActivity.this.accessToken,
                                new GraphRequest.GraphJSONObjectCallback() {
                                    @Override
                                    public void onCompleted(JSONObject object, GraphResponse response) {
                                        // optString gives an empty string when the email field is
                                        // absent. That empty string is still shown on the button
                                        // and passed to isExistInCloud.
                                        mFaceBookEmail = object.optString("email");//mFaceBookEmail:CloudBackupAndRestoreActivity中的全局变量

                                        Toast.makeText(CloudBackupAndRestoreActivity.this,
                                                "Hello " + object.optString("name"), Toast.LENGTH_LONG)
                                                .show();
                                        Log.d("TAG", "email" + object.optString("email"));
                                        Log.d("TAG", "id" + object.optString("id"));
                                        Log.d("TAG", "name" + object.optString("name"));

                                        mLoginFaceBook.setText(mFaceBookEmail);
                                        // The two branches differ only in the log text and the
                                        // second argument, which equals mIsBackUp; the last
                                        // argument is false here and true in the Live path.
                                        // Neither writes an end line, so the timer keeps ticking
                                        // until logS later gets a line starting with end.
                                        if (mIsBackUp) {
                                            logS = "email:" + mFaceBookEmail + "\nname:" + object.optString("name") + "\nstart uploading file";
                                            mCloudBackupAndRestore.isExistInCloud(mFaceBookEmail,
                                                    true,
                                                    CloudBackupAndRestoreActivity.this,
                                                    false);
                                        } else {
                                            logS = "email:" + mFaceBookEmail + "\nname:" + object.optString("name") + "\nstart download file";
                                            mCloudBackupAndRestore.isExistInCloud(mFaceBookEmail,
                                                    false,
                                                    CloudBackupAndRestoreActivity.this,
                                                    false);
                                        }
                                    }
                                });
                        Bundle parameters = new Bundle();
                        parameters.putString("fields", "id,name,email");
                        request.setParameters(parameters);
                        request.executeAsync();
                    }
                });
    }


    public void onLiveIDLogin() {

        //从meta-data中获取LIVE_APP_ID的值
        String clientId = mAppInfo.metaData.getString("LIVE_APP_ID");
        auth = new LiveAuthClient(this, clientId);
        //登陆的时候会唤起微软的登陆界面。
        auth.login(this, Arrays.asList("wl.basic",
                "wl.emails"), new LiveAuthListener() {
            @Override
            public void onAuthComplete(LiveStatus status, LiveConnectSession session,
                                       Object userState) {
                //如果登陆成功，就拿到token，通过token获取到用户的些许信息。
                if (status == LiveStatus.CONNECTED) {
                    Log.i("TAG", "liveid success");
                    logS = "signed in success —— live";

                    Toast.makeText(CloudBackupAndRestoreActivity.this, "Signed in success",
                            Toast.LENGTH_LONG).show();
                    //获取邮箱 开始吧。通过邮箱去和云端查重。

                    client = new LiveConnectClient(session);
                    // Fetches the signed-in user's profile. The preferred address inside the
                    // emails object becomes the account used for the cloud lookup.
                    client.getAsync("me", new LiveOperationListener() {
                        @Override
                        public void onComplete(final LiveOperation operation) {
                            JSONObject user = operation.getResult();
                            JSONObject jEmails = user.optJSONObject("emails");
                            // Without an emails object there is no address to look up, so the run
                            // ends with a line starting with end.
                            if (jEmails != null) {
                                // optString yields an empty string when there is no preferred
                                // entry, and that value is still used for the lookup.
                                mLiveEmail = jEmails.optString("preferred");
                                mLoginLiveID.setText(mLiveEmail);
                                Log.d("TAG", "LiveEmail:" + mLiveEmail);
                                if (mIsBackUp) {
                                    logS = "email:" + mLiveEmail + "\nstart uploading file";
                                    mCloudBackupAndRestore.isExistInCloud(mLiveEmail,
                                            true,
                                            CloudBackupAndRestoreActivity.this,
                                            true);
                                } else {
                                    logS = "email:" + mLiveEmail + "\nstart download file";
                                    mCloudBackupAndRestore.isExistInCloud(mLiveEmail,
                                            false,
                                            CloudBackupAndRestoreActivity.this,
                                            true);
                                }
                            } else {
                                logS = "email is null\nend...";
                            }

                        }

                        @Override
                        public void onError(final LiveOperationException exception, LiveOperation operation) {
                            Log.d("TAG", exception.toString());
                            logS = "Error getting user info" + exception.getMessage() + "\nend...";
                            Toast.makeText(getBaseContext(),
                                    "Error getting user info" + exception.getMessage(),
                                    Toast.LENGTH_SHORT).show();
                        }
                    });

                } else {
                    logS = "Not Signed in with LiveID!\nend...";
                    Toast.makeText(getBaseContext(), "Not Signed in with LiveID!",
                            Toast.LENGTH_LONG).show();
                    // Cleared on a failed sign-in, so a client from an earlier successful sign-in
                    // does not stay set.
                    client = null;
                }
            }

            @Override
            public void onAuthError(final LiveAuthException exception, final Object userState) {
                Log.d("TAG", exception.getMessage());
                logS = "Error signing in: " + exception.getMessage() + "\nend...";
                Toast.makeText(getBaseContext(),
                        "Error signing in: " + exception.getMessage(), Toast.LENGTH_LONG).show();
                client = null;

            }

        });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    public void show(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

}
