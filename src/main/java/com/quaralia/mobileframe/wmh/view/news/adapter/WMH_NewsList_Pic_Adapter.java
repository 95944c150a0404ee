/*
 * Binds PicInfoListModel items to ListView rows, each showing a title, one large image and two
 * small images. Rows are recycled through convertView: a row is inflated only when none is
 * offered, and its looked-up child views are kept in a ViewHolder tag so later binds skip
 * findViewById. The list field is public; the owning activity replaces it and then calls
 * notifyDataSetChanged.
 */
package com.quaralia.mobileframe.wmh.view.news.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaralia.mobileframe.wmh.bizlogic.model.PicInfoListModel;
import com.quaralia.mobileframe.xinyiwmh.R;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class WMH_NewsList_Pic_Adapter extends BaseAdapter {

    public List<PicInfoListModel> list;

    Context context;
    
    private FinalBitmap fb;
    
    public WMH_NewsList_Pic_Adapter(List<PicInfoListModel> list, Context context) {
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
        // The position doubles as the id, so ids are not stable when items are inserted at the top
        // of the list.
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        LayoutInflater mInflater = LayoutInflater.from(context);
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.wmh_newslist_pic_adapter, null);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.title);
            holder.ivImgBig = (ImageView) convertView.findViewById(R.id.newsimg_big);
            holder.ivImg_1 = (ImageView) convertView.findViewById(R.id.newsimg1);
            holder.ivImg_2 = (ImageView) convertView.findViewById(R.id.newsimg2);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }
        PicInfoListModel model = list.get(position);
        
        //标题
        holder.tvTitle.setText(model.Title);
        
        // A failed load shows the default news picture; all three images are requested on every
        // bind because a recycled row still shows the previous item's images.
        fb.configLoadfailImage(R.drawable.img_wmh_news_pic);
        fb.display(holder.ivImgBig, model.BigImgUrl);
        fb.display(holder.ivImg_1, model.SmallImgUrl1);
        fb.display(holder.ivImg_2, model.SmallImgUrl2);
        
        return convertView;
    }
    
    public class ViewHolder {
        
        public TextView tvTitle;

        public ImageView ivImgBig, ivImg_1, ivImg_2;
        
    }
    
}
