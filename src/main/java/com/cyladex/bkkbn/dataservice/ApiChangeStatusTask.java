/*
 * Sends a POST to task/changestatustask that sets a task's status_id. The constructor picks one of
 * two request shapes: one with only the coordinates, the other adding result, next action and
 * evidence images as a multipart upload. Both constructors fill the inherited params, auth and
 * response handler, and the handler turns the reply bytes into a string passed to onFinishRequest
 * with a success flag. The evidence constructor records a missing file in evidenceMissing, and
 * executeAjax checks that flag before anything is sent.
 */
package com.cyladex.bkkbn.dataservice;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.cyladex.irfan.util.AppUtility;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.http.Header;

public abstract class ApiChangeStatusTask extends BaseApi {
    final static String TAG = "ApiChangeStatusTask";
    protected String rawContent;
    /** Set when an evidence file cannot be found. */
    private boolean evidenceMissing;

    public ApiChangeStatusTask(Context context, String token, String id, int new_status_id,
                               String latitude, String longitude) {
        super(context);
        ajaxType = BaseApi.AjaxType.POST;
        endpointApi = "task/changestatustask";
        setAuth(token);
        // The status goes as its decimal string, so 3 is sent as "3".
        params.put("status_id", String.valueOf(new_status_id));
        params.put("task_id", id);
        params.put("latitude", latitude);
        params.put("longitude", longitude);

        responseHandler = new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int codeReturn, Header[] headers, byte[] response) {
                try {

                    // new String uses the default charset. If the body is null, or onFinishRequest
                    // itself throws, the catch calls onFinishRequest with false and whatever
                    // rawContent then holds.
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
                // The local shadows the field, so a failure leaves rawContent unchanged.
                String rawContent = null;
                if (response != null) rawContent = new String(response);
                onFinishRequest(false, rawContent);
            }

        };
    }

    public ApiChangeStatusTask(Context context, String token, String id, int new_status_id,
                               File[] uploadFile, String hasil, String nextAction,
                               String latitude, String longitude ) {
        super(context);
        ajaxType = BaseApi.AjaxType.POST;
        endpointApi = "task/changestatustask";
        params.put("status_id", String.valueOf(new_status_id));
        // Marks the body as repeatable so the client can resend it on a retry.
        params.setHttpEntityIsRepeatable(true);
        params.put("task_id", id);
        params.put("result", hasil);
        params.put("next_action", nextAction);
        params.put("latitude", latitude);
        params.put("longitude", longitude);
        try {
            // Two files become images[0] and images[1]. If one file is missing, executeAjax
            // reports a failure and sends nothing.
            for (int i = 0; i < uploadFile.length; i++) {
                // The loop stops at the first missing file, so files after it are never added. A
                // null array throws NullPointerException out of the constructor, and an empty
                // array adds no images.
                params.put("images["+i+"]", uploadFile[i]);
            }
        } catch (FileNotFoundException e) {
            AppUtility.logD(TAG, "Failed to find file");
            evidenceMissing = true;
        }
        // Placed after the try, so the token is set even when a file is missing.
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

    /**
     * A missing evidence file fails the request at once, and nothing is sent.
     */
    @Override
    public void executeAjax() {
        if (evidenceMissing) {
            onFinishRequest(false, null);
        } else {
            super.executeAjax();
        }
    }
}
