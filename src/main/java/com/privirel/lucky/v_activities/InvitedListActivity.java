/*
 * Shows the invited friends page by page in a ListView with a loading footer. onCreate builds the
 * views and footer, then the adapter, then the scroll listeners, and loads page 1. When scrolling
 * stops with the footer in view, loadNextPageDelayed waits a second and loadInvites requests the
 * page at pageIndex; an answer with data appends its entries and advances pageIndex, while an
 * empty data string calls showNoMoreFooter. nextPagePending keeps a scroll from starting a second
 * load while one is waiting or in flight, and the empty text shows whenever the list holds nothing
 * after an answer.
 */
package com.privirel.lucky.v_activities;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.privirel.gallery.DateUtils;
import com.privirel.lucky.R;
import com.privirel.lucky.actions.HttpCallback;
import com.privirel.lucky.actions.InviteListAction;
import com.privirel.lucky.controller.AppDataManager;
import com.privirel.lucky.m_json.InviteListJson;
import com.privirel.lucky.m_json.ResponseJson;
import com.privirel.widget.ToastUtil;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class InvitedListActivity extends Activity {

    private RelativeLayout titleBar;
    private TextView titleText;
    private ImageView backButton;
    private TextView emptyText;

    private ListView inviteListView;
    private LinearLayout footerLayout;
    
    /**
     * Backing list for InviteAdapter; entries are added only through appendInvites.
     */
    private List<InviteListJson> inviteList;
    private InviteAdapter inviteAdapter;
    /**
     * True until the first layout with items has decided whether the footer should show.
     */
    private boolean pendingFooterCheck;
    // a next page is asked for and its answer is not in yet
    private boolean nextPagePending;
    /**
     * Page to request next; starts at 1 and moves only after an answer whose data is not empty.
     */
    private int pageIndex = 1;
    private AppDataManager dataManager;

    private void initViews() {
        emptyText = (TextView)findViewById(R.id.tv_content_no);
        inviteListView = (ListView) findViewById(R.id.lv_invite);
        addFooterView();
        
        titleBar = (RelativeLayout) findViewById(R.id.rl_title);
        titleText = (TextView) findViewById(R.id.tv_title);
        backButton = (ImageView) findViewById(R.id.iv_back);
        titleBar.setBackgroundResource(R.drawable.cl_d_title_bar_sub);
        titleText.setText(R.string.tx_invite_detail_title);
        titleText.setTextColor(getResources().getColor(android.R.color.black));
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    }

    /**
     * The footer is added before initAdapter calls setAdapter, which older Android versions
     * require, and starts hidden; inflating against the list with attachToRoot false gives it the
     * list's layout params without attaching it.
     */
    private void addFooterView() {
    	footerLayout = (LinearLayout) LayoutInflater.from(this).inflate( R.layout.layout_list_more, inviteListView,false);
    	footerLayout.setVisibility(View.GONE);
    	inviteListView.addFooterView(footerLayout);
    }
    private void initAdapter() {
        this.inviteList = new ArrayList<InviteListJson>();  
        this.pendingFooterCheck = true;
        this.inviteAdapter = new InviteAdapter(this);
        inviteListView.setAdapter(inviteAdapter);
    }

    private void bindScrollListeners() {
    	// Runs on every layout pass but acts once. For example, 20 items with 8 on screen give a
    	// last visible position of 7, below 19, so the footer is shown.
    	inviteListView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // only once the first page is in, so the footer shows when it doesn't fit
                if (pendingFooterCheck && inviteAdapter.getCount() > 0) {
                    if (inviteListView.getLastVisiblePosition() < inviteAdapter.getCount()-1) {
                        footerLayout.setVisibility(View.VISIBLE);                        
                    }
                    pendingFooterCheck=false;
                }            
            }
        });
    	
    	inviteListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The footer sits just past the adapter's items, so with 10 items the rows are
                // positions 0 to 9 and the footer is 10; equality means the footer is the last
                // visible row. Loading also needs the footer to hold other than exactly one child,
                // which showNoMoreFooter can change by removing one.
                if ( (SCROLL_STATE_IDLE == scrollState) 
                        && (view.getLastVisiblePosition() == inviteAdapter.getCount())
                        && (footerLayout.getChildCount() != 1)
                        && !nextPagePending) {
                    loadNextPageDelayed();
                }
            }
            
            @Override
            public void onScroll (AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }
    
    /**
     * Sets nextPagePending at once so scroll events during the one-second wait don't queue more
     * loads; the Handler binds to the calling thread's looper, the UI thread for scroll callbacks,
     * so loadInvites runs there.
     */
    private void loadNextPageDelayed() {
        nextPagePending = true;
        Handler h = new Handler();
        h.postDelayed(new Runnable() {            
            @Override
            public void run() {
                loadInvites();
            }
        }, 1000);        
    }
    
    /**
     * Requests the page at pageIndex; both outcomes clear nextPagePending on the UI thread so a
     * later scroll can trigger the next load.
     */
    private void loadInvites() {
        InviteListAction action = new InviteListAction();
        action.setParams(pageIndex);
        action.setHttpCallback(new HttpCallback() {
            @Override
            public void onFailure(Request request, IOException e) {
                super.onFailure(request, e);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        nextPagePending = false;
                        ToastUtil.showToast(InvitedListActivity.this, "", 1);
                        // After a failure the empty text shows only if nothing is listed; rows
                        // from earlier pages stay as they are.
                        if((null==inviteList)||(inviteList!=null && inviteList.size()==0)){
                            emptyText.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                super.onResponse(response);
                String responseStr = response.body().string();
                try {
                    final ResponseJson responseJson = JSON.parseObject(responseStr, ResponseJson.class);
                    // read here, so a page that can't be read goes to the catch and not to the UI thread
                    final List<InviteListJson> page = responseJson != null && responseJson.getCode() == 0
                            ? JSON.parseArray(responseJson.getData(), InviteListJson.class) : null;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            nextPagePending = false;
                            if (responseJson != null && responseJson.getCode() == 0) {
                                String data = responseJson.getData();
                                Log.d("", "--------" + data);                               
                                // Data that is not empty is appended and pageIndex moves on, e.g.
                                // from 2 to 3; an empty string calls showNoMoreFooter and
                                // pageIndex stays.
                                if(!TextUtils.isEmpty(data)) {
                                    appendInvites(page);
                                    pageIndex++;
                                } else {
                                    showNoMoreFooter();
                                }
                                if((null==inviteList)||(inviteList!=null && inviteList.size()==0)){
                                    emptyText.setVisibility(View.VISIBLE);
                                } else {
                                    // INVISIBLE rather than GONE keeps the empty text's space in
                                    // the layout.
                                    emptyText.setVisibility(View.INVISIBLE);
                                }
                            } else {
                                ToastUtil.showToast(InvitedListActivity.this, "", 1);
                                if((null==inviteList)||(inviteList!=null && inviteList.size()==0)){
                                    emptyText.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    // Parse errors take the onFailure path, which also clears nextPagePending and
                    // shows the toast.
                    onFailure(response.request(), new IOException(e));
                }            

            }
        });
        action.post();
    }
    
    /**
     * Removes the footer's second child and blanks the first child's text, which it reads as a
     * TextView, so the footer layout needs at least two children with a TextView first.
     */
    private void showNoMoreFooter() {
        footerLayout.removeViewAt(1);
        TextView footerText=(TextView) footerLayout.getChildAt(0);
        footerText.setText("");
    }
    
    /**
     * Must run on the UI thread because it notifies the adapter; loadInvites calls it from
     * runOnUiThread.
     */
    public void appendInvites(List<InviteListJson> list) {
        this.inviteList.addAll(list);
        inviteAdapter.notifyDataSetChanged();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invited_list);
        this.dataManager=AppDataManager.getInstance();
        this.pageIndex=1;
        initViews();
        initAdapter();
        bindScrollListeners();
        loadInvites();
    }

    /**
     * Adapts inviteList; getCount leaves out the footer, which ListView adds itself, so the
     * footer's position equals getCount().
     */
    public class InviteAdapter extends BaseAdapter {
        LayoutInflater inflater;

        public InviteAdapter(Activity ctx) {
            inflater = LayoutInflater.from(ctx);
        }

        /**
         * Keeps the first three characters and everything from index 7, replacing four in between:
         * "12345678901" becomes "123****8901". Null or seven characters and fewer give an empty
         * string.
         */
        private String maskPhone(String phone) {
            if (null != phone && phone.length() > 7) {
                StringBuffer sb = new StringBuffer(phone.substring(0, 3));
                sb.append("****");
                sb.append(phone.substring(7));
                return sb.toString();
            }
            return "";
        }

        class InviteItemHolder {
            TextView phoneText;
            TextView dateText;
        }

        /**
         * Skips binding when the list is empty, otherwise masks the mobile number and passes
         * created_at to DateUtils.reformatDate with the yyyy-MM-dd pattern.
         */
        private void bindItem(int position, InviteItemHolder holder) {
            if( (null != inviteList) && (inviteList.size()>0)) {
                InviteListJson invite=inviteList.get(position);
                String phone=invite.getMobile();
                holder.phoneText.setText(maskPhone(phone));
                String date = DateUtils.reformatDate(invite.getCreated_at(), "yyyy-MM-dd");
                holder.dateText.setText(date);
            }
        }

        @Override
        public int getCount() {
            return inviteList.size();
        }

        @Override
        public Object getItem(int position) {
            return inviteList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            InviteItemHolder holder;
            if (convertView == null) {
                holder = new InviteItemHolder();
                convertView = inflater.inflate(R.layout.layout_item_invite, parent, false);
                holder.phoneText=(TextView) convertView.findViewById(R.id.tv_phone);
                holder.dateText=(TextView) convertView.findViewById(R.id.tv_date);
                convertView.setTag(holder);
            } else {
                holder = (InviteItemHolder) convertView.getTag();
            }
            bindItem(position, holder);
            return convertView;
        }

    }
}
