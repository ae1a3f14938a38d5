/*
 * Shows a full-screen, non-cancelable dialog for one ModelDocument that lets the user download it
 * with the system DownloadManager or open a copy already on the device. The local copy is looked
 * for in the public Downloads directory under the document id followed by its name. The same name
 * is used as the download destination, so a finished download is detected the next time the dialog
 * is built. The ModelDocument constructor builds the views, checks for the local file and then
 * fills the labels. The downloaded flag and filePath set by that check drive both the labels and
 * the two buttons.
 */
package com.cyladex.bkkbn.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyladex.bkkbn.R;
import com.cyladex.bkkbn.fragment.FragmentBerkas;
import com.cyladex.bkkbn.model.ModelDocument;
import com.cyladex.bkkbn.utils.ConstantValue;
import com.cyladex.bkkbn.utils.SharedPreferenceManager;
import com.cyladex.bkkbn.utils.Utils;
import com.cyladex.irfan.util.AppUtility;

import java.io.File;

public class PopUpDownloadBerkas extends Dialog implements View.OnClickListener {

    private static final String TAG = "PopUpDownloadBerkas";
    private static final String hardCodedUrlPdf = "http://www.tutorialspoint.com/android/android_tutorial.pdf";

    private Context mContext;
    private TextView mTvNamaFile;
    private TextView mTvTypeFile;
    private TextView mTvSizeFile;
    private ImageView mIvIconTypeFile;
    private Button mBtnDownload;
    private Button mBtnOpen;
    private ModelDocument mModelDocument;
    /**
     * True only when the file at filePath existed while the dialog was being built. Nothing in
     * this dialog updates it after a download or a delete.
     */
    private boolean downloaded;
    /**
     * Made of the external Downloads path plus id and name joined with no separator. For example,
     * id "12" and name "report.pdf" give .../Download/12report.pdf.
     */
    private String filePath;


    public PopUpDownloadBerkas(Context context) {
        super(context);
    }

    public PopUpDownloadBerkas(Context context, FragmentBerkas fragmentBerkas) {
        super(context);
    }

    public PopUpDownloadBerkas(Context context, int themeResId) {
        super(context, themeResId);
    }

    public PopUpDownloadBerkas(Context context, ModelDocument modelDocument) {
        super(context);
        mContext = context;
        this.mModelDocument = modelDocument;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        setContentView(R.layout.dialog_download_berkas);
        setCancelable(false);

        // Order matters here. initViews must run first because userInterfaceChanger restyles
        // mBtnDownload. userInterfaceChanger must run before setValues because it sets filePath
        // and downloaded, which setValues reads for the size label.
        initViews();
        userInterfaceChanger();
        setValues();

        mBtnDownload.setOnClickListener(this);
        mBtnOpen.setOnClickListener(this);

    }

    /**
     * Decides whether a local copy exists and, if so, relabels the download button as a redownload
     * with a different background.
     */
    private void userInterfaceChanger() {
        filePath = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DOWNLOADS + File.separator + mModelDocument.getId() + mModelDocument.getName();
        File _file = new File(filePath);
        if (_file.exists()) {
            downloaded = true;
            mBtnDownload.setBackgroundResource(R.drawable.button_rencana_background);
            mBtnDownload.setText("Redownload");
        }
    }

    private void setValues() {
        String name = mModelDocument.getId() + "  --  " + mModelDocument.getName();
        mTvNamaFile.setText(name);
        mTvTypeFile.setText(mModelDocument.getFileType());
        if (downloaded) {
            File _file = new File(filePath);
            // The size is shown in whole kilobytes using integer division. A 2,560-byte file shows
            // "2 Kb", and any file under 1,024 bytes shows "0 Kb".
            int fileSize = Integer.parseInt(String.valueOf(_file.length() / 1024));
            String stringSize = fileSize + " Kb";
            mTvSizeFile.setText(stringSize);
        } else {
            mTvSizeFile.setText("Undefined");
        }
        //set icon file
        if (mModelDocument.getType().equals("application/pdf")) {
            mIvIconTypeFile.setImageResource(R.drawable.icon_asset_pdf);
        } else if (Utils.getTypeFromMime(mModelDocument.getType()).equals("word")) {
            mIvIconTypeFile.setImageResource(R.drawable.icon_asset_word);
        } else if (Utils.getTypeFromMime(mModelDocument.getType()).equals("excel")) {
            mIvIconTypeFile.setImageResource(R.drawable.icon_asset_excel);
        } else if (Utils.getTypeFromMime(mModelDocument.getType()).equals("powerpoint")) {
            mIvIconTypeFile.setImageResource(R.drawable.icon_asset_ppt);
        } else if (mModelDocument.getFileType() != null && mModelDocument.getFileType().equals("image")) {
            mIvIconTypeFile.setImageResource(R.drawable.icon_asset_image);
        } else {
            mIvIconTypeFile.setImageResource(R.drawable.icon_asset_video);
        }
    }

    private void initViews() {
        mTvNamaFile = (TextView) findViewById(R.id.dialog_berkas_tv_namafile);
        mTvTypeFile = (TextView) findViewById(R.id.dialog_berkas_tv_typefile);
        mTvSizeFile = (TextView) findViewById(R.id.dialog_berkas_tv_sizefile);
        mIvIconTypeFile = (ImageView) findViewById(R.id.dialog_berkas_iv_icontypefile);
        mBtnDownload = (Button) findViewById(R.id.dialog_berkas_btn_download);
        mBtnOpen = (Button) findViewById(R.id.dialog_berkas_btn_open);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Because the dialog is non-cancelable, the base back handling does not close it, so
        // dismiss is called explicitly.
        dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_berkas_btn_download:

                // DownloadManager first appeared at the GINGERBREAD API level, so lower versions
                // take the other branch.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                    if (downloaded) {
                        // When a local copy is present, the user must confirm first. YA deletes
                        // the current file and enqueues a fresh download, while TIDAK only closes
                        // the confirmation.
                        new AlertDialog.Builder(mContext)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setMessage("Apakah anda yakin ingin men-download ulang ?")
                                .setNegativeButton("TIDAK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .setPositiveButton("YA", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        deleteCurrentFile();
                                        doDownload();
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    } else {
                        doDownload();
                    }
                } else {
                    doDownloadBelowGinger();
                }
                // The popup closes right after the button is handled. The confirmation is a
                // separate dialog built on mContext, so its YA and TIDAK handlers still run after
                // this.
                dismiss();
                break;
            case R.id.dialog_berkas_btn_open:

                // This relies on the downloaded flag from construction time, so a file downloaded
                // while this popup was open is only found once the dialog is built again.
                if (downloaded) {
                    doOpenFile();
                    dismiss();
                } else {
                    Toast.makeText(mContext, "Please download the file first", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Removes the existing copy before the redownload is enqueued to the same id-plus-name path.
     */
    private void deleteCurrentFile() {
        File fDelete = new File(filePath);
        fDelete.delete();
    }

    private void doDownloadBelowGinger() {
    }

    /**
     * Opens the local copy with an ACTION_VIEW intent typed with the document's getType value. If
     * no app can handle it, a toast is shown instead of letting ActivityNotFoundException escape.
     */
    private void doOpenFile() {
        String localFilePath = Environment.getExternalStorageDirectory().getPath() + File.separator + Environment.DIRECTORY_DOWNLOADS + File.separator + mModelDocument.getId() + mModelDocument.getName();
        String fileType = mModelDocument.getType();
        AppUtility.logD(TAG, localFilePath);
        File file = new File(localFilePath);
        Uri path = Uri.fromFile(file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Utils.getMimeType(localFilePath);
        intent.setDataAndType(path, fileType);
        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(mContext, "No available application to view", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Download File
     * */
    private void doDownload() {
        String desc, title;
        long currentDownloadID;
        desc = "BKKBN Download file";
        title = "Downloading File " + mModelDocument.getId() + mModelDocument.getName();

        // The request fetches from getDownloadUrl and shows a notification that stays after
        // completion. It lets the media scanner index the file and saves it under id plus name in
        // the public Downloads directory, the same path that userInterfaceChanger and doOpenFile
        // check.
        DownloadManager.Request request = new DownloadManager.Request(
                Uri.parse(getDownloadUrl(mModelDocument.getId())));
        request.setDescription(desc);
        request.setTitle(title);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.allowScanningByMediaScanner();
        request.setDestinationInExternalPublicDir(
                Environment.DIRECTORY_DOWNLOADS, mModelDocument.getId() + mModelDocument.getName());

        // get download service and enqueue file
        DownloadManager manager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        currentDownloadID = manager.enqueue(request);
        // The id returned by enqueue is stored under ConstantValue.PREF_DOWNLOAD_ID, and each call
        // writes the newest id to that same key.
        SharedPreferenceManager.saveLong(mContext, ConstantValue.PREF_DOWNLOAD_ID,currentDownloadID);

    }

    private String getDownloadUrl(String id) {
        // For example, id "12" gives BASE_URL followed by documents/12/download.
        return ConstantValue.BASE_URL + "documents/" + id + "/download";
    }


}
