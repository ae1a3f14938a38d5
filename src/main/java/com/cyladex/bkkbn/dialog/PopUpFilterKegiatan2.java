/*
 * Gives a FragmentKegiatan2 the same five-way radio-style filter and date picker as
 * PopUpFilterKegiatan, on the same layout. The date filter is driven by the picker: whenever the
 * picker closes, the date box is checked, and its listener sets the date code and unchecks the
 * other boxes. Unchecking the date box by hand sets status back to -1 if it held the date code.
 * Status and date-code choices reach the fragment through its one- or two-argument
 * callBackToFragment on OK.
 */
package com.cyladex.bkkbn.dialog;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyladex.bkkbn.R;
import com.cyladex.bkkbn.fragment.FragmentKegiatan2;
import com.cyladex.bkkbn.utils.Utils;

import java.util.Calendar;

public class PopUpFilterKegiatan2 extends Dialog implements View.OnClickListener {

    private final static String TAG = "PopUpFilterKegiatan";

    /**
     * Filter codes sent to the fragment. -1 means no box is checked.
     */
    private static int CALLBACK_CODE_DEFAULT = -1;
    private static int CALLBACK_CODE_ALL = 0;
    private static int CALLBACK_CODE_RENCANA = 1;
    private static int CALLBACK_CODE_SEDANG_BERJALAN = 2;
    private static int CALLBACK_CODE_SELESAI = 3;
    private static int CALLBACK_CODE_TANGGAL = 4;
    /**
     * This is the date the picker opens on: today at construction, then the last picked date, with
     * a zero-based month.
     */
    private int year;
    private int month;
    private int day;
    private Context mContext;
    /**
     * Built anew on each focus gain of the date field, and null until then.
     */
    private Utils.CustomDatePickerDialog datePickerDialog;
    /**
     * Holds the code OK acts on. Only the constructor and the checkbox listeners write it.
     */
    private int status;
    private LinearLayout btnCancel;
    private LinearLayout btnOk;
    private EditText editTextTanggal;
    private TextView label;
    private CheckBox checkBoxSemua;
    private CheckBox checkBoxRencana;
    private CheckBox checkBoxOnGoing;
    private CheckBox checkBoxSelesai;
    private CheckBox checkBoxTanggal;
    private FragmentKegiatan2 fragment;


    /**
     * Stores the picked date and pads month and day to two digits. For example, zero-based month 8
     * and day 7 become "09" and "07".
     */
    private DatePickerDialog.OnDateSetListener inputDateListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view,
                              int selectedYear, int selectedMonth, int selectedDay) {
            year = selectedYear;
            month = selectedMonth;
            day = selectedDay;
            String displayMonth = "" + (month + 1);
            String displayDay = "" + day;
            if (displayMonth.length() == 1) {
                displayMonth = "0" + displayMonth;
            }
            if (displayDay.length() == 1) {
                displayDay = "0" + displayDay;
            }
            // Only fills the field. The date box is checked later, by the picker's dismiss
            // listener.
            editTextTanggal.setText(year + "-" + displayMonth + "-" + displayDay);
            datePickerDialog.updateDate(year, month, day);
        }
    };

    public PopUpFilterKegiatan2(Context context, FragmentKegiatan2 _fragment) {
        super(context);
        mContext = context;
        fragment = _fragment;
        // Starts with no filter chosen. OK before any box is checked sends -1.
        status = CALLBACK_CODE_DEFAULT;
        final Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);
        // Must precede setContentView, which Android enforces.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(R.layout.dialog_filter_kegiatan);
        // Back and outside touches therefore do not cancel the dialog, and onBackPressed closes it
        // explicitly.
        setCancelable(false);

        btnCancel = (LinearLayout) findViewById(R.id.btnCancel);
        btnOk = (LinearLayout) findViewById(R.id.btnOk);
        editTextTanggal = (EditText) findViewById(R.id.editTextCheckBoxTanggal);
        label = (TextView) findViewById(R.id.label);

        checkBoxSemua = (CheckBox) findViewById(R.id.checkBoxSemua);
        checkBoxRencana = (CheckBox) findViewById(R.id.checkBoxRencana);
        checkBoxOnGoing = (CheckBox) findViewById(R.id.checkBoxSedangBerjalan);
        checkBoxSelesai = (CheckBox) findViewById(R.id.checkBoxSelesai);
        checkBoxTanggal = (CheckBox) findViewById(R.id.checkBoxTanggal);

        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editTextTanggal.getWindowToken(), 0);

        //===================================SET ACTION============================================//
        editTextTanggal.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Each focus gain builds a fresh picker that opens on the stored date.
                if (hasFocus) {
                    datePickerDialog = new Utils.CustomDatePickerDialog(mContext, inputDateListener, year, month, day,"Pilih tanggal kegiatan");
                    datePickerDialog.show();
                    datePickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Takes focus off the date field so the next tap gains focus again and
                            // reopens the picker.
                            label.requestFocus();
                            // Runs on every close of the picker, including a cancel with nothing
                            // picked. The date box can therefore be checked while the field is
                            // still empty.
                            checkBoxTanggal.setChecked(true);
                        }
                    });
                }
            }
        });

        checkBoxSemua.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView.isChecked()) {
                    status = CALLBACK_CODE_ALL;
                    // Empties the field. If the date box is then checked by hand, OK finds no date
                    // until a new one is picked.
                    editTextTanggal.setText("");
                    checkBoxRencana.setChecked(false);
                    checkBoxOnGoing.setChecked(false);
                    checkBoxSelesai.setChecked(false);
                    checkBoxTanggal.setChecked(false);
                }
            }
        });
        checkBoxRencana.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView.isChecked()) {
                    status = CALLBACK_CODE_RENCANA;
                    editTextTanggal.setText("");
                    checkBoxSemua.setChecked(false);
                    checkBoxOnGoing.setChecked(false);
                    checkBoxSelesai.setChecked(false);
                    checkBoxTanggal.setChecked(false);
                }
            }
        });
        checkBoxOnGoing.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView.isChecked()) {
                    status = CALLBACK_CODE_SEDANG_BERJALAN;
                    editTextTanggal.setText("");
                    checkBoxSemua.setChecked(false);
                    checkBoxRencana.setChecked(false);
                    checkBoxSelesai.setChecked(false);
                    checkBoxTanggal.setChecked(false);
                }
            }
        });
        checkBoxSelesai.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView.isChecked()) {
                    status = CALLBACK_CODE_SELESAI;
                    editTextTanggal.setText("");
                    checkBoxSemua.setChecked(false);
                    checkBoxRencana.setChecked(false);
                    checkBoxOnGoing.setChecked(false);
                    checkBoxTanggal.setChecked(false);
                }
            }
        });
        checkBoxTanggal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unlike PopUpFilterKegiatan, checking this box does not require a date. The empty
                // case is handled on OK. Unchecking it by hand leaves no filter chosen; another box
                // sets its own code before it unchecks this one.
                if (buttonView.isChecked()) {
                    checkBoxSemua.setChecked(false);
                    checkBoxRencana.setChecked(false);
                    checkBoxSelesai.setChecked(false);
                    checkBoxOnGoing.setChecked(false);
                    status = CALLBACK_CODE_TANGGAL;
                } else if (status == CALLBACK_CODE_TANGGAL) {
                    status = CALLBACK_CODE_DEFAULT;
                }
            }
        });

        btnCancel.setOnClickListener(this);
        btnOk.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnCancel) {
            // mContext is assigned once, in the constructor, so this only skips dismiss when a
            // null context was passed in.
            if (mContext != null) {
                dismiss();
            }
        } else if (v.getId() == R.id.btnOk) {
            // With the date code and an empty field, only a toast is shown and the fragment gets
            // no callback. The dialog stays open for the date.
            if (status == CALLBACK_CODE_TANGGAL) {
                // For example, a picked date "…-09-07" goes out with code 4. An empty field sends
                // nothing.
                if (!editTextTanggal.getText().toString().equals("")) {
                    fragment.callBackToFragment(status, editTextTanggal.getText().toString());
                } else {
                    Toast.makeText(mContext, "Please input date", Toast.LENGTH_SHORT).show();
                    return;
                }
            } else if (status == CALLBACK_CODE_RENCANA) {
                fragment.callBackToFragment(status);
            } else if (status == CALLBACK_CODE_SEDANG_BERJALAN) {
                fragment.callBackToFragment(status);
            } else if (status == CALLBACK_CODE_SELESAI) {
                fragment.callBackToFragment(status);
            } else {
                fragment.callBackToFragment(status);
            }
            // Reached only after a callback was made, since the empty-date case returns early.
            if (mContext != null) {
                dismiss();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The base handler does nothing for a non-cancelable dialog. This dismiss closes it
        // without any callback.
        super.onBackPressed();
        if (mContext != null) {
            dismiss();
        }
    }
}
