/*
 * Static entry points that start point-balance threads and the SDK's setup. getCheckIntegral,
 * getAddIntegral and getMinusIntegral store a mode in the shared static integralMode (0 check, 1
 * add, 2 minus) before starting an IntegralThread, rather than passing the mode to the thread.
 * showList first checks usage access where DialogViews says it is needed and shows a settings
 * prompt if no usage stats come back; otherwise initAdList saves AppCode and Other, clears Token
 * and launches InitActivity.
 */
package com.android.main.core;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.main.api.IntegralTask;
import com.android.main.sdk.InitActivity;

import java.util.List;

public class DataInit {

    private static String alertTitle = "您的设备可能存在获取不到的情况，请在设置页面中找到应用对应的开关并打开";
    private static String alertButtonText = "马上打开";

    private static SharedPreferences prefs;
    /**
     * Created when the class loads, so it binds to the Looper of whichever thread first touches
     * DataInit.
     */
    static Handler handler = new Handler();

    private static AlertDialog mAlertDialog;

    private static IntegralTask pThead;
    static int integralMode;

    /**
     * Linear scan comparing each running service's class name with name; an empty list gives
     * false.
     */
    private static boolean isServiceRunning(List<ActivityManager.RunningServiceInfo> services, String name) {
        boolean isStart = false;
        for (int i = 0; i < services.size(); i++) {
            if (name.equals(services.get(i).service.getClassName())) {
                isStart = true;
                break;
            }
        }
        return isStart;
    }

    /**
     * 获取积分
     * @param context
     */
    public static void getCheckIntegral(Activity context) {
        integralMode = 0;
        new IntegralThread(context).start();
    }
    public static void getAddIntegral(Activity context, String mcode) {
        try {
            // mcode.equals("") runs before the null check, so null throws and reaches the catch,
            // which reports (-1, "0") just as "", "0", "-5" or "abc" do; only a strictly positive
            // integer starts a thread. context must implement IntegralInterface.
            if (mcode.equals("") || mcode == null || Integer.valueOf(mcode) <= 0) {
                ((IntegralInterface) context).getCheckIntegral(-1, "0");
            } else {
                integralMode = 1;
                new IntegralThread(context, mcode).start();
            }
        } catch (Exception e) {
            ((IntegralInterface) context).getCheckIntegral(-1, "0");
        }
    }

    public static void getMinusIntegral(Activity context, String mcode) {
        try {
            // Same validation as getAddIntegral, but failures are reported through
            // getMinusIntegral.
            if (mcode.equals("") || mcode == null || Integer.valueOf(mcode) <= 0) {
                ((IntegralInterface) context).getMinusIntegral(-1, "0");
            } else {
                integralMode = 2;
                new IntegralThread(context, mcode).start();
            }
        } catch (Exception e) {
            ((IntegralInterface) context).getMinusIntegral(-1, "0");
        }
    }

    /**
     * 初始化(不获取积分)
     */
    private static void initAdList(Context context, String adsCode, String other) {

        // A null or empty code only shows a toast; nothing is stored and no activity starts.
        if (adsCode == null || adsCode.equals("")) {
            Toast.makeText(context, "密钥不能为空", Toast.LENGTH_SHORT).show();
        } else {
            prefs = context.getSharedPreferences("init_QuYing", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("AppCode", adsCode);
            editor.putString("Other", other);
            editor.putString("Token", "");
            // commit writes synchronously, so the saved values are on disk before InitActivity is
            // started below.
            editor.commit();

            boolean sdCardMounted = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
            if (sdCardMounted) {
                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(300);
                isServiceRunning(services,
                        "com.android.main.service.QyService");

                context.startActivity(new Intent(context, InitActivity.class));
            } else {
                Toast.makeText(context, "存储空间不够，请释放空间", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * 需要时检查使用情况统计权限，未授予则提示开启，否则初始化
     *
     * @param context
     * @param adsCode
     * @param other
     */
    public static void showList(final Activity context, final String adsCode, final String other) {
        if (DialogViews.shouldCheckUsageAccess(context)) {
            long now = System.currentTimeMillis();
            UsageStatsManager mUsageStatsManager = (UsageStatsManager) context.getApplicationContext().getSystemService(Context.USAGE_STATS_SERVICE);
            // Queries usage stats from time 0 to now; a non-empty list is taken as granted access,
            // while null or empty means the user must enable it.
            List<UsageStats> usageStatsList = mUsageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_BEST, 0, now);
            boolean granted = usageStatsList != null && !usageStatsList.isEmpty();
            if (!granted) {
//			如果关闭开关
                showAlertDialog(context);
                return;
            }
        }
        initAdList(context, adsCode, other);

    }

    /**
     * 提示开启设置权限
     *
     * @param context
     */
    private static void showAlertDialog(final Activity context) {
        mAlertDialog = new AlertDialog.Builder(context).create();
        mAlertDialog.show();
        // The dialog is shown first and its window content then replaced with the custom view; the
        // final argument 1 is handed to DialogViews unchanged.
        mAlertDialog.getWindow().setContentView(
                DialogViews.createDialogView(context, mAlertDialog, alertTitle, alertButtonText, 1));
        mAlertDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mAlertDialog.getWindow().setBackgroundDrawable(DialogViews.createBackground());

    }

}
