/*
 * Sets up the screen with a toolbar back arrow, a progress dialog and a send button. A click
 * checks the typed email and shows the dialog. It then starts an ApiForgotPassword request whose
 * callback closes the dialog, pulls a readable message out of the reply, and shows that message
 * both in the TextView and as a toast.
 */
package com.cyladex.bkkbn.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cyladex.bkkbn.R;
import com.cyladex.bkkbn.dataservice.ApiForgotPassword;
import com.cyladex.bkkbn.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the typed email to the backend's forgot-password route and shows the server's message.
 */
public class ForgotPassActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText inputEmail;
    private TextView message;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgot_pass_activity);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Not cancelable, so the user cannot dismiss it while the request runs; only the request
        // callback closes it.
        progressDialog = new ProgressDialog(this, AlertDialog.THEME_HOLO_LIGHT);
        progressDialog.setMessage("Please Wait...");
        progressDialog.setCancelable(false);

        inputEmail = findViewById(R.id.etForgotEmail);
        message = findViewById(R.id.tvForgotMessage);
        findViewById(R.id.btnForgotSend).setOnClickListener(this);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onClick(View v) {
        String email = inputEmail.getText().toString().trim();
        // After trim, an email of only spaces also stops here, before the dialog is shown, so no
        // request goes out.
        if (email.equals("")) {
            Utils.showToast(this, "Email tidak boleh kosong", true);
            return;
        }
        progressDialog.show();
        new ApiForgotPassword(this, email.toLowerCase()) {
            @Override
            public void onFinishRequest(boolean success, String returnItem) {
                Utils.dismissProgressDialog(ForgotPassActivity.this, progressDialog);
                String text = returnItem;
                try {
                    // optString returns the "message" field when present, else the whole raw
                    // reply; {"message":"Sent"} gives "Sent". A body that is not JSON throws
                    // JSONException, and a null body makes the JSONObject constructor throw
                    // NullPointerException; either way text keeps the raw value.
                    text = new JSONObject(returnItem).optString("message", returnItem);
                } catch (JSONException | NullPointerException e) {
                    e.printStackTrace();
                }
                // The value is still null only when the failure path received no body at all.
                if (text == null) text = "Gagal terhubung ke server";
                message.setText(text);
                // The flag passed is true exactly when the request failed.
                Utils.showToast(ForgotPassActivity.this, text, !success);
            }
        }.executeAjax();
    }
}
