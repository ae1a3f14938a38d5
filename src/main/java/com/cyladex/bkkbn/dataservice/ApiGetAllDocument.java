/*
 * Fetches the document list with a GET to document/listdocument, and the constructor chooses the
 * filter. The choices are paging with limit, offset and sort; a search term with sort and no
 * paging; or paging plus a file_type filter. Every constructor sets the same endpoint, method and
 * token. Each also builds an identical handler that turns the reply bytes into a string for
 * onFinishRequest with a success flag.
 */
package com.cyladex.bkkbn.dataservice;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.cyladex.irfan.util.AppUtility;

import org.apache.http.Header;

public abstract class ApiGetAllDocument extends BaseApi {
    final static String TAG = "ApiGetAllDocument";
    protected String rawContent;

    /**
     * limit, offset and sort go through unchanged, with no numeric check here.
     */
    public ApiGetAllDocument(Context context, String tokenId, String limit, String offset, String sort) {
        super(context);
        endpointApi = "document/listdocument";
        ajaxType = BaseApi.AjaxType.GET;
        setAuth(tokenId);
        // RequestParams.add appends a value under a key. On these fresh params each key is added
        // once, so it acts like put.
        params.add("limit", limit);
        params.add("offset", offset);
        params.add("sort", sort);
        responseHandler = new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int codeReturn, Header[] headers, byte[] response) {
                try {

                    // A null body throws here, and the catch reports failure with rawContent,
                    // which keeps an earlier reply or null.
                    rawContent = new String(response);
                    AppUtility.logD(TAG,"Result : "+rawContent);
                    onFinishRequest(true, rawContent);

                } catch (Exception e) {
                    e.printStackTrace();
                    onFinishRequest(false, rawContent);
                }
            }

            @Override
            public void onFailure(int codeReturn, Header[] headers, byte[] response, Throwable arg) {
                // The local shadows the field, so a failed request leaves rawContent unchanged.
                String rawContent = null;
                if (response != null) rawContent = new String(response);
                onFinishRequest(false, rawContent);
            }
        };

    }

    /**
     * Search form: sends search and sort only, with no limit or offset.
     */
    public ApiGetAllDocument(Context context, String tokenId, String search, String sort) {
        super(context);
        endpointApi = "document/listdocument";
        ajaxType = BaseApi.AjaxType.GET;
        params.add("search", search);
        params.add("sort", sort);
        // The token is set after the fields here, while the other two constructors set it first.
        setAuth(tokenId);
        responseHandler = new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int codeReturn, Header[] headers, byte[] response) {
                try {

                    rawContent = new String(response);
                    AppUtility.logD(TAG,"Result : "+rawContent);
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

    /**
     * Same as the paging form, with file_type added as a fourth field.
     */
    public ApiGetAllDocument(Context context, String tokenId, String limit, String offset, String sort, String file_type) {
        super(context);
        endpointApi = "document/listdocument";
        ajaxType = BaseApi.AjaxType.GET;
        setAuth(tokenId);
        params.add("limit", limit);
        params.add("offset", offset);
        params.add("sort", sort);
        params.add("file_type", file_type);
        responseHandler = new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int codeReturn, Header[] headers, byte[] response) {
                try {

                    // Decoding and failure handling match the first constructor's handler.
                    rawContent = new String(response);
                    AppUtility.logD(TAG,"Result : "+rawContent);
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
