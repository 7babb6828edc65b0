/*
 * List adapter that shows ACInstruction rows as compact entries: switch text, a mode icon, the
 * temperature and the wind level, with the current instruction highlighted. setData replaces the
 * list and redraws. getView recycles rows through a ViewHolder tag and rebinds the fields for each
 * row. Only the Context constructor sets the inflater and context that getView relies on.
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

public class ACManualCustomListAdapter extends BaseAdapter {
	private Context _context;
	private LayoutInflater mInflater;
	private ArrayList<ACInstruction> mData = new ArrayList<ACInstruction>();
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

	/**
	 * Leaves the inflater and context null, so getView needs an instance built with the Context
	 * constructor.
	 */
	public ACManualCustomListAdapter() {
		super();
	}
	
	/**
	 * Keeps the context so getView can resolve the gray highlight color through its resources.
	 */
	public ACManualCustomListAdapter(Context context) {
		_context = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setData(ArrayList<ACInstruction> _mData) {
		// Keeps the caller's list by reference and triggers a redraw.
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
		// With no recycled row, a new one is inflated and its child views are cached in its tag
		// for later reuse.
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.listitem_ac_manual_custom_layout, null);
			holder = new ViewHolder();
			holder.custom_control_ll = (LinearLayout) convertView.findViewById(R.id.custom_control_ll);
			holder.txt_switch = (TextView) convertView.findViewById(R.id.txt_switch);
			holder.img_runmode = (ImageView) convertView.findViewById(R.id.img_runmode);
			holder.txt_temp = (TextView) convertView.findViewById(R.id.txt_temp);
			holder.txt_wind = (TextView) convertView.findViewById(R.id.txt_wind);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ACInstruction _ins = mData.get(position);
		if (_ins != null) {
			// The id is stored as its own value, not as a string as the other adapters in this
			// package do, so readers must cast accordingly.
			holder.txt_switch.setTag(_ins.getId());
			// Only a switch value of 1 shows the on label here; any other value shows off.
			holder.txt_switch.setText(_ins.getSwitch_() == 1?"开":"关");
			holder.txt_temp.setText(_ins.getTemperature()+"");
			
			// Codes 1 to 5 pick the icons run1 to run5; the default case leaves the previously
			// shown icon.
			switch(_ins.getModel()) {
				case 1:
					holder.img_runmode.setImageResource(R.drawable.run1);
					break;
				case 2:
					holder.img_runmode.setImageResource(R.drawable.run2);
					break;
				case 3:
					holder.img_runmode.setImageResource(R.drawable.run3);
					break;
				case 4:
					holder.img_runmode.setImageResource(R.drawable.run4);
					break;
				case 5:
					holder.img_runmode.setImageResource(R.drawable.run5);
					break;
				default:
					break;
			}
			
			// Wind levels 0 (auto) through 3 have labels; other values leave the text unchanged.
			switch(_ins.getPower()){
				case 0:
					holder.txt_wind.setText("自动");
					break;
				case 1:
					holder.txt_wind.setText("1级");
					break;
				case 2:
					holder.txt_wind.setText("2级");
					break;
				case 3:
					holder.txt_wind.setText("3级");
					break;
			}
			
			// The current instruction gets the gray background. Other rows get 0x0, a fully
			// transparent color, which also clears a highlight that a recycled row may still
			// carry.
			if(_ins.isIscurrent()) {
				holder.custom_control_ll.setBackgroundColor(_context.getResources().getColor(R.color.gray));
			} else {
				holder.custom_control_ll.setBackgroundColor(0x0);
			}
		}
		return convertView;
	}

	/**
	 * Holds the child views of one inflated row; each row's tag holds one instance.
	 */
	public class ViewHolder {
		public LinearLayout custom_control_ll;
		public TextView txt_switch;
		public ImageView img_runmode;
		public TextView txt_temp;
		public TextView txt_wind;
	}
}
