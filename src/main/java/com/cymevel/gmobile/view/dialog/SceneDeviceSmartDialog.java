/*
 * Shows a dialog for picking which server-supplied instruction a smart device runs in a scene,
 * then saves that choice. showDailog stores the mode and ids, builds the dialog and fetches the
 * device's details first (reply 84). myHandler stores those details in
 * GlobalModels.sceneCurrDeviceInfo, and initView fills the wheel from its instruction list. Done
 * sends the chosen instruction's key (reply 85), and the dialog closes only when the server
 * answers OK.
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

public class SceneDeviceSmartDialog extends baseDialog {
    /**
     * Null until the reply to the first request has run initView; SendHttpRequest(1) checks this
     * before saving.
     */
    WheelView whell_control_mode;


    AlertDialog _dialog = null;
    int action = 0;//0 add  1 edit
    int currSceneID = -1;
    /**
     * Holds the device id in add mode; in edit mode it is sent as sceneSubId.
     */
    int deviceId = -1;

    public SceneDeviceSmartDialog() {
    }

    public SceneDeviceSmartDialog(Context _context) {
        super(_context);
    }

    public SceneDeviceSmartDialog(Context _context, DialogListener _dialogListener) {
        super(_context, _dialogListener);
    }

    public void showDailog(int _action, int _currSceneID, int _deviceId) {
        action = _action;
        currSceneID = _currSceneID;
        deviceId = _deviceId;

        LayoutInflater inflater = LayoutInflater.from(_context);
        final View view = inflater.inflate(R.layout.dialog_scene_device_smart, null);

        String title_name = "Specify the control status";
        String btn_ok_name = _context.getResources().getString(R.string.g_done);
        _dialog = GlobalModels.getDailog(_context, view, title_name, btn_ok_name, ok_onclick);
        // Both modes load the device first, so the wheel is only filled once reply 84 has arrived.
        SendHttpRequest(0);
    }

    public void initView() {
        whell_control_mode = (WheelView) _dialog.findViewById(R.id.whell_control_mode);
        // Entries come from the reply just parsed, so wheel positions match indexes in
        // getInstructionDeviceList, which SendHttpRequest(1) uses to pick the key.
        ArrayList<EntityKeyValue> _dataList = GlobalModels.sceneCurrDeviceInfo.getInstructionDeviceList();
        SelDeviceWheelAdapter adapter = new SelDeviceWheelAdapter(_context);
        adapter.setDataList(_dataList);
        whell_control_mode.setVisibleItems(3);
        whell_control_mode.setViewAdapter(adapter);
        if (action == 1) {
            // getInsIndex turns the stored control status into a list position; -1 means no entry
            // matched, and the wheel is then left where it is.
            int _index = GlobalModels.sceneCurrDeviceInfo.getInsIndex(GlobalModels.sceneCurrDeviceInfo.getControlStatus());
            if (_index != -1)
                whell_control_mode.setCurrentItem(_index);
        }
        whell_control_mode.addChangingListener(whell_device_OnWheelChangedListener);
    }

    DialogInterface.OnClickListener ok_onclick = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            try {

                // Setting mShowing to false on the dialog's superclass makes the click's automatic
                // dismiss a no-op, so the dialog stays open until the save reply says OK. A
                // failure here is only printed.
                Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                field.setAccessible(true);
                field.set(dialog, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // There is no readiness check here because SendHttpRequest(1) itself sends nothing
            // when the wheel or the list is not ready.
            SendHttpRequest(1);
        }

    };

    OnWheelChangedListener whell_device_OnWheelChangedListener = new OnWheelChangedListener() {

        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {

        }
    };


    /**
     * Labels each wheel row in txt_name with the entry's toString(). getItemsCount reads dataList,
     * so setDataList must run before the adapter reaches the wheel.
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

    public void SendHttpRequest(int type) {
        // The progress dialog starts for every call, so each path must end in stopProgressDialog,
        // either in the else branch below or in myHandler.
        startProgressDialog();
        ReqParamMap reqParaMap = new ReqParamMap();
        reqParaMap.put("houseId", GlobalModels.getCurrHouseId());
        if (type == 0) {
            if (action == 0) {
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
            // The selection must be a valid index, and the entry's key, not its position, becomes
            // instructionId. For example, with three instructions and the wheel at 1, the key of
            // entry 1 is sent, while an empty list fails 0 > 0 and sends nothing.
            if (whell_control_mode != null && GlobalModels.sceneCurrDeviceInfo.getInstructionDeviceList() != null && GlobalModels.sceneCurrDeviceInfo.getInstructionDeviceList().size() > whell_control_mode.getCurrentItem()) {
                //保存指令
                reqParaMap.put("instructionId", GlobalModels.sceneCurrDeviceInfo.getInstructionDeviceList().get(whell_control_mode.getCurrentItem()).getKey());
                reqParaMap.put("sceneId", currSceneID + "");
                if (action == 0) {
                    reqParaMap.put("deviceId", deviceId + "");
                    reqParaMap.put("action", "addSceneSub");
                } else {
                    reqParaMap.put("sceneSubId", deviceId + "");
                    reqParaMap.put("action", "editSceneSub");
                }

                reqParaMap.put("type", "2");
                GlobalModels.getHandler(_context).sendAndReceiveMessageAsynchronous(reqParaMap, _context.getResources().getString(R.string.URL_SCENE_SAVESCENE_DEVICE), myHandler, 85);
            } else {
                // Nothing was sent, so the progress dialog is closed here and the dialog stays
                // open for another try.
                stopProgressDialog();
            }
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
                        // Any answer other than OK, in any letter case, leaves the dialog open so
                        // Done can be pressed again.
                        if (receiveMsg.equalsIgnoreCase("OK")) {
                            stopDialog(_dialog);
                        }
                        break;
                }
                // refreshUI runs after every accepted reply, including the first fetch and a save
                // the server did not answer OK.
                if (dialogListener != null)
                    dialogListener.refreshUI();

                stopProgressDialog();
                super.handleMessage(msg);
            }
        }
    };

}
