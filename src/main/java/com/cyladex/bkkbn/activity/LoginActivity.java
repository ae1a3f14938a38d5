/*
 * Login screen that either skips itself when a saved token and all camera and storage permissions
 * exist, or collects credentials and logs in through ApiUserLogin. At launch, onCreate reads the
 * token from SharedPreferenceManager. With a token it opens the dashboard, or, when the launching
 * intent carries a "model_task" extra, that task from the per-user internal-storage cache. Without
 * the permissions it clears the token and starts a chain that only requests them. The login button
 * runs a second chain whose last step, loginProcess, fills the fields apiLogin sends; a successful
 * response is saved to preferences before the dashboard opens.
 */
package com.cyladex.bkkbn.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jaredrummler.android.device.DeviceName;
import com.cyladex.bkkbn.R;
import com.cyladex.bkkbn.dataservice.ApiUserLogin;
import com.cyladex.bkkbn.model.ModelTask;
import com.cyladex.bkkbn.model.ModelUserLogin;
import com.cyladex.bkkbn.utils.ConstantValue;
import com.cyladex.bkkbn.utils.DraftHelper;
import com.cyladex.bkkbn.utils.InternalStorage;
import com.cyladex.bkkbn.utils.SharedPreferenceManager;
import com.cyladex.bkkbn.utils.Utils;
import com.cyladex.irfan.util.AppUtility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "LoginActivity";
    /**
     * Read from preferences by loadPref; a non-null, non-empty value lets onCreate bypass the
     * form.
     */
    private String savedToken;

    private EditText inputUsername, inputPassword;
    private ImageView imageBkkbn;
    private LinearLayout btnLogin;

    /**
     * Starts as an empty list so it is never null before goToIntent replaces it with the stored
     * cache.
     */
    private List<ModelTask> taskKegiatanCache = new ArrayList<>();

    /**
     * The _1ST pair belongs to the startup chain, which only asks for permissions. The other pair
     * belongs to the login-button chain, which ends in loginProcess. onRequestPermissionsResult
     * tells the two chains apart by these values.
     */
    private static final int REQUEST_CAMERA_1ST = 1;
    private static final int REQUEST_CAMERA = 2;
    private static final int REQUEST_STORAGE_1ST = 3;
    private static final int REQUEST_STORAGE = 4;
    private static final String mNotificationId = "notification_id";

    private ProgressDialog progressDialog;
    /**
     * Set by loginProcess and read by apiLogin, so loginProcess must run first; password holds the
     * Utils.md5 result, not the typed text.
     */
    private String username, password;
    /**
     * FLAG_LOGIN_EMAIL or FLAG_LOGIN_USERNAME as chosen by getLoginFlag, passed on to
     * ApiUserLogin.
     */
    private int flag;

    private int notifId;
    private boolean notification = false;

    private FirebaseAnalytics mFirebaseAnalytics;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.login_activity_tablet);
        // Must be assigned before the two event methods below, which log through it.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        deviceTypeEvent();
        osVersionEvent();
        initViews();
        // Must run before the permission check below reads savedToken.
        loadPref();
        loadUserDraft();
        btnLogin.setOnClickListener(this);

        // The stored session is reused only when all three permissions are already granted; a null
        // or empty token leaves the user on this form.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            if (savedToken != null) {
                if (!savedToken.equals("")) {
                    // A "model_task" extra routes to that task's detail screen through the cache
                    // instead of the dashboard.
                    boolean checkModel = getIntent().hasExtra("model_task");
                    if (checkModel) {
                        ModelTask mModelTask = (ModelTask) getIntent().getExtras().getSerializable("model_task");
                        goToIntent(mModelTask);
                    } else {
                        Intent i = new Intent(this, DashboardActivity2.class);
                        startActivity(i);
                        finish();
                    }
                }
            }

        } else {
            // A missing permission wipes the saved token, so after granting, the user has to log
            // in again instead of being forwarded automatically on the next launch.
            SharedPreferenceManager.saveString(this, ConstantValue.TOKEN_ID, "");
            checkCameraPermission1st();
        }
    }

    /**
     * Reads the cache stored under a key built from ID_ID, which saveCredentialUser writes, and
     * opens the task whose id matches the incoming one. An empty cache, no match, or a read error
     * falls back to the dashboard.
     */
    private void goToIntent(ModelTask mModelTask) {
        try {
            taskKegiatanCache = (List<ModelTask>) InternalStorage.readObject(this, ConstantValue.UNIQUE_CACHE_TASK(SharedPreferenceManager.getString(this, ConstantValue.ID_ID)));
            if (taskKegiatanCache.size() > 0) {
                ModelTask cachedTask = null;
                // There is no break, so if several cached entries share the id, the last one in
                // list order wins.
                for (ModelTask c : taskKegiatanCache) {
                    if (c.getId() == mModelTask.getId()) {
                        cachedTask = c;
                    }
                }
                if (cachedTask != null) {
                    // The cached copy keeps its other fields but takes the status carried by the
                    // incoming task.
                    cachedTask.setStatusId(mModelTask.getStatusId());
                    goToDetailKegiatan(cachedTask);
                } else {
                    goToDashboard();
                }
            } else {
                goToDashboard();
            }
        } catch (IOException | ClassNotFoundException e) {
            goToDashboard();
        }
    }

    /**
     * Finishes this activity after starting the detail screen, so Back does not return to the
     * login form; goToDashboard below does the same.
     */
    private void goToDetailKegiatan(ModelTask c) {
        Intent intent = new Intent(this, DetailKegiatan2.class);
        intent.putExtra("model_task", c);
        startActivity(intent);
        finish();
    }

    private void goToDashboard() {
        Intent intent = new Intent(this, DashboardActivity2.class);
        startActivity(intent);
        finish();
    }

    private void initViews() {
        // Non-cancelable so it cannot be dismissed while a request is pending; every branch of the
        // apiLogin callback dismisses it.
        progressDialog = new ProgressDialog(this, AlertDialog.THEME_HOLO_LIGHT);
        progressDialog.setMessage("Please Wait...");
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);

        btnLogin = findViewById(R.id.btnLogin);
        inputUsername = findViewById(R.id.edUsernameInput);
        inputPassword = findViewById(R.id.edPasswordInput);
        imageBkkbn = findViewById(R.id.imageBkkbn);
        // The register and forgot-password links share this activity's onClick with the login
        // button.
        findViewById(R.id.tvRegister).setOnClickListener(this);
        findViewById(R.id.tvForgotPassword).setOnClickListener(this);
    }

    private void loadPref() {
        savedToken = SharedPreferenceManager.getString(this, ConstantValue.TOKEN_ID);
    }

    private void loadUserDraft() {
        DraftHelper.getDraft_kegiatan(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLogin:
                // Login does not start directly: the permission chain runs first and reaches
                // loginProcess only once camera and storage are granted.
                checkCameraPermission();
                break;
            case R.id.tvRegister:
                goToRegistrasi();
                break;
            case R.id.tvForgotPassword:
                goToForgotPassword();
                break;
        }
    }

    /**
     * Unlike the post-login routes, this and goToForgotPassword leave the login screen open, so
     * Back returns here.
     */
    private void goToRegistrasi() {
        Intent intent = new Intent(this, RegisterActivity.class);
        startActivity(intent);
    }

    private void goToForgotPassword() {
        Intent intent = new Intent(this, ForgotPassActivity.class);
        startActivity(intent);
    }

    /**
     * Validates the form and starts apiLogin; an empty username or password only shows a toast.
     */
    private void loginProcess() {
        username = inputUsername.getText().toString();
        password = Utils.md5(inputPassword.getText().toString());
        flag = getLoginFlag(username);

        if (username.equals("")) {
            Toast.makeText(this, getResources().getString(R.string.login_field_alert_username), Toast.LENGTH_LONG).show();
        } else if (inputPassword.getText().toString().equals("")) {
            Toast.makeText(this, getResources().getString(R.string.login_field_alert_password), Toast.LENGTH_LONG).show();
        } else {
            apiLogin();
        }
    }

    public static int getLoginFlag(String email) {
        String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";

        Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(email);

        return matcher.matches() ? ConstantValue.FLAG_LOGIN_EMAIL : ConstantValue.FLAG_LOGIN_USERNAME;
    }

    /**
     * Attaches the user's identity to Crashlytics reports; exceptions are printed and swallowed so
     * reporting problems do not interrupt the login flow.
     */
    private void logUser(String nip, String name, String username) {
        try {
            Crashlytics.setUserIdentifier(nip);
            Crashlytics.setUserEmail(username);
            Crashlytics.setUserName(name);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void apiLogin() {
        progressDialog.show();

        // Both values are lowercased before sending, so a username typed in any case sends the
        // same string.
        ApiUserLogin api = new ApiUserLogin(this, username.toLowerCase(), password.toLowerCase(), flag) {
            @Override
            public void onFinishRequest(boolean success, String returnItem) {
                if (success) {
                    try {
                        JSONObject jsonResponse = new JSONObject(returnItem);
                        // The profile sits under a "data" object. If that key is missing or not an
                        // object, a JSONException is thrown and the generic failure toast is
                        // shown.
                        JSONObject dataJson = jsonResponse.getJSONObject("data");

                        GsonBuilder builder = new GsonBuilder();
                        Gson gson = builder.create();

                        ModelUserLogin modelUserLogin = gson.fromJson(dataJson.toString(), ModelUserLogin.class);
                        AppUtility.logD(TAG, "Login token received");

                        // Crashlytics identity is skipped when Gson yields null.
                        if (modelUserLogin != null) {
                            logUser(modelUserLogin.getNip(), modelUserLogin.getName(), modelUserLogin.getEmail());
                        }

                        // Storing the token here is what lets onCreate skip this screen on later
                        // launches.
                        saveCredentialUser(modelUserLogin);

                        Utils.dismissProgressDialog(LoginActivity.this, progressDialog);

                        Intent i = new Intent(LoginActivity.this, DashboardActivity2.class);
                        startActivity(i);
                        finish();

                    } catch (JSONException e) {
                        final Toast toast = Toast.makeText(LoginActivity.this, getResources().getString(R.string.login_field_alert_fail_login), Toast.LENGTH_LONG);
                        toast.show();

                        Utils.dismissProgressDialog(LoginActivity.this, progressDialog);
                    }
                } else {
                    // On failure the returned text is appended to the failure message, e.g. "<fail
                    // message>, <returnItem>".
                    final Toast toast = Toast.makeText(LoginActivity.this, getResources().getString(R.string.login_field_alert_fail_login) + ", " + returnItem, Toast.LENGTH_LONG);
                    toast.show();

                    Utils.dismissProgressDialog(LoginActivity.this, progressDialog);
                }
            }
        };
        api.executeAjax();
    }

    /**
     * Copies the profile into preferences under ConstantValue keys. ID_ID later keys the task
     * cache in goToIntent. The province id and area name come from the nested area object.
     */
    private void saveCredentialUser(ModelUserLogin modelUserLogin) {
        SharedPreferenceManager.saveString(this, ConstantValue.ID_ID, modelUserLogin.getId());
        SharedPreferenceManager.saveString(this, ConstantValue.EMAIL_ID, modelUserLogin.getEmail());
        SharedPreferenceManager.saveString(this, ConstantValue.USERNAME_ID, modelUserLogin.getUsername());
        SharedPreferenceManager.saveString(this, ConstantValue.NAME_ID, modelUserLogin.getName());
        SharedPreferenceManager.saveString(this, ConstantValue.TOKEN_ID, modelUserLogin.getToken());

        SharedPreferenceManager.saveString(this, ConstantValue.NIK_ID, modelUserLogin.getNip());
        SharedPreferenceManager.saveString(this, ConstantValue.JOB_ID, modelUserLogin.getJob());
        SharedPreferenceManager.saveString(this, ConstantValue.PHONE_ID, modelUserLogin.getPhone());
        SharedPreferenceManager.saveString(this, ConstantValue.IMAGE_ID, modelUserLogin.getImage());
        SharedPreferenceManager.saveString(this, ConstantValue.PROVINCE_ID, modelUserLogin.getArea().getProvineId());
        SharedPreferenceManager.saveString(this, ConstantValue.KABUPATEN_ID, modelUserLogin.getArea().getName());

    }

    /**
     * Startup chain: camera first, then storage from the result handler; it never calls
     * loginProcess. Below API M it does nothing, since runtime requests do not exist there.
     */
    private void checkCameraPermission1st() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_1ST);
            } else
                checkPermissionExternalStorage1st();
        }
    }

    /**
     * If storage is already granted nothing further happens; the user still logs in with the
     * button.
     */
    private void checkPermissionExternalStorage1st() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_STORAGE_1ST);
            }
        }
    }

    /**
     * Login chain: camera first, then storage. Below API M, permissions are granted at install, so
     * it goes straight to the storage step.
     */
    private void checkCameraPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
            } else
                checkPermissionExternalStorage();

        } else {
            checkPermissionExternalStorage();
        }
    }

    /**
     * Last link of the login chain: read and write storage are requested together. loginProcess
     * runs directly only when both are already held; otherwise the REQUEST_STORAGE result
     * continues the chain.
     */
    private void checkPermissionExternalStorage() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_STORAGE);
            } else
                loginProcess();

        } else
            loginProcess();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Routes each result by request code back into its chain; a denial shows the same toast
        // and stops that chain without retrying.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CAMERA_1ST:
                // Only grantResults[0] is inspected; for the storage requests that is the
                // read-storage result.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkPermissionExternalStorage1st();
                } else {
                    Toast.makeText(this, "Unable to continue without granting permission", Toast.LENGTH_SHORT).show();
                }
                break;

            case REQUEST_CAMERA:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkPermissionExternalStorage();
                } else {
                    Toast.makeText(this, "Unable to continue without granting permission", Toast.LENGTH_SHORT).show();
                }
                break;

            case REQUEST_STORAGE_1ST:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // nothing more to request on first launch
                } else {
                    Toast.makeText(this, "Unable to continue without granting permission", Toast.LENGTH_SHORT).show();
                }
                break;

            case REQUEST_STORAGE:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    loginProcess();
                } else {
                    Toast.makeText(this, "Unable to continue without granting permission", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Logs the device name as a "device_type" event with Kategori and Value parameters;
     * osVersionEvent follows the same shape.
     */
    public void deviceTypeEvent() {
        Bundle bundle = new Bundle();
        bundle.putString("Kategori", "device_type");
        bundle.putString("Value", DeviceName.getDeviceName());
        mFirebaseAnalytics.logEvent("device_type", bundle);
    }

    public void osVersionEvent() {
        Bundle bundle = new Bundle();
        bundle.putString("Kategori", "os_version");
        // The SDK level is sent as a string; for example, 28 becomes "28".
        bundle.putString("Value", "" + android.os.Build.VERSION.SDK_INT);
        mFirebaseAnalytics.logEvent("os_version", bundle);
    }

}
