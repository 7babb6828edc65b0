/*
 * Shows the gateway list in GlobalModels.mediatorList as rows. Each row shows the mediator id as
 * its name, a full signal icon when its status is 1 and an empty one for any other status, and an
 * empty type text.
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
import com.cymevel.gmobile.model.GlobalModels;
import com.cymevel.gmobile.model.Mediator;

public class GatewayDeviceListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	
		public  GatewayDeviceListAdapter(Context context) {
			this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
	
		@Override
		public int getCount() {
			// A null list counts as empty.
			return (GlobalModels.mediatorList==null)?0:GlobalModels.mediatorList.size();
		}

		@Override
		public Mediator getItem(int position) {
			return GlobalModels.mediatorList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null; // 声明一个新的界面视图的引用变量
			// The holder is saved in the tag of a newly inflated row, and read back from the tag
			// of a recycled one.
			if (convertView == null) {
				convertView = mInflater
						.inflate(R.layout.listitem_gateway_device_layout, null);
					holder=new ViewHolder();
					holder.img_device_signal=(ImageView)convertView.findViewById(R.id.img_device_signal);
				    holder.txt_device_name=(TextView)convertView.findViewById(R.id.txt_device_name);
				    holder.txt_device_type=(TextView)convertView.findViewById(R.id.txt_device_type);
					convertView.setTag(holder);
			}else {
				holder=(ViewHolder)convertView.getTag();
			}
			Mediator mediator=GlobalModels.mediatorList.get(position);
			String strName = mediator.getMid();
			holder.txt_device_name.setText(strName);
			
			holder.img_device_signal.setVisibility(View.VISIBLE);
			// Only status 1 counts as online; any other value shows signal0.
			if(mediator.getStatus()==1){//在线
				holder.img_device_signal.setImageResource(R.drawable.signal4);
			}else{
				holder.img_device_signal.setImageResource(R.drawable.signal0);
			}
			// The tag keeps the mediator id shown in this row.
			holder.img_device_signal.setTag(strName);
			holder.txt_device_type.setText("");
			return convertView;
		}
		
	/**
	 * Caches one gateway row's three views.
	 */
	public class ViewHolder {
	 public TextView txt_device_name; 
     public TextView txt_device_type;
     public ImageView img_device_signal;
	}
}
