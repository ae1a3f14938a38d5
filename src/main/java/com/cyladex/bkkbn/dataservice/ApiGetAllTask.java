package com.cyladex.bkkbn.dataservice;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.cyladex.irfan.util.AppUtility;

import org.apache.http.Header;

/**
 * Lists the user's tasks with a GET to task/listtask. Each constructor sends one kind of filter:
 * a page, a page of one status, a search text, or a date range. The reply is {"data":[task]}.
 */
public abstract class ApiGetAllTask extends BaseApi {
    final static String TAG = "ApiGetAllTask";
    protected String rawContent;

    /**
     * A page of tasks.
     */
    public ApiGetAllTask(Context context, String token, int limit, int offset, String sort) {
        this(context, token);
        params.put("limit", String.valueOf(limit));
        params.put("offset", String.valueOf(offset));
        params.put("sort", sort);
    }

    /**
     * A page of the tasks with the given status id.
     */
    public ApiGetAllTask(Context context, String token, int limit, int offset, String sort, String status) {
        this(context, token, limit, offset, sort);
        params.put("status_id", status);
    }

    /**
     * Tasks whose name, description or address contain the search text.
     */
    public ApiGetAllTask(Context context, String token, String search) {
        this(context, token);
        params.put("search", search);
    }

    /**
     * Tasks that start between the two dates (yyyy-MM-dd, both inclusive).
     */
    public ApiGetAllTask(Context context, String token, String startDate, String endDate) {
        this(context, token);
        params.put("startDate", startDate);
        params.put("endDate", endDate);
    }

    /**
     * Tasks that start between the two dates (yyyy-MM-dd, both inclusive), sorted.
     */
    public ApiGetAllTask(Context context, String token, String startDate, String endDate, String sort) {
        this(context, token, startDate, endDate);
        params.put("sort", sort);
    }

    private ApiGetAllTask(Context context, String token) {
        super(context);
        ajaxType = BaseApi.AjaxType.GET;
        endpointApi = "task/listtask";
        setAuth(token);

        responseHandler = new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int codeReturn, Header[] headers, byte[] response) {
                try {

                    rawContent = new String(response);
                    AppUtility.logD(TAG, "Result : " + rawContent);
                    onFinishRequest(true, rawContent);

                } catch (Exception e) {
                    e.printStackTrace();
                    onFinishRequest(false, rawContent);
                }
            }

            @Override
            public void onFailure(int codeReturn, Header[] headers, byte[] response, Throwable arg) {
                String rawContent = null;
                if (response != null) rawContent = new String(response);
                onFinishRequest(false, rawContent);
            }
        };
    }
}
