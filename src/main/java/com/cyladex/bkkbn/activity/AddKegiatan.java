/*
 * Runs a form screen for a new activity record: seven text fields, a type spinner, a list of
 * attached documents and a map location, which the user either submits through ApiCreateTask or
 * keeps as a draft. Drafts for all users are loaded into currentListDraft at startup, changed in
 * memory by save, update, delete or successful submit, and then written back whole as JSON under
 * CACHE_DRAFT. Text watchers copy every edit into temporaryDraft, so a new draft is already filled
 * in when it is saved. Location flows from the connected GoogleApiClient through checkPermission
 * into curLoc, and getMapAsync then draws it in onMapReady; map taps replace it. A successful
 * submit schedules a start alarm, stores the attached documents under the new task id and returns
 * FLAG_CHANGED to the caller.
 */
package com.cyladex.bkkbn.activity;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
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
import com.cyladex.bkkbn.adapter.AdapterAddBerkas;
import com.cyladex.bkkbn.dataservice.ApiCreateTask;
import com.cyladex.bkkbn.model.ModelDocument;
import com.cyladex.bkkbn.model.ModelDraft;
import com.cyladex.bkkbn.model.ModelDraftUser;
import com.cyladex.bkkbn.model.ModelTask;
import com.cyladex.bkkbn.model.ModelTypeKegiatan;
import com.cyladex.bkkbn.model.ModelTypeKegiatanAll;
import com.cyladex.bkkbn.receiver.AlarmReceiver;
import com.cyladex.bkkbn.utils.ConstantValue;
import com.cyladex.bkkbn.utils.DraftHelper;
import com.cyladex.bkkbn.utils.InternalStorage;
import com.cyladex.bkkbn.utils.SharedPreferenceManager;
import com.cyladex.bkkbn.utils.TimeUtil;
import com.cyladex.bkkbn.utils.Utils;
import com.cyladex.irfan.util.AppUtility;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Needs a Serializable "typeKegiatan" extra, because initViews dereferences it to fill the
 * spinner. It also takes an optional "modelDraft" extra, with "indexListDraft" giving that draft's
 * position in the stored list, to open an existing draft for editing.
 */
public class AddKegiatan extends AppCompatActivity implements OnMapReadyCallback, GoogleMap.OnMapClickListener, View.OnClickListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, AdapterView.OnItemClickListener {
    private static final String TAG = "AddKegiatan";
    /**
     * Passed to requestPermissions in checkPermission and matched in onRequestPermissionsResult to
     * find the answer to that request.
     */
    private static final int REQUEST_FINE_AND_COARSE_LOCATION = 1;
    /**
     * Request code handed to the Play services error dialog that checkPlayServices shows for a
     * recoverable error.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 1000;
    /**
     * onActivityResult accepts a returned document only when the result carries this code together
     * with RESULT_OK.
     */
    private static final int REQUEST_CODE_GET_BERKAS = 101;

    /**
     * Created at most once by buildGoogleApiClient. It stays null when Play services were
     * unavailable in onCreate, which is why onStart checks it before connecting.
     */
    protected GoogleApiClient mGoogleApiClient;
    private EditText mEtNamaKegiatan, mEtUraianKegiatan, mEtSasaran, mEtTempatKegiatan, mEtInputTanggal, mEtWaktuMulai, mEtWaktuSelesai;
    private TextView btn, btnSave, btnDelete, mTvFirstLabel;
    private ScrollView mainScrollView;
    private Spinner waktuMulai, waktuSelesai, spinner_type_kegiatan;
    private AlarmManager mAlarmManager;
    private TextView mAddBerkas;
    private RecyclerView mListBerkas;
    private AdapterAddBerkas adapterAddBerkas;
    private SupportMapFragment mapFragment;
    private GoogleMap gmap;
    /**
     * The chosen location. It is null until the last known location is read or the map is tapped,
     * and apiAddKegiatan sends fixed fallback coordinates while it is null.
     */
    private LatLng curLoc;
    private ProgressDialog mProgressDialog;

    /**
     * Fallback camera target used by onMapReady when curLoc is null. apiAddKegiatan repeats the
     * same values as string literals, so changing these fields does not change what is sent.
     */
    private double latitude = -7.2173704, longitude = 109.9989196;

    /**
     * Documents attached in this session, plus those loaded from a draft. The adapter's list is
     * rebuilt from this list after every change, so adapter positions match its indices.
     */
    private List<ModelDocument> mListModelDocument;

    /**
     * year, month and day start as today and are updated by inputDateListener, so the date picker
     * reopens on the last chosen date. month is zero-based, as Calendar returns it. hour and
     * minute are written by both time listeners, so they hold whichever time was picked last.
     */
    private int year, hour, minute, month, day;
    private Utils.CustomTimePickerDialog timePickerDialog;
    private Utils.CustomDatePickerDialog datePickerDialog;

    private ArrayAdapter<ModelTypeKegiatan> adapterTypeKegiatan;
    private ModelTypeKegiatanAll modelTypeKegiatanAll;
    /**
     * The whole stored draft collection. Saving, updating or deleting changes it in memory and
     * then serializes all of it back to shared preferences.
     */
    private ModelDraftUser currentListDraft;
    /**
     * The draft being edited. It is either a new empty object or the one passed in the intent, and
     * the text watchers write every field change into it.
     */
    private ModelDraft temporaryDraft;

    private boolean fromDraft = false;

    /**
     * Position of the opened draft inside currentListDraft's list, or -1 for a new entry. Update,
     * delete and successful submit all use it as a list index, so they run only when fromDraft is
     * set.
     */
    private int indexListDraft = -1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.kegiatan_baru);
        // The stored drafts are loaded before anything else, because the save, delete and submit
        // handlers all read and rewrite this collection.
        currentListDraft = DraftHelper.getDraft_kegiatan(this);
        this.initViews();
        // The client is only built when Play services report success. Otherwise mGoogleApiClient
        // stays null, and neither location nor map loading starts.
        if (checkPlayServices()) {
            buildGoogleApiClient();
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle("Kegiatan Baru");

        temporaryDraft = new ModelDraft();

        // An incoming draft replaces the empty one, and from then on the screen works in edit
        // mode.
        if (getIntent().hasExtra("modelDraft")) {
            temporaryDraft = (ModelDraft) getIntent().getSerializableExtra("modelDraft");
            indexListDraft = getIntent().getIntExtra("indexListDraft", -1);
            fromDraft = true;
        }
        // The watchers must be attached before setValueFromDraft. Its setText calls fire them, and
        // that is what sets btnSave's visibility for the loaded values.
        addTextWatcher();

        btn.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        mAddBerkas.setOnClickListener(this);

        // The delete button is wired and shown only for an opened draft. For a new entry it never
        // receives a listener, so the btnDelete branch of onClick cannot run.
        if (fromDraft) {
            btnDelete.setOnClickListener(this);
            btnDelete.setVisibility(View.VISIBLE);
            setValueFromDraft();
        }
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
        // The returned flag is ignored here. A failure still shows the error dialog or finishes
        // the activity, but the client is not built if services become available later.
        checkPlayServices();
    }

    /**
     * Called from onConnected, so the client is connected before getLastLocation runs. On Android
     * M and later, permissions are requested only when neither fine nor coarse is granted, because
     * either one is enough to read the last location. getMapAsync is called only when a location
     * is returned, so onMapReady runs on this path with curLoc set.
     */
    private void checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                        REQUEST_FINE_AND_COARSE_LOCATION);
            } else {
                Location location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                if (location != null) {
                    curLoc = new LatLng(location.getLatitude(), location.getLongitude());

                    if (mapFragment != null)
                        mapFragment.getMapAsync(this);
                }
            }
        } else {
            // Before Android M, location permissions are granted at install time, so the last
            // location is read straight away.
            Location location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            if (location != null) {
                curLoc = new LatLng(location.getLatitude(), location.getLongitude());

                if (mapFragment != null)
                    mapFragment.getMapAsync(this);
            }
        }
    }

    /**
     * The null check keeps a second call from creating another client. enableAutoManage makes the
     * client connect and disconnect with this activity's lifecycle, and it reports unresolved
     * connection failures to onConnectionFailed.
     */
    protected synchronized void buildGoogleApiClient() {
        if (mGoogleApiClient == null)
            mGoogleApiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this).addApi(LocationServices.API).enableAutoManage(this, this).build();
    }

    /**
     * Returns true only when the availability result is SUCCESS. Both failure cases return false:
     * a recoverable error shows the Play services dialog and leaves the screen open, while any
     * other error shows a toast and finishes the activity.
     */
    private boolean checkPlayServices() {
        boolean ok = true;
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode))
                GooglePlayServicesUtil.getErrorDialog(resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            else {
                Toast.makeText(getApplicationContext(), "This device is not supported.", Toast.LENGTH_LONG).show();
                finish();
            }
            ok = false;
        }
        return ok;
    }

    /**
     * Lets the map be dragged inside the scrolling form. While a finger is down or moving, the
     * ScrollView is told not to steal the gesture. Down and move return false, so the touch is not
     * consumed and goes on to the view beneath; up and any other action return true.
     */
    private void listenEventOnTouchMapWithScrollView() {
        ImageView transparentImageView = (ImageView) findViewById(R.id.transparent_image);
        transparentImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean SCROLL_FLAG = false;
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // Disallow ScrollView to intercept touch events.
                        mainScrollView.requestDisallowInterceptTouchEvent(true);
                        break;

                    case MotionEvent.ACTION_UP:
                        // Allow ScrollView to intercept touch events.
                        mainScrollView.requestDisallowInterceptTouchEvent(false);
                        SCROLL_FLAG = true;
                        break;

                    case MotionEvent.ACTION_MOVE:
                        mainScrollView.requestDisallowInterceptTouchEvent(true);
                        break;

                    default:
                        SCROLL_FLAG = true;
                        break;
                }

                return SCROLL_FLAG;
            }
        });
    }

    private void initViews() {
        mListModelDocument = new ArrayList<>();

        // Seeds the date picker with today. Calendar.MONTH is zero-based, for example 0 for
        // January, and inputDateListener adds one only when it formats the text.
        Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DATE);

        mainScrollView = (ScrollView) findViewById(R.id.main_scrollview);
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        listenEventOnTouchMapWithScrollView();

        mTvFirstLabel = (TextView) findViewById(R.id.firstLabel);
        mEtNamaKegiatan = (EditText) findViewById(R.id.etAddKegiatanName);
        mEtUraianKegiatan = (EditText) findViewById(R.id.etAddKegiatanDesc);
        mEtSasaran = (EditText) findViewById(R.id.etAddKegiatanTarget);
        mEtTempatKegiatan = (EditText) findViewById(R.id.etAddKegiatanAddress);
        mEtInputTanggal = (EditText) findViewById(R.id.inputTanggal);
        mEtWaktuMulai = (EditText) findViewById(R.id.etWaktuMulai);
        mEtWaktuSelesai = (EditText) findViewById(R.id.etWaktuSelesai);

        spinner_type_kegiatan = (Spinner) findViewById(R.id.spinner_type_kegiatan);
        // Required extra. If it is missing, the next statement throws when it reads the type list.
        modelTypeKegiatanAll = (ModelTypeKegiatanAll) getIntent().getSerializableExtra("typeKegiatan");

        // ArrayAdapter shows each ModelTypeKegiatan through its toString(). The selected position
        // is later mapped back to an item to read its id.
        adapterTypeKegiatan = new ArrayAdapter<>(getApplicationContext(), R.layout.simple_spinner_item,
                modelTypeKegiatanAll.getModelTypeKegiatenAll());

        adapterTypeKegiatan.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        spinner_type_kegiatan.setAdapter(adapterTypeKegiatan);

        mAddBerkas = (TextView) findViewById(R.id.act_kegiatanbaru_addberkas);
        btn = (TextView) findViewById(R.id.btn);
        btnSave = (TextView) findViewById(R.id.btnSave);
        btnDelete = (TextView) findViewById(R.id.btnDelete);

        // The date field opens a picker whenever it gains focus. On dismiss, focus moves to
        // mTvFirstLabel, so the field can gain focus again and reopen the picker the next time it
        // is tapped.
        mEtInputTanggal.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    datePickerDialog = new Utils.CustomDatePickerDialog(AddKegiatan.this, inputDateListener, year, month, day, "Pilih tanggal kegiatan");
                    datePickerDialog.show();
                    datePickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            mTvFirstLabel.requestFocus();
                        }
                    });
                }
            }
        });

        // Both time fields open a picker at the current clock time, not at the last chosen time.
        // They share the timePickerDialog field, which their listeners update after a selection.
        mEtWaktuMulai.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    Calendar mCurrentTime = Calendar.getInstance();
                    int hour = mCurrentTime.get(Calendar.HOUR_OF_DAY);
                    int minute = mCurrentTime.get(Calendar.MINUTE);
                    timePickerDialog = new Utils.CustomTimePickerDialog(AddKegiatan.this, inputTimeListenerMulai, hour, minute,
                            true, "Select Time");
                    timePickerDialog.show();
                    timePickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            mTvFirstLabel.requestFocus();
                        }
                    });
                }
            }
        });

        mEtWaktuSelesai.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    Calendar mCurrentTime = Calendar.getInstance();
                    int hour = mCurrentTime.get(Calendar.HOUR_OF_DAY);
                    int minute = mCurrentTime.get(Calendar.MINUTE);
                    timePickerDialog = new Utils.CustomTimePickerDialog(AddKegiatan.this, inputTimeListenerSelesai, hour, minute,
                            true, "Select Time");
                    timePickerDialog.show();
                    timePickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            mTvFirstLabel.requestFocus();
                        }
                    });
                }
            }
        });

        // Not cancelable, so the user cannot dismiss it while the create request is running. Both
        // branches of onFinishRequest dismiss it.
        mProgressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
        mProgressDialog.setMessage("Please Wait...");
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setCancelable(false);


        /**
         * Set list view berkas
         * */
        mListBerkas = (RecyclerView) findViewById(R.id.act_kegiatanbaru_listberkas);
        mListBerkas.setVerticalScrollBarEnabled(false);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        mListBerkas.setLayoutManager(linearLayoutManager);
        mListBerkas.setHasFixedSize(true);
        // The adapter keeps its own list, which is cleared and refilled from mListModelDocument
        // after each change. Its item clicks are routed to onItemClick in this activity.
        adapterAddBerkas = new AdapterAddBerkas(this);
        adapterAddBerkas.setOnItemClick(this);
        mListBerkas.setAdapter(adapterAddBerkas);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean status;

        switch (item.getItemId()) {
            // The toolbar up arrow goes through onBackPressed so that the keyboard is hidden
            // before the screen closes.
            case android.R.id.home:
                onBackPressed();
                status = true;
                break;
            default:
                status = super.onOptionsItemSelected(item);
                break;
        }
        return status;
    }

    @Override
    public void onBackPressed() {
        // Hides the soft keyboard of the focused view before the default back handling finishes
        // the activity. A successful submit and a denied permission both close the screen this way
        // as well.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        super.onBackPressed();
    }

    /**
     * Runs each time getMapAsync is called, including after every map tap. With no location, the
     * camera jumps to the fallback point at zoom 5. Otherwise a marker is added at curLoc and the
     * camera animates to zoom 15.5.
     */
    @Override
    public void onMapReady(GoogleMap map) {
        gmap = map;
        gmap.getUiSettings().setMapToolbarEnabled(false);
        // Turning on the my-location layer needs a granted location permission; this callback is
        // reached from the permission paths and from map taps.
        gmap.setMyLocationEnabled(true);
        gmap.setOnMapClickListener(this);

        if (curLoc == null) {
            gmap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                    new LatLng(latitude, longitude), 5));
        } else {
            MarkerOptions markerOptions = new MarkerOptions().position(curLoc).icon(
                    BitmapDescriptorFactory.fromResource(R.drawable.icon_marker_outline_small));
            gmap.addMarker(markerOptions);
            gmap.animateCamera(CameraUpdateFactory.newLatLngZoom(curLoc, 15.5f));
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
        curLoc = latLng;
        gmap.clear();
        mapFragment.getMapAsync(this);
    }

    /**
     * btn submits only after validateInput passes. The add-document button opens AddBerkasToList
     * for a result. Save and delete persist the whole draft collection and then close the screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn:
                if (validateInput()) {
                    apiAddKegiatan();
                }
                break;
            case R.id.act_kegiatanbaru_addberkas:
                Intent tempIntent = new Intent(this, AddBerkasToList.class);
                startActivityForResult(tempIntent, REQUEST_CODE_GET_BERKAS);
                break;
            case R.id.btnSave:
                // When editing, updateValue copies the current field texts and the session's
                // documents into the stored entry at indexListDraft, and temporaryDraft is not
                // used. A new draft is tagged with the current user's token and appended.
                if (fromDraft) {
                    updateValue(currentListDraft, indexListDraft);
                    Gson gson = new Gson();
                    SharedPreferenceManager.saveString(this, ConstantValue.CACHE_DRAFT, gson.toJson(currentListDraft).toString());
                    Toast.makeText(this, "Draft telah diupdate", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    temporaryDraft.setUserToken(SharedPreferenceManager.getString(this, ConstantValue.TOKEN_ID));
                    currentListDraft.getListModelDraftByUser().add(temporaryDraft);

                    Gson gson = new Gson();
                    SharedPreferenceManager.saveString(this, ConstantValue.CACHE_DRAFT, gson.toJson(currentListDraft).toString());
                    Toast.makeText(this, "Draft telah disimpan", Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
            case R.id.btnDelete:
                // Only reachable for an opened draft. The entry at indexListDraft is removed,
                // which shifts any later drafts down by one, and the shortened list is saved.
                currentListDraft.getListModelDraftByUser().remove(indexListDraft);
                Gson gson = new Gson();
                SharedPreferenceManager.saveString(this, ConstantValue.CACHE_DRAFT, gson.toJson(currentListDraft).toString());

                Toast.makeText(this, "Draft telah dihapus", Toast.LENGTH_SHORT).show();
                finish();
                break;
        }
    }

    /**
     * Checks the required fields in a fixed order and shows the message for the first empty one,
     * so only one message appears per tap. When all seven are filled, the start must not be after
     * the end.
     */
    private boolean validateInput() {
        boolean status = false;

        if (mEtInputTanggal.getText().toString().equals("")) {
            Toast.makeText(this, getResources().getString(R.string.addkegiatan_validation_input_tanggal),
                    Toast.LENGTH_SHORT).show();
        } else if (mEtWaktuMulai.getText().toString().equals("")) {
            Toast.makeText(this, getResources().getString(R.string.addkegiatan_validation_input_waktumulai),
                    Toast.LENGTH_SHORT).show();
        } else if (mEtWaktuSelesai.getText().toString().equals("")) {
            Toast.makeText(this, getResources().getString(R.string.addkegiatan_validation_input_waktuselesai),
                    Toast.LENGTH_SHORT).show();
        } else if (mEtNamaKegiatan.getText().toString().equals("")) {
            Toast.makeText(this, getResources().getString(R.string.addkegiatan_validation_input_namakegiatan),
                    Toast.LENGTH_SHORT).show();
        } else if (mEtUraianKegiatan.getText().toString().equals("")) {
            Toast.makeText(this, getResources().getString(R.string.addkegiatan_validation_input_uraiankegiatan),
                    Toast.LENGTH_SHORT).show();
        } else if (mEtSasaran.getText().toString().equals("")) {
            Toast.makeText(this, getResources().getString(R.string.addkegiatan_validation_input_sasaran),
                    Toast.LENGTH_SHORT).show();
        } else if (mEtTempatKegiatan.getText().toString().equals("")) {
            Toast.makeText(this, getResources().getString(R.string.addkegiatan_validation_input_tempatkegiatan),
                    Toast.LENGTH_SHORT).show();
        } else {

            // Both times are put on the same chosen date, so an end time past midnight cannot be
            // expressed. The date text comes from inputDateListener and the times from the time
            // listeners, giving a year-month-day hour:minute:00 string.
            String _startTime = mEtInputTanggal.getText().toString() + " " + mEtWaktuMulai.getText().toString() + ":00";
            String _endTime = mEtInputTanggal.getText().toString() + " " + mEtWaktuSelesai.getText().toString() + ":00";
            long _inMillisStartTime = 0;
            long _inMillisEndTime = 0;

            try {
                _inMillisStartTime = TimeUtil.stringToMillis(_startTime);
                _inMillisEndTime = TimeUtil.stringToMillis(_endTime);

                // Only a start strictly after the end is rejected. For example, 10:30 to 09:15
                // fails, while 09:00 to 09:00 passes.
                if (_inMillisStartTime > _inMillisEndTime) {
                    Toast.makeText(this, getResources().getString(R.string.addkegiatan_validation_input_waktu),
                            Toast.LENGTH_SHORT).show();
                } else {
                    status = true;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return status;
    }

    /**
     * Builds the create request from the form and sends it. The progress dialog stays up until
     * onFinishRequest runs.
     */
    private void apiAddKegiatan() {
        mProgressDialog.show();
        String tokenId = SharedPreferenceManager.getString(this, ConstantValue.TOKEN_ID);
        // Every new task is sent with status id 0.
        String statusId = String.valueOf(0); //status id tetap 0
        // Used when no location has been read or tapped yet. Otherwise curLoc's coordinates are
        // sent, converted to text.
        String stringLatitude = "-7.2173704";
        String stringLongitude = "109.9989196";
        if (curLoc != null) {
            stringLatitude = String.valueOf(curLoc.latitude);
            stringLongitude = String.valueOf(curLoc.longitude);
        }
        String description = mEtUraianKegiatan.getText().toString();
        String target = mEtSasaran.getText().toString();
        String address = mEtTempatKegiatan.getText().toString();
        // Same format as validateInput builds, so these strings have already parsed without error
        // when this method runs.
        String startDate = mEtInputTanggal.getText().toString() + " " + mEtWaktuMulai.getText().toString() + ":00";
        String endDate = mEtInputTanggal.getText().toString() + " " + mEtWaktuSelesai.getText().toString() + ":00";
        String name = mEtNamaKegiatan.getText().toString();
        // The type id comes from the spinner's selected position. With an empty type list, getItem
        // would fail here.
        String type_id = "" + adapterTypeKegiatan.getItem(spinner_type_kegiatan.getSelectedItemPosition()).getId();

        ApiCreateTask apiCreateTask = new ApiCreateTask(this, tokenId, statusId, name, address, description,
                stringLatitude, stringLongitude, target, startDate, endDate, type_id, "0") {
            // Runs when the request finishes. status tells success from failure, and returnItem
            // carries the response body or the error text.
            @Override
            public void onFinishRequest(boolean status, String returnItem) {
                if (status) {
                    try {
                        // The created task is read from the "data" object of the response. A JSON
                        // or parse failure skips the alarm and the document storage, but the
                        // success toast, draft removal and returned result still follow.
                        JSONObject data = new JSONObject(returnItem).getJSONObject("data");
                        GsonBuilder gsonBuilder = new GsonBuilder();
                        Gson gson = gsonBuilder.create();
                        ModelTask modelTask = gson.fromJson(data.toString(), ModelTask.class);

                        // Runs before the documents are written, so a ParseException thrown here
                        // also skips storing them.
                        createAlarmMulai(modelTask);

                        //save document when create task is successful
                        if (mListModelDocument.size() > 0) {
                            try {
                                // The document list is stored in internal storage under the new
                                // task's id followed by CACHE_TASK_DOCUMENT, and only when at
                                // least one document was attached.
                                InternalStorage.writeObject(AddKegiatan.this, modelTask.getId() + ConstantValue.CACHE_TASK_DOCUMENT, mListModelDocument);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    Toast.makeText(AddKegiatan.this, AddKegiatan.this.getResources().getString(R.string.addkegiatan_api_createtask_successful),
                            Toast.LENGTH_LONG).show();

                    // A draft that has been submitted is removed from the stored list, so it does
                    // not stay among the drafts.
                    if (fromDraft) {
                        currentListDraft.getListModelDraftByUser().remove(indexListDraft);

                        Gson gson = new Gson();
                        SharedPreferenceManager.saveString(AddKegiatan.this, ConstantValue.CACHE_DRAFT, gson.toJson(currentListDraft).toString());
                    }

                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("flag", ConstantValue.FLAG_CHANGED);
                    // The result is set before onBackPressed finishes the activity, so the caller
                    // receives RESULT_OK with the changed flag.
                    AddKegiatan.this.setResult(RESULT_OK, returnIntent);
                    AddKegiatan.this.onBackPressed();
                    mProgressDialog.dismiss();
                } else {
                    // On failure the screen stays open with its input, so the user can retry.
                    Toast.makeText(AddKegiatan.this, "Failed to create data " + returnItem, Toast.LENGTH_SHORT).show();
                }
                mProgressDialog.dismiss();
            }
        };

        apiCreateTask.executeAjax();
    }

    /**
     * Schedules a broadcast to AlarmReceiver at the task start minus ConstantValue.INTERVAL,
     * carrying the task as JSON and the ALARM_TYPE_MULAI type. The task id is used as the request
     * code, so each task has its own PendingIntent, and FLAG_UPDATE_CURRENT replaces the extras of
     * an earlier one with the same id. For example, an INTERVAL of 900000 ms and a 10:00 start
     * give a trigger at 09:45.
     */
    private void createAlarmMulai(ModelTask modelTask) throws ParseException {
        Intent intent = new Intent(this, AlarmReceiver.class);
        Gson gson = new Gson();
        String jsonInString = gson.toJson(modelTask);
        intent.putExtra("model_task", jsonInString);
        intent.putExtra("alarm_type", ConstantValue.ALARM_TYPE_MULAI);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, modelTask.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        mAlarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        long diff = ConstantValue.INTERVAL;
        // From KitKat on, AlarmManager.set may be delivered late or batched, so setExact is used
        // there. Older versions fire set at the exact time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mAlarmManager.setExact(AlarmManager.RTC_WAKEUP, (TimeUtil.stringToMillis(modelTask.getStart()) - diff), pendingIntent);

            AppUtility.logD(TAG, "Alarm created with setExact " + (TimeUtil.stringToMillis(modelTask.getStart()) - diff));
        } else {
            // This branch converts the time through dateTimeToCalendar, while the log line after
            // it uses stringToMillis.
            mAlarmManager.set(AlarmManager.RTC_WAKEUP, TimeUtil.dateTimeToCalendar(modelTask.getStart()).getTimeInMillis() - diff, pendingIntent);

            AppUtility.logD(TAG, "Alarm created with set " + (TimeUtil.stringToMillis(modelTask.getStart()) - diff));
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // The last location can only be read from a connected client, so the permission check and
        // the map loading wait for this callback.
        checkPermission();
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case REQUEST_FINE_AND_COARSE_LOCATION:
                // Either the fine or the coarse location grant is enough, as in checkPermission.
                // Denial of both shows a message and closes the screen.
                if (Utils.anyGranted(grantResults)) {

                    // Reached only after the user has answered the permission request that
                    // checkPermission raised from onConnected, so the client is already connected.
                    Location location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                    if (location != null) {
                        curLoc = new LatLng(location.getLatitude(), location.getLongitude());

                        if (mapFragment != null)
                            mapFragment.getMapAsync(this);

                    } else
                        Toast.makeText(this, "Can not get current location", Toast.LENGTH_LONG).show();

                } else {
                    Toast.makeText(this, getResources().getString(R.string.addkegiatan_permission_location), Toast.LENGTH_SHORT).show();
                    onBackPressed();
                }
                break;
        }
    }

    /**
     * Stores the chosen date so the next picker opens on it, and writes it to the field as
     * year-MM-dd with zero padding. For example, month index 2 and day 5 become "03" and "05".
     * Setting the text also fires the date watcher, which copies it into temporaryDraft.
     */
    private DatePickerDialog.OnDateSetListener inputDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            AddKegiatan.this.year = year;
            AddKegiatan.this.month = month;
            AddKegiatan.this.day = day;
            String displayMonth = "" + (AddKegiatan.this.month + 1);
            String displayDay = "" + AddKegiatan.this.day;

            if (displayMonth.length() == 1) {
                displayMonth = "0" + displayMonth;
            }
            if (displayDay.length() == 1) {
                displayDay = "0" + displayDay;
            }

            mEtInputTanggal.setText(AddKegiatan.this.year + "-" + displayMonth + "-" + displayDay);
            // Keeps the open dialog's own date in step with the stored fields.
            datePickerDialog.updateDate(AddKegiatan.this.year, AddKegiatan.this.month, AddKegiatan.this.day);
        }
    };

    /**
     * Writes the start time as HH:mm with two-digit padding. For example, hour 9 and minute 5
     * become "09:05". It shares hour and minute with the end-time listener, and setting the text
     * fires the watcher that stores it in the draft.
     */
    private TimePickerDialog.OnTimeSetListener inputTimeListenerMulai = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            AddKegiatan.this.hour = hourOfDay;
            AddKegiatan.this.minute = minute;
            String displayHour = "" + AddKegiatan.this.hour;
            String displayMinute = "" + AddKegiatan.this.minute;

            if (displayHour.length() == 1) {
                displayHour = "0" + displayHour;
            }
            if (displayMinute.length() == 1) {
                displayMinute = "0" + displayMinute;
            }

            mEtWaktuMulai.setText(displayHour + ":" + displayMinute);
            timePickerDialog.updateTime(AddKegiatan.this.hour, AddKegiatan.this.minute);
        }
    };

    /**
     * Same formatting as the start-time listener, but it writes to the end-time field. An hour of
     * 14 and minute 30 give "14:30".
     */
    private TimePickerDialog.OnTimeSetListener inputTimeListenerSelesai = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            AddKegiatan.this.hour = hourOfDay;
            AddKegiatan.this.minute = minute;
            String displayHour = "" + AddKegiatan.this.hour;
            String displayMinute = "" + AddKegiatan.this.minute;

            if (displayHour.length() == 1) {
                displayHour = "0" + displayHour;
            }
            if (displayMinute.length() == 1) {
                displayMinute = "0" + displayMinute;
            }

            mEtWaktuSelesai.setText(displayHour + ":" + displayMinute);
            timePickerDialog.updateTime(AddKegiatan.this.hour, AddKegiatan.this.minute);
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // Asks for confirmation before removing the clicked document. position indexes
        // mListModelDocument, which matches the adapter because the adapter list is always rebuilt
        // from it.
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage("Apakah anda yakin ingin menghilangkan berkas ini ?")
                .setNegativeButton("TIDAK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("YA", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The document leaves the draft too. The adapter list is rebuilt from the
                        // remaining documents. When none are left it is simply cleared.
                        temporaryDraft.getListDocument().remove(mListModelDocument.remove(position));
                        if (mListModelDocument.size() > 0) {
                            adapterAddBerkas.getAddBerkasArrayList().clear();
                            adapterAddBerkas.getAddBerkasArrayList().addAll(mListModelDocument);
                            adapterAddBerkas.notifyDataSetChanged();
                        } else {
                            adapterAddBerkas.getAddBerkasArrayList().clear();
                            adapterAddBerkas.notifyDataSetChanged();
                        }
                        dialog.dismiss();
                    }
                }).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, including a cancel from AddBerkasToList, is ignored. A RESULT_OK is
        // expected to carry the "model_document" extra.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_GET_BERKAS) {
            ModelDocument document = (ModelDocument) data.getExtras().getSerializable("model_document");
            mListModelDocument.add(document);
            // The document goes into both the session list and the draft, so it is kept whether
            // the user then submits or saves a draft.
            temporaryDraft.getListDocument().add(document);
            adapterAddBerkas.getAddBerkasArrayList().clear();
            adapterAddBerkas.getAddBerkasArrayList().addAll(mListModelDocument);
            adapterAddBerkas.notifyDataSetChanged();
        }
    }

    /**
     * Mirrors the seven text fields into temporaryDraft on every change. Only these fields and the
     * document list are kept in the draft; the spinner choice and the map location are not.
     */
    private void addTextWatcher() {
        mEtUraianKegiatan.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    temporaryDraft.setmEtUraianKegiatan(s.toString());
                } else {
                    temporaryDraft.setmEtUraianKegiatan("");
                }
                // After every edit, the save button is shown or hidden according to
                // DraftHelper.checkNamaKegiatanNotEmpty on the updated draft. The other six
                // watchers repeat this check.
                if (DraftHelper.checkNamaKegiatanNotEmpty(temporaryDraft)) {
                    btnSave.setVisibility(View.VISIBLE);

                } else {
                    btnSave.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mEtSasaran.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    temporaryDraft.setmEtSasaran(s.toString());
                } else {
                    temporaryDraft.setmEtSasaran("");
                }
                if (DraftHelper.checkNamaKegiatanNotEmpty(temporaryDraft)) {
                    btnSave.setVisibility(View.VISIBLE);
                } else {
                    btnSave.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mEtTempatKegiatan.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    temporaryDraft.setmEtTempatKegiatan(s.toString());
                } else {
                    temporaryDraft.setmEtTempatKegiatan("");
                }
                if (DraftHelper.checkNamaKegiatanNotEmpty(temporaryDraft)) {
                    btnSave.setVisibility(View.VISIBLE);
                } else {
                    btnSave.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mEtNamaKegiatan.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    temporaryDraft.setmEtNamaKegiatan(s.toString());
                } else {
                    temporaryDraft.setmEtNamaKegiatan("");
                }
                if (DraftHelper.checkNamaKegiatanNotEmpty(temporaryDraft)) {
                    btnSave.setVisibility(View.VISIBLE);
                } else {
                    btnSave.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The date field is filled by inputDateListener and by setValueFromDraft, and both fire
        // this watcher.
        mEtInputTanggal.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    temporaryDraft.setmEtInputTanggal(s.toString());
                } else {
                    temporaryDraft.setmEtInputTanggal("");
                }
                if (DraftHelper.checkNamaKegiatanNotEmpty(temporaryDraft)) {
                    btnSave.setVisibility(View.VISIBLE);
                } else {
                    btnSave.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Fires on the start-time listener's setText, so a picked start time goes into the draft
        // as well.
        mEtWaktuMulai.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    temporaryDraft.setmEtWaktuMulai(s.toString());
                } else {
                    temporaryDraft.setmEtWaktuMulai("");
                }
                if (DraftHelper.checkNamaKegiatanNotEmpty(temporaryDraft)) {
                    btnSave.setVisibility(View.VISIBLE);
                } else {
                    btnSave.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Fires on the end-time listener's setText, storing the end time in the draft and
        // rechecking the save button.
        mEtWaktuSelesai.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    temporaryDraft.setmEtWaktuSelesai(s.toString());
                } else {
                    temporaryDraft.setmEtWaktuSelesai("");
                }
                if (DraftHelper.checkNamaKegiatanNotEmpty(temporaryDraft)) {
                    btnSave.setVisibility(View.VISIBLE);
                } else {
                    btnSave.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Must run after initViews and addTextWatcher. The adapter has to exist, and each setText
     * fires a watcher that writes the same value back into temporaryDraft and sets btnSave's
     * visibility.
     */
    private void setValueFromDraft() {
        mEtUraianKegiatan.setText(temporaryDraft.getmEtUraianKegiatan());
        mEtSasaran.setText(temporaryDraft.getmEtSasaran());
        mEtTempatKegiatan.setText(temporaryDraft.getmEtTempatKegiatan());

        mEtNamaKegiatan.setText(temporaryDraft.getmEtNamaKegiatan());
        mEtInputTanggal.setText(temporaryDraft.getmEtInputTanggal());
        mEtWaktuMulai.setText(temporaryDraft.getmEtWaktuMulai());
        mEtWaktuSelesai.setText(temporaryDraft.getmEtWaktuSelesai());

        // The draft's documents are copied into the session list so that removals in onItemClick
        // and the document storage after submit see them.
        for (int i = 0; i < temporaryDraft.getListDocument().size(); i++) {
            mListModelDocument.add(temporaryDraft.getListDocument().get(i));
        }
        adapterAddBerkas.getAddBerkasArrayList().clear();
        adapterAddBerkas.getAddBerkasArrayList().addAll(temporaryDraft.getListDocument());
        adapterAddBerkas.notifyDataSetChanged();
    }

    /**
     * Overwrites the stored draft at index with the current field texts, and replaces its document
     * list with the session's documents. index must be a valid position in the list, and onClick
     * only calls this for an opened draft.
     */
    private void updateValue(ModelDraftUser modelDraftUser, int index) {
        modelDraftUser.getListModelDraftByUser().get(index).setmEtUraianKegiatan(mEtUraianKegiatan.getText().toString());
        modelDraftUser.getListModelDraftByUser().get(index).setmEtSasaran(mEtSasaran.getText().toString());
        modelDraftUser.getListModelDraftByUser().get(index).setmEtTempatKegiatan(mEtTempatKegiatan.getText().toString());
        modelDraftUser.getListModelDraftByUser().get(index).setmEtNamaKegiatan(mEtNamaKegiatan.getText().toString());
        modelDraftUser.getListModelDraftByUser().get(index).setmEtInputTanggal(mEtInputTanggal.getText().toString());
        modelDraftUser.getListModelDraftByUser().get(index).setmEtWaktuMulai(mEtWaktuMulai.getText().toString());
        modelDraftUser.getListModelDraftByUser().get(index).setmEtWaktuSelesai(mEtWaktuSelesai.getText().toString());

        modelDraftUser.getListModelDraftByUser().get(index).getListDocument().clear();
        modelDraftUser.getListModelDraftByUser().get(index).getListDocument().addAll(mListModelDocument);
    }
}
