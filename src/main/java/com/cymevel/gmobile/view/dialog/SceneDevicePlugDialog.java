/*
 * Shows a dialog for choosing whether a plug device in a scene is switched OFF or ON, then saves
 * that choice to the server. showDailog stores the mode, scene id and device id, then builds the
 * dialog. In add mode it first fetches the device's details (reply 84) and fills the wheel from
 * the handler. In edit mode it fills the wheel at once from GlobalModels.sceneCurrDeviceInfo. The
 * Done button sends the save request (reply 85), and myHandler closes the dialog only when the
 * server answers OK.
 */
package com.cymevel.gmobile.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cymevel.gmobile.R;
import com.cymevel.gmobile.common.communication.ReqParamMap;
import com.cymevel.gmobile.model.EntityKeyValue;
import com.cymevel.gmobile.model.GlobalModels;
import com.cymevel.gmobile.view.dialog.base.DialogListener;
import com.cymevel.gmobile.view.dialog.base.baseDialog;
import com.cymevel.gmobile.view.wheel.OnWheelChangedListener;
import com.cymevel.gmobile.view.wheel.WheelView;
import com.cymevel.gmobile.view.wheel.adapters.AbstractWheelTextAdapter;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class SceneDevicePlugDialog extends baseDialog {
    /**
     * Two-row OFF/ON wheel; it stays null until initView runs, which ok_onclick checks before
     * saving.
     */
    WheelView whell_status;


    AlertDialog _dialog = null;
    int action = 0;//0 add  1 edit
    int currSceneID = -1;
    /**
     * Holds the device id in add mode; in edit mode SendHttpRequest sends it as sceneSubId
     * instead.
     */
    int deviceId = -1;

    public SceneDevicePlugDialog() {
    }

    public SceneDevicePlugDialog(Context _context) {
        super(_context);
    }

    public SceneDevicePlugDialog(Context _context, DialogListener _dialogListener) {
        super(_context, _dialogListener);
    }

    /**
     * Call this before anything else, because both branches of SendHttpRequest read the action,
     * currSceneID and deviceId it sets.
     */
    public void showDailog(int _action, int _currSceneID, int _deviceId) {
        action = _action;
        currSceneID = _currSceneID;
        deviceId = _deviceId;

        LayoutInflater inflater = LayoutInflater.from(_context);
        final View view = inflater.inflate(R.layout.dialog_scene_device_plug, null);

        String title_name = "Specify the control status";
        String btn_ok_name = _context.getResources().getString(R.string.g_done);
        // Wires the Done button to ok_onclick; the inflated view is reached later only through
        // _dialog.findViewById, which initView relies on.
        _dialog = GlobalModels.getDailog(_context, view, title_name, btn_ok_name, ok_onclick);
        // Add mode needs the device details from the server first, so initView runs from the reply
        // handler; edit mode expects sceneCurrDeviceInfo to already hold this device.
        if (action == 0)
            SendHttpRequest(0);
        else
            initView();
    }

    /**
     * Builds a fixed list with 0 = OFF and 1 = ON, so a wheel position doubles as the status value
     * that SendHttpRequest(1) sends.
     */
    public void initView() {
        whell_status = (WheelView) _dialog.findViewById(R.id.whell_status);
        final ArrayList<EntityKeyValue> _dataList = new ArrayList<EntityKeyValue>();
        EntityKeyValue entity = new EntityKeyValue();
        entity.setKey("0");
        entity.setValue("OFF");
        _dataList.add(entity);
        EntityKeyValue entity1 = new EntityKeyValue();
        entity1.setKey("1");
        entity1.setValue("ON");
        _dataList.add(entity1);
        SelDeviceWheelAdapter adapter = new SelDeviceWheelAdapter(_context);
        adapter.setDataList(_dataList);
        whell_status.setVisibleItems(3);
        whell_status.setViewAdapter(adapter);
        if (action == 1) {
            // Uses the stored control status directly as the wheel position; for example, a status
            // of 1 selects ON.
            whell_status.setCurrentItem(GlobalModels.sceneCurrDeviceInfo.getControlStatus());
        }
        whell_status.addChangingListener(whell_device_OnWheelChangedListener);
    }

    DialogInterface.OnClickListener ok_onclick = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            try {
                // Clearing the dialog's mShowing flag, read from its superclass, makes the
                // automatic dismiss after a button click do nothing. The dialog then stays open
                // until the save reply says OK. If the field cannot be set, the error is only
                // printed.
                Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                field.setAccessible(true);
                field.set(dialog, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // In add mode whell_status stays null until reply 84 has run initView; until then
            // Done leaves the dialog open and sends nothing.
            if (whell_status == null)
                return;
            SendHttpRequest(1);
        }

    };

    OnWheelChangedListener whell_device_OnWheelChangedListener = new OnWheelChangedListener() {

        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {

        }
    };


    /**
     * Feeds EntityKeyValue entries to the wheel and labels each row in txt_name with the entry's
     * toString(). setDataList must run before the adapter is handed to the wheel, because
     * getItemsCount reads the list size.
     */
    private class SelDeviceWheelAdapter extends AbstractWheelTextAdapter {
        private ArrayList<EntityKeyValue> dataList;

        public ArrayList<EntityKeyValue> getDataList() {
            return dataList;
        }

        public void setDataList(ArrayList<EntityKeyValue> dataList) {
            this.dataList = dataList;
        }

        protected SelDeviceWheelAdapter(Context context) {
            super(context, R.layout.wheelview_text_item, 0);
            setItemTextResource(R.id.txt_name);
        }

        private int[] flags = {
                R.drawable.device_tv,
                R.drawable.device_tv,
                R.drawable.device_tv,
                R.drawable.device_sound,
                R.drawable.device_curtain,
                R.drawable.device_other,
                R.drawable.device_socket_on,
                R.drawable.device_controller,
        };

        public int[] getFlags() {
            return flags;
        }

        public void setFlags(int[] flags) {
            this.flags = flags;
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            View view = super.getItem(index, cachedView, parent);
            return view;
        }

        @Override
        public int getItemsCount() {
            return dataList.size();
        }

        @Override
        protected CharSequence getItemText(int index) {

            return dataList.get(index).toString();
        }
    }

    /**
     * Type 0 asks for the device's scene details and is answered as message 84. Type 1 saves the
     * chosen status and is answered as 85. Any other type sends nothing, and each request carries
     * the current house id and type "2".
     */
    public void SendHttpRequest(int type) {
        ReqParamMap reqParaMap = new ReqParamMap();
        reqParaMap.put("houseId", GlobalModels.getCurrHouseId());
        if (type == 0) {
            if (action == 0) {
                // An empty sceneSubId marks a new scene entry; the edit branch instead sends the
                // id as sceneSubId and leaves deviceId empty.
                reqParaMap.put("sceneSubId", "");
                reqParaMap.put("deviceId", deviceId + "");
                reqParaMap.put("action", "addSceneSub");
            } else {
                reqParaMap.put("sceneSubId", deviceId + "");
                reqParaMap.put("deviceId", "");
                reqParaMap.put("action", "editSceneSub");
            }
            reqParaMap.put("type", "2");
            GlobalModels.getHandler(_context).sendAndReceiveMessageAsynchronous(reqParaMap, _context.getResources().getString(R.string.URL_SCENE_FIND_DEVICE), myHandler, 84);
        } else if (type == 1) {
            reqParaMap.put("sceneId", currSceneID + "");
            // Sends the position on the OFF/ON wheel, so ON goes out as "1"; this needs
            // whell_status to be set, which ok_onclick has already checked.
            reqParaMap.put("instructionId", whell_status.getCurrentItem() + "");
            if (action == 0) {
                reqParaMap.put("deviceId", deviceId + "");
                reqParaMap.put("action", "addSceneSub");
            } else {
                reqParaMap.put("sceneSubId", deviceId + "");
                reqParaMap.put("action", "editSceneSub");
            }
            reqParaMap.put("type", "2");
            GlobalModels.getHandler(_context).sendAndReceiveMessageAsynchronous(reqParaMap, _context.getResources().getString(R.string.URL_SCENE_SAVESCENE_DEVICE), myHandler, 85);
        }
    }

    public Handler myHandler = new Handler() {

        public void handleMessage(Message msg) {

            //1.处理返回信息--判断是否继续更新窗体
            if (!GlobalModels.ResultCheck(_context, msg)) {
                stopProgressDialog();
                return;
            } else {
                String receiveMsg = msg.getData().getString("ReceiveMessage");
                switch (msg.what) {
                    case 84://选择场景设备
                        //1.更新设备信息
                        GlobalModels.sceneCurrDeviceInfo.transferFormJson(receiveMsg);
                        //2.更新界面
                        initView();
                        break;
                    case 85://保存设备指令
                        // Any other reply leaves the dialog open so the user can press Done again,
                        // and the listener below is still refreshed.
                        if (receiveMsg.equalsIgnoreCase("OK")) {
                            stopDialog(_dialog);
                        }
                        break;
                }
                if (dialogListener != null)
                    dialogListener.refreshUI();

                stopProgressDialog();
                super.handleMessage(msg);
            }
        }
    };

}
