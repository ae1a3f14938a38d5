/*
 * The constructor picks POST and the endpoint, then puts eight form fields into params. It
 * installs a handler that passes the body text to the subclass's onFinishRequest. Nothing is sent
 * until the caller runs executeAjax on the subclass.
 */
package com.cyladex.bkkbn.dataservice;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.cyladex.irfan.util.AppUtility;

import org.apache.http.Header;

/**
 * Creates an account with a POST to user/register. No token is sent, and the password goes out as
 * given. The reply is {"data":user}.
 */
public abstract class ApiRegister extends BaseApi {
    final static String TAG = "ApiRegister";
    protected String rawContent;

    public ApiRegister(Context context, String username, String email, String name, String phone,
                       String nik, String password, int kabupatenId, String job) {
        super(context);
        ajaxType = BaseApi.AjaxType.POST;
        endpointApi = "user/register";
        params.put("username", username);
        params.put("email", email);
        params.put("name", name);
        params.put("phone", phone);
        params.put("nik", nik);
        params.put("password", password);
        // The numeric id is sent as text, so 3201 goes out as "3201".
        params.put("kabupaten_id", String.valueOf(kabupatenId));
        // AdapterSpinnerJob keeps its items as Strings, so the selected job name is sent as shown.
        params.put("job", job);

        responseHandler = new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int codeReturn, Header[] headers, byte[] response) {
                try {

                    // Default-charset decoding. A null body throws and is reported as a failure.
                    rawContent = new String(response);
                    AppUtility.logD(TAG, "Result : " + rawContent);
                    // If the subclass's onFinishRequest throws, the catch calls it a second time
                    // with false.
                    onFinishRequest(true, rawContent);

                } catch (Exception e) {
                    e.printStackTrace();
                    onFinishRequest(false, rawContent);
                }
            }

            @Override
            public void onFailure(int codeReturn, Header[] headers, byte[] response, Throwable arg) {
                // Shadows the field. It stays null when the failed response carries no body, as on
                // a lost connection.
                String rawContent = null;
                if (response != null) rawContent = new String(response);
                onFinishRequest(false, rawContent);
            }
        };
    }
}
