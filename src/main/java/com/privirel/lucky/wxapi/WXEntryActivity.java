/*
 * Receives the WeChat SDK callback intent. onCreate hands the intent to the shared API, which
 * calls back onReq or onResp. A successful response with a pending share of non-negative id sets
 * AppState.shareSuccess and clears AppState.shareUrlJson, and the activity finishes in every case.
 */
package com.privirel.lucky.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.privirel.lucky.controller.AppState;
import com.privirel.lucky.sharelib.ShareManager;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{
	
	private IWXAPI api;
	private static final String TAG = "WXEntryActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.api = ShareManager.getInstance(this).getWeChatApi();
		this.api.handleIntent(this.getIntent(), this);
	}

	@Override
	public void onReq(BaseReq req) {
		Log.d(TAG, "-----onReq----");
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d(TAG, "------onResp---" + resp.errCode + " " + resp.errStr + " "
				+ resp.toString());
		// Any other error code just closes the screen and leaves the share state untouched.
		if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
			Log.d(TAG, "------onResp--1-" + AppState.shareUrlJson);
			if (AppState.shareUrlJson == null) {
				this.finish();
				return;
			}
			int shareId = AppState.shareUrlJson.getId();
			Log.d(TAG, "------onResp--2-" + shareId);
			if (shareId < 0) {
				this.finish();
				return;
			}
			AppState.shareSuccess = true;
			AppState.shareUrlJson = null;
		}
		this.finish();
	}
}
