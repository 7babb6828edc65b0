/*
 * Binds SwitchSchedule entries to list rows that show the on/off times, an enable toggle, seven
 * weekday labels and the channel numbers, with active days and channels coloured blue1. The list
 * is replaced as a whole through setmData, which asks the list to redraw. Each row sends toggle
 * clicks to the SwitchDelayButtonOnclickCallback, row taps to SwitchSchedulePeriodActivity, and
 * long presses to the SwitchActivity.MyOnItemLongListener. Both callbacks, and an Activity as the
 * context, must be in place before the user touches a row.
 */
package com.cymevel.gmobile.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.cymevel.gmobile.R;
import com.cymevel.gmobile.activity.SwitchActivity;
import com.cymevel.gmobile.activity.SwitchSchedulePeriodActivity;
import com.cymevel.gmobile.impl.SwitchDelayButtonOnclickCallback;
import com.cymevel.gmobile.model.GlobalModels;
import com.cymevel.gmobile.model.SwitchSchedule;

import java.util.ArrayList;

public class SwitchScheduleListAdapter extends BaseAdapter {
	private ArrayList<SwitchSchedule> mData = new ArrayList<SwitchSchedule>();

	private LayoutInflater mInflater;

	private Context _context;
	
	/**
	 * Receives toggle clicks. It must be set through setEnabled_OnCheckedChangeListener before any
	 * toggle is tapped, because the click handler calls it without a null check.
	 */
	SwitchDelayButtonOnclickCallback mSwitchDelayButtonOnclickCallback;
	
	
	/**
	 * Device id sent as the "currSelDeviceID" extra when a row opens SwitchSchedulePeriodActivity.
	 */
	int  currSelDeviceID;
	
	public SwitchScheduleListAdapter() {
	}

	 SwitchActivity.MyOnItemLongListener  myOnItemLongListener;
	
	/**
	 * The context is cast to Activity when a row is tapped, so it must be an Activity and not an
	 * application context.
	 */
	public SwitchScheduleListAdapter(Context context,int currSelDeviceID) {
		this._context = context;
		this.currSelDeviceID=currSelDeviceID;
		this.mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public ArrayList<SwitchSchedule> getmData() {
		return mData;
	}

	public void setMyOnItemLongListener(SwitchActivity.MyOnItemLongListener myOnItemLongListener){
		this.myOnItemLongListener = myOnItemLongListener;
	}
	
	/**
	 * Replaces the reference rather than copying. Later edits to the same list show up only after
	 * another notifyDataSetChanged.
	 */
	public void setmData(ArrayList<SwitchSchedule> mData) {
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

	public SwitchDelayButtonOnclickCallback getEnabled_OnCheckedChangeListener() {
		return mSwitchDelayButtonOnclickCallback;
	}

	public void setEnabled_OnCheckedChangeListener(
			SwitchDelayButtonOnclickCallback mSwitchDelayButtonOnclickCallback) {
		this.mSwitchDelayButtonOnclickCallback = mSwitchDelayButtonOnclickCallback;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public SwitchSchedule  getItem(int position) {

		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A ViewHolder keeps references to children views to avoid
		// unneccessary calls to findViewById() on each row.
		ViewHolder holder;

		// When convertView is not null, we can reuse it directly, there is no
		// need
		// to reinflate it. We only inflate a new View when the view supplied
		// by ListView is null.
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.listitem_switch_schedule_list_layout, null);

			// Creates a ViewHolder and store references to the children
			// views
			// we want to bind data to.
			holder = new ViewHolder();

			
			holder.swich_dingshi_ll  = (LinearLayout) convertView
					.findViewById(R.id.swich_dingshi_ll);
			holder.toggle_enabled  = (ToggleButton) convertView
					.findViewById(R.id.toggle_enabled);
			
			holder.txt_time = (TextView) convertView
					.findViewById(R.id.txt_time);

			holder.txt_channels = (TextView) convertView
					.findViewById(R.id.txt_channels);

			holder.txt_weeks1 = (TextView) convertView
					.findViewById(R.id.txt_weeks1);

			holder.txt_weeks2 = (TextView) convertView
					.findViewById(R.id.txt_weeks2);

			holder.txt_weeks3 = (TextView) convertView
					.findViewById(R.id.txt_weeks3);

			holder.txt_weeks4 = (TextView) convertView
					.findViewById(R.id.txt_weeks4);

			holder.txt_weeks5 = (TextView) convertView
					.findViewById(R.id.txt_weeks5);

			holder.txt_weeks6 = (TextView) convertView
					.findViewById(R.id.txt_weeks6);

			holder.txt_weeks7 = (TextView) convertView
					.findViewById(R.id.txt_weeks7);
			
			convertView.setTag(holder);
		} else {
			// Get the ViewHolder back to get fast access to the TextView
			holder = (ViewHolder) convertView.getTag();
		}

		// Bind the data efficiently with the holder.
		final SwitchSchedule  _switchSchedule = mData.get(position);

		// Kept in a final local so the anonymous listener reads this row's toggle.
		final ToggleButton toggle_temp = holder.toggle_enabled;
		
		// The tag holds the row position, so the callback can find the schedule through
		// v.getTag().
		toggle_temp.setTag(position);
		// This is set before the listener, and only a click listener is used. Setting the checked
		// state in code therefore never reaches the callback.
		toggle_temp.setChecked(_switchSchedule.getRunFlag() == 1);
		
		toggle_temp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When onClick runs, the ToggleButton has already flipped, so this is the state
				// the user just chose.
				boolean checkSelected = toggle_temp.isChecked();
				mSwitchDelayButtonOnclickCallback.onSwichClickCallback(v, checkSelected);
			}
		});
		
		
		
		
		if (_switchSchedule != null) {
			holder.txt_time.setText(_switchSchedule.getOnTime() + "  -  "
					+ _switchSchedule.getOffTime());

			// Each weekday label 1 to 7 is blue1 if its number is in the list and gray otherwise.
			if (_switchSchedule.getWeeks() != null) {
				setTextColor(holder.txt_weeks1, _switchSchedule.getWeeks()
						.contains(1));
				setTextColor(holder.txt_weeks2, _switchSchedule.getWeeks()
						.contains(2));
				setTextColor(holder.txt_weeks3, _switchSchedule.getWeeks()
						.contains(3));
				setTextColor(holder.txt_weeks4, _switchSchedule.getWeeks()
						.contains(4));
				setTextColor(holder.txt_weeks5, _switchSchedule.getWeeks()
						.contains(5));
				setTextColor(holder.txt_weeks6, _switchSchedule.getWeeks()
						.contains(6));
				setTextColor(holder.txt_weeks7, _switchSchedule.getWeeks()
						.contains(7));
			}

			String str = "";

			if (GlobalModels.switchScheduleList != null) {

				// Channel text is built from the shared channel count. For example, 3 channels
				// give "1    2    3    ", one digit plus four spaces per channel.
				for (int i = 1; i <= GlobalModels.switchScheduleList.getNumChannel(); i++) {
					str += i + "    ";
				}
				SpannableStringBuilder style = new SpannableStringBuilder(str);

				// each channel number occupies five characters of the text
				for (int i = 0; i < _switchSchedule.getChannels().size(); i++) {
					// The span ends at channel times 5 and starts five characters earlier, clamped
					// at 0. For example, channel 2 covers characters 5 to 10, which is "2    ".
					int currPostion = _switchSchedule.getChannels().get(i) * 5;

					int start;
					if (currPostion - 5 <= 0) {
						start = 0;
					} else {
						start = currPostion - 5;
					}

					// Any exception from setSpan is ignored, so the other channels are still
					// coloured.
					try {
						style.setSpan(
								new ForegroundColorSpan(_context.getResources()
										.getColor(R.color.blue1)), start,
								currPostion, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					} catch (Exception e) {
					}
			
				}

				holder.txt_channels.setText(style);
			
			
				// The listener is rebuilt on every bind, so the captured position matches this row
				// even when the view is recycled.
				holder.swich_dingshi_ll.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {

						Intent intent = new Intent();  
						Bundle bundle = new Bundle();  
						bundle.putInt("sel_auto_position", position);
						bundle.putInt("currSelDeviceID", currSelDeviceID);
						// The result for request code 1 comes back to the hosting activity's
						// onActivityResult.
						bundle.putInt("action", 1);
						
						intent.setClass(_context, SwitchSchedulePeriodActivity.class);
						 intent.putExtras(bundle);
					     ((Activity) _context).startActivityForResult(intent, 1); 
						
					}
				});
				
				// The listener gets the same captured position as the click handler, so both refer
				// to the same schedule.
				holder.swich_dingshi_ll.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						myOnItemLongListener.onLongClick(v, position);
						// Returning true consumes the long press, so the row's click does not
						// also fire after this.
						return true;
					}
				});
				
			
				return convertView;
			}
		}
		return convertView;
		
		
	}

	/**
	 * Day labels start gray, and blue1 replaces gray only for the days the schedule includes.
	 */
	private void setTextColor(TextView _txt, boolean isEnbaled) {
		ColorStateList csl = _context.getResources().getColorStateList(
				R.color.gray);
		if (isEnbaled) {
			csl = _context.getResources().getColorStateList(R.color.blue1);
		}

		_txt.setTextColor(csl);
	}

	public class ViewHolder {
		public LinearLayout swich_dingshi_ll;
		public ToggleButton toggle_enabled;
		public TextView txt_time;
		public TextView txt_channels;
		public TextView txt_weeks1;
		public TextView txt_weeks2;
		public TextView txt_weeks3;
		public TextView txt_weeks4;
		public TextView txt_weeks5;
		public TextView txt_weeks6;
		public TextView txt_weeks7;
	}

}
