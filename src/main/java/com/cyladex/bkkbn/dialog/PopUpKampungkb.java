/*
 * Shows a full-screen, non-cancelable filter dialog whose three checkboxes act as a single choice,
 * and passes the chosen code to FragmentKampungkb when the confirm button is pressed. Each
 * checkbox listener stores its code in status and unchecks the other two boxes. The fragment's
 * callBacktoFragment receives that code only on the confirm path; cancel and back just close the
 * dialog.
 */
package com.cyladex.bkkbn.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.cyladex.bkkbn.R;
import com.cyladex.bkkbn.fragment.FragmentKampungkb;

public class PopUpKampungkb extends Dialog implements View.OnClickListener{
    private Context context;
    private FragmentKampungkb fragment;
    private CheckBox checkBoxSemua, checkBoxDataAnda, checkBoxDataPusat;
    private LinearLayout btnOke, btnCancel;

    /**
     * Holds 1, 2 or 3 for the checkbox checked most recently, or 0 if none was ever checked.
     * Unchecking a box does not reset it, so confirming after unchecking the only checked box
     * still sends that box's code.
     */
    private int status = 0;

    public PopUpKampungkb(@NonNull Context context, FragmentKampungkb fragment) {
        super(context);
        this.context = context;
        this.fragment = fragment;

        // for remove the titile layout of dialog
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // for make background coustom dialog to transparant
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // for set layout to dialog
        setContentView(R.layout.dialog_filter_kampungkb);
        // Outside touches and the back key no longer cancel the dialog on their own; back is
        // handled in onBackPressed.
        setCancelable(false);

        //initilized component for checkbox
        checkBoxSemua = (CheckBox) findViewById(R.id.kampungkbCheckBoxSemua);
        checkBoxDataAnda = (CheckBox) findViewById(R.id.kampungkbCheckBoxDataAnda);
        checkBoxDataPusat = (CheckBox) findViewById(R.id.kampungkbCheckBoxDataPusat);

        checkBoxSemua.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the checking event acts. The setChecked(false) calls below fire the other
                // listeners with the box unchecked, which they ignore, so the listeners do not
                // trigger each other in a loop.
                if (buttonView.isChecked()){
                    status = 1;
                    checkBoxDataAnda.setChecked(false);
                    checkBoxDataPusat.setChecked(false);
                }
            }
        });

        checkBoxDataAnda.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView.isChecked()){
                    status = 2;
                    checkBoxSemua.setChecked(false);
                    checkBoxDataPusat.setChecked(false);
                }
            }
        });

        checkBoxDataPusat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView.isChecked()){
                    status = 3;
                    checkBoxSemua.setChecked(false);
                    checkBoxDataAnda.setChecked(false);
                }
            }
        });


        //initilized component for button
        btnOke = (LinearLayout) findViewById(R.id.btnKampungkbOke);
        btnCancel = (LinearLayout) findViewById(R.id.btnCancel);

        //add event for click button
        btnCancel.setOnClickListener(this);
        btnOke.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnCancel){
            dismiss();
        }else if (v.getId() == R.id.btnKampungkbOke){
            // The fragment is called before dismiss on every confirm, so it receives 0 when
            // nothing was chosen.
            fragment.callBacktoFragment(status);
            dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // With setCancelable(false) the base call does not cancel the dialog, so the explicit
        // dismiss is what closes it on back.
        super.onBackPressed();
        this.dismiss();
    }


}
