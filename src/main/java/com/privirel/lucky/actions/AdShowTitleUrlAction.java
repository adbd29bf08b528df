/*
 * Fetches the back/url address with an asynchronous GET and, when the server answers with status
 * 200, stores the whole response body as a string in the private lucky_pref preferences under
 * show_ad_title_url; failures and other status codes leave the stored value as it was.
 */
package com.privirel.lucky.actions;

import android.content.Context;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * 显示标题广告页地址
 *
 */
public class AdShowTitleUrlAction extends HttpAction {
    public static final String URL = DOMAIN + "back/url";

    private static final String TAG = "AdShowTitleUrlAction";

    /**
     * The callback is bound here, once, so every get on this instance ends in the same preference
     * write; the instance needs a Context and so has no no-argument constructor.
     */
    public AdShowTitleUrlAction(final Context context) {
        super.setHttpCallback(new HttpCallback(){
            @Override
            public void onFailure(Request request, IOException e) {
                // do nothing
            }

            @Override
            public void onResponse(Response response) throws IOException {
                super.onResponse(response);
                if (response.code() == 200) {
                    // The body can be read only once, so it is taken here as a string before being
                    // stored; commit writes synchronously on OkHttp's callback thread, not the
                    // caller's.
                    String js = response.body().string();
                    context.getSharedPreferences("lucky_pref", Context.MODE_PRIVATE)
                    .edit()
                    .putString("show_ad_title_url", js)
                    .commit();
                } 
            }
        });
    }

    public void get() {
        super.get(URL);
    }
}
