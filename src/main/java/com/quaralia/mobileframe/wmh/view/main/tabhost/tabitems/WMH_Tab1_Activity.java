/*
 * Shows the first tab, which has a row of five column buttons, a carousel of four headline
 * pictures and a paged news list with pull-to-refresh. Requests go out as Task_GetInfoList and
 * Task_GetInfoHeadPic objects built with this activity. Each reply comes back through refreshMain,
 * which dispatches on a task ID: 1 appends a page, 2 merges fresh items at the top, 3 delivers the
 * headline items and 4 delivers one carousel picture. The list field and CurrentPageIndex are
 * shared by the load, merge and click paths. The title, ID and bitmap arrays are shared by the
 * cached-carousel and fetched-carousel paths.
 */
package com.quaralia.mobileframe.wmh.view.main.tabhost.tabitems;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaralia.androidmobile.bizlogic.dbservice.DBFrameUtil;
import com.quaralia.androidmobile.core.control.ToastUtil;
import com.quaralia.androidmobile.core.date.DateUtil;
import com.quaralia.androidmobile.core.io.IOHelp;
import com.quaralia.androidmobile.core.xml.XMLUtil;
import com.quaralia.mobileframe.view.EpointPhoneActivity5;
import com.quaralia.mobileframe.view.commonview.PullToRefreshBase;
import com.quaralia.mobileframe.view.commonview.PullToRefreshListView;
import com.quaralia.mobileframe.wmh.WMH_ConfigKey;
import com.quaralia.mobileframe.wmh.bizlogic.main.Task_GetInfoHeadPic;
import com.quaralia.mobileframe.wmh.bizlogic.model.HeadPicModel;
import com.quaralia.mobileframe.wmh.bizlogic.model.InfoListModel;
import com.quaralia.mobileframe.wmh.bizlogic.news.Task_GetInfoList;
import com.quaralia.mobileframe.wmh.view.news.WMH_NewsDetail_Activity;
import com.quaralia.mobileframe.wmh.widget.focus.FocusImgView;
import com.quaralia.mobileframe.xinyiwmh.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WMH_Tab1_Activity extends EpointPhoneActivity5 implements AdapterView.OnItemClickListener
{

    private PullToRefreshListView mPullListView;
    /**
     * IDs 1 and 2 let refreshMain tell an appended page from a top merge; the carousel IDs 3 and 4
     * are declared further down and must stay distinct from these.
     */
    final int TaskId_GetListData = 1, TaskId_RefreshListData = 2;
    ListView lv;
    /**
     * Backing data for LstAdapter. refreshMain may swap in a new list object, and that still shows
     * up because the adapter reads this field on every call.
     */
    List<InfoListModel> list = new ArrayList<InfoListModel>();
    LstAdapter adapter = new LstAdapter();
    /**
     * CurrentPageIndex is the last page requested for appending; pagesize 20 is both the request
     * size and the threshold for deciding whether more pages exist.
     */
    int CurrentPageIndex = 0, pagesize = 20;
    String KeyWord = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        addSubContentView(R.layout.wmh_main_tab1_activity);
        setTopbarTitle("五象新区移动门户");
        getIvTopBarBack().setVisibility(View.INVISIBLE);
        // The column buttons and the cached carousel are set up before the list, so stored
        // pictures can show before any network reply.
        initLanMuButtonUI();
        initPicNewsUI();

        mPullListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
        mPullListView.setPullLoadEnabled(true);
        lv = mPullListView.getRefreshableView();
        lv.setOnItemClickListener(this);
        lv.setAdapter(adapter);

        // The first page loads with a progress dialog; the carousel request after it runs without
        // one, because isShowDialog is false.
        getData(CurrentPageIndex, pagesize, "", TaskId_GetListData, true);
        getHeadNewsInfo();
        mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
        {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
            {
                // Pull-down always asks for page 0 under the refresh ID, so its reply is merged at
                // the top instead of appended.
                getData(0, pagesize, "", TaskId_RefreshListData, false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
            {
                // Pre-increment, so the first load asks for page 0 and the first pull-up for page
                // 1. The index moves on before the result is known; a failed pull-up moves it back.
                getData(++CurrentPageIndex, pagesize, KeyWord, TaskId_GetListData, false);
            }
        });
    }


    LinearLayout lanmubtnLayout;
    ImageView addlanmu_btn;// 加号
    Button lanmu1_btn, lanmu2_btn, lanmu3_btn, lanmu4_btn, lanmu5_btn;

    private void initLanMuButtonUI()
    {
        lanmubtnLayout = (LinearLayout) findViewById(R.id.lanmubtnLayout);
        addlanmu_btn = (ImageView) findViewById(R.id.addlanmu_btn);// 加号
        lanmu1_btn = (Button) findViewById(R.id.lanmu1_btn);
        lanmu2_btn = (Button) findViewById(R.id.lanmu2_btn);
        lanmu3_btn = (Button) findViewById(R.id.lanmu3_btn);
        lanmu4_btn = (Button) findViewById(R.id.lanmu4_btn);
        lanmu5_btn = (Button) findViewById(R.id.lanmu5_btn);
        // Every child of lanmubtnLayout is cast to Button, so that layout must hold only buttons;
        // all are reset to the unselected look before the first one is marked.
        for (int i = 0; i < lanmubtnLayout.getChildCount(); i++)
        {
            lanmubtnLayout.getChildAt(i).setBackgroundDrawable(null);
            lanmubtnLayout.getChildAt(i).setEnabled(true);
            ((Button) lanmubtnLayout.getChildAt(i)).setTextColor(Color.BLACK);
        }
        lanmu1_btn.setTextColor(Color.WHITE);
        // The selected button is disabled, so tapping the current column again fires no click.
        lanmu1_btn.setEnabled(false);
        lanmu1_btn.setBackgroundResource(R.drawable.wmh_main_tab1_button_selector);
        lanmu1_btn.setOnClickListener(this);
        lanmu2_btn.setOnClickListener(this);
        lanmu3_btn.setOnClickListener(this);
        lanmu4_btn.setOnClickListener(this);
        lanmu5_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        // Only the five column buttons take part in selection; any other view goes straight to the
        // base class call at the end.
        if (v == lanmu1_btn || v == lanmu2_btn || v == lanmu3_btn || v == lanmu4_btn || v == lanmu5_btn)
        {
            for (int i = 0; i < lanmubtnLayout.getChildCount(); i++)
            {
                lanmubtnLayout.getChildAt(i).setBackgroundDrawable(null);
                lanmubtnLayout.getChildAt(i).setEnabled(true);
                ((Button) lanmubtnLayout.getChildAt(i)).setTextColor(Color.BLACK);
            }
            ((Button) v).setTextColor(Color.WHITE);
            ((Button) v).setEnabled(false);
            ((Button) v).setBackgroundResource(R.drawable.wmh_main_tab1_button_selector);
            ToastUtil.toastShort(this, ((Button) v).getText().toString());
            if (v == lanmu1_btn)
            {

            }
            else
                if (v == lanmu2_btn)
                {

                }
                else
                    if (v == lanmu3_btn)
                    {

                    }
                    else
                        if (v == lanmu4_btn)
                        {

                        }
                        else
                            if (v == lanmu5_btn)
                            {

                            }
        }
        // Every click, column button or not, is also handed to the base class.
        super.onClick(v);
    }


    /**
     * Builds the request for one news page. The index is sent as a string, and the category and
     * non-headline flag are fixed, so each call fetches the same news category.
     */
    public void getData(int index, int size, String _keyWord, int taskId, boolean progress)
    {
        HashMap<String, Object> params = getTaskParams();
        params.put("CurrentPageIndex", index + "");
        params.put("PageSize", pagesize);
        params.put("CateNum", WMH_ConfigKey.CateNum_NEWS);
        params.put("IsHeadNews", "0");
        params.put("Title", "");
        new Task_GetInfoList(this, params, taskId, progress);
    }

    /**
     * Adapter over the list field; getCount follows its current size.
     */
    class LstAdapter extends BaseAdapter
    {
        @Override
        public int getCount()
        {
            return list.size();
        }

        @Override
        public Object getItem(int position)
        {
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            final LayoutInflater mInflater = LayoutInflater.from(getContext());
            ViewHolder holder;
            // A recycled row carries its ViewHolder in the tag, so findViewById runs only when a
            // row is first inflated.
            if (convertView == null)
            {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.wmh_newslist_adapter, null);
                holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
                holder.tvPhone = (TextView) convertView.findViewById(R.id.tvPhone);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }
            InfoListModel model = list.get(position);
            holder.tvTitle.setText(model.Title);
            return convertView;
        }

        public class ViewHolder
        {
            public TextView tvTitle;
            public TextView tvPhone;
        }
    }

    @Override
    public void refreshMain(int taskId, Object obj)
    {
        // The base class sees the reply first; the task ID then picks which path consumes it.
        super.refreshMain(taskId, obj);
        if (taskId == TaskId_GetListData)
        {
            if (checkTaskMsg(obj))
            {
                List<InfoListModel> listtemp = (List<InfoListModel>) getTaskData(obj);
                for (InfoListModel m : listtemp)
                {
                    list.add(m);
                }
                // A short page means the server has run out. For example, 13 items against 20
                // turns further pull-up loading off, while exactly 20 leaves it on.
                if (listtemp.size() < pagesize)
                {
                    mPullListView.setHasMoreData(false);
                }
                else
                {
                    mPullListView.setHasMoreData(true);
                }
                adapter.notifyDataSetChanged();
                mPullListView.setLastUpdatedLabel(DateUtil.getListUpdateStr());
            }
            else if (CurrentPageIndex > 0)
            {
                // A failed pull-up steps back, so its page is asked for again on the next one.
                CurrentPageIndex--;
            }

            // Call onRefreshComplete when the list has been refreshed.
            mPullListView.onPullDownRefreshComplete();
            // Both completion calls run on every reply under this ID, failures included, so
            // whichever indicator is showing stops.
            mPullListView.onPullUpRefreshComplete();
        }
        else
            if (taskId == TaskId_RefreshListData)
            {
                if (checkTaskMsg(obj))
                {
                    List<InfoListModel> listData = (List<InfoListModel>) getTaskData(obj);
                    List<InfoListModel> enableData = new ArrayList<InfoListModel>();
                    // Collects new items from the top of page 0 until it meets the item now at the
                    // head of the list. With head A and reply X, Y, A, B, it keeps X and Y. With
                    // an empty list the head ID is null, equals never matches, and the whole reply
                    // is kept.
                    for (InfoListModel m : listData)
                    {
                        InfoListModel om = list.isEmpty() ? null : list.get(0);
                        String firstInfoGuid = om == null ? null : om.InfoID;
                        if (m.InfoID.equals(firstInfoGuid))
                        {
                            break;
                        }
                        enableData.add(m);
                    }
                    // When all 20 returned items are new, no overlap with the old head was found.
                    // The old list is dropped and this page becomes the whole list, so paging starts
                    // again after it.
                    if (enableData.size() == pagesize)
                    {
                        list = enableData;
                        CurrentPageIndex = 0;
                        mPullListView.setHasMoreData(true);
                    }
                    else
                    {
                        // Inserting from the last new item to the first at index 0 keeps server
                        // order. For X, Y, Y goes in first and X then lands above it, giving X, Y,
                        // A.
                        for (int i = enableData.size() - 1; i >= 0; i--)
                        {
                            InfoListModel sm = enableData.get(i);
                            list.add(0, sm);
                        }
                    }
                    adapter.notifyDataSetChanged();
                    mPullListView.setLastUpdatedLabel(DateUtil.getListUpdateStr());
                }
                mPullListView.onPullDownRefreshComplete();
                mPullListView.onPullUpRefreshComplete();
            }
            else
                if (taskId == TaskId_GetHeadNewsInfo)
                {
                    // Headline items arrive first, and their handler sends one picture request per
                    // item; those replies come back under ID 4.
                    dealGetHeadNewsTask(obj);
                }
                else
                    if (taskId == TaskId_GetHeadNewsImg)
                    {
                        dealGetHeadImgTask(obj);
                    }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The row position indexes straight into the list field, so the tap resolves against
        // whatever the list holds at that moment.
        InfoListModel om = list.get(position);
        Intent intent = new Intent(this, WMH_NewsDetail_Activity.class);
        intent.putExtra("InfoID", om.InfoID);
        intent.putExtra("CateNum", WMH_ConfigKey.CateNum_NEWS);
        intent.putExtra("IsNeedUrl", "0");
        startActivity(intent);
    }

    // 焦点图
    RelativeLayout headnewsLayout;// 焦点图外层布局
    /**
     * Carousel task IDs, handled by the same refreshMain as list IDs 1 and 2.
     */
    final int TaskId_GetHeadNewsInfo = 3, TaskId_GetHeadNewsImg = 4;
    boolean isShowDialog = false;
    String[] infoids = new String[4];// 头条新闻分类里的4个对应的HeadNewsAttachGuid
    /**
     * Pictures by slot, aligned with titles and infoids; a slot stays null until its picture is
     * read from file or fetched.
     */
    Bitmap[] bm = new Bitmap[4];
    String[] titles = new String[4];// 头条新闻分类里的4个标题
    String focusimgsavepath;
    List<InfoListModel> headNewsList;
    boolean isrefreshpic = false;
    String CateNum = WMH_ConfigKey.CateNum_HeadNews;// 根据实际情况附值
    /**
     * PageSize 4 matches the array sizes above; both the cache key and the headline request use
     * it.
     */
    int PageSize = 4;// 根据实际情况附值

    private void initPicNewsUI()
    {

        // 初始化焦点图保存的本地路径
        focusimgsavepath = "data/data/" + getPackageName() + "/files/";

        headnewsLayout = (RelativeLayout) findViewById(R.id.imagelayout);

        // 首先在本地数据库中 找缓存的焦点图数据
        String infoXML = DBFrameUtil.getConfigValue(WMH_ConfigKey.NEWSLIST + CateNum + PageSize + CurrentPageIndex);
        // The cache key is NEWSLIST + CateNum + PageSize + CurrentPageIndex, with CurrentPageIndex
        // still 0 because this runs in onCreate. Only text containing InfoList is parsed, and only
        // a set of exactly four items is shown; otherwise the carousel stays empty until the
        // network path fills it.
        if (!TextUtils.isEmpty(infoXML) && infoXML.contains("InfoList"))
        {
            headNewsList = XMLUtil.DomAnalysisCommon(infoXML, InfoListModel.class);
            if (headNewsList.size() == 4)
            {// 判断是否有本地数据库中缓存的焦点图数据
                for (int i = 0; i < headNewsList.size(); i++)
                {
                    titles[i] = headNewsList.get(i).Title;// 先附值文字信息
                    infoids[i] = headNewsList.get(i).HeadNewsAttachGuid; // 先附值ID信息

                    // 如果有本地数据库中缓存的焦点图数据 则通过ID 去文件中读取对应ID的焦点图 然后刷新ui
                    DBFrameUtil.setConfigValue("img" + i, headNewsList.get(i).InfoID);
                    // Slot i stores its InfoID under key img plus i, as the network path does. The
                    // bitmap is read from a file named by the item's HeadNewsAttachGuid in
                    // focusimgsavepath, the same folder the picture task is given as its path.
                    byte[] b =
                        IOHelp.File2Byte(new File(focusimgsavepath
                            + headNewsList.get(i).HeadNewsAttachGuid));
                    bm[i] = Task_GetInfoHeadPic.getBitmapFromByte(b);
                }
                addFocusImgView(titles, infoids, bm); // 刷新界面
            }
        }
    }

    /**
     * 先获取 头条新闻里的4个ID
     */
    private void getHeadNewsInfo()
    {
        HashMap<String, Object> params = this.getTaskParams();
        params.put("CurrentPageIndex", "0");
        params.put("PageSize", PageSize + "");
        params.put("CateNum", CateNum);// 头条新闻 分类编码
        params.put("IsHeadNews", "1");// 判断是否是头条新闻 1是头条新闻图片
        params.put("Title", "");
        new Task_GetInfoList(this, params, TaskId_GetHeadNewsInfo, isShowDialog);
    }

    /**
     * 其次根据 头条新闻里的4个ID去与服务器通讯获取图片
     * 
     * @param model
     *            实体类
     * @param w
     *            图片宽
     * @param h
     *            图片高
     * @param path
     *            图片保存的本地路径
     */
    private void getHeadPic(InfoListModel model, String w, String h, String path)
    {
        HashMap<String, Object> params = this.getTaskParams();
        params.put("HeadNewsModel", model);
        params.put("w", "");
        params.put("h", "");
        params.put("path", path);
        new Task_GetInfoHeadPic(this, params, TaskId_GetHeadNewsImg, isShowDialog);
    }

    /**
     * Shared by all four pictures and never reset. Failures 1 and 2 each send one retry and later
     * failures send none, so at most two retries go out in the activity's life.
     */
    int getImgFailureTimes;// 获取轮播图片失败默认尝试3次 可根据情况设定

    @SuppressWarnings({
        "unchecked", "rawtypes"
    })
    private void dealGetHeadImgTask(Object obj)
    {// 获取图片成功 则添加图片到界面上
        // Reads the reply as a list: index 0 is the requested item, index 1 is a status where "1"
        // means success, and index 2 holds the picture models. This local list hides the news list
        // field.
        List<?> list = (List<?>) obj;
        if (list.get(1).equals("1"))
        {
            List<HeadPicModel> ilist = (List<HeadPicModel>) list.get(2);
            HeadPicModel ium = ilist.get(0);
            int idx = 0;
            // Finds the slot whose HeadNewsAttachGuid equals the picture's AttID, so each picture
            // lands in its own slot whatever order replies arrive in.
            for (int i = 0; i < headNewsList.size(); i++)
            {
                InfoListModel m = headNewsList.get(i);
                if (ium.AttID.equals(m.HeadNewsAttachGuid))
                {
                    idx = i;
                    break;
                }
            }
            bm[idx] = ium.bitmap;
            // The carousel is rebuilt after every picture, so four successful replies rebuild it
            // four times, each with the slots filled so far.
            addFocusImgView(titles, infoids, bm);
        }
        else
        {// 获取图片失败则重新获取
            getImgFailureTimes++;
            if (getImgFailureTimes < 3)
            {
                // The retry resends the same item, taken from index 0 of the failed reply.
                getHeadPic((InfoListModel) list.get(0), "", "", focusimgsavepath);
            }
        }
    }

    /**
     * 获取头条新闻里的ID成功后 继续获取 封面图片
     * 
     * @param obj
     */
    private void dealGetHeadNewsTask(Object obj)
    {
        if (checkTaskMsg(obj))
        {
            // Replaces headNewsList, which dealGetHeadImgTask later searches to place each
            // picture.
            headNewsList = (List<InfoListModel>) this.getTaskData(obj);
            // The arrays hold four entries, so this relies on the reply having at most PageSize
            // items; one picture request goes out per item, all at once.
            for (int i = 0; i < headNewsList.size(); i++)
            {
                titles[i] = headNewsList.get(i).Title;// 先附值文字信息
                infoids[i] = headNewsList.get(i).HeadNewsAttachGuid; // 先附值ID信息

                InfoListModel mf = headNewsList.get(i);
                DBFrameUtil.setConfigValue("img" + i, mf.InfoID);// 将四张图片对应的InfoID存放在本地
                getHeadPic(mf, "", "", focusimgsavepath);// 根据ID先去服务器获取图片
            }
        }
    }

    /**
     * 将轮播控件添加到界面上
     * 
     * @param titles
     *            图片文字
     * @param infoids
     *            图片GUID
     * @param bitmaps
     *            图片
     */
    private void addFocusImgView(String[] titles, String[] infoids, Bitmap[] bitmaps)
    {
        // Removing the old carousel first keeps just one FocusImgView in the layout.
        if (headnewsLayout.getChildCount() > 0)
        {
            headnewsLayout.removeAllViews();
        }
        // The view receives the arrays themselves, with null in any slot whose picture has not
        // arrived.
        FocusImgView focusImgView = new FocusImgView(this, titles, infoids, bitmaps);
        headnewsLayout.addView(focusImgView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT));
    }


}
