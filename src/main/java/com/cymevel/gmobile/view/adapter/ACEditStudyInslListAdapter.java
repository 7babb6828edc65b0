/*
 * List adapter that shows ACInstruction rows numbered from 1, each with its switch state, mode,
 * wind level, temperature and studied status. getView recycles rows through a ViewHolder tag, maps
 * numeric codes to labels, and colors each row by status. Rows that are not studied get the
 * do_not_study_item background with white text; studied rows get a white background with black
 * text. isStudied is cleared by notifyDataSetChanged and set by getView when it binds a row with
 * status 1 or 2, so it only reflects rows drawn since the last refresh.
 */
package com.cymevel.gmobile.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cymevel.gmobile.R;
import com.cymevel.gmobile.model.ACInstruction;

import java.util.ArrayList;

public class ACEditStudyInslListAdapter extends BaseAdapter {
	private Context _context;
	private ArrayList<ACInstruction> mData = new ArrayList<ACInstruction>();
	View.OnLongClickListener _onLongClickListener;
	View.OnClickListener _onClickListener;
	private LayoutInflater mInflater;
	/**
	 * Rows never bound since the last refresh, such as those outside the visible area, do not
	 * affect this flag.
	 */
	private boolean isStudied = false;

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

	public ACEditStudyInslListAdapter(Context context) {
		_context = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public boolean isStudied() {
		return isStudied;
	}
	
	@Override
	public void notifyDataSetChanged() {
		// Clearing here rather than in getView lets every bound row contribute until the next
		// refresh; setData also passes through this override.
		isStudied = false;
		super.notifyDataSetChanged();
	}
	
	public void setData(ArrayList<ACInstruction> _mData) {
		// Keeps the caller's list by reference, then redraws through the overridden
		// notifyDataSetChanged, which also clears isStudied.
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
		// With no recycled row, a new one is inflated and its child views are cached in the tag so
		// reuse avoids findViewById.
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.listitem_ac_edit_study_ins_layout, null);
			holder = new ViewHolder();
			holder.mModelItemStudyLl = (LinearLayout) convertView.findViewById(R.id.model_item_study_ll);
			holder.txt_seq_num = (TextView) convertView.findViewById(R.id.txt_seq_num);
			holder.txt_switch = (TextView) convertView.findViewById(R.id.txt_switch);
			holder.txt_runmode = (TextView) convertView.findViewById(R.id.txt_runmode);
			holder.txt_windlevel = (TextView) convertView.findViewById(R.id.txt_windlevel);
			holder.txt_temperature = (TextView) convertView.findViewById(R.id.txt_temperature);
			holder.txt_status = (TextView) convertView.findViewById(R.id.txt_status);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ACInstruction _ins = mData.get(position);
		if (_ins != null) {
			// Integer addition happens before the string join, so position 2 shows "3"; the
			// instruction id is stored as a string tag on the same view.
			holder.txt_seq_num.setText(position+1+"");
			holder.txt_seq_num.setTag(_ins.getId()+"");
			// Any switch value other than 0 shows the on label.
			holder.txt_switch.setText(_ins.getSwitch_() == 0?"关":"开");
			holder.txt_temperature.setText(_ins.getTemperature()+" °C");
			
			// Mode codes 1 to 5 have labels; any other code leaves the previous text in place.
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
			
			// Wind levels 0 (auto) through 3 have labels; other values leave the text unchanged.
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
			
			// Only status 1 or 2 counts as studied; each branch resets every color so recycled
			// rows do not carry old colors.
			if(_ins.getStatus() != 1 && _ins.getStatus() != 2) {
				holder.mModelItemStudyLl.setBackgroundColor(_context.getResources().getColor(R.color.do_not_study_item));
				holder.txt_seq_num.setTextColor(_context.getResources().getColor(R.color.white));
				holder.txt_switch.setTextColor(_context.getResources().getColor(R.color.white));
				holder.txt_runmode.setTextColor(_context.getResources().getColor(R.color.white));
				holder.txt_windlevel.setTextColor(_context.getResources().getColor(R.color.white));
				holder.txt_temperature.setTextColor(_context.getResources().getColor(R.color.white));
				holder.txt_status.setText("未学习");
			} else {
				// Never cleared by getView, so a single studied row keeps this true until the next
				// notifyDataSetChanged.
				isStudied = true;
				holder.mModelItemStudyLl.setBackgroundColor(_context.getResources().getColor(R.color.white));
				holder.txt_seq_num.setTextColor(_context.getResources().getColor(R.color.black));
				holder.txt_switch.setTextColor(_context.getResources().getColor(R.color.black));
				holder.txt_runmode.setTextColor(_context.getResources().getColor(R.color.black));
				holder.txt_windlevel.setTextColor(_context.getResources().getColor(R.color.black));
				holder.txt_temperature.setTextColor(_context.getResources().getColor(R.color.black));
				holder.txt_status.setText("已学习");
			}
			
			// The module id is stored as a string tag on the status view, so code holding that
			// view can read it back.
			holder.txt_status.setTag(_ins.getAirConditionModuleId()+"");
		}
		return convertView;
	}

	public class ViewHolder {
		public LinearLayout mModelItemStudyLl;
		public TextView txt_seq_num;	// 序号
		public TextView txt_switch;		// 开关
		public TextView txt_runmode;	//　模式
		public TextView txt_windlevel;		// 风速
		public TextView txt_temperature;		// 温度
		public TextView txt_status;			// 状态
	}
}
