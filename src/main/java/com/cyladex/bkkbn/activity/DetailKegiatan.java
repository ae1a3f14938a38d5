/*
 * Shows one task's details from a ModelTask taken from the launching intent or saved state, and
 * lets the user move it through its statuses: new (0) to started (1), then either finished (2)
 * with two photos and two text fields, or cancelled (3). onCreate builds the views, connects a
 * location client and fills the screen, and uiChangeDependStatusId then reshapes buttons, photo
 * slots and inputs for the current status. Each status change needs a location fix from
 * onConnected, goes through ApiChangeStatusTask, replaces modelTask with the server's copy and
 * sets a RESULT_OK result carrying a changed flag. Photos arrive from the camera or gallery
 * through onActivityResult into two path fields, which the finish request rotates, resizes and
 * uploads; a finish alarm is scheduled or cancelled through AlarmManager.
 */
package com.cyladex.bkkbn.activity;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.cyladex.bkkbn.R;
import com.cyladex.bkkbn.adapter.AdapterDetailKegiatanBerkas;
import com.cyladex.bkkbn.dataservice.ApiChangeStatusTask;
import com.cyladex.bkkbn.dialog.PopUpDownloadBerkas;
import com.cyladex.bkkbn.model.ModelDocument;
import com.cyladex.bkkbn.model.ModelTask;
import com.cyladex.bkkbn.model.ModelTaskEvidences;
import com.cyladex.bkkbn.model.ModelTaskEvidencesImages;
import com.cyladex.bkkbn.receiver.AlarmReceiver;
import com.cyladex.bkkbn.utils.ConstantValue;
import com.cyladex.bkkbn.utils.ImageUtility;
import com.cyladex.bkkbn.utils.InternalStorage;
import com.cyladex.bkkbn.utils.SharedPreferenceManager;
import com.cyladex.bkkbn.utils.TimeUtil;
import com.cyladex.bkkbn.utils.Utils;
import com.cyladex.bkkbn.utils.image.ImageDownloader;
import com.cyladex.bkkbn.utils.image.ImageFilePath;
import com.cyladex.irfan.util.AppUtility;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for the map, button and photo-slot clicks, document list taps and
 * location client callbacks, so all of these callbacks share the fields below.
 */
public class DetailKegiatan extends AppCompatActivity implements OnMapReadyCallback, View.OnClickListener, AdapterView.OnItemClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = "DetailKegiatan";

    /**
     * Status ids as read from ModelTask.getStatusId and sent back in change requests;
     * uiChangeDependStatusId and onClick both branch on them.
     */
    private static final int STATUS_ID_BARU = 0;
    private static final int STATUS_ID_MULAI = 1;
    private static final int STATUS_ID_SELESAI = 2;
    private static final int STATUS_ID_BATAL = 3;

    private ImageView iconTambahFoto1, iconTambahFoto2;

    /**
     * Holds either the launching intent's extras or the saved-state bundle, and is only read by
     * initExtrasAndInput.
     */
    private Bundle extras;
    private GoogleMap gmap;
    private TextView mTvTempatKegiatan, mTvTanggalKegiatan, mTvUrainKegiatan, mTvWaktuKegiatan, mTvSasaranKegiatan;
    private LatLng currentLoc;
    private TextView btn1, btn2;
    private EditText mEtHasil, mEtTindakLanjut;
    private LinearLayout containerFoto, containerLayoutBerkas, containerLayoutHasil;
    private RecyclerView mRecyclerViewBerkas;
    private ScrollView mainScrollView;
    private AdapterDetailKegiatanBerkas adapterDetailKegiatanBerkas;
    private List<ModelDocument> documentList;

    /**
     * Set true only in onConnected when a last known location exists; every status change checks
     * it before reading curLoc.
     */
    private boolean FLAG_LOCATION;

    private String name, description, startTime, endTime, date, address, result, target, nextAction;
    private String id;
    private String statusId;
    /**
     * intStatusId caches the status from the last load or status change; onClick checks it
     * together with btn1's label.
     */
    private int intId, intStatusId;

    private double latitude, longitude;
    private ModelTask modelTask;
    private ModelTaskEvidences evidence;

    /**
     * String forms of the downloaded evidence photos from Utils.bitmapToString; they are set only
     * when those downloads succeed and are handed to ShowImageActivity when a finished task's
     * photo slot is tapped.
     */
    private String encodedBitmapOne, encodedBitmapTwo;

    private String urlImg1, urlImg2;

    private ProgressDialog mProgressDialog;
    private AlarmManager mAlarmManager;

    protected GoogleApiClient mGoogleApiClient;

    /**
     * Camera request codes for slot 1 and slot 2; every request code here is distinct so
     * onActivityResult can tell both the slot and the source apart.
     */
    private static final int REQUEST_IMAGE_CAPTURE1 = 5;
    private static final int REQUEST_IMAGE_CAPTURE2 = 6;

    /**
     * Gallery request codes: one pair for the pre-KitKat chooser and one for the KitKat-and-later
     * media store pick, each pair covering slot 1 and slot 2.
     */
    private static final int SELECT_PICTURE1 = 1;
    private static final int SELECT_PICTURE_KITKATUP1 = 2;
    private static final int SELECT_PICTURE2 = 3;
    private static final int SELECT_PICTURE_KITKATUP2 = 4;

    /**
     * File paths of the photos chosen for slot 1 and slot 2; both must be non-null before the
     * finish request is sent. captured_path is the file the camera writes to and is copied into a
     * slot path once the capture returns.
     */
    private String selectedImgPath1, selectedImgPath2, captured_path = null;

    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 1000;
    /**
     * Width in pixels of a photo slot; reloadImg scales picked images to this width, so it is 0
     * until the layout has been measured.
     */
    private int defaultW = 0;

    /**
     * Device location from the fused location provider, sent with each status change; it is
     * separate from currentLoc, which is the task's own place shown on the map.
     */
    private LatLng curLoc = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail_kegiatan);

        // Location counts as unknown until onConnected reports a last location.
        FLAG_LOCATION = false;

        // Views must exist before initExtrasAndInput writes text into them and
        // uiChangeDependStatusId changes their visibility.
        initViews();

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        if(toolbar != null){
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // A placeholder title that initExtrasAndInput replaces with the task name.
        setTitle("Detail Kegiatan");

        // The location client is built only when Play services are usable; otherwise FLAG_LOCATION
        // stays false and each status change only shows a retry toast.
        if (checkPlayServices()) {
            buildGoogleApiClient();
        }

        btn1.setOnClickListener(this);
        btn2.setOnClickListener(this);
        iconTambahFoto1.setOnClickListener(this);
        iconTambahFoto2.setOnClickListener(this);

        // A restored activity takes the task from its saved state, where onSaveInstanceState
        // keeps it.
        extras = savedInstanceState == null ? getIntent().getExtras() : savedInstanceState;
        // Init activity
        if(extras != null) {
            initExtrasAndInput();
        }

        // Applies the status-dependent layout, so modelTask must already be set by
        // initExtrasAndInput.
        uiChangeDependStatusId();

        try {
            // Reads this task's document list from internal storage under the task id plus a cache
            // suffix; a read failure is only logged and leaves the empty list made in initViews.
            documentList = (List<ModelDocument>) InternalStorage.readObject(this, modelTask.getId()+ConstantValue.CACHE_TASK_DOCUMENT);

            // Only a non-empty cache shows the documents section; the adapter's list is cleared
            // before adding so entries are never doubled.
            if(documentList.size()>0){
                containerLayoutBerkas.setVisibility(View.VISIBLE);
                adapterDetailKegiatanBerkas.getDetailKegiatanBerkasArrayList().clear();
                adapterDetailKegiatanBerkas.getDetailKegiatanBerkasArrayList().addAll(documentList);
                adapterDetailKegiatanBerkas.notifyDataSetChanged();
            }

        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * enableAutoManage ties the client's connect and disconnect to this activity's lifecycle; the
     * null check keeps a second call from building another client.
     */
    protected synchronized void buildGoogleApiClient() {
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .enableAutoManage(this, this)
                    .build();
        }
    }

    /**
     * Returns true only when Play services report SUCCESS. A recoverable error shows the system
     * dialog with request code 1000, an unrecoverable one shows a toast and finishes the activity,
     * and both return false.
     */
    private boolean checkPlayServices() {
        boolean available = true;
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Toast.makeText(getApplicationContext(), "This device is not supported.", Toast.LENGTH_LONG).show();
                finish();
            }
            available = false;
        }
        return available;
    }

    /**
     * Drives the screen from modelTask's status rather than intStatusId: 0 hides the photos,
     * cancel button and both inputs; 1 shows them and relabels btn1 "Selesai"; 2 loads the
     * evidence images and locks btn1 and the inputs; 3 shows the photo slots disabled and locks
     * btn1. onClick compares against the labels set here, so the two must stay in step. Any other
     * status leaves the layout as it is.
     */
    private void uiChangeDependStatusId() {
        int status = modelTask.getStatusId();
        if(status == STATUS_ID_BARU){
            containerFoto.setVisibility(View.GONE);
            btn2.setVisibility(View.GONE);
            mEtHasil.setVisibility(View.GONE);
            mEtTindakLanjut.setVisibility(View.GONE);
        }else if(status == STATUS_ID_MULAI){
            containerFoto.setVisibility(View.VISIBLE);

            btn1.setText("Selesai");
            btn1.setBackgroundColor(getResources().getColor(R.color.colorNavBar));

            btn2.setVisibility(View.VISIBLE);
            mEtHasil.setVisibility(View.VISIBLE);
            mEtTindakLanjut.setVisibility(View.VISIBLE);
        }else if(status == STATUS_ID_SELESAI){
            // Reloads the evidence images, which after a finish request come from the server's
            // reply.
            initImage();
            containerFoto.setVisibility(View.VISIBLE);

            btn1.setText("Kegiatan Telah Selesai");
            btn1.setEnabled(false);
            btn1.setBackgroundColor(getResources().getColor(R.color.colorDarkGray));

            // The slots stay enabled so a tap can open the stored photo full screen through
            // onClick.
            iconTambahFoto1.setEnabled(true);
            iconTambahFoto2.setEnabled(true);

            btn2.setVisibility(View.GONE);
            mEtHasil.setEnabled(false);
            mEtTindakLanjut.setEnabled(false);
        }else if(status == STATUS_ID_BATAL){
            containerFoto.setVisibility(View.VISIBLE);
            iconTambahFoto1.setEnabled(false);
            iconTambahFoto2.setEnabled(false);

            btn1.setText("Kegiatan Telah Dibatalkan");
            btn1.setEnabled(false);
            btn1.setBackgroundColor(getResources().getColor(R.color.colorDarkGray));

            btn2.setVisibility(View.GONE);
            mEtHasil.setEnabled(false);
            mEtTindakLanjut.setEnabled(false);
        }


    }

    /**
     * Reads the task under "model_task" if present, otherwise under "modelTask", the key
     * onSaveInstanceState writes. It then copies the task's fields into strings and fills the text
     * views and inputs. currentLoc is set here so onMapReady can place the marker.
     */
    private void initExtrasAndInput() {
        boolean checkExtrasContext = extras.containsKey("model_task");
        if(checkExtrasContext) {
            modelTask = (ModelTask) extras.getSerializable("model_task");
        }else{
            modelTask = (ModelTask) extras.getSerializable("modelTask");
        }

        id = String.valueOf(modelTask.getId());

        intStatusId = modelTask.getStatusId();
        statusId = String.valueOf(intStatusId);
        name = modelTask.getName();
        address = modelTask.getAddress();
        description = modelTask.getDescription();
        latitude = modelTask.getLatitude();
        longitude = modelTask.getLongitude();
        // The start and end are split into their time parts for the "start - end" range, and the
        // start's date part fills the date view; if that date cannot be parsed the previous date
        // value is kept.
        startTime = Utils.splitTimeString(modelTask.getStart());
        try {
            date = Utils.splitDateString(modelTask.getStart());
        } catch (ParseException e) {

        }
        endTime = Utils.splitTimeString(modelTask.getEnd());
        // Result, target and next action come from the nested task detail, which must be present.
        result = modelTask.getDetail().getTaskDetail().getResult();
        target = modelTask.getDetail().getTaskDetail().getTarget();
        nextAction = modelTask.getDetail().getTaskDetail().getNextAction();

        mTvTempatKegiatan.setText(address);
        mTvTanggalKegiatan.setText(date);
        mTvWaktuKegiatan.setText(startTime + " - " + endTime);
        mTvUrainKegiatan.setText(description);
        mTvSasaranKegiatan.setText(target);
        mEtHasil.setText(result);
        mEtTindakLanjut.setText(nextAction);

        // Starts the evidence photo downloads if the task already has evidence.
        initImage();

        currentLoc = new LatLng(latitude, longitude);
        setTitle(name);
    }

    /**
     * Refreshes the cached fields, including intStatusId, from the server's copy after a status
     * change; the text views are left as initExtrasAndInput filled them.
     */
    private void updateExtrasAndInputAfterUpdate(ModelTask model) {
        id = String.valueOf(model.getId());

        intStatusId = model.getStatusId();
        statusId = String.valueOf(intStatusId);
        name = model.getName();
        address = model.getAddress();
        description = model.getDescription();
        latitude = model.getLatitude();
        longitude = model.getLongitude();
        startTime = Utils.splitTimeString(model.getStart());
        try {
            date = Utils.splitDateString(modelTask.getStart());
        } catch (ParseException e) {

        }
        endTime = Utils.splitTimeString(model.getEnd());
        result = model.getDetail().getTaskDetail().getResult();
        target = model.getDetail().getTaskDetail().getTarget();
        nextAction = model.getDetail().getTaskDetail().getNextAction();
    }

    /**
     * Treats the last entry of the task's evidence list as the current evidence and downloads up
     * to its first two images into the two photo slots, each sized to the screen width. Example:
     * with three evidence entries, index 2 is used. With an empty list, evidence keeps its earlier
     * value, which is null on first load, and nothing is downloaded.
     */
    private void initImage() {

        int lastEvidence = modelTask.getEvidences().getData().size();
        if(lastEvidence>0) {
            evidence = modelTask.getEvidences().getData().get(lastEvidence - 1);
        }
        //Image 1
        if(evidence != null && evidence.getImage() != null && evidence.getImage().getData().size() > 0) {
            urlImg1 = evidence.getImage().getData().get(0).getImage();
            if (urlImg1 != null) {

                ImageDownloader.OnImageFinishDownload onFinish = new ImageDownloader.OnImageFinishDownload() {
                    @Override
                    public void onFinish(Bitmap bitmap, int returnCode) {
                        // A failed download gives a null bitmap and leaves both the placeholder
                        // and encodedBitmapOne unchanged.
                        if(bitmap != null) {
                            encodedBitmapOne = Utils.bitmapToString(bitmap);
                            iconTambahFoto1.setImageBitmap(bitmap);
                            iconTambahFoto1.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            iconTambahFoto1.requestLayout();
                        }
                    }
                };

                ImageDownloader imageDownloader = new ImageDownloader(urlImg1, this, onFinish);
                imageDownloader.setSizeOption(AppUtility.getScreenSize(this).x, true);
                imageDownloader.execute();
            }

            //Image 2
            if(evidence.getImage().getData().size() > 1) {

                // This second download runs only when the evidence holds at least two images.
                urlImg2 = evidence.getImage().getData().get(1).getImage();
                if (urlImg2 != null) {

                    ImageDownloader.OnImageFinishDownload onFinish = new ImageDownloader.OnImageFinishDownload() {
                        @Override
                        public void onFinish(Bitmap bitmap, int returnCode) {
                            if(bitmap != null) {
                                encodedBitmapTwo = Utils.bitmapToString(bitmap);
                                iconTambahFoto2.setImageBitmap(bitmap);
                                iconTambahFoto2.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                iconTambahFoto2.requestLayout();
                            }
                        }
                    };

                    ImageDownloader imageDownloader = new ImageDownloader(urlImg2, this, onFinish);
                    imageDownloader.setSizeOption(AppUtility.getScreenSize(this).x, true);
                    imageDownloader.execute();
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under "modelTask", the fallback key that initExtrasAndInput reads when
        // "model_task" is absent.
        outState.putSerializable("modelTask", modelTask);
    }

    /**
     * The map sits inside the scroll view under a transparent image. This listener stops the
     * scroll view from taking touches while a finger is down or moving there and hands them back
     * on release. Returning false on down and move leaves those events unconsumed here.
     */
    private void listenEventOnTouchMapWithScrollView() {
        ImageView transparentImageView = (ImageView)findViewById(R.id.transparent_image);

        transparentImageView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean result = false;
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // Disallow ScrollView to intercept touch events.
                        mainScrollView.requestDisallowInterceptTouchEvent(true);
                        // Disable touch on transparent view
                        result = false;
                        break;

                    case MotionEvent.ACTION_UP:
                        // Allow ScrollView to intercept touch events.
                        mainScrollView.requestDisallowInterceptTouchEvent(false);
                        result = true;
                        break;

                    case MotionEvent.ACTION_MOVE:
                        mainScrollView.requestDisallowInterceptTouchEvent(true);
                        result = false;
                        break;

                    default:
                        result = true;
                }
                return result;
            }
        });

    }

    /**
     * Finds every view and sets up the map callback, the progress dialog and the documents list;
     * it must run after setContentView and before anything touches these fields.
     */
    private void initViews() {

        // Starts empty so that a failed cache read in onCreate still leaves a list for onItemClick
        // to index.
        documentList = new ArrayList<ModelDocument>();

        mainScrollView = (ScrollView) findViewById(R.id.main_scrollview);
        // onMapReady runs after onCreate, once currentLoc is set from the task.
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
        listenEventOnTouchMapWithScrollView();

        containerFoto = (LinearLayout) findViewById(R.id.containerFoto);
        containerLayoutBerkas = (LinearLayout) findViewById(R.id.act_detailkegiatan_containerberkas);
        mRecyclerViewBerkas = (RecyclerView) findViewById(R.id.act_detailkegiatan_rv_berkas);

        iconTambahFoto1 = (ImageView) findViewById(R.id.iconTambahFoto1);
        iconTambahFoto2 = (ImageView) findViewById(R.id.iconTambahFoto2);
        btn1 = (TextView) findViewById(R.id.btn1);
        btn2 = (TextView) findViewById(R.id.btn2);
        mTvTempatKegiatan = (TextView) findViewById(R.id.act_detailkegiatan_tv_tempat);
        mTvUrainKegiatan = (TextView) findViewById(R.id.act_detailkegiatan_tv_uraian);
        mTvWaktuKegiatan = (TextView) findViewById(R.id.act_detailkegiatan_tv_waktu);
        mTvSasaranKegiatan = (TextView) findViewById(R.id.act_detailkegiatan_tv_sasaran);
        mTvTanggalKegiatan = (TextView) findViewById(R.id.act_detailkegiatan_tv_tanggal);
        mEtHasil = (EditText) findViewById(R.id.act_detailkegiatan_et_hasil);
        mEtTindakLanjut = (EditText) findViewById(R.id.act_detailkegiatan_et_nextaction);

        mProgressDialog = new ProgressDialog(this, AlertDialog.THEME_HOLO_LIGHT);
        mProgressDialog.setMessage("Please Wait...");
        mProgressDialog.setIndeterminate(false);
        // Not cancelable, so it stays up while a request runs; each request path closes it when it
        // finishes or rejects its input.
        mProgressDialog.setCancelable(false);

        mRecyclerViewBerkas.setVerticalScrollBarEnabled(false);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerViewBerkas.setLayoutManager(linearLayoutManager);
        // Fixed size lets the list skip re-measuring itself when its items change.
        mRecyclerViewBerkas.setHasFixedSize(true);

        adapterDetailKegiatanBerkas = new AdapterDetailKegiatanBerkas(this);
        // A tap on a document calls this activity's onItemClick with the item's position.
        adapterDetailKegiatanBerkas.setOnItemClick(this);

        mRecyclerViewBerkas.setAdapter(adapterDetailKegiatanBerkas);
    }

    /**
     * Makes both photo slots square using slot 1's width once the layout has measured it, and
     * keeps that width in defaultW as the target width for picked images. It runs on every focus
     * change, whether focus is gained or lost.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // DEFAULT ADALAH LEBAR IMAGE VIEW 1
        defaultW = iconTambahFoto1.getWidth();
        iconTambahFoto1.getLayoutParams().height = defaultW;
        iconTambahFoto2.getLayoutParams().height = defaultW;
        iconTambahFoto1.requestLayout();
        iconTambahFoto2.requestLayout();
    }

    /**
     * The toolbar's up arrow acts like the back button; all other items go to the default handler.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()){
            case android.R.id.home :
                onBackPressed();
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    /**
     * With gestures off, the map only shows the task's place: a marker at currentLoc and the
     * camera zoomed to 15.8. If currentLoc is null the map keeps its default view.
     */
    @Override
    public void onMapReady(GoogleMap map) {
        gmap = map;
        gmap.getUiSettings().setAllGesturesEnabled(false);
        if (currentLoc != null) {
            MarkerOptions marker = new MarkerOptions().position(currentLoc)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_marker_outline_small));
            gmap.addMarker(marker);
            gmap.animateCamera(CameraUpdateFactory.newLatLngZoom(currentLoc, 15.8f));
        }
    }

    /**
     * Routes clicks by view id, with btn1's current label acting as the state: "Mulai Kegiatan"
     * starts the task, "Selesai" finishes it, and "Kegiatan Telah Selesai" makes the photo slots
     * open the stored photos instead of the picker.
     */
    @Override
    public void onClick(View v) {

        // Dialog choices, where index 0 is the camera and index 1 the gallery, matching the which
        // checks below.
        final String[] item = {"Ambil dari foto", "Ambil dari gallery"};

        String value = btn1.getText().toString();

        switch (v.getId()) {

            // ICON FOTO 1
            case R.id.iconTambahFoto1: {

                // On a finished task the slot only opens its downloaded photo, and does nothing if
                // that photo never arrived.
                if (value.equals("Kegiatan Telah Selesai")) {

                    if (encodedBitmapOne != null) {
                        goToShowImageActivity(encodedBitmapOne);
                    }

                } else {

                    new AlertDialog.Builder(this)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle("Pilih pengambilan foto")
                            .setItems(item, new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    if (which == 0) {
                                        dispatchTakePictureIntent(REQUEST_IMAGE_CAPTURE1);
                                        dialog.dismiss();
                                    } else if (which == 1) {
                                        // Before KitKat the gallery is reached through a JPEG
                                        // content chooser, and from KitKat on through a media
                                        // store pick. Each route has its own request code so
                                        // onActivityResult takes the matching path.
                                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                                            Intent intent = new Intent();
                                            intent.setType("image/jpeg");
                                            intent.setAction(Intent.ACTION_GET_CONTENT);
                                            startActivityForResult(Intent.createChooser(intent, "Pilih Foto"), SELECT_PICTURE1);
                                        } else {
                                            Intent intent = new Intent(Intent.ACTION_PICK,
                                                    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                            startActivityForResult(intent, SELECT_PICTURE_KITKATUP1);
                                        }
                                        dialog.dismiss();
                                    }
                                }
                            }).show();
                }
                break;
            }

            // ICON FOTO 2
            case R.id.iconTambahFoto2: {

                if (value.equals("Kegiatan Telah Selesai")) {
                    if (encodedBitmapTwo != null) {
                        goToShowImageActivity(encodedBitmapTwo);
                    }
                } else {

                    // Re-reads slot 2's width into defaultW, with the second read taking effect,
                    // so the picked image is scaled to the slot it will fill.
                    defaultW = iconTambahFoto2.getMeasuredWidth();
                    defaultW = iconTambahFoto2.getWidth();

                    new AlertDialog.Builder(this)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle("Pilih pengambilan foto")
                            .setItems(item, new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    if (which == 0) {
                                        dispatchTakePictureIntent(REQUEST_IMAGE_CAPTURE2);
                                        dialog.dismiss();
                                    } else if (which == 1) {
                                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                                            Intent intent = new Intent();
                                            intent.setType("image/jpeg");
                                            intent.setAction(Intent.ACTION_GET_CONTENT);
                                            startActivityForResult(Intent.createChooser(intent, "Pilih Foto"), SELECT_PICTURE2);
                                        } else {
                                            Intent intent = new Intent(Intent.ACTION_PICK,
                                                    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                            startActivityForResult(intent, SELECT_PICTURE_KITKATUP2);
                                        }
                                        dialog.dismiss();
                                    }
                                }
                            }).show();
                }
                break;
            }

            // BUTTON MULAI KEGIATAN
            case R.id.btn1: {

                // Starting needs both the label and the cached status to say new, so a label that
                // no longer matches the status sends nothing.
                if (value.equals("Mulai Kegiatan")) {
                    if (intStatusId == STATUS_ID_BARU) {
                        new AlertDialog.Builder(this)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setMessage("Anda yakin ingin memulai kegiatan?")
                                .setNegativeButton("TIDAK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .setPositiveButton("YA", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The request carries the device location; without a fix
                                        // the user is asked to retry and nothing is sent.
                                        if (FLAG_LOCATION) {
                                            String token = SharedPreferenceManager.getString(DetailKegiatan.this, ConstantValue.TOKEN_ID);
                                            apiUpdateStatusTask(token, id, STATUS_ID_MULAI, String.valueOf(curLoc.latitude), String.valueOf(curLoc.longitude));
                                        } else {
                                            Toast.makeText(DetailKegiatan.this, "Mohon dicoba lagi", Toast.LENGTH_SHORT).show();
                                        }
                                        dialog.dismiss();
                                    }
                                }).show();
                    }
                } else if (value.equals("Selesai")) {
                    // Finishing needs the started status. The progress dialog is shown here
                    // because apiUpdateStatusTaskImg checks its inputs first and closes the dialog
                    // on any rejection.
                    if (intStatusId == STATUS_ID_MULAI) {
                        new AlertDialog.Builder(this)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setMessage("Apakah kegiatan sudah selesai?")
                                .setNegativeButton("TIDAK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .setPositiveButton("YA", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (FLAG_LOCATION) {
                                            mProgressDialog.show();
                                            String token = SharedPreferenceManager.getString(DetailKegiatan.this, ConstantValue.TOKEN_ID);
                                            apiUpdateStatusTaskImg(token, id, STATUS_ID_SELESAI, String.valueOf(curLoc.latitude), String.valueOf(curLoc.longitude));
                                        } else {
                                            Toast.makeText(DetailKegiatan.this, "Mohon dicoba lagi", Toast.LENGTH_SHORT).show();
                                        }
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    }
                }

                AppUtility.logD(TAG, "Button 1 clicked awyeah");
                break;
            }
            // BUTTON BATALKAN KEGIATAN
            case R.id.btn2: {

                // Cancellation asks for confirmation without a status check here;
                // uiChangeDependStatusId shows btn2 only for a started task.
                new AlertDialog.Builder(this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setMessage("Anda yakin ingin membatalkan kegiatan?")
                        .setNegativeButton("TIDAK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton("YA", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (FLAG_LOCATION) {
                                    String token = SharedPreferenceManager.getString(DetailKegiatan.this, ConstantValue.TOKEN_ID);
                                    apiUpdateStatusTask(token, id, STATUS_ID_BATAL, String.valueOf(curLoc.latitude), String.valueOf(curLoc.longitude));
                                } else {
                                    Toast.makeText(DetailKegiatan.this, "Mohon dicoba lagi", Toast.LENGTH_SHORT).show();
                                }
                                dialog.dismiss();
                            }
                        })
                        .show();
                break;
            }
        }
    }

    /**
     * Passes the photo through shared preferences instead of the intent, then opens the viewer
     * with a label naming this screen as the caller.
     */
    private void goToShowImageActivity(String encodedBitmap) {
        Intent newIntent = new Intent(this, ShowImageActivity.class);
        SharedPreferenceManager.saveString(this, ConstantValue.ENCODED_STRING_BITMAP, encodedBitmap);
        newIntent.putExtra("label","DetailKegiatan");
        startActivity(newIntent);
    }

    /**
     * Sends a status change without photos, used for start and cancel. On success it parses the
     * reply's "data" object into a new modelTask and schedules the finish alarm when a started
     * task's start time is still ahead. It cancels that alarm when the new status is cancelled or
     * finished, refreshes the cached fields and marks the result as changed. Parse errors are only
     * logged. In every case the layout is reapplied and the progress dialog closed.
     */
    private void apiUpdateStatusTask(String token, String id, final int newStatusId, String Latitude, String Longitude) {

        mProgressDialog.show();

        ApiChangeStatusTask api = new ApiChangeStatusTask(this, token, id, newStatusId, Latitude, Longitude) {
            @Override
            public void onFinishRequest(boolean success, String returnItem) {

                if (success) {
                    Toast.makeText(DetailKegiatan.this, "Success update task", Toast.LENGTH_LONG).show();

                    try {
                        JSONObject response = new JSONObject(returnItem);
                        JSONObject data = response.getJSONObject("data");

                        GsonBuilder gsonBuilder = new GsonBuilder();
                        Gson gson = gsonBuilder.create();

                        ModelTask modelTaskResponse = gson.fromJson(data.toString(), ModelTask.class);
                        modelTask = modelTaskResponse;

                        AppUtility.logD("Stats", "status task " + modelTask.getStatusId());

                        // The start must match yyyy-MM-dd HH:mm:ss; otherwise the ParseException
                        // skips the rest of this block, including setResult. Example: a start at
                        // 09:00 with the clock at 08:00 schedules the alarm, and a start already
                        // past schedules none.
                        if (modelTask.getStatusId() == STATUS_ID_MULAI) {
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            Date dateStart = sdf.parse(modelTaskResponse.getStart());

                            if (dateStart.getTime() > System.currentTimeMillis()) {
                                createAlarmSelesai(modelTaskResponse);
                            }
                        }

                        // Updating intStatusId here lets onClick's status checks match the new
                        // state on the next click.
                        updateExtrasAndInputAfterUpdate(modelTaskResponse);

                        // A cancelled or finished task no longer needs its finish alarm.
                        if(newStatusId == STATUS_ID_BATAL || newStatusId == STATUS_ID_SELESAI) {
                            cancelAlarmSelesai(modelTaskResponse);
                        }

                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("flag", ConstantValue.FLAG_CHANGED);

                        // Only records the result for the caller; the activity stays open.
                        setResult(RESULT_OK, resultIntent);
                    } catch (JSONException | ParseException e) {
                        e.printStackTrace();
                    }

                } else {
                    // The request's failure text is appended to the toast.
                    Toast.makeText(DetailKegiatan.this, "Failed update task " + returnItem, Toast.LENGTH_LONG).show();
                }

                // Runs on failure too, reapplying the layout for the unchanged status.
                uiChangeDependStatusId();

                mProgressDialog.dismiss();
            }
        };
        api.executeAjax();
    }

    /**
     * Cancels the finish alarm by rebuilding a PendingIntent with the same receiver class and the
     * task id as request code, which is how the system matches the one createAlarmSelesai made;
     * extras do not take part in that match. Both the PendingIntent and the alarm are cancelled.
     */
    private void cancelAlarmSelesai(ModelTask modelTaskResponse) {
        Intent intent = new Intent(this, AlarmReceiver.class);
        intent.putExtra("model_task", modelTask);
        intent.putExtra("alarm_type", ConstantValue.ALARM_TYPE_SELESAI);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, modelTaskResponse.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        mAlarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

        pendingIntent.cancel();
        mAlarmManager.cancel(pendingIntent);
    }

    /**
     * Schedules a wake-up broadcast to AlarmReceiver at the task's end time minus
     * ConstantValue.INTERVAL, keyed by the task id. Example: an end of 17:00 and an interval of 30
     * minutes fire at 16:30. From KitKat on setExact is used because plain set may be deferred
     * there; older versions use set with the end parsed into a Calendar.
     */
    private void createAlarmSelesai(ModelTask modelTask) throws ParseException {
        Intent intent = new Intent(this, AlarmReceiver.class);
        // AlarmReceiver reads the task as a JSON string.
        intent.putExtra("model_task", new Gson().toJson(modelTask));
        intent.putExtra("alarm_type", ConstantValue.ALARM_TYPE_SELESAI);

        // FLAG_UPDATE_CURRENT reuses an existing PendingIntent for the same task id and replaces
        // its extras, so a new schedule overrides the old one and carries the latest task.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, modelTask.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        mAlarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

        long diff = ConstantValue.INTERVAL;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mAlarmManager.setExact(AlarmManager.RTC_WAKEUP, TimeUtil.stringToMillis(modelTask.getEnd()) - diff, pendingIntent);
            AppUtility.logD(TAG, "Alarm created with setExact " + (TimeUtil.stringToMillis(modelTask.getEnd())- diff));
        } else {
            mAlarmManager.set(AlarmManager.RTC_WAKEUP, TimeUtil.dateTimeToCalendar(modelTask.getEnd()).getTimeInMillis() - diff, pendingIntent);
            AppUtility.logD(TAG, "Alarm created with set " + (TimeUtil.stringToMillis(modelTask.getEnd()) - diff));
        }
    }

    /**
     * Sends the finish request with photos. Both text fields must be non-empty and both photo
     * paths chosen; otherwise a toast explains the problem and the progress dialog opened by
     * onClick is closed. Each photo is first rewritten by getPathToBeUploaded, then both files go
     * with the texts and location to ApiChangeStatusTask. On success modelTask takes the server's
     * copy, the layout is reapplied, the finish alarm is cancelled and the caller is told the task
     * changed.
     */
    private void apiUpdateStatusTaskImg(String token, String id, final int newStatusId, String latitude, String longitude) {
        final String hasil = mEtHasil.getText().toString();
        final String nextAction = mEtTindakLanjut.getText().toString();

        if (!hasil.equals("") && !nextAction.equals("")) {
            if(selectedImgPath1 != null && selectedImgPath2 != null) {
                File fileRaw1 = new File(selectedImgPath1);
                File fileRaw2 = new File(selectedImgPath2);

                File fileimg1 = new File(getPathToBeUploaded(fileRaw1));
                File fileimg2 = new File(getPathToBeUploaded(fileRaw2));

                File[] imgArray = {fileimg1, fileimg2};

                ApiChangeStatusTask api = new ApiChangeStatusTask(this, token, id, newStatusId, imgArray, hasil, nextAction, latitude, longitude) {
                    @Override
                    public void onFinishRequest(boolean success, String returnItem) {
                        if (success) {
                            Toast.makeText(DetailKegiatan.this, "Success update task", Toast.LENGTH_LONG).show();

                            try {
                                JSONObject response = new JSONObject(returnItem);
                                JSONObject data = response.getJSONObject("data");

                                GsonBuilder gsonBuilder = new GsonBuilder();
                                Gson gson = gsonBuilder.create();

                                ModelTask modelTaskResponse = gson.fromJson(data.toString(), ModelTask.class);

                                modelTask = modelTaskResponse;

                                uiChangeDependStatusId();

                                if(newStatusId == STATUS_ID_BATAL || newStatusId == STATUS_ID_SELESAI) {
                                    cancelAlarmSelesai(modelTaskResponse);
                                }

                                Intent resultIntent = new Intent();
                                resultIntent.putExtra("flag", ConstantValue.FLAG_CHANGED);

                                setResult(RESULT_OK, resultIntent);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        } else {
                            Toast.makeText(DetailKegiatan.this, "Failed update task", Toast.LENGTH_LONG).show();
                        }

                        mProgressDialog.dismiss();
                    }
                };

                api.executeAjax();
            } else {
                Toast.makeText(DetailKegiatan.this, "Pick 2 image before upload", Toast.LENGTH_LONG).show();
                mProgressDialog.dismiss();
            }
        } else {
            Toast.makeText(DetailKegiatan.this, "Please fill hasil and tindak lanjut", Toast.LENGTH_SHORT).show();
            mProgressDialog.dismiss();
        }
    }

    /**
     * Removes the notification whose identifier is the task id.
     */
    private void cancelCurrentAlarm(ModelTask modelTask) {
        String notification = "notification";

        if (notification != null) {
            //get the notification manager instance from the system service
            NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);

            //cancel the notification with the given identifier
            notificationManager.cancel(modelTask.getId());
        }
    }

    /**
     * Only RESULT_OK results are handled, so a cancelled pick or capture leaves the slot and its
     * path as they were. Gallery results turn the returned URI into a file path for the upload and
     * show the picture; camera results use the file prepared in dispatchTakePictureIntent.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if(requestCode == SELECT_PICTURE1) {
                selectedImgPath1 = ImageFilePath.getPath(this, data.getData());
                System.out.println("1 PATH : "+selectedImgPath1);
                selectPicture(data, iconTambahFoto1);
            } else if(requestCode == SELECT_PICTURE_KITKATUP1) {
                selectedImgPath1 = ImageFilePath.getPath(this, data.getData());
                System.out.println("1 PATH KITKAT UP : "+selectedImgPath1);
                selectPictureKitkatUp(data, iconTambahFoto1);
            } else if(requestCode == SELECT_PICTURE2) {
                selectedImgPath2 = ImageFilePath.getPath(this, data.getData());
                System.out.println("2 PATH : "+selectedImgPath2);
                selectPicture(data, iconTambahFoto2);
            } else if(requestCode == SELECT_PICTURE_KITKATUP2) {
                selectedImgPath2 = ImageFilePath.getPath(this, data.getData());
                System.out.println("2 PATH KITKAT UP : "+selectedImgPath2);
                selectPictureKitkatUp(data, iconTambahFoto2);
            } else if(requestCode == REQUEST_IMAGE_CAPTURE1) {
                // A capture written through EXTRA_OUTPUT may return no data, so the path saved
                // before launching the camera is used instead.
                selectedImgPath1 = captured_path;
                System.out.println("1 PATH IMG CAPT : "+captured_path);
                imgCapt(iconTambahFoto1);
            } else if(requestCode == REQUEST_IMAGE_CAPTURE2) {
                selectedImgPath2 = captured_path;
                System.out.println("2 PATH IMG CAPT : "+captured_path);
                imgCapt(iconTambahFoto2);
            }
        }
    }

    /**
     * Starts the camera only when some app can handle the capture, writing to a new file whose
     * path is kept in captured_path for onActivityResult; requestCode picks the slot. If the file
     * cannot be created, a toast is shown and the camera is not started.
     */
    private void dispatchTakePictureIntent(int requestCode) {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
                System.out.println("Exception create File : "+ex.toString());
                Toast.makeText(this, "Failed to Capture Image: " + ex.getMessage(), Toast.LENGTH_SHORT).show();
            }

            // Continue only if the File was successfully created
            if (photoFile != null) {
                captured_path = photoFile.getAbsolutePath();
                // Handing the camera a file URI makes it write the full-size image to that file
                // instead of returning a thumbnail.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                startActivityForResult(takePictureIntent, requestCode);
            }
        }
    }

    /**
     * Creates a .jpg in a BKKBN folder at the root of external storage, making the folder if it is
     * missing. createTempFile adds a random part after the time-based prefix, so two calls in the
     * same millisecond still get different files.
     */
    private File createImageFile() throws IOException {

        String dirPath = Environment.getExternalStorageDirectory()
                + File.separator + "BKKBN" + File.separator;
        String imageFileName = "BKKBN - " + System.currentTimeMillis();

        File storageDir = new File(dirPath);
        if (!storageDir.exists() || !storageDir.isDirectory()) {
            System.out.println("TEST 1");
            storageDir.mkdirs();
            System.out.println("TEST 2");
        }

        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        System.out.println("TEST 3");
        return image;
    }

    /**
     * Asks the media scanner to index the captured file so it shows up in the gallery.
     */
    private void galleryAddPic(String path) {
        Intent mediaScanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
        File f = new File(path);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        this.sendBroadcast(mediaScanIntent);
    }

    /**
     * Decodes the image at uri and scales it to defaultW wide, keeping its aspect ratio. Example:
     * 4000x3000 with defaultW 500 gives a ratio of 0.125 and a height of 375. An IOException is
     * logged and null is returned.
     */
    public Bitmap reloadImg(Uri uri) {
        Bitmap newImg = null;
        try {
            InputStream input = getContentResolver().openInputStream(uri);
            newImg = BitmapFactory.decodeStream(input);
            input.close();

            int imgH = newImg.getHeight();
            int imgW = newImg.getWidth();

            double newHRatio = Double.valueOf(defaultW) / Double.valueOf(imgW);
            int scaledH = (int) Math.round((double) imgH * newHRatio);

            System.out.println("Default W : " + defaultW + " - Default H : " + scaledH);

            newImg = Bitmap.createScaledBitmap(newImg, defaultW, scaledH, true);

        } catch (IOException e) {
            e.printStackTrace();
        }

        return newImg;
    }

    /**
     * Used for pre-KitKat gallery picks: scales the image, always rotates it by 90 degrees before
     * showing it, and recycles the unrotated bitmap once the rotated copy exists.
     */
    private void selectPicture(Intent data, ImageView imv) {

        System.out.println("Lower than Kitkat");
        Uri selectedImageUri = data.getData();
        Bitmap newImg = reloadImg(selectedImageUri);
        Matrix matrix = new Matrix();
        matrix.setRotate(90);
        Bitmap bmRotated = Bitmap.createBitmap(newImg, 0, 0, newImg.getWidth(), newImg.getHeight(), matrix, true);

        newImg.recycle();

        imv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imv.setImageBitmap(bmRotated);
        imv.requestLayout();

    }

    /**
     * KitKat-and-later gallery picks are shown scaled but not rotated.
     */
    private void selectPictureKitkatUp(Intent data, ImageView imv) {
        System.out.println("Kitkat ++");
        Uri selectedImageUri = data.getData();

        Bitmap newImg = reloadImg(selectedImageUri);

        imv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imv.setImageBitmap(newImg);
        imv.requestLayout();
    }

    /**
     * Registers the captured photo with the gallery, scales it for the slot and rotates it by the
     * orientation tag the camera wrote, using ImageUtility.rotateBitmap.
     */
    private void imgCapt(ImageView imv) {
        galleryAddPic(captured_path);

        System.out.println("Captured Path : "+captured_path);
        Uri selectedImageUri = Uri.fromFile(new File(captured_path));

        Bitmap newImg = reloadImg(selectedImageUri);

        // Start Rotate by EXIF -------------------------------------------------
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(captured_path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A photo with no orientation tag reads as ORIENTATION_UNDEFINED.
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
        Bitmap rotatedImg = ImageUtility.rotateBitmap(newImg, orientation);
        // End Rotate by EXIF ---------------------------------------------------

        imv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imv.setImageBitmap(rotatedImg);
        imv.requestLayout();
    }

    /**
     * Writes bitmap as a JPEG at quality 85 to dataPath, replacing that file; write errors are
     * only logged.
     */
    private void compresImage(Bitmap bitmap, String dataPath) {
        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream(dataPath);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, stream);
            stream.flush();
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Scales the image so its longer side becomes newSize and the shorter side keeps the ratio,
     * using integer division. Example: 4000x3000 with 1024 gives 1024x768, and a square gives
     * newSize on both sides. Images smaller than newSize are scaled up.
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
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // create a matrix for the manipulation
        Matrix matrix = new Matrix();
        // resize the bit map
        matrix.postScale(scaleWidth, scaleHeight);

        // recreate the new Bitmap

        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    /**
     * Prepares a chosen photo for upload: reads its EXIF orientation (NORMAL if absent), decodes
     * it, turns it upright, resizes its long side to 1024 and writes the result back as JPEG, then
     * returns the file's path. If the file cannot be opened or read, the error is logged and an
     * empty string is returned.
     */
    public String getPathToBeUploaded(File file) {
        String path = "";
        try {

            Uri selectedImageUri = Uri.fromFile(file);

            ExifInterface exif = new ExifInterface(selectedImageUri.getPath());
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            InputStream input;
            input = getContentResolver().openInputStream(selectedImageUri);

            Bitmap newImg = BitmapFactory.decodeStream(input);
            input.close();

            newImg = ImageUtility.rotateBitmap(newImg, orientation);

            newImg = resizeImage(newImg, 1024);
            // Overwrite the original file with the rotated, resized and compressed image
            compresImage(newImg, selectedImageUri.getPath());

            path = selectedImageUri.getPath();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return path;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes documentList, the same list copied into the adapter in onCreate, so
        // both must stay in the same order.
        PopUpDownloadBerkas popUpDownloadBerkas = new PopUpDownloadBerkas(this, documentList.get(position));
        popUpDownloadBerkas.show();
    }

    /**
     * Runs once the location client connects and reads only the last known location, with no
     * updates requested, so curLoc keeps that single fix. A null last location leaves
     * FLAG_LOCATION false, and status changes keep asking for a retry.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        Location location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        if( location != null ) {
            curLoc = new LatLng(location.getLatitude(), location.getLongitude());
            FLAG_LOCATION = true;
        }

    }

    /**
     * Suspension and connection failure are ignored; any fix already taken stays in curLoc.
     */
    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

}
