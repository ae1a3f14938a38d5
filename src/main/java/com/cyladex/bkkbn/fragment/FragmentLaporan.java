/*
 * Lets the user pick a start and an end date and download a spreadsheet report for that range into
 * the public Downloads folder. Focusing either date field opens a picker whose listener writes the
 * chosen date as year-month-day, and both pickers share one stored year, month and day. The
 * download button checks the dates, asks before replacing a file with the same name, then calls
 * ApiDownloadLaporan, whose callback posts a notification that opens the saved file. A progress
 * dialog blocks the screen from the start of the request until its callback.
 */
package com.cyladex.bkkbn.fragment;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cyladex.bkkbn.R;
import com.cyladex.bkkbn.dataservice.ApiLaporan;
import com.cyladex.bkkbn.utils.ConstantValue;
import com.cyladex.bkkbn.utils.SharedPreferenceManager;
import com.cyladex.bkkbn.utils.TimeUtil;
import com.cyladex.bkkbn.utils.Utils;

import java.io.File;
import java.util.Calendar;

public class FragmentLaporan extends Fragment {
    private View mView;
    private EditText mEtTanggalAwal, mEtTanggalAhkir;
    private TextView mTvFirstLabel, mTvSecondLabel;
    private Button mBtnDownload;

    // Datepicker state
    private int year;
    /**
     * Shared by both pickers, so after a start date is chosen the end-date picker opens on that
     * same date.
     */
    private int month;
    private int day;
    /**
     * Holds whichever picker was opened last; each date listener calls updateDate on it.
     */
    private Utils.CustomDatePickerDialog datePickerDialog;
    private ProgressDialog mProgressDialog;

    public static FragmentLaporan newInstance() {
        return new FragmentLaporan();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_laporan, container, false);
        initViews();

        mBtnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is requested unless both dates are filled and the start is before the
                // end.
                if(validation()){
                    final String token = SharedPreferenceManager.getString(getContext(),ConstantValue.TOKEN_ID);

                    // Passed to ApiLaporan as the target folder and used again in the callback to
                    // find the saved file.
                    final File downloadPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                    // The file name joins the two date strings, as in EXCEL-<start>-<end>, so the
                    // same range always maps to the same name.
                    final String nameFile = "EXCEL-"+mEtTanggalAwal.getText().toString()+"-"+mEtTanggalAhkir.getText().toString();
                    final String startDate = mEtTanggalAwal.getText().toString();
                    final String endDate = mEtTanggalAhkir.getText().toString();

                    // The same name with the .xlsx suffix, built from the external storage root
                    // plus the Downloads folder name, is checked to see whether this range was
                    // already downloaded.
                    final String theFile = Environment.getExternalStorageDirectory()+File.separator+Environment.DIRECTORY_DOWNLOADS+File.separator+nameFile+".xlsx";
                    File file = new File(theFile);
                    if(file.exists()){
                        new AlertDialog.Builder(getContext())
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setMessage("Apakah anda yakin ingin men-download ulang laporan ini ?")
                                .setNegativeButton("TIDAK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .setPositiveButton("YA", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Delete current file
                                        deleteCurrentFile(theFile);

                                        // Call method to download
                                        ApiDownloadLaporan(token,downloadPath,startDate,endDate,nameFile);
                                        // The old file is deleted before the new request is
                                        // started, so the download can write the same name again.
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    }else{
                        // Call method to download
                        ApiDownloadLaporan(token,downloadPath,startDate,endDate,nameFile);
                    }

                }
            }
        });
        return mView;
    }

    /**
     * The result of delete is not checked; the download starts either way.
     */
    private void deleteCurrentFile(String theFile) {
        File fDelete = new File(theFile);
        fDelete.delete();
    }

    /**
     * Returns true only when both fields hold text and the start converts to an earlier time than
     * the end; each failure shows its own toast and returns false.
     */
    private boolean validation(){
        if(mEtTanggalAwal.getText().toString().equals("")){
            Toast.makeText(getContext(), "Input start date can not be empty", Toast.LENGTH_SHORT).show();
            return false;
        }else if(mEtTanggalAhkir.getText().toString().equals("")){
            Toast.makeText(getContext(), "Input end date can not be empty", Toast.LENGTH_SHORT).show();
            return false;
        }else{
            // Both texts are converted to milliseconds so the two dates can be compared as
            // numbers.
            long start = TimeUtil.dateToMillis(mEtTanggalAwal.getText().toString());
            long end = TimeUtil.dateToMillis(mEtTanggalAhkir.getText().toString());
            // Strictly less, so choosing the same date for start and end is rejected.
            if(start < end){
                return true;
            }else{
                Toast.makeText(getContext(), "Your input error", Toast.LENGTH_SHORT).show();
                return false;
            }
        }
    }

    /**
     * Shows the blocking dialog, starts the request, and leaves all result handling to the
     * callback.
     */
    private void ApiDownloadLaporan(String token, final File downloadPath, String startdate, String enddate, final String nameFile){
        mProgressDialog.show();

        ApiLaporan api = new ApiLaporan(getActivity(),token,downloadPath,startdate,enddate,nameFile) {
            @Override
            public void onFinishFileRequest(boolean isSuccess, File file) {
                if(isSuccess){
                    // On success with a missing or null file, no toast or notification is shown
                    // and only the dialog is closed.
                    if(file != null && file.exists()){
                        Toast.makeText(getContext(), "Download Complete", Toast.LENGTH_SHORT).show();

                        // Show notif with pending intent to open the file excel
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        // Rebuilds the saved file's path from the download folder and name so the
                        // notification can open it with a MIME type taken from its path.
                        File reportFile = new File(downloadPath,nameFile+".xlsx");
                        String filePath = reportFile.getAbsolutePath();
                        String mime = Utils.getMimeType(filePath);
                        intent.setDataAndType(Uri.fromFile(reportFile), mime);

                        // Tapping the notification starts an ACTION_VIEW activity for the file.
                        PendingIntent pIntent = PendingIntent.getActivity(getContext(), 0, intent, 0);

                        // Build notification
                        Notification noti = new NotificationCompat.Builder(getContext())
                                .setContentTitle("Excel Download completed")
                                .setContentText("Path /Download").setSmallIcon(R.drawable.logo_app)
                                .setContentIntent(pIntent).build();
                        // hide the notification after its selected
                        noti.flags |= Notification.FLAG_AUTO_CANCEL;
                        NotificationManager notificationManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
                        // Every download uses notification id 0, so a new one replaces the
                        // previous notification instead of stacking.
                        notificationManager.notify(0, noti);
                    }
                }else{
                    // Any failed request shows this one message, whatever the cause.
                    Toast.makeText(getContext(), "File already exist or failed to download", Toast.LENGTH_SHORT).show();
                }

                // Runs on every outcome, so the non-cancelable dialog always closes when the
                // request finishes.
                mProgressDialog.dismiss();
            }
        };

        api.executeAjax();
    }

    private void initViews(){
        // Init initial state for datepicker
        Calendar c = Calendar.getInstance();
        // Both pickers first open on today's date.
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);

        mEtTanggalAwal = (EditText) mView.findViewById(R.id.fragLapEtTanggalAwal);
        mEtTanggalAhkir = (EditText) mView.findViewById(R.id.fragLapEtTanggalAhkir);
        mBtnDownload = (Button) mView.findViewById(R.id.fragLapBtnDownload);
        mTvFirstLabel = (TextView) mView.findViewById(R.id.fragLapFirstLabel);
        mTvSecondLabel = (TextView) mView.findViewById(R.id.fragLapSecondLabel);

        mProgressDialog = new ProgressDialog(getActivity(), ProgressDialog.THEME_HOLO_LIGHT);
        mProgressDialog.setMessage("Download in progress ...");
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setCancelable(false);
        initDatePicker();
    }

    private void initDatePicker(){
        // Init date picker Awal
        mEtTanggalAwal.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The picker opens only when the field gains focus, not when it loses it.
                if(hasFocus){
                    datePickerDialog = new Utils.CustomDatePickerDialog(getContext(), mInputDateListenerAwal, year, month, day,"Pilih tanggal awal laporan");
                    datePickerDialog.show();
                    datePickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Moving focus to the label on dismiss means the field loses focus, so
                            // a later tap focuses it again and reopens the picker.
                            mTvFirstLabel.requestFocus();
                        }
                    });
                }
            }
        });

        // Init date picker Ahkir
        mEtTanggalAhkir.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    // Uses the shared date, so it starts at the start date if one was just chosen.
                    datePickerDialog = new Utils.CustomDatePickerDialog(getContext(), mInputDateListenerAhkir, year, month, day,"Pilih tanggal ahkir laporan");
                    datePickerDialog.show();
                    datePickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            mTvSecondLabel.requestFocus();
                        }
                    });
                }
            }
        });
    }

    /**
     * Stores the picked date in the shared fields and writes it into the start field as
     * year-month-day.
     */
    private DatePickerDialog.OnDateSetListener mInputDateListenerAwal =  new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int pickeryear, int pickermonth, int pickerday) {
            year = pickeryear;
            month = pickermonth;
            day = pickerday;

            // The month value on the date picker start from 0, so need to +1 the month
            String m = month+1+"";
            String d = day+"";
            // Single digits get a leading zero; for example pickermonth 8 and pickerday 9 give m
            // "09" and d "09", so the text keeps a fixed width.
            if (m.length() == 1){
                m = "0"+m;
            }
            if (d.length() == 1){
                d = "0"+d;
            }

            mEtTanggalAwal.setText(year+"-"+m+"-"+d);
            // Keeps the last opened picker showing the stored date.
            datePickerDialog.updateDate(year, month, day);
        }
    };

    /**
     * Same as the start listener but writes the end field; it also overwrites the shared date the
     * start picker will open on.
     */
    private DatePickerDialog.OnDateSetListener mInputDateListenerAhkir =  new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int pickeryear, int pickermonth, int pickerday) {
            year = pickeryear;
            month = pickermonth;
            day = pickerday;

            // The month value on the date picker start from 0, so need to +1 the month
            String m = month+1+"";
            String d = day+"";
            if (m.length() == 1){
                m = "0"+m;
            }
            if (d.length() == 1){
                d = "0"+d;
            }

            mEtTanggalAhkir.setText(year+"-"+m+"-"+d);
            // Moves the last opened picker to the end date just stored.
            datePickerDialog.updateDate(year, month, day);
        }

    };
}
