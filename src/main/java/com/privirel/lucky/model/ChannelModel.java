/*
 * Fetches channel data with a cookie-bearing POST and hands the parsed ChannelBean to one
 * registered ChannelCallback. The HTTP callback first parses the response envelope and then its
 * data field. Every outcome, success or failure, goes through dispatchResult, so the listener
 * always runs on the main looper. The callback field never holds null, so dispatchResult needs no
 * check before calling it.
 */
package com.privirel.lucky.model;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.privirel.lucky.account.CookieUtils;
import com.privirel.lucky.actions.ChannelAction;
import com.privirel.lucky.actions.HttpActionFactory;
import com.privirel.lucky.actions.HttpCallback;
import com.privirel.lucky.m_bean.ChannelBean;
import com.privirel.lucky.m_json.ResponseJson;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class ChannelModel  {

    private Handler handler;
    private ChannelCallback callback = new ChannelCallback() {
        @Override
        public void onResult(int type, String content, ChannelBean channelBean) {
        }
    };
    /**
     * The action comes from the factory when the object is built, and a null result makes the
     * constructor throw.
     */
    private ChannelAction channelAction = (ChannelAction) HttpActionFactory.getInstance(HttpActionFactory.ChannelAction);

    public ChannelModel(){
        if(channelAction == null){
            throw new RuntimeException("reflect failed : channelAction is null");
        }
        // Bound to the main looper, so results posted from whatever thread runs the HTTP callback
        // reach the listener on the UI thread.
        handler = new Handler(Looper.getMainLooper());
    }

    public void loadChannel() {

        if(channelAction == null){
            channelAction = (ChannelAction) HttpActionFactory.getInstance(HttpActionFactory.ChannelAction);
        }
        channelAction.setHttpCallback(new HttpCallback() {
            @Override
            public void onFailure(Request request, IOException e) {
                super.onFailure(request, e);
                // Transport failures are reported with type -1 and a null bean, the same shape
                // used for parse errors below.
                dispatchResult(-1, "网络调用失败", null);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                super.onResponse(response);
                String responseString = response.body().string();
                Log.d("ChannelModel", "-----------" + responseString);
                try {
                    ResponseJson responseJson = JSON.parseObject(responseString, ResponseJson.class);
                    ChannelBean channelBean = JSON.parseObject(responseJson.getData(), ChannelBean.class);
                    // The server's own code and message are passed through as type and content, so
                    // a non-zero server code still reaches the listener through this path.
                    dispatchResult(responseJson.getCode(), responseJson.getMsg(), channelBean);
                } catch (Exception e) {
                    e.printStackTrace();
                    dispatchResult(-1, "网络调用失败", null);
                }
            }
        });
        Log.d("ChannelModel", "------initChannelTask-----");
        // The saved cookie is read on every call, so a login that happens after construction is
        // picked up.
        channelAction.setCookie(CookieUtils.getSavedCookie());
        channelAction.post();
    }

    public void setCallback(ChannelCallback callback) {
        // Null is swapped for a do-nothing listener, which keeps callback non-null for
        // dispatchResult.
        if (callback == null) {
            this.callback = new ChannelCallback() {
                @Override
                public void onResult(int type, String content, ChannelBean channelBean) {
                }
            };
        } else {
            this.callback = callback;
        }
    }

    private void dispatchResult(final int type, final String content, final ChannelBean channelBean) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(type, content , channelBean);
            }
        });
    }

    public interface ChannelCallback {
        void onResult(int type, String content, ChannelBean channelBean);
    }
}
