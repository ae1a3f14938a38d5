/*
 * Builds a POST to user/login that carries the credentials as form parameters and reports the
 * outcome through onFinishRequest. On success the raw body text is passed on and kept in
 * rawContent. On failure a body that parses as a JSON object is reduced to its "message" field, so
 * the caller receives the server's message instead of the full JSON.
 */
package com.cyladex.bkkbn.dataservice;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.cyladex.irfan.util.AppUtility;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ApiUserLogin extends BaseApi {

    /**
     * TAG
     */
    final static String TAG = "ApiUserLogin";

    /**
     * Raw content response data from Server
     */
    protected String rawContent;

    /**
     * Constructor with Upload/Post Request configuration and parameter
     *
     * @param context      {@link android.content.Context}
     * @param username {@link java.lang.String} username
     * @param password {@link java.lang.String} password
     */
    public ApiUserLogin(Context context, String username, String password, int flag) {
        super(context);
        endpointApi = "user/login";
        ajaxType = AjaxType.POST;
        // The username argument is sent under the key "email", not "username".
        params.put("email", username);
        params.put("password", password);

        responseHandler = new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int codeReturn, Header[] headers, byte[] responseBody,
                                  Throwable error) {
                String response = null;
                if (responseBody != null) {
                    response = new String(responseBody);
                    try {
                        // A body of {"message":"Wrong password"} yields "Wrong password", and a
                        // JSON object without message yields an empty string. A body that is not
                        // JSON throws JSONException, which leaves response as the raw text.
                        JSONObject jsonObject = new JSONObject(response);
                        response = jsonObject.optString("message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }
                onFinishRequest(false, response);
            }

            @Override
            public void onSuccess(int codeReturn, Header[] headers, byte[] responseBody) {
                try {
                    // A null body makes new String throw, so failure is reported with rawContent's
                    // earlier value.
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
