/*
 * Shows a paged, pull-to-refresh list of tasks fetched from a remote service, which can be
 * narrowed by one status, by a date or by a text query. Refresh, each filter and the search reset
 * shared state (offset, the mode flags, the two lists, the search text) and then call one of the
 * request methods. Their callbacks parse the JSON with Gson, add the tasks to taskListInUse and,
 * if that list is non-empty, copy all of it into the adapter. Scrolling to the end asks for the
 * next page only while online, not in search or date mode, and with at most one status filter. The
 * unfiltered request also caches its list per user and falls back to that cache when it fails with
 * nothing on screen, while the add button checks location permission and loads the task types
 * before opening the add screen.
 */
package com.cyladex.bkkbn.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.cyladex.bkkbn.R;
import com.cyladex.bkkbn.activity.AddKegiatan;
import com.cyladex.bkkbn.activity.DetailKegiatan;
import com.cyladex.bkkbn.adapter.AdapterKegiatan;
import com.cyladex.bkkbn.dataservice.ApiGetAllTask;
import com.cyladex.bkkbn.dataservice.ApiTypeKegiatan;
import com.cyladex.bkkbn.model.ModelTask;
import com.cyladex.bkkbn.model.ModelTaskAll;
import com.cyladex.bkkbn.model.ModelTypeKegiatanAll;
import com.cyladex.bkkbn.utils.ConstantValue;
import com.cyladex.bkkbn.utils.EndlessRecyclerViewScrollListener;
import com.cyladex.bkkbn.utils.InternalStorage;
import com.cyladex.bkkbn.utils.SharedPreferenceManager;
import com.cyladex.bkkbn.utils.Utils;
import com.cyladex.irfan.util.AppUtility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the adapter's item-click listener, and its two public callBackToFragment methods are the
 * entry points that apply a status filter or a date filter.
 */
public class FragmentKegiatan extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Codes taken by callBackToFragment(int). filterAdapter acts on ALL, RENCANA, SEDANG_BERJALAN
     * and SELESAI (0 to 3) and does nothing for any other value, such as -1 or 4.
     */
    private static final int CALLBACK_CODE_DEFAULT = -1;
    private static final int CALLBACK_CODE_ALL = 0;
    private static final int CALLBACK_CODE_RENCANA = 1;
    private static final int CALLBACK_CODE_SEDANG_BERJALAN = 2;
    private static final int CALLBACK_CODE_SELESAI = 3;
    private static final int CALLBACK_CODE_TANGGAL = 4;

    /**
     * Root view inflated in onCreateView. initViews and the RecyclerView lookup read their
     * children from it, so it must be assigned first.
     */
    private View view;
    /**
     * Its list is what the screen shows and what onItemClick indexes into. The request callbacks
     * replace its contents with taskListInUse.
     */
    private AdapterKegiatan adapterKegiatan;

    /**
     * Status ids sent as the status string of a filtered request. For example, STATUS_ID_ONGOING
     * goes out as "1".
     */
    private static final int STATUS_ID_RENCANA = 0;
    private static final int STATUS_ID_ONGOING = 1;
    private static final int STATUS_ID_SELESAI = 2;
    private static final int STATUS_ID_BATAL = 3;

    /**
     * Each filter method sets exactly one of these flags and clears the other two, and refresh and
     * date loading clear all three. onLoadMoreData relies on this to know which status the current
     * pages belong to.
     */
    private boolean onGoingFilterByRencana;
    private boolean onGoingFilterByOnGoing;
    private boolean onGoingFilterBySelesai;
    /**
     * True while a search or date result is shown, which stops onLoadMoreData from fetching more
     * pages. A refresh or a status filter sets it back to false.
     */
    private boolean searchListener;

    private RecyclerView rvListKegiatan;
    /**
     * Placeholder made visible when a successful load leaves taskListInUse empty.
     */
    private RelativeLayout bgrListKegiatanNull;

    /**
     * Shown at the start of every request and dismissed in its callback. It is not cancelable, so
     * the user waits for each response.
     */
    private ProgressDialog progressDialog;

    /**
     * The refresh spinner is stopped in every list request callback, whether the request succeeded
     * or failed.
     */
    private SwipeRefreshLayout swipeRefreshLayout;

    private static final String TAG = "FragmentKegiatan";

    private EditText mEtSearch;
    private FloatingActionButton fab;

    private ModelTaskAll modelTaskAll;
    /**
     * All tasks loaded for the current mode, page after page. Paged callbacks append to it, so it
     * must be cleared before page 0 of a new mode or results from different modes would mix.
     */
    private List<ModelTask> taskListInUse = new ArrayList<>();
    /**
     * Page size for every paged request. offset is reset to 0 by refresh, initValue and each
     * filter, and grows by this amount per load-more, so the fourth page starts at offset 60.
     */
    private int limit = 20;
    private int offset = 0;
    /**
     * Set to false only by a failed unfiltered load while the list is empty (when the cache is
     * shown), and set back to true by any successful load. While it is false, load-more does
     * nothing.
     */
    private boolean internetConnection;

    /**
     * Factory for the fragment; no arguments are attached.
     */
    public static FragmentKegiatan newInstance() {
        return new FragmentKegiatan();
    }

    /**
     * Builds the view, wires the listeners and starts the first load. The order matters: initViews
     * must assign the swipe layout, search field and button before their listeners are set, and
     * the adapter and RecyclerView must exist before executeRefresh, which scrolls the list and
     * clears the adapter's list.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.kegiatan_fragment, container, false);
        initViews();
        initValue();

        rvListKegiatan = (RecyclerView) view.findViewById(R.id.list_kegiatan);
        rvListKegiatan.setVerticalScrollBarEnabled(false);

        // The endless scroll listener is given this same manager to detect when the end of the
        // list is reached.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        rvListKegiatan.setLayoutManager(linearLayoutManager);
        rvListKegiatan.setHasFixedSize(true);

        // The fragment is the adapter's click listener, so taps arrive in onItemClick with the
        // adapter position.
        adapterKegiatan = new AdapterKegiatan(getActivity());
        adapterKegiatan.setOnItemClick(this);
        rvListKegiatan.setAdapter(adapterKegiatan);

        // Each time the listener reaches the end of the list it calls onLoadMoreData, which
        // decides whether another page may be fetched. The page and count arguments are not passed
        // on.
        rvListKegiatan.addOnScrollListener(new EndlessRecyclerViewScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                onLoadMoreData();
            }
        });

        // Pull-to-refresh drops any filter or search and reloads the first page.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                executeRefresh();
            }
        });

        swipeRefreshLayout.setColorSchemeResources(
                android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);


        // Only the keyboard's search action triggers a search. Other actions return false, so
        // their default handling goes on.
        mEtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if(actionId == EditorInfo.IME_ACTION_SEARCH) {

                    executeSearch();
                    handled = true;
                }
                return handled;
            }
        });

        // The add button goes through the permission check, and the add screen is opened only
        // through goToAddKegiatan.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkPermission();
            }
        });

        //Initial Fetch Data
        executeRefresh();
        return view;

    }

    /**
     * On API 23 and above, both location permissions are requested only when neither is granted;
     * if either one is held, it goes straight to goToAddKegiatan. Older versions grant permissions
     * at install, so they skip the check.
     */
    private void checkPermission() {
        //check permission runtime
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Both permissions are requested together under
                // REQUEST_PERMISSION_FINE_AND_COARSE_LOC.
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_PERMISSION_FINE_AND_COARSE_LOC);

            } else {
                goToAddKegiatan();
            }
        } else {
            goToAddKegiatan();
        }
    }

    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_PERMISSION_FINE_AND_COARSE_LOC = 1;
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Other request codes need no handling beyond the super call.
        switch (requestCode) {

            case REQUEST_PERMISSION_FINE_AND_COARSE_LOC: {
                // The flow continues when fine or coarse location is granted, as in the check
                // above. Any other result shows the location permission message.
                if (Utils.anyGranted(grantResults)) {
                    goToAddKegiatan();
                } else {
                    Toast.makeText(getContext(), getResources().getString(R.string.addkegiatan_permission_location), Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Empty text means a full refresh, which clears searchListener again; any other text runs
     * getTaskByQuery. onActivityResult also calls this method, so the reload uses whatever query
     * is currently in the field.
     */
    private void executeSearch() {
        searchListener = true;//disable onloadmore if user clicked search
        String query = mEtSearch.getText().toString();
        if (query.equals("")) {
            executeRefresh();
        } else {
            getTaskByQuery(query);
        }
    }

    /**
     * Paging runs only while online, not in search mode, and with at most one status filter set.
     * Each step moves offset by the page size (limit). Example: after two load-mores the request
     * is limit 20, offset 40.
     */
    private void onLoadMoreData() {
        if (internetConnection) {
            if (!searchListener) {
                // Each branch advances offset before the request, so offset holds the start index
                // of the page being asked for. With two or more flags true, which the filter
                // methods never leave behind, nothing is fetched and offset stays.
                if (!onGoingFilterByRencana && !onGoingFilterByOnGoing && !onGoingFilterBySelesai) {
                    offset += limit;
                    AppUtility.logD(TAG, "Endlessrecyclerview running");
                    getTaskByOffset(limit, offset);
                } else if (onGoingFilterByRencana && !onGoingFilterByOnGoing && !onGoingFilterBySelesai) {
                    offset += limit;
                    AppUtility.logD(TAG, "Endlessrecyclerview running by rencana");
                    getTaskByOffset(limit, offset, String.valueOf(STATUS_ID_RENCANA));
                } else if (!onGoingFilterByRencana && onGoingFilterByOnGoing && !onGoingFilterBySelesai) {
                    offset += limit;
                    AppUtility.logD(TAG, "Endlessrecyclerview running by ongoing");
                    getTaskByOffset(limit, offset, String.valueOf(STATUS_ID_ONGOING));
                } else if (!onGoingFilterByRencana && !onGoingFilterByOnGoing && onGoingFilterBySelesai) {
                    offset += limit;
                    AppUtility.logD(TAG, "Endlessrecyclerview running by selesai");
                    getTaskByOffset(limit, offset, String.valueOf(STATUS_ID_SELESAI));
                }
            }
        }
    }

    /**
     * Returns the screen to its unfiltered first page by resetting offset and all mode flags,
     * emptying both lists and the search box, then requesting page 0. Both lists must be cleared
     * because the paged callbacks append to taskListInUse and then copy it into the adapter.
     */
    private void executeRefresh() {
        offset = 0;
        rvListKegiatan.scrollToPosition(0);
        searchListener = false;
        onGoingFilterByRencana = false;
        onGoingFilterByOnGoing = false;
        onGoingFilterBySelesai = false;

        //Clear ArrayList
        taskListInUse.clear();
        adapterKegiatan.getKegiatanArrayList().clear();
        // Shows the emptied list at once, before the response arrives.
        adapterKegiatan.notifyDataSetChanged();

        // With the field empty, a later executeSearch from onActivityResult also becomes a
        // refresh.
        mEtSearch.setText("");

        //Call API
        getTaskByOffset(limit, offset);
    }


    /**
     * Starting state for a new view: online is assumed so that the first load can page, with no
     * search and no status filter. It runs before the adapter exists and makes no request.
     */
    private void initValue() {
        offset = 0;
        internetConnection = true;
        searchListener = false;
        onGoingFilterByRencana = false;
        onGoingFilterBySelesai = false;
        onGoingFilterByOnGoing = false;
    }
    //Event
    private void goToAddKegiatan() {
        // Reached after the permission check or a grant. The add screen needs the task types,
        // which loadTypeKegiatan supplies.
        loadTypeKegiatan();
    }
        /**
         * Looks up the child views in view, so view must already be inflated. The progress dialog
         * is built here against the host activity, with a light theme and no cancel.
         */
        private void initViews() {
        bgrListKegiatanNull = (RelativeLayout) view.findViewById(R.id.imageKegiatanNull);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        mEtSearch = (EditText) view.findViewById(R.id.kegiatanSearch);
        fab = (FloatingActionButton) view.findViewById(R.id.fab);
        progressDialog = new ProgressDialog(getActivity(), ProgressDialog.THEME_HOLO_LIGHT);
        progressDialog.setMessage("Please Wait...");
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
    }

    /**
     * Opens the detail screen for the tapped task and waits for its result. onActivityResult
     * reloads the list when the detail screen reports FLAG_CHANGED.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), DetailKegiatan.class);
        // The position is looked up in the list the adapter shows.
        intent.putExtra("modelTask", adapterKegiatan.getKegiatanArrayList().get(position));
        startActivityForResult(intent, ConstantValue.REQUEST_CODE_TRIGGER_FROM_DETAILKEGIATAN);
    }

    /**
     * Applies the status filter for a code from 0 to 3; see filterAdapter for other values.
     */
    public void callBackToFragment(int status) {
        filterAdapter(status);


    }

    /**
     * Loads the tasks for the given date through filterByTanggal, which turns off paging and the
     * status filters.
     */
    public void callBackToFragment(int status, String tanggal) {
        filterByTanggal(tanggal);
    }

    /**
     * Every handled code scrolls to the top before loading. Codes outside 0 to 3 leave the list
     * and the state unchanged.
     */
    private void filterAdapter(int status) {
        switch (status) {
            case CALLBACK_CODE_ALL:
                rvListKegiatan.scrollToPosition(0);
                filterByAll();
                break;
            case CALLBACK_CODE_RENCANA:
                rvListKegiatan.scrollToPosition(0);
                filterByRencana();
                break;
            case CALLBACK_CODE_SEDANG_BERJALAN:
                rvListKegiatan.scrollToPosition(0);
                filterByOnGoing();
                break;
            case CALLBACK_CODE_SELESAI:
                rvListKegiatan.scrollToPosition(0);
                filterBySelesai();
                break;
        }
    }

    /**
     * Resets the status filters, the search text and both lists like the other filters do, then
     * loads the tasks for the given date in one request.
     */
    private void filterByTanggal(String tanggal) {
        searchListener = false;
        onGoingFilterBySelesai = false;
        onGoingFilterByRencana = false;
        onGoingFilterByOnGoing = false;
        mEtSearch.setText("");
        offset = 0;
        // The date result comes whole (no limit or offset), so load-more stops as for a search.
        searchListener = true;
        //Clear ArrayList
        taskListInUse.clear();
        adapterKegiatan.getKegiatanArrayList().clear();
        adapterKegiatan.notifyDataSetChanged();

        //Call API
        getTaskByDate(limit, offset, tanggal);
    }

    /**
     * Shows only status 0 tasks, starting from page 0. With onGoingFilterByRencana set alone,
     * later load-more calls ask for further status 0 pages.
     */
    private void filterByRencana() {
        //initial set boolean value
        searchListener = false;
        onGoingFilterByRencana = true;
        onGoingFilterByOnGoing = false;
        onGoingFilterBySelesai = false;
        mEtSearch.setText("");

        String rencana = String.valueOf(STATUS_ID_RENCANA); // 0 = Rencana
        offset = 0;
        searchListener = false;

        //Clear ArrayList
        taskListInUse.clear();
        adapterKegiatan.getKegiatanArrayList().clear();
        adapterKegiatan.notifyDataSetChanged();

        //Call API
        getTaskByOffset(limit, offset, rencana);

    }

    /**
     * Shows only status 1 tasks, starting from page 0. With onGoingFilterByOnGoing set alone,
     * load-more keeps asking for status 1 pages.
     */
    private void filterByOnGoing() {
        //initial set boolean value
        searchListener = false;
        onGoingFilterByRencana = false;
        onGoingFilterByOnGoing = true;
        onGoingFilterBySelesai = false;
        mEtSearch.setText("");

        String onGoing = String.valueOf(STATUS_ID_ONGOING);
        offset = 0;
        searchListener = false;

        //Clear ArrayList
        taskListInUse.clear();
        adapterKegiatan.getKegiatanArrayList().clear();
        adapterKegiatan.notifyDataSetChanged();

        //Call API
        getTaskByOffset(limit, offset, onGoing);
    }

    /**
     * Shows only status 2 tasks, starting from page 0. With onGoingFilterBySelesai set alone,
     * load-more keeps asking for status 2 pages.
     */
    private void filterBySelesai() {
        searchListener = false;
        onGoingFilterByRencana = false;
        onGoingFilterByOnGoing = false;
        onGoingFilterBySelesai = true;
        mEtSearch.setText("");

        String selesai = String.valueOf(STATUS_ID_SELESAI);
        offset = 0;
        searchListener = false;

        //Clear ArrayList
        taskListInUse.clear();
        adapterKegiatan.getKegiatanArrayList().clear();
        adapterKegiatan.notifyDataSetChanged();

        //Call API
        getTaskByOffset(limit, offset, selesai);
    }

    /**
     * Showing all tasks is the same as a refresh, so the search text and the flags are reset too.
     */
    private void filterByAll() {
        executeRefresh();
    }

    /**
     * Fetches one unfiltered page, newest first (sorting "desc"), using the token stored in
     * preferences. The stored user id names the cache entry, so cached lists are kept apart per
     * user id.
     */
    private void getTaskByOffset(int limit, int offSet) {
        progressDialog.show();
        String token = SharedPreferenceManager.getString(getContext(), ConstantValue.TOKEN_ID);
        String user_id = SharedPreferenceManager.getString(getContext(), ConstantValue.ID_ID);
        AppUtility.logD(TAG, token);
        String sorting = "desc";
        ApiGetAllTask apiGetAllTask = new ApiGetAllTask(getActivity(), token, limit, offSet, sorting) {
            @Override
            public void onFinishRequest(boolean state, String result) {
                // On success the page is appended to taskListInUse and the whole list is pushed to
                // the adapter. For example, after pages at offsets 0 and 20 with 20 items each,
                // the adapter holds 40.
                if (state) {
                    // Any successful response turns paging back on after an offline fallback.
                    internetConnection = true;
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(result);
                        GsonBuilder gsonBuilder = new GsonBuilder();
                        Gson gson = gsonBuilder.create();
                        // The response text is first parsed into a JSONObject, so a body that is
                        // not a JSON object fails in the JSONException catch before Gson runs.
                        ModelTaskAll modelTaskAll = gson.fromJson(jsonObject.toString(), ModelTaskAll.class);
                        taskListInUse.addAll(modelTaskAll.getAllTask());
                        //Check if taskListInUse != 0(Size)
                        if (taskListInUse.size() > 0) {
                            //Make "Empty Kegiatan" background gone
                            bgrListKegiatanNull.setVisibility(View.GONE);
                            //Clear adapter kegiatan list. In purpose to not duplicate list
                            adapterKegiatan.getKegiatanArrayList().clear();
                            //Add  taskListInUse into Adapter
                            adapterKegiatan.getKegiatanArrayList().addAll(taskListInUse);
                            //Updating Adapter
                            adapterKegiatan.notifyDataSetChanged();
                            //Save the cache
                            InternalStorage.writeObject(getContext(), ConstantValue.UNIQUE_CACHE_TASK(user_id), taskListInUse);

                        } else {
                            //Make "Empty Kegiatan" background visible
                            bgrListKegiatanNull.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException | IOException e) {
                        // A parse error or cache-write error is only printed; the spinner and the
                        // dialog are still closed below.
                        e.printStackTrace();
                    }
                } else {

                    // The cache is used only when nothing is on screen, so a failed load-more
                    // keeps the pages already shown and only shows the toast.
                    if (adapterKegiatan.getKegiatanArrayList().size() == 0) {
                        //Internet Connection set to be false
                        internetConnection = false;
                        //Get the cache
                        List<ModelTask> modelTaskAllInternalStorage;
                        try {
                            // Reads back the list that the last successful unfiltered load wrote
                            // for this user. Read errors land in the catches and leave both lists
                            // as they were.
                            modelTaskAllInternalStorage = (List<ModelTask>) InternalStorage.readObject(getActivity(),
                                    ConstantValue.UNIQUE_CACHE_TASK(user_id));
                            // Only a non-empty cache replaces both lists and hides the empty
                            // background.
                            if (modelTaskAllInternalStorage.size() > 0) {
                                taskListInUse.clear();
                                taskListInUse.addAll(modelTaskAllInternalStorage);

                                adapterKegiatan.getKegiatanArrayList().clear();
                                adapterKegiatan.getKegiatanArrayList().addAll(taskListInUse);
                                adapterKegiatan.notifyDataSetChanged();

                                //Make "Empty Kegiatan" background gone
                                bgrListKegiatanNull.setVisibility(View.GONE);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                    // The toast is shown on every failure, whether or not cached data was shown.
                    Toast.makeText(getContext(), "Failed to get update", Toast.LENGTH_SHORT).show();
                }
                // These run after both branches, so a failed request still ends the refresh
                // spinner and dismisses the dialog.
                swipeRefreshLayout.setRefreshing(false);
                progressDialog.dismiss();
            }
        };
        apiGetAllTask.executeAjax();
    }

    /**
     * Follows the same flow as the unfiltered version but sends a status string, with no cache
     * write and no cache fallback. A failure only shows a toast, and internetConnection stays as
     * it was.
     */
    private void getTaskByOffset(int limit, int offSet, final String status) {
        progressDialog.show();
        String token = SharedPreferenceManager.getString(getContext(), ConstantValue.TOKEN_ID);
        AppUtility.logD(TAG, token);
        String sorting = "desc";
        ApiGetAllTask apiGetAllTask = new ApiGetAllTask(getActivity(), token, limit, offSet, sorting, status) {
            @Override
            public void onFinishRequest(boolean state, String result) {
                if (state) {
                    internetConnection = true;

                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(result);
                        GsonBuilder gsonBuilder = new GsonBuilder();
                        Gson gson = gsonBuilder.create();
                        ModelTaskAll modelTaskAll = gson.fromJson(jsonObject.toString(), ModelTaskAll.class);
                        // Appends to the list, so page 0 relies on the filter method having
                        // cleared taskListInUse before this call.
                        taskListInUse.addAll(modelTaskAll.getAllTask());
                        //Check if taskListInUse != 0(Size)
                        if (taskListInUse.size() > 0) {
                            //Make "Empty Kegiatan" background gone
                            bgrListKegiatanNull.setVisibility(View.GONE);
                            //Clear adapter kegiatan list. In purpose to not duplicate list
                            adapterKegiatan.getKegiatanArrayList().clear();
                            //Add  taskListInUse into Adapter
                            adapterKegiatan.getKegiatanArrayList().addAll(taskListInUse);
                            //Updating Adapter
                            adapterKegiatan.notifyDataSetChanged();
                        } else {
                            //Make "Empty Kegiatan" background visible
                            bgrListKegiatanNull.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(getContext(), "Failed to get update", Toast.LENGTH_SHORT).show();
                }

                swipeRefreshLayout.setRefreshing(false);
                progressDialog.dismiss();
            }
        };
        apiGetAllTask.executeAjax();
    }

    /**
     * Runs a text search and replaces the list with its result instead of appending. No limit or
     * offset is sent, and searchListener keeps load-more off while the result is shown.
     */
    private void getTaskByQuery(String query) {
        progressDialog.show();
        String token = SharedPreferenceManager.getString(getContext(), ConstantValue.TOKEN_ID);
        AppUtility.logD(TAG, token);
        ApiGetAllTask apiGetAllTask = new ApiGetAllTask(getActivity(), token, query) {
            @Override
            public void onFinishRequest(boolean state, String result) {
                if (state) {
                    internetConnection = true;
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(result);
                        GsonBuilder gsonBuilder = new GsonBuilder();
                        Gson gson = gsonBuilder.create();

                        //Remove All value inside list
                        if (taskListInUse.size() > 0) {
                            // The list is cleared in the callback, not before the request, so the
                            // previous list stays on screen until the response arrives.
                            taskListInUse.clear();
                        }
                        ModelTaskAll modelTaskAll = gson.fromJson(jsonObject.toString(), ModelTaskAll.class);
                        taskListInUse.addAll(modelTaskAll.getAllTask());
                        //Check if taskListInUse != 0(Size)
                        if (taskListInUse.size() > 0) {
                            //Make "Empty Kegiatan" background gone
                            bgrListKegiatanNull.setVisibility(View.GONE);
                            //Clear adapter kegiatan list. In purpose to not duplicate list
                            adapterKegiatan.getKegiatanArrayList().clear();
                            //Add  taskListInUse into Adapter
                            adapterKegiatan.getKegiatanArrayList().addAll(taskListInUse);
                            //Updating Adapter
                            adapterKegiatan.notifyDataSetChanged();
                        } else {
                            //Make "Empty Kegiatan" background visible
                            bgrListKegiatanNull.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(getContext(), "Failed to get update", Toast.LENGTH_SHORT).show();
                }

                swipeRefreshLayout.setRefreshing(false);
                progressDialog.dismiss();
            }
        };
        apiGetAllTask.executeAjax();
    }

    /**
     * Requests the tasks for one date, passing the same date string as both date arguments, and
     * appends them to the list that filterByTanggal has just cleared.
     */
    private void getTaskByDate(int limit, int offSet, String tanggal) {
        progressDialog.show();
        String token = SharedPreferenceManager.getString(getContext(), ConstantValue.TOKEN_ID);
        ApiGetAllTask apiGetAllTask = new ApiGetAllTask(getActivity(), token, tanggal, tanggal) {
            @Override
            public void onFinishRequest(boolean state, String result) {
                if (state) {
                    internetConnection = true;
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(result);
                        GsonBuilder gsonBuilder = new GsonBuilder();
                        Gson gson = gsonBuilder.create();
                        ModelTaskAll modelTaskAll = gson.fromJson(jsonObject.toString(), ModelTaskAll.class);
                        taskListInUse.addAll(modelTaskAll.getAllTask());
                        //Check if taskListInUse != 0(Size)
                        if (taskListInUse.size() > 0) {
                            //Make "Empty Kegiatan" background gone
                            bgrListKegiatanNull.setVisibility(View.GONE);
                            //Clear adapter kegiatan list. In purpose to not duplicate list
                            adapterKegiatan.getKegiatanArrayList().clear();
                            //Add  taskListInUse into Adapter
                            adapterKegiatan.getKegiatanArrayList().addAll(taskListInUse);
                            //Updating Adapter
                            adapterKegiatan.notifyDataSetChanged();
                        } else {
                            //Make "Empty Kegiatan" background visible
                            bgrListKegiatanNull.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(getContext(), "Failed to get update", Toast.LENGTH_SHORT).show();
                }

                swipeRefreshLayout.setRefreshing(false);
                progressDialog.dismiss();

            }
        };
        apiGetAllTask.executeAjax();
    }

    /**
     * Reloads the list only when the add or detail screen returns RESULT_OK with a flag extra
     * equal to FLAG_CHANGED; a missing flag reads as 0 and is ignored. The reload keeps the
     * current search text, so a shown query result is fetched again and an empty field gives a
     * full refresh.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == ConstantValue.REQUEST_CODE_TRIGGER_FROM_ADDKEGIATAN) {
                int flag = data.getIntExtra("flag", 0);
                if (flag != 0 && flag == ConstantValue.FLAG_CHANGED) {
                    executeSearch();
                }
            } else if (requestCode == ConstantValue.REQUEST_CODE_TRIGGER_FROM_DETAILKEGIATAN) {
                int flag = data.getIntExtra("flag", 0);
                if (flag != 0 && flag == ConstantValue.FLAG_CHANGED) {
                    executeSearch();
                }
            }
        }
    }

    /**
     * Opens the add screen with the task types. If ConstantValue.getTypeKegiatan returns null, the
     * types are fetched first with the dialog shown, the raw JSON is saved under
     * CURRENT_TYPE_KEGIATAN, and the parsed object is passed on; if the request fails, the dialog
     * closes, a long toast is shown and the add screen does not open.
     */
    private void loadTypeKegiatan() {
        ModelTypeKegiatanAll modelTypeKegiatanAll =
                ConstantValue.getTypeKegiatan(getActivity());
        if (modelTypeKegiatanAll == null) {
            progressDialog.show();
            ApiTypeKegiatan apiTypeKegiatan = new ApiTypeKegiatan(getActivity()) {
                @Override
                public void onFinishRequest(boolean state, String result) {
                    if (state) {
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(result);
                            Gson gson = new Gson();

                            //save the kegiatan types
                            SharedPreferenceManager.saveString(getActivity(),
                                    ConstantValue.CURRENT_TYPE_KEGIATAN, jsonObject.toString());
                            ModelTypeKegiatanAll modelTypeKegiatanAll = gson.fromJson(jsonObject.toString(),
                                    ModelTypeKegiatanAll.class);
                            //Go to add kegiatan
                            Intent i = new Intent(getActivity(), AddKegiatan.class);
                            i.putExtra("typeKegiatan", modelTypeKegiatanAll);
                            // The dialog is closed before the next screen starts. On a parse error
                            // it is closed in the catch instead, and nothing opens.
                            progressDialog.dismiss();
                            // This request code leads back to onActivityResult, which reloads the
                            // list on FLAG_CHANGED.
                            startActivityForResult(i, ConstantValue.REQUEST_CODE_TRIGGER_FROM_ADDKEGIATAN);
                        } catch (JSONException e) {
                            progressDialog.dismiss();
                            e.printStackTrace();
                        }
                    } else {
                        progressDialog.dismiss();
                        Toast.makeText(getActivity(), "Gagal memuat Type Kegiatan, silahkan coba beberapa saat lagi"
                                , Toast.LENGTH_LONG).show();

                    }

                }
            };
            apiTypeKegiatan.executeAjax();
        } else {
            // The types are already available, so no request is made and the add screen opens at
            // once.
            Intent i = new Intent(getActivity(), AddKegiatan.class);
            i.putExtra("typeKegiatan", modelTypeKegiatanAll);
            progressDialog.dismiss();
            startActivityForResult(i, ConstantValue.REQUEST_CODE_TRIGGER_FROM_ADDKEGIATAN);
        }
    }
}
