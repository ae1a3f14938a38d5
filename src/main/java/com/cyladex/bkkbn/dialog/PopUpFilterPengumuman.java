/*
 * Shows a filter dialog for FragmentPengumuman with a single "all" checkbox. Checking the box sets
 * status from 0 to 1. OK dismisses the dialog and passes status to the fragment, while Cancel and
 * back close it without a callback.
 */
package com.cyladex.bkkbn.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.cyladex.bkkbn.R;
import com.cyladex.bkkbn.fragment.FragmentPengumuman;

public class PopUpFilterPengumuman extends Dialog implements View.OnClickListener {

    private final FragmentPengumuman fragmentPengumuman;
    private Context context;
    private LinearLayout btnOk;
    private LinearLayout btnCancel;
    private CheckBox checkBoxSemua;

    /**
     * Stays 0 until the box is checked. Unchecking never resets it, so once the box has been
     * checked, OK sends 1 for the rest of this dialog's life.
     */
    private int status = 0;

    public PopUpFilterPengumuman(Context context,FragmentPengumuman fragmentPengumuman) {
        super(context);
        this.fragmentPengumuman = fragmentPengumuman;
        this.context = context;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(R.layout.dialog_filter_pengumuman);
        // With the dialog non-cancelable, onBackPressed has to call dismiss itself to close it.
        setCancelable(false);

        btnOk = (LinearLayout) findViewById(R.id.btnFilterPengumumanOke);
        btnCancel  = (LinearLayout) findViewById(R.id.btnFilterPengumumanCancel);
        checkBoxSemua = (CheckBox) findViewById(R.id.pengumumanCheckBoxSemua);

        btnOk.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        checkBoxSemua.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(buttonView.isChecked()){
                    status = 1;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.btnFilterPengumumanOke){
            // The dialog is dismissed before the fragment is called, the reverse of the order in
            // the Kegiatan filter dialogs.
            dismiss();
            fragmentPengumuman.callBacktoFragment(status);
        }else if(v.getId() == R.id.btnFilterPengumumanCancel){
            dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        dismiss();
    }
}
