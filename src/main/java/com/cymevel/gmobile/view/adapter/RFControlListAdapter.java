/*
 * Backs a list of remote-control instructions by turning each Instruction in mData into a row with
 * one inflated button. The caller supplies the list through setData and the shared click and
 * long-click listeners through the setters. getView gives the same two listeners to every button
 * and stores the instruction id in the button's tag, so a listener reads v.getTag() to tell which
 * instruction was pressed. Listeners are only read when a row is bound, so set them before rows
 * are drawn.
 */
package com.cymevel.gmobile.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.cymevel.gmobile.R;
import com.cymevel.gmobile.model.Instruction;

import java.util.ArrayList;

public class RFControlListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * Starts empty, so getCount returns 0 until setData is called.
     */
    private ArrayList<Instruction> mData = new ArrayList<Instruction>();

    public RFControlListAdapter() {
    }

    public RFControlListAdapter(Context context) {
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public OnLongClickListener get_onLongClickListener() {
        return _onLongClickListener;
    }

    public void set_onLongClickListener(
            OnLongClickListener _onLongClickListener) {
        this._onLongClickListener = _onLongClickListener;
    }

    OnLongClickListener _onLongClickListener;

    public OnClickListener get_onClickListener() {
        return _onClickListener;
    }

    public void set_onClickListener(OnClickListener _onClickListener) {
        this._onClickListener = _onClickListener;
    }

    OnClickListener _onClickListener;

    public void setData(ArrayList<Instruction> _mData) {
        // Keeps the caller's list itself rather than a copy, so later edits to that list show only
        // after another notifyDataSetChanged.
        this.mData = _mData;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Instruction getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows its row slot and not its instruction.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        // A null convertView means there is no recycled row, so a new row is inflated and its
        // button is cached in a ViewHolder stored as the row's tag. Recycled rows get the holder
        // back from the tag instead of searching the view tree again.
        if (convertView == null) {
            convertView = mInflater.inflate(
                    R.layout.listitem_ircontrol_layout, null);
            holder = new ViewHolder();
            holder._btn = (Button) convertView.findViewById(R.id.btn_custom);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Instruction _ins = mData.get(position);

        // A null entry skips binding, so a recycled row keeps whatever it showed last.
        if (_ins != null) {
            // Concatenating with "" turns the name into a String, and a null name becomes the text
            // "null".
            holder._btn.setText(_ins.getName() + "");
            // The id tag is how the shared listeners tell the buttons apart. Below it, status 0
            // gets btn1_style and any other status gets btn_weekly_bg.
            holder._btn.setTag(_ins.getInstructionId());
            // set status
            if (_ins.getStatus() == 0)
                holder._btn.setBackgroundResource(R.drawable.btn1_style);
            else
                holder._btn.setBackgroundResource(R.drawable.btn_weekly_bg);
            // set on click listener
            holder._btn.setOnClickListener(_onClickListener);
            holder._btn.setOnLongClickListener(_onLongClickListener);
        }

        return convertView;
    }

    public class ViewHolder {
        public Button _btn;
    }

}
