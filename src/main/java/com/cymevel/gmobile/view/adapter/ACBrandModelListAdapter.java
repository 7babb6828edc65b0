/*
 * List adapter that shows one row per ACModule, pairing each module with its brand, which is
 * looked up in GlobalModels.userBrandList by module id. setData replaces the backing list and
 * redraws. getView reuses recycled rows through a ViewHolder kept in each row's tag and fills in
 * the sequence number, brand, model and instruction count. Rows whose module has no instructions
 * get the do_not_study_item background with white text; other rows get a white background with
 * black text.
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
import com.cymevel.gmobile.model.ACBrand;
import com.cymevel.gmobile.model.ACModule;
import com.cymevel.gmobile.model.GlobalModels;

import java.util.ArrayList;

public class ACBrandModelListAdapter extends BaseAdapter {
	/**
	 * Starts empty, so getCount returns 0 until setData is called.
	 */
	private ArrayList<ACModule> mData = new ArrayList<ACModule>();
	private LayoutInflater mInflater;
	private Context _context;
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

	public ACBrandModelListAdapter(Context context) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		_context = context;
	}
	
	public void setData(ArrayList<ACModule> _mData) {
		// The caller's list is kept by reference rather than copied, so later changes to it appear
		// after the next notifyDataSetChanged.
		mData = _mData;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public ACModule getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so a row's id changes whenever items are inserted or
		// removed before it.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A null convertView means there is no row to recycle, so a new row is inflated and its
		// child views are cached in a ViewHolder tag; later reuse then skips findViewById.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listitem_ac_edit_self_study_lib_layout, null);
			holder = new ViewHolder();
			holder.mCustumBrandItemLl = (LinearLayout) convertView.findViewById(R.id.custum_brand_item_ll);
			holder.txt_seq_num = (TextView) convertView.findViewById(R.id.txt_seq_num);
			holder.txt_brand = (TextView) convertView.findViewById(R.id.txt_brand);
			holder.txt_model = (TextView) convertView.findViewById(R.id.txt_model);
			holder.txt_ins_count = (TextView) convertView.findViewById(R.id.txt_ins_count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ACModule _model = mData.get(position);
		if(_model != null) {
			ACBrand brand = GlobalModels.userBrandList	.findByModelId(_model.getId());
			// A count of zero or less counts as no instructions. Both branches set every color,
			// because a recycled row would otherwise keep the previous row's colors.
			if(_model.getTotalInstruct()<=0) {
				holder.mCustumBrandItemLl.setBackgroundColor(_context.getResources().getColor(R.color.do_not_study_item));
				holder.txt_seq_num.setTextColor(_context.getResources().getColor(R.color.white));
				holder.txt_brand.setTextColor(_context.getResources().getColor(R.color.white));
				holder.txt_model.setTextColor(_context.getResources().getColor(R.color.white));
				holder.txt_ins_count.setTextColor(_context.getResources().getColor(R.color.white));
			} else {
				holder.mCustumBrandItemLl.setBackgroundColor(_context.getResources().getColor(R.color.white));
				holder.txt_seq_num.setTextColor(_context.getResources().getColor(R.color.black));
				holder.txt_brand.setTextColor(_context.getResources().getColor(R.color.black));
				holder.txt_model.setTextColor(_context.getResources().getColor(R.color.black));
				holder.txt_ins_count.setTextColor(_context.getResources().getColor(R.color.black));
			}
			// Evaluated left to right, position+1 is added as ints before the string join, so
			// position 4 shows "5".
			holder.txt_seq_num.setText(position+1+"");
			holder.txt_brand.setText(brand.getName()+"");
			// The brand and model ids are stored as string tags on their TextViews, so code
			// holding those views can read the ids back.
			holder.txt_brand.setTag(brand.getId()+"");
			holder.txt_model.setText(_model.getName()+"");
			holder.txt_model.setTag(_model.getId()+"");
			holder.txt_ins_count.setText(_model.getTotalInstruct()+"");
		}
		return convertView;
	}

	/**
	 * Holds the child views of one inflated row; each row's tag holds one instance.
	 */
	public class ViewHolder {
		public LinearLayout mCustumBrandItemLl;
		public TextView txt_seq_num;
		public TextView txt_brand;
		public TextView txt_model;
		public TextView txt_ins_count;
	}
}
