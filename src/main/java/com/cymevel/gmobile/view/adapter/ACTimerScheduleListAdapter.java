/*
 * Backs a list view of AC schedules. setData swaps in the caller's list and asks the view to
 * redraw. getView labels each row by its 1-based position and shows the schedule's week names. The
 * click and long-click listeners are only stored and returned through their getters and setters.
 * Rows are recycled through a ViewHolder kept in the row view's tag. Only the Context constructor
 * sets the inflater that getView needs for new rows.
 */
package com.cymevel.gmobile.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cymevel.gmobile.R;
import com.cymevel.gmobile.model.ACSchedule;

import java.util.ArrayList;

public class ACTimerScheduleListAdapter extends BaseAdapter {
	
	public class ViewHolder {
        public TextView txt_schedule_name;
        public TextView txt_weeks;
    }
	
	private LayoutInflater mInflater;	
	private ArrayList<ACSchedule> mData = new ArrayList<ACSchedule>();
	View.OnLongClickListener _onLongClickListener;
	View.OnClickListener _onClickListener;
	
	public ACTimerScheduleListAdapter()
    {        
    }
	
	public ACTimerScheduleListAdapter(Context context)
    {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
	
	
	
	public View.OnLongClickListener get_onLongClickListener() {
		return _onLongClickListener;
	}

	public void set_onLongClickListener(View.OnLongClickListener _onLongClickListener) {
		this._onLongClickListener = _onLongClickListener;
	}

	public View.OnClickListener get_onClickListener() {
		return _onClickListener;
	}

	public void set_onClickListener(View.OnClickListener _onClickListener) {
		this._onClickListener = _onClickListener;
	}

	/**
	 * Keeps the caller's list by reference, not a copy; passing null makes getCount throw.
	 */
	public void setData(ArrayList<ACSchedule> _mData) {
		mData = _mData;
		notifyDataSetChanged();
	}
		

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public ACSchedule getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids change when the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Builds the view and holder once per new row; recycled rows reuse the holder from their
		// tag.
		if(convertView==null){
			convertView = mInflater.inflate(R.layout.listitem_ac_timer_sch_layout, null);
			holder = new ACTimerScheduleListAdapter.ViewHolder();
			holder.txt_schedule_name = (TextView)convertView.findViewById(R.id.txt_schedule_name);
			holder.txt_weeks = (TextView)convertView.findViewById(R.id.txt_weeks);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		ACSchedule _sch = mData.get(position);
		// A null entry skips filling, so a recycled row keeps the text it last showed.
		if (_sch != null)
		{			
			// The schedule's id rides on the name view's tag.
			holder.txt_schedule_name.setTag(_sch.getId());
			
			// The label comes from the row position, not the schedule, so position 0 shows the
			// prefix followed by 1.
			holder.txt_schedule_name.setText("时段" + (position + 1));
			// Shows whatever text the week-name object's toString produces.
			holder.txt_weeks.setText(_sch.getWeekNames().toString());						
		}
		
		return convertView;
	}

}
