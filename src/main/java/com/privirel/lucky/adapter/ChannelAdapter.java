/*
 * Shows each ChannelInfo as a list row with its image, name and a "+N金币" reward. Each inflated row
 * keeps a view holder in its tag, so its child views are looked up only once. setChannels swaps
 * the whole list and tells the attached view to rebuild. The divider line is hidden on the last
 * row only.
 */
package com.privirel.lucky.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.privirel.lucky.LuckyApplication;
import com.privirel.lucky.R;
import com.privirel.lucky.m_bean.ChannelInfo;

import java.util.List;

public class ChannelAdapter extends BaseAdapter {

    /**
     * Must not be null, because getCount, getItem and getView all use it without a check.
     */
    private List<ChannelInfo> channels;
    private Context context;
    private LayoutInflater inflater;

    public ChannelAdapter(Context context,List<ChannelInfo> channels){
        this.context = context;
        this.channels = channels;
        inflater = LayoutInflater.from(this.context);
    }

    public void setChannels(List<ChannelInfo> channels){
        this.channels = channels;
        // The attached view is told the old data is no longer valid, so it rebuilds every row from
        // the new list.
        notifyDataSetInvalidated();
    }

    @Override
    public int getCount() {
        return channels.size();
    }

    @Override
    public Object getItem(int i) {
        return channels.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids change whenever items are inserted or removed.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ChannelViewHolder holder = null;
        // A recycled row already carries its holder in the tag, so the findViewById lookups below
        // run only for newly inflated rows.
        if( null != view){
            holder = (ChannelViewHolder) view.getTag();
        }else{
            view = inflater.inflate(R.layout.adapter_channel,null);
            holder = new ChannelViewHolder();
            holder.icon = (ImageView) view.findViewById(R.id.iv_channel_icon);
            holder.title = (TextView) view.findViewById(R.id.tv_channel_title);
            holder.coin = (TextView) view.findViewById(R.id.tv_channel_coin);
            holder.line= view.findViewById(R.id.v_line);

            view.setTag(holder);
        }

        ChannelInfo item = channels.get(i);
        LuckyApplication.imageLoader.displayImage(item.getImg(),holder.icon);
        holder.title.setText(item.getName());
        holder.coin.setText("+" + item.getGold() + "金币");

        // Both branches set the visibility because a row once used as the last one can be recycled
        // for an earlier position. For a list of 5, only position 4 hides its line.
        if (i == channels.size() - 1){
            holder.line.setVisibility(View.INVISIBLE);
        }else{
            holder.line.setVisibility(View.VISIBLE);
        }

        return view;
    }

    /**
     * Caches the four child views of one row between getView calls.
     */
    public class ChannelViewHolder {
        public ImageView icon;
        public TextView title;
        public TextView coin;
        public View line;
    }
}
