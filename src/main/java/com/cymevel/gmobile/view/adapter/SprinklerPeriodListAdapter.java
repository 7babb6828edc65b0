package com.cymevel.gmobile.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cymevel.gmobile.R;
import com.cymevel.gmobile.model.EntityKeyValueInt;
import com.cymevel.gmobile.model.GlobalModels;

import java.util.ArrayList;

/**
 * Feeds a list of schedule periods, one row per key/value pair, shown as a start time and an end
 * time.
 */
public class SprinklerPeriodListAdapter extends BaseAdapter {
	private ArrayList<EntityKeyValueInt> mData = new ArrayList<EntityKeyValueInt>();

	private LayoutInflater mInflater;

	public SprinklerPeriodListAdapter() {
	}

	public SprinklerPeriodListAdapter(Context context) {

		this.mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	/**
	 * Stores the given list as is; passing null makes getCount throw, since it has no null check
	 * here.
	 */
	public void setData(ArrayList<EntityKeyValueInt> _mData) {
		mData = _mData;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {

		return mData.size();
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
					R.layout.listitem_sprinkler_sch_period_layout, null);

			// Creates a ViewHolder and store a reference to the child view
			// we want to bind data to.
			holder = new ViewHolder();
			holder.txt_sch_name = (TextView) convertView
					.findViewById(R.id.txt_sch_name);

			convertView.setTag(holder);
		} else {
			// Get the ViewHolder back to get fast access to the TextView
			holder = (ViewHolder) convertView.getTag();
		}

		// Bind the data efficiently with the holder.
		EntityKeyValueInt _entityKeyValueInt = mData.get(position);

		// Key and value are both passed through GlobalModels.timeFormat, giving "start  - end".
		holder.txt_sch_name.setText(GlobalModels.timeFormat(_entityKeyValueInt.getKey()) + "  - " + GlobalModels.timeFormat(_entityKeyValueInt.getValue()));
		// The row position is kept as the tag so a handler reading the view can find its entry.
		holder.txt_sch_name.setTag(position);

		return convertView;
	}

	public class ViewHolder {
		public TextView txt_sch_name;
	}

}
