/*
 * Shows a user's task dashboard: counts of tasks per status for a month, and a list of tasks due
 * in the next seven days. onCreateView builds the views and the adapter. onResume then fills the
 * counts from a summary cached per user and asks the server for a fresh summary and task list.
 * Each server reply updates the views, and the summary reply also rewrites that cache. Taps on the
 * three count views reach the host activity through ToKegiatan, which onAttach takes from the
 * activity and onDetach clears.
 */
package com.cyladex.bkkbn.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.cyladex.bkkbn.R;
import com.cyladex.bkkbn.adapter.AdapterKegiatanTerdekat;
import com.cyladex.bkkbn.dataservice.ApiDashboardSummary;
import com.cyladex.bkkbn.dataservice.ApiGetAllTask;
import com.cyladex.bkkbn.model.ModelDashboard;
import com.cyladex.bkkbn.model.ModelTask;
import com.cyladex.bkkbn.model.ModelTaskAll;
import com.cyladex.bkkbn.utils.ConstantValue;
import com.cyladex.bkkbn.utils.InternalStorage;
import com.cyladex.bkkbn.utils.SharedPreferenceManager;
import com.cyladex.bkkbn.utils.TimeUtil;
import com.cyladex.bkkbn.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentDashboard extends Fragment implements View.OnClickListener {

    private static final String TAG = "FragmentDashboard";
    private ProgressDialog mProgressDialog;
    private View view;

    private AdapterKegiatanTerdekat mAdapterKegiatanTerdekat;
    private ModelTaskAll mModelTaskAll;
    /**
     * Last task list received from the server; both the adapter's list and the task cache are
     * filled from it.
     */
    private List<ModelTask> mListTask = new ArrayList<>();
    private RecyclerView mRvListKegiatanTerdekat;
    private TextView mTvTotalKegiatan, mTvTotalSelesai, mTvTotalRencana, mTvMonth;
    /**
     * Summary items picked by status id: "0" goes to Rencana, "1" to OnGoing, "2" to Selesai and
     * "3" to Batal. setValuesDashboardSummary resets all four to null before each pass, so none
     * carries over from an earlier summary.
     */
    private ModelDashboard.Data modelDashboardStatusIdOnGoing, modelDashboardStatusIdSelesai, modelDashboardStatusIdRencana, modelDashboardStatusIdBatal;
    /**
     * Working copy of the summary items, cleared and refilled on each call to
     * setValuesDashboardSummary.
     */
    private List<ModelDashboard.Data> dataSummaryList;

    /**
     * Implemented by the host activity; BtnClick receives the index of the tab to open.
     */
    public interface ToKegiatan {
        void BtnClick(int tabindex);
    }

    public FragmentDashboard() {
    }

    ToKegiatan toKegiatanCallBack;

    private FragmentActivity myContext;

    public static FragmentDashboard newInstance() {
        return new FragmentDashboard();
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.dashboard_fragment, container, false);

        dataSummaryList = new ArrayList<>();

        mTvMonth = view.findViewById(R.id.frag_dashboard_tv_bulan);
        mTvTotalKegiatan = view.findViewById(R.id.frag_dashboard_tv_totalkegiatan);
        mTvTotalSelesai = view.findViewById(R.id.frag_dashboard_tv_selesai);
        mTvTotalRencana = view.findViewById(R.id.frag_dashboard_tv_rencana);

        // Built here but shown only from onResume when reading the cached summary throws; it is
        // dismissed at the end of the task list reply.
        mProgressDialog = new ProgressDialog(getActivity(), ProgressDialog.THEME_HOLO_LIGHT);
        mProgressDialog.setMessage("Please Wait...");
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setCancelable(false);

        mRvListKegiatanTerdekat = view.findViewById(R.id.list_kegiatan);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mRvListKegiatanTerdekat.setVerticalScrollBarEnabled(false);
        mRvListKegiatanTerdekat.setLayoutManager(linearLayoutManager);
        mRvListKegiatanTerdekat.setHasFixedSize(true);
        mAdapterKegiatanTerdekat = new AdapterKegiatanTerdekat(getContext());
        mRvListKegiatanTerdekat.setAdapter(mAdapterKegiatanTerdekat);

        // The fragment handles all three count views itself, and onClick tells them apart by view
        // id.
        mTvTotalKegiatan.setOnClickListener(this);
        mTvTotalSelesai.setOnClickListener(this);
        mTvTotalRencana.setOnClickListener(this);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            // The cache key is built from the stored user id, so the summary is cached per user.
            ModelDashboard currentValuesDashboardSummary = (ModelDashboard) InternalStorage.readObject(getContext(), ConstantValue.UNIQUE_TASK_SUMMARY(SharedPreferenceManager.getString(getContext(), ConstantValue.ID_ID)));
            if (currentValuesDashboardSummary != null) {
                setValuesDashboardSummary(currentValuesDashboardSummary);
                // show cached values, then refresh from API and update cache
                getAllDataKegiatanTerdekat();
                getDashboardSummary();
            }
        } catch (ClassNotFoundException | IOException e) {
            // The dialog stays up until the task list reply arrives, because only that callback
            // dismisses it.
            mProgressDialog.show();
            // load from API
            getAllDataKegiatanTerdekat();
            getDashboardSummary();
        }
    }

    @Override
    public void onAttach(Context context) {
        // Set before super.onAttach; the cast throws ClassCastException unless the host activity
        // implements ToKegiatan.
        toKegiatanCallBack = (ToKegiatan) getActivity();
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        // Cleared so that the fragment holds no reference to the activity once it is detached.
        toKegiatanCallBack = null;
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        // Each of the three count views asks the host for tab index 0.
        if (v.getId() == R.id.frag_dashboard_tv_selesai){
            toKegiatanCallBack.BtnClick(0);
        } else if (v.getId() == R.id.frag_dashboard_tv_rencana){
            toKegiatanCallBack.BtnClick(0);
        } else if (v.getId() == R.id.frag_dashboard_tv_totalkegiatan){
            toKegiatanCallBack.BtnClick(0);
        }
    }

    /**
     * Each summary replaces the one shown before, so a fresh API result replaces values from the
     * cache, and a status it lacks shows as "0".
     */
    private void setValuesDashboardSummary(ModelDashboard currentValuesDashboardSummary) {
        // Clearing first keeps items from the previous summary out of the list.
        dataSummaryList.clear();
        modelDashboardStatusIdRencana = modelDashboardStatusIdOnGoing = modelDashboardStatusIdSelesai = modelDashboardStatusIdBatal = null;
        dataSummaryList.addAll(currentValuesDashboardSummary.getTaskSummaryData());
        // When two items share a status id, the later one wins, because each match overwrites the
        // field.
        for (ModelDashboard.Data c : dataSummaryList) {
            if (c.getStatusId().equals("0")) {
                modelDashboardStatusIdRencana = c;
            }
            if (c.getStatusId().equals("1")) {
                modelDashboardStatusIdOnGoing = c;
            }
            if (c.getStatusId().equals("2")) {
                modelDashboardStatusIdSelesai = c;
            }
            if (c.getStatusId().equals("3")) {
                modelDashboardStatusIdBatal = c;
            }
        }
        // The month label comes from the summary's start date: Utils takes the month number and
        // TimeUtil turns it into the text shown.
        String bulan = Utils.takeNumberOfMonth(currentValuesDashboardSummary.getStartDate());
        mTvMonth.setText(TimeUtil.stringToMonth(bulan));
        // The total arrives as a string. Zero or a negative value such as "-1" shows as "0", while
        // a positive one such as "12" is shown as sent. A non-numeric string makes parseInt throw
        // NumberFormatException.
        int totalTask = Integer.parseInt(currentValuesDashboardSummary.getTaskTotal());
        if (totalTask > 0) {
            mTvTotalKegiatan.setText(currentValuesDashboardSummary.getTaskTotal());
        } else {
            mTvTotalKegiatan.setText("0");
        }

        // Example: items {status "0", total "4"} and {status "2", total "7"} put "4" in the
        // Rencana view and "7" in the Selesai view.
        if (modelDashboardStatusIdRencana != null) {
            mTvTotalRencana.setText(modelDashboardStatusIdRencana.getTotal());
        } else {
            mTvTotalRencana.setText("0");
        }

        if (modelDashboardStatusIdSelesai != null) {
            mTvTotalSelesai.setText(modelDashboardStatusIdSelesai.getTotal());
        } else {
            mTvTotalSelesai.setText("0");
        }
    }

    private void getDashboardSummary() {
        // The saved token authorises the request, and the reply arrives later in onFinishRequest.
        final String token = SharedPreferenceManager.getString(FragmentDashboard.this.getContext(), ConstantValue.TOKEN_ID);

        ApiDashboardSummary apiDashboardSummary = new ApiDashboardSummary(getActivity(), token) {
            @Override
            public void onFinishRequest(boolean success, String returnItem) {
                try {
                    if (success) {
                        JSONObject jsonObject = new JSONObject(returnItem);
                        // Only the "data" object is mapped to ModelDashboard; if it is missing,
                        // the JSONException skips both the cache write and the view update.
                        JSONObject jsonObjectData = jsonObject.getJSONObject("data");

                        GsonBuilder builder = new GsonBuilder();
                        Gson gson = builder.create();
                        ModelDashboard modelDashboard = gson.fromJson(jsonObjectData.toString(), ModelDashboard.class);

                        try {
                            // The cache is written before the views are updated, and a failed
                            // write is only printed, so the views still change.
                            InternalStorage.writeObject(
                                    FragmentDashboard.this.getContext(),
                                    ConstantValue.UNIQUE_TASK_SUMMARY(SharedPreferenceManager.getString(FragmentDashboard.this.getContext(), ConstantValue.ID_ID)),
                                    modelDashboard
                            );
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        setValuesDashboardSummary(modelDashboard);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        apiDashboardSummary.executeAjax();
    }

    private void getAllDataKegiatanTerdekat() {
        final String token = SharedPreferenceManager.getString(FragmentDashboard.this.getContext(), ConstantValue.TOKEN_ID);
        final String sort = "desc";
        // The task window runs from today to seven days later, both as strings from TimeUtil, and
        // is sorted "desc".
        final String startDate = TimeUtil.getCurrentDate();
        final String endDate = TimeUtil.dateAddSevenDays(startDate);

        ApiGetAllTask apiGetAllTask = new ApiGetAllTask(getActivity(), token, startDate, endDate, sort) {
            @Override
            public void onFinishRequest(boolean success, String returnItem) {
                if (success) {
                    try {
                        JSONObject jsonObject = new JSONObject(returnItem);
                        GsonBuilder builder = new GsonBuilder();
                        Gson gson = builder.create();
                        // Unlike the summary reply, the whole reply object is mapped here, not a
                        // "data" field.
                        mModelTaskAll = gson.fromJson(jsonObject.toString(), ModelTaskAll.class);

                        mListTask.clear();
                        mListTask.addAll(mModelTaskAll.getAllTask());

                        // The adapter keeps its own list, so that list is cleared and refilled
                        // from mListTask before notifyDataSetChanged redraws it.
                        mAdapterKegiatanTerdekat.getKegiatanArrayList().clear();
                        mAdapterKegiatanTerdekat.getKegiatanArrayList().addAll(mListTask);
                        mAdapterKegiatanTerdekat.notifyDataSetChanged();

                        // The cache write comes last, so a failure here leaves the list already on
                        // screen.
                        InternalStorage.writeObject(FragmentDashboard.this.getActivity(), ConstantValue.CACHE_DASHBOARD_TASK, mListTask);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // Runs whether or not the request succeeded, so the dialog closes after any task
                // list reply.
                mProgressDialog.dismiss();
            }
        };
        apiGetAllTask.executeAjax();
    }
}
