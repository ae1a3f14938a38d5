/*
 * Sets up an authenticated GET to task/report for a startDate to endDate range and streams the
 * answer into an .xlsx file in the given directory. The constructor fills the fields inherited
 * from BaseApiForFile. The FileAsyncHttpResponseHandler reports each outcome through
 * onFinishFileRequest: the written File on success, null on failure.
 */
package com.cyladex.bkkbn.dataservice;

import android.content.Context;

import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.cyladex.irfan.util.AppUtility;

import java.io.File;

import org.apache.http.Header;

public abstract class ApiLaporan extends BaseApiForFile {


    final static String TAG = "ApiGetTaskById";

    /**
     * Raw content response data from Server
     */
    protected String rawContent;


    public ApiLaporan(Context context, String token, File path, String startDate, String endDate, String filename) {
        super(context);
        ajaxType = AjaxType.GET;
        endpointApi = "task/report";

        setAuth(token);

        params.put("startDate", startDate);
        params.put("endDate", endDate);

        // The target name is the filename argument plus ".xlsx", so "report" in path gives
        // path/report.xlsx. When that file already exists, the handler is given null instead of
        // the File.
        File newfile = new File(path, filename + ".xlsx");

        if(newfile.exists()){
            newfile = null;
        }

        responseHandler = new FileAsyncHttpResponseHandler(newfile) {

            @Override
            public void onFailure(int codeReturn, Header[] headers,
                                  Throwable error, File file) {
                onFinishFileRequest(false, null);
            }

            @Override
            public void onProgress(int bytesWritten, int totalSize) {
                super.onProgress(bytesWritten, totalSize);
            }

            @Override
            public void onSuccess(int codeReturn, Header[] headers,
                                  File response) {
                try {
                    // rawContent holds only the fixed marker "Success", not the file's contents;
                    // the File itself goes to onFinishFileRequest.
                    rawContent = "Success";
                    AppUtility.logD(TAG, "Result : " + rawContent);
                    onFinishFileRequest(true, response);
                } catch (Exception e) {
                    e.printStackTrace();
                    // onFailure
                    onFinishFileRequest(false, null);
                }
            }

        };
    }
}
