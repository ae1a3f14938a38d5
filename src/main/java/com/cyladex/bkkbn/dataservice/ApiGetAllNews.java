/*
 * Configures an authenticated GET to news/listnews with limit, offset and sort parameters and
 * turns the server's reply into one onFinishRequest call. The constructor fills fields inherited
 * from BaseApi (ajaxType, endpointApi, params, responseHandler). The anonymous handler reports
 * failure with the decoded body, or null when there is none, and reports success with the decoded
 * body, which it also keeps in rawContent.
 */
package com.cyladex.bkkbn.dataservice;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.cyladex.irfan.util.AppUtility;

import org.apache.http.Header;

public abstract class ApiGetAllNews extends BaseApi {

    /**
     * TAG
     */
    final static String TAG = "ApiGetAllNews";

    /**
     * Raw content response data from Server
     */
    protected String rawContent;

    /**
     * Constructor with Download/Get Request configuration and parameter
     *
     * @param context {@link android.content.Context}
     * @param token   {@link java.lang.String} Token
     */
    public ApiGetAllNews(Context context, String token, String limit, String offset, String sort) {
        super(context);
        ajaxType = AjaxType.GET;
        endpointApi = "news/listnews";
        setAuth(token);
        params.put("limit", limit);
        params.put("offset", offset);
        params.put("sort", sort);
        responseHandler = new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int codeReturn, Header[] headers, byte[] responseBody,
                                  Throwable error) {
                String response = null;
                if (responseBody != null) {
                    response = new String(responseBody);
                }
                onFinishRequest(false, response);
            }

            @Override
            public void onSuccess(int codeReturn, Header[] headers, byte[] responseBody) {
                try {
                    // Bytes are decoded with the platform default charset. A null body makes this
                    // throw, so the catch reports failure with rawContent still holding its
                    // earlier value, which is null before any success.
                    rawContent = new String(responseBody);
                    AppUtility.logD(TAG, "Result : " + rawContent);
                    onFinishRequest(true, rawContent);
                } catch (Exception e) {
                    e.printStackTrace();
                    // onFailure
                    onFinishRequest(false, rawContent);
                }
            }
        };
    }
}
