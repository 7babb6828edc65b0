/*
 * Lists a plug's PlugSchedule entries as rows. Each row has an enable toggle, an on-to-off time
 * range, and seven weekday labels coloured blue1 when the day is in getWeeks and gray otherwise.
 * The Context and PlugBean given to the two-argument constructor are held by the adapter. Tapping
 * a row starts PlugSchedulePeriodActivity for a result, passing the row position and the device.
 * Long-pressing a row forwards the view and position to a PlugActivity.MyOnItemLongListener. The
 * toggle's change listener comes from outside, and the toggle is tagged with its position so that
 * listener can find the schedule.
 */
package com.cymevel.gmobile.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.cymevel.gmobile.R;
import com.cymevel.gmobile.activity.PlugActivity;
import com.cymevel.gmobile.activity.PlugSchedulePeriodActivity;
import com.cymevel.gmobile.model.PlugBean;
import com.cymevel.gmobile.model.PlugSchedule;

import java.util.ArrayList;

public class PlugSchListAdapter extends BaseAdapter {
	 /**
	  * The same list is read and written by getmData, setmData and setData.
	  */
	 private ArrayList<PlugSchedule> mData = new ArrayList<PlugSchedule>();
	 private LayoutInflater mInflater;
	 /**
	  * Attached to every toggle in getView. It receives the toggle itself and can read the row
	  * position from the toggle's tag.
	  */
	 CompoundButton.OnCheckedChangeListener enabled_OnCheckedChangeListener;
	 /**
	  * onLongClick calls this directly, so it must be set before any row is long-pressed.
	  */
	 PlugActivity.MyOnItemLongListener myOnItemLongListener;
	 
	 /**
	  * Must be an Activity, because row clicks cast it to Activity to call startActivityForResult.
	  * It also supplies the colour resources used by setTextColor.
	  */
	 private Context _context;
	 /**
	  * Sent to the period screen on every row click, both as its id and as a Parcelable.
	  */
	 PlugBean _device;
	 public CompoundButton.OnCheckedChangeListener getEnabled_OnCheckedChangeListener() {
		return enabled_OnCheckedChangeListener;
	}

	public void setEnabled_OnCheckedChangeListener(
			CompoundButton.OnCheckedChangeListener enabled_OnCheckedChangeListener) {
		this.enabled_OnCheckedChangeListener = enabled_OnCheckedChangeListener;
	}

	public void setMyOnItemLongListener(
			PlugActivity.MyOnItemLongListener myItemLongListener){
		this.myOnItemLongListener = myItemLongListener;
	}

	public ArrayList<PlugSchedule> getmData() {
		return mData;
	}

	/**
	 * Unlike setData, this does not call notifyDataSetChanged, so the list shows the new data only
	 * when something else triggers a refresh.
	 */
	public void setmData(ArrayList<PlugSchedule> mData) {
		this.mData = mData;
	}

	public PlugSchListAdapter() {
			
		}
	    /**
	     * Only this constructor sets the context, device and inflater, all of which getView uses.
	     */
	    public PlugSchListAdapter(Context context,PlugBean device) {
	    	_device = device;
	    	_context =  context;
	        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    }
	 	View.OnLongClickListener _onLongClickListener;
	    View.OnClickListener _onClickListener;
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
	    
	 	 public void setData(ArrayList<PlugSchedule> _mData) {
	        this.mData = _mData;
	        notifyDataSetChanged();
	    }

	    public int getCount() {
	        return mData.size();
	    }

	    public PlugSchedule getItem(int position) {
	        return mData.get(position);
	    }

	    public long getItemId(int position) {
	        return position;
	    }

	    public View getView(final int position, View convertView, ViewGroup parent) {
	       ViewHolder holder = null;
	        // New rows are inflated and all ten views cached once in a ViewHolder tag; recycled
	        // rows reuse the holder.
	        if (convertView == null) {
	        	convertView = mInflater.inflate(R.layout.listitem_plug_sch_layout, null);
	            holder = new ViewHolder();
				holder.plug_sch_ll = (LinearLayout)convertView.findViewById(R.id.plug_sch_ll);
	            holder.toggle_enabled = (ToggleButton)convertView.findViewById(R.id.toggle_enabled);
	            holder.txt_time = (TextView)convertView.findViewById(R.id.txt_time);
				holder.txt_weeks1 = (TextView)convertView.findViewById(R.id.txt_weeks1);
				holder.txt_weeks2 = (TextView)convertView.findViewById(R.id.txt_weeks2);
				holder.txt_weeks3 = (TextView)convertView.findViewById(R.id.txt_weeks3);
				holder.txt_weeks4 = (TextView)convertView.findViewById(R.id.txt_weeks4);
				holder.txt_weeks5 = (TextView)convertView.findViewById(R.id.txt_weeks5);
				holder.txt_weeks6 = (TextView)convertView.findViewById(R.id.txt_weeks6);
				holder.txt_weeks7 = (TextView)convertView.findViewById(R.id.txt_weeks7);
	            convertView.setTag(holder);
	        } else {
	            holder = (ViewHolder)convertView.getTag();
	        }
	       
	       PlugSchedule _plugSchedule = mData.get(position);
			// The position tag is written before the checked state, so any change event raised
			// while binding carries this row's position.
			holder.toggle_enabled.setTag(position);
	       // A runFlag of 1 checks the toggle; any other value unchecks it.
	       holder.toggle_enabled.setChecked(_plugSchedule.getRunFlag()==1?true:false);
			holder.toggle_enabled.setOnCheckedChangeListener(enabled_OnCheckedChangeListener);

	       if (_plugSchedule!=null){
			   // Shows the on time and off time separated by a dash with two spaces on each side.
			   holder.txt_time.setText(_plugSchedule.getOnTime() + "  -  " + _plugSchedule.getOffTime());

	    	   // When getWeeks is null, the seven labels keep whatever colours they had before.
	    	   if (_plugSchedule.getWeeks()!=null) {
				   // Label n is coloured by whether the weeks collection contains the integer n,
				   // from 1 to 7. For example, weeks {1, 3} colours labels 1 and 3 blue1 and the
				   // other five gray.
				   setTextColor(holder.txt_weeks1, _plugSchedule.getWeeks().contains(1));
				   setTextColor(holder.txt_weeks2, _plugSchedule.getWeeks().contains(2));
				   setTextColor(holder.txt_weeks3, _plugSchedule.getWeeks().contains(3));
				   setTextColor(holder.txt_weeks4, _plugSchedule.getWeeks().contains(4));
				   setTextColor(holder.txt_weeks5, _plugSchedule.getWeeks().contains(5));
				   setTextColor(holder.txt_weeks6, _plugSchedule.getWeeks().contains(6));
				   setTextColor(holder.txt_weeks7, _plugSchedule.getWeeks().contains(7));
				}
				// A new listener is created on each bind and captures this row's final position,
				// so a recycled row opens the period screen for the item it now shows.
				holder.plug_sch_ll.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putInt("sel_auto_position", position);

						bundle.putInt("currSelDeviceID", _device.getId());
						bundle.putParcelable("device", _device);
						// The bundle carries sel_auto_position, currSelDeviceID, device and action
						// 1. The result returns to the hosting Activity's onActivityResult with
						// request code 1.
						bundle.putInt("action", 1);

						intent.setClass(_context, PlugSchedulePeriodActivity.class);
						intent.putExtras(bundle);
						((Activity)_context).startActivityForResult(intent,1);
					}
				});

				holder.plug_sch_ll.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						// Returning true consumes the long press, so no click is delivered after
						// it.
						myOnItemLongListener.onLongClick(v,position);
						return true;
					}
				});
			}

	        return convertView;
	    }
	    public class ViewHolder {
	    	public LinearLayout plug_sch_ll;
	        public TextView txt_time;
			public TextView txt_weeks1;
			public TextView txt_weeks2;
			public TextView txt_weeks3;
			public TextView txt_weeks4;
			public TextView txt_weeks5;
			public TextView txt_weeks6;
			public TextView txt_weeks7;


	        public ToggleButton toggle_enabled;


	       
	    }

	/**
	 * Starts from gray and switches to blue1 when isEnbaled is true. The colour state lists are
	 * read from _context's resources on each call.
	 */
	private void setTextColor(TextView _txt,boolean isEnbaled){
		ColorStateList csl = _context.getResources().getColorStateList(R.color.gray);
		if (isEnbaled){
			csl = _context.getResources().getColorStateList(R.color.blue1);
		}
		_txt.setTextColor(csl);
	}
}
