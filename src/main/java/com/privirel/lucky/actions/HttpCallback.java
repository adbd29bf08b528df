/*
 * Callback for asynchronous requests: a failure logs the request under the tag HttpCallback and
 * prints the stack trace, while onResponse does nothing with the response.
 */
package com.privirel.lucky.actions;

import android.util.Log;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.FileOutputStream;
import java.io.IOException;

public class HttpCallback implements Callback {

    private FileOutputStream outputStream = null;

    @Override
    public void onFailure(Request request, IOException e) {
        Log.d("HttpCallback", "" + request);
        e.printStackTrace();
    }

    @Override
    public void onResponse(Response resp) throws IOException {

    }
}
