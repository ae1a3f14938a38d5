/*
 * Lists server documents in a RecyclerView with pull-to-refresh, endless paging, text search,
 * file-type filters and download-completion notices. Every load goes through ApiGetAllDocument:
 * the response is parsed with Gson into ModelDocumentAll, appended to documentListInUse, and
 * copied into the adapter's list, which is what the screen shows. The mode flags (doingSearch and
 * the three onGoingFilter flags) and the static offset decide which request the scroll listener
 * sends for the next page, and executeOnRefreshDocument resets all of them. onStart builds the
 * adapter that every load writes to, and onResume then reloads the first page each time the
 * fragment returns. A successful non-empty full load is cached per user and read back when that
 * request fails.
 */
package com.cyladex.bkkbn.fragment;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.cyladex.bkkbn.R;
import com.cyladex.bkkbn.adapter.AdapterBerkas;
import com.cyladex.bkkbn.dataservice.ApiGetAllDocument;
import com.cyladex.bkkbn.dialog.PopUpDownloadBerkas;
import com.cyladex.bkkbn.model.ModelDocument;
import com.cyladex.bkkbn.model.ModelDocumentAll;
import com.cyladex.bkkbn.utils.ConstantValue;
import com.cyladex.bkkbn.utils.EndlessRecyclerViewScrollListener;
import com.cyladex.bkkbn.utils.InternalStorage;
import com.cyladex.bkkbn.utils.SharedPreferenceManager;
import com.cyladex.irfan.util.AppUtility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentBerkas extends Fragment implements AdapterView.OnItemClickListener {

    public static final int BERKAS_SEMUA = 1;
    public static final int BERKAS_FOTO = 2;
    public static final int BERKAS_VIDEO = 3;
    public static final int BERKAS_DOKUMEN = 4;

    /**
     * These values are sent as the fileType of a filtered request; the active filter flag decides
     * which one is sent again for each further page.
     */
    public static final String FILE_TYPE_FOTO = "image";
    public static final String FILE_TYPE_VIDEO = "video";
    public static final String FILE_TYPE_DOCUMENT = "document";

    /**
     * These are the status codes filterAdapter acts on. Any other value, including
     * CALLBACK_CODE_DEFAULT, matches no case and changes nothing.
     */
    private static final int CALLBACK_CODE_SEMUA = 0;
    private static final int CALLBACK_CODE_FOTO = 1;
    private static final int CALLBACK_CODE_VIDEO = 2;
    private static final int CALLBACK_CODE_DOKUMEN = 3;
    private static final int CALLBACK_CODE_DEFAULT = -1;

    public static final String TAG = "FragmentBerkas";

    private EditText mEtSearch;

    /**
     * These fields are static, so every instance of this fragment shares them and they outlive a
     * recreated view. initValues resets the two static flags when a view is created, while limit,
     * offset and sort keep their values until a refresh or filter sets them.
     */
    private static int limit = 20;
    private static int offset = 0;
    private static String sort = "desc";
    /**
     * Set false when a full load fails and the cache is used instead; while it is false, scrolling
     * loads no more pages. Only initValues sets it back to true, when a new view is created.
     */
    private static boolean internetConnetion;
    /**
     * True from a search until the next refresh or filter. While it is true, reaching the end of
     * the list requests nothing, since search results are not paged.
     */
    private static boolean doingSearch;
    /**
     * At most one of these three flags is true. Each filter method sets its own flag and clears
     * the other two, and a refresh clears all three.
     */
    private boolean onGoingFilterFoto;
    private boolean onGoingFilterDokumen;
    private boolean onGoingFilterVideo;

    /**
     * Holds the items of the last load. After a search with no match it is empty while the
     * adapter keeps its rows, so onItemClick reads the adapter's list.
     */
    private List<ModelDocument> documentListInUse = new ArrayList<ModelDocument>();

    // UI
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRvListDocument;
    private ProgressDialog progressDialog;

    private View view;

    private AdapterBerkas adapterBerkas;

    public static FragmentBerkas newInstance(){
        return new FragmentBerkas();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.berkas_fragment, container, false);

        // Resets the mode flags on every new view, including the static ones that another instance
        // may have changed.
        initValues();

        mEtSearch = (EditText) view.findViewById(R.id.searchBerkas);
        mRvListDocument = (RecyclerView) view.findViewById(R.id.list_berkas);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.fragBerkasSwipeRef);

        // One dialog is reused by every full and filtered load. The user cannot dismiss it, so
        // each request callback has to dismiss it.
        progressDialog = new ProgressDialog(getActivity(), ProgressDialog.THEME_HOLO_LIGHT);
        progressDialog.setMessage("Please Wait...");
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);

        return view;
    }


    private void initValues(){
        internetConnetion = true;
        doingSearch = false;
        onGoingFilterFoto = false;
        onGoingFilterDokumen = false;
        onGoingFilterVideo = false;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Unregistered in onStop, so one receiver is registered at a time.
        getContext().registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        mRvListDocument.setVerticalScrollBarEnabled(false);
        // A new layout manager and adapter are created on every start, so after a stop and restart
        // the list is rebuilt from documentListInUse rather than from the old adapter.
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mRvListDocument.setLayoutManager(linearLayoutManager);
        mRvListDocument.setHasFixedSize(true);

        adapterBerkas = new AdapterBerkas(getActivity());
        adapterBerkas.setOnItemClick(this);

        mRvListDocument.setAdapter(adapterBerkas);
        // Removes the listener added by a previous start, so only one endless-scroll listener
        // requests pages.
        mRvListDocument.clearOnScrollListeners();
        mRvListDocument.addOnScrollListener(new EndlessRecyclerViewScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // The page numbers passed in are ignored; the next offset comes from the static
                // offset field.
                executeLoadMoreDocument();
            }
        });

        // Shows whatever the last load left in documentListInUse until onResume reloads.
        adapterBerkas.getBerkasArrayList().addAll(documentListInUse);
        adapterBerkas.notifyDataSetChanged();

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                executeOnRefreshDocument();
            }
        });

        mSwipeRefreshLayout.setColorSchemeResources(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        mEtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the keyboard's search action starts a search. Other actions return false,
                // so the EditText handles them as usual.
                if (actionId == EditorInfo.IME_ACTION_SEARCH){
                    executeSearchDocument();
                    handled = true;
                }
                return handled;
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();

        getContext().unregisterReceiver(onComplete);
    }

    @Override
    public void onResume() {
        super.onResume();

        // onResume runs after onStart, so the adapter already exists here. Every resume drops the
        // current search or filter and reloads the first page.
        mRvListDocument.scrollToPosition(0);
        executeOnRefreshDocument();
    }

//    Function to execute on refresh document (will call api and set everything to default)
    private void executeOnRefreshDocument() {
        // Shows the pull-to-refresh spinner even when the refresh comes from onResume or from the
        // all filter; apiGetAllDocument's callback hides it.
        mSwipeRefreshLayout.setRefreshing(true);
        // Restores first-page paging: offset 0 with limit 20 asks for items 0 to 19.
        limit = 20;
        offset = 0;
        doingSearch = false;

        onGoingFilterDokumen = false;
        onGoingFilterVideo = false;
        onGoingFilterFoto = false;

        documentListInUse.clear();
        // The adapter's list is cleared separately because it holds its own copy of the rows,
        // filled by addAll.
        adapterBerkas.getBerkasArrayList().clear();
        adapterBerkas.notifyDataSetChanged();
        mRvListDocument.scrollToPosition(0); // Scroll recyclerview to very first position
        documentListInUse.clear();


        // The method's parameters shadow the static fields of the same name, so the values just
        // reset are passed explicitly.
        apiGetAllDocument(limit, offset);
    }

    //Execute on load more document (will call api and set limit and offset acording as it should)
    private void executeLoadMoreDocument(){
        // Nothing loads while offline or during a search. Each page moves offset forward by 20,
        // matching limit: after a refresh the first scroll asks for offset 20 and the next for
        // offset 40.
        if(internetConnetion){
            if (!doingSearch){
                // The active filter picks the file type for the next page; with no filter, the
                // unfiltered next-page request is used.
                if (onGoingFilterFoto){
                    offset = offset+20;
                    apiGetAllDocumentByFileType(limit, offset, FILE_TYPE_FOTO);
                }else if (onGoingFilterVideo){
                    offset = offset+20;
                    apiGetAllDocumentByFileType(limit, offset, FILE_TYPE_VIDEO);
                }else if (onGoingFilterDokumen){
                    offset = offset+20;
                    apiGetAllDocumentByFileType(limit, offset, FILE_TYPE_DOCUMENT);
                }else {
                    offset = offset + 20;
                    String tokenId = SharedPreferenceManager.getString(getContext(), ConstantValue.TOKEN_ID);
                    apiOnLoadMoreDocument(tokenId);
                }
            }
        }
    }

//    Function to search document (call api and chacing is not required at this point)
    private void executeSearchDocument(){
        // Set before the request is sent, so a scroll during the search adds no page.
        doingSearch = true;
        String tokenId = SharedPreferenceManager.getString(getContext(), ConstantValue.TOKEN_ID);
        // The text is sent exactly as typed, and an empty box is still sent as a search.
        String search = mEtSearch.getText().toString();

        apiSearchDocument(tokenId, search);
    }

//    Function to load the next page of documents and append it to the list
    private void apiOnLoadMoreDocument(String tokenId){
        String stringLimit = String.valueOf(limit);
        String stringOffset = String.valueOf(offset);
        // This constructor takes limit, offset and sort. The search uses a different constructor
        // that sends no paging values.
        ApiGetAllDocument api = new ApiGetAllDocument(getContext(), tokenId, stringLimit, stringOffset, sort) {
            @Override
            public void onFinishRequest(boolean success, String returnItem) {
                if (success){
                    try {
                        // Converting String to a JSON Data for Gson's reader
                        JSONObject jsonObject = new JSONObject(returnItem);
                        // Using Gson's GsonBuilder instance To Generate JSON String to java class atribute
                        GsonBuilder gsonBuilder = new GsonBuilder();
                        Gson gson = gsonBuilder.create();
                        // Get document data from JSONObject
                        ModelDocumentAll modelDocumentAll = gson.fromJson(jsonObject.toString(), ModelDocumentAll.class);

                        // The new page is appended, then the whole accumulated list replaces the
                        // adapter's rows. A failed or unparsable response changes nothing here,
                        // shows no message and does not touch the spinner or dialog.
                        documentListInUse.addAll(modelDocumentAll.getAllDocument());

                        adapterBerkas.getBerkasArrayList().clear();
                        adapterBerkas.getBerkasArrayList().addAll(documentListInUse);
                        adapterBerkas.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        api.executeAjax();
    }

    //Call api to search document
    private void apiSearchDocument(String tokenId, String search){
        String sorting = "desc";
        // Sends the search text with a fixed desc order and no limit or offset.
        ApiGetAllDocument api = new ApiGetAllDocument(getContext(), tokenId, search, sorting) {
            @Override
            public void onFinishRequest(boolean success, String returnItem) {
                if (success){
                    // Earlier rows are dropped first, so documentListInUse ends up holding only
                    // the search result.
                    if (documentListInUse.size() > 0){
                        documentListInUse.clear();
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(returnItem);
                        GsonBuilder gsonBuilder = new GsonBuilder();
                        Gson gson = gsonBuilder.create();
                        ModelDocumentAll modelDocumentAll = gson.fromJson(jsonObject.toString(), ModelDocumentAll.class);

                        documentListInUse.addAll(modelDocumentAll.getAllDocument());

                        if (documentListInUse.size() > 0){
                            adapterBerkas.getBerkasArrayList().clear();
                            adapterBerkas.getBerkasArrayList().addAll(documentListInUse);
                            adapterBerkas.notifyDataSetChanged();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Stops the refresh spinner whether or not the request succeeded. Searches do not
                // show the progress dialog.
                mSwipeRefreshLayout.setRefreshing(false);
            }
        };
        api.executeAjax();
    }

    // Get all Document (if internet is not available, it will open the cached data)
    private void apiGetAllDocument(int limit, int offset) {
        // The dialog is shown before the request and dismissed at the end of the callback on both
        // the success and failure paths, and again in the catch blocks.
        progressDialog.show();
        String stringLimit = String.valueOf(limit);
        String stringOffset = String.valueOf(offset);
        String tokenId = SharedPreferenceManager.getString(getContext(), ConstantValue.TOKEN_ID);
        // The user id forms the cache key, so each user's document list is stored and read
        // separately.
        final String id = SharedPreferenceManager.getString(getContext(), ConstantValue.ID_ID);

        ApiGetAllDocument api = new ApiGetAllDocument(getContext(), tokenId, stringLimit, stringOffset, sort) {
            @Override
            public void onFinishRequest(boolean success, String returnItem) {
                if (success) {
                    try {
                        // Converting String to a JSON Data for Gson's reader
                        JSONObject jsonObject = new JSONObject(returnItem);
                        // Using Gson's GsonBuilder instance To Generate JSON String to java class atribute
                        GsonBuilder gsonBuilder = new GsonBuilder();
                        Gson gson = gsonBuilder.create();
                        // Get document data from JSONObject
                        ModelDocumentAll modelDocumentAll = gson.fromJson(jsonObject.toString(), ModelDocumentAll.class);

                        // Appends to whatever documentListInUse already holds. Callers clear it
                        // first, so a refresh ends up with just the first page.
                        documentListInUse.addAll(modelDocumentAll.getAllDocument());

                        // An empty result writes no cache, so an earlier cached list survives an
                        // empty response.
                        if (documentListInUse.size() > 0) {
                            adapterBerkas.getBerkasArrayList().clear();
                            adapterBerkas.getBerkasArrayList().addAll(documentListInUse);
                            adapterBerkas.notifyDataSetChanged();

                            // Cache the document list
                            InternalStorage.writeObject(getContext(), ConstantValue.UNIQUE_CACHE_DOCUMENT(id), documentListInUse);
                        }

                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                        mSwipeRefreshLayout.setRefreshing(false);
                        progressDialog.dismiss();
                    }

                } else {
                    /* Get Data From Chace Item */
                    internetConnetion = false;
                    // Falls back to the list cached by the last non-empty successful load for this
                    // user. If reading fails, an error toast appears before the generic one below.
                    try {
                        List<ModelDocument> modelDocuments = (List<ModelDocument>) InternalStorage.readObject(getActivity(), ConstantValue.UNIQUE_CACHE_DOCUMENT(id));

                        // An empty cached list leaves the adapter as the caller left it.
                        if (modelDocuments.size() > 0){
                            documentListInUse.clear();
                            documentListInUse.addAll(modelDocuments);

                            adapterBerkas.getBerkasArrayList().clear();
                            adapterBerkas.getBerkasArrayList().addAll(documentListInUse);
                            adapterBerkas.notifyDataSetChanged();
                        }
                    } catch (IOException | ClassNotFoundException e) {
                        AppUtility.logD(TAG, e.getMessage());
                        Toast.makeText(getContext(), "Error "+e.getMessage(), Toast.LENGTH_SHORT).show();
                        mSwipeRefreshLayout.setRefreshing(false);
                        progressDialog.dismiss();
                    }

                    // Shown on every failed request, whether or not cached rows were found.
                    Toast.makeText(getContext(), "Failed to get update", Toast.LENGTH_SHORT).show();
                }

                // Runs after both branches, so the spinner and dialog are cleared whenever the
                // callback completes.
                mSwipeRefreshLayout.setRefreshing(false);
                progressDialog.dismiss();
            }
        };
        api.executeAjax();
    }

//    Function to get document by the filter file type
    private void apiGetAllDocumentByFileType(int limit, int offset, String fileType) {
        progressDialog.show();
        String stringLimit = String.valueOf(limit);
        String stringOffset = String.valueOf(offset);
        String tokenId = SharedPreferenceManager.getString(getContext(), ConstantValue.TOKEN_ID);
        // This local shadows the static sort, so filtered requests always use a fixed desc order.
        String sort = "desc";

        // Same paging constructor as the full load plus the file type, so filtered pages use limit
        // and offset in the same way.
        ApiGetAllDocument api = new ApiGetAllDocument(getContext(), tokenId, stringLimit, stringOffset, sort, fileType) {
            @Override
            public void onFinishRequest(boolean success, String returnItem) {
                if (success) {
                    try {
                        // Converting String to a JSON Data for Gson's reader
                        JSONObject jsonObject = new JSONObject(returnItem);
                        // Using Gson's GsonBuilder instance To Generate JSON String to java class atribute
                        GsonBuilder gsonBuilder = new GsonBuilder();
                        Gson gson = gsonBuilder.create();
                        // Get document data from JSONObject
                        ModelDocumentAll modelDocumentAll = gson.fromJson(jsonObject.toString(), ModelDocumentAll.class);

                        // A new filter clears the list before calling and load more does not, so
                        // pages accumulate: offset 0 gives the first 20 rows of that type, and
                        // offset 20 adds the next 20.
                        documentListInUse.addAll(modelDocumentAll.getAllDocument());

                        if (documentListInUse.size() > 0) {
                            adapterBerkas.getBerkasArrayList().clear();
                            adapterBerkas.getBerkasArrayList().addAll(documentListInUse);
                            adapterBerkas.notifyDataSetChanged();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        mSwipeRefreshLayout.setRefreshing(false);
                        progressDialog.dismiss();
                    }

                } else {
                    // Filtered loads have no cache fallback; the rows already shown stay on
                    // screen.
                    Toast.makeText(getContext(), "Failed to get update", Toast.LENGTH_SHORT).show();
                }

                mSwipeRefreshLayout.setRefreshing(false);
                progressDialog.dismiss();
            }
        };
        api.executeAjax();
    }

//    Get The data from the popup filter
    public void callBacktoFragment(int status){
        filterAdapter(status);
    }

//    Function to filter document by the type of document
    private void filterAdapter(int status){
        // Each case scrolls to the top first, so the reloaded list starts at its first row.
        switch (status){
            case CALLBACK_CODE_SEMUA:
                mRvListDocument.scrollToPosition(0);
                filterByAll();
                break;
            case CALLBACK_CODE_FOTO:
                mRvListDocument.scrollToPosition(0);
                filterByFoto();
                break;
            case CALLBACK_CODE_VIDEO:
                mRvListDocument.scrollToPosition(0);
                filterByVideo();
                break;
            case CALLBACK_CODE_DOKUMEN:
                mRvListDocument.scrollToPosition(0);
                filterByDokumen();
                break;
        }
    }


    //    Function to filter document by document type
    private void filterByDokumen(){
        // A filter replaces any search, so the search flag and box are cleared. offset restarts at
        // 0 for the first page of this type.
        doingSearch = false;
        onGoingFilterFoto = false;
        onGoingFilterDokumen = true;
        onGoingFilterVideo = false;

        mEtSearch.setText("");
        offset = 0;
        documentListInUse.clear();
        adapterBerkas.getBerkasArrayList().clear();
        adapterBerkas.notifyDataSetChanged();

        apiGetAllDocumentByFileType(limit, offset, FILE_TYPE_DOCUMENT);
    }

//    Function to filter document by video type document
    private void filterByVideo(){
        // Same reset as the document filter, with only the video flag set.
        doingSearch = false;
        onGoingFilterFoto = false;
        onGoingFilterDokumen = false;
        onGoingFilterVideo = true;

        mEtSearch.setText("");
        offset = 0;
        documentListInUse.clear();
        adapterBerkas.getBerkasArrayList().clear();
        adapterBerkas.notifyDataSetChanged();

        apiGetAllDocumentByFileType(limit, offset, FILE_TYPE_VIDEO);
    }
//    Function to filter document by image type
    private void filterByFoto(){
        // Same reset as the document filter, with only the photo flag set.
        doingSearch = false;
        onGoingFilterFoto = true;
        onGoingFilterDokumen = false;
        onGoingFilterVideo = false;

        mEtSearch.setText("");
        offset = 0;
        documentListInUse.clear();
        adapterBerkas.getBerkasArrayList().clear();
        adapterBerkas.notifyDataSetChanged();

        apiGetAllDocumentByFileType(limit, offset, FILE_TYPE_FOTO);
    }
//    Function to get all the document (set all documnet to its default status)
    private void filterByAll(){
        // Choosing all is a plain refresh: it clears every filter and search flag and reloads the
        // first unfiltered page.
        executeOnRefreshDocument();
    }


    //On Item Click when download
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position indexes the list the adapter shows. documentListInUse is empty after a search
        // with no match, while the adapter keeps its rows.
        PopUpDownloadBerkas popUpDownloadBerkas = new PopUpDownloadBerkas(getContext(), adapterBerkas.getBerkasArrayList().get(position));
        popUpDownloadBerkas.show();
    }

    // Function to check status off Download
    private void checkDownloadStatus(Context context){
        DownloadManager.Query query = new DownloadManager.Query();

        // The download to check is identified by the id stored in preferences, not by the
        // broadcast intent, so every completion broadcast checks that stored download.
        long id = SharedPreferenceManager.getLong(getContext(), ConstantValue.PREF_DOWNLOAD_ID);
        query.setFilterById(id);

        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

        // If no row matches the id, moveToFirst returns false and nothing is shown; the cursor is
        // closed in both cases.
        Cursor cursor = downloadManager.query(query);
        if (cursor.moveToFirst()){
            int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
            int status = cursor.getInt(columnIndex);
            int columnReason = cursor.getColumnIndex(DownloadManager.COLUMN_REASON);
            int reason = cursor.getInt(columnReason);

            // Paused, pending and running downloads show nothing; only success and failure produce
            // a message.
            switch (status){
                case DownloadManager.STATUS_PAUSED:break;
                case DownloadManager.STATUS_PENDING:break;
                case DownloadManager.STATUS_RUNNING:break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    Toast toast = Toast.makeText(context, "BKKBN\n Your download is complete", Toast.LENGTH_LONG);
                    TextView v = (TextView) toast.getView().findViewById(android.R.id.message);
                    if( v != null) v.setGravity(Gravity.CENTER);
                    toast.show();
                    // A finished download reloads the list from the first page.
                    executeOnRefreshDocument();
                    break;
                case DownloadManager.STATUS_FAILED :
                    // Stays empty for reason codes not listed below, and the toast then shows the
                    // raw number: a reason of 500 gives "Download Failed : Error 500".
                    String failedReason = "";
                    switch (reason){
                        case DownloadManager.ERROR_CANNOT_RESUME:
                            failedReason = "ERROR_CANNOT_RESUME";
                            break;
                        case DownloadManager.ERROR_DEVICE_NOT_FOUND:
                            failedReason = "ERROR_DEVICE_NOT_FOUND";
                            break;
                        case DownloadManager.ERROR_FILE_ALREADY_EXISTS:
                            failedReason = "ERROR_FILE_ALREADY_EXISTS";
                            break;
                        case DownloadManager.ERROR_FILE_ERROR:
                            failedReason = "ERROR_FILE_ERROR";
                            break;
                        case DownloadManager.ERROR_HTTP_DATA_ERROR:
                            failedReason = "ERROR_HTTP_DATA_ERROR";
                            break;
                        case DownloadManager.ERROR_INSUFFICIENT_SPACE:
                            failedReason = "ERROR_INSUFFICIENT_SPACE";
                            break;
                        case DownloadManager.ERROR_TOO_MANY_REDIRECTS:
                            failedReason = "ERROR_TOO_MANY_REDIRECTS";
                            break;
                        case DownloadManager.ERROR_UNHANDLED_HTTP_CODE:
                            failedReason = "ERROR_UNHANDLED_HTTP_CODE";
                            break;
                        case DownloadManager.ERROR_UNKNOWN:
                            failedReason = "ERROR_UNKNOWN";
                            break;
                    }

                    Toast toast1;
                    if (failedReason.equals("")){
                        toast1 = Toast.makeText(context, "Download Failed : Error "+reason, Toast.LENGTH_LONG);
                    }else {
                        toast1 = Toast.makeText(context, "Download Failed : "+failedReason, Toast.LENGTH_LONG);
                    }
                    // The message view is looked up by id, so its gravity is set only when the
                    // view is found.
                    TextView v1 = (TextView) toast1.getView().findViewById(android.R.id.message);
                    if( v1 != null) v1.setGravity(Gravity.CENTER);
                    toast1.show();
                    break;
            }
        }
        cursor.close();
    }

    /**
     * Receives download-complete broadcasts only between onStart and onStop, and checks the stored
     * download on each one.
     */
    BroadcastReceiver onComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            checkDownloadStatus(context);
        }
    };
}
