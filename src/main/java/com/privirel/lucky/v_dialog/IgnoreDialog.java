/*
 * Asks the user why a task is being skipped, sends that choice to the server through
 * IgnoreTaskAction, and reports the result to an IgnoreCallback. Pressing confirm shows the
 * waiting dialog, starts submit and closes this dialog. The HTTP answer is handled in the
 * HttpCallback methods and passed through uiHandler, where the callback runs and the waiting
 * dialog is closed. setIgnoreCallback must be called before confirm is pressed, since both answer
 * paths call the callback.
 */
package com.privirel.lucky.v_dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSON;
import com.privirel.lucky.R;
import com.privirel.lucky.account.EmulatorDetector;
import com.privirel.lucky.actions.HttpCallback;
import com.privirel.lucky.actions.IgnoreTaskAction;
import com.privirel.lucky.m_json.ResponseJson;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class IgnoreDialog extends Dialog {
    private static final String TAG = "IgnoreDialog";
    private Context mContext;
    private Resources res;
    private RadioGroup rg;
    private Button btCancel;
    private Button btConfirm;
    /**
     * appId and type are sent as given, and appId is echoed back to the callback only on success.
     */
    private int appId;
    private int type;
    private IgnoreCallback mCallback;
    private WaitingDialog mWaitingDlg;

    public interface IgnoreCallback {
        void ignoreOk(int appId, int code, String msg);
    }

    public void setIgnoreCallback(IgnoreCallback callback) {
        this.mCallback = callback;
    }

    public IgnoreDialog(Context context, int appId, int type) {
        super(context);
        mContext = context;
        res = context.getResources();
        View dlgView = LayoutInflater.from(context).inflate(R.layout.dlg_ignore, null);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(dlgView);

        Window window = getWindow();
        window.setBackgroundDrawableResource(R.drawable.radius_12);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = (int) res.getDimension(R.dimen.w_740px);
        lp.height = (int) res.getDimension(R.dimen.h_740px);
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);

        // Unlike ConfirmDialog, the back key and outside touches close this dialog without sending
        // any request.
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        mWaitingDlg = WaitingDialog.getInstance(mContext);
        this.appId = appId;
        this.type = type;
        rg = (RadioGroup) dlgView.findViewById(R.id.rg);
        btCancel = (Button) dlgView.findViewById(R.id.bt_cancel);
        btConfirm = (Button) dlgView.findViewById(R.id.bt_confirm);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.bt_confirm:
                        mWaitingDlg.show();
                        submit();
                        break;
                }
                // Both buttons close this dialog. On confirm the request is already under way, and
                // the waiting dialog stays up until an answer is posted back.
                IgnoreDialog.this.dismiss();
            }
        };
        btCancel.setOnClickListener(listener);
        btConfirm.setOnClickListener(listener);


    }

    public void submit() {
        // Maps the checked radio button to the reason code sent to the server: rb_0 gives 2, rb_1
        // gives 3, rb_2 gives 4 and rb_3 gives 1. With nothing checked the code stays 0.
        int reason = 0;
        switch (rg.getCheckedRadioButtonId()) {
            case R.id.rb_0:
                reason = 2;
                break;
            case R.id.rb_1:
                reason = 3;
                break;
            case R.id.rb_2:
                reason = 4;
                break;
            case R.id.rb_3:
                reason = 1;
                break;
        }
        IgnoreTaskAction action = new IgnoreTaskAction();
        action.setParams(appId, type, reason, EmulatorDetector.getDeviceInfo());
        action.setHttpCallback(new HttpCallback() {
            @Override
            public void onFailure(Request request, IOException e) {
                super.onFailure(request, e);
                Log.d(TAG,"---onError---");
                // Network failure is reported with appId -1 and code -1, through uiHandler too.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mCallback.ignoreOk(-1, -1, "请求异常,请检查网络!");
                        if (mWaitingDlg.isShowing()) {
                            mWaitingDlg.dismiss();
                        }
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                super.onResponse(response);
                try {
                    // Reads the whole body as a string and parses it into ResponseJson. A parse
                    // error or a null pointer here throws a RuntimeException, which the catch
                    // below turns into the failure path.
                    final ResponseJson json = JSON.parseObject(response.body().string(), ResponseJson.class);
                    Log.d(TAG,"---onResponse---"+json.getCode()+" "+json.getMsg());
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Code 0 is success and passes the real appId. Any other code passes
                            // appId -1 with the server's code and message, so callers can tell
                            // success apart by either value.
                            if (json.getCode() == 0) {
                                mCallback.ignoreOk(appId, 0, json.getMsg());
                            }else {
                                mCallback.ignoreOk(-1,json.getCode(), json.getMsg());
                            }
                            // On both answer paths the waiting dialog is closed only after the
                            // callback has run.
                            if (mWaitingDlg.isShowing()) {
                                mWaitingDlg.dismiss();
                            }
                        }
                    });
                } catch (RuntimeException e) {
                    // a body that is no JSON answer goes the failure way
                    e.printStackTrace();
                    onFailure(response.request(), new IOException(e));
                }
            }
        });
        action.post();
    }

    /**
     * Created by the field initializer while the dialog is being built, so it binds to the looper
     * of the constructing thread. The posted runnables run there rather than on the thread that
     * delivers the HTTP answer.
     */
    private Handler uiHandler = new Handler();
}
