package com.cymevel.gmobile.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cymevel.gmobile.R;
import com.cymevel.gmobile.model.EntityKeyValueInt;

import java.util.ArrayList;

/**
 * Feeds a sequence of channel run times; each key is a channel number and each value is a duration
 * in minutes.
 */
public class SprinklerSequentialListAdapter extends BaseAdapter {
	private ArrayList<EntityKeyValueInt> mData = new ArrayList<EntityKeyValueInt>();

	private LayoutInflater mInflater;

	public SprinklerSequentialListAdapter() {
	}

	public SprinklerSequentialListAdapter(Context context) {

		this.mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	/**
	 * Stores the given list as is; a null list counts as zero rows.
	 */
	public void setData(ArrayList<EntityKeyValueInt> _mData) {
		mData = _mData;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public EntityKeyValueInt getItem(int position) {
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
					R.layout.listitem_sprinkler_sequential_layout, null);

			// Creates a ViewHolder and store references to the two children
			// views
			// we want to bind data to.
			holder = new ViewHolder();
			holder.txt_channle_name = (TextView) convertView
					.findViewById(R.id.txt_channle_name);
			holder.txt_duration = (TextView) convertView
					.findViewById(R.id.txt_duration);

			convertView.setTag(holder);
		} else {
			// Get the ViewHolder back to get fast access to the TextView
			holder = (ViewHolder) convertView.getTag();
		}

		// Bind the data efficiently with the holder.
		EntityKeyValueInt _keyVal = mData.get(position);

		// No space separates the label and the number, so key 3 reads "Channle3" and value 10
		// reads "10 Min".
		holder.txt_channle_name.setText("Channle" + _keyVal.getKey());
		holder.txt_duration.setText(_keyVal.getValue() + " Min");
		// The position tag identifies the row for whoever handles taps on it.
		holder.txt_channle_name.setTag(position);

		return convertView;
	}

	public class ViewHolder {
		public TextView txt_channle_name;
		public TextView txt_duration;
	}

}
