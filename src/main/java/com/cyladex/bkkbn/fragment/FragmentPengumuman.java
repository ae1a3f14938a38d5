/*
 * Shows a paged, pull-to-refresh list of news items fetched with ApiGetAllNews, twenty at a time,
 * sorted "desc". A full refresh resets the offset and empties both lists before it requests the
 * first page. Scrolling near the end raises the offset by the limit and requests the next page.
 * Each successful page is appended to mNewsListInUse, copied into the adapter and written to an
 * internal-storage cache keyed by the user id; when a request fails, the cached list is shown
 * instead. Tapping an item opens its detail screen.
 */
package com.cyladex.bkkbn.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.cyladex.bkkbn.R;
import com.cyladex.bkkbn.activity.DetailPengumumanActivity;
import com.cyladex.bkkbn.adapter.AdapterPengumuman;
import com.cyladex.bkkbn.dataservice.ApiGetAllNews;
import com.cyladex.bkkbn.model.ModelDummyPengumuman;
import com.cyladex.bkkbn.model.ModelNews;
import com.cyladex.bkkbn.model.ModelNewsAll;
import com.cyladex.bkkbn.utils.ConstantValue;
import com.cyladex.bkkbn.utils.EndlessRecyclerViewScrollListener;
import com.cyladex.bkkbn.utils.InternalStorage;
import com.cyladex.bkkbn.utils.SharedPreferenceManager;
import com.cyladex.bkkbn.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentPengumuman extends Fragment implements AdapterView.OnItemClickListener{
    private View view;

    private RecyclerView mRvPengumuman;
    private AdapterPengumuman adapterPengumuman;
    private ProgressDialog mProgressDialog;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    private ModelNewsAll mModelNewsAll;
    /**
     * Holds every item loaded since the last refresh; the adapter's list is always rebuilt as a
     * copy of it, so adapter positions match its indexes.
     */
    private List<ModelNews> mNewsListInUse;

    /**
     * Paging window sent to the server: limit is the page size and offset is the index of the
     * first item requested.
     */
    private int limit, offset;
    private String sort;

    public static FragmentPengumuman newInstance() {
        return new FragmentPengumuman();
    }

    private ArrayList<ModelDummyPengumuman> modelDummyPengumumen;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_pengumuman, container, false);

        limit = 20;
        offset = 0;
        sort = "desc";

        mNewsListInUse = new ArrayList<>();

        initViews();

        adapterPengumuman = new AdapterPengumuman(getActivity());
        adapterPengumuman.setOnItemClick(this);
        mRvPengumuman.setVerticalScrollBarEnabled(false);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mRvPengumuman.setLayoutManager(linearLayoutManager);
        mRvPengumuman.setHasFixedSize(true);
        mRvPengumuman.setAdapter(adapterPengumuman);
        // Each load-more moves the window by one page, e.g. offsets 0, 20, 40 for a limit of 20,
        // and requests that page.
        mRvPengumuman.addOnScrollListener(new EndlessRecyclerViewScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                offset = offset+limit;
                getNewsByOffset(limit,offset,sort);
            }
        });
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                executeOnRefreshListener();
            }
        });
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // Loads the first page at once, so the list is filled without a swipe.
        executeOnRefreshListener();


        return view;
    }

    /**
     * Resets paging to the first page and clears both the master list and the adapter's list
     * before loading, so the new page is not appended to stale items.
     */
    private void executeOnRefreshListener() {
        offset = 0;
        mRvPengumuman.scrollToPosition(0);
        mNewsListInUse.clear();
        adapterPengumuman.getPengumumanArrayList().clear();
        adapterPengumuman.notifyDataSetChanged();
        getNewsByOffset(limit, offset, sort);
    }

    /**
     * Shows the blocking progress dialog, then sends limit and offset as strings with the stored
     * token; the result arrives later in onFinishRequest.
     */
    private void getNewsByOffset(int limit, int offset, String sort) {
        mProgressDialog.show();
        String savedToken = SharedPreferenceManager.getString(getContext(), ConstantValue.TOKEN_ID);
        String stringLimit = String.valueOf(limit);
        String stringOffset = String.valueOf(offset);
        // The user id is read up front and captured by the callback, because it names the cache
        // entry that is written on success and read on failure.
        final String id = SharedPreferenceManager.getString(getContext(), ConstantValue.ID_ID);
        ApiGetAllNews apiGetAllNews = new ApiGetAllNews(getContext(), savedToken, stringLimit, stringOffset,sort) {
            @Override
            public void onFinishRequest(boolean isSuccess, String returnItem) {
                if(isSuccess){
                    try {
                        JSONObject jsonObject = new JSONObject(returnItem);
                        GsonBuilder builder = new GsonBuilder();
                        Gson gson = builder.create();
                        mModelNewsAll = gson.fromJson(jsonObject.toString(), ModelNewsAll.class);
                        // Appends rather than replaces, so later pages accumulate after earlier
                        // ones.
                        mNewsListInUse.addAll(mModelNewsAll.getAllNews());

                        // The adapter's list is cleared and refilled from the master list, which
                        // keeps both in the same order.
                        adapterPengumuman.getPengumumanArrayList().clear();
                        adapterPengumuman.getPengumumanArrayList().addAll(mNewsListInUse);

                        adapterPengumuman.notifyDataSetChanged();

                        // Cache the loaded list so it can be shown when a later request fails
                        InternalStorage.writeObject(FragmentPengumuman.this.getContext(), ConstantValue.UNIQUE_CACHE_NEWS(id), mNewsListInUse);

                    } catch (IOException | JSONException e) {
                        e.printStackTrace();
                    }

                }else {
                    try {
                        // Any exception while reading the cache is caught below and leaves the
                        // current list unchanged; an empty cache also leaves it unchanged.
                        List<ModelNews> modelNewsList = (List<ModelNews>) InternalStorage.readObject(FragmentPengumuman.this.getContext(), ConstantValue.UNIQUE_CACHE_NEWS(id));
                        if(modelNewsList.size()>0){
                            // The cached list replaces everything loaded so far, including after a
                            // failed load-more.
                            mNewsListInUse.clear();
                            mNewsListInUse.addAll(modelNewsList);

                            adapterPengumuman.getPengumumanArrayList().clear();
                            adapterPengumuman.getPengumumanArrayList().addAll(mNewsListInUse);
                            adapterPengumuman.notifyDataSetChanged();

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Shown on every failed request, whether or not cached items could be
                    // displayed.
                    Utils.showToast(FragmentPengumuman.this.getActivity(), "Failed to get an update", true);
                }


                // Runs after both outcomes, so the swipe spinner and the progress dialog are
                // closed either way.
                mSwipeRefreshLayout.setRefreshing(false);
                Utils.dismissProgressDialog(FragmentPengumuman.this.getActivity(), mProgressDialog);
            }
        };
        apiGetAllNews.executeAjax();

    }

    /**
     * Must run before the adapter and listeners are set up in onCreateView, since it assigns the
     * views they use.
     */
    private void initViews() {
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.fragPengumumanSwipeRefresh);
        mRvPengumuman = (RecyclerView) view.findViewById(R.id.list_pengumuman);
        // The dialog is non-cancelable, so the user cannot dismiss it while a request is pending.
        mProgressDialog = new ProgressDialog(getActivity(), ProgressDialog.THEME_HOLO_LIGHT);
        mProgressDialog.setMessage("Please Wait...");
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setCancelable(false);

    }
    /**
     * Shows the given status number in a long toast.
     */
    public void callBacktoFragment(int status){
        Toast.makeText(getContext(), "Status : " + status, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes mNewsListInUse, which holds the same items in the same order as the
        // adapter; the chosen item goes to the detail screen as the "model_news" extra.
        Intent i = new Intent(getActivity(), DetailPengumumanActivity.class);
        i.putExtra("model_news", mNewsListInUse.get(position));
        startActivity(i);
    }
}
