/*
 * Shows one task passed in through the intent, lets the user finish or cancel it, and keeps a
 * local queue of changes when a server request fails. onCreate binds the views, loads the
 * ModelTask from the extras into fields and views, then lays out the screen by status; later
 * server replies and offline fallbacks update modelTask and rerun uiChangeDependStatusId.
 * Finishing goes through apiCreateUpdate for tasks that exist only locally, then
 * apiUpdateStatusTaskImg; cancelling goes through apiUpdateStatusTask, or for local-only tasks
 * just drops the queued entry. The changed and server task lists are read and saved through
 * ConstantValue, and reminders are AlarmManager broadcasts to AlarmReceiver2 keyed by task id.
 * Photo helpers turn picked, captured or Glide-loaded images into encoded strings held in
 * encodedBitmapOne and encodedBitmapTwo.
 */
package com.cyladex.bkkbn.activity;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.cyladex.bkkbn.R;
import com.cyladex.bkkbn.dataservice.ApiChangeStatusTask2;
import com.cyladex.bkkbn.dataservice.ApiCreateTask;
import com.cyladex.bkkbn.model.ModelTask;
import com.cyladex.bkkbn.model.ModelTaskAll;
import com.cyladex.bkkbn.model.ModelTaskEvidences;
import com.cyladex.bkkbn.receiver.AlarmReceiver2;
import com.cyladex.bkkbn.utils.ConstantValue;
import com.cyladex.bkkbn.utils.ImageUtility;
import com.cyladex.bkkbn.utils.SharedPreferenceManager;
import com.cyladex.bkkbn.utils.TimeUtil;
import com.cyladex.bkkbn.utils.Utils;
import com.cyladex.irfan.util.AppUtility;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import ng.max.slideview.SlideView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both listener interfaces lead into the same confirmation dialogs and API methods. Every path
 * that changes the task reports back to the caller with setResult(RESULT_OK) and the extra "flag"
 * set to ConstantValue.FLAG_CHANGED, so the calling screen can tell that a reload is needed.
 */
public class DetailKegiatan2 extends AppCompatActivity implements View.OnClickListener, SlideView.OnSlideCompleteListener {

    /**
     * Built once in initViews as non-cancelable. It is shown before each request, and each request
     * callback or failed field check closes it again through Utils.dismissProgressDialog.
     */
    private ProgressDialog mProgressDialog;


    private static final String TAG = "DetailKegiatan";

    /**
     * Copies of the task's values. initExtrasAndInput fills them and
     * updateExtrasAndInputAfterUpdate refreshes them. id is the string form of the task id that
     * the API calls take, and startTime is reused by uiChangeDependStatusId to rebuild the time
     * range once an end time exists.
     */
    private String name, address, description, startTime, endTime,
            id, date;

    private double latitude, longitude;

    private EditText mTvTempatKegiatan;
    private EditText mTvUrainKegiatan;
    private EditText mTvSasaranKegiatan;
    private EditText mEtAngkaKredit;

    private TextView mTvTanggalKegiatan, mTvWaktuKegiatan;

    /**
     * Central state of the screen. It is read from the intent, changed in place by the offline
     * fallbacks, and replaced outright by the server reply in apiUpdateStatusTaskImg. Its
     * getStatusId() decides the layout in uiChangeDependStatusId, and isNeed_create() decides
     * which request path the finish and cancel dialogs take.
     */
    private ModelTask modelTask;

    /**
     * Last entry of the task's evidence list, picked in initImage. It stays null when the task has
     * no evidences, which sends initImage to the local file paths instead.
     */
    private ModelTaskEvidences evidence;

    /**
     * Built once from latitude and longitude at the end of initExtrasAndInput.
     * updateExtrasAndInputAfterUpdate changes the two doubles but does not rebuild this value.
     */
    private LatLng currentLoc;

    private EditText mEtHasil;
    private EditText mEtTindakLanjut;

    private ScrollView mainScrollView;


    // for photo
    private static final int SELECT_PICTURE1 = 1;
    /**
     * Request codes, one per way of getting each of the two photos: gallery picks, gallery picks
     * on newer platforms, and camera captures. Each value is distinct, so a result could be
     * matched to its slot. dispatchTakePictureIntent hands its requestCode straight to
     * startActivityForResult.
     */
    private static final int SELECT_PICTURE2 = 3;
    private static final int SELECT_PICTURE_KITKATUP1 = 2;
    private static final int SELECT_PICTURE_KITKATUP2 = 4;
    private static final int REQUEST_IMAGE_CAPTURE1 = 5;
    private static final int REQUEST_IMAGE_CAPTURE2 = 6;
    private LinearLayout containerFoto;
    private ImageView iconTambahFoto1;
    private ImageView iconTambahFoto2;
    /**
     * Absolute path of the file that createImageFile made for the camera. It is set before the
     * camera intent is launched, and imgCapt reads it afterwards, so imgCapt depends on that
     * launch having happened first.
     */
    private String captured_path = null;
    private String target = "";
    private String result = "";
    /**
     * Defaults to "0" so the credit field shows 0 when the task has no positive estimate. It is
     * overwritten only by initExtrasAndInput and updateExtrasAndInputAfterUpdate.
     */
    private String credit = "0";
    private String nextAction = "";

    /**
     * Pixel width of the first photo view, measured in onWindowFocusChanged. reloadImg scales
     * every loaded image to this width. It is 0 until the first focus change.
     */
    private int defaultW = 0;

    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 1000;

    private SlideView slide_selesai;
    private SlideView slide_batal;
    private TextView desc_done;
    /**
     * Fetched again from the system service in createReminder and cancelReminder before each use.
     */
    private AlarmManager mAlarmManager;

    /**
     * Status captured at load time and by updateExtrasAndInputAfterUpdate. The finish paths in
     * onClick and onSlideComplete check this value, while uiChangeDependStatusId reads
     * modelTask.getStatusId() directly.
     */
    private int intStatusId;
    /**
     * Status codes compared with ModelTask.getStatusId(); any other value leaves
     * uiChangeDependStatusId with no branch to run.
     */
    private static final int STATUS_ID_BARU = 0;
    private static final int STATUS_ID_MULAI = 1;
    private static final int STATUS_ID_SELESAI = 2;
    private static final int STATUS_ID_BATAL = 3;

    /**
     * Timestamp from Utils.getCurrentDateAndTime, taken right before each status request. It is
     * sent with the request and reused as the end time when the change is kept locally, so the
     * stored end time matches what was sent.
     */
    private String waktu_s_string = "";
    /**
     * Only while this is true does the STATUS_ID_SELESAI branch of uiChangeDependStatusId call
     * initImage, and it is cleared right after that call so the images load once.
     */
    private boolean need_init = false;

    private String urlImg1, urlImg2;
    /**
     * String forms from Utils.bitmapToString. They are filled by the Glide callbacks in initImage
     * or by the pick and capture helpers, so they stay null until one of those has run.
     */
    private String encodedBitmapOne, encodedBitmapTwo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The order matters. initViews must run before listeners are attached or any view is
        // written, and initExtrasAndInput must set modelTask before uiChangeDependStatusId reads
        // its status.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail_kegiatan2);

        initViews();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The action bar is set up only when the layout has a toolbar; the home arrow it enables
        // is handled in onOptionsItemSelected.
        if (toolbar != null) {
            setSupportActionBar(toolbar);

            ActionBar ab = getSupportActionBar();
            ab.setDisplayHomeAsUpEnabled(true);
        }

        // This title is temporary: initExtrasAndInput ends with setTitle(name), so the screen
        // shows the task name.
        setTitle("Detail Kegiatan");


        slide_selesai.setOnSlideCompleteListener(this);
        slide_batal.setOnSlideCompleteListener(this);

        iconTambahFoto1.setOnClickListener(this);
        iconTambahFoto2.setOnClickListener(this);

        initExtrasAndInput();

        uiChangeDependStatusId();
    }

    /**
     * Sets visibility and enabled state from modelTask.getStatusId(). No branch undoes what
     * another branch set, so on a change from STATUS_ID_MULAI to STATUS_ID_SELESAI the result and
     * next-action fields stay visible and only become disabled. For STATUS_ID_BARU the photo
     * container, result and next-action fields are hidden, but the credit field keeps its layout
     * state.
     */
    private void uiChangeDependStatusId() {

        int status = modelTask.getStatusId();
        if (status == STATUS_ID_BARU) {
            containerFoto.setVisibility(View.GONE);
            mEtHasil.setVisibility(View.GONE);
            mEtTindakLanjut.setVisibility(View.GONE);
        } else if (status == STATUS_ID_MULAI) {
            containerFoto.setVisibility(View.GONE);

            // onClick reads this label back as the value it compares against before starting the
            // finish dialog.
            slide_selesai.getTextView().setText("Selesaikan Kegiatan");

            mEtHasil.setVisibility(View.VISIBLE);
            mEtAngkaKredit.setVisibility(View.VISIBLE);
            mEtTindakLanjut.setVisibility(View.VISIBLE);
        } else if (status == STATUS_ID_SELESAI) {

            // initImage runs here only for a finished task, because the evidence images and the
            // local image paths it loads belong to a completed task.
            if (need_init) {

                initImage();
                need_init = false;
            }


            // The photo container is hidden in every status branch; the finished branch still
            // loads images into the two icons through initImage.
            containerFoto.setVisibility(View.GONE);
            desc_done.setText("Kegiatan telah selesai.");
            desc_done.setVisibility(View.VISIBLE);
            // In the finished state the photo icons stay enabled, while the cancelled state
            // disables them. The text fields are locked in both states.
            iconTambahFoto1.setEnabled(true);
            iconTambahFoto2.setEnabled(true);
            slide_selesai.setVisibility(View.GONE);
            slide_batal.setVisibility(View.GONE);
            mTvTempatKegiatan.setEnabled(false);
            mTvSasaranKegiatan.setEnabled(false);
            mTvUrainKegiatan.setEnabled(false);
            mEtHasil.setEnabled(false);
            mEtAngkaKredit.setEnabled(false);
            mEtTindakLanjut.setEnabled(false);
            // With a known end the time text is rebuilt. For example, a start time "08:00" and an
            // end whose split time is "10:30" give "08:00 - 10:30". Without an end the text keeps
            // the "..." placeholder set by initExtrasAndInput.
            if (modelTask.getEnd() != null) {
                mTvWaktuKegiatan.setText(startTime + " - " + Utils.splitTimeString(modelTask.getEnd()));
            }
        } else if (status == STATUS_ID_BATAL) {
            containerFoto.setVisibility(View.GONE);
            iconTambahFoto1.setEnabled(false);
            iconTambahFoto2.setEnabled(false);
            desc_done.setText("Kegiatan telah dibatalkan.");
            desc_done.setVisibility(View.VISIBLE);
            slide_selesai.setVisibility(View.GONE);
            slide_batal.setVisibility(View.GONE);
            mTvTempatKegiatan.setEnabled(false);
            mTvSasaranKegiatan.setEnabled(false);
            mTvUrainKegiatan.setEnabled(false);
            mEtHasil.setEnabled(false);
            mEtAngkaKredit.setEnabled(false);
            mEtTindakLanjut.setEnabled(false);
            if (modelTask.getEnd() != null) {
                mTvWaktuKegiatan.setText(startTime + " - " + Utils.splitTimeString(modelTask.getEnd()));
            }
        }
    }

    /**
     * The task must arrive as a Serializable under "model_task" or, failing that, "modelTask";
     * every later step reads modelTask. The view fields must already be bound by initViews,
     * because this method writes into them.
     */
    private void initExtrasAndInput() {
        boolean checkExtrasContext = getIntent().hasExtra("model_task");
        if (checkExtrasContext) {
            modelTask = (ModelTask) getIntent().getExtras().getSerializable("model_task");
        } else {
            modelTask = (ModelTask) getIntent().getExtras().getSerializable("modelTask");
        }

        id = String.valueOf(modelTask.getId());
        intStatusId = modelTask.getStatusId();
        name = modelTask.getName();
        address = modelTask.getAddress();
        description = modelTask.getDescription();
        latitude = modelTask.getLatitude();
        longitude = modelTask.getLongitude();

        startTime = Utils.splitTimeString(modelTask.getStart());

        // If the start cannot be parsed as a date, the exception is ignored and date keeps its
        // previous value, which is null on the first load.
        try {
            date = Utils.splitDateString(modelTask.getStart());
        } catch (ParseException e) {
        }

        // A task that has not ended yet shows "..." as its end time.
        if (modelTask.getEnd() != null) {
            endTime = Utils.splitTimeString(modelTask.getEnd());
        } else {
            endTime = "...";
        }

        mTvTempatKegiatan.setText(address);
        mTvTanggalKegiatan.setText(date);
        mTvWaktuKegiatan.setText(startTime + " - " + endTime);
        mTvUrainKegiatan.setText(description);


        // Values come from the nested detail object first, then non-empty top-level fields
        // override them. For example, a detail result "A" with getHasil() returning "B" shows "B",
        // and with getHasil() returning "" shows "A".
        if (modelTask.getDetail() != null) {
            result = modelTask.getDetail().getTaskDetail().getResult();
            target = modelTask.getDetail().getTaskDetail().getTarget();
            nextAction = modelTask.getDetail().getTaskDetail().getNextAction();

        }

        if (modelTask.getHasil() != null && !modelTask.getHasil().equals("")) {

            result = modelTask.getHasil();
        }

        // Credit replaces the "0" default only when it is present and above zero. An estimate of
        // 2.5 becomes "2.5", while 0 or null leaves "0".
        if (modelTask.getEstimate_credit() != null && modelTask.getEstimate_credit() > 0) {

            credit = "" + modelTask.getEstimate_credit();
        }

        if (modelTask.getTarget() != null && !modelTask.getTarget().equals("")) {

            target = modelTask.getTarget();
        }

        if (modelTask.getNext_action() != null && !modelTask.getNext_action().equals("")) {

            nextAction = modelTask.getNext_action();
        }

        mTvSasaranKegiatan.setText(target);
        mEtHasil.setText(result);
        mEtTindakLanjut.setText(nextAction);
        mEtAngkaKredit.setText(credit);

        currentLoc = new LatLng(latitude, longitude);

        setTitle(name);
    }

    /**
     * Refreshes the cached fields from a task, usually a server reply, without writing to the text
     * views; the views only change through uiChangeDependStatusId afterwards. Unlike
     * initExtrasAndInput, the top-level hasil, target and next-action fields do not override the
     * detail values, and endTime is not recomputed.
     */
    private void updateExtrasAndInputAfterUpdate(ModelTask model) {
        id = String.valueOf(model.getId());
        intStatusId = model.getStatusId();
        name = model.getName();
        address = model.getAddress();
        description = model.getDescription();
        latitude = model.getLatitude();
        longitude = model.getLongitude();

        startTime = Utils.splitTimeString(model.getStart());
        try {
            date = Utils.splitDateString(model.getStart());
        } catch (ParseException e) {
        }

        // String concatenation turns a null estimate into "null" and a value of 3 into "3.0", with
        // no check for zero as in initExtrasAndInput.
        credit = "" + model.getEstimate_credit();

        if (model.getDetail() != null) {

            result = model.getDetail().getTaskDetail().getResult();
            target = model.getDetail().getTaskDetail().getTarget();
            nextAction = model.getDetail().getTaskDetail().getNextAction();
        }
    }

    /**
     * Fills the two photo icons for a finished task. It uses the last evidence's image list when
     * that list has entries, falls back to local file paths from getImg1 and getImg2 when the list
     * is empty or there is no evidence, and loads each image twice: once into the view and once as
     * a bitmap to encode. The encoded strings are set later, in the Glide callbacks, not when this
     * method returns.
     */
    private void initImage() {
        int lastEvidence = 0;
        if (modelTask.getEvidences() != null)
            lastEvidence = modelTask.getEvidences().getData().size();

        if (lastEvidence > 0) {
            // Only the most recent evidence is used. With three evidences, index 2 is taken and
            // the earlier two are ignored.
            evidence = modelTask.getEvidences().getData().get(lastEvidence - 1);
        }

        if (evidence != null) {
            if (evidence.getImage() != null) {
                if (evidence.getImage().getData().size() > 0) {

                    // The first image entry is loaded only when its URL is non-empty; an empty URL
                    // leaves icon one as it was.
                    if (!evidence.getImage().getData().get(0).getImage().equals("")) {
                        urlImg1 = evidence.getImage().getData().get(0).getImage();

                        if (urlImg1 != null) {
                            RequestOptions options = new RequestOptions().centerCrop();

                            // This request shows the image center-cropped in the icon.
                            Glide.with(this)
                                    .load(urlImg1)
                                    .apply(options)
                                    .into(iconTambahFoto1);

                            // This second request asks Glide for an 800 by 800 bitmap and hands it
                            // to Utils.bitmapToString in onResourceReady. That callback runs after
                            // loading finishes, so encodedBitmapOne keeps its old value until
                            // then.
                            Glide.with(this)
                                    .asBitmap()
                                    .load(urlImg1)
                                    .into(new SimpleTarget<Bitmap>(800,800) {
                                        @Override
                                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                            encodedBitmapOne = Utils.bitmapToString(resource);
                                        }
                                    });
                        }
                    }


                    // A second image entry fills icon two; entries after the second are not used.
                    if (evidence.getImage().getData().size() > 1) {
                        if (!evidence.getImage().getData().get(1).getImage().equals("")) {
                            urlImg2 = evidence.getImage().getData().get(1).getImage();

                            if (urlImg2 != null) {
                                RequestOptions options = new RequestOptions().centerCrop();

                                Glide.with(this)
                                        .load(urlImg2)
                                        .apply(options)
                                        .into(iconTambahFoto2);

                                Glide.with(this)
                                        .asBitmap()
                                        .load(urlImg2)
                                        .into(new SimpleTarget<Bitmap>(800,800) {
                                            @Override
                                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                                encodedBitmapTwo = Utils.bitmapToString(resource);
                                            }
                                        });
                            }
                        }
                    }
                } else {
                    // When the evidence has an image holder but no entries, the stored local paths
                    // are loaded instead, turned into file URIs with Uri.fromFile.
                    if (modelTask.getImg1() != null && !modelTask.getImg1().equals("")) {
                        String completePath = modelTask.getImg1();
                        File file=new File(completePath);
                        Uri imageUri = Uri.fromFile(file);

                        RequestOptions options = new RequestOptions().centerCrop();

                        Glide.with(this)
                                .load(imageUri)
                                .apply(options)
                                .into(iconTambahFoto1);

                        Glide.with(this)
                                .asBitmap()
                                .load(imageUri)
                                .into(new SimpleTarget<Bitmap>(800,800) {
                                    @Override
                                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                        encodedBitmapOne = Utils.bitmapToString(resource);
                                    }
                                });
                    }

                    if (modelTask.getImg2() != null && !modelTask.getImg2().equals("")) {
                        String completePath = modelTask.getImg2();
                        File file=new File(completePath);
                        Uri imageUri = Uri.fromFile(file);

                        RequestOptions options = new RequestOptions().centerCrop();

                        Glide.with(this)
                                .load(imageUri)
                                .apply(options)
                                .into(iconTambahFoto2);

                        Glide.with(this)
                                .asBitmap()
                                .load(imageUri)
                                .into(new SimpleTarget<Bitmap>(800,800) {
                                    @Override
                                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                        encodedBitmapTwo = Utils.bitmapToString(resource);
                                    }
                                });
                    }
                }
            }
        } else {
            // The same local-path loading applies when the task has no evidence at all, so an
            // offline-finished task still shows its photos.
            if (modelTask.getImg1() != null && !modelTask.getImg1().equals("")) {
                String completePath = modelTask.getImg1();
                File file=new File(completePath);
                Uri imageUri = Uri.fromFile(file);

                RequestOptions options = new RequestOptions().centerCrop();

                Glide.with(this)
                        .load(imageUri)
                        .apply(options)
                        .into(iconTambahFoto1);

                Glide.with(this)
                        .asBitmap()
                        .load(imageUri)
                        .into(new SimpleTarget<Bitmap>(800,800) {
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                encodedBitmapOne = Utils.bitmapToString(resource);
                            }
                        });
            }

            if (modelTask.getImg2() != null && !modelTask.getImg2().equals("")) {
                String completePath = modelTask.getImg2();
                File file=new File(completePath);
                Uri imageUri = Uri.fromFile(file);

                RequestOptions options = new RequestOptions().centerCrop();

                Glide.with(this)
                        .load(imageUri)
                        .apply(options)
                        .into(iconTambahFoto2);

                Glide.with(this)
                        .asBitmap()
                        .load(imageUri)
                        .into(new SimpleTarget<Bitmap>(800,800) {
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                encodedBitmapTwo = Utils.bitmapToString(resource);
                            }
                        });
            }
        }

    }

    /**
     * Must run right after setContentView, because every later step writes to these views. The
     * progress dialog is non-cancelable, so it stays up until a request callback or a failed field
     * check closes it.
     */
    private void initViews() {
        mainScrollView = (ScrollView) findViewById(R.id.main_scrollview);
        containerFoto = findViewById(R.id.containerFoto);
        iconTambahFoto1 = findViewById(R.id.iconTambahFoto1);
        iconTambahFoto2 = findViewById(R.id.iconTambahFoto2);
        slide_selesai = findViewById(R.id.slide_selesai);
        slide_batal = findViewById(R.id.slide_batal);
        desc_done = findViewById(R.id.desc_done);

        mTvTempatKegiatan = findViewById(R.id.act_detailkegiatan_tv_tempat);
        mTvWaktuKegiatan = findViewById(R.id.act_detailkegiatan_tv_waktu);
        mTvTanggalKegiatan = findViewById(R.id.act_detailkegiatan_tv_tanggal);
        mTvUrainKegiatan = findViewById(R.id.act_detailkegiatan_tv_uraian);
        mTvSasaranKegiatan = findViewById(R.id.act_detailkegiatan_tv_sasaran);
        mEtAngkaKredit = findViewById(R.id.etAngkaKredit);
        mEtHasil = findViewById(R.id.act_detailkegiatan_et_hasil);
        mEtTindakLanjut = findViewById(R.id.act_detailkegiatan_et_nextaction);

        mProgressDialog = new ProgressDialog(DetailKegiatan2.this, ProgressDialog.THEME_HOLO_LIGHT);
        mProgressDialog.setMessage("Please Wait...");
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setCancelable(false);
    }

    /**
     * The icon width is only known after layout, so it is read here. The callback runs on every
     * focus gain and loss, and each time both photo views get a height equal to the first one's
     * width. For example, a width of 480 pixels gives two 480 by 480 tiles, and defaultW becomes
     * 480 for reloadImg.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        defaultW = iconTambahFoto1.getWidth();
        iconTambahFoto1.getLayoutParams().height = defaultW;
        iconTambahFoto2.getLayoutParams().height = defaultW;
        iconTambahFoto1.requestLayout();
        iconTambahFoto2.requestLayout();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Handles the two button ids. value starts as the finish slider's label and is replaced by the
     * done text when the task is already finished. Views whose id is neither btn1 nor btn2 fall
     * through the switch without action.
     */
    @Override
    public void onClick(View v) {

        String value = slide_selesai.getTextView().getText().toString();

        if (modelTask.getStatusId() == STATUS_ID_SELESAI) {
            value = desc_done.getText().toString();
        }

        switch (v.getId()) {
            case R.id.btn1:
                // The finish dialog opens only when the label equals "Selesai" and the cached
                // status is STATUS_ID_MULAI. The log line below runs in every case.
                if (value.equals("Selesai")) {
                    if (intStatusId == STATUS_ID_MULAI) {
                        new AlertDialog.Builder(this)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setMessage("Apakah kegiatan sudah selesai?")
                                .setNegativeButton("TIDAK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (DetailKegiatan2.this != null)

                                            dialog.dismiss();
                                    }
                                })
                                .setPositiveButton("YA", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        mProgressDialog.show();

                                        final String token = SharedPreferenceManager.getString(DetailKegiatan2.this, ConstantValue.TOKEN_ID);

                                        // A task that exists only locally must first be created on
                                        // the server, so apiCreateUpdate runs and then chains into
                                        // the status update. Other tasks go straight to
                                        // apiUpdateStatusTaskImg.
                                        if (modelTask.isNeed_create()) {
                                            apiCreateUpdate(token, STATUS_ID_SELESAI);
                                        } else {
                                            apiUpdateStatusTaskImg(token, id, STATUS_ID_SELESAI);

                                            if (DetailKegiatan2.this != null) {
                                                dialog.dismiss();
                                            }
                                        }
                                    }
                                }).show();
                    }
                }

                AppUtility.logD(TAG, "Button 1 clicked awyeah");

                break;
            case R.id.btn2:
                new AlertDialog.Builder(this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setMessage("Anda yakin ingin membatalkan kegiatan?")
                        .setNegativeButton("TIDAK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (DetailKegiatan2.this != null)
                                    dialog.dismiss();
                            }
                        })
                        .setPositiveButton("YA", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                final String token = SharedPreferenceManager.getString(DetailKegiatan2.this, ConstantValue.TOKEN_ID);

                                // A local-only task has nothing on the server to cancel. Its
                                // queued entry is found by id in the changed list, its reminder is
                                // cancelled, the entry is removed, and the list is saved. The
                                // screen then reports a change and closes. For example, with three
                                // queued tasks and a match at index 1, two remain saved.
                                if (modelTask.isNeed_create()) {

                                    int index_delete = -1;

                                    ModelTaskAll taskChange = ConstantValue.getChangedTask(DetailKegiatan2.this);
                                    if (taskChange != null) {
                                        if (taskChange.getAllTask() != null) {

                                            for (int i = 0; i < taskChange.getAllTask().size(); i++) {
                                                ModelTask temp = taskChange.getAllTask().get(i);
                                                if (temp.getId() == modelTask.getId()) {
                                                    index_delete = i;
                                                    break;
                                                }
                                            }

                                            cancelReminderSafely(taskChange.getAllTask().get(index_delete));
                                            taskChange.getAllTask().remove(index_delete);

                                            ConstantValue.saveTaskChanged(taskChange, DetailKegiatan2.this);
                                        }
                                    }

                                    Intent resultIntent = new Intent();
                                    resultIntent.putExtra("flag", ConstantValue.FLAG_CHANGED);
                                    setResult(RESULT_OK, resultIntent);

                                    Utils.showToast(DetailKegiatan2.this, "Kegiatan telah dibatalkan.", true);
                                    finish();
                                } else {
                                    // A server-known task is cancelled through the API; that
                                    // callback updates the screen and the activity stays open.
                                    apiUpdateStatusTask(token, id, STATUS_ID_BATAL);
                                }

                                if (DetailKegiatan2.this != null)
                                    dialog.dismiss();
                            }
                        }).show();
                break;
        }
    }

    /**
     * The encoded image goes through shared preferences under ConstantValue.ENCODED_STRING_BITMAP
     * rather than the intent, and only the "label" extra is attached.
     */
    private void goToShowImageActivity(String encodedBitmap) {
        Intent newIntent = new Intent(this, ShowImageActivity.class);
        SharedPreferenceManager.saveString(this, ConstantValue.ENCODED_STRING_BITMAP, encodedBitmap);
        newIntent.putExtra("label", "DetailKegiatan");
        startActivity(newIntent);
    }

    /**
     * Sends the status change to the server; when the request fails, the change
     * is kept in the local changed_task list.
     */

    private void apiUpdateStatusTask(String token, String id, int newStatusId) {

        // The dialog is shown here, and the callback closes it in every outcome through the call
        // at its end.
        mProgressDialog.show();

        waktu_s_string = Utils.getCurrentDateAndTime();

        // Both callers pass STATUS_ID_BATAL, and every branch below shows the cancel toast.
        ApiChangeStatusTask2 api = new ApiChangeStatusTask2(DetailKegiatan2.this, token, id, newStatusId, waktu_s_string) {

            @Override
            public void onFinishRequest(boolean success, String returnItem) {
                // On success the reply's "data" object is parsed with Gson. Only its status is
                // copied into modelTask, while the cached fields come from the whole reply through
                // updateExtrasAndInputAfterUpdate.
                if (success) {
                    try {
                        JSONObject jsonObject = new JSONObject(returnItem);
                        JSONObject data = jsonObject.getJSONObject("data");

                        GsonBuilder gsonBuilder = new GsonBuilder();
                        Gson gson = gsonBuilder.create();
                        ModelTask modelTaskResponse = gson.fromJson(data.toString(), ModelTask.class);

                        modelTask.setStatusId(modelTaskResponse.getStatusId());

                        updateExtrasAndInputAfterUpdate(modelTaskResponse);
                        uiChangeDependStatusId();

                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("flag", ConstantValue.FLAG_CHANGED);
                        setResult(RESULT_OK, resultIntent);

                        Utils.showToast(DetailKegiatan2.this, "Kegiatan telah dibatalkan.", true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // error_code stays "" if the reply cannot be parsed or is null, which leads to
                    // the local fallback branch below.
                    String error_code = "";

                    try {
                        error_code = Utils.getErrorCode(returnItem);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }

                    // For this error code the task is marked cancelled on the screen only, and
                    // nothing is added to the changed list.
                    if (error_code.equals(" (404)")) {
                        modelTask.setStatusId(STATUS_ID_BATAL);

                        updateExtrasAndInputAfterUpdate(modelTask);
                        uiChangeDependStatusId();

                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("flag", ConstantValue.FLAG_CHANGED);
                        setResult(RESULT_OK, resultIntent);

                        Utils.showToast(DetailKegiatan2.this, "Kegiatan telah dibatalkan.", true);
                    } else {
                        // Otherwise the change is queued only when the stored server list contains
                        // this task, a check that relies on ModelTask.equals. The task gets the
                        // cancelled status and the request timestamp as its end, a new ModelTask
                        // built from it is appended to the changed list, creating the list if
                        // needed, the list is saved, and that queued task's reminder is cancelled.
                        // Without a stored server list an error toast appears; if the list exists
                        // but lacks the task, nothing changes.
                        ModelTaskAll taskServer = ConstantValue.getServerTask(DetailKegiatan2.this);
                        if (taskServer != null) {

                            if (taskServer.getAllTask().contains(modelTask)) {

                                modelTask.setStatusId(STATUS_ID_BATAL);
                                modelTask.setEnd(waktu_s_string);

                                ModelTask tobesaved_as_changed = new ModelTask(modelTask);

                                ModelTaskAll taskChange = ConstantValue.getChangedTask(DetailKegiatan2.this);
                                if (taskChange != null) {
                                    taskChange.getAllTask().add(tobesaved_as_changed);
                                } else {
                                    taskChange = new ModelTaskAll();
                                    taskChange.getAllTask().add(tobesaved_as_changed);
                                }

                                ConstantValue.saveTaskChanged(taskChange, DetailKegiatan2.this);

                                updateExtrasAndInputAfterUpdate(modelTask);
                                uiChangeDependStatusId();

                                cancelReminderSafely(tobesaved_as_changed);

                                Intent resultIntent = new Intent();
                                resultIntent.putExtra("flag", ConstantValue.FLAG_CHANGED);
                                setResult(RESULT_OK, resultIntent);

                                Utils.showToast(DetailKegiatan2.this, "Kegiatan telah dibatalkan.", true);
                            }
                        } else {
                            Utils.showToast(DetailKegiatan2.this, "Update kegiatan gagal. (DK2-710)-1", true);
                        }
                    }
                }

                // Only a successful reply carries "data" to parse, so cancelReminderOfReply runs
                // only then. The failure branches cancel through cancelReminderSafely with the
                // local model instead.
                if (success) {
                    cancelReminderOfReply(returnItem);
                }

                Utils.dismissProgressDialog(DetailKegiatan2.this, mProgressDialog);
            }
        };

        api.executeAjax();
    }

    /**
     * Creates a locally made task on the server, then updates its status.
     */

    private void apiCreateUpdate(String token, int newStatusId) {
        // The field values are read from the views when the call is made and held as finals so the
        // callback can use them. The create request itself takes name, address, description,
        // coordinates and start from modelTask, and target and credit from the view values.
        final String address = mTvTempatKegiatan.getText().toString();
        final String description = mTvUrainKegiatan.getText().toString();
        final String target = mTvSasaranKegiatan.getText().toString();
        final String hasil = mEtHasil.getText().toString();
        final String nextAction = mEtTindakLanjut.getText().toString();
        // An empty credit field counts as "0", because Float.parseFloat throws on an empty string.
        final String credit = mEtAngkaKredit.getText().toString().equals("") ? "0" : mEtAngkaKredit.getText().toString();

        // Any empty required field stops the request, shows one message for all of them, and
        // closes the progress dialog that the caller had shown.
        if (hasil.equals("") || nextAction.equals("") || target.equals("") || description.equals("") || address.equals("")) {
            Utils.showToast(DetailKegiatan2.this, "Mohon isi hasil dan tindak lanjut", true);
            Utils.dismissProgressDialog(DetailKegiatan2.this, mProgressDialog);
        } else {

            ApiCreateTask apiCreateTask = new ApiCreateTask(DetailKegiatan2.this, token,
                    modelTask.getStatusId() + "", modelTask.getName(), modelTask.getAddress(),
                    modelTask.getDescription(), modelTask.getLatitude() + "", modelTask.getLongitude() + "",
                    target, modelTask.getStart(),
                    null, modelTask.getType_id(), credit) {

                @Override
                public void onFinishRequest(boolean success, String returnItem) {
                    // On success the queued entry is found by the task's current local id. Then
                    // modelTask takes the server id and loses its need_create mark before it
                    // replaces that entry, so the saved queue holds the server id. The queue is
                    // saved and read back, and apiUpdateStatusTaskImg is sent under the new id
                    // with the token held by the request object. The progress dialog stays up for
                    // that second request to close.
                    if (success) {
                        try {
                            JSONObject jsonObject = new JSONObject(returnItem);
                            JSONObject data = jsonObject.getJSONObject("data");

                            GsonBuilder gsonBuilder = new GsonBuilder();
                            Gson gson = gsonBuilder.create();
                            ModelTask modelTaskResponse = gson.fromJson(data.toString(), ModelTask.class);

                            int index_changed = -1;

                            ModelTaskAll taskChange = ConstantValue.getChangedTask(DetailKegiatan2.this);
                            if (taskChange != null) {
                                for (int i = 0; i < taskChange.getAllTask().size(); i++) {
                                    ModelTask temp = taskChange.getAllTask().get(i);
                                    if (temp.getId() == modelTask.getId()) {
                                        index_changed = i;
                                        break;
                                    }
                                }

                                modelTask.setId(modelTaskResponse.getId());
                                modelTask.setNeed_create(false);

                                taskChange.getAllTask().set(index_changed, modelTask);

                                ConstantValue.saveTaskChanged(taskChange, DetailKegiatan2.this);

                                // The queue is read back after saving. The status update is sent
                                // for the task just created, under its server id.
                                taskChange = ConstantValue.getChangedTask(DetailKegiatan2.this);

                                if (taskChange != null) {
                                    if (taskChange.getAllTask().size() > 0) {
                                        int taskID = modelTask.getId();

                                        apiUpdateStatusTaskImg(this.token, "" + taskID, newStatusId);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();

                            Utils.dismissProgressDialog(DetailKegiatan2.this, mProgressDialog);
                        }
                    } else {
                        // When creation fails the finish is recorded offline, but only for a task
                        // the changed list contains. Status, end time, credit, address,
                        // description, target, result and next action are written into the queued
                        // entry and into modelTask, the list is saved, the screen relaids out, and
                        // a reminder is scheduled from the task's start.
                        waktu_s_string = Utils.getCurrentDateAndTime();

                        int index_changed = -1;

                        ModelTaskAll taskChange = ConstantValue.getChangedTask(DetailKegiatan2.this);
                        if (taskChange != null) {

                            if (taskChange.getAllTask().contains(modelTask)) {

                                for (int i = 0; i < taskChange.getAllTask().size(); i++) {
                                    ModelTask temp = taskChange.getAllTask().get(i);
                                    if (temp.getId() == modelTask.getId()) {
                                        index_changed = i;
                                        break;
                                    }
                                }

                                if (index_changed > -1) {
                                    taskChange.getAllTask().get(index_changed).setStatusId(STATUS_ID_SELESAI);
                                    taskChange.getAllTask().get(index_changed).setEnd(waktu_s_string);

                                    // credit is at least "0", so parseFloat gets a number string
                                    // from the field. For example "1.5" gives 1.5f, and an empty
                                    // field gives 0.0f.
                                    taskChange.getAllTask().get(index_changed).setEstimate_credit(Float.parseFloat(credit));

                                    taskChange.getAllTask().get(index_changed).setAddress(address);
                                    taskChange.getAllTask().get(index_changed).setDescription(description);

                                    taskChange.getAllTask().get(index_changed).setTarget(target);
                                    taskChange.getAllTask().get(index_changed).setHasil(hasil);
                                    taskChange.getAllTask().get(index_changed).setNext_action(nextAction);

                                    ConstantValue.saveTaskChanged(taskChange, DetailKegiatan2.this);

                                    modelTask.setStatusId(STATUS_ID_SELESAI);
                                    modelTask.setEnd(waktu_s_string);

                                    modelTask.setEstimate_credit(Float.parseFloat(credit));

                                    modelTask.setAddress(address);
                                    modelTask.setDescription(description);

                                    modelTask.setTarget(target);
                                    modelTask.setHasil(hasil);
                                    modelTask.setNext_action(nextAction);

                                    uiChangeDependStatusId();

                                    try {
                                        createReminder(modelTask);
                                    } catch (ParseException pe) {
                                        pe.printStackTrace();
                                    }

                                    Intent resultIntent = new Intent();
                                    resultIntent.putExtra("flag", ConstantValue.FLAG_CHANGED);
                                    setResult(RESULT_OK, resultIntent);
                                } else {
                                    Utils.showToast(DetailKegiatan2.this, "Update kegiatan gagal. (DK2-996)", true);
                                }

                                cancelReminderSafely(taskChange.getAllTask().get(index_changed));
                            }
                        }

                        Utils.dismissProgressDialog(DetailKegiatan2.this, mProgressDialog);
                    }

                }
            };

            apiCreateTask.executeAjax();
        }
    }

    /**
     * Sends the status change together with the filled-in task fields.
     */

    private void apiUpdateStatusTaskImg(String token, String id, int newStatusId) {
        final String address = mTvTempatKegiatan.getText().toString();
        final String description = mTvUrainKegiatan.getText().toString();
        final String target = mTvSasaranKegiatan.getText().toString();
        final String hasil = mEtHasil.getText().toString();
        final String nextAction = mEtTindakLanjut.getText().toString();
        // An empty credit field counts as "0", because Float.parseFloat throws on an empty string.
        final String credit = mEtAngkaKredit.getText().toString().equals("") ? "0" : mEtAngkaKredit.getText().toString();

        // The toast names the first empty field in the order description, target, result, next
        // action. Address takes part in the check but has no message of its own. The caller's
        // progress dialog is closed either way.
        if(hasil.equals("") || nextAction.equals("") || target.equals("") || description.equals("") || address.equals("")){
            if(description.equals("")){
                Utils.showToast(DetailKegiatan2.this, "Mohon isi uraian kegiatan terlebih dahulu", true);
            } else if(target.equals("")){
                Utils.showToast(DetailKegiatan2.this, "Mohon isi sasaran terlebih dahulu", true);
            } else if(hasil.equals("")){
                Utils.showToast(DetailKegiatan2.this, "Mohon isi hasil terlebih dahulu", true);
            } else if(nextAction.equals("")){
                Utils.showToast(DetailKegiatan2.this, "Mohon isi tindak lanjut terlebih dahulu", true);
            }

            Utils.dismissProgressDialog(DetailKegiatan2.this, mProgressDialog);
        }else {

            waktu_s_string = Utils.getCurrentDateAndTime();

            ApiChangeStatusTask2 api = new ApiChangeStatusTask2(DetailKegiatan2.this, token, id, newStatusId,
                    address, description, target,
                    hasil, nextAction, waktu_s_string, credit) {

                @Override
                public void onFinishRequest(boolean success, String returnItem) {

                    // A successful reply means any queued offline version of this task has been
                    // sent, so the matching entry is taken out of the changed list and the list is
                    // saved.
                    if (success) {
                        try {
                            JSONObject jsonObject = new JSONObject(returnItem);
                            JSONObject data = jsonObject.getJSONObject("data");

                            GsonBuilder gsonBuilder = new GsonBuilder();
                            Gson gson = gsonBuilder.create();
                            ModelTask modelTaskResponse = gson.fromJson(data.toString(), ModelTask.class);

                            ModelTaskAll taskChange = ConstantValue.getChangedTask(DetailKegiatan2.this);
                            if (taskChange != null) {

                                if (taskChange.getAllTask().contains(modelTask)) {

                                    int index_delete = -1;

                                    for (int i = 0; i < taskChange.getAllTask().size(); i++) {
                                        ModelTask temp = taskChange.getAllTask().get(i);
                                        if (temp.getId() == modelTask.getId()) {
                                            index_delete = i;
                                            break;
                                        }
                                    }

                                    taskChange.getAllTask().remove(index_delete);
                                    ConstantValue.saveTaskChanged(taskChange, DetailKegiatan2.this);

                                }
                            }

                            // The reply replaces modelTask as a whole, so later status checks in
                            // uiChangeDependStatusId and the dialogs read the server's values.
                            modelTask = modelTaskResponse;

                            uiChangeDependStatusId();

                            Intent resultIntent = new Intent();
                            resultIntent.putExtra("flag", ConstantValue.FLAG_CHANGED);
                            setResult(RESULT_OK, resultIntent);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        String error_code = "";

                        try {
                            error_code = Utils.getErrorCode(returnItem);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }

                        // Every failure except this error code keeps the finish locally. An entry
                        // already in the changed list is updated in place with STATUS_ID_SELESAI,
                        // the request timestamp and the edited fields, and is saved. Then,
                        // separately, a task found in the stored server list is updated the same
                        // way and a new ModelTask built from it is appended to the changed list.
                        if (!error_code.equals(" (404)")) {
                            int index_changed = -1;

                            ModelTaskAll taskChange = ConstantValue.getChangedTask(DetailKegiatan2.this);
                            if (taskChange != null) {

                                if (taskChange.getAllTask().contains(modelTask)) {

                                    for (int i = 0; i < taskChange.getAllTask().size(); i++) {
                                        ModelTask temp = taskChange.getAllTask().get(i);
                                        if (temp.getId() == modelTask.getId()) {
                                            index_changed = i;
                                            break;
                                        }
                                    }

                                    taskChange.getAllTask().get(index_changed).setStatusId(STATUS_ID_SELESAI);
                                    taskChange.getAllTask().get(index_changed).setEnd(waktu_s_string);

                                    taskChange.getAllTask().get(index_changed).setAddress(address);
                                    taskChange.getAllTask().get(index_changed).setDescription(description);

                                    taskChange.getAllTask().get(index_changed).setTarget(target);
                                    taskChange.getAllTask().get(index_changed).setHasil(hasil);
                                    taskChange.getAllTask().get(index_changed).setEstimate_credit(Float.parseFloat(credit));

                                    taskChange.getAllTask().get(index_changed).setNext_action(nextAction);

                                    modelTask.setStatusId(STATUS_ID_SELESAI);
                                    modelTask.setEnd(waktu_s_string);

                                    modelTask.setAddress(address);
                                    modelTask.setDescription(description);

                                    modelTask.setTarget(target);
                                    modelTask.setHasil(hasil);
                                    modelTask.setEstimate_credit(Float.parseFloat(credit));

                                    modelTask.setNext_action(nextAction);

                                    ConstantValue.saveTaskChanged(taskChange, DetailKegiatan2.this);

                                    uiChangeDependStatusId();

                                    cancelReminderSafely(modelTask);

                                    Intent resultIntent = new Intent();
                                    resultIntent.putExtra("flag", ConstantValue.FLAG_CHANGED);
                                    setResult(RESULT_OK, resultIntent);
                                }
                            }

                            ModelTaskAll taskServer = ConstantValue.getServerTask(DetailKegiatan2.this);
                            if (taskServer != null) {
                                if (taskServer.getAllTask().contains(modelTask)) {

                                    modelTask.setStatusId(STATUS_ID_SELESAI);
                                    modelTask.setEnd(waktu_s_string);

                                    modelTask.setAddress(address);
                                    modelTask.setDescription(description);

                                    modelTask.setTarget(target);
                                    modelTask.setHasil(hasil);
                                    modelTask.setNext_action(nextAction);
                                    modelTask.setEstimate_credit(Float.parseFloat(credit));

                                    ModelTask tobesaved_as_changed = new ModelTask(modelTask);

                                    // taskChange is the list read above. If none was stored, a new
                                    // one is created so the first queued change can be saved.
                                    if (taskChange != null) {
                                        taskChange.getAllTask().add(tobesaved_as_changed);
                                    } else {
                                        taskChange = new ModelTaskAll();
                                        taskChange.getAllTask().add(tobesaved_as_changed);
                                    }

                                    ConstantValue.saveTaskChanged(taskChange, DetailKegiatan2.this);

                                    uiChangeDependStatusId();

                                    cancelReminderSafely(tobesaved_as_changed);

                                    Intent resultIntent = new Intent();
                                    resultIntent.putExtra("flag", ConstantValue.FLAG_CHANGED);
                                    setResult(RESULT_OK, resultIntent);
                                }
                            }
                        } else {
                            // For this error code nothing is queued. The caller is told that
                            // something changed, and the screen closes.
                            Intent resultIntent = new Intent();
                            resultIntent.putExtra("flag", ConstantValue.FLAG_CHANGED);
                            setResult(RESULT_OK, resultIntent);

                            finish();
                        }
                    }

                    // The reminder is cancelled from the reply only on success; the failure
                    // branches above cancel it from the local model.
                    if (success) {
                        cancelReminderOfReply(returnItem);
                    }

                    Utils.dismissProgressDialog(DetailKegiatan2.this, mProgressDialog);
                }
            };

            api.executeAjax();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Launches the camera only when some app can handle ACTION_IMAGE_CAPTURE. If the target file
     * cannot be created, a toast shows the error and nothing launches. captured_path is set before
     * launching because imgCapt reads it afterwards.
     */
    private void dispatchTakePictureIntent(int requestCode) {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
                System.out.println("Exception create File : " + ex.toString());
                Utils.showToast(DetailKegiatan2.this, "Sistem mengalami kegagalan dalam pengambilan photo. (" + ex.getMessage() + ")", true);
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                captured_path = photoFile.getAbsolutePath();
                // Above API 21 the output URI comes from FileProvider with the authority string
                // given here, which has to match a provider declared for the app; at API 21 and
                // below a plain file URI is passed.
                if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP) {
                    Uri photoURI = FileProvider.getUriForFile(this,
                            "com.cyladex.bkkbn.fileprovider",
                            photoFile);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                } else {
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                }
                startActivityForResult(takePictureIntent, requestCode);
            }
        }
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        return image;
    }

    /**
     * Broadcasts a media-scanner request for the file URI so that the new photo is indexed.
     */
    private void galleryAddPic(String path) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(path);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        this.sendBroadcast(mediaScanIntent);
    }

    /**
     * Decodes the image and scales it to defaultW wide, keeping its aspect ratio. For example,
     * with defaultW 480 and a 1200 by 1600 image, the ratio is 0.4 and the height 640, giving 480
     * by 640. defaultW has to be positive by then, because createScaledBitmap rejects a zero
     * width. An IOException from opening the stream leaves the result null.
     */
    public Bitmap reloadImg(Uri uri) {
        Bitmap newImg = null;
        try {
            InputStream input = this.getContentResolver().openInputStream(uri);

            // get bitmap
            newImg = BitmapFactory.decodeStream(input);
            input.close();
            int imgH = newImg.getHeight();
            int imgW = newImg.getWidth();
            double newHRatio = (double) defaultW / (double) imgW;

            int scaledH;
            scaledH = (int) Math.round(newHRatio * imgH);

            System.out.println("Default W : " + defaultW + " - Default H : " + scaledH);

            // manipulate bitmap to fit width
            newImg = Bitmap.createScaledBitmap(newImg, defaultW, scaledH, true);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return newImg;
    }

    /**
     * The scaled bitmap is encoded first and only then rotated by 90 degrees for display and
     * recycled, because a recycled bitmap cannot be encoded any more. The stored string therefore
     * holds the unrotated image. For example, a 480 by 640 bitmap is shown as 640 by 480.
     */
    private void selectPicture(Intent data, ImageView imv, int which) {
        System.out.println("Lower than Kitkat");
        Bitmap newImg = reloadImg(data.getData());

        if (which == 1) {
            encodedBitmapOne = Utils.bitmapToString(newImg);

        } else if (which == 2) {
            encodedBitmapTwo = Utils.bitmapToString(newImg);
        }

        Matrix matrix = new Matrix();

        matrix.setRotate(90);
        Bitmap bmRotated = Bitmap.createBitmap(newImg, 0, 0, newImg.getWidth(), newImg.getHeight(), matrix, true);
        newImg.recycle();

        imv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imv.setImageBitmap(bmRotated);
        imv.requestLayout();
    }

    /**
     * Same as selectPicture but without the rotation: the scaled bitmap is both encoded and shown
     * as is.
     */
    private void selectPictureKitkatUp(Intent data, ImageView imv, int which) {
        System.out.println("Kitkat ++");
        Bitmap newImg = reloadImg(data.getData());

        if (which == 1) {
            encodedBitmapOne = Utils.bitmapToString(newImg);

        } else if (which == 2) {
            encodedBitmapTwo = Utils.bitmapToString(newImg);
        }
        imv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imv.setImageBitmap(newImg);
        imv.requestLayout();
    }

    /**
     * Reads the captured file from captured_path, so dispatchTakePictureIntent must have set it.
     * The image is scaled to the view width, turned by its EXIF orientation through
     * ImageUtility.rotateBitmap, and the turned bitmap is both encoded and shown. A missing
     * orientation tag yields ORIENTATION_UNDEFINED.
     */
    private void imgCapt(ImageView imv, int which) {
        // add to gallery
        galleryAddPic(captured_path);
        // get Reloaded image
        System.out.println("Captured Path : " + captured_path);
        Uri selectedImageUri = Uri.fromFile(new File(captured_path));
        Bitmap newImg = reloadImg(selectedImageUri);
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(captured_path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

        Bitmap rotatedImg = ImageUtility.rotateBitmap(newImg, orientation);

        if (which == 1) {
            encodedBitmapOne = Utils.bitmapToString(rotatedImg);

        } else if (which == 2) {
            encodedBitmapTwo = Utils.bitmapToString(rotatedImg);
        }

        imv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imv.setImageBitmap(rotatedImg);
        imv.requestLayout();
    }

    /**
     * Scales so that the longer side becomes newSize, using integer division for the other side.
     * For example, 2000 by 1500 with newSize 550 gives 550 by 412, since 825000 / 2000 is 412.5
     * and is cut to 412. Square images become newSize on both sides. Smaller images are scaled up,
     * so 300 by 200 becomes 550 by 366.
     */
    private Bitmap resizeImage(Bitmap bitmap, int newSize) throws FileNotFoundException {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        int newWidth = 0;
        int newHeight = 0;

        if (width > height) {
            newWidth = newSize;

            newHeight = (newSize * height) / width;

        } else if (width < height) {
            newHeight = newSize;

            newWidth = (newSize * width) / height;

        } else if (width == height) {
            newHeight = newSize;

            newWidth = newSize;
        }

        // The per-axis scale factors differ slightly because of the rounding above, for example
        // 0.275 and about 0.2747 for the 2000 by 1500 case.
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // CREATE A MATRIX FOR THE MANIPULATION
        Matrix matrix = new Matrix();
        // RESIZE THE BIT MAP
        matrix.postScale(scaleWidth, scaleHeight);

        // "RECREATE" THE NEW BITMAP
        return Bitmap.createBitmap(
                bitmap, 0, 0, width, height, matrix, true);
    }

    /**
     * Makes an upload copy: the image is read, turned by its EXIF orientation (NORMAL when the tag
     * is missing), its longer side is cut to 550, and it is written into the cache directory under
     * a fixed name. A which of 0 or 1 picks the name, so each slot overwrites its previous copy.
     * Any other value leaves file1 null, the write then throws NullPointerException, and like
     * every other caught failure this returns null.
     */
    public File getPathToBeUploaded2(File file, int which) {
        File file1 = null;

        try {
            Uri selectedImageUri = Uri.fromFile(file);
            ExifInterface exif = new ExifInterface(selectedImageUri.getPath());

            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            InputStream input = this.getContentResolver().openInputStream(selectedImageUri);

            // get bitmap
            Bitmap newImg = BitmapFactory.decodeStream(input);
            input.close();

            newImg = ImageUtility.rotateBitmap(newImg, orientation);

            newImg = resizeImage(newImg, 550);

            if (which == 0) {
                file1 = new File(getCacheDir(), "bkkbn_temp_img1.jpg");
                file1.createNewFile();
            } else if (which == 1) {
                file1 = new File(getCacheDir(), "bkkbn_temp_img2.jpg");
                file1.createNewFile();
            }

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            newImg.compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, bos);
            byte[] bitmapdata = bos.toByteArray();

            FileOutputStream fos = new FileOutputStream(file1);

            fos.write(bitmapdata);
            fos.flush();
            fos.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            file1 = null;
        } catch (IOException e) {
            e.printStackTrace();
            file1 = null;
        } catch (NullPointerException e) {
            e.printStackTrace();
            file1 = null;
        }

        return file1;
    }

    /**
     * Schedules a broadcast to AlarmReceiver2 with the task as JSON under "model_task". The
     * request code is the task id, so each task has its own alarm slot, and FLAG_UPDATE_CURRENT
     * refreshes the extras of an existing pending intent for that id. The alarm time is the start
     * in milliseconds minus ConstantValue.INTERVAL60MIN; a time already in the past makes
     * AlarmManager fire at once. A start that cannot be parsed throws ParseException to the
     * caller.
     */
    private void createReminder(ModelTask modelTask) throws ParseException {
        Intent intent = new Intent(DetailKegiatan2.this, AlarmReceiver2.class);
        Gson gson = new Gson();
        String jsonInString = gson.toJson(modelTask);

        intent.putExtra("model_task", jsonInString);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                DetailKegiatan2.this,
                modelTask.getId(),
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        mAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        long diff = ConstantValue.INTERVAL60MIN;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mAlarmManager.setExact(AlarmManager.RTC_WAKEUP, (TimeUtil.stringToMillis(modelTask.getStart()) - diff), pendingIntent);
            AppUtility.logD(TAG, "Reminder created with setExact " + (TimeUtil.stringToMillis(modelTask.getStart()) - diff));
        } else {
            // Below API 19 set() is exact, and it fires diff milliseconds before the start too.
            mAlarmManager.set(AlarmManager.RTC_WAKEUP, TimeUtil.dateTimeToCalendar(modelTask.getStart()).getTimeInMillis() - diff, pendingIntent);
            AppUtility.logD(TAG, "Reminder created with set " + (TimeUtil.stringToMillis(modelTask.getStart()) - diff));
        }
    }

    /**
     * Rebuilds a pending intent with the same receiver and the same request code as
     * createReminder. Extras do not count when intents are matched, so the JSON need not equal the
     * one scheduled. FLAG_CANCEL_CURRENT drops the existing pending intent before a new one is
     * made, and AlarmManager.cancel removes any alarm whose intent matches.
     */
    private void cancelReminder(ModelTask modelTask) throws ParseException {
        Intent intent = new Intent(DetailKegiatan2.this, AlarmReceiver2.class);
        Gson gson = new Gson();
        String jsonInString = gson.toJson(modelTask);

        intent.putExtra("model_task", jsonInString);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                DetailKegiatan2.this,
                modelTask.getId(),
                intent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        mAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        mAlarmManager.cancel(pendingIntent);
        AppUtility.logD(TAG, "Reminder canceled due to updated task");
    }

    /**
     * Cancels by the id found in the reply's "data" object. For a task just created through
     * apiCreateUpdate this is the server id. Any parse or cancel error is printed and ignored.
     */
    private void cancelReminderOfReply(String returnItem) {
        try {
            JSONObject jsonObject = new JSONObject(returnItem);
            JSONObject data = jsonObject.getJSONObject("data");

            GsonBuilder gsonBuilder = new GsonBuilder();
            Gson gson = gsonBuilder.create();
            ModelTask modelTask = gson.fromJson(data.toString(), ModelTask.class);

            cancelReminder(modelTask);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels with a model the caller already has. Any exception, including ParseException, is
     * printed and does not reach the caller.
     */
    private void cancelReminderSafely(ModelTask modelTask) {
        try {
            cancelReminder(modelTask);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The same finish and cancel flows as onClick, started by the two sliders. The finish path
     * checks only the cached status, not a label.
     */
    @Override
    public void onSlideComplete(SlideView slideView) {

        if (slideView.getId() == R.id.slide_selesai) {
            if (intStatusId == STATUS_ID_MULAI) {
                new AlertDialog.Builder(this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setMessage("Apakah kegiatan sudah selesai?")
                        .setNegativeButton("TIDAK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (DetailKegiatan2.this != null)
                                    dialog.dismiss();
                            }
                        })
                        .setPositiveButton("YA", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                mProgressDialog.show();

                                final String token = SharedPreferenceManager.getString(DetailKegiatan2.this, ConstantValue.TOKEN_ID);

                                // Cleared before the request so that the finished-state layout
                                // after this completion does not call initImage.
                                need_init = false;

                                if (modelTask.isNeed_create()) {
                                    apiCreateUpdate(token, STATUS_ID_SELESAI);
                                } else {
                                    apiUpdateStatusTaskImg(token, id, STATUS_ID_SELESAI);

                                    if (DetailKegiatan2.this != null) {
                                        dialog.dismiss();
                                    }
                                }
                            }
                        }).show();
            }
        } else if (slideView.getId() == R.id.slide_batal) {
            new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setMessage("Anda yakin ingin membatalkan kegiatan?")
                    .setNegativeButton("TIDAK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (DetailKegiatan2.this != null)
                                dialog.dismiss();
                        }
                    })
                    .setPositiveButton("YA", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            final String token = SharedPreferenceManager.getString(DetailKegiatan2.this, ConstantValue.TOKEN_ID);

                            // As in onClick, a local-only task is cancelled by removing its queued
                            // entry and its reminder, then the screen reports a change and closes;
                            // a server-known task goes through apiUpdateStatusTask.
                            if (modelTask.isNeed_create()) {

                                int index_delete = -1;

                                ModelTaskAll taskChange = ConstantValue.getChangedTask(DetailKegiatan2.this);
                                if (taskChange != null) {
                                    if (taskChange.getAllTask() != null) {

                                        for (int i = 0; i < taskChange.getAllTask().size(); i++) {
                                            ModelTask temp = taskChange.getAllTask().get(i);
                                            if (temp.getId() == modelTask.getId()) {
                                                index_delete = i;
                                                break;
                                            }
                                        }

                                        cancelReminderSafely(taskChange.getAllTask().get(index_delete));
                                        taskChange.getAllTask().remove(index_delete);

                                        ConstantValue.saveTaskChanged(taskChange, DetailKegiatan2.this);
                                    }
                                }

                                Intent resultIntent = new Intent();
                                resultIntent.putExtra("flag", ConstantValue.FLAG_CHANGED);
                                setResult(RESULT_OK, resultIntent);

                                Utils.showToast(DetailKegiatan2.this, "Kegiatan telah dibatalkan.", true);
                                finish();
                            } else {
                                apiUpdateStatusTask(token, id, STATUS_ID_BATAL);
                            }

                            if (DetailKegiatan2.this != null)
                                dialog.dismiss();
                        }
                    }).show();
        } else {
            // Reached only by a slider whose id matches neither known slider; it only prints a
            // line.
            System.out.println("IMPOSIBRUUUUU");
        }
    }
}
