/*
 * Backs the room list straight from MyApplication's shared rooms list instead of a list of its
 * own, so count, items and rows are all read from that list on each call. The adapter has no
 * setter for data, so a change to the shared list shows only after notifyDataSetChanged. Each row
 * shows the room name and how many device ids the room holds. A tap or long press on the row goes
 * to the RoomItemcallback with the row position, while the edit icon uses the shared
 * OnClickListener and carries the room id in its tag.
 */
package com.cymevel.gmobile.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cymevel.gmobile.R;
import com.cymevel.gmobile.activity.MyApplication;
import com.cymevel.gmobile.impl.RoomItemcallback;
import com.cymevel.gmobile.model.Room;

public class RoomListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context _context;

    /**
     * Receives row taps and long presses. The row listeners call it directly, so it must be set
     * before the user can touch a row.
     */
    RoomItemcallback mRoomItemcallback;

    public RoomItemcallback getmRoomItemcallback() {
        return mRoomItemcallback;
    }

    public void setmRoomItemcallback(RoomItemcallback mRoomItemcallback) {
        this.mRoomItemcallback = mRoomItemcallback;
    }

    public OnLongClickListener get_onLongClickListener() {
        return _onLongClickListener;
    }

    public void set_onLongClickListener(
            OnLongClickListener _onLongClickListener) {
        this._onLongClickListener = _onLongClickListener;
    }

    OnLongClickListener _onLongClickListener;

    public OnClickListener get_onClickListener() {
        return _onClickListener;
    }

    public void set_onClickListener(OnClickListener _onClickListener) {
        this._onClickListener = _onClickListener;
    }

    /**
     * Only the edit icon uses this listener; row taps go through mRoomItemcallback instead.
     */
    OnClickListener _onClickListener;

    public RoomListAdapter() {
    }

    public RoomListAdapter(Context context) {
        _context = context;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // Nothing is cached here, so the count matches the shared list at the moment the list view
        // asks.
        return MyApplication.getMyApplication().rooms.size();
    }

    @Override
    public Room getItem(int position) {
        return MyApplication.getMyApplication().rooms.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with a room when the shared list
        // changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        // New rows are inflated and their views are cached in a ViewHolder kept as the row's tag,
        // and recycled rows reuse that holder.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.listitem_roomlist_layout,
                    null);
            holder = new ViewHolder();
            holder.rooms_item_ll = (LinearLayout) convertView
                    .findViewById(R.id.rooms_item_ll);
            holder.txt_name = (TextView) convertView.findViewById(R.id.txt_name);
            holder.txt_device_num = (TextView) convertView
                    .findViewById(R.id.txt_device_num);
            holder.img_edit = (ImageView) convertView
                    .findViewById(R.id.img_edit);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Room _room = MyApplication.getMyApplication().rooms.get(position);
        holder.txt_name.setText(_room.getName());
        // The room id tag lets code holding the name view find the room the row shows.
        holder.txt_name.setTag(_room.getId());

        // A room with a null device id list shows 0 instead of failing; a room with three ids
        // shows "3".
        int device_size = 0;
        if (_room.getDeviceIdList() != null) {
            device_size = _room.getDeviceIdList().size();
        }
        holder.txt_device_num.setText(device_size + "");

        // The shared edit listener can read this tag to tell which room's icon was tapped.
        holder.img_edit.setTag(_room.getId());

        // set on click listener
        holder.img_edit.setOnClickListener(_onClickListener);

        // on click item listener
        holder.rooms_item_ll.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reports the position captured when this row was last bound. A fresh listener
                // replaces the old one on every bind, so a recycled row reports its current
                // position.
                mRoomItemcallback.clickItem(v, position);
            }

        });

        holder.rooms_item_ll.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                mRoomItemcallback.onLongClickItem(v, position);
                // Returning true consumes the long press, so no ordinary click fires after it.
                return true;
            }
        });
        return convertView;
    }

    public class ViewHolder {
        /**
         * This field is private, but getView can still reach it because ViewHolder is an inner
         * class of the adapter.
         */
        private LinearLayout rooms_item_ll;
        public TextView txt_name;
        public TextView txt_device_num;
        public ImageView img_edit;
    }

}
