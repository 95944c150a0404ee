/*
 * Binds InfoListModel items to video-news rows that show a thumbnail, a title and a date.
 * Recycling follows the ViewHolder pattern: a row is inflated and its three child views looked up
 * only when convertView is null, and reused rows fetch the holder from their tag. FinalBitmap
 * loads HeadNewsAttachUrl into the thumbnail, falling back to a default video picture when loading
 * fails.
 */
package com.quaralia.mobileframe.wmh.view.news.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaralia.mobileframe.wmh.bizlogic.model.InfoListModel;
import com.quaralia.mobileframe.xinyiwmh.R;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class WMH_NewsList_Video_Adapter extends BaseAdapter {

    public List<InfoListModel> list;

    Context context;
    
    private FinalBitmap fb;
    
    public WMH_NewsList_Video_Adapter(List<InfoListModel> list, Context context) {
        super();
        this.list = list;
        this.context = context;
        
        fb = FinalBitmap.create(context.getApplicationContext());
    }
    
    @Override
    public int getCount() {
        return list.size();
    }
    
    @Override
    public Object getItem(int position) {
        return list.get(position);
    }
    
    @Override
    public long getItemId(int position) {
        // Ids are plain positions, not taken from the model.
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.wmh_newslist_video_adapter, null);
            holder.iv = (ImageView) convertView.findViewById(R.id.iv_videonews_img);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_videonews_title);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_videonews_time);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every field is set on each call because a reused row still carries the texts and image
        // of whatever item it showed last.
        InfoListModel model = list.get(position);
        
        //标题
        holder.tvTitle.setText(model.Title);
        //时间
        holder.tvTime.setText(model.InfoDate);
        
        fb.configLoadfailImage(R.drawable.img_wmh_news_video);
        fb.display(holder.iv, model.HeadNewsAttachUrl);
        
        return convertView;
    }
    
    /**
     * Holds the row's child views once they are found, stored as the row's tag.
     */
    public class ViewHolder {
        public TextView tvTitle, tvTime;
        public ImageView iv;
    }
    
}
