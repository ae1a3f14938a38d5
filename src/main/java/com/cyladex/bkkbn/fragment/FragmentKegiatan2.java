/*
 * Shows a list of ModelTask entries built by merging two stores kept by ConstantValue: tasks last
 * fetched from the server and tasks changed on the device that still wait to be sent. onCreateView
 * wires the views and calls executeRefresh, which calls getTaskByOffset; its callback stores the
 * server result and calls JoinKegiatan, which merges both stores into currentTaskList and copies
 * that list into the adapter. The status and date filters and the local "all" view work in memory
 * on currentTaskList, while a non-empty search replaces it with server results. Tapping the
 * unsynced banner starts sync_changed_task, which sends the first stored change through one of
 * four API calls. Each success removes that entry and calls sync_changed_task again, so changes go
 * out one request at a time until the store is empty and a refresh runs. Two helpers also rotate,
 * shrink and re-encode image files.
 */
package com.cyladex.bkkbn.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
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
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.cyladex.bkkbn.R;
import com.cyladex.bkkbn.activity.AddKegiatan2;
import com.cyladex.bkkbn.activity.DetailKegiatan2;
import com.cyladex.bkkbn.adapter.AdapterKegiatan;
import com.cyladex.bkkbn.dataservice.ApiChangeStatusTask2;
import com.cyladex.bkkbn.dataservice.ApiCreateTask;
import com.cyladex.bkkbn.dataservice.ApiGetAllTask;
import com.cyladex.bkkbn.model.ModelTask;
import com.cyladex.bkkbn.model.ModelTaskAll;
import com.cyladex.bkkbn.utils.ConstantValue;
import com.cyladex.bkkbn.utils.EndlessRecyclerOnScrollListener;
import com.cyladex.bkkbn.utils.ImageUtility;
import com.cyladex.bkkbn.utils.SharedPreferenceManager;
import com.cyladex.bkkbn.utils.Utils;
import com.cyladex.irfan.util.AppUtility;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment for showing lists of task data
 */
public class FragmentKegiatan2 extends Fragment implements AdapterView.OnItemClickListener {
    /**
     * Log tag, used by onLoadMoreData's debug line.
     */
    public static final String TAG = "FragmentKegiatan2";

    /**
     * Gate for paging: while this is false, reaching the end of the list makes onLoadMoreData do
     * nothing.
     */
    private boolean internetConnection;
    /**
     * While true, onLoadMoreData skips paging even when internetConnection is true.
     */
    private boolean searchListener;

    /**
     * Status-filter flags that onLoadMoreData reads to choose how the offset moves; only the case
     * where all three are false leads to a request.
     */
    private boolean onGoingFilterByRencana;
    private boolean onGoingFilterByOnGoing;
    private boolean onGoingFilterBySelesai;

    /**
     * Merged list of tasks from JoinKegiatan, or search results from searcKegiatan. Every filter
     * reads from it, and it is cleared at the start of each fetch callback and of each
     * JoinKegiatan run.
     */
    private List<ModelTask> currentTaskList = new ArrayList<>();
    /**
     * Scratch list rebuilt by each filter method and then copied into the adapter's own list.
     */
    private List<ModelTask> currentTaskListFiltered = new ArrayList<>();
    /**
     * Page size passed to ApiGetAllTask and added to offset on each load-more.
     */
    private int limit = 20;
    /**
     * Start index of the next page; executeRefresh sets it back to 0.
     */
    private int offset = 0;
    /**
     * Read once in initViews and used by every sync call. Fetch and search read the token from
     * preferences again on each request.
     */
    private String token = "";
    /**
     * One dialog shared by fetch, search and the whole sync chain. It is not cancelable, so only
     * code clears it, through Utils.dismissProgressDialog.
     */
    private ProgressDialog progressDialog;

    private View view;
    private EditText mEtSearch;
    private TextView unsync_description;
    private RecyclerView rvListKegiatan;
    private LinearLayoutManager linearLayoutManager;
    private AdapterKegiatan adapterKegiatan;
    private FloatingActionButton fab;

    /**
     * Empty-state view, made visible whenever a list that would be shown has no rows.
     */
    private RelativeLayout bgrListKegiatanNull;
    private SwipeRefreshLayout swipeRefreshLayout;

    private static final int CALLBACK_CODE_DEFAULT = -1;
    private static final int CALLBACK_CODE_TANGGAL = 4;

    /**
     * Codes accepted by callBackToFragment(int); filterAdapter handles these four and ignores any
     * other value.
     */
    private static final int CALLBACK_CODE_ALL = 0;
    private static final int CALLBACK_CODE_RENCANA = 1;
    private static final int CALLBACK_CODE_SEDANG_BERJALAN = 2;
    private static final int CALLBACK_CODE_SELESAI = 3;

    /**
     * Compared with ModelTask.getStatusId(). STATUS_ID_SELESAI picks the full-field update path
     * during sync, and STATUS_ID_ONGOING is the status sent when apiCreateUpdate first creates a
     * task.
     */
    private static final int STATUS_ID_RENCANA = 0;
    private static final int STATUS_ID_ONGOING = 1;
    private static final int STATUS_ID_SELESAI = 2;
    private static final int STATUS_ID_BATAL = 3;
    /**
     * Request code tagged onto the location permission request and matched in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_PERMISSION_FINE_AND_COARSE_LOC = 1;

    /**
     * Set in onCreateView and used by the sync event helpers at the end of the class to log
     * "sync_info" events.
     */
    private FirebaseAnalytics mFirebaseAnalytics;

    public static FragmentKegiatan2 newInstance() {
        return new FragmentKegiatan2();
    }

    /**
     * Inflates the layout, binds views and listeners, then starts the first load. initViews must
     * run before the listeners are attached, because it sets swipeRefreshLayout, mEtSearch, fab
     * and progressDialog, which are all used below.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Stored in the field because initViews and every findViewById call read it.
        view = inflater.inflate(R.layout.kegiatan_fragment, container, false);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());

        initViews();

        // The list view is bound here, outside initViews, and before executeRefresh, which scrolls
        // it.
        rvListKegiatan = (RecyclerView) view.findViewById(R.id.list_kegiatan);
        rvListKegiatan.setVerticalScrollBarEnabled(false);
        linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        rvListKegiatan.setLayoutManager(linearLayoutManager);
        rvListKegiatan.setHasFixedSize(true);

        // The adapter's list is edited in place throughout this class through
        // getKegiatanArrayList, always followed by notifyDataSetChanged.
        adapterKegiatan = new AdapterKegiatan(getActivity());
        // Taps are routed back to this fragment's onItemClick.
        adapterKegiatan.setOnItemClick(this);
        rvListKegiatan.setAdapter(adapterKegiatan);

        // The page number from the listener is ignored; the fragment keeps its own offset instead.
        rvListKegiatan.addOnScrollListener(new EndlessRecyclerOnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                //do pagination.. i.e. fetch new data
                onLoadMoreData();
            }
        });

        // Pull-to-refresh reloads from page 0. The spinner is stopped in the fetch callback, not
        // here.
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        executeRefresh(false);
                    }
                }
        );

        swipeRefreshLayout.setColorSchemeResources(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        // A search runs only on the keyboard's search action. Returning true consumes that action,
        // and every other action is passed on.
        mEtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    executeSearch();
                    return true;
                }
                return false;
            }
        });

        // The FAB opens the add screen, but only after the location permission check.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkPermission();
            }
        });

        // The values these two calls return are not used here; JoinKegiatan reads both stores
        // again once the fetch ends.
        ConstantValue.getServerTask(getActivity());
        ConstantValue.getChangedTask(getActivity());
        // from_sync is false, so no sync-complete toast follows this first load.
        executeRefresh(false);
        // Shows whatever message Utils.checkStorage returns.
        Utils.showToast(getActivity(), Utils.checkStorage(), true);
        return view;
    }

    /**
     * On API 23 and above it asks for both location permissions only when neither is granted, so
     * either one alone opens the add screen at once. Older versions go straight to the add screen.
     */
    private void checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED) {
                // Both permissions are requested in one call with
                // REQUEST_PERMISSION_FINE_AND_COARSE_LOC, the code that onRequestPermissionsResult
                // checks.
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                        REQUEST_PERMISSION_FINE_AND_COARSE_LOC);
            } else goToAddKegiatan();
        } else goToAddKegiatan();
    }

    /**
     * Only REQUEST_PERMISSION_FINE_AND_COARSE_LOC is handled; any other request code passes
     * through with no effect.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_PERMISSION_FINE_AND_COARSE_LOC: {
                // Fine or coarse location is enough, as in checkPermission.
                if (Utils.anyGranted(grantResults)) goToAddKegiatan();
                else
                    Utils.showToast(getActivity(), getResources().getString(R.string.addkegiatan_permission_location), true);
                break;
            }
        }
    }

    /**
     * Nothing is reloaded on resume. The list is refreshed by onActivityResult when a child screen
     * reports a change.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Empty text rebuilds the full list from both stores with no network call. Any other text,
     * even a single space, goes to the server search.
     */
    private void executeSearch() {
        String cari = mEtSearch.getText().toString();

        if (cari.equals("")) {
            JoinKegiatan();
        } else {
            searcKegiatan(cari);
        }

    }

    /**
     * Called by the endless-scroll listener. Each successful page request runs through
     * getTaskByOffset, whose callback rebuilds the list from the stores.
     */
    private void onLoadMoreData() {
        if (internetConnection) {
            if (!searchListener) {
                if (!onGoingFilterByRencana && !onGoingFilterByOnGoing && !onGoingFilterBySelesai) {
                    // Paging steps the offset by the page size (limit). The next page is only
                    // fetched when no search and no status filter is active.
                    offset = offset + limit;
                    AppUtility.logD(TAG, "Endlessrecyclerview running");
                    getTaskByOffset(limit, offset, false);
                } else if (onGoingFilterByRencana && !onGoingFilterByOnGoing && !onGoingFilterBySelesai) {
                    offset = offset + 10;
                } else if (!onGoingFilterByRencana && onGoingFilterByOnGoing && !onGoingFilterBySelesai) {
                    offset = offset + 10;
                } else if (!onGoingFilterByRencana && !onGoingFilterByOnGoing && onGoingFilterBySelesai) {
                    offset = offset + 10;
                }
            }
        }
    }

    /**
     * Resets paging and the screen, then fetches the first page. from_sync is passed on so that
     * only a finished sync shows the completion toast.
     */
    private void executeRefresh(boolean from_sync) {
        offset = 0;
        rvListKegiatan.scrollToPosition(0);


        // Clearing before the request removes stale rows at once while the dialog is shown.
        currentTaskList.clear();
        adapterKegiatan.getKegiatanArrayList().clear();
        adapterKegiatan.notifyDataSetChanged();
        // Clearing the search box does not start a search, because searches run only on the
        // keyboard action.
        mEtSearch.setText("");

        getTaskByOffset(limit, offset, from_sync);
    }

    /**
     * Kept as the single place that both permission paths call.
     */
    private void goToAddKegiatan() {
        loadTypeKegiatan();
    }

    /**
     * Binds the non-list views, sets up the sync confirm dialog and the progress dialog, and
     * caches the token. It needs view to be inflated already.
     */
    private void initViews() {

        bgrListKegiatanNull = (RelativeLayout) view.findViewById(R.id.imageKegiatanNull);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        mEtSearch = (EditText) view.findViewById(R.id.kegiatanSearch);

        unsync_description = (TextView) view.findViewById(R.id.unsync_description);
        // Tapping the unsynced banner asks for confirmation before any sync request is sent.
        unsync_description.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(getActivity())
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setMessage("Lakukan sinkronisasi?")
                        .setNegativeButton("TIDAK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Dismisses only while the fragment is still attached to an
                                // activity.
                                if (getActivity() != null) {
                                    dialog.dismiss();
                                }
                            }
                        })
                        .setPositiveButton("YA", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The dialog is shown once here and stays up across the whole
                                // chain. It goes away on the first error, or through JoinKegiatan
                                // and the fetch callback after the final refresh.
                                progressDialog.show();
                                sync_changed_task();
                            }
                        }).show();


            }
        });

        fab = (FloatingActionButton) view.findViewById(R.id.fab);
        // Draws the FAB above sibling views so the list does not cover it.
        fab.bringToFront();


        progressDialog = new ProgressDialog(getActivity(), ProgressDialog.THEME_HOLO_LIGHT);
        progressDialog.setMessage("Please Wait...");
        progressDialog.setIndeterminate(false);
        // Not cancelable, so a back press cannot hide the dialog while a sync chain is still
        // running.
        progressDialog.setCancelable(false);

        // Captured once per view creation. A token saved later is not seen by sync until the view
        // is rebuilt.
        token = SharedPreferenceManager.getString(getActivity(), ConstantValue.TOKEN_ID);
    }

    /**
     * Opens the detail screen. Its result comes back to onActivityResult under
     * REQUEST_CODE_TRIGGER_FROM_DETAILKEGIATAN.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent i = new Intent(getActivity(), DetailKegiatan2.class);
        // The position is looked up in the list the adapter shows, filtered or not.
        i.putExtra("modelTask", adapterKegiatan.getKegiatanArrayList().get(position));
        startActivityForResult(i, ConstantValue.REQUEST_CODE_TRIGGER_FROM_DETAILKEGIATAN);
    }

    /**
     * Public entry point for a status filter; the status value is passed straight to
     * filterAdapter.
     */
    public void callBackToFragment(int status) {
        filterAdapter(status);
    }

    /**
     * The status argument is ignored; only the date string is used for filtering.
     */
    public void callBackToFragment(int status, String tanggal) {
        filterByTanggal(tanggal);
    }

    /**
     * Each known code scrolls to the top before the rows are replaced, so the view does not stay
     * at an index that may no longer exist.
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
     * Keeps the tasks whose start text, up to the first space, equals tanggal exactly. For
     * example, a start of "X 08:00" matches tanggal "X". A start with no space is compared whole,
     * and getStart() must not be null.
     */
    private void filterByTanggal(String tanggal) {
        currentTaskListFiltered.clear();

        for (int i = 0; i < currentTaskList.size(); i++) {
            ModelTask temp = currentTaskList.get(i);

            String[] start = temp.getStart().split(" ");
            if (tanggal.equals(start[0])) {
                currentTaskListFiltered.add(temp);
            }
        }

        // When nothing matches, only the empty-state view is made visible; the adapter's rows are
        // left as they were.
        if (currentTaskListFiltered.size() > 0) {
            bgrListKegiatanNull.setVisibility(View.GONE);
            adapterKegiatan.getKegiatanArrayList().clear();
            adapterKegiatan.getKegiatanArrayList().addAll(currentTaskListFiltered);
            adapterKegiatan.notifyDataSetChanged();
        } else
            bgrListKegiatanNull.setVisibility(View.VISIBLE);
    }

    /**
     * Keeps tasks with STATUS_ID_RENCANA. It follows the same rule as the date filter: on no match
     * only the empty-state view changes.
     */
    private void filterByRencana() {
        currentTaskListFiltered.clear();

        for (int i = 0; i < currentTaskList.size(); i++) {
            ModelTask temp = currentTaskList.get(i);
            if (temp.getStatusId() == STATUS_ID_RENCANA) {
                currentTaskListFiltered.add(temp);
            }

        }

        if (currentTaskListFiltered.size() > 0) {
            bgrListKegiatanNull.setVisibility(View.GONE);
            adapterKegiatan.getKegiatanArrayList().clear();
            adapterKegiatan.getKegiatanArrayList().addAll(currentTaskListFiltered);
            adapterKegiatan.notifyDataSetChanged();
        } else
            bgrListKegiatanNull.setVisibility(View.VISIBLE);
    }

    /**
     * Keeps tasks with STATUS_ID_ONGOING, using the same copy rule and the same empty-state rule
     * as the other filters.
     */
    private void filterByOnGoing() {
        currentTaskListFiltered.clear();

        for (int i = 0; i < currentTaskList.size(); i++) {
            ModelTask temp = currentTaskList.get(i);
            if (temp.getStatusId() == STATUS_ID_ONGOING) {
                currentTaskListFiltered.add(temp);
            }

        }

        if (currentTaskListFiltered.size() > 0) {
            bgrListKegiatanNull.setVisibility(View.GONE);
            adapterKegiatan.getKegiatanArrayList().clear();
            adapterKegiatan.getKegiatanArrayList().addAll(currentTaskListFiltered);
            adapterKegiatan.notifyDataSetChanged();
        } else
            bgrListKegiatanNull.setVisibility(View.VISIBLE);
    }

    /**
     * Keeps tasks with STATUS_ID_SELESAI. Tasks with STATUS_ID_BATAL appear only under the "all"
     * view, since no filter selects them.
     */
    private void filterBySelesai() {
        currentTaskListFiltered.clear();

        for (int i = 0; i < currentTaskList.size(); i++) {
            ModelTask temp = currentTaskList.get(i);
            if (temp.getStatusId() == STATUS_ID_SELESAI) {
                currentTaskListFiltered.add(temp);
            }

        }

        if (currentTaskListFiltered.size() > 0) {
            bgrListKegiatanNull.setVisibility(View.GONE);
            adapterKegiatan.getKegiatanArrayList().clear();
            adapterKegiatan.getKegiatanArrayList().addAll(currentTaskListFiltered);
            adapterKegiatan.notifyDataSetChanged();
        } else
            bgrListKegiatanNull.setVisibility(View.VISIBLE);
    }

    /**
     * Rebuilds from the stores rather than re-showing currentTaskList, which also drops any server
     * search results held there.
     */
    private void filterByAll() {
        JoinKegiatan();
    }

    /**
     * Shows the dialog and requests one page sorted "desc". On success the parsed result is stored
     * and merged by JoinKegiatan. On failure a toast is shown and JoinKegiatan still runs, so the
     * list falls back to the stored tasks. Both paths end by stopping the refresh spinner and
     * dismissing the dialog.
     */
    private void getTaskByOffset(int limit, int offSet, boolean from_sync) {
        progressDialog.show();

        String savedToken = SharedPreferenceManager.getString(getContext(), ConstantValue.TOKEN_ID);

        final String sorting = "desc"; //asc desc
        ApiGetAllTask api = new ApiGetAllTask(getActivity(), savedToken, limit, offSet, sorting) {
            @Override
            public void onFinishRequest(boolean success, String returnItem) {
                // Cleared first in every outcome; JoinKegiatan then fills it again from the
                // stores.
                currentTaskList.clear();


                if (success) {
                    try {
                        // Parsing into a JSONObject first makes malformed text throw
                        // JSONException, which is caught below, before Gson reads it.
                        JSONObject jsonObject = new JSONObject(returnItem);
                        Gson gson = new Gson();
                        ModelTaskAll modelTaskAll = gson.fromJson(jsonObject.toString(), ModelTaskAll.class);

                        // A null result leaves the previously stored server tasks as they were.
                        if (modelTaskAll != null) {
                            ConstantValue.saveTaskServer(modelTaskAll, getActivity());
                        }

                        JoinKegiatan();

                        // true only when the call came from executeRefresh(true) after the change
                        // store was emptied.
                        if (from_sync) {
                            Utils.showToast(getActivity(), "Sinkronisasi telah selesai.", true);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Utils.showToast(getActivity(), "Gagal mendapatkan update kegiatan dari server.(" + e.getMessage() + ")", true);
                    }
                } else {
                    // Stays empty if the error body cannot be parsed, so the toast is then shown
                    // without a code.
                    String error_code = "";
                    try {
                        error_code = Utils.getErrorCode(returnItem);
                    } catch (JSONException | NullPointerException ignored) {
                    }
                    Utils.showToast(getActivity(), "Gagal mendapatkan update kegiatan dari server." + error_code, true);
                    // Rebuilds from the stores, so cached tasks and local changes stay visible
                    // when the server cannot be reached.
                    JoinKegiatan();
                }

                swipeRefreshLayout.setRefreshing(false);
                Utils.dismissProgressDialog(getActivity(), progressDialog);
            }
        };
        api.executeAjax();
    }

    /**
     * Server-side search. Results replace currentTaskList directly and are not merged with locally
     * changed tasks. On failure only a toast is shown and the list stays as it was; on a JSON
     * parse error only the stack trace is printed.
     */
    private void searcKegiatan(String search) {
        progressDialog.show();

        String savedToken = SharedPreferenceManager.getString(getContext(), ConstantValue.TOKEN_ID);

        ApiGetAllTask api = new ApiGetAllTask(getActivity(), savedToken, search) {
            @Override
            public void onFinishRequest(boolean success, String returnItem) {

                if (success) {
                    try {
                        JSONObject jsonObject = new JSONObject(returnItem);
                        GsonBuilder builder = new GsonBuilder();
                        Gson gson = builder.create();

                        // Equivalent to an unconditional clear; an empty list is left as it is.
                        if (currentTaskList.size() > 0) {
                            currentTaskList.clear();
                        }

                        ModelTaskAll modelTaskAll = gson.fromJson(jsonObject.toString(), ModelTaskAll.class);
                        currentTaskList.addAll(modelTaskAll.getAllTask());

                        if (currentTaskList.size() > 0) {
                            bgrListKegiatanNull.setVisibility(View.GONE);
                            adapterKegiatan.getKegiatanArrayList().clear();
                            adapterKegiatan.getKegiatanArrayList().addAll(currentTaskList);
                            adapterKegiatan.notifyDataSetChanged();
                        } else {
                            bgrListKegiatanNull.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Utils.showToast(getActivity(), "Kegiatan tidak ditemukan.", true);
                }

                // Both run on every callback path, so neither the spinner nor the dialog is left
                // showing.
                swipeRefreshLayout.setRefreshing(false);
                Utils.dismissProgressDialog(getActivity(), progressDialog);
            }
        };
        api.executeAjax();
    }


    /**
     * A reload happens only when the child returns RESULT_OK with a "flag" extra equal to
     * ConstantValue.FLAG_CHANGED; a missing flag reads as 0. With RESULT_OK the returned Intent
     * must be non-null, because getIntExtra is called on it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == ConstantValue.REQUEST_CODE_TRIGGER_FROM_ADDKEGIATAN) {
                int flag = data.getIntExtra("flag", 0);
                if (flag != 0 && flag == ConstantValue.FLAG_CHANGED) executeRefresh(false);
            } else if (requestCode == ConstantValue.REQUEST_CODE_TRIGGER_FROM_DETAILKEGIATAN) {
                int flag = data.getIntExtra("flag", 0);
                if (flag != 0 && flag == ConstantValue.FLAG_CHANGED) executeRefresh(false);
            }
        }
    }

    /**
     * Dismisses any open progress dialog before starting the add screen, whose result is handled
     * in onActivityResult.
     */
    private void loadTypeKegiatan() {
        Intent i = new Intent(getActivity(), AddKegiatan2.class);
        Utils.dismissProgressDialog(getActivity(), progressDialog);
        startActivityForResult(i, ConstantValue.REQUEST_CODE_TRIGGER_FROM_ADDKEGIATAN);
    }

    /**
     * Sends the first task in the change store. The success callback of each handler removes that
     * task and calls this method again, so the store drains one request at a time. An empty store
     * triggers a refresh with the sync toast, and a null store ends the chain with no request.
     */
    public void sync_changed_task() {
        ModelTaskAll tasks_changed = ConstantValue.getChangedTask(getActivity());
        if (tasks_changed != null) {

            if (tasks_changed.getAllTask().size() > 0) { // ADA TASK YANG HARUS DI SYNC

                // Always the head of the queue; the handlers remove it once the server confirms
                // the change.
                ModelTask temp = tasks_changed.getAllTask().get(0);

                // Names shorter than 10 characters are padded with trailing spaces. For example,
                // "abcde" has length 5, so 10 - 5 = 5 spaces are appended, giving "abcde     ".
                // The padded name is sent in the create requests.
                if (temp.getName().length() < 10) {
                    int space_counter = 10 - temp.getName().length();
                    String space_needed = "";
                    for (int i = 0; i < space_counter; i++) {
                        space_needed = space_needed + " ";
                    }
                    temp.setName(temp.getName() + space_needed);
                }

                // Four paths: a new task with STATUS_ID_SELESAI is created and then updated; any
                // other new task is only created; an existing task with STATUS_ID_SELESAI gets the
                // full-field update; any other existing task gets the status-only update.
                if (temp.isNeed_create()) {

                    if (temp.getStatusId() == STATUS_ID_SELESAI) { // CREATE UPDATE
                        apiCreateUpdate(temp, token);
                    } else { // CREATE ONLY
                        apiCreateOnly(temp, token);
                    }

                } else { // UPDATE ONLY

                    if (temp.getStatusId() == STATUS_ID_SELESAI) { // UPDATE DENGAN IMAGE
                        apiUpdateStatusTaskImg(temp, token);
                    } else { // UPDATE SEDANG BERJALAN
                        apiUpdateStatusTask(temp, token);
                    }

                }


            } else { //TANDA SUDAH SYNC SEMUA
                // The store is empty, so the server list is reloaded and the completion toast is
                // shown after it.
                executeRefresh(true);
            }

        }
    }

    /**
     * Sends only the id, status and end value. On success, or on a " (404)" error meaning the task
     * no longer exists on the server, the entry is removed from the change store and the chain
     * moves on. Any other error stops the chain with a message.
     */
    private void apiUpdateStatusTask(ModelTask modelTask, String token) {

        ApiChangeStatusTask2 api = new ApiChangeStatusTask2(
                getActivity(),
                token,
                modelTask.getId() + "",
                modelTask.getStatusId(),
                modelTask.getEnd()) {
            @Override
            public void onFinishRequest(boolean success, String returnItem) {
                AppUtility.logD("SyncTask", "apiUpdateStatusTask " + returnItem);
                if (success) {
                    try {
                        // The updated task is read from the "data" object of the response.
                        JSONObject data = (new JSONObject(returnItem)).getJSONObject("data");
                        GsonBuilder builder = new GsonBuilder();
                        Gson gson = builder.create();
                        ModelTask modelTaskResponse = gson.fromJson(data.toString(), ModelTask.class);

                        // The store is read again instead of relying on an earlier copy, because
                        // earlier steps in the chain save to it.
                        ModelTaskAll taskChange = ConstantValue.getChangedTask(getActivity());
                        // contains uses ModelTask.equals, while the entry to remove is then found
                        // by id.
                        if (taskChange != null && taskChange.getAllTask().contains(modelTaskResponse)) {
                            int index_delete = -1;
                            for (int i = 0; i < taskChange.getAllTask().size(); i++) {
                                ModelTask temp = taskChange.getAllTask().get(i);
                                if (temp.getId() == modelTaskResponse.getId()) {
                                    index_delete = i;
                                    break;
                                }
                            }
                            taskChange.getAllTask().remove(index_delete);
                            ConstantValue.saveTaskChanged(taskChange, getContext());
                        }

                        // Continues with the next queued task, or reaches the final refresh.
                        sync_changed_task();


                    } catch (JSONException e) {
                        e.printStackTrace();
                        // The raw response is logged alongside the parse error to help diagnose
                        // it. The chain then stops, with the dialog dismissed and the task left in
                        // the store.
                        Crashlytics.log(
                                Log.ERROR,
                                "UpdateStatusTask",
                                e.getMessage() + "\r\n Return Item : " + returnItem
                        );
                        Crashlytics.logException(e);
                        Utils.showToast(getActivity(), "Sinkronisasi gagal. (CODE : JSON)", true);
                        Utils.dismissProgressDialog(getActivity(), progressDialog);
                    }
                } else {
                    String error_code = "";
                    try {
                        error_code = Utils.getErrorCode(returnItem);
                    } catch (JSONException | NullPointerException ignored) {
                    }
                    // Only an error code that equals " (404)" exactly counts as the task being
                    // gone from the server; other codes stop the chain.
                    if (error_code.equals(" (404)")) { // JIKA 404, BERARTI TASK SUDAH TIDAK ADA DI SERVER, HAPUS TASK SAJA
                        ModelTaskAll taskChange = ConstantValue.getChangedTask(getActivity());
                        if (taskChange != null && taskChange.getAllTask().contains(modelTask)) {
                            int index_delete = -1;
                            for (int i = 0; i < taskChange.getAllTask().size(); i++) {
                                ModelTask temp = taskChange.getAllTask().get(i);
                                if (temp.getId() == modelTask.getId()) {
                                    index_delete = i;
                                    break;
                                }
                            }
                            taskChange.getAllTask().remove(index_delete);
                            ConstantValue.saveTaskChanged(taskChange, getContext());
                        }

                        sync_changed_task();
                    } else { // ERROR LAIN SELAIN 404
                        showMessage(error_code);
                        Utils.dismissProgressDialog(getActivity(), progressDialog);
                    }


                }
            }
        };
        api.executeAjax();
    }

    /**
     * Creates the task with its own status. The target comes from the task itself when it is
     * non-null and not empty, and from its detail otherwise; for example, a target of "" falls
     * back to getDetail().getTaskDetail().getTarget().
     */
    private void apiCreateOnly(ModelTask modelTask, String token) {

        String target = "";
        if (modelTask.getTarget() != null) {
            if (!modelTask.getTarget().equals("")) {
                target = modelTask.getTarget();
            } else {
                target = modelTask.getDetail().getTaskDetail().getTarget();
            }
        } else {
            target = modelTask.getDetail().getTaskDetail().getTarget();
        }

        // The index is found before the request because the success response is not parsed. The
        // chain sends one request at a time, so the store does not shift between this lookup and
        // the removal.
        int index_delete = -1;
        ModelTaskAll taskChange = ConstantValue.getChangedTask(getActivity());
        if (taskChange != null && taskChange.getAllTask().contains(modelTask)) {
            for (int i = 0; i < taskChange.getAllTask().size(); i++) {
                ModelTask temp = taskChange.getAllTask().get(i);
                if (temp.getId() == modelTask.getId()) {
                    index_delete = i;
                    break;
                }
            }
        }

        final int index_delete_final = index_delete;
        ApiCreateTask apiCreateTask = new ApiCreateTask
                (
                        getActivity(),
                        token,
                        modelTask.getStatusId() + "",
                        modelTask.getName(),
                        modelTask.getAddress(),
                        modelTask.getDescription(),
                        modelTask.getLatitude() + "",
                        modelTask.getLongitude() + "",
                        target,
                        modelTask.getStart(),
                        null,
                        modelTask.getType_id(),
                        modelTask.getEstimate_credit() + ""
                ) {
            @Override
            public void onFinishRequest(boolean success, String returnItem) {
                AppUtility.logD("SyncTask", "apiCreateOnly " + returnItem);
                if (success) {

                    // Removes the entry at the index found before the request, then saves the
                    // store.
                    ModelTaskAll taskChange = ConstantValue.getChangedTask(getActivity());
                    if (taskChange != null) {
                        taskChange.getAllTask().remove(index_delete_final);
                        ConstantValue.saveTaskChanged(taskChange, getContext());
                    }

                    // Logs a create success event for analytics before continuing the chain.
                    successSyncCreateEvent();

                    sync_changed_task();
                } else {
                    // The raw response is logged to analytics; the chain then stops with a message
                    // and the task stays queued.
                    failedSyncEvent(returnItem);
                    String error_code = "";
                    try {
                        error_code = Utils.getErrorCode(returnItem);
                    } catch (JSONException | NullPointerException ignored) {
                    }

                    showMessage(error_code);
                    Utils.dismissProgressDialog(getActivity(), progressDialog);
                }
            }
        };
        apiCreateTask.executeAjax();


    }

    /**
     * Two steps. It first creates the task with status STATUS_ID_ONGOING and the task's own
     * target, with no fallback. On success the server id is stored and apiUpdateStatusTaskImg
     * sends the real status and the remaining fields.
     */
    private void apiCreateUpdate(ModelTask modelTask, String token) {
        ApiCreateTask apiCreateTask = new ApiCreateTask // CREATE
                (
                        getActivity(),
                        token,
                        String.valueOf(STATUS_ID_ONGOING),
                        modelTask.getName(),
                        modelTask.getAddress(),
                        modelTask.getDescription(),
                        modelTask.getLatitude() + "",
                        modelTask.getLongitude() + "",
                        modelTask.getTarget(),
                        modelTask.getStart(),
                        null, modelTask.getType_id(),
                        modelTask.getEstimate_credit() + ""
                ) {
            @Override
            public void onFinishRequest(boolean success, String returnItem) {
                AppUtility.logD("SyncTask", "apiCreateUpdate " + returnItem);
                if (success) {


                    try {
                        // Replace the local task id with the id assigned by the server
                        JSONObject data = (new JSONObject(returnItem)).getJSONObject("data");
                        GsonBuilder builder = new GsonBuilder();
                        Gson gson = builder.create();
                        ModelTask modelTaskResponse = gson.fromJson(data.toString(), ModelTask.class);

                        // Finds the queued entry by the id it had before the create, which is the
                        // local id.
                        int index_changed = -1;
                        ModelTaskAll taskChange = ConstantValue.getChangedTask(getContext());
                        for (int i = 0; i < taskChange.getAllTask().size(); i++) {
                            ModelTask temp = taskChange.getAllTask().get(i);
                            if (temp.getId() == modelTask.getId()) {
                                index_changed = i;
                                break;
                            }
                        }

                        // After this write the entry is no longer marked for creation. If step 2
                        // then fails, the next sync takes the update-only path for this task
                        // instead of creating it again.
                        modelTask.setId(modelTaskResponse.getId());
                        modelTask.setNeed_create(false);
                        // Overwrites the entry in place, so the task stays at the same position in
                        // the queue.
                        taskChange.getAllTask().set(index_changed, modelTask);
                        ConstantValue.saveTaskChanged(taskChange, getContext());


                        ModelTaskAll task_changed_check = ConstantValue.getChangedTask(getActivity());
                        if (task_changed_check != null && task_changed_check.getAllTask().size() > 0) {
                            ModelTask modelTaskCheck = task_changed_check.getAllTask().get(0);
                            modelTaskCheck.getId();
                        }


                        // Records that step 1 finished, before step 2 starts.
                        successSyncCreateUpdateEvent("success-1"); //Flag Firebase
                        // Step 2 reuses the same token and the updated object, which now carries
                        // the server id.
                        apiUpdateStatusTaskImg(modelTask, token); // STEP2
                    } catch (JSONException e) {
                        // A parse error here stops the chain after the create has already been
                        // sent, and the store still marks the task for creation.
                        failedSyncEvent("AtCreateUpdateStep1Ex : " + e.toString()); //Flag Firebase
                        e.printStackTrace();
                        Crashlytics.log(
                                Log.ERROR,
                                "AtCreateUpdateStep1Ex",
                                e.toString() + "\r\n Return Item : " + returnItem
                        );
                        Crashlytics.logException(e);
                        Utils.showToast(getActivity(), "Sinkronisasi gagal. (CODE : JSON)", true);
                        Utils.dismissProgressDialog(getActivity(), progressDialog);
                    }

                } else {
                    failedSyncEvent("AtCreateUpdateStep1 : " + returnItem);  //Flag Firebase
                    String error_code = "";
                    try {
                        error_code = Utils.getErrorCode(returnItem);
                    } catch (JSONException | NullPointerException ignored) {
                    }
                    showMessage(error_code);
                    Utils.dismissProgressDialog(getActivity(), progressDialog);
                }
            }
        };
        apiCreateTask.executeAjax();
    }

    /**
     * Sends the status together with address, description, target, hasil, next action, end and
     * credit. On success, or on a " (404)" error, the task is removed from the store and the chain
     * continues; any other error stops it with a message.
     */
    private void apiUpdateStatusTaskImg(ModelTask modelTask, String token) {
        //2. Setting Status Task

        String description = modelTask.getDescription();
        String target = modelTask.getTarget();
        String hasil = modelTask.getHasil();
        String nextAction = modelTask.getNext_action();
        String credit = modelTask.getEstimate_credit() + "";

        // The id is sent as text; after apiCreateUpdate it is the id assigned by the server.
        ApiChangeStatusTask2 api = new ApiChangeStatusTask2(getActivity(),
                token,
                "" + modelTask.getId(),
                modelTask.getStatusId(),
                modelTask.getAddress(),
                description,
                target,
                hasil,
                nextAction,
                modelTask.getEnd(),
                credit) {
            @Override
            public void onFinishRequest(boolean success, String returnItem) {
                AppUtility.logD("SyncTask", "apiUpdateStatusTaskImg " + returnItem);
                if (success) {
                    try {
                        JSONObject data = (new JSONObject(returnItem)).getJSONObject("data");
                        GsonBuilder builder = new GsonBuilder();
                        Gson gson = builder.create();
                        ModelTask modelTaskResponse = gson.fromJson(data.toString(), ModelTask.class);

                        // Removal is matched on the id from the response, which is expected to
                        // equal the queued task's id.
                        ModelTaskAll taskChange = ConstantValue.getChangedTask(getActivity());
                        if (taskChange != null && taskChange.getAllTask().contains(modelTaskResponse)) {
                            int index_delete = -1;
                            for (int i = 0; i < taskChange.getAllTask().size(); i++) {
                                ModelTask temp = taskChange.getAllTask().get(i);
                                if (temp.getId() == modelTaskResponse.getId()) {
                                    index_delete = i;
                                    break;
                                }
                            }
                            taskChange.getAllTask().remove(index_delete);
                            ConstantValue.saveTaskChanged(taskChange, getContext());
                        }

                        // Logs an update success event for analytics before the chain moves to the
                        // next task.
                        successSyncUpdateEvent(); //Flag Firebase
                        sync_changed_task();
                    } catch (JSONException e) {
                        failedSyncEvent("AtUpdateEx : " + e.toString()); //Flag Firebase
                        e.printStackTrace();
                        Crashlytics.log(
                                Log.ERROR,
                                "AtUpdateEx",
                                e.toString() + "\r\n Return Item : " + returnItem
                        );
                        Crashlytics.logException(e);
                        Utils.showToast(getActivity(), "Sinkronisasi gagal. (CODE : JSON)", true);
                        Utils.dismissProgressDialog(getActivity(), progressDialog);
                    }
                } else {
                    failedSyncEvent("AtUpdate : " + returnItem); //Flag Firebase
                    String error_code = "";
                    try {
                        error_code = Utils.getErrorCode(returnItem);
                    } catch (JSONException | NullPointerException ignored) {
                    }
                    // A " (404)" here means the task is gone on the server, so the local entry is
                    // dropped, looked up by the id that was sent.
                    if (error_code.equals(" (404)")) { // JIKA 404, BERARTI TASK SUDAH TIDAK ADA DI SERVER, HAPUS TASK SAJA
                        ModelTaskAll taskChange = ConstantValue.getChangedTask(getActivity());
                        if (taskChange != null && taskChange.getAllTask().contains(modelTask)) {
                            int index_delete = -1;
                            for (int i = 0; i < taskChange.getAllTask().size(); i++) {
                                ModelTask temp = taskChange.getAllTask().get(i);
                                if (temp.getId() == modelTask.getId()) {
                                    index_delete = i;
                                    break;
                                }
                            }
                            taskChange.getAllTask().remove(index_delete);
                            ConstantValue.saveTaskChanged(taskChange, getContext());
                        }

                        sync_changed_task();
                    } else { // ERROR LAIN SELAIN 404
                        showMessage(error_code);
                        Utils.dismissProgressDialog(getActivity(), progressDialog);
                    }


                }
            }
        };
        api.executeAjax();
    }

    /**
     * Reads the EXIF orientation, decodes the file, rotates the image upright, scales its longer
     * side to 1024 and writes it back over the same file as JPEG. It returns that file's path, or
     * "" when reading or writing fails.
     */
    public String getPathToBeUploaded(File file) {
        String file_path = "";
        Uri selectedImageUri;
        try {
            selectedImageUri = Uri.fromFile(file);

            ExifInterface ei = new ExifInterface(selectedImageUri.getPath());
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            InputStream image_stream = getActivity().getContentResolver().openInputStream(selectedImageUri);
            Bitmap newImg = BitmapFactory.decodeStream(image_stream);
            image_stream.close();

            newImg = ImageUtility.rotateBitmap(newImg, orientation);
            newImg = resizeImage(newImg, 1024);
            // Writes over the original file, so its first decoded form is lost.
            compresImage(newImg, selectedImageUri.getPath());

            file_path = selectedImageUri.getPath();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            file_path = "";
        } catch (IOException e) {
            e.printStackTrace();
            file_path = "";
        }

        return file_path;
    }

    /**
     * Same steps as getPathToBeUploaded, but with the longer side scaled to 800 and the result
     * saved as PNG to a fixed file in the cache directory. It returns that file, or null on an I/O
     * error or a NullPointerException, for example when decoding gives no bitmap.
     */
    public File getPathToBeUploaded2(File file) {
        File file_path = null;
        Uri selectedImageUri;
        try {
            selectedImageUri = Uri.fromFile(file);

            ExifInterface ei = new ExifInterface(selectedImageUri.getPath());
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            InputStream image_stream = getActivity().getContentResolver().openInputStream(selectedImageUri);
            Bitmap newImg = BitmapFactory.decodeStream(image_stream);
            image_stream.close();

            newImg = ImageUtility.rotateBitmap(newImg, orientation);
            newImg = resizeImage(newImg, 800);

            // A fixed name, so each call overwrites the previous output; createNewFile simply
            // returns false if the file already exists.
            file_path = new File(getActivity().getCacheDir(), "bkkbn_temp_img.jpg");
            file_path.createNewFile();

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 0 is ignored by Bitmap.compress.
            newImg.compress(Bitmap.CompressFormat.PNG, 0, bos);
            byte[] bitmapdata = bos.toByteArray();

            FileOutputStream fos = new FileOutputStream(file_path);
            fos.write(bitmapdata);
            fos.flush();
            fos.close();


        } catch (FileNotFoundException e) {
            e.printStackTrace();
            file_path = null;
        } catch (IOException e) {
            e.printStackTrace();
            file_path = null;
        } catch (NullPointerException e) {
            e.printStackTrace();
            file_path = null;
        }

        return file_path;
    }

    /**
     * Scales the longer side to newSize and the shorter side in proportion, using integer
     * division. For example, 4000x3000 with newSize 1024 gives 1024x(1024*3000/4000)=1024x768. A
     * square image becomes newSize on both sides, and an image smaller than newSize is scaled up.
     */
    private Bitmap resizeImage(Bitmap bitmap, int newSize) throws FileNotFoundException {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int newHeight = 0;
        int newWidth = 0;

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

        // Both factors equal newSize divided by the longer side, apart from rounding; in the
        // 4000x3000 example each is 0.256.
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);

        // Filtering is turned on so the scaled pixels are smoothed rather than picked as nearest
        // neighbours.
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    /**
     * Encodes the bitmap as JPEG at quality 85 into dataPath, replacing any file there. An
     * IOException is only printed.
     */
    private void compresImage(Bitmap bitmap, String dataPath) {
        try {

            FileOutputStream out = new FileOutputStream(dataPath);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Merges the two stores. Changed tasks come first and are marked unsynced; server tasks whose
     * id is not among the changed ones follow, marked synced, so a local change always hides the
     * server copy. For example, changed ids {5} and server ids {5,6} give [changed 5, server 6].
     * It then fills the adapter or shows the empty-state view, and dismisses the dialog.
     */
    private void JoinKegiatan() {
        currentTaskList.clear();

        ModelTaskAll taskChange = ConstantValue.getChangedTask(getActivity());
        if (taskChange != null) {

            if (taskChange.getAllTask().size() > 0) {
                // The banner shows the number of pending changes and is the only way to start a
                // sync.
                unsync_description.setVisibility(View.VISIBLE);
                unsync_description.setText(taskChange.getAllTask().size() + " kegiatan belum tersinkronisasi!\nTap disini untuk sinkronisasi...");
                for (int i = 0; i < taskChange.getAllTask().size(); i++) {
                    // The flag is set only on the loaded objects; nothing is saved here.
                    taskChange.getAllTask().get(i).setSynch(false);
                }
            } else {
                unsync_description.setVisibility(View.GONE);
            }

            // When the change store is null, the banner keeps its current visibility and only
            // server tasks are added.
            currentTaskList.addAll(taskChange.getAllTask());
        }

        ModelTaskAll taskServer = ConstantValue.getServerTask(getActivity());
        if (taskServer != null) {
            for (int i = 0; i < taskServer.getAllTask().size(); i++) {
                ModelTask task_server = taskServer.getAllTask().get(i);

                boolean found = false;

                if (taskChange != null) {
                    for (int j = 0; j < taskChange.getAllTask().size(); j++) {
                        ModelTask task_changed = taskChange.getAllTask().get(j);

                        // Matching is by id only, and the inner loop scans every changed task for
                        // each server task.
                        if (task_server.getId() == task_changed.getId()) {
                            found = true;
                        }
                    }

                    if (!found) {

                        task_server.setSynch(true);
                        currentTaskList.add(task_server);

                    }
                } else {

                    // With no change store, every server task is shown and marked synced.
                    task_server.setSynch(true);
                    currentTaskList.add(task_server);

                }


            }

        }

        if (currentTaskList.size() > 0) {
            bgrListKegiatanNull.setVisibility(View.GONE);
            adapterKegiatan.getKegiatanArrayList().clear();
            adapterKegiatan.getKegiatanArrayList().addAll(currentTaskList);
            adapterKegiatan.notifyDataSetChanged();
        } else {
            bgrListKegiatanNull.setVisibility(View.VISIBLE);
        }
        // Dismissed here as well, because JoinKegiatan also runs on its own for search clearing
        // and the "all" filter.
        Utils.dismissProgressDialog(getActivity(), progressDialog);
    }


    /**
     * Each helper in this group logs one "sync_info" event whose Kategori and Value describe the
     * sync result.
     */
    public void successSyncCreateEvent() { //Flag Firebase
        Bundle bundle = new Bundle();
        bundle.putString("Kategori", "create");
        bundle.putString("Value", "success");
        mFirebaseAnalytics.logEvent("sync_info", bundle);
    }

    public void successSyncUpdateEvent() { //Flag Firebase
        Bundle bundle = new Bundle();
        bundle.putString("Kategori", "update");
        bundle.putString("Value", "success");
        mFirebaseAnalytics.logEvent("sync_info", bundle);
    }

    public void successSyncDeleteEvent() { //Flag Firebase
        Bundle bundle = new Bundle();
        bundle.putString("Kategori", "delete");
        bundle.putString("Value", "success");
        mFirebaseAnalytics.logEvent("sync_info", bundle);
    }

    /**
     * step is a free-form value, for example "success-1" after the create step of apiCreateUpdate.
     */
    public void successSyncCreateUpdateEvent(String step) { //Flag Firebase
        Bundle bundle = new Bundle();
        bundle.putString("Kategori", "create_update");
        bundle.putString("Value", step);
        mFirebaseAnalytics.logEvent("sync_info", bundle);
    }

    /**
     * cause carries the raw response or the exception text, so the logged value can be long.
     */
    public void failedSyncEvent(String cause) { //Flag Firebase
        Bundle bundle = new Bundle();
        bundle.putString("Kategori", "failed_sync");
        bundle.putString("Value", cause);
        mFirebaseAnalytics.logEvent("sync_info", bundle);
    }


    /**
     * Chooses a toast from the error code, in order. An empty code, one containing "404", or one
     * containing "null" in any case gives the connection message; after that come "403", "422" and
     * "500". Any other code, such as " (401)", shows no toast.
     */
    public void showMessage(String error_code) {
        if (error_code.equals("") || error_code.indexOf("404") != -1 || error_code.toLowerCase().indexOf("null") != -1) {
            Utils.showToast(getActivity(), "Sinkronisasi gagal" + error_code + ". Mohon periksa kembali koneksi internet anda.", true);
        } else if (error_code.indexOf("403") != -1) {
            Utils.showToast(getActivity(), "Sinkronisasi gagal" + error_code + ". Sesi anda telah habis, mohon logout & login kembali untuk dapat melakukan sinkronisasi.", true);
        } else if (error_code.indexOf("422") != -1) {
            Utils.showToast(getActivity(), "Sinkronisasi gagal" + error_code + ". Data kegiatan ada yang tidak lengkap.", true);
        } else if (error_code.indexOf("500") != -1) {
            Utils.showToast(getActivity(), "Sinkronisasi gagal" + error_code + ". Server sedang mengalami gangguan, cobalah beberapa saat lagi.", true);
        }
    }
}
