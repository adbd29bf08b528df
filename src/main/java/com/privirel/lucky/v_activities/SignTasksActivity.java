/*
 * Shows the sign-in task list, built from two sources: TaskController sign tasks and
 * AdTaskController ad tasks. Both loaders fire on each resume and each pull-to-refresh, and each
 * delivers through its own callback into mergeAppList. mergeAppList stores whichever list arrives
 * first and combines the pair when the second arrives. The flags listMerged and resultHandled let
 * each source contribute once per round. onPause and onRefresh clear those flags. Tapping a row
 * either starts an SDK download task or opens TaskDetailActivity, and a successful download
 * triggers requestChannelGold to show the gold earned.
 */
package com.privirel.lucky.v_activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.freeduoba.AdType;
import com.freeduoba.DevInit;
import com.freeduoba.OnAddPointsListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.privirel.lucky.R;
import com.privirel.lucky.account.CookieUtils;
import com.privirel.lucky.actions.AdMessageAction;
import com.privirel.lucky.actions.HttpCallback;
import com.privirel.lucky.adapter.CoinAdapter;
import com.privirel.lucky.controller.AdTaskController;
import com.privirel.lucky.controller.TaskController;
import com.privirel.lucky.m_bean.AppBean;
import com.privirel.lucky.m_bean.ChannelMessage;
import com.privirel.lucky.m_json.AppJson;
import com.privirel.lucky.m_json.ResponseJson;
import com.privirel.widget.ToastUtil;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SignTasksActivity extends Activity implements TaskController.DataListener {
    private ImageView backButton;

    private RelativeLayout titleBar;

    private TextView titleView;

    private Resources resources;

    private ListView listView;

    private PullToRefreshListView refreshList;

    private CoinAdapter adapter;

    /**
     * Loads sign tasks and reports them through onData, the DataListener this activity registers
     * in onCreate.
     */
    private TaskController taskLoader;

    /**
     * Loads ad tasks and reports them through an AdCallback passed on each request.
     */
    private AdTaskController appLoader;

    /**
     * Counts list deliveries in the current round; it goes back to 0 only after the second
     * delivery has been merged.
     */
    private int mergeCount;

    /**
     * Holds the first-arriving list of a round until the second arrives.
     */
    private List<AppBean> appList;

    /**
     * Set once the TaskController result of a round has been merged, so a repeat onData in the
     * same round is ignored.
     */
    private boolean listMerged;

    /**
     * Asks the server for the channel gold tied to orderId, sending the saved cookie, and shows
     * the gold of the first returned ChannelMessage as a toast.
     */
    private void requestChannelGold(String orderId) {
        AdMessageAction action = new AdMessageAction();
        action.setParams(orderId);
        action.setCookie(CookieUtils.getSavedCookie());
        action.setHttpCallback(new HttpCallback() {
            @Override
            public void onFailure(Request request, IOException e) {
                super.onFailure(request, e);
                Log.d("SignTasksActivity", "");
            }

            @Override
            public void onResponse(Response response) throws IOException {
                super.onResponse(response);
                try {
                    // Parse or network exceptions from here on fall to the catch below and are
                    // only printed, so the user sees nothing.
                    ResponseJson respJson = JSON.parseObject(response.body().string(), ResponseJson.class);
                    if (respJson.getCode() == 0) {
                        String content = respJson.getData();
                        List<ChannelMessage> list = JSON.parseArray(content, ChannelMessage.class);
                        if (list != null && list.size() > 0) {
                            final ChannelMessage message = list.get(0);
                            // The toast is posted through runOnUiThread so it shows on the main
                            // thread, whichever thread delivers onResponse.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showToast(SignTasksActivity.this, message.getGold(), 1);
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        action.get();
    }

    /**
     * Merges the two task lists once both loaders have delivered their results.
     */
    private void mergeAppList(List<AppBean> list) {
        // The first call of a round only stores its list (else branch). The second merges it with
        // the stored one, whichever loader arrived first.
        mergeCount++;
        if (mergeCount == 2) {
            List<AppBean> newList = list;
            if (list != null && appList != null) {
                int mergePosition = list.size();
                // An empty task type on the stored list's first item puts the stored list in
                // front; otherwise it is appended. Example: stored 3 items with empty type and
                // incoming 2 sign tasks gives 5 items with the 3 first. Stored items with type "1"
                // would go after position 2.
                if ((appList.size() > 0) && TextUtils.isEmpty(appList.get(0).getTaskType())) {
                    mergePosition = 0;
                }
                // This inserts into the incoming list itself, so the adapter receives that same
                // list object.
                list.addAll(mergePosition, appList);
            } else if (list == null && appList != null) {
                newList = appList;
            }
            if (adapter != null) {
                adapter.setApps(newList);
                adapter.notifyDataSetChanged();
            }
            mergeCount = 0;
        }else {
            appList = list;
        }
    }

    @Override
    public void onData(final List<AppBean> list, final int code, final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Stops the refresh spinner for every delivery, including errors.
                refreshList.onRefreshComplete();
                if (code != 0) {
                    ToastUtil.showToast(SignTasksActivity.this, msg, 1);
                }
                if (!listMerged){
                    // The list is merged even when code is non-zero, so a failed load still
                    // completes the round, possibly with a null list.
                    mergeAppList(list);
                    listMerged = true;
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_tasks);
        appLoader = new AdTaskController(this);
        resources = this.getResources();
        titleBar = (RelativeLayout) findViewById(R.id.rl_title_bar);
        backButton = (ImageView) findViewById(R.id.iv_back);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleBar.setBackgroundColor(getResources().getColor(R.color.cl_title_bar_sub));
        backButton.setVisibility(View.VISIBLE);
        titleView.setText(R.string.tx_sign_task);
        titleView.setTextColor(Color.parseColor("#333333"));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        refreshList = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Clears both per-round guards before reloading, so each loader's next result is
                // merged again.
                resultHandled = false;
                listMerged = false;
                taskLoader.loadSignTasks();
                appLoader.getAdTaskList(new AdTaskController.AdCallback() {

                    @Override
                    public void onSuccess(List<AppBean> list, int result) {
                        if (!resultHandled) {
                            mergeAppList(list);
                            resultHandled = true;
                        }
                    }
                });
            }
        });
        taskLoader = new TaskController(this);
        taskLoader.setDataListener(this);
        listView = refreshList.getRefreshableView();
        listView.setSelector(android.R.color.transparent);
        // Starts with an empty list; rows appear only after both loaders have delivered and
        // mergeAppList has run.
        adapter = new CoinAdapter(this, new ArrayList<AppBean>(), taskLoader, false, 2);
        adapter.setShowIgnore(true);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SharedPreferences sharedPreferences = getSharedPreferences("lucky_pref", Activity.MODE_PRIVATE);
                // Writes -1 under "show" on every tap, the same as onResume does.
                sharedPreferences.edit().putInt("show", -1).commit();
                AppBean app = (AppBean) parent.getItemAtPosition(position);
                // Rows with a task id are SDK tasks, and rows without one open the detail screen.
                if (!TextUtils.isEmpty(app.getTaskId())) {
                    // Only a dateDiff of 0 lets the task start; any other value shows the
                    // not-started message.
                    if (app.getDateDiff() == 0) {
                        // The sign-task type is the default, so a task type outside "0", "1" and
                        // "2" is treated as a sign task.
                        AdType adtype = AdType.ADSIGNTASKLIST;
                        String taskType = app.getTaskType();
                        if ("0".equals(taskType)) {
                            adtype = AdType.ADSIGNTASKLIST;
                        } else if ("1".equals(taskType)) {
                            adtype = AdType.ADTIMETASKLIST;
                        } else if ("2".equals(taskType)) {
                            adtype = AdType.ADINSTALLTASKLIST;
                        }
                        Log.d("SignTasksActivity", "TaskDetailActivity -> onClick: " + app.getTaskId() + "," + adtype);
                        DevInit.download(SignTasksActivity.this, app.getTaskId(), adtype, new OnAddPointsListener() {
                            @Override
                            public void addPointsSucceeded(String s, String s1, int i) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.showToast(SignTasksActivity.this, "",
                                                3000);
                                        // After the SDK reports points, the server is asked for
                                        // the gold amount so the second toast can show it.
                                        requestChannelGold("dl");
                                    }
                                });
                            }

                            @Override
                            public void addPointsFailed(String s) {

                            }
                        });

                    } else {
                        ToastUtil.showToastRes(SignTasksActivity.this, R.string.tx_task_no_start, 3000);
                    }
                } else {
                    Intent intent = new Intent(SignTasksActivity.this, TaskDetailActivity.class);
                    intent.putExtra("app_id", app.getAppId());
                    intent.putExtra("type", 2);
                    intent.putExtra("icon", app.getIconPath());
                    intent.putExtra("title", app.getName());
                    intent.putExtra("coin", app.getGold());
                    intent.putExtra("size", app.getSize());
                    intent.putExtra("extra_app", app);
                    intent.putExtra("extra_need_task_prompt", false);
                    // The task counts as over when the status is either sign-yes or task-over.
                    intent.putExtra("extra_task_over", app.getStatus() == AppJson.STATUS_TASK_SIGN_YES || app.getStatus() == AppJson.STATUS_TASK_OVER);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Set once the AdTaskController result of a round has been merged, so repeated callbacks in
     * that round are ignored.
     */
    private boolean resultHandled = false;

    @Override
    protected void onPause() {
        super.onPause();
        // Resetting here lets the reload in the next onResume merge fresh results from both
        // sources.
        resultHandled = false;
        listMerged = false;

    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences sharedPreferences = getSharedPreferences("lucky_pref", Activity.MODE_PRIVATE);
        sharedPreferences.edit().putInt("show", -1).commit();
        // Both loaders start on every resume, so returning from a detail or download screen
        // refreshes the list.
        taskLoader.loadSignTasks();
        appLoader.getAdTaskList(new AdTaskController.AdCallback() {

            @Override
            public void onSuccess(List<AppBean> list, int result) {
                if (!resultHandled) {
                    mergeAppList(list);
                    resultHandled = true;
                }
            }
        });
        requestChannelGold("dl");
    }
}
