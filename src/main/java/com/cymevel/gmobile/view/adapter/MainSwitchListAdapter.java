/*
 * Shows MainSwichBean devices as rows with a name, a signal-strength icon and a binding label,
 * using the sub-switch row layout. setData replaces the list and refreshes the view. getView maps
 * getConSingnal onto one of the signal drawables or hides the icon. It then tags the icon with the
 * device's tid and picks one of two fixed labels depending on whether that tid is empty.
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
import com.cymevel.gmobile.model.MainSwichBean;

import java.util.ArrayList;

public class MainSwitchListAdapter extends BaseAdapter {
	 private ArrayList<MainSwichBean> mData = new ArrayList<MainSwichBean>();
	 private LayoutInflater mInflater;
	 public MainSwitchListAdapter() {
			
		}
	    /**
	     * Only this constructor sets mInflater, which getView needs to inflate rows.
	     */
	    public MainSwitchListAdapter(Context context) {
	        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    }
	 	
	    /**
	     * Takes the caller's list as-is and triggers a redraw.
	     */
	    public void setData(ArrayList<MainSwichBean> _mData) {
	        this.mData = _mData;
	        notifyDataSetChanged();
	    }

	    public int getCount() {
	        return mData.size();
	    }

	    public MainSwichBean getItem(int position) {
	        return mData.get(position);
	    }

	    public long getItemId(int position) {
	        return position;
	    }

	    public View getView(int position, View convertView, ViewGroup parent) {
	       ViewHolder holder = null;
	        // New rows are inflated and their three views cached in a ViewHolder tag; recycled
	        // rows reuse that holder.
	        if (convertView == null) {
	        	convertView = mInflater.inflate(R.layout.listitem_subswitch_layout, null);
	            holder = new ViewHolder();
	            holder.img_device_signal = (ImageView)convertView.findViewById(R.id.img_device_signal);
	            holder.txt_device_name = (TextView)convertView.findViewById(R.id.txt_device_name);
	            holder.txt_device_type = (TextView)convertView.findViewById(R.id.txt_device_type);
	            convertView.setTag(holder);
	        } else {
	            holder = (ViewHolder)convertView.getTag();
	        }
	       
	       // The bean is used with no null check, so every element of the list must be non-null.
	       MainSwichBean _mainSwitch = mData.get(position);
	        
	        String strName = _mainSwitch.getName();
	        holder.txt_device_name.setText(strName);
	        int rfstatus =  _mainSwitch.getConSingnal();
	        // Visibility is reset to VISIBLE on every bind because case -2 hides the icon, and a
	        // recycled row may have been hidden for an earlier device.
	        holder.img_device_signal.setVisibility(View.VISIBLE);

	        // Signal values 4, 3, 2 and 1 select signal4 to signal1. The value -1, and any
	        // unlisted value such as 0 or 5, selects signal0. The value -2 hides the icon and
	        // leaves its background unchanged.
	        switch (rfstatus) {
			case 4:
				holder.img_device_signal.setBackgroundResource(R.drawable.signal4);
				break;
			case 3:
				holder.img_device_signal.setBackgroundResource(R.drawable.signal3);
				break;
			case 2:
				holder.img_device_signal.setBackgroundResource(R.drawable.signal2);
				break;
			case 1:
				holder.img_device_signal.setBackgroundResource(R.drawable.signal1);
				break;
			case -1:
				holder.img_device_signal.setBackgroundResource(R.drawable.signal0);
				break;
			case -2:
				holder.img_device_signal.setVisibility(View.INVISIBLE);
				break;
			
			default:
				holder.img_device_signal.setBackgroundResource(R.drawable.signal0);
				break;
			}
	        // Stores the tid on the icon so code holding that view can recover which device it
	        // belongs to.
	        holder.img_device_signal.setTag(_mainSwitch.getTid());
	        
	        // A null tid and an empty tid both get the second label. For example, tid "" shows the
	        // second label, while any non-empty tid shows the first.
	        if (_mainSwitch.getTid()!=null && !_mainSwitch.getTid().equals("")) {
				holder.txt_device_type.setText("已绑定");
	        }else{
				holder.txt_device_type.setText("未绑定");
	        }
	       
	        return convertView;
	    }
	    public class ViewHolder {
	        public TextView txt_device_name;
	        public ImageView img_device_signal;
	        public TextView txt_device_type;
	       
	    }
}
