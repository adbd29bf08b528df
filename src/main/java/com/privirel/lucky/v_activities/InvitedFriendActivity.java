/*
 * Shows the user's invite rewards and invite code, lets them share an invite link to WeChat or QQ,
 * copy the code, and enter someone else's code. onCreate opens the preferences and makes a
 * TaskController first, because initViews then paints any invite info cached under the
 * "invite_code" key and bindListeners wires taps that reach the controller. A network
 * InviteInfoAction then fetches fresh info; on a zero response code it replaces inviteInfo,
 * repaints through showInviteInfo and overwrites the cache. Entered codes go through
 * submitInviteCode to the TaskController, whose outcome comes back in onSignResult. The three
 * share methods read the link, title and description from the shared inviteInfo field.
 */
package com.privirel.lucky.v_activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.privirel.lucky.R;
import com.privirel.lucky.account.AppInstallChecker;
import com.privirel.lucky.actions.HttpCallback;
import com.privirel.lucky.actions.InviteInfoAction;
import com.privirel.lucky.controller.TaskController;
import com.privirel.lucky.m_bean.TaskBean;
import com.privirel.lucky.m_json.InviteInfoJson;
import com.privirel.lucky.m_json.ResponseJson;
import com.privirel.lucky.sharelib.BaseUiListener;
import com.privirel.lucky.sharelib.ShareManager;
import com.privirel.widget.ToastUtil;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;

public class InvitedFriendActivity extends Activity implements View.OnClickListener, TaskController.TaskListener{

    private ImageView backButton;
    private TextView titleText;
    private RelativeLayout titleBar;

    private TextView goldText;
    private TextView totalGoldText;
    private TextView totalNumText;

    private TextView codeText;

    private LinearLayout codeLayout;
    private EditText codeEdit;
    private Button commitButton;

    private Resources resources;
    private SharedPreferences prefs;

    /**
     * Last invite info shown, from the cache or the server; null until one of them supplies it,
     * and the three share methods read it.
     */
    private InviteInfoJson inviteInfo;
    /**
     * Sends an entered invite code through signIn; its answer arrives through the TaskListener
     * methods this class implements.
     */
    private TaskController inviteSubmitter;

    /**
     * Fills the counters and code text from one info object and swaps the "$coin$" placeholder in
     * the hint for the invite reward, so a reward of 50 turns the placeholder into "50". The code
     * entry row is hidden when getInvited() is true and shown otherwise.
     */
    private void showInviteInfo(InviteInfoJson entity) {
        goldText.setText(entity.getInvite_gold() + "");
        totalGoldText.setText(entity.getGold() + "");
        totalNumText.setText(entity.getNum() + "");
        codeText.setText(entity.getInvite_code());

        String hint=resources.getString(R.string.et_hint_invite_code).replace("$coin$", ""+entity.getInvite_gold());
        codeEdit.setHint(hint);
        if(entity.getInvited()) {
            codeLayout.setVisibility(View.GONE);
        }else {
            codeLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Must run after prefs and resources are set in onCreate, because its last step reads the
     * cache and showInviteInfo reads resources.
     */
    private void initViews() {
        goldText = (TextView) findViewById(R.id.tv_gold);
        totalGoldText = (TextView) findViewById(R.id.tv_total_gold);
        totalNumText = (TextView) findViewById(R.id.tv_total_num);
        codeText = (TextView) findViewById(R.id.tv_code);

        titleBar = (RelativeLayout) findViewById(R.id.rl_title);
        titleText = (TextView) findViewById(R.id.tv_title);
        backButton = (ImageView) findViewById(R.id.iv_back);
        titleBar.setBackgroundResource(R.drawable.cl_d_title_bar_sub);
        titleText.setText(R.string.tx_invite_title);
        titleText.setTextColor(getResources().getColor(android.R.color.black));
        backButton.setVisibility(View.VISIBLE);
        codeLayout = (LinearLayout) findViewById(R.id.ll_invite_code);
        codeEdit = (EditText) findViewById(R.id.et_invite_code);
        commitButton = (Button) findViewById(R.id.bt_invite_code_commit);

        // Show the cached invite info until the server answers
        String inviteInfoString = prefs.getString("invite_code", "");
        if (!TextUtils.isEmpty(inviteInfoString)) {
            // Parsed with fastjson into the same type the server answer yields, so showInviteInfo
            // handles either source the same way.
            inviteInfo = JSON.parseObject(inviteInfoString, InviteInfoJson.class);
            showInviteInfo(inviteInfo);
        }
    }

    /**
     * Must run after initViews, since commitButton, totalNumText and codeEdit are set there; both
     * tv_total_num and tv_total_num_ lead to the same onClick case.
     */
    private void bindListeners() {
        findViewById(R.id.tv_wx_friend).setOnClickListener(this);
        findViewById(R.id.tv_wx_circle).setOnClickListener(this);
        findViewById(R.id.tv_qq_friend).setOnClickListener(this);
        findViewById(R.id.btn_copy).setOnClickListener(this);
        findViewById(R.id.tv_rule_more).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);

        commitButton.setOnClickListener(this);
        totalNumText.setOnClickListener(this);
        findViewById(R.id.tv_total_num_).setOnClickListener(this);
        
        codeEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v,int actionId,KeyEvent event) {
                if(actionId==EditorInfo.IME_ACTION_DONE) {
                    submitInviteCode();
                }
                // Returning false lets the default handling of the Done key go on after the code
                // is submitted.
                return false;
            }
        });
    }

    /**
     * TargetApi allows the newer clipboard calls to compile without a lint error; the runtime
     * version check below keeps them from running below Honeycomb.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void copyInviteCode() {
        // Copies the code as currently displayed, so an empty codeText, before cache or server has
        // filled it, only gets a toast.
        String code = codeText.getText().toString();
        if (TextUtils.isEmpty(code)) {
        	showToast("邀请码为空，不能复制");
        } else {            
            // Below API 11 the android.text ClipboardManager is used with plain text; from API 11
            // the android.content one takes a ClipData carrying a label and the text.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(code);                
            } else {
                android.content.ClipboardManager clipboard=(android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("codel", code);
                clipboard.setPrimaryClip(clip);     
            }
            showToast("内容已复制到剪切板");
        }
    }
    
    private void openInvitedList() {
        Intent intent = new Intent(this, InvitedListActivity.class);
        startActivity(intent);
    }

    private void openInviteRule() {
        Intent intent = new Intent(this, InviteRuleActivity.class);
        startActivity(intent);
    }
    
    /**
     * Checks locally before any request: an empty field and non-digit text such as "12a" each get
     * a toast, and only all-digit input like "1234" reaches inviteSubmitter.signIn. Empty is
     * tested first because TextUtils.isDigitsOnly returns true for an empty string.
     */
    public void submitInviteCode() {
        String codeString = codeEdit.getText().toString();
        if (TextUtils.isEmpty(codeString)) {
            ToastUtil.showToastRes(this, R.string.toast_invite_code_empty, 3000);
        } else if (!TextUtils.isDigitsOnly(codeString)){
            ToastUtil.showToastRes(this, R.string.toast_invite_commit, 3000);
        } else {
            inviteSubmitter.signIn(codeString);
        }
    }
    
    /**
     * The toast is posted through runOnUiThread so it works whichever thread TaskController calls
     * back on. Results 0, 3 and 5 each pick their own string resource; any other value falls back
     * to toast_invite_commit, the same message shown for non-digit input.
     */
    @Override
    public void onSignResult(final int result) {
        runOnUiThread(new Runnable() {        
            @Override
            public void run() {
                if(result==0){
                    ToastUtil.showToastRes(InvitedFriendActivity.this, R.string.toast_invite_commit_ok, 3000);
                } else if (result==3){
                    ToastUtil.showToastRes(InvitedFriendActivity.this, R.string.toast_invited, 3000);
                } else if (result==5){
                    ToastUtil.showToastRes(InvitedFriendActivity.this, R.string.toast_invited_self, 3000);
                } else {
                    ToastUtil.showToastRes(InvitedFriendActivity.this, R.string.toast_invite_commit, 3000);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_0);
        // prefs must exist before initViews, which reads the cached invite info from this file.
        prefs = getSharedPreferences("lucky_pref", Context.MODE_PRIVATE);
        resources = getResources();

        // Created and given this listener before bindListeners, since the commit button and the
        // Done key both call submitInviteCode, which uses it.
        inviteSubmitter = new TaskController(this);
        inviteSubmitter.setListener(this);
        initViews();
        bindListeners();

        InviteInfoAction action = new InviteInfoAction();
        action.setHttpCallback(new HttpCallback() {
            @Override
            public void onFailure(Request request, IOException e) {
                super.onFailure(request, e);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(InvitedFriendActivity.this, "", 1);
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                super.onResponse(response);
                String responseStr = response.body().string();
                try {
                    final ResponseJson responseJson = JSON.parseObject(responseStr, ResponseJson.class);
                    // read here, so an answer that can't be read goes to the catch and not to the UI thread
                    final InviteInfoJson info = responseJson.getCode() == 0 ? JSON.parseObject(responseJson.getData(), InviteInfoJson.class) : null;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A nonzero response code leaves info null, so the screen keeps what
                            // it shows and only a toast appears.
                            if (info != null) {
                                String data = responseJson.getData();
                                Log.d("---", "---------" + data);
                                inviteInfo = info;
                                showInviteInfo(inviteInfo);
                                // Stores the raw data string under "invite_code", the key
                                // initViews reads, so the next launch starts from this answer;
                                // commit() writes synchronously.
                                prefs.edit().putString("invite_code", data).commit();
                            } else {
                                ToastUtil.showToast(InvitedFriendActivity.this, "", 1);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    // Wraps the parse error in an IOException so it takes the onFailure path and
                    // shows the same toast.
                    onFailure(response.request(), new IOException(e));
                }

            }
        });
        // Sends the request; meanwhile the views already show any cached info.
        action.post();
    }

    public void showToast(String msg) {
        ToastUtil.showToast(this, msg, Toast.LENGTH_SHORT);
    }

    /**
     * Checks for WeChat through ShareManager and shares the link, title and description from
     * inviteInfo with the bundled share icon; inScaled false decodes the icon at its stored pixel
     * size instead of scaling it for screen density.
     */
    public void shareToWxFriend() {
        ShareManager shareManager = ShareManager.getInstance(this);
        if (shareManager.isWeChatInstalled()) {
            BitmapFactory.Options options=new BitmapFactory.Options();
            options.inScaled=false;
            shareManager.shareToWeChat(inviteInfo.getUrl(), inviteInfo.getTitle(), inviteInfo.getDesc(), BitmapFactory.decodeResource(resources, R.drawable.ic_launcher_share,options));
        } else {
            ToastUtil.showToastRes(this, R.string.tx_no_wx, Toast.LENGTH_LONG);
        }
    }

    /**
     * Same steps as shareToWxFriend, but sent through shareToWeChatTimeline.
     */
    public void shareToWxCircle() {
        ShareManager shareManager = ShareManager.getInstance(this);
        if (shareManager.isWeChatInstalled()) {
            BitmapFactory.Options options=new BitmapFactory.Options();
            options.inScaled=false;
            shareManager.shareToWeChatTimeline(inviteInfo.getUrl(), inviteInfo.getTitle(), inviteInfo.getDesc(), BitmapFactory.decodeResource(resources, R.drawable.ic_launcher_share,options));
        } else {
            ToastUtil.showToastRes(this, R.string.tx_no_wx, Toast.LENGTH_LONG);
        }
    }

    /**
     * Unlike the WeChat methods, the install check goes through AppInstallChecker and the image is
     * passed as a remote URL instead of a decoded bitmap, together with a new BaseUiListener.
     */
    public void shareToQq() {
        if (AppInstallChecker.isQQInstalled()) {
            ShareManager shareManager = ShareManager.getInstance(this);
            shareManager.shareToQQ(inviteInfo.getUrl(), inviteInfo.getTitle(), inviteInfo.getDesc(), "http://static.example/client/images/logo-350.png",new BaseUiListener());
        } else {
            ToastUtil.showToastRes(this, R.string.tx_no_qq, Toast.LENGTH_LONG);
        }
    }

    /**
     * Dispatches by view id; only the WeChat friend, copy and invited-list taps log an analytics
     * event before acting.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_wx_friend:
                MobclickAgent.onEvent(this, "invite_friend", "立即邀请好友");
                shareToWxFriend();
                break;
            case R.id.tv_wx_circle:
                shareToWxCircle();
                break;
            case R.id.tv_qq_friend:
                shareToQq();
                break;
            case R.id.btn_copy:
                MobclickAgent.onEvent(this, "copy_invite_code", "");
                copyInviteCode();
                break;
            case R.id.tv_total_num:
            case R.id.tv_total_num_:
                MobclickAgent.onEvent(this, "invite_detail", "");
                openInvitedList();
                break;
            case R.id.tv_rule_more:
                openInviteRule();
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.bt_invite_code_commit:
                submitInviteCode();
                break;
        }

    }

    /**
     * Left empty: this screen only reacts to onSignResult.
     */
    @Override
    public void onInit(TaskBean task, int code) {
        
    }

}
