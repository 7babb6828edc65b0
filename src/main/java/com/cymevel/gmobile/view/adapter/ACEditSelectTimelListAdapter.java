/*
 * List adapter for ACInstruction rows that marks one selected row and records whether any bound
 * row is studied. For each row, getView maps the instruction's switch, mode and wind-level codes
 * to labels, colors the row by status, and shows the check image only at selectedPosition.
 * isStudied resets to false on each notifyDataSetChanged and becomes true when getView binds a row
 * with status 1 or 2, so it covers only rows drawn since the last refresh. setPosition does not
 * redraw, so callers must trigger a refresh before the new selection appears.
 */
package com.cymevel.gmobile.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cymevel.gmobile.R;
import com.cymevel.gmobile.model.ACInstruction;

import java.util.ArrayList;

public class ACEditSelectTimelListAdapter extends BaseAdapter {
	private Context _context;
	private ArrayList<ACInstruction> mData = new ArrayList<ACInstruction>();
	View.OnLongClickListener _onLongClickListener;
	View.OnClickListener _onClickListener;
	private LayoutInflater mInflater;
	/**
	 * Set only in getView, so it depends on which rows the list has actually drawn, not on the
	 * whole data set.
	 */
	private boolean isStudied = false;
	/**
	 * -1 matches no position, so no check image shows until setPosition is called.
	 */
	private int selectedPosition = -1;// 选中的位置  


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
	
	/**
	 * Only stores the index; rows show the new selection when they are next bound, for example
	 * after notifyDataSetChanged.
	 */
	public void setPosition(int position) {  
        selectedPosition = position;  
    }  


	public ACEditSelectTimelListAdapter(Context context) {
		_context = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public boolean isStudied() {
		return isStudied;
	}
	
	@Override
	public void notifyDataSetChanged() {
		// Clearing the flag before the redraw lets getView set it again from the rows it binds;
		// setData also goes through this override.
		isStudied = false;
		super.notifyDataSetChanged();
	}
	
	public void setData(ArrayList<ACInstruction> _mData) {
		mData = _mData;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public ACInstruction getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.listitem_ac_edit_select_time_layout, null);
			holder = new ViewHolder();
			holder.mModelItemStudyLl = (LinearLayout) convertView.findViewById(R.id.model_item_study_ll);
			holder.txt_switch = (TextView) convertView.findViewById(R.id.txt_switch);
			holder.txt_runmode = (TextView) convertView.findViewById(R.id.txt_runmode);
			holder.txt_windlevel = (TextView) convertView.findViewById(R.id.txt_windlevel);
			holder.txt_temperature = (TextView) convertView.findViewById(R.id.txt_temperature);
			holder.txt_status = (TextView) convertView.findViewById(R.id.txt_status);
			holder.txt_selectedImg = (ImageView) convertView.findViewById(R.id.is_selected_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ACInstruction _ins = mData.get(position);
		if (_ins != null) {
			// Any switch value other than 0 shows the on label.
			holder.txt_switch.setText(_ins.getSwitch_() == 0?"关":"开");
			holder.txt_switch.setTag(_ins.getId()+"");
			holder.txt_temperature.setText(_ins.getTemperature()+" °C");
			
			// Mode codes 1 to 5 each have a label; any other code leaves the label text unchanged.
			switch(_ins.getModel()) {
				case 1:
					holder.txt_runmode.setText("自动");
					break;
				case 2:
					holder.txt_runmode.setText("制热");
					break;
				case 3:
					holder.txt_runmode.setText("制冷");
					break;
				case 4:
					holder.txt_runmode.setText("除湿");
					break;
				case 5:
					holder.txt_runmode.setText("通风");
					break;
			}
			
			// Wind levels 0 (auto) through 3 have labels; any other value leaves the text
			// unchanged.
			switch(_ins.getPower()) {
				case 0:
					holder.txt_windlevel.setText("自动");
					break;
				case 1:
					holder.txt_windlevel.setText("1级");
					break;
				case 2:
					holder.txt_windlevel.setText("2级");
					break;
				case 3:
					holder.txt_windlevel.setText("3级");
					break;
			}
			
			// Status 1 or 2 counts as studied. Any other value, 0 for example, gets the
			// do_not_study_item background, white text and the not-studied text.
			if(_ins.getStatus() != 1 && _ins.getStatus() != 2) {
				holder.mModelItemStudyLl.setBackgroundColor(_context.getResources().getColor(R.color.do_not_study_item));
				holder.txt_switch.setTextColor(_context.getResources().getColor(R.color.white));
				holder.txt_runmode.setTextColor(_context.getResources().getColor(R.color.white));
				holder.txt_windlevel.setTextColor(_context.getResources().getColor(R.color.white));
				holder.txt_temperature.setTextColor(_context.getResources().getColor(R.color.white));
				holder.txt_status.setText("未学习");
			} else {
				// Set here and never cleared by getView, so one studied row keeps it true until
				// the next notifyDataSetChanged.
				isStudied = true;
				holder.mModelItemStudyLl.setBackgroundColor(_context.getResources().getColor(R.color.white));
				holder.txt_switch.setTextColor(_context.getResources().getColor(R.color.black));
				holder.txt_runmode.setTextColor(_context.getResources().getColor(R.color.black));
				holder.txt_windlevel.setTextColor(_context.getResources().getColor(R.color.black));
				holder.txt_temperature.setTextColor(_context.getResources().getColor(R.color.black));
				holder.txt_status.setText("已学习");
			}
			
			// The module id is stored as a string tag on the status view, so code holding that
			// view can read it back.
			holder.txt_status.setTag(_ins.getAirConditionModuleId()+"");
			
			// Both branches set visibility because a recycled row may have shown the check before.
			// INVISIBLE keeps the image's layout space, whereas GONE would remove it.
			if(position == selectedPosition) {
				holder.txt_selectedImg.setVisibility(View.VISIBLE);
			} else {
				holder.txt_selectedImg.setVisibility(View.INVISIBLE);
			}
		}
		return convertView;
	}

	public class ViewHolder {
		public LinearLayout mModelItemStudyLl;
		public TextView txt_switch;		// 开关
		public TextView txt_runmode;	//　模式
		public TextView txt_windlevel;		// 风速
		public TextView txt_temperature;		// 温度
		public TextView txt_status;			// 状态
		
		public ImageView txt_selectedImg;    // 是否被选中
	}
}
