/*
 * Lists the devices in a scene along with the instruction each one gets, and each row can show a
 * drag handle for reordering. Rows come from mData. addItem appends to it, while remove and insert
 * edit it in place. For each entry, getView looks up the device through
 * MyApplication.findDeviceByID, builds a label from the entry's fields based on whether it is an
 * AC entry and on the device type, and then picks an icon by device type. remove, insert, setmData
 * and setSortEnabled do not notify the list view, so the caller must call notifyDataSetChanged
 * after them for the rows to change.
 */
package com.cymevel.gmobile.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymevel.gmobile.R;
import com.cymevel.gmobile.activity.MyApplication;
import com.cymevel.gmobile.model.ACInstruction;
import com.cymevel.gmobile.model.BaseDevice;
import com.cymevel.gmobile.model.GlobalModels;
import com.cymevel.gmobile.model.SceneDeviceInfo;

import java.util.ArrayList;
import java.util.List;

public class SceneDeviceListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * Starts empty. getmData returns this same list, so edits made through the returned list
     * change the adapter's rows.
     */
    private ArrayList<SceneDeviceInfo> mData = new ArrayList<SceneDeviceInfo>();
    private Context _context;
    private BaseDevice _device;

    private int currSelSceneID = -1;

    /**
     * When true, getView shows each row's drag handle. When false, the handle is GONE and takes no
     * space.
     */
    private boolean sortEnabled = false;

    public SceneDeviceListAdapter() {
    }

    public SceneDeviceListAdapter(Context context) {
        _context = context;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public boolean isSortEnabled() {
        return sortEnabled;
    }

    public void setSortEnabled(boolean sortEnabled) {
        // Only rows bound afterwards use the new value, so follow this call with
        // notifyDataSetChanged.
        this.sortEnabled = sortEnabled;
    }

    public void addItem(List<SceneDeviceInfo> _list) {
        // Appends in the given order after the existing entries. An empty list leaves the data as
        // it was but still notifies.
        for (int i = 0; i < _list.size(); i++) {
            mData.add(_list.get(i));
        }
        notifyDataSetChanged();
    }

    public ArrayList<SceneDeviceInfo> getmData() {
        return mData;
    }

    public void setmData(ArrayList<SceneDeviceInfo> mData) {
        // Replaces the list by reference and does not notify.
        this.mData = mData;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public SceneDeviceInfo getItem(int position) {
        return mData.get(position);
    }

    public void remove(int position) {
        // Removes by index and shifts later entries down by one, so removing 1 from [A, B, C]
        // gives [A, C].
        mData.remove(position);
    }

    public void insert(int index, SceneDeviceInfo _sceneDeviceInfo) {
        // Inserts before the entry now at index, so an index equal to getCount() appends. For
        // example, insert(0, X) into [A, C] gives [X, A, C].
        mData.add(index, _sceneDeviceInfo);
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
                    R.layout.listitem_scenedevicelist_layout, null);
            holder = new ViewHolder();
            holder.txt_ins_name = (TextView) convertView
                    .findViewById(R.id.txt_ins_name);
            holder.txt_device_name = (TextView) convertView
                    .findViewById(R.id.txt_device_name);
            holder.txt_room_name = (TextView) convertView
                    .findViewById(R.id.txt_room_name);
            holder.img_device_type = (ImageView) convertView
                    .findViewById(R.id.img_device_type);
            holder.drag_handle = (ImageView) convertView
                    .findViewById(R.id.drag_handle);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Visibility is set on every bind so recycled rows follow the current sortEnabled value.
        if (sortEnabled) {
            holder.drag_handle.setVisibility(View.VISIBLE);
        } else {
            holder.drag_handle.setVisibility(View.GONE);
        }

        SceneDeviceInfo _deviceInfo = mData.get(position);
        // The device is looked up by id on every bind, and its type drives both the label and the
        // icon below.
        BaseDevice _device = MyApplication.getMyApplication().findDeviceByID(
                _deviceInfo.getDeviceId());

        // The label stays empty when no branch finds a name, for example when the instruction
        // lookup below returns null.
        String showKeyName = "";

        // AC entries are labelled only from the entry's own fields. With power switch 0, only the
        // power text shows. Otherwise power, mode, wind level and set point are joined with " | ",
        // so a set point of 26 ends the label with "| 26°C".
        if (_deviceInfo.getIsAC() == 1) { // AC
            if (_deviceInfo.getPowerSwitch() == 0)
                showKeyName = _deviceInfo.getPowerSwitchString();
            else {
                showKeyName = _deviceInfo.getPowerSwitchString() + " | "
                        + _deviceInfo.getControlModeString() + " | "
                        + _deviceInfo.getWindLevelString() + " | "
                        + _deviceInfo.getPoint() + "°C";
            }
        } else {
            if (_device.getType() == 6) { // 电源 switch
                // A socket shows "关" (off) when the instruction id is 0 and "开" (on) for any other
                // id.
                if (_deviceInfo.getInstructionId() == 0)
                    showKeyName = "关";
                else
                    showKeyName = "开";
            } else if (_device.getType() == 8 || _device.getType() == 9
                    || _device.getType() == 10 || _device.getType() == 11) { // 8
                                                                             // :红外对射,9：烟雾,10:煤气,11:声光报警
                if (_deviceInfo.getPowerSwitch() == 0) {
                    // For these alarm types, the power switch field picks the label instead of the
                    // instruction id: 0 gives "撤防" (disarm) and any other value gives "布防" (arm).
                    showKeyName = "撤防";
                } else {
                    showKeyName = "布防";
                }
            } else if (_device.getType() == 7) { // 灯光 switch
                // A light switch shows the entry's channel text.
                showKeyName = _deviceInfo.getChannelString();
            } else {
                // Any other device type looks up its key name in GlobalModels.sceneDeviceInsList
                // by device id and instruction id together.
                ACInstruction _ins = GlobalModels.sceneDeviceInsList
                        .findInsByDeviceIdAndInsId(_deviceInfo.getDeviceId(),
                                _deviceInfo.getInstructionId());
                if (_ins != null) {
                    showKeyName = _ins.getKeyName();
                }
            }
        }

        holder.txt_ins_name.setText(showKeyName);
        holder.txt_device_name.setText(_device.getName());
        // The name and room come from the looked-up device, not from the scene entry.
        holder.txt_room_name.setText(_device.getRoom());

        // Types 1 to 13 each set one icon. Any other type leaves the background as it was, so a
        // recycled row keeps the icon from its earlier device.
        switch (_device.getType()) {
        case 1:// AirCondition
            holder.img_device_type.setBackgroundResource(R.drawable.aircondition);
            break;
        case 2:// tv
            holder.img_device_type.setBackgroundResource(R.drawable.device_tv);
            break;
        case 3:// curtain
            holder.img_device_type
                    .setBackgroundResource(R.drawable.device_curtain);
            break;
        case 4:// sound
            holder.img_device_type
                    .setBackgroundResource(R.drawable.device_sound);
            break;
        case 5:// other
            holder.img_device_type
                    .setBackgroundResource(R.drawable.device_other);
            break;
        case 6:// socket
            holder.img_device_type
                    .setBackgroundResource(R.drawable.device_socket_off);
            break;
        case 7:// switch
            holder.img_device_type
                    .setBackgroundResource(R.drawable.device_switch_off);
            break;
        case 8:// security
            holder.img_device_type
                    .setBackgroundResource(R.drawable.device_hongwai_off);
            break;
        case 9:// security
            holder.img_device_type
                    .setBackgroundResource(R.drawable.device_yanwu_off);
            break;
        case 10:// security
            holder.img_device_type
                    .setBackgroundResource(R.drawable.device_meici_off);
            break;
        case 11:// security
            holder.img_device_type
                    .setBackgroundResource(R.drawable.device_sheng);
            break;
        case 12:// chuanglian
            holder.img_device_type
                    .setBackgroundResource(R.drawable.device_rf_chuanglian_off);
            break;
        case 13:// sensor_connector
            holder.img_device_type
                    .setBackgroundResource(R.drawable.device_other_rf_off);
            break;
        }
        // The device id tag lets code holding the name view tell which device the row shows.
        holder.txt_device_name.setTag(_device.getId());

        return convertView;
    }

    public class ViewHolder {
        public TextView txt_ins_name;
        public TextView txt_device_name;
        public TextView txt_room_name;
        public ImageView img_device_type;
        public ImageView drag_handle;
    }

}
