package com.cymevel.gmobile.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymevel.gmobile.R;
import com.cymevel.gmobile.model.SwitchChannel;

import java.util.ArrayList;

/**
 * Feeds a list of switch channels for manual control, showing the on/off state and any running
 * delay.
 */
public class SwitchManualListAdapter extends BaseAdapter {
	private ArrayList<SwitchChannel> mData = new ArrayList<SwitchChannel>();

	private LayoutInflater mInflater;

	private Context _context;

	public SwitchManualListAdapter() {
	}

	public SwitchManualListAdapter(Context context) {
		this._context = context;
		this.mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public ArrayList<SwitchChannel> getmData() {
		return mData;
	}

	/**
	 * Stores the given list as is; passing null makes getCount throw.
	 */
	public void setmData(ArrayList<SwitchChannel> mData) {
		this.mData = mData;
		this.notifyDataSetChanged();
	}

	View.OnLongClickListener _onLongClickListener;

	View.OnClickListener _onClickListener;

	public View.OnLongClickListener get_onLongClickListener() {
		return _onLongClickListener;
	}

	public void set_onLongClickListener(
			View.OnLongClickListener _onLongClickListener) {
		this._onLongClickListener = _onLongClickListener;
	}

	public View.OnClickListener get_onClickListener() {
		return _onClickListener;
	}

	public void set_onClickListener(View.OnClickListener _onClickListener) {
		this._onClickListener = _onClickListener;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public SwitchChannel getItem(int position) {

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
					R.layout.listitem_switch_manual_list_layout, null);

			// Creates a ViewHolder and store references to the three children
			// views
			// we want to bind data to.
			holder = new ViewHolder();

			holder.txt_surplusminute = (TextView) convertView
					.findViewById(R.id.txt_surplusminute);
			holder.img_switch = (ImageView) convertView
					.findViewById(R.id.img_switch);
			holder.img_time_set = (ImageView) convertView
					.findViewById(R.id.img_time_set);

			convertView.setTag(holder);
		} else {
			// Get the ViewHolder back to get fast access to the TextView
			holder = (ViewHolder) convertView.getTag();
		}

		// Bind the data efficiently with the holder.
		SwitchChannel _switchChannel = mData.get(position);

		// Delay status 1 shows the remaining minutes and the lit clock icon; any other value hides
		// the text.
		if (_switchChannel.getDelayStatus() == 1) {
			holder.txt_surplusminute.setVisibility(View.VISIBLE);
			holder.txt_surplusminute.setText( _switchChannel.getSurplusMinute()
					+ "分钟");
			holder.img_time_set.setImageResource(R.drawable.clock_on);

		}else{
			holder.txt_surplusminute.setVisibility(View.GONE);
			holder.img_time_set.setImageResource(R.drawable.clock_off);
		}
		
		
		

		// The channel id on the switch image and the position on the clock image let the one
		// shared click listener tell the two apart.
		holder.img_switch.setTag(_switchChannel.getChannelId());

		holder.img_time_set.setTag(position);

		// Only enabled channels (status 0) get click listeners. A disabled row has its listeners
		// cleared, so a recycled row does not keep an old one.
		if (_switchChannel.getDisabledStatus() == 0) {
			if (_switchChannel.getSwitchStatus() == 1) {
				holder.img_switch
						.setImageResource(R.drawable.device_switch_on);

			} else {
				// A channel that is off never shows remaining minutes, even with delay status 1.
				holder.txt_surplusminute.setVisibility(View.GONE);
				holder.img_switch
						.setImageResource(R.drawable.device_switch_off);
			}

			holder.img_switch.setOnClickListener(_onClickListener);
			holder.img_time_set.setOnClickListener(_onClickListener);

		} else {
			// A disabled channel never shows remaining minutes.
			holder.txt_surplusminute.setVisibility(View.GONE);
		
			holder.img_switch
					.setImageResource(R.drawable.device_switch_forbidden);
			holder.img_switch.setOnClickListener(null);
			holder.img_time_set.setOnClickListener(null);
		}

		return convertView;
	}

	public class ViewHolder {
		public TextView txt_surplusminute;
		public ImageView img_switch;
		public ImageView img_time_set;
	}

}
