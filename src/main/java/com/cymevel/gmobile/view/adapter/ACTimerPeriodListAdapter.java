/*
 * Backs a list view of AC schedule periods. setData swaps in the caller's list and asks the view
 * to redraw. getView fills each row with the period's formatted start and end times, and with a
 * status line built from run mode, setpoint and wind level. Rows are reused through a ViewHolder
 * kept in each row view's tag. Only the Context constructor sets the inflater, which getView needs
 * whenever no recycled row is passed in.
 */
package com.cymevel.gmobile.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cymevel.gmobile.R;
import com.cymevel.gmobile.model.ACSchedulePeriod;
import com.cymevel.gmobile.model.GlobalModels;

import java.util.ArrayList;

public class ACTimerPeriodListAdapter extends BaseAdapter {
	
	public class ViewHolder {
        public TextView txt_sch_name;
        public TextView txt_status;
    }
	
	private LayoutInflater mInflater;	
	private ArrayList<ACSchedulePeriod> mData = new ArrayList<ACSchedulePeriod>();

	
	public ACTimerPeriodListAdapter()
    {        
    }
	
	public ACTimerPeriodListAdapter(Context context)
    {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
	
	
	
	/**
	 * Keeps the caller's list by reference rather than copying it, so later changes to that list
	 * show up at the next redraw; a null list makes getCount throw.
	 */
	public void setData(ArrayList<ACSchedulePeriod> _mData) {
		mData = _mData;
		notifyDataSetChanged();
	}
	

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public ACSchedulePeriod getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever items are added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Inflates and looks up the child views only for a new row; a recycled row already carries
		// its holder in its tag.
		if(convertView==null){
			convertView = mInflater.inflate(R.layout.listitem_ac_timer_sch_period_layout, null);
			holder = new ACTimerPeriodListAdapter.ViewHolder();
			holder.txt_sch_name = (TextView)convertView.findViewById(R.id.txt_sch_name);
			holder.txt_status = (TextView)convertView.findViewById(R.id.txt_status);
			convertView.setTag(holder);
		}else{
			holder = (ACTimerPeriodListAdapter.ViewHolder) convertView.getTag();
		}
		
		ACSchedulePeriod _period = mData.get(position);
		holder.txt_sch_name.setText(GlobalModels.timeFormat(_period.getStid()) + "  - "
										+ GlobalModels.timeFormat(_period.getEtid()));
		// Stores the row position on the name view's tag.
		holder.txt_sch_name.setTag(position);
		
		// Any run mode code outside 1 to 5 keeps this default label, the same one code 1 gets.
		String runMode = "自动";
		switch (_period.getRunMode()) {
		case 1://自动
			runMode = "自动";
			break;
		case 5://通风
			runMode = "通风";
			break;
		case 4://除湿
			runMode = "除湿";
			break;
		case 3://制冷
			runMode = "制冷";
			break;
		case 2://制热
			runMode = "制热";
			break;
		}
		
		// Only wind levels 1, 2 and 3 get a numbered label; any other value, for example 0, shows
		// the default label.
		String windlevel = "自动";
		switch (_period.getWindLevel()) {
		case 1:
			windlevel = "1级";
			break;
		case 2:
			windlevel = "2级";
			break;
		case 3:
			windlevel = "3级";
			break;
		}
				
		// Joins the mode label, the setpoint followed by a degree Celsius sign, and the wind
		// label, separated by full-width commas.
		holder.txt_status.setText(runMode + "，" + _period.getSetpoint() + "°C，" + windlevel);
		return convertView;
	}

}
