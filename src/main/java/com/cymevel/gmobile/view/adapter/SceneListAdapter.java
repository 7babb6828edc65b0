/*
 * Shows the scene list and lets the user apply or edit a scene from its row. Each row shows the
 * scene name and device count, and tags its edit and scene icons with the scene id for the two
 * listeners that all rows share. Tapping the scene icon sends the gid and scene id to the
 * scene-apply URL through GlobalModels' handler. The reply comes back to myHandler with what 37,
 * and a success toast shows when the result flag is 1 or 2. Tapping edit opens a SceneEditDialog,
 * and its DialogListener reloads the list from GlobalModels.sceneList when it calls back.
 */
package com.cymevel.gmobile.view.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cymevel.gmobile.R;
import com.cymevel.gmobile.activity.MyApplication;
import com.cymevel.gmobile.common.communication.ReqParamMap;
import com.cymevel.gmobile.model.GlobalModels;
import com.cymevel.gmobile.model.Scene;
import com.cymevel.gmobile.view.dialog.SceneEditDialog;
import com.cymevel.gmobile.view.dialog.base.DialogListener;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak") public class SceneListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private ArrayList<Scene> mData = new ArrayList<Scene>();
    private Context _context;

    /**
     * Holds the id of the scene last tapped for apply or edit. Both click listeners set it from
     * the view tag.
     */
    private int currSelSceneID = -1;

    public SceneListAdapter() {
    }

    public SceneListAdapter(Context context) {
        _context = context;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setItem(ArrayList<Scene> listScene) {
        // Keeps the caller's list itself rather than a copy.
        mData = listScene;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Scene getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Both refreshUI variants reload the same list from GlobalModels.sceneList, and the Bundle
     * variant does not read its bundle.
     */
    DialogListener dialogListener = new DialogListener() {

        @Override
        public void refreshUI() {
            SceneListAdapter.this.setItem(GlobalModels.sceneList.getSceneList());
            SceneListAdapter.this.notifyDataSetChanged();
        }

        @Override
        public void refreshUI(Bundle bundle) {
            SceneListAdapter.this.setItem(GlobalModels.sceneList.getSceneList());
            SceneListAdapter.this.notifyDataSetChanged();
        }
    };

    View.OnClickListener apply_OnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag holds the scene id set in getView. A tag whose text is not an integer makes
            // Integer.parseInt throw NumberFormatException, and a null tag throws on toString.
            currSelSceneID = Integer.parseInt(v.getTag().toString());

            // The request carries the login gid and the scene id, both as text.
            ReqParamMap reqParaMap = new ReqParamMap();
            reqParaMap.put("gid", MyApplication.loginInfo.getGid());
            reqParaMap.put("id", currSelSceneID + "");

            // The last two arguments name the reply handler and the what code. handleMessage only
            // acts on 37, so the two values must match.
            GlobalModels.getHandler(_context).sendAndReceiveMessageAsynchronous(reqParaMap,
                    _context.getResources().getString(R.string.URL_SCENE_APPLY_SAVE), myHandler,
                    37);
        }
    };

    View.OnClickListener edit_OnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            currSelSceneID = Integer.parseInt(v.getTag().toString());
            SceneEditDialog dialog = new SceneEditDialog(_context,
                    dialogListener);
            // The dialog gets 1 and the chosen scene id, and it reports back through
            // dialogListener.
            dialog.showDailog(1, currSelSceneID);
        }
    };

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.listitem_scenelist_layout,
                    null);
            holder = new ViewHolder();
            holder.txt_name = (TextView) convertView.findViewById(R.id.txt_name);
            holder.txt_device_num = (TextView) convertView
                    .findViewById(R.id.txt_device_num);
            holder.img_edit = (ImageView) convertView
                    .findViewById(R.id.img_edit);
            holder.img_scene = (ImageView) convertView
                    .findViewById(R.id.img_scene);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Each row reads the list held in mData, which the dialog callback replaces with
        // GlobalModels.sceneList.
        Scene _scene = mData.get(position);
        holder.txt_name.setText(_scene.getSceneName());
        holder.txt_name.setTag(_scene.getSceneId());

        // A scene with a null device info list shows 0 instead of failing.
        int device_size = 0;
        if (_scene.getDeviceInfoList() != null) {
            device_size = _scene.getDeviceInfoList().size();
        }
        holder.txt_device_num.setText(device_size + "");

        // Both icons carry the scene id because a single pair of listeners serves every row and
        // can only tell rows apart by the tag.
        holder.img_edit.setTag(_scene.getSceneId());
        holder.img_edit.setOnClickListener(edit_OnClickListener);

        holder.img_scene.setTag(_scene.getSceneId());
        holder.img_scene.setOnClickListener(apply_OnClickListener);

        return convertView;
    }

    public class ViewHolder {
        public TextView txt_name;
        public TextView txt_device_num;
        public ImageView img_edit;
        public ImageView img_scene;

    }

    /**
     * Created with the no-argument Handler constructor, so it handles messages on the thread whose
     * Looper was current when the adapter was built.
     */
    public Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // When ResultCheck returns false, the method returns at once and super.handleMessage
            // is skipped too.
            if (!GlobalModels.ResultCheck(_context, msg)) {
                return;
            }

            // The reply body is the "ReceiveMessage" string in the message's data bundle.
            String data = msg.getData().getString("ReceiveMessage");
            switch (msg.what) {
            case 37:
                try {
                    JSONObject result = new JSONObject(data);
                    int flag = GlobalModels.getFromJsonInt(result, "result");
                    // Flags 1 and 2 both count as success, and any other flag shows nothing.
                    if (flag == 1 || flag == 2) {
                        Toast.makeText(_context, "场景应用成功", Toast.LENGTH_SHORT)
                                .show();
                    }
                } catch (JSONException e) {
                    // A reply that is not valid JSON is only logged, and the user sees nothing.
                    Log.i("SCENE_APPLY_SAVE", "transferFormJson() error", e);
                }

                break;
            }

            super.handleMessage(msg);
        }
    };

}
