/*
 * Shows the channel list in a pull-to-refresh list and routes taps on a channel either to its
 * detail screen or to the login page. Each onResume creates a new ChannelModel with this fragment
 * as its callback and starts a load, and a pull refresh reuses that loader. onResult stops the
 * refresh spinner and then either fills the adapter, after passing each channel's type to
 * PluginManager, or empties it and shows the empty text. onDestroy tears down the shared
 * PluginManager.
 */
package com.privirel.lucky.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.privirel.lucky.R;
import com.privirel.lucky.adapter.ChannelAdapter;
import com.privirel.lucky.m_bean.ChannelBean;
import com.privirel.lucky.m_bean.ChannelInfo;
import com.privirel.lucky.model.CacheConfig;
import com.privirel.lucky.model.ChannelModel;
import com.privirel.lucky.plugins.PluginManager;
import com.privirel.lucky.v_activities.ChannelDetailActivity;
import com.privirel.lucky.v_activities.SubWebActivity;
import com.privirel.http.ApiUrls;

import java.util.ArrayList;
import java.util.List;

public class ChannelFragment extends Fragment implements ChannelModel.ChannelCallback {
    private ChannelModel channelLoader;
    private ChannelAdapter channelAdapter;
    private Context context;
    private ListView listView;
    private PullToRefreshListView refreshList;
    private TextView emptyView;

    /**
     * Builds an array holding each channel's type in list order and hands it to
     * PluginManager.initPlugins. An empty list gives a zero-length array. The call is skipped once
     * the fragment is detached, because getActivity then returns null.
     */
    private void saveChannelTypes(List<ChannelInfo> channels) {
        String[] channelTypes = new String[channels.size()];
        PluginManager manager = PluginManager.getInstance();
        for (int i = 0; i < channels.size(); i++) {
            channelTypes[i] = channels.get(i).getType();
        }
        FragmentActivity activity = getActivity();
        if (activity != null) {
            manager.initPlugins(activity, channelTypes);
        }
    }

    /**
     * Channels are shown only when the bean is non-null and its show flag equals 1. A null bean or
     * any other flag value empties the list and shows the empty text. The refresh spinner is
     * stopped first, so it stops in both branches.
     */
    @Override
    public void onResult(int status, String info, ChannelBean channel) {
        refreshList.onRefreshComplete();
        if (channel != null && channel.getShow() == 1) {
            List<ChannelInfo> channels = channel.getInfo();
            // Plugins are set up from the new types before the adapter receives the same list.
            saveChannelTypes(channels);
            channelAdapter.setChannels(channels);
            emptyView.setVisibility(View.GONE);
        } else {
            // An empty list replaces any earlier rows, so a failed reload does not leave a stale
            // channel list on screen.
            channelAdapter.setChannels(new ArrayList<ChannelInfo>());
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with no parent, so the container plays no part in the root view's
        // layout params.
        View root = inflater.inflate(R.layout.frag_channel, null);

        emptyView = (TextView) root.findViewById(R.id.tv_content_no);
        refreshList = (PullToRefreshListView) root.findViewById(R.id.pull_refresh_list);
        refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // channelLoader is the one created in the latest onResume, so the refreshed result
                // returns to onResult on this fragment.
                channelLoader.loadChannel();
            }
        });
        listView = refreshList.getRefreshableView();
        // The transparent selector removes the default highlight on a pressed row.
        listView.setSelector(android.R.color.transparent);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A cached user id above zero counts as logged in. With id 0 or a negative id the
                // login page opens instead of the channel.
                int userId = CacheConfig.getInstance().getUserId();
                if (userId > 0) {
                    // PluginManager receives the user id as a string before the detail screen
                    // opens.
                    PluginManager.getInstance().setUserID(String.valueOf(userId));
                    // No header view is added to this list, so the clicked position maps straight
                    // to the adapter's item.
                    ChannelInfo bean = (ChannelInfo) parent.getItemAtPosition(position);
                    Intent intent = new Intent(getActivity(), ChannelDetailActivity.class);
                    intent.putExtra("channel_bean", bean);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), SubWebActivity.class);
                    // The login page opens in SubWebActivity, with "from" set to "coin" as the
                    // caller marker.
                    intent.putExtra("url", ApiUrls.loginUrl);
                    intent.putExtra("from", "coin");
                    startActivity(intent);
                }
            }
        });
        ArrayList<ChannelInfo> channels = new ArrayList<>();
        channelAdapter = new ChannelAdapter(getContext(), channels);
        listView.setAdapter(channelAdapter);

        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PluginManager.getInstance().destroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("ChannelFragment", "-----onResume----");
        // A new loader is created on every resume, so each return to this fragment reloads the
        // channel list.
        channelLoader = new ChannelModel();
        channelLoader.setCallback(this);
        channelLoader.loadChannel();
    }
}
