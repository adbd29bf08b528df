/*
 * Runs the coin tab: a pull-to-refresh list of recommended tasks under a header row that shows a
 * deep-task count. One load round starts TaskController.startTask, whose result arrives in onInit,
 * and loadTasks, whose two AdTaskController requests answer normalCallback and deepCallback.
 * handleNormalTaskResult merges the recommended lists from onInit and normalCallback once both
 * have arrived. handleDeepTaskResult sums the deep counts from onInit and deepCallback. The loaded
 * and displayed flags accept one result per source per round, and resetState clears them before a
 * new round. Rounds start on resume, on unhide, on pull refresh and through the static refresher;
 * reloadSkipped makes the next automatic start stand down after a Refresher.reload.
 */
package com.privirel.lucky.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.freeduoba.DevInit;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.privirel.config.AppConfig;
import com.privirel.http.ApiUrls;
import com.privirel.lucky.R;
import com.privirel.lucky.adapter.CoinAdapter;
import com.privirel.lucky.controller.AdTaskController;
import com.privirel.lucky.controller.AppState;
import com.privirel.lucky.controller.TaskController;
import com.privirel.lucky.m_bean.AppBean;
import com.privirel.lucky.m_bean.TaskBean;
import com.privirel.lucky.m_json.AppJson;
import com.privirel.lucky.model.CacheConfig;
import com.privirel.lucky.v_activities.AdTaskDetailActivity;
import com.privirel.lucky.v_activities.SignTasksActivity;
import com.privirel.lucky.v_activities.SubWebActivity;
import com.privirel.lucky.v_activities.TaskDetailActivity;
import com.privirel.lucky.v_dialog.WaitingDialog;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 主页-金币Fragment
 */
public class CoinFragment extends Fragment implements View.OnClickListener, TaskController.TaskListener {
    /**
     * Replaced in every onCreateView by a Refresher bound to that instance, so outside callers
     * reach the fragment whose view was created most recently.
     */
    public static Refresher refresher;

    private RelativeLayout signTaskLayout;
    private TextView signTaskNum;
    private TextView emptyView;
    private ListView listView;
    private PullToRefreshListView refreshList;
    private View blankLine;
    private View headerView;
    private CoinAdapter taskAdapter;
    private TaskController taskLoader;

    private AdTaskController.AdCallback normalCallback;
    private AdTaskController.AdCallback deepCallback;
    private AdTaskController coinTaskLoader;
    /**
     * Holds the recommended list that arrived first in a round (it may be null) until the second
     * one comes in.
     */
    private List<AppBean> pendingApps;
    /**
     * Counts recommended results received this round; the merge runs when it reaches 2.
     */
    private int normalCount;
    private int deepCount;
    /**
     * Holds the first deep count of a round until the second arrives; a negative value later hides
     * the header row.
     */
    private int deepTotal;
    /**
     * normalLoaded and deepLoaded guard the AdTaskController callbacks, while normalDisplayed and
     * deepDisplayed guard onInit, so each source counts once per round.
     */
    private boolean normalLoaded;
    private boolean deepLoaded;
    private boolean normalDisplayed;
    private boolean deepDisplayed;
    private Map<String, Integer> counts = new HashMap<>();
    private WaitingDialog waitingDialog;
    /**
     * True from onAttach until onDetach; onInit drops any result that arrives while it is false.
     */
    private boolean attached;
    /**
     * Set by Refresher.reload; the next onResume or unhide clears it and skips its own load,
     * because a round has already started.
     */
    private boolean reloadSkipped = false;

    /**
     * 加载任务成功时的处理
     *
     * @param apps 推荐任务
     */
    private void handleNormalTaskResult(List<AppBean> apps) {
        Log.d("CoinFragment", "CoinFragment => handleNormalTaskResult: " + normalCount);
        // The first arrival of a round only stores its list; the second performs the merge.
        normalCount++;
        // 两个接口都返回后合并结果
        if (normalCount == 2) {
            // 暂存列表首条无广告类型时插入到最前，否则追加到末尾
            if (apps != null && pendingApps != null) {
                // Example: the second arrival has 5 apps and pendingApps has 3. If the first
                // pending app has an empty ad type, the 3 go in at index 0 and the list reads
                // pending 3 then 5; otherwise they go in at index 5.
                int position = apps.size();
                if (pendingApps.size() > 0 && TextUtils.isEmpty(pendingApps.get(0).getAdType())) {
                    position = 0;
                }
                // addAll changes the list object that the second source passed in, and that list
                // is then given to the adapter.
                apps.addAll(position, pendingApps);
            } else if (apps == null && pendingApps != null) {
                // If the second list is null, the first arrival's list is shown on its own. If
                // pendingApps is null, the second list is shown unchanged.
                apps = pendingApps;
            }

            if (apps == null || apps.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.INVISIBLE);
            }
            listView.setVisibility(View.VISIBLE);
            if (taskAdapter != null) {
                taskAdapter.setApps(apps);
                taskAdapter.notifyDataSetChanged();
                // The counter goes back to 0 so a later pair can merge again. The per-source
                // guards stay set until resetState runs.
                normalCount = 0;
            }
        } else {
            pendingApps = apps;
        }
    }

    /**
     * 重置任务数量标记
     */
    private void resetState() {
        // Clears every guard and counter, so the next result from each of the four sources is
        // taken as part of a new round. Called on pause, on hide, on pull refresh and in
        // Refresher.reload.
        deepDisplayed = false;
        normalDisplayed = false;
        normalLoaded = false;
        deepLoaded = false;
        normalCount = 0;
        deepCount = 0;
        deepTotal = 0;
    }

    /**
     * 合并两个接口返回的深度任务数量
     *
     * @param count 任务数量
     */
    private void handleDeepTaskResult(int count) {
        Log.d("CoinFragment", "CoinFragment => handleDeepTaskResult: " + count);
        // Uses the same two-arrival pattern as the recommended list: the first count is stored and
        // the second completes the sum.
        deepCount++;
        if (deepCount == 2) {
            // Example: the first count is 3 and the second is 4, so the row shows "(7)". If either
            // count is negative, the row and its spacer line are hidden.
            if (!(count < 0 || deepTotal < 0)) {
                int total = deepTotal + count;
                Log.d("CoinFragment", "CoinFragment => handleDeepTaskResult: " + total);
                signTaskLayout.setVisibility(View.VISIBLE);
                blankLine.setVisibility(View.VISIBLE);
                signTaskNum.setText("(" + total + ")");
            } else {
                signTaskLayout.setVisibility(View.GONE);
                blankLine.setVisibility(View.GONE);
            }
            // Only the sum is cleared here; deepCount stays at 2 until resetState runs.
            deepTotal = 0;
        } else {
            deepTotal += count;
        }
    }

    /**
     * 加载任务
     */
    private void loadTasks() {
        // Starts both AdTaskController requests, whose results arrive on normalCallback and
        // deepCallback. Each caller also starts the TaskController request that feeds onInit.
        coinTaskLoader.getAdList(1, 10, normalCallback);
        coinTaskLoader.getAdTaskList(deepCallback);
    }

    public void openSubWeb() {
        // Opens the login page, used whenever TaskController reports that tasks are not ready.
        Intent intent = new Intent(getActivity(), SubWebActivity.class);
        intent.putExtra("url", ApiUrls.loginUrl);
        intent.putExtra("from", "coin");
        startActivity(intent);
    }

    @Override
    public void onInit(final TaskBean bean, int code) {
        // Results that are null, or that arrive after onDetach, are ignored.
        if (bean == null || !attached) {
            return;
        }
        List<AppBean> apps = bean.getApps();
        Log.d("CoinFragment", "CoinFragment => initFinish: 推荐任务返回 " + (apps == null ? 0 : apps.size()));

        // All view and state updates for this result run on the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshList.onRefreshComplete();

                // 等待动画 dialog 消失
                Activity activity = getActivity();
                if (activity != null && !activity.isFinishing() &&
                        waitingDialog != null &&
                        waitingDialog.isShowing()) {
                    // Hides the waiting dialog shown by the resume, unhide or reload that started
                    // the round.
                    waitingDialog.dismiss();
                }

                // 自己的深度任务处理
                if (bean.getStatus() != TaskBean.STATUS_LOGIN_YES) {
                    // When not logged in, the row shows "(0)" and the deep sum is cleared.
                    // handleDeepTaskResult is not called, so onInit adds no deep arrival this
                    // round.
                    signTaskNum.setText("(0)");
                    deepTotal = 0;
                } else {
                    if (getActivity() != null) {
                        // The cached user id is passed to DevInit before the deep count is used.
                        DevInit.setCurrentUserID(getActivity(), String.valueOf(CacheConfig.getInstance().getUserId()));
                    }

                    int unfinishedNum = bean.getUnfinishedNum();
                    Log.d("CoinFragment", "CoinFragment => run: 自己的深度任务数量:" + unfinishedNum);
                    // deepDisplayed lets onInit add its count at most once per round.
                    if (!deepDisplayed) {
                        handleDeepTaskResult(unfinishedNum);
                        deepDisplayed = true;
                    }
                }

                // The distribution channel recorded in the analytics configuration decides the
                // early return below.
                String channel = AnalyticsConfig.getChannel(getActivity());
                // For these channels, unless AppConfig.controlEnabled is set, the method returns
                // before merging. The recommended tasks from this result then never reach the
                // list.
                if ("xiaomi".equals(channel) || "anzhi".equals(channel) || "huawei".equals(channel) || "yyh".equals(channel) || "lianxiang".equals(channel)) {
                    // 这些渠道不显示推荐任务UI
                    if (!AppConfig.controlEnabled) {
                        emptyView.setVisibility(View.VISIBLE);
                        return;
                    }
                }
                // handleNormalTaskResult may change this visibility again once both lists are in.
                emptyView.setVisibility(View.INVISIBLE);

                // The adapter offers its ignore option only for logged-in results.
                taskAdapter.setShowIgnore(bean.getStatus() == TaskBean.STATUS_LOGIN_YES);

                // 推荐任务处理
                List<AppBean> newApps = bean.getApps();
                // normalDisplayed lets onInit add its list at most once per round.
                if (!normalDisplayed) {
                    handleNormalTaskResult(newApps);
                    normalDisplayed = true;
                }
            }
        });
    }

    @Override
    public void onSignResult(int result) {

    }

    /**
     * 点击UI事件
     */
    @Override
    public void onClick(View v) {
        // Only the header's sign-task row is handled here.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.rl_sign_task:
                // When tasks are ready the sign-task list opens; otherwise the login page opens.
                if (taskLoader != null && taskLoader.isTaskReady()) {
                    intent.setClass(getActivity(), SignTasksActivity.class);
                    startActivity(intent);
                } else {
                    openSubWeb();
                }
                break;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d("CoinFragment", "CoinFragment => onActivityCreated: "+this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        Log.d("CoinFragment", "CoinFragment => onAttach: "+this);
        attached = true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("CoinFragment", "CoinFragment => onCreate: "+this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("CoinFragment", "CoinFragment => onCreateView: "+this);
        // New controllers and callbacks are built on every view creation, and this fragment
        // listens for the TaskController's results.
        taskLoader = new TaskController(getActivity());
        taskLoader.setListener(this);
        refresher = new CoinFragment.Refresher();

        // The dialog comes from WaitingDialog.getInstance and is shown before loads and dismissed
        // in onInit.
        waitingDialog = WaitingDialog.getInstance(getActivity());

        //显示任务数
        coinTaskLoader = new AdTaskController(getActivity());

        normalCallback = new AdTaskController.AdCallback() {
            @Override
            public void onSuccess(List<AppBean> apps, int result) {
                // Only the first ad list of a round is passed on to the merge.
                if (!normalLoaded) {
                    handleNormalTaskResult(apps);
                    normalLoaded = true;
                }
            }
        };

        deepCallback = new AdTaskController.AdCallback() {
            @Override
            public void onSuccess(List<AppBean> apps, int result) {
                // Only the size of the deep list matters; a null list counts as 0. For example, 4
                // apps add 4 to the header total.
                int count = 0;
                if (apps != null) {
                    count = apps.size();
                }

                if (!deepLoaded) {
                    handleDeepTaskResult(count);
                    deepLoaded = true;
                }
            }
        };

        View root = inflater.inflate(R.layout.fragment_coin, container, false);

        refreshList = (PullToRefreshListView) root.findViewById(R.id.pull_refresh_list);
        refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // State is reset before the three requests start, so their results are accepted as
                // a new round.
                resetState();
                taskLoader.startTask();
                loadTasks();
            }
        });

        listView = refreshList.getRefreshableView();
        listView.setSelector(android.R.color.transparent);

        headerView = inflater.inflate(R.layout.adapter_header_coin, null);
        signTaskLayout = (RelativeLayout) headerView.findViewById(R.id.rl_sign_task);
        signTaskNum = (TextView) headerView.findViewById(R.id.tv_sign_task_num);
        blankLine = headerView.findViewById(R.id.v_line_blank);
        emptyView = (TextView) root.findViewById(R.id.tv_task_no);
        signTaskLayout.setOnClickListener(this);

        // The header is added before setAdapter and marked non-selectable. Click positions include
        // the header, and parent.getItemAtPosition resolves them through the wrapping adapter.
        listView.addHeaderView(headerView, null, false);
        taskAdapter = new CoinAdapter(getActivity(), new ArrayList<AppBean>(), taskLoader, false, 1);
        listView.setAdapter(taskAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (taskLoader.isTaskReady()) {
                    // Writes -1 under "show" in lucky_pref before opening a task, as onStart does.
                    getActivity().getSharedPreferences("lucky_pref", Context.MODE_PRIVATE).edit().putInt("show", -1).commit();
                    AppBean app = (AppBean) parent.getItemAtPosition(position);
                    Intent intent = new Intent();
                    // An app with an empty ad type opens TaskDetailActivity with individual
                    // extras. Any other app opens AdTaskDetailActivity with the whole bean.
                    if (TextUtils.isEmpty(app.getAdType())) {
                        intent.setClass(getActivity(), TaskDetailActivity.class);
                        intent.putExtra("app_id", app.getAppId());
                        intent.putExtra("type", 1);
                        intent.putExtra("icon", app.getIconPath());
                        intent.putExtra("title", app.getName());
                        intent.putExtra("coin", app.getGold());
                        intent.putExtra("size", app.getSize());
                        // The task counts as over when its status is either the signed value or
                        // the task-over value.
                        intent.putExtra("extra_task_over", app.getStatus() == AppJson.STATUS_TASK_SIGN_YES || app.getStatus() == AppJson.STATUS_TASK_OVER);
                        intent.putExtra("extra_need_task_prompt", false);
                    } else {
                        intent.setClass(getActivity(), AdTaskDetailActivity.class);
                        intent.putExtra("extra_app", app);
                    }
                    startActivity(intent);
                } else {
                    openSubWeb();
                }
            }
        });
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.d("CoinFragment", "CoinFragment => onDestroy: "+this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        Log.d("CoinFragment", "CoinFragment => onDestroyView: "+this);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        Log.d("CoinFragment", "CoinFragment => onDetach: "+this);
        // From this point onInit ignores late results.
        attached = false;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Hiding clears the round state. Showing starts a new round unless a Refresher.reload
        // already did, in which case the flag is only consumed.
        if (hidden) {
            resetState();
        } else {
            if (!reloadSkipped) {
                //刷新UI
                Activity activity = getActivity();
                // The dialog is shown only when the activity is alive and the dialog is not
                // already showing.
                if (activity != null && !activity.isFinishing() && waitingDialog != null && !waitingDialog.isShowing()) {
                    waitingDialog.show();
                }
                taskLoader.startTask();
                loadTasks();
            } else {
                reloadSkipped = false;
            }
        }

        Log.d("CoinFragment", "CoinFragment => onHiddenChanged: "+this+","+hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the state here lets the next resume's results be accepted.
        resetState();

        Log.d("CoinFragment", "CoinFragment => onPause: "+this);
        MobclickAgent.onPageEnd("CoinScreen");
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.d("CoinFragment", "CoinFragment => onResume: "+this);
        //友盟统计
        MobclickAgent.onPageStart("CoinScreen");

        //默认刷新任务
        if (!reloadSkipped) {
            //刷新UI
            Activity activity = getActivity();
            // The same dialog condition as on unhide applies before the round starts.
            if (activity != null && !activity.isFinishing() && waitingDialog != null && !waitingDialog.isShowing()) {
                waitingDialog.show();
            }
            taskLoader.startTask();
            loadTasks();
        } else {
            // A Refresher.reload already started a round, so this resume only clears the flag.
            reloadSkipped = false;
        }

        if (AppState.refreshPending) {
            // The pending flag is simply cleared on each resume; nothing else here reacts to it.
            AppState.refreshPending = false;
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d("CoinFragment", "CoinFragment => onSaveInstanceState: "+this);
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("CoinFragment", "CoinFragment => onStart: "+this);
        SharedPreferences pref = getActivity().getSharedPreferences("lucky_pref", Context.MODE_PRIVATE);
        // Resets the "show" preference to -1 each time the fragment starts.
        pref.edit().putInt("show", -1).commit();
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d("CoinFragment", "CoinFragment => onStop: "+this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d("CoinFragment", "CoinFragment => onViewCreated: "+this);

    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        Log.d("CoinFragment", "CoinFragment => onViewStateRestored: "+this);
    }

    /**
     * Inner class tied to the fragment that created it, so reload acts on that instance's views
     * and controllers.
     */
    public class Refresher {
        public void reload() {
            // 等待动画
            Activity activity = getActivity();
            // The dialog is skipped while the fragment is hidden.
            if (activity != null && !activity.isFinishing() && !isHidden() && waitingDialog != null && !waitingDialog.isShowing()) {
                waitingDialog.show();
            }

            if (taskLoader != null) {
                // Stops the next onResume or unhide from starting a second round on top of this
                // one.
                reloadSkipped = true;
                // a new round, as on pull-to-refresh, so the results of this load are taken
                resetState();
                taskLoader.startTask();
                loadTasks();
            }
        }
    }
}
