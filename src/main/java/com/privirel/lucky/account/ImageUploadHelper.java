/*
 * Connects page JavaScript to native actions. The constructor registers a JsCallJava bridge on the
 * WebView, and onCall runs each requested action on the UI thread. For photos, prepare records the
 * form fields and the upload type, the host forwards camera, gallery and crop results to
 * onActivityResult, avatars pass through a crop first, and upload hands the file to a new
 * UploadController. The listener methods close the waiting UI and report to the page by loading a
 * javascript: URL, so each upload sends the state and fields from the last takePhoto or
 * selectPhoto call.
 */
package com.privirel.lucky.account;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.privirel.common.JsCallJava;
import com.privirel.gallery.PhotoCropper;
import com.privirel.gallery.PhotoPicker;
import com.privirel.http.FormField;
import com.privirel.lucky.controller.UploadController;
import com.privirel.lucky.paylib.PayHelper;
import com.privirel.lucky.paylib.PayPlatform;
import com.privirel.lucky.paylib.PayResultCallback;
import com.privirel.lucky.v_activities.AboutUsActivity;
import com.privirel.lucky.v_activities.SubWebActivity;
import com.privirel.lucky.v_dialog.WaitingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 给网页注册JS桥（callAndroid），处理拍照/选图上传、关于我们、支付和返回。
 * 状态0为头像（裁剪后上传到头像接口），1为晒单图片（上传到晒单接口）。
 */
public class ImageUploadHelper implements JsCallJava.CallMethodListener, UploadController.UploadListener {

    /**
     * Request codes used with startActivityForResult; the crop result arrives with code 2.
     */
    public static final int REQUEST_CAMERA = 0;
    public static final int REQUEST_GALLERY = 1;

    private Activity activity;
    private WaitingDialog waitingDialog;
    private WebView webView;
    private PhotoPicker picker;
    /**
     * Set by prepare and passed to UploadController as the upload type, so it must be set before
     * upload runs.
     */
    private int state = 0;
    /**
     * Reused for each request; prepare clears it first.
     */
    private List<FormField> fields = new ArrayList<>();

    public ImageUploadHelper(Activity activity, WaitingDialog waitingDialog, WebView webView) {
        this.activity = activity;
        this.waitingDialog = waitingDialog;
        this.webView = webView;
        this.picker = new PhotoPicker(activity, "photo.jpg");
        // Registered in the constructor so the page can call the bridge under JsCallJava.ALIAS as
        // soon as it loads.
        webView.addJavascriptInterface(new JsCallJava(activity, this), JsCallJava.ALIAS);
    }

    @Override
    public void onCall(final JsCallJava.CallMethod method, final Object... args) {
        // Bridge methods are called on a WebView background thread, while starting activities and
        // touching views need the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (method) {
                    case takePhoto:
                        prepare(args);
                        activity.startActivityForResult(picker.createCaptureIntent(), REQUEST_CAMERA);
                        break;
                    case selectPhoto:
                        prepare(args);
                        Intent pick = new Intent(Intent.ACTION_PICK);
                        pick.setType("image/*");
                        activity.startActivityForResult(pick, REQUEST_GALLERY);
                        break;
                    case aboutus:
                        activity.startActivity(new Intent(activity, AboutUsActivity.class));
                        break;
                    case iAppPay:
                        // args[0] is the payment payload; the result goes back to the page
                        // function payResult(code, info).
                        PayHelper.singleton(activity).pay(PayPlatform.IAPP, (String) args[0], new PayResultCallback() {
                            @Override
                            public void onPayResult(int resultCode, String resultInfo) {
                                callPage("payResult", resultCode, resultInfo);
                            }
                        });
                        break;
                    case back:
                        // SubWebActivity uses its own back navigation; other activities use the
                        // default back handling.
                        if (activity instanceof SubWebActivity) {
                            ((SubWebActivity) activity).navigateBack();
                        } else {
                            activity.onBackPressed();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * takePhoto/selectPhoto(imgUrl, taskId, fileKey)：没有taskId时是头像
     */
    private void prepare(Object[] args) {
        // args must hold at least three strings. An empty or null taskId means avatar: ("u", "",
        // "k") gives state 0, and ("u", "12", "k") gives 1.
        String taskId = (String) args[1];
        state = TextUtils.isEmpty(taskId) ? 0 : 1;
        // Cleared so that fields from an earlier request do not pile up.
        fields.clear();
        addField("img_url", (String) args[0]);
        addField("task_id", taskId);
        addField("file_key", (String) args[2]);
    }

    private void addField(String name, String value) {
        FormField field = new FormField();
        field.setName(name);
        field.setValue(value);
        fields.add(field);
    }

    /**
     * photoPath holds the camera or gallery image; imagePath holds the output path returned by
     * startCropActivity.
     */
    private String photoPath;
    private String imagePath;

    /**
     * 拍照、选图和裁剪的结果（由启动它们的Activity转交）
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results other than RESULT_OK are ignored.
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    // Request codes: 0 takes the picker's own path, 1 resolves the path from the
                    // returned intent, 2 is the crop result. Any other code keeps the earlier
                    // photoPath.
                    case REQUEST_CAMERA:
                        photoPath = picker.getImagePath();
                        break;
                    case REQUEST_GALLERY:
                        photoPath = PhotoPicker.resolveImagePath(activity, data);
                        break;
                    case 2:
                        // A crop that returned an output path uploads that file; otherwise
                        // photoPath is cropped to a square by PhotoCropper.cropToSquare and the
                        // result is uploaded.
                        if (imagePath != null) {
                            upload(imagePath);
                        } else
                            upload(PhotoCropper.cropToSquare(photoPath, null));
                        // Returns so a crop result is not sent back into another crop.
                        return;
                }
                // Only avatars (state 0) go through the crop; other photos upload as they are.
                if (state == 0) {
                    Uri uri;
                    // A file URI from photoPath is used when the result carries no data URI.
                    if (data == null || data.getData() == null)
                        uri = Uri.fromFile(new File(photoPath));
                    else
                        uri = data.getData();
                    // The crop reports back with request code 2 and a 200 by 200 size.
                    imagePath = PhotoCropper.startCropActivity(activity, uri, 200, 200, 2);
                } else {
                    upload(photoPath);
                }
                break;
        }
    }

    public void upload(String path) {
        // A null path, for example when no gallery path could be resolved, starts nothing, so no
        // dialog is left open.
        if (path == null) {
            return;
        }
        waitingDialog.show();
        if (activity instanceof SubWebActivity) {
            ((SubWebActivity) activity).showProgress();
        }
        // A new controller is built for each upload and carries the current state.
        UploadController controller = new UploadController(state);
        controller.setListener(this);
        controller.upload(new File(path), fields.toArray(new FormField[0]));
    }

    @Override
    public void onProgress(int uploadType, List<File> files, File file, long progress, long total, boolean failed) {
        if (failed) {
            // On failure the waiting UI closes and the page gets uploadResult(-1, "").
            finish();
            callPage("uploadResult", -1, "");
        } else if (activity instanceof SubWebActivity) {
            ((SubWebActivity) activity).setUploadProgress((int) (progress * 100 / total));
        }
    }

    @Override
    public void onSuccess(int uploadType, String json) {
        finish();
        // On success the page gets uploadResult(0, json) with the server reply.
        callPage("uploadResult", 0, json);
    }

    private void finish() {
        // Dismisses only when showing, so calling finish more than once does nothing extra.
        if (waitingDialog.isShowing()) {
            waitingDialog.dismiss();
        }
        if (activity instanceof SubWebActivity) {
            ((SubWebActivity) activity).hideProgress();
        }
    }

    private void callPage(String function, int code, String data) {
        // JSON.toJSONString quotes and escapes data, so it goes in as a JavaScript string literal:
        // callPage("uploadResult", 0, "ok") loads javascript:uploadResult(0,"ok").
        webView.loadUrl("javascript:" + function + "(" + code + "," + JSON.toJSONString(data) + ")");
    }
}
