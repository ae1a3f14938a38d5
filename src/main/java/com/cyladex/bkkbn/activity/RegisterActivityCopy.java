/*
 * Registration screen with the same layout and input checks as RegisterActivity, but without
 * location or job spinners. Clicking register runs registerValidation, which copies the inputs
 * into fields, requires each to be non-empty and requires the two passwords to match. When
 * validation passes, apiRegister is called with those fields and shows the progress dialog. The
 * login link goes to LoginActivity with CLEAR_TOP.
 */
package com.cyladex.bkkbn.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyladex.bkkbn.R;
import com.cyladex.bkkbn.utils.Utils;
import com.cyladex.irfan.util.AppUtility;

public class RegisterActivityCopy extends AppCompatActivity implements View.OnClickListener {

    /**
     * Filled by registerValidation and read by onClick right after it returns true.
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

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_activity_tablet);

        assignViews();

        btnRegister.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
    }

    /**
     * Finds the views and sizes them from the screen dimensions, using the same truncating integer
     * fractions as RegisterActivity.
     */
    private void assignViews(){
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

        int screenW = AppUtility.getScreenSize(this).x;
        int screenH = AppUtility.getScreenSize(this).y;

        // About 60% of the screen width: 720 px gives 720/20 = 36, times 12 = 432.
        int supposeW = screenW / 20 * 12;
        int supposePaddingTop = screenH / 10;

        ViewGroup.MarginLayoutParams paramsImg = (ViewGroup.MarginLayoutParams) imageBkkbn.getLayoutParams();
        // An 800 px tall screen gives 80, then 80/3*2 = 52 after truncation.
        paramsImg.topMargin = supposePaddingTop/3*2;


        // The logo is 40% of the screen width and two thirds of that in height; a 720 px wide
        // screen gives 288 x 192.
        int widthFactor = 40;
            double factor = (double)widthFactor / 100;
            double widthPoint = screenW * factor;

            imageBkkbn.getLayoutParams().width = (int) Math.round(widthPoint);
            imageBkkbn.getLayoutParams().height = (int) Math.round((widthPoint / 3 * 2));


        // The top area is three tenths of the screen height, e.g. 240 px on an 800 px screen.
        RelativeLayout.LayoutParams paramsUp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,screenH / 10 * 3 );
        containerUp.setLayoutParams(paramsUp);

        // The width is set right away with new FrameLayout params centred in the parent, replacing
        // whatever params the layout gave the container.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(supposeW, FrameLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;

        // Below 5.5 inches the top padding is two tenths of the height, e.g. 160 px on an 800 px
        // screen.
        registerContainer.setLayoutParams(params);
        // Small screens get extra top padding
        if(Utils.screenInch(this) < 5.5) registerContainer.setPadding(0,supposePaddingTop*2,0,0);

        // The dialog is not cancellable, so once apiRegister shows it, it stays until dismissed in
        // code.
        mProgressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
        mProgressDialog.setMessage("Please Wait...");
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setCancelable(false);

    }

    @Override
    public void onClick(View v) {
        // Buttons are told apart by view id; the field values are passed exactly as typed, with no
        // lowercasing.
        switch (v.getId()){
            case R.id.btnRegister :
                if(registerValidation()){
                    apiRegister(username,email,name,phone,nik,password);
                }
                break;

            case R.id.btnLoginReg :
                Intent intent = new Intent(RegisterActivityCopy.this,LoginActivity.class);
                // If LoginActivity is already in the task, CLEAR_TOP finishes everything above it;
                // otherwise a new instance is started.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
        }
    }

    /**
     * Same ordered checks as RegisterActivity with one toast per failure, except that phone only
     * has to be non-empty and there are no job or kabupaten checks; the password match is exact.
     */
    private boolean registerValidation(){
        boolean validation = false;

        username = mUsernameInput.getText().toString();
        email = mEmailInput.getText().toString();
        name = mNameInput.getText().toString();
        phone = mPhoneInput.getText().toString();
        nik = mNikInput.getText().toString();
        password = mPassInput.getText().toString();
        rePassword = mRePassInput.getText().toString();

        if(username.equals(""))Toast.makeText(RegisterActivityCopy.this,"Username cannot be empty!",Toast.LENGTH_LONG).show();
        else if(email.equals(""))Toast.makeText(RegisterActivityCopy.this,"Email cannot be empty!",Toast.LENGTH_LONG).show();
        else if(name.equals(""))Toast.makeText(RegisterActivityCopy.this,"Name cannot be empty!",Toast.LENGTH_LONG).show();
        else if(phone.equals(""))Toast.makeText(RegisterActivityCopy.this,"Phone cannot be empty!",Toast.LENGTH_LONG).show();
        else if(nik.equals(""))Toast.makeText(RegisterActivityCopy.this,"Nik cannot be empty!",Toast.LENGTH_LONG).show();
        else if(password.equals(""))Toast.makeText(RegisterActivityCopy.this,"Password cannot be empty!",Toast.LENGTH_LONG).show();
        else if(rePassword.equals(""))Toast.makeText(RegisterActivityCopy.this,"Re-password cannot be empty!",Toast.LENGTH_LONG).show();
        else if(password.equals(rePassword))validation = true;
        else Toast.makeText(RegisterActivityCopy.this,"Password with re-password doesnt match",Toast.LENGTH_LONG).show();



        return validation;
    }

    /**
     * Shows the non-cancellable progress dialog.
     */
    private void apiRegister(String username, String email, String name, String phone, String nik, String password){
        mProgressDialog.show();
    }
}
