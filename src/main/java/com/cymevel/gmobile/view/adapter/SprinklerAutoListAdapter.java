package com.cymevel.gmobile.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cymevel.gmobile.R;
import com.cymevel.gmobile.model.GlobalModels;
import com.cymevel.gmobile.model.SprinklerSchedule;

import java.util.ArrayList;

/**
 * Feeds a list of sprinkler schedules, one row per schedule, showing its enabled channels and its
 * weekdays.
 */
public class SprinklerAutoListAdapter extends BaseAdapter {
	private ArrayList<SprinklerSchedule> mData = new ArrayList<SprinklerSchedule>();

	private LayoutInflater mInflater;

	public SprinklerAutoListAdapter() {
	}

	/**
	 * Only this constructor sets the inflater; an adapter built with the no-argument constructor
	 * fails in getView when a row is inflated.
	 */
	public SprinklerAutoListAdapter(Context context) {

		this.mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	/**
	 * Keeps the caller's list itself rather than a copy, so later changes to it show after the
	 * next notifyDataSetChanged. A null list yields zero rows.
	 */
	public void setData(ArrayList<SprinklerSchedule> _mData) {
		mData = _mData;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mData != null ? mData.size() : 0;
	}

	@Override
	public SprinklerSchedule getItem(int position) {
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
					R.layout.listitem_sprinkler_auto_layout, null);

			// Creates a ViewHolder and store references to the two children
			// views
			// we want to bind data to.
			holder = new ViewHolder();
			holder.txt_channels = (TextView) convertView
					.findViewById(R.id.txt_channels);
			holder.txt_weekdays = (TextView) convertView
					.findViewById(R.id.txt_weekdays);

			convertView.setTag(holder);
		} else {
			// Get the ViewHolder back to get fast access to the TextView
			holder = (ViewHolder) convertView.getTag();
		}

		// Bind the data efficiently with the holder.
		SprinklerSchedule _sprinklerSchedule = mData.get(position);

		String channles = "";
		if (_sprinklerSchedule.getChannels() != null) {
			// Only channels 1 to 6 are probed, so a channel above 6 is never listed. With channels
			// 1, 3 and 4 set the text becomes "Channel 1,  3,  4".
			for (int i = 1; i <= 6; i++) {

				boolean currChannel = GlobalModels.sprinkler.getChannelByID(_sprinklerSchedule.getChannels(), i);
				if (currChannel) {
					if (channles.equals("")) {
						channles += i;
					} else {
						channles += ",  " + i;
					}

				}

			}
		}
		holder.txt_channels.setText("Channel " + channles);
		holder.txt_channels.setTag(_sprinklerSchedule.getScheduleId());

		String weekname = "";
		ArrayList<Integer> arrWeekDays = _sprinklerSchedule.getWeekDaysList();
		if (arrWeekDays != null) {
			for (int i = 0; i < arrWeekDays.size(); i++) {
				// Every weekday name, the last one included, is followed by three spaces.
				weekname += GlobalModels.getWeekName(arrWeekDays.get(i)) + "   ";
			}

		}
		holder.txt_weekdays.setText(weekname);

		return convertView;
	}

	public class ViewHolder {
		public TextView txt_channels;
		public TextView txt_weekdays;
	}

}
