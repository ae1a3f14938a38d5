/*
 * Shows a list of locations from the server both as a scrollable list and as markers on a map.
 * onCreateView inflates the layout and asks for the map asynchronously, and onMapReady then sets
 * up the list adapter, fetches the locations with the stored token and fills the adapter, the
 * marker array and the camera bounds in one pass. Tapping a list row opens a detail screen with
 * that row's model, and a touch overlay on the map decides whether drags go to the map or to the
 * outer scroll view. The progress dialog shown while loading is closed by the request callback or
 * when the view is destroyed.
 */
package com.cyladex.bkkbn.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.cyladex.bkkbn.R;
import com.cyladex.bkkbn.activity.AddKampungkb;
import com.cyladex.bkkbn.activity.DetailKampungkb;
import com.cyladex.bkkbn.adapter.AdapterKampungkb;
import com.cyladex.bkkbn.dataservice.ApiGetAllLocations;
import com.cyladex.bkkbn.model.ModelLocation;
import com.cyladex.bkkbn.model.ModelLocationAll;
import com.cyladex.bkkbn.model.MyMarker;
import com.cyladex.bkkbn.utils.ConstantValue;
import com.cyladex.bkkbn.utils.SharedPreferenceManager;
import com.cyladex.bkkbn.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentKampungkb extends Fragment implements OnMapReadyCallback, AdapterView.OnItemClickListener {
    private View view;
    private SupportMapFragment mapFragment;
    private GoogleMap gmap;
    private FloatingActionButton fab;
    private ImageView transparentImageView;
    private ScrollView mainScrollView;
    private AdapterKampungkb adapterKampungkb;
    private RecyclerView listKampungkb;
    /**
     * Created fresh in each onMapReady call, so the bounds cover only the locations from that one
     * response.
     */
    private LatLngBounds.Builder builder;
    private ProgressDialog mProgressDialog;
    /**
     * Holds the latest server list, which the adapter list and the marker array are rebuilt from.
     */
    private List<ModelLocation> locationListInUse = new ArrayList<>();
    /**
     * Holds one name and position entry per location; it is cleared before each refill so markers
     * are not counted twice.
     */
    private ArrayList<MyMarker> mMyMarkersArray = new ArrayList<>();

    public static FragmentKampungkb newInstance() {
        return new FragmentKampungkb();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.kampungkb_fragment, container, false);

        // Not cancelable, so the user is held on the loading state until the request callback or
        // onDestroyView dismisses it.
        mProgressDialog = new ProgressDialog(getActivity(), ProgressDialog.THEME_HOLO_LIGHT);
        mProgressDialog.setMessage("Please Wait...");
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setCancelable(false);

        // The map sits in a nested fragment, so it is looked up through the child fragment
        // manager; getMapAsync later calls onMapReady, which does the list setup and data load.
        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
        mainScrollView = (ScrollView) view.findViewById(R.id.main_scrollview);
        transparentImageView = (ImageView) view.findViewById(R.id.transparent_image);
        fab = (FloatingActionButton) view.findViewById(R.id.fab);
        // The add button starts hidden; its click opens AddKampungkb.
        fab.setVisibility(View.GONE);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), AddKampungkb.class);
                startActivity(i);
            }
        });

        listKampungkb = (RecyclerView) view.findViewById(R.id.list_kampung);
        listKampungkb.setVerticalScrollBarEnabled(false);
        listenEventOnTouchMapWithScrollView();
        return view;
    }

    // Keeps the scroll view from stealing touch events while the map is being dragged
    private void listenEventOnTouchMapWithScrollView() {
        // While a finger is down or moving on the overlay, the outer scroll view is told not to
        // intercept, so the drag reaches the map beneath; lifting the finger hands scrolling back.
        transparentImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean consumed = false;
                // Returning false for DOWN and MOVE leaves the event unconsumed, so it passes on
                // to the map view under the transparent image.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mainScrollView.requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_UP:
                        mainScrollView.requestDisallowInterceptTouchEvent(false);
                        consumed = true;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        mainScrollView.requestDisallowInterceptTouchEvent(true);
                        break;
                    // Any other action, such as cancel, is consumed and leaves the intercept flag
                    // as it was.
                    default:
                        consumed = true;
                        break;
                }
                return consumed;
            }
        });
    }

    @Override
    public void onMapReady(final GoogleMap map) {
        mProgressDialog.show();

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        listKampungkb.setLayoutManager(layoutManager);
        listKampungkb.setHasFixedSize(true);
        // The adapter exists only after the map is ready, so onItemClick depends on this having
        // run first.
        adapterKampungkb = new AdapterKampungkb(getActivity());
        adapterKampungkb.setOnItemClick(this);
        listKampungkb.setAdapter(adapterKampungkb);
        gmap = map;
        builder = new LatLngBounds.Builder();

        String token = SharedPreferenceManager.getString(getContext(), ConstantValue.TOKEN_ID);
        // The callback parses the reply, refreshes the list, places markers and fits the camera;
        // if isSUccess is false nothing changes but the dialog is still dismissed.
        ApiGetAllLocations api = new ApiGetAllLocations(getActivity(), token, "asce") {
            @Override
            public void onFinishRequest(boolean isSUccess, String response) {
                if (isSUccess) {
                    try {
                        // Check has response null or not
                        if (response != null) {
                            // The reply must be a JSON object; anything else throws JSONException,
                            // which the catch below turns into an error toast.
                            JSONObject jsonObj = new JSONObject(response);
                            GsonBuilder gsonBuilder = new GsonBuilder();
                            Gson gson = gsonBuilder.create();
                            ModelLocationAll modelLocationAll = gson.fromJson(jsonObj.toString(), ModelLocationAll.class);

                            locationListInUse.clear();
                            locationListInUse.addAll(modelLocationAll.getAllLocation());
                            // The adapter's own list is replaced, not reassigned, and
                            // notifyDataSetChanged redraws the rows.
                            adapterKampungkb.getKampungKbArrayList().clear();
                            adapterKampungkb.getKampungKbArrayList().addAll(locationListInUse);
                            adapterKampungkb.notifyDataSetChanged();

                            // Save lat and long into array
                            mMyMarkersArray.clear();
                            // Ends equal to the number of locations, for example 3 for three
                            // locations; zero means no bounds were added.
                            int checker = 0;
                            for(int i = 0; i < locationListInUse.size(); i++){
                                checker = checker + 1;
                                // Each location adds one marker entry and widens the camera bounds
                                // to include its point.
                                LatLng loc = new LatLng(locationListInUse.get(i).getLatitude(),locationListInUse.get(i).getLongitude());
                                mMyMarkersArray.add(new MyMarker(locationListInUse.get(i).getName(),loc.latitude,loc.longitude));

                                // Build position
                                builder.include(loc);
                            }

                            // show marker on map
                            if(mMyMarkersArray.size() > 0){
                                for(int i = 0; i < mMyMarkersArray.size(); i++){
                                    MarkerOptions marker = new MarkerOptions()
                                            .position(new LatLng(mMyMarkersArray.get(i).getmLatitude(),mMyMarkersArray.get(i).getmLongitude()))
                                            .title(mMyMarkersArray.get(i).getmLabel())
                                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_marker_outline_small));

                                    // Markers are added without clearing the map first, so a
                                    // second onMapReady call would add them again on top of the
                                    // old ones.
                                    gmap.addMarker(marker);
                                }
                            }

                            // LatLngBounds.Builder.build throws when no point was included, so the
                            // camera is only moved when there is at least one location; the 100 is
                            // padding in pixels around the bounds.
                            if(checker > 0){
                                // Change the padding as per needed
                                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), 100);
                                gmap.animateCamera(cu);
                            }else{
                                Utils.showToast(getActivity(), "Tidak ada list kampung kb", false);
                            }
                        } else {
                            Utils.showToast(getActivity(), "Gagal menampilan atau tidak ada list kampung kb", true);
                        }

                    } catch (JSONException e) {
                        Utils.showToast(getActivity(), "Gagal menampilkan, Error : " + e.getMessage(), true);
                    }
                }

                // Runs on success, failure and JSON error alike, so the loading dialog never stays
                // open after a reply.
                mProgressDialog.dismiss();
            }
        };
        api.executeAjax();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Intent intent = new Intent(getActivity(), DetailKampungkb.class);
        // The row index picks the model straight from the adapter's list, so it matches the rows
        // as last refreshed.
        ModelLocation model = adapterKampungkb.getKampungKbArrayList().get(i);
        // The whole model is passed as an extra, which needs ModelLocation to be Serializable or
        // Parcelable for putExtra to accept it.
        intent.putExtra("location", model);
        startActivity(intent);
    }

    @Override
    public void onDestroyView() {
        // The blocking dialog goes with the screen. A reply that comes after the fragment has left
        // its activity finds it closed, and its toasts are skipped for the missing activity.
        mProgressDialog.dismiss();
        super.onDestroyView();
    }

    /**
     * Shows the given status number as a short toast.
     */
    public void callBacktoFragment(int status) {
        Toast.makeText(getActivity(), "Status : " + status, Toast.LENGTH_SHORT).show();
    }
}
