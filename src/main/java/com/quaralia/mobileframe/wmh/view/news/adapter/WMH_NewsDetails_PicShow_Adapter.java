/*
 * Supplies a ViewPager with one full-screen page per NewsPicModel, each showing the image at
 * AttUrl with its Content caption. Pages are inflated on demand in instantiateItem, the page view
 * itself serves as the page's key object, and destroyItem takes it out of the container again.
 * Images load through FinalBitmap, sized to the screen metrics read once in the constructor; the
 * owner swaps list and then calls notifyDataSetChanged.
 */
package com.quaralia.mobileframe.wmh.view.news.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaralia.mobileframe.wmh.bizlogic.model.NewsPicModel;
import com.quaralia.mobileframe.xinyiwmh.R;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class WMH_NewsDetails_PicShow_Adapter extends PagerAdapter {

    
    public List<NewsPicModel> list;
    
    Context context;
    
    DisplayMetrics dm;
    
    private FinalBitmap fb;
    
    /**
     * The context must be an Activity, since its window manager supplies the display metrics; any
     * other Context fails the cast.
     */
    public WMH_NewsDetails_PicShow_Adapter(List<NewsPicModel> list, Context context) {
        super();
        this.list = list;
        this.context = context;
        
        dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        
        fb = FinalBitmap.create(context.getApplicationContext());
    }
    
    @Override
    public int getCount() {
        return list.size();
    }
    
    @Override
    public boolean isViewFromObject(View view, Object obj) {
        return view == (View) obj;
    }
    
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        RelativeLayout view = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.wmh_newsdetails_picshow_adapter, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.iv_photo);
        TextView tvContent = (TextView) view.findViewById(R.id.tv_photo_title);
        
        // Screen width and height in pixels are passed as the target size for the loaded bitmap.
        fb.display(imageView,
                list.get(position).AttUrl,
                dm.widthPixels,
                dm.heightPixels);
        tvContent.setText(list.get(position).Content);
        
        container.addView(view, 0);
        return view;
    }
    
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
    
}
