/*
 * Renders AppBean tasks in two row layouts. A bean with an empty task id gets the coin-task
 * layout; any other bean gets the ad-task layout. Each row is built and filled by its own holder,
 * which is kept in the row's tag. Coin rows show a size and a download or sign status. When
 * showIgnore is set, they also show an ignore button that opens an IgnoreDialog. A code-0 reply
 * from that dialog removes the bean from the same list object the adapter holds and invalidates
 * the view.
 */
package com.privirel.lucky.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.privirel.gallery.NumberFormatter;
import com.privirel.lucky.LuckyApplication;
import com.privirel.lucky.R;
import com.privirel.lucky.controller.TaskController;
import com.privirel.lucky.m_bean.AppBean;
import com.privirel.lucky.v_dialog.IgnoreDialog;
import com.privirel.widget.ToastUtil;

import java.util.List;

public class CoinAdapter extends BaseAdapter {

    private Context context;
    private Resources resources;
    private LayoutInflater inflater;
    private List<AppBean> apps;
    private TaskController listener;

    /**
     * Read on every bind, so a change through setShowIgnore reaches only rows bound afterwards.
     */
    private boolean showIgnore = false;
    /**
     * Passed unchanged to every IgnoreDialog this adapter opens.
     */
    private int ignoreScene = 1;

    public CoinAdapter(Context context ,List<AppBean> apps , TaskController listener,boolean showIgnore,int ignoreScene){
        this.context = context;
        resources = this.context.getResources();
        inflater = LayoutInflater.from(this.context);
        this.apps = apps;
        this.listener = listener;
        this.showIgnore = showIgnore;
        this.ignoreScene = ignoreScene;
    }

    /**
     * Builds the dialog for the app's id and opens it only when the context is a live Activity;
     * otherwise nothing is shown.
     */
    private void showIgnoreDialog(final AppBean app){

        IgnoreDialog dialog = new IgnoreDialog(context, app.getAppId(), ignoreScene);

        dialog.setIgnoreCallback(new IgnoreDialog.IgnoreCallback() {
            @Override
            public void ignoreOk(int appId, int code, String msg) {
                // Code 0 removes the first bean with this appId. Any other code shows msg for
                // 3000 ms.
                if(code == 0){ //移除list. 刷新页面.
                    // The break right after remove stops the for-each before it advances over the
                    // changed list, which would otherwise throw ConcurrentModificationException.
                    for (AppBean appBean : apps ){
                        if (appBean.getAppId() == appId){
                            apps.remove(appBean);
                            notifyDataSetInvalidated();
                            break;
                        }
                    }

                }else{
                    ToastUtil.showToast(context, msg, 3000);
                }
            }
        });

        // Opening a dialog window for an Activity that is finishing would fail, so the dialog is
        // simply not shown in that case.
        if(context != null && context instanceof Activity
                && !((Activity)context).isFinishing()) {
            dialog.show();
        }

    }

    /**
     * Nothing is notified here, so the list view keeps showing old rows until a notify call is
     * made.
     */
    public void setApps(List<AppBean> apps){
        this.apps = apps;
    }

    public void setShowIgnore(boolean showIgnore){
        this.showIgnore = showIgnore;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, which keeps the list view from calling the other methods,
        // since they assume a non-null list.
        return apps != null? apps.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return apps.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getItemViewType(int position){
        AppBean appBean = apps.get(position);
        // A null or empty task id gives type 0 (coin row); anything else gives type 1 (ad row).
        // Values must stay below getViewTypeCount's 2, so recycled views come back with a matching
        // layout.
        return TextUtils.isEmpty(appBean.getTaskId())? 0 : 1;
    }

    @Override
    public View getView(int pos, View view, ViewGroup viewGroup) {
        TaskHolder<AppBean> taskHolder = null;
        // Only new rows pick a holder by type. For a recycled row the list view passes a view of
        // the same type, so the tag's holder matches the layout.
        if( null == view){
            switch (getItemViewType(pos)){
                case 0: taskHolder = new CoinTaskHolder();break;
                case 1: taskHolder = new AdTaskHolder();break;
            }
            view = taskHolder.createView();
            view.setTag(taskHolder);
        }else{
            taskHolder = (TaskHolder<AppBean>) view.getTag();
        }
        taskHolder.bind(apps.get(pos));
        return view;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * createView inflates a layout and keeps its children once per row; bind refills them for a
     * bean on every getView.
     */
    abstract class TaskHolder<Data>{
        public abstract View createView();
        public abstract void bind(Data data);
    }

    abstract class BaseTaskHolder extends TaskHolder<AppBean>{

    }

    class CoinTaskHolder extends BaseTaskHolder{

        ImageView icon;
        TextView title;
        TextView price;
        TextView size;
        TextView status;
        TextView ignoreButton;

        @Override
        public View createView() {
            View view = inflater.inflate(R.layout.adapter_coin,null);
            icon = (ImageView) view.findViewById(R.id.iv_icon);
            title = (TextView) view.findViewById(R.id.tv_app_title);
            price = (TextView) view.findViewById(R.id.tv_app_price);
            size = (TextView) view.findViewById(R.id.tv_app_size);
            status = (TextView) view.findViewById(R.id.tv_status);
            ignoreButton = (TextView) view.findViewById(R.id.tv_ignore);
            return view;
        }

        @Override
        public void bind(final AppBean bean) {

            LuckyApplication.imageLoader.displayImage(bean.getIconPath(),icon);
            String name = bean.getName();
            String appName = name;
            // Names longer than 6 characters are cut to their first 6 plus "...", so a 9-character
            // name shows 6 characters and then the dots. The name must not be null.
            if(name.length()>6){
                appName = name.substring(0,6)+"...";
            }

            title.setText(appName);
            price.setText("+" + bean.getGold() + "金币");
            // Reset on each bind so a recycled row does not keep the button from its previous
            // bean; it is shown again below only when showIgnore is set.
            ignoreButton.setVisibility(View.INVISIBLE);

            int display = bean.getDisplayStatus();
            // An empty ad type means a size in bytes, which is converted to megabytes: 5242880
            // bytes gives 5.0 before formatting.
            if(TextUtils.isEmpty(bean.getAdType())){
                String sizeText = NumberFormatter.formatTwoDecimals(bean.getSize()/(1024.0*1024.0))+"MB";
                size.setText(sizeText);
                // The default color is set first because only the sign-not-done branch switches
                // it, and a recycled row would otherwise keep the other color.
                status.setTextColor(resources.getColor(R.color.cl_ad_task_status_no));
                if (display == AppBean.STATUS_DOWN_NO || display == AppBean.STATUS_DISABLE) {
                    status.setVisibility(View.INVISIBLE);
                } else {
                    status.setVisibility(View.VISIBLE);
                    // Downloading, paused, waiting, downloaded and installed all share the
                    // in-progress text at the smaller size.
                    if (display == AppBean.STATUS_DOWN_ING || display == AppBean.STATUS_DOWN_PAUSE || display == AppBean.STATUS_INSTALLED
                            || display == AppBean.STATUS_WAITING || display == AppBean.STATUS_DOWN_YES) {
                        status.setText(R.string.tx_doing);
                        status.setTextSize(TypedValue.COMPLEX_UNIT_PX,resources.getDimension(R.dimen.h_38px));
                    } else if (display == AppBean.STATUS_TASK_OVER) {
                        status.setText(R.string.tx_done);
                        status.setTextSize(TypedValue.COMPLEX_UNIT_PX,resources.getDimension(R.dimen.h_38px));
                    } else if (display == AppBean.STATUS_SIGN_NO) {
                        status.setText(R.string.tx_sign_today_no);
                        status.setTextSize(TypedValue.COMPLEX_UNIT_PX,resources.getDimension(R.dimen.h_50px));
                        status.setTextColor(resources.getColor(R.color.cl_ad_task_status_yes));
                    }else if(display == AppBean.STATUS_SIGN_YES){
                        status.setText(R.string.tx_sign_tommornal);
                        status.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.h_50px));
                    }
                }
            }else{
                // For a bean with an ad type, the status is hidden and the size is shown from the
                // bean's own size string.
                status.setVisibility(View.INVISIBLE);
                size.setText(bean.getAppSize());
            }

            if (showIgnore){
                ignoreButton.setVisibility(View.VISIBLE);
                // A new listener is set on every bind and captures this bean, so a recycled row's
                // button always acts on the bean it currently shows.
                ignoreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showIgnoreDialog(bean);
                    }
                });
            }

        }
    }

    /**
     * Unlike coin rows, this gold text has no "+" prefix.
     */
    class AdTaskHolder extends BaseTaskHolder{
        ImageView icon;
        TextView title;
        TextView price;
        TextView desc;
        TextView adStatus;
        TextView desc1;

        @Override
        public View createView() {
            View view = inflater.inflate(R.layout.adapter_coin_ad,null);
            icon = (ImageView) view.findViewById(R.id.iv_icon);
            title = (TextView) view.findViewById(R.id.tv_app_title);
            price = (TextView) view.findViewById(R.id.tv_app_price);
            adStatus = (TextView) view.findViewById(R.id.tv_ad_status);
            desc = (TextView) view.findViewById(R.id.tv_ad_desc);
            desc1 = (TextView) view.findViewById(R.id.tv_ad_desc_1);
            return view;
        }

        @Override
        public void bind(final AppBean bean){
            LuckyApplication.imageLoader.displayImage(bean.getIconPath(),icon);
            String name = bean.getName();
            String appName = name;
            if(name.length()>6){
                appName = name.substring(0,6)+"...";
            }
            title.setText(appName);
            price.setText(bean.getGold() + "金币");
            int dateDiff = bean.getDateDiff();
            Log.d("CoinAdapter","AdTaskHolder -> refreshView: " + dateDiff + "," + bean.getDueDate());
            // A dateDiff of 0 shows the can-complete state in darker grey. Any other value shows
            // the not-started state, with the due date put in place of "$date$" and the text in
            // lighter grey.
            if(dateDiff == 0){
                adStatus.setText(R.string.tx_can_over);
                adStatus.setTextColor(resources.getColor(R.color.cl_ad_task_status_yes));
                String text = resources.getString(R.string.tx_ad_desc_1);
                desc1.setText(text);
                desc1.setTextColor(Color.parseColor("#666666"));
            }else{
                adStatus.setText(R.string.tx_no_start);
                adStatus.setTextColor(resources.getColor(R.color.cl_ad_task_status_no));
                String text = resources.getString(R.string.tx_over_date).replace("$date$",bean.getDueDate());
                desc1.setText(text);
                desc1.setTextColor(Color.parseColor("#999999"));
            }
            // Every "$text$" in the template is replaced with the bean's description.
            String text = resources.getString(R.string.tx_ad_desc).replace("$text$",bean.getDesc());
            desc.setText(text);
        }
    }

}
