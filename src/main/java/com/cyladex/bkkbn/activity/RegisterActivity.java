/*
 * Registration screen that collects account details plus a province, kabupaten and job choice,
 * then submits them to the server. onStart loads provinces from an internal-storage cache or, if
 * reading the cache throws, from the API, and then caches them. Picking a province fetches its
 * kabupaten list into the second spinner, and picking a kabupaten or a job records its id or text
 * in fields. Clicking register runs registerValidation, which copies the inputs into fields. Only
 * when every check passes does it call apiRegister, which shows the shared progress dialog and
 * returns to LoginActivity on success.
 */
package com.cyladex.bkkbn.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.cyladex.bkkbn.R;
import com.cyladex.bkkbn.adapter.AdapterSpinnerJob;
import com.cyladex.bkkbn.adapter.AdapterSpinnerKabupaten;
import com.cyladex.bkkbn.adapter.AdapterSpinnerProvince;
import com.cyladex.bkkbn.dataservice.ApiGetListKabupaten;
import com.cyladex.bkkbn.dataservice.ApiGetListProvince;
import com.cyladex.bkkbn.dataservice.ApiRegister;
import com.cyladex.bkkbn.model.ModelKabupaten;
import com.cyladex.bkkbn.model.ModelProvince;
import com.cyladex.bkkbn.model.ModelRegister;
import com.cyladex.bkkbn.utils.ConstantValue;
import com.cyladex.bkkbn.utils.InternalStorage;
import com.cyladex.bkkbn.utils.Utils;
import com.cyladex.irfan.util.AppUtility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for both buttons and its own selection listener for all three
 * spinners, telling them apart by view id.
 */
public class RegisterActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    private static final String TAG = "RegisterActivity";

    /**
     * Filled by registerValidation from the text inputs; onClick reads them right after it returns
     * true, so they only hold current values after a validation pass.
     */
    private String username;
    private String email;
    private String name;
    private String phone;
    private String nik;
    private String password;
    private String rePassword;

    private EditText mUsernameInput;
    private EditText mEmailInput;
    private EditText mNameInput;
    private EditText mPhoneInput;
    private EditText mNikInput;
    private EditText mPassInput;
    private EditText mRePassInput;

    private TextView btnLogin;
    private LinearLayout btnRegister;

    private ImageView imageBkkbn;
    private LinearLayout containerUp;
    private ProgressDialog mProgressDialog;
    private LinearLayout registerContainer;

    private Spinner mSpinnerProvinsi;
    private Spinner mSpinnerKabupaten;
    private Spinner mSpinnerJob;

    /**
     * Must stay in the same order as the province spinner's adapter, because onItemSelected looks
     * up the chosen province by spinner position in this list.
     */
    private List<ModelProvince.Data> mListProvince;
    /**
     * Must stay in the same order as the kabupaten adapter, since the kabupaten branch of
     * onItemSelected indexes it by spinner position.
     */
    private List<ModelKabupaten.Data> mListKabupaten;

    /**
     * Server id of the chosen kabupaten, parsed from the list entry; -1 means none chosen yet, and
     * registerValidation rejects the form in that case.
     */
    private int mSelectedKabupaten;
    /**
     * Text of the chosen job entry; it stays null until the job spinner reports a selection, and
     * registerValidation rejects null.
     */
    private String mSelectedJob;
    private String[] listJob;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_activity_tablet);
        mListProvince = new ArrayList<>();
        mListKabupaten = new ArrayList<>();
        mSelectedKabupaten = -1;
        mSelectedJob = null;

        assignViews();

        // Job choices come from a string-array resource, so the value sent to the server is the
        // displayed text itself.
        listJob = getResources().getStringArray(R.array.job_arrays);
        AdapterSpinnerJob adapterSpinnerJob = new AdapterSpinnerJob(this, R.layout.custom_spinner, listJob);
        mSpinnerJob.setAdapter(adapterSpinnerJob);

        // All three spinners share this activity as their listener; onItemSelected branches on the
        // spinner's id.
        mSpinnerProvinsi.setOnItemSelectedListener(this);
        mSpinnerKabupaten.setOnItemSelectedListener(this);
        mSpinnerJob.setOnItemSelectedListener(this);

        btnRegister.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, not only on creation, so returning to this screen re-reads the
        // province list and sets a fresh adapter on the province spinner.
        getDataProvince();
    }

    private void assignViews() {
        btnRegister = (LinearLayout) findViewById(R.id.btnRegister);
        mUsernameInput = (EditText) findViewById(R.id.username_input);
        mEmailInput = (EditText) findViewById(R.id.email_input);
        mNameInput = (EditText) findViewById(R.id.name_input);
        mPhoneInput = (EditText) findViewById(R.id.phone_input);
        mNikInput = (EditText) findViewById(R.id.nik_input);
        mPassInput = (EditText) findViewById(R.id.pass_input);
        mRePassInput = (EditText) findViewById(R.id.repass_input);
        btnLogin = (TextView) findViewById(R.id.btnLoginReg);
        imageBkkbn = (ImageView) findViewById(R.id.imageBkkbn);
        containerUp = (LinearLayout) findViewById(R.id.containerUp);
        registerContainer = (LinearLayout) findViewById(R.id.registerContainer);

        mSpinnerProvinsi = (Spinner) findViewById(R.id.registerSpinnerProvinsi);
        mSpinnerKabupaten = (Spinner) findViewById(R.id.registerSpinnerKabupaten);
        mSpinnerJob = (Spinner) findViewById(R.id.registerSpinnerJob);


        // The sizes below are fractions of the screen in pixels, computed with integer division
        // that truncates at each step.
        int screenW = AppUtility.getScreenSize(this).x;
        int screenH = AppUtility.getScreenSize(this).y;

        // About 60% of the width: 1080 px gives 1080/20 = 54, times 12 = 648, and 1090 px also
        // gives 648 because the remainder is dropped.
        final int supposeW = screenW / 20 * 12;
        int supposePaddingTop = screenH / 10;

        ViewGroup.MarginLayoutParams paramsImg = (ViewGroup.MarginLayoutParams) imageBkkbn.getLayoutParams();
        // Two thirds of a tenth of the height: a 1920 px screen gives 192, then 192/3*2 = 128.
        paramsImg.topMargin = supposePaddingTop / 3 * 2;

        // The logo is 40% of the screen width and two thirds of that in height, a 3:2 ratio; a
        // 1080 px wide screen gives 432 x 288.
        final int widthFactor = 40;
        double factor = (double) widthFactor / 100;
        double widthPoint = screenW * factor;

        imageBkkbn.getLayoutParams().width = (int) Math.round(widthPoint);
        imageBkkbn.getLayoutParams().height = (int) Math.round((widthPoint / 3 * 2));

        // The top area takes three tenths of the screen height, e.g. 576 px on a 1920 px screen.
        RelativeLayout.LayoutParams paramsUp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, screenH / 10 * 3);
        containerUp.setLayoutParams(paramsUp);

        // The container width can only be applied once the layout has been measured
        registerContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) registerContainer.getLayoutParams();
                params.width = supposeW;
                registerContainer.setLayoutParams(params);
                // Removing the listener after its first run stops it from firing again on the
                // relayout that setLayoutParams requests.
                AppUtility.removeGlobalLayoutListener(registerContainer, this);
            }
        });

        // One dialog is reused by the registration request and by every kabupaten fetch; it cannot
        // be cancelled, so it stays up until a callback dismisses it.
        mProgressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
        mProgressDialog.setMessage("Please Wait...");
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setCancelable(false);
    }

    /**
     * Fills the province spinner, preferring the cached list and going to the network only when
     * reading the cache throws.
     */
    private void getDataProvince() {
        mListProvince.clear();
        try {
            // On a cache hit the field is replaced by the stored list, and that same instance
            // backs the adapter, so positions line up for onItemSelected.
            mListProvince = (List<ModelProvince.Data>) InternalStorage.readObject(this, ConstantValue.CACHE_LIST_PROVINCE);

            AdapterSpinnerProvince adapterProvince = new AdapterSpinnerProvince(this, R.layout.custom_spinner, mListProvince);
            adapterProvince.setDropDownViewResource(android.R.layout.simple_list_item_checked);
            mSpinnerProvinsi.setAdapter(adapterProvince);
            mSpinnerProvinsi.setVisibility(View.VISIBLE);
        } catch (IOException | ClassNotFoundException e) {
            // No cached province list, fetch it from the server
            ApiGetListProvince api = new ApiGetListProvince(this) {
                @Override
                public void onFinishRequest(boolean success, String returnItem) {
                    // A failed request shows and caches nothing, and the next onStart tries again.
                    if (success) {
                        try {
                            JSONObject jsonObject = new JSONObject(returnItem);
                            GsonBuilder builder = new GsonBuilder();
                            Gson gson = builder.create();
                            ModelProvince modelProvince = gson.fromJson(jsonObject.toString(), ModelProvince.class);
                            mListProvince.clear();
                            // Holds the same items in the same order as the list handed to the
                            // adapter below, so spinner positions index into it correctly.
                            mListProvince.addAll(modelProvince.getProvinceData());

                            AppUtility.logD(TAG, " " + mListProvince.size());

                            mSpinnerProvinsi.setAdapter(new AdapterSpinnerProvince(RegisterActivity.this, R.layout.custom_spinner, modelProvince.getProvinceData()));
                            mSpinnerProvinsi.setVisibility(View.VISIBLE);

                            try {
                                // Caching lets the next onStart skip the request; a failed write
                                // is only logged, and the freshly loaded spinner is kept.
                                InternalStorage.writeObject(RegisterActivity.this, ConstantValue.CACHE_LIST_PROVINCE, modelProvince.getProvinceData());
                            } catch (IOException e) {
                                AppUtility.logD(TAG, e.getMessage());
                            }

                        } catch (JSONException e) {
                            // Malformed JSON leaves the spinner as it was and writes nothing to
                            // the cache.
                            e.printStackTrace();
                        }
                    }
                }
            };
            api.executeAjax();
        }
    }

    @Override
    public void onClick(View v) {
        // Buttons are told apart by view id; clicks from any other view fall through and do
        // nothing.
        switch (v.getId()) {
            case R.id.btnRegister:
                if (registerValidation()) {
                    // Username and email are lowercased before sending; the other fields go
                    // exactly as typed.
                    apiRegister(username.toLowerCase(), email.toLowerCase(), name, phone, nik, password, mSelectedKabupaten, mSelectedJob);
                }
                break;

            case R.id.btnLoginReg:
                Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
                // If LoginActivity is already in the task, CLEAR_TOP finishes everything above it,
                // including this screen; otherwise a new instance is started.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
        }
    }

    /**
     * Reads every input into the fields, checks them in a fixed order, shows a toast for the first
     * failure only, and returns true only when all checks pass.
     */
    private boolean registerValidation() {
        boolean validation = false;

        username = mUsernameInput.getText().toString();
        email = mEmailInput.getText().toString();
        name = mNameInput.getText().toString();
        phone = mPhoneInput.getText().toString();
        nik = mNikInput.getText().toString();
        password = mPassInput.getText().toString();
        rePassword = mRePassInput.getText().toString();

        // Each check runs only if the earlier ones passed, so one toast appears at a time. Phone
        // needs at least 10 characters of any kind, so the 9-character "081234567" fails. Job and
        // kabupaten are checked through their selection fields, and the password comparison is
        // exact and case-sensitive.
        if (username.equals(""))
            Toast.makeText(RegisterActivity.this, "Username cannot be empty!", Toast.LENGTH_LONG).show();
        else if (email.equals(""))
            Toast.makeText(RegisterActivity.this, "Email cannot be empty!", Toast.LENGTH_LONG).show();
        else if (name.equals(""))
            Toast.makeText(RegisterActivity.this, "Name cannot be empty!", Toast.LENGTH_LONG).show();
        else if (phone.length() < 10)
            Toast.makeText(RegisterActivity.this, "Minimal Phone length is 10 digit!", Toast.LENGTH_LONG).show();
        else if (mSelectedJob == null)
            Toast.makeText(RegisterActivity.this, "Please choose job first", Toast.LENGTH_LONG).show();
        else if (nik.equals(""))
            Toast.makeText(RegisterActivity.this, "Nik cannot be empty!", Toast.LENGTH_LONG).show();
        else if (mSelectedKabupaten == -1)
            Toast.makeText(RegisterActivity.this, "Please choose kabupaten first", Toast.LENGTH_SHORT).show();
        else if (password.equals(""))
            Toast.makeText(RegisterActivity.this, "Password cannot be empty!", Toast.LENGTH_LONG).show();
        else if (rePassword.equals(""))
            Toast.makeText(RegisterActivity.this, "Re-password cannot be empty!", Toast.LENGTH_LONG).show();
        else if (password.equals(rePassword))
            validation = true;
        else
            Toast.makeText(RegisterActivity.this, "Password with re-password doesnt match", Toast.LENGTH_LONG).show();


        return validation;
    }

    /**
     * Sends the registration and handles navigation from the callback; the parameters shadow the
     * fields of the same names, so the lowercased values from onClick are what gets sent.
     */
    private void apiRegister(String username, String email, String name, String phone, String nik, String password, int mSelectedKabupaten, String job) {
        mProgressDialog.show();
        ApiRegister apiRegister = new ApiRegister(this, username, email, name, phone, nik, password, mSelectedKabupaten, job) {
            @Override
            public void onFinishRequest(boolean success, String returnItem) {
                if (success) {
                    try {
                        // On success the response's "data" object is parsed only to show the
                        // registered name in the toast.
                        JSONObject data = new JSONObject(returnItem).getJSONObject("data");
                        GsonBuilder builder = new GsonBuilder();
                        Gson gson = builder.create();
                        ModelRegister modelRegister = gson.fromJson(data.toString(), ModelRegister.class);

                        Toast.makeText(RegisterActivity.this, "Terima kasih telah melakukan registrasi, harap menunggu aktivasi oleh admin sebelum anda bisa login dengan user \n" + modelRegister.getName(), Toast.LENGTH_LONG).show();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Runs even when parsing threw, so a successful request always leads back to
                    // login.
                    Intent i = new Intent(RegisterActivity.this, LoginActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Dismissed in both branches, since the dialog is not cancellable and would
                    // otherwise stay over the screen.
                    Utils.dismissProgressDialog(RegisterActivity.this, mProgressDialog);
                    startActivity(i);
                } else {
                    // The raw returnItem is appended, so whatever text the request returned is
                    // shown to the user.
                    Toast.makeText(RegisterActivity.this, "Failed to create account " + returnItem, Toast.LENGTH_LONG).show();
                    Utils.dismissProgressDialog(RegisterActivity.this, mProgressDialog);
                }
            }
        };
        apiRegister.executeAjax();

    }

    @Override
    public void onItemSelected(final AdapterView<?> parent, View view, final int position, long id) {
        // The cast holds because only the three spinners register this listener.
        Spinner spinner = (Spinner) parent;


        // Choosing a province starts a kabupaten request for that province's id, which is looked
        // up by position in mListProvince.
        if (spinner.getId() == R.id.registerSpinnerProvinsi) {
            mProgressDialog.show();
            ApiGetListKabupaten api = new ApiGetListKabupaten(this, mListProvince.get(position).getId()) {
                @Override
                public void onFinishRequest(boolean success, String returnItem) {
                    if (success) {
                        try {
                            JSONObject jsonObject = new JSONObject(returnItem);
                            GsonBuilder builder = new GsonBuilder();
                            Gson gson = builder.create();
                            ModelKabupaten modelKabupaten = gson.fromJson(jsonObject.toString(), ModelKabupaten.class);
                            // Refilled in the same order as the adapter's data, so the kabupaten
                            // branch below can index it by position.
                            mListKabupaten.clear();
                            mListKabupaten.addAll(modelKabupaten.getKabupatenData());
                            AppUtility.logD(TAG, " " + mListProvince.size());

                            mSpinnerKabupaten.setAdapter(new AdapterSpinnerKabupaten(RegisterActivity.this, R.layout.custom_spinner, modelKabupaten.getKabupatenData()));
                            mSpinnerKabupaten.setVisibility(View.VISIBLE);

                        } catch (JSONException e) {
                        }
                    }

                    // Dismissed whatever the outcome, including a failed request or unparseable
                    // JSON, so the non-cancellable dialog never stays up after a reply.
                    Utils.dismissProgressDialog(RegisterActivity.this, mProgressDialog);

                }
            };
            api.executeAjax();
        } else if (spinner.getId() == R.id.registerSpinnerKabupaten) {


            // Kabupaten ids arrive as strings; Integer.parseInt throws NumberFormatException for
            // text that is not numeric.
            mSelectedKabupaten = Integer.parseInt(mListKabupaten.get(position).getId());
        } else if (spinner.getId() == R.id.registerSpinnerJob) {

            // Stores the displayed text of the chosen job entry.
            mSelectedJob = parent.getItemAtPosition(position).toString();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
