/*
 * Lists time periods, each an EntityKeyValueInt whose key and value are formatted with
 * GlobalModels.timeFormat and shown as a start-to-end range in one TextView. setData swaps the
 * list and refreshes the view. Rows are recycled through a ViewHolder, and each text view is
 * tagged with its current position.
 */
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

public class PlugPeriodListAdapter extends BaseAdapter {
	 private ArrayList<EntityKeyValueInt> mData = new ArrayList<EntityKeyValueInt>();
	 private LayoutInflater mInflater;
	 public PlugPeriodListAdapter() {
			
		}
	    /**
	     * Only this constructor sets mInflater, which getView needs.
	     */
	    public PlugPeriodListAdapter(Context context) {
	        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    }
	 	
	    /**
	     * Uses the caller's list directly and triggers a redraw.
	     */
	    public void setData(ArrayList<EntityKeyValueInt> _mData) {
	        this.mData = _mData;
	        notifyDataSetChanged();
	    }

	    public int getCount() {
	        return mData.size();
	    }

	    public EntityKeyValueInt getItem(int position) {
	        return mData.get(position);
	    }

	    /**
	     * The id equals the position, so it shifts when periods are added or removed.
	     */
	    public long getItemId(int position) {
	        return position;
	    }

	    public View getView(int position, View convertView, ViewGroup parent) {
	       ViewHolder holder = null;
	        // New rows are inflated and their one TextView cached in a ViewHolder tag; recycled
	        // rows reuse it.
	        if (convertView == null) {
	        	convertView = mInflater.inflate(R.layout.listitem_plug_sch_period_layout, null);
	            holder = new ViewHolder();
	            holder.txt_sch_name = (TextView)convertView.findViewById(R.id.txt_sch_name);
	            convertView.setTag(holder);
	        } else {
	            holder = (ViewHolder)convertView.getTag();
	        }
	       
	       EntityKeyValueInt _entityKeyValueInt = mData.get(position);
	        // The key is the start and the value is the end, joined by two spaces, a dash and a
	        // space.
	        holder.txt_sch_name.setText(GlobalModels.timeFormat(_entityKeyValueInt.getKey())+"  - "+GlobalModels.timeFormat(_entityKeyValueInt.getValue()));

	        // The position is rewritten on every bind, so a recycled row always carries the index
	        // it currently shows.
	        holder.txt_sch_name.setTag(position);
	        
	       
	        return convertView;
	    }
	    public class ViewHolder {
	        public TextView txt_sch_name;
	        
	       
	    }
}
