/*
 * Screen for creating a new activity record: the user fills in text fields, picks a type in a
 * spinner and taps a map point, and the record is sent to the server through ApiCreateTask.
 * Location flows from the GoogleApiClient connection to checkPermission or the permission
 * callback, which store curLoc and request the map, whose onMapReady draws the marker; map taps
 * replace curLoc and redraw the same way. Saving by slide or button runs validateInput, which also
 * stamps the start time, before apiAddKegiatan. A failed request is queued locally under a dummy
 * id, reminder alarms are scheduled, and the screen returns RESULT_OK and closes.
 */
package com.cyladex.bkkbn.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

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
import com.cyladex.bkkbn.dataservice.ApiCreateTask;
import com.cyladex.bkkbn.model.ModelTask;
import com.cyladex.bkkbn.model.ModelTaskAll;
import com.cyladex.bkkbn.model.ModelTypeKegiatan;
import com.cyladex.bkkbn.receiver.AlarmReceiver2;
import com.cyladex.bkkbn.utils.ConstantValue;
import com.cyladex.bkkbn.utils.SharedPreferenceManager;
import com.cyladex.bkkbn.utils.TimeUtil;
import com.cyladex.bkkbn.utils.Utils;
import com.cyladex.irfan.util.AppUtility;

import java.text.ParseException;

import ng.max.slideview.SlideView;

import org.json.JSONObject;

/**
 * The activity is its own map, click, connection and slide listener, so every callback below runs
 * on this instance and shares its fields.
 */
public class AddKegiatan2 extends AppCompatActivity implements OnMapReadyCallback, GoogleMap
        .OnMapClickListener, View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient
        .OnConnectionFailedListener, SlideView.OnSlideCompleteListener {

    private GoogleMap gmap;
    /**
     * Built in apiAddKegiatan before the request starts and read by the response callback, which
     * queues it and schedules its reminder when the request fails.
     */
    private ModelTask changesTask;

    private static final String TAG = "AddKegiatan";

    private static final int REQUEST_CODE_GET_BERKAS = 101;
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 1000;
    private static final int REQUEST_FINE_AND_COARSE_LOCATION = 1;

    private ScrollView mainScrollView;
    private TextView mTvFirstLabel, btnSave, btnDelete;
    private EditText mEtNamaKegiatan, mEtUraianKegiatan, mEtSasaran, mEtTempatKegiatan, mEtAngkaKredit;
    private SupportMapFragment mapFragment;

    private Spinner spinner_type_kegiatan;

    /**
     * Camera target at zoom 5 when no location is known; apiAddKegiatan repeats the same
     * coordinates as strings for when curLoc is null.
     */
    private double latitude = -6.2540638, longitude = 106.88087440000004;
    private ArrayAdapter<ModelTypeKegiatan> adapterTypeKegiatan;

    protected GoogleApiClient mGoogleApiClient;
    private LatLng curLoc;

    private ProgressDialog mProgressDialog;
    private AlertDialog mAlertDialog;

    private AlarmManager mAlarmManager;

    private String tanggal_string = "";
    private String waktu_m_string = "";
    private String waktu_s_string = "";

    private SlideView btn;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kegiatan_baru2);

        // Must run before the listeners are attached below, because btn and btnSave are only
        // assigned inside initViews.
        initViews();

        // The client is built only when Play services are available; otherwise mGoogleApiClient
        // stays null, onStart skips connect, and no location or map flow starts.
        if (checkPlayServices()) {
            buildGoogleApiClient();
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        setTitle("Kegiatan Baru");
        btn.setOnSlideCompleteListener(this);
        btnSave.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-checked on every resume, so the resolution dialog shows again each time the screen
        // returns while Play services are still unavailable.
        checkPlayServices();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
	
    /**
     * Runs from onConnected; it either asks for location permission or reads the last known
     * location and requests the map so onMapReady can place a marker there.
     */
    private void checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Permission is requested only when both fine and coarse are denied; if either one is
            // granted the code goes straight to reading the location.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager
                    .PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission
                    .ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission
                        .ACCESS_COARSE_LOCATION}, REQUEST_FINE_AND_COARSE_LOCATION);


            } else {
                // getLastLocation can return null; then curLoc stays null, the map is not
                // requested here, and the user must tap the map to choose a point.
                Location location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                if (location != null) {
                    curLoc = new LatLng(location.getLatitude(), location.getLongitude());
                    //Map
                    if (mapFragment != null) {
                        mapFragment.getMapAsync(this);
                    }
                }
            }
        } else {
            Location location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            if (location != null) {
                curLoc = new LatLng(location.getLatitude(), location.getLongitude());
                //Map
                if (mapFragment != null) {
                    mapFragment.getMapAsync(this);
                }
            }
        }
    }

    /**
     * The null check makes repeated calls no-ops; enableAutoManage ties the client's connection to
     * this activity's lifecycle.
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

    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        // A user-recoverable problem shows the Play services dialog and leaves the screen open,
        // while any other failure shows a toast and finishes the activity; both cases return
        // false.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Utils.showToast(this, "This device is not supported.", true);
                finish();
            }
            return false;
        }
        return true;
    }

    /**
     * A transparent image over the map catches touches so that dragging the map does not scroll
     * the surrounding ScrollView.
     */
    private void listenEventOnTouchMapWithScrollView() {
        ImageView transparentImageView = (ImageView) findViewById(R.id.transparent_image);
        transparentImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                int action = event.getAction();
                switch (action) {
                    // Returning false lets the touch reach the map beneath after the ScrollView
                    // has been told not to intercept it.
                    case MotionEvent.ACTION_DOWN:
                        // Disallow ScrollView to intercept touch events.
                        mainScrollView.requestDisallowInterceptTouchEvent(true);
                        return false;

                    // Releasing the finger lets the ScrollView take touches again; without this
                    // the page would stay unscrollable after touching the map.
                    case MotionEvent.ACTION_UP:
                        // Allow ScrollView to intercept touch events.
                        mainScrollView.requestDisallowInterceptTouchEvent(false);
                        return true;

                    case MotionEvent.ACTION_MOVE:
                        mainScrollView.requestDisallowInterceptTouchEvent(true);
                        return false;

                    default:
                        // Any other action, such as a cancel, is consumed here and not passed to
                        // the map.
                        return true;
                }
            }
        });
    }

    private void initViews() {
        mainScrollView = (ScrollView) findViewById(R.id.main_scrollview);
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        listenEventOnTouchMapWithScrollView();
        mTvFirstLabel = (TextView) findViewById(R.id.firstLabel);

        mEtNamaKegiatan = (EditText) findViewById(R.id.etAddKegiatanName);
        mEtUraianKegiatan = (EditText) findViewById(R.id.etAddKegiatanDesc);
        mEtSasaran = (EditText) findViewById(R.id.etAddKegiatanTarget);
        mEtTempatKegiatan = (EditText) findViewById(R.id.etAddKegiatanAddress);
        mEtAngkaKredit = (EditText) findViewById(R.id.etAngkaKredit);
        spinner_type_kegiatan = (Spinner) findViewById(R.id.spinner_type_kegiatan);
        btn = (SlideView) findViewById(R.id.btn);
        btnSave = (TextView) findViewById(R.id.btnSave);
        btnDelete = (TextView) findViewById(R.id.btnDelete);

        // Built once and not cancelable, so the user cannot dismiss it while a request is running;
        // the response callback dismisses it.
        mProgressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
        mProgressDialog.setMessage("Please Wait...");
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setCancelable(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                return true;

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {

        // Hides the soft keyboard of the focused field before leaving; the response callback also
        // closes the screen through this method.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        super.onBackPressed();
    }

    @Override
    public void onMapReady(GoogleMap map) {

        gmap = map;

        gmap.getUiSettings().setMapToolbarEnabled(false);
        gmap.setMyLocationEnabled(true);

        gmap.setOnMapClickListener(this);

        // Without a chosen point the camera only moves to the fallback coordinates at zoom 5; with
        // one, a marker is added and the camera animates to zoom 15.5.
        if (curLoc == null) {
            gmap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 5));
        } else {
            MarkerOptions markerOptions = new MarkerOptions()
                    .position(curLoc)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_marker_outline_small));
            gmap.addMarker(markerOptions);
            gmap.animateCamera(CameraUpdateFactory.newLatLngZoom(curLoc, 15.5f));
        }

    }

    @Override
    public void onMapClick(LatLng latLng) {
        // The tapped point replaces curLoc, and clearing the map first keeps a single marker,
        // which onMapReady redraws at the new point.
        curLoc = latLng;
        gmap.clear();
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onClick(View v) {
        // Only btnSave gets this listener in onCreate; the slide button reaches the same save path
        // through onSlideComplete.
        switch (v.getId()) {
			
            case R.id.btn:
            case R.id.btnSave:
                if (validateInput()) apiAddKegiatan();
                break;
        }
    }

    /**
     * Checks run in order and only the first failure shows its toast. The name must have at least
     * 10 characters, so "Rapat" (5) fails; the credit field is not checked.
     */
    private boolean validateInput() {
        boolean valid = false;
        if (mEtNamaKegiatan.getText().toString().equals("") || mEtNamaKegiatan.getText().length() < 10) {
            Utils.showToast(this, getResources().getString(R.string
                    .addkegiatan_validation_input_namakegiatan), false);
        } else if (mEtUraianKegiatan.getText().toString().equals("")) {
            Utils.showToast(this, getResources().getString(R.string
                    .addkegiatan_validation_input_uraiankegiatan), false);
        } else if (mEtSasaran.getText().toString().equals("")) {
            Utils.showToast(this, getResources().getString(R.string
                    .addkegiatan_validation_input_sasaran), false);
        } else if (mEtTempatKegiatan.getText().toString().equals("")) {
            Utils.showToast(this, getResources().getString(R.string
                    .addkegiatan_validation_input_tempatkegiatan), false);
        } else {
            // The start time is the moment of validation, so apiAddKegiatan must always run after
            // a successful validateInput or it sends an empty start.
            waktu_m_string = Utils.getCurrentDateAndTime();
            valid = true;
        }

        return valid;
    }

    private void apiAddKegiatan() {
        mProgressDialog.show();
        String token_id = SharedPreferenceManager.getString(AddKegiatan2.this, ConstantValue.TOKEN_ID);
        // Every new task is sent with status id "1".
        String status_id = String.valueOf(1);
        String latitude_string = "-6.2540638";
        String longitude_string = "106.88087440000004";

        // The tapped or located point replaces the fallback coordinates when one exists.
        if (curLoc != null) {
            latitude_string = String.valueOf(curLoc.latitude);
            longitude_string = String.valueOf(curLoc.longitude);
        }

        String desc = mEtUraianKegiatan.getText().toString();
        String address = mEtTempatKegiatan.getText().toString();
        String estimate_credit = mEtAngkaKredit.getText().toString();
        // An empty credit field becomes "0" so that Float.valueOf below receives a number.
        if (estimate_credit.equals("")) estimate_credit = "0";

        //Name Kegiatan
        String name = mEtNamaKegiatan.getText().toString();

        String target = mEtSasaran.getText().toString();
        String start = waktu_m_string;
        String type_kegiatan_id = "";
        // Spinner position 0 maps to type "1" and position 1 to type "2"; any other position
        // leaves the type as an empty string.
        if (spinner_type_kegiatan.getSelectedItemPosition() == 0) {
            type_kegiatan_id = "1";
        } else if (spinner_type_kegiatan.getSelectedItemPosition() == 1) {
            type_kegiatan_id = "2";
        }

        // Create change task with a dummy id below the ones already queued
        int dummyId = ConstantValue.DUMMY_ID_START;
        ModelTaskAll modelTaskAllChange = ConstantValue.getChangedTask(this);
        if (modelTaskAllChange != null && modelTaskAllChange.getAllTask() != null) {
            // Each queued task lowers the id by one, so with 3 tasks already queued the new id is
            // DUMMY_ID_START minus 3, distinct from the queued ones; createReminder also uses it
            // as the alarm's request code.
            dummyId = dummyId - modelTaskAllChange.getAllTask().size();
        }

        // Holds the same values as the request so the task can be queued unchanged if the server
        // call fails.
        changesTask = new ModelTask(dummyId, 0, 1, name, address,
                                    desc, Float.valueOf(estimate_credit),
                                    Float.valueOf(latitude_string), Float.valueOf(longitude_string),
                                    start, null, token_id, target, type_kegiatan_id, true);

        ApiCreateTask apiCreateTask = new ApiCreateTask(this, token_id, status_id, name, address,
                desc, latitude_string, longitude_string, target, start, null, type_kegiatan_id,
                estimate_credit) {
            @Override
            public void onFinishRequest(boolean statusSuccess, String returnItem) {
                if (statusSuccess) {
                    Utils.showToast(AddKegiatan2.this, getResources().getString(R.string
                            .addkegiatan_api_createtask_successful), false);
                } else {
                    // Queue the task locally when the request failed
                    ModelTaskAll modelTaskAllChange = ConstantValue.getChangedTask(AddKegiatan2
                                                                                         .this);
                    // The new task is appended to the stored queue, or a new queue is started when
                    // none exists, and the whole queue is saved again.
                    if (modelTaskAllChange != null) {
                        modelTaskAllChange.getAllTask().add(changesTask);
                        ConstantValue.saveTaskChanged(modelTaskAllChange, AddKegiatan2.this);
                    } else {
                        ModelTaskAll modelTaskAll = new ModelTaskAll();
                        modelTaskAll.getAllTask().add(changesTask);
                        ConstantValue.saveTaskChanged(modelTaskAll, AddKegiatan2.this);
                    }

                    // setAlarm
                    try {
                        // The reminder for a queued task uses its dummy id; a start string that
                        // cannot be parsed only prints the stack trace.
                        createReminder(changesTask);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                // The result is set for both outcomes, so the calling screen always receives
                // RESULT_OK with FLAG_CHANGED.
                Intent returnIntent = new Intent();
                returnIntent.putExtra("flag", ConstantValue.FLAG_CHANGED);
                setResult(Activity.RESULT_OK, returnIntent);

                if (statusSuccess) {
                    try {
                        // The server's "data" object is parsed into a ModelTask so the reminder
                        // uses the server-side id; any parse or scheduling error is caught and
                        // printed, and the screen still closes.
                        JSONObject jsonObjectReturn = new JSONObject(returnItem);
                        JSONObject data = jsonObjectReturn.getJSONObject("data");

                        GsonBuilder builder = new GsonBuilder();
                        Gson gson = builder.create();
                        ModelTask createdTask = gson.fromJson(data.toString(), ModelTask.class);

                        createReminder(createdTask);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // After every response the dialog is dismissed and the screen closes through
                // onBackPressed.
                Utils.dismissProgressDialog(AddKegiatan2.this, mProgressDialog);

                onBackPressed();
            }
        };
        apiCreateTask.executeAjax();
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // The location flow starts only once the client is connected, because getLastLocation
        // needs a connected client.
        checkPermission();
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull
    int[] grantResults) {
        // The callback reads the location only for the request code used in checkPermission; a
        // denial of both permissions shows a toast and closes the screen.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_FINE_AND_COARSE_LOCATION:
                // Either the fine or the coarse location permission is enough, as in checkPermission.
                if (Utils.anyGranted(grantResults)) {
                    Location location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                    if (location != null) {
                        curLoc = new LatLng(location.getLatitude(), location.getLongitude());
                        //Map
                        if (mapFragment != null) {
                            mapFragment.getMapAsync(this);
                        }
                    } else {
                        Utils.showToast(AddKegiatan2.this, "Can not get current location", true);
                    }
                } else {
                    Utils.showToast(AddKegiatan2.this, getResources().getString(R.string.addkegiatan_permission_location), true);
                    onBackPressed();
                }

                break;
        }
    }

    /**
     * Schedules a broadcast to AlarmReceiver2 that carries the whole task as JSON under
     * "model_task".
     */
    private void createReminder(ModelTask changesTask) throws ParseException {
        Intent intent = new Intent(this, AlarmReceiver2.class);
        Gson gson = new Gson();
        String gsonString = gson.toJson(changesTask);
        intent.putExtra("model_task", gsonString);

        // The task id is the request code, so with FLAG_UPDATE_CURRENT a second reminder for the
        // same id updates the earlier intent's extras and replaces its alarm, while different ids
        // keep separate alarms.
        PendingIntent pendingIntent =
                PendingIntent.getBroadcast(this, changesTask.getId(), intent, PendingIntent
                        .FLAG_UPDATE_CURRENT);
        mAlarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // The trigger is the parsed start time plus INTERVAL60MIN; a start parsed to T
        // milliseconds fires at T + INTERVAL60MIN.
        long whenInMilliSecond = ConstantValue.INTERVAL60MIN;
        // From KitKat on, AlarmManager.set may be delayed and batched, so setExact is used there;
        // older versions parse the start through dateTimeToCalendar instead of stringToMillis.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mAlarmManager.setExact(AlarmManager.RTC_WAKEUP, TimeUtil.stringToMillis(changesTask
                                                                                      .getStart()) + whenInMilliSecond, pendingIntent);
            AppUtility.logD(TAG, "Reminder created with setExact " + (TimeUtil
                    .stringToMillis(changesTask.getStart()) + whenInMilliSecond));
        } else {
            mAlarmManager.set(AlarmManager.RTC_WAKEUP, TimeUtil.dateTimeToCalendar(changesTask
                                                                                         .getStart()).getTimeInMillis()
                    + whenInMilliSecond, pendingIntent);
            AppUtility.logD(TAG, "Reminder created with set " + (TimeUtil
                    .stringToMillis(changesTask.getStart()) + whenInMilliSecond));
        }

    }

    @Override
    public void onSlideComplete(SlideView slideView) {
        if (slideView.getId() == R.id.btn) {
            if (validateInput()) apiAddKegiatan();
        }
    }
}
