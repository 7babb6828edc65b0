/*
 * Feeds the side menu list: each row shows one string from setData and an icon chosen by the row's
 * position. The row whose index equals GlobalModels.menu_select gets a highlighted background.
 * Icons are tied to positions, not to the strings, so the string list must be ordered to match the
 * switch in getView. That order includes the extra entry that appears when
 * GlobalModels.IS_HOLEL_USERNAME is set. Rows are recycled through a ViewHolder cached in the
 * view's tag.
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
import com.cymevel.gmobile.model.GlobalModels;

import java.util.ArrayList;

public class LeftMenuListAdapter extends BaseAdapter {
	 private ArrayList<String> mData = new ArrayList<String>();
	 private LayoutInflater mInflater;
	 public LeftMenuListAdapter() {
			
		}
	    /**
	     * This is the only constructor that sets mInflater, which getView needs.
	     */
	    public LeftMenuListAdapter(Context context) {
	        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    }
	 	
	    /**
	     * Besides loading new strings, calling this again redraws the rows, which is what moves
	     * the highlight after GlobalModels.menu_select changes.
	     */
	    public void setData(ArrayList<String> _mData) {
	        this.mData = _mData;
	        notifyDataSetChanged();
	    }

	    public int getCount() {
	        return mData.size();
	    }

	    public String getItem(int position) {
	        return mData.get(position);
	    }

	    public long getItemId(int position) {
	        return position;
	    }

	    public View getView(int position, View convertView, ViewGroup parent) {
	       ViewHolder holder = null;
	        // With no recycled row, the layout is inflated and its three views cached once in a
	        // ViewHolder; otherwise the holder is read back from the tag.
	        if (convertView == null) {
	        	convertView = mInflater.inflate(R.layout.listitem_leftmenu_layout, null);
	            holder = new ViewHolder();
	            holder.l_item = (LinearLayout)convertView.findViewById(R.id.l_item);
	            holder.img_menu = (ImageView)convertView.findViewById(R.id.img_menu);
	            holder.txt_name = (TextView)convertView.findViewById(R.id.txt_name);
	            convertView.setTag(holder);
	        } else {
	            holder = (ViewHolder)convertView.getTag();
	        }
	       
	        holder.txt_name.setText(mData.get(position));
	        // The highlight is read from shared global state at bind time. Background 0 clears it,
	        // which is needed because a recycled row may still carry the highlight from an earlier
	        // position.
	        if (GlobalModels.menu_select==position) {
	        	holder.l_item.setBackgroundResource(R.drawable.grid_bg);
			} else {
				holder.l_item.setBackgroundResource(0);
			}
	        // hotel accounts have an extra entry at position 6, shifting "about" and "exit" down
	        switch (position) {
			case 0:
				holder.img_menu.setBackgroundResource(R.drawable.left_menu_account);
				break;
			case 1:
				holder.img_menu.setBackgroundResource(R.drawable.left_menu_smart_up);
				break;
			case 2:
				holder.img_menu.setBackgroundResource(R.drawable.left_menu_video);
				break;
			case 3:
				holder.img_menu.setBackgroundResource(R.drawable.left_menu_room);
				break;
			case 4:
				holder.img_menu.setBackgroundResource(R.drawable.left_menu_scene);
				break;
			case 5:
				holder.img_menu.setBackgroundResource(R.drawable.left_menu_settings);
				break;
			// Position 6 depends on IS_HOLEL_USERNAME: true gives the hotel icon, false gives the
			// about icon.
			case 6:
				if (GlobalModels.IS_HOLEL_USERNAME) {
					holder.img_menu.setBackgroundResource(R.drawable.left_menu_hotel);
				}else {
					holder.img_menu.setBackgroundResource(R.drawable.left_menu_about);
				}
				
				break;
			case 7:
				// Position 7 depends on IS_HOLEL_USERNAME: true gives the about icon, false gives
				// the exit icon. A non-hotel list of eight strings never reaches case 8, while a
				// hotel list of nine uses every case from 0 to 8.
				if (GlobalModels.IS_HOLEL_USERNAME) {
					holder.img_menu.setBackgroundResource(R.drawable.left_menu_about);
				}else {
					holder.img_menu.setBackgroundResource(R.drawable.left_menu_exit);
				}
				break;
			case 8:
				holder.img_menu.setBackgroundResource(R.drawable.left_menu_exit);
				break;

			// Any position beyond 8 reuses the account icon.
			default:
				holder.img_menu.setBackgroundResource(R.drawable.left_menu_account);
				break;
			}
	       
	        return convertView;
	    }
	    /**
	     * Caches the three views that are looked up once for each inflated row.
	     */
	    public class ViewHolder {
	        public TextView txt_name;
	        public ImageView img_menu;
	        public LinearLayout l_item;
	    }
}
