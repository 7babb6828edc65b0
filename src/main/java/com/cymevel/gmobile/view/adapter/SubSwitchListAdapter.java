package com.cymevel.gmobile.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymevel.gmobile.R;
import com.cymevel.gmobile.model.SubSwitch;

import java.util.ArrayList;

/**
 * Feeds a list of sub-switches, showing each one's name, a signal icon and whether it is bound.
 */
public class SubSwitchListAdapter extends BaseAdapter {
	private ArrayList<SubSwitch> mData = new ArrayList<SubSwitch>();

	private LayoutInflater mInflater;

	public SubSwitchListAdapter() {
	}

	public SubSwitchListAdapter(Context context) {
		this.mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	/**
	 * Stores the given list as is; passing null makes getCount throw.
	 */
	public void setData(ArrayList<SubSwitch> _mData) {
		mData = _mData;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public SubSwitch getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A ViewHolder keeps references to children views to avoid
		// unneccessary calls to findViewById() on each row.
		ViewHolder holder;

		// When convertView is not null, we can reuse it directly, there is no
		// need
		// to reinflate it. We only inflate a new View when the view supplied
		// by ListView is null.
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.listitem_subswitch_layout, null);

			// Creates a ViewHolder and store references to the three children
			// views
			// we want to bind data to.
			holder = new ViewHolder();

			holder.img_device_signal = (ImageView) convertView
					.findViewById(R.id.img_device_signal);
			holder.txt_device_name = (TextView) convertView
					.findViewById(R.id.txt_device_name);
			holder.txt_device_type = (TextView) convertView
					.findViewById(R.id.txt_device_type);

			convertView.setTag(holder);
		} else {
			// Get the ViewHolder back to get fast access to the TextView
			holder = (ViewHolder) convertView.getTag();
		}

		// Bind the data efficiently with the holder.
		SubSwitch _subSwitch = mData.get(position);

		String strName = _subSwitch.getAliasName();

		holder.txt_device_name.setText(strName);

		// 设置rfStatus 连接信号图标（设备在线状态）
		int rfstatus = _subSwitch.getRfStatus();

		// Visibility is reset on every bind because a recycled row may still be hidden from an
		// earlier item with status -2.
		holder.img_device_signal.setVisibility(View.VISIBLE);
		// Status -2 hides the icon; 1 to 4 pick the matching signal drawable; -1, 0 and any other
		// value show signal0.
		switch (rfstatus) {
		case -2:
			holder.img_device_signal.setVisibility(View.INVISIBLE);
			break;
		case -1:
			holder.img_device_signal.setBackgroundResource(R.drawable.signal0);
			break;
		case 1:
			holder.img_device_signal.setBackgroundResource(R.drawable.signal1);
			break;
		case 2:
			holder.img_device_signal.setBackgroundResource(R.drawable.signal2);
			break;
		case 3:
			holder.img_device_signal.setBackgroundResource(R.drawable.signal3);
			break;
		case 4:
			holder.img_device_signal.setBackgroundResource(R.drawable.signal4);
			break;
		default:
			holder.img_device_signal.setBackgroundResource(R.drawable.signal0);
			break;
		}

		// The device id rides on the icon view so a handler can tell which sub-switch was chosen.
		holder.img_device_signal.setTag(_subSwitch.getTId());

		// A non-empty main id marks the sub-switch as bound; null or an empty string counts as
		// unbound.
		if (_subSwitch.getMainTId() != null
				&& !_subSwitch.getMainTId().equals("")) {
			holder.txt_device_type.setText("已绑定");
		} else {
			holder.txt_device_type.setText("未绑定");

		}

		return convertView;
	}

	public class ViewHolder {
		public ImageView img_device_signal;
		public TextView txt_device_name;
		public TextView txt_device_type;

	}

}
