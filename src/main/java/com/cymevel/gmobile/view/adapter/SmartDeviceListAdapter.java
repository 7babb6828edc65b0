/*
 * Lists smart devices, showing each device's alias, its terminal type text and a signal icon
 * chosen from its RF status. The caller supplies the list with setData, which keeps it by
 * reference and refreshes the rows. Each row caches its views in a ViewHolder kept as the row's
 * tag, so recycled rows skip the view lookups.
 */
package com.cymevel.gmobile.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymevel.gmobile.R;
import com.cymevel.gmobile.model.SmartDevice;

import java.util.ArrayList;

public class SmartDeviceListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * Starts empty, so getCount returns 0 until setData is called.
     */
    private ArrayList<SmartDevice> mData = new ArrayList<SmartDevice>();

    public SmartDeviceListAdapter() {
    }

    public SmartDeviceListAdapter(Context context) {
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setData(ArrayList<SmartDevice> _mData) {
        // Keeps the caller's list itself, so later edits to that list show only after another
        // notifyDataSetChanged.
        this.mData = _mData;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public SmartDevice getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow row slots and not devices.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {
            convertView = mInflater.inflate(
                    R.layout.listitem_smart_device_layout, null);
            holder = new ViewHolder();
            holder.img_device_signal = (ImageView) convertView
                    .findViewById(R.id.img_device_signal);
            holder.txt_device_name = (TextView) convertView
                    .findViewById(R.id.txt_device_name);
            holder.txt_device_type = (TextView) convertView
                    .findViewById(R.id.txt_device_type);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        SmartDevice _smartDevice = mData.get(position);
        String strName = _smartDevice.getAliasName();

        holder.txt_device_name.setText(strName);

        // sets rf status icon
        int rfstatus = _smartDevice.getRfStatus();
        // Visibility is reset on every bind so a recycled row never keeps an earlier hidden state.
        // No branch below hides the icon.
        holder.img_device_signal.setVisibility(View.VISIBLE);
        // Status 1 to 4 maps to signal1 to signal4, and -2 also shows signal4. A status of -1, or
        // any other value including 0, shows signal0. For example, status 3 gives signal3 and
        // status 7 gives signal0.
        switch (rfstatus) {
        case -2:
            holder.img_device_signal.setVisibility(View.VISIBLE);
            holder.img_device_signal
                    .setBackgroundResource(R.drawable.signal4);
            break;
        case -1:
            holder.img_device_signal
                    .setBackgroundResource(R.drawable.signal0);
            break;
        case 1:
            holder.img_device_signal
                    .setBackgroundResource(R.drawable.signal1);
            break;
        case 2:
            holder.img_device_signal
                    .setBackgroundResource(R.drawable.signal2);
            break;
        case 3:
            holder.img_device_signal
                    .setBackgroundResource(R.drawable.signal3);
            break;
        case 4:
            holder.img_device_signal
                    .setBackgroundResource(R.drawable.signal4);
            break;
        default:
            holder.img_device_signal
                    .setBackgroundResource(R.drawable.signal0);
        }
        // The terminal id tag lets code holding the icon tell which device it belongs to.
        holder.img_device_signal.setTag(_smartDevice.getTid());

        holder.txt_device_type.setText(_smartDevice.getTerminalTypeString());

        return convertView;
    }

    public class ViewHolder {
        public ImageView img_device_signal;
        public TextView txt_device_name;
        public TextView txt_device_type;
    }

}
