/*
 * Binds a list of Instruction objects to rows that each hold one button. setData swaps in a new
 * list and asks the view to redraw. getView then inflates or recycles a row, labels the button
 * with the instruction's name, tags it with the instruction id and picks its background by status.
 * One click listener and one long-click listener are stored on the adapter and attached to every
 * button, so those handlers read the button's tag to tell which instruction fired.
 */
package com.cymevel.gmobile.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.cymevel.gmobile.R;
import com.cymevel.gmobile.model.Instruction;

import java.util.ArrayList;

public class IRControlListAdapter extends BaseAdapter {
	 /**
	  * Replaced wholesale by setData, so the adapter reads the caller's list directly.
	  */
	 private ArrayList<Instruction> mData = new ArrayList<Instruction>();
	 /**
	  * Attached to every row's button on each bind; null leaves the buttons with no handler. Rows
	  * already drawn pick up a new value only when they are rebound.
	  */
	 View.OnLongClickListener _onLongClickListener;
	 View.OnClickListener _onClickListener;
	 private LayoutInflater mInflater;
	 public IRControlListAdapter() {
			
		}
	    /**
	     * Only this constructor sets mInflater, which getView needs to inflate new rows.
	     */
	    public IRControlListAdapter(Context context) {
	        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
	 	  * Swaps the list reference, then makes the attached view query getCount and getView
	 	  * again.
	 	  */
	 	 public void setData(ArrayList<Instruction> _mData) {
	        this.mData = _mData;
	        notifyDataSetChanged();
	    }

	    public int getCount() {
	        return mData.size();
	    }

	    public Instruction getItem(int position) {
	        return mData.get(position);
	    }

	    /**
	     * The id is just the position, so it changes whenever items shift.
	     */
	    public long getItemId(int position) {
	        return position;
	    }

	    public View getView(final int position, View convertView, ViewGroup parent) {
	       ViewHolder holder = null;
	        // A null convertView means there is no row to recycle, so the layout is inflated and
	        // its button cached in a ViewHolder stored as the view's tag; otherwise the cached
	        // holder is reused and findViewById is skipped.
	        if (convertView == null) {
	        	convertView = mInflater.inflate(R.layout.listitem_ircontrol_layout, null);
	            holder = new ViewHolder();
	            holder._btn = (Button) convertView.findViewById(R.id.btn_custom);
	            convertView.setTag(holder);
	        } else {
	            holder = (ViewHolder)convertView.getTag();
	        }
	       
	       Instruction _ins = mData.get(position);
	       // A null entry leaves the row's button exactly as its last bind set it.
	       if (_ins!=null) {
	    	   // Concatenating an empty string turns whatever getName returns into a String.
	    	   holder._btn.setText(_ins.getName()+"");
	    	   // The tag carries the instruction id, which is how the shared click handlers tell
	    	   // the buttons apart.
	    	   holder._btn.setTag(_ins.getInstructionId());
	    	   // Status 0 selects btn1_style; any other status selects btn_weekly_bg.
	    	   if (_ins.getStatus()==0) {
	    		   holder._btn.setBackgroundResource(R.drawable.btn1_style);
			   }else {
				   holder._btn.setBackgroundResource(R.drawable.btn_weekly_bg);
			   }
	    	   holder._btn.setOnClickListener(_onClickListener);
	    	   holder._btn.setOnLongClickListener(_onLongClickListener);
		   }
	        
	        return convertView;
	    }
	    public class ViewHolder {
	        public Button _btn;
	       
	    }
}
