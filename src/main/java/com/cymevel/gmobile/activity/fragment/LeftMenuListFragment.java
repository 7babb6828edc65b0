/*
 * Builds a side menu: onCreateView inflates a layout holding a logo, a title and a ListView.
 * onActivityCreated then fills lItems with label/icon pairs and binds them through the inner
 * MyLeftAdapter. The list holds nine entries when GlobalModels.IS_HOLEL_USERNAME is set and eight
 * otherwise. Item clicks are forwarded unchanged to the LeftItemOnClickCallBack registered from
 * outside. That callback must be set before the user taps a row, because the click listener calls
 * it with no null check.
 */
package com.cymevel.gmobile.activity.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cymevel.gmobile.R;
import com.cymevel.gmobile.model.GlobalModels;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment，左侧横向菜单
 * 
 * @see android.support.v4.app.Fragment
 */
public class LeftMenuListFragment extends Fragment {

    /**
     * Kept from onCreateView; only used there to inflate the root layout.
     */
    private LayoutInflater mInflater;

    /**
     * Root view returned to the framework; the logo, title and list are looked up inside it.
     */
    private View mLleftView;

    private ImageView leftLogo;

    private TextView leftText;

    private ListView leftList;

    /**
     * Receiver for row clicks, set through setLeftItemOnClickCallBack; there is a single slot, so
     * a later call replaces an earlier receiver.
     */
    private LeftItemOnClickCallBack mFragmentItemOnClickCallBack;

    /** 左侧菜单LIST */
    private List<SampleItem> lItems;

    /**
     * Created in onActivityCreated; it reads lItems directly rather than holding its own copy of
     * the items.
     */
    private MyLeftAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        // Inflated with a null root, so the container argument is not used and the view is not
        // attached here; the framework attaches the returned view.
        mLleftView = mInflater.inflate(R.layout.menulist, null);
        leftLogo = (ImageView) mLleftView.findViewById(R.id.left_logo_img);// 左边logo
        leftText = (TextView) mLleftView.findViewById(R.id.left_title_name_txt);// 左边名称
        leftList = (ListView) mLleftView.findViewById(R.id.left_list);
        return mLleftView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // **************************************左侧横向菜单****************************************
        getLeftList();
        // getLeftList has just rebuilt lItems; the adapter reads that field on every getCount and
        // getView call, so the list must be filled before setAdapter.
        adapter = new MyLeftAdapter(getActivity());// 新建左侧菜单适配器
        leftList.setAdapter(adapter);
        leftList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> prentView, View view, int position, long index) {
                // The id passed on equals the position, since getItemId returns the position.
                mFragmentItemOnClickCallBack.onItemList(view, position, index);
            }
        });
    }

    /**
     * 取得左侧菜单列表
     */
    private void getLeftList() {
        // A fresh list is built on every call, replacing any earlier one.
        lItems = new ArrayList<SampleItem>();
        // The two branches differ only by the hotel settings entry placed before the about entry.
        // As a result, the exit item sits at index 8 when the flag is set and at index 7
        // otherwise.
        if (GlobalModels.IS_HOLEL_USERNAME) {
            lItems.add(new SampleItem("账户", R.drawable.left_menu_account));
            lItems.add(new SampleItem("设备", R.drawable.left_menu_smart_up));
            lItems.add(new SampleItem("视频", R.drawable.left_menu_video));
            lItems.add(new SampleItem("房间", R.drawable.left_menu_room));
            lItems.add(new SampleItem("场景", R.drawable.left_menu_scene));
            lItems.add(new SampleItem("设置", R.drawable.left_menu_settings));
            lItems.add(new SampleItem("酒店设置", R.drawable.left_menu_hotel));
            lItems.add(new SampleItem("关于", R.drawable.left_menu_about));
            lItems.add(new SampleItem("退出", R.drawable.left_menu_exit));
        } else {
            lItems.add(new SampleItem("账户", R.drawable.left_menu_account));
            lItems.add(new SampleItem("设备", R.drawable.left_menu_smart_up));
            lItems.add(new SampleItem("视频", R.drawable.left_menu_video));
            lItems.add(new SampleItem("房间", R.drawable.left_menu_room));
            lItems.add(new SampleItem("场景", R.drawable.left_menu_scene));
            lItems.add(new SampleItem("设置", R.drawable.left_menu_settings));
            lItems.add(new SampleItem("关于", R.drawable.left_menu_about));
            lItems.add(new SampleItem("退出", R.drawable.left_menu_exit));
        }
    }

    /**
     * 菜单Item适配器
     */
    public class MyLeftAdapter extends BaseAdapter {
        private Context _context;

        public MyLeftAdapter(Context context) {
            this._context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused as they are; only a null convertView causes a new inflate.
            // The icon and title are set on every call, so a reused row never shows stale data.
            if (convertView == null) {
                LayoutInflater li = LayoutInflater.from(_context);
                convertView = li.inflate(R.layout.menulist_row, null);
            }
            ImageView icon = (ImageView) convertView.findViewById(R.id.row_icon);
            icon.setImageResource(lItems.get(position).getIconRes());

            TextView title = (TextView) convertView.findViewById(R.id.row_title);
            title.setText(lItems.get(position).getTag());

            return convertView;
        }

        @Override
        public int getCount() {
            // Reports zero rows if the adapter is queried before getLeftList has run.
            return lItems == null ? 0 : lItems.size();
        }

        @Override
        public Object getItem(int position) {
            return lItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions; no stable ids are kept across list rebuilds.
            return position;
        }
    }

    /**
     * @see android.support.v4.app.Fragment#getView()
     */
    @Override
    public View getView() {
        // Only delegates to the framework; it returns null before onCreateView has run or after
        // the view is destroyed.
        return super.getView();
    }

    /**
     * 设置左侧菜单条目的图标ID
     * 
     * @param resourceid
     */
    public void setLeftIcon(int resourceid) {
        // Any exception is swallowed, so calling this before onCreateView, while leftLogo is still
        // null, silently does nothing.
        try {
            leftLogo.setImageResource(resourceid);
        } catch (Exception e) {

        }
    }

    /**
     * 设置标题名称
     * 
     * @param titleName
     */
    public void setLeftTitleName(String titleName) {
        try {
            // Same silent handling as setLeftIcon: nothing happens if the title view is not yet
            // found.
            leftText.setText(titleName);
        } catch (Exception e) {

        }
    }

    /**
     * 设置标题名称
     * 
     * @param titleid
     */
    public void setLeftTitleName(int titleid) {
        try {
            // This overload takes a string resource id rather than literal text.
            leftText.setText(titleid);
        } catch (Exception e) {

        }
    }

    /**
     * 功能描述：设置左侧菜单项目监听 输入参数：LeftItemOnClickCallBack 返回类型：无
     */
    public void setLeftItemOnClickCallBack(LeftItemOnClickCallBack leftItemOnClickCallBack) {
        this.mFragmentItemOnClickCallBack = leftItemOnClickCallBack;
    }

    /**
     * 左侧菜单回调
     * 
     */
    public interface LeftItemOnClickCallBack {
        public void onItemList(View view, int position, long id);
    }

    /**
     * A single menu row: a display label and the drawable resource id that getView puts into the
     * row icon.
     */
    private class SampleItem {
        public String tag;

        public int iconRes;

        public String getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public int getIconRes() {
            return iconRes;
        }

        public void setIconRes(int iconRes) {
            this.iconRes = iconRes;
        }

        public SampleItem(String tag, int iconRes) {
            this.tag = tag;
            this.iconRes = iconRes;
        }
    }
}
