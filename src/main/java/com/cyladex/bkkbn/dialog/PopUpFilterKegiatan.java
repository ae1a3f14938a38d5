/*
 * Shows a filter dialog over a transparent, window-filling background so the user can pick one
 * filter for a FragmentKegiatan: all activities, one of three statuses, or a single date. The five
 * checkboxes act as one radio group. Each listener, on being checked, stores its code in status
 * and unchecks the other four, and the status boxes also empty the date field. Focusing the date
 * field opens a picker. The picked date is written back as year-month-day and kept in year, month
 * and day, so the next picker opens on it. OK sends status, plus the field text for the date code,
 * to the fragment and closes the dialog. Cancel closes it without a callback.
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
import com.cyladex.bkkbn.fragment.FragmentKegiatan;
import com.cyladex.bkkbn.utils.Utils;

import java.util.Calendar;

public class PopUpFilterKegiatan extends Dialog implements View.OnClickListener {

    private final static String TAG = "PopUpFilterKegiatan";

    /**
     * Filter codes passed to the fragment's callBackToFragment. -1 is what OK sends when no box is
     * checked.
     */
    private static int CALLBACK_CODE_DEFAULT = -1;
    private static int CALLBACK_CODE_ALL = 0;
    private static int CALLBACK_CODE_RENCANA = 1;
    private static int CALLBACK_CODE_SEDANG_BERJALAN = 2;
    private static int CALLBACK_CODE_SELESAI = 3;
    private static int CALLBACK_CODE_TANGGAL = 4;
    /**
     * These hold the date the picker opens on: today at construction, then the last picked date.
     * month is zero-based, as Calendar gives it.
     */
    private int year;
    private int month;
    private int day;
    private Context mContext;
    /**
     * Built anew each time the date field gains focus, and null until then. onDateSet uses it,
     * which it can do because the picker calling onDateSet is this one.
     */
    private Utils.CustomDatePickerDialog datePickerDialog;
    /**
     * Holds the code OK sends. Only the checkbox listeners and the constructor write it.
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
    private FragmentKegiatan fragment;


    /**
     * Runs when the user sets a date in the picker. It stores the date and pads month and day to
     * two digits, so zero-based month 2 and day 5 give "03" and "05".
     */
    private DatePickerDialog.OnDateSetListener inputDateListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view,
                              int selectedYear, int selectedMonth, int selectedDay) {
            year = selectedYear;
            month = selectedMonth;
            day = selectedDay;
            // Adds 1 because the picker's month is zero-based.
            String displayMonth = "" + (month + 1);
            String displayDay = "" + day;
            if (displayMonth.length() == 1) {
                displayMonth = "0" + displayMonth;
            }
            if (displayDay.length() == 1) {
                displayDay = "0" + displayDay;
            }
            // Writing the field neither checks checkBoxTanggal nor changes status. The user still
            // has to check the date box to choose the date filter.
            editTextTanggal.setText(year + "-" + displayMonth + "-" + displayDay);
            datePickerDialog.updateDate(year, month, day);
        }
    };

    public PopUpFilterKegiatan(Context context, FragmentKegiatan _fragment) {
        super(context);
        mContext = context;
        fragment = _fragment;
        // Starts with no filter chosen, so OK before any box is checked sends -1.
        status = CALLBACK_CODE_DEFAULT;
        final Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);
        // Android requires requestWindowFeature before setContentView and throws if it comes
        // after.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(R.layout.dialog_filter_kegiatan);
        // With the dialog non-cancelable, back and outside touches do not cancel it. onBackPressed
        // therefore closes it explicitly.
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

        // Asks the input method to hide the soft keyboard for the date field's window.
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editTextTanggal.getWindowToken(), 0);

        //===================================SET ACTION============================================//
        editTextTanggal.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Each focus gain builds a fresh picker that opens on the stored year, month and
                // day.
                if (hasFocus) {
                    datePickerDialog = new Utils.CustomDatePickerDialog(mContext, inputDateListener, year, month, day,"Pilih tanggal kegiatan");
                    datePickerDialog.show();
                    datePickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Moves focus off the date field when the picker closes. A later tap
                            // then is a focus gain again and reopens the picker. Without this, the
                            // field keeps focus and a second tap fires no onFocusChange.
                            label.requestFocus();
                        }
                    });
                }
            }
        });

        checkBoxSemua.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only a change to checked does anything. The setChecked(false) calls below
                // re-enter the other listeners in their unchecked state, so they change nothing
                // further.
                if (buttonView.isChecked()) {
                    status = CALLBACK_CODE_ALL;
                    // Drops any picked date from the field. year, month and day keep it for the
                    // next picker.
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
                if (buttonView.isChecked()) {
                    // The date filter needs a date already in the field. With an empty field, this
                    // box is undone, every box ends unchecked, and a toast asks for a date.
                    if (editTextTanggal.getText().toString().equals("")) {
                        checkBoxSemua.setChecked(false);
                        checkBoxRencana.setChecked(false);
                        checkBoxOnGoing.setChecked(false);
                        checkBoxSelesai.setChecked(false);
                        // Unchecking this box calls this listener again with unchecked state,
                        // which does nothing. With every box unchecked, no filter is chosen.
                        checkBoxTanggal.setChecked(false);
                        status = CALLBACK_CODE_DEFAULT;
                        Toast.makeText(mContext, "Please input date", Toast.LENGTH_SHORT).show();
                    } else {
                        checkBoxSemua.setChecked(false);
                        checkBoxRencana.setChecked(false);
                        checkBoxSelesai.setChecked(false);
                        checkBoxOnGoing.setChecked(false);
                        status = CALLBACK_CODE_TANGGAL;
                    }

                }
            }
        });

        btnCancel.setOnClickListener(this);
        btnOk.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnCancel) {
            dismiss();
        } else if (v.getId() == R.id.btnOk) {
            // Only the date code carries the field text. Every other code, -1 included, goes
            // through the one-argument callback. Dismissal follows in either case.
            if (status == CALLBACK_CODE_TANGGAL) {
                fragment.callBackToFragment(status, editTextTanggal.getText().toString());
            } else {
                fragment.callBackToFragment(status);
            }
            dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // The base handler does nothing here because the dialog is non-cancelable. dismiss then
        // closes it without a callback to the fragment.
        super.onBackPressed();
        dismiss();
    }
}
