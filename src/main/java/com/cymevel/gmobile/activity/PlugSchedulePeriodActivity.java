/*
 * Lets the user edit one schedule period (start time, end time, weekdays and an on/off flag) and
 * submit it. onCreate reads the intent extras and builds the working PlugSchedule in _period. The
 * click listeners open dialogs, and the dialog listeners write the chosen values back into _period
 * and its text views. The save button leads through Save, which checks the times, to either an
 * in-memory update of the automatic schedule or an HTTP request. myHandler receives each server
 * reply on the main thread, keyed by the message code given with the request.
 */
package com.cymevel.gmobile.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.cymevel.gmobile.R;
import com.cymevel.gmobile.actionbar.ActionBar;
import com.cymevel.gmobile.actionbar.ActionBarItem;
import com.cymevel.gmobile.actionbar.NormalActionBarItem;
import com.cymevel.gmobile.common.communication.ReqParamMap;
import com.cymevel.gmobile.model.EntityKeyValueInt;
import com.cymevel.gmobile.model.GlobalModels;
import com.cymevel.gmobile.model.PlugBean;
import com.cymevel.gmobile.model.PlugSchedule;
import com.cymevel.gmobile.model.PlugSchedulePeriod;
import com.cymevel.gmobile.view.MyCustomDialog;
import com.cymevel.gmobile.view.dialog.MultiChoiceDialog;
import com.cymevel.gmobile.view.dialog.TimeDialog;
import com.cymevel.gmobile.view.dialog.base.DialogListener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;

import net.simonvt.numberpicker.NumberPicker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits one plug schedule period, either a new one (action 0) or an existing entry of
 * GlobalModels.plugScheduleList. Saving runs in two steps: a mutex check (message 134), then the
 * save request (message 89). Opened from PlugAutoSchEditActivity (extra currSelSchID), it edits a
 * period of that automatic schedule in GlobalModels.smartPlug instead, which that screen saves.
 */
public class PlugSchedulePeriodActivity extends BaseActivity
{
    LinearLayout l_start, l_end, l_week;

    ToggleButton toggle_enabled;

    TextView txt_starttime, txt_endtime, txt_week;
    NumberPicker picker_test, picker_test2;

    /**
     * action is 0 when adding and anything else when editing; sel_auto_position indexes
     * GlobalModels.plugScheduleList; currSelDeviceID is sent as deviceId; currSelPeriodID indexes
     * the automatic schedule's period list.
     */
    int action = 0, sel_auto_position = -1, currSelDeviceID = -1,
            currSelPeriodID = -1;

    private ActionBar actionBar;
    /**
     * Working period that the listeners, initView, Save and SendHttpRequest all read and write.
     */
    PlugSchedule _period;
    /**
     * Device passed in the intent extras; its tId goes into every request this screen sends.
     */
    PlugBean _device;
    /** The automatic schedule whose period is edited, or null for a timer schedule. */
    PlugSchedulePeriod autoSch;

    private ActionBarItem saveAbItem;

    OnCheckedChangeListener enabled_OnCheckedChangeListener = new OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            // Only changes the working copy; the value reaches the server as runFlag when the
            // period is saved.
            _period.setRunFlag(isChecked ? 1 : 0);
        }
    };

    OnClickListener row_ClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.l_week:
                    String[] names =
                            new String[]
                            { "一", "二", "三", "四", "五", "六", "日" };
                    // Dialog indices are 0-based while stored weeks are 1-based, so week n ticks
                    // box n-1; a stored week outside 1..7 would throw here.
                    boolean[] checkedItem = new boolean[7];
                    for (int i = 0; i < 7; i++)
                    {
                        checkedItem[i] = false;
                    }
                    if (_period.getWeeks() != null)
                    {
                        for (int j = 0; j < _period.getWeeks().size(); j++)
                        {
                            checkedItem[_period.getWeeks().get(j) - 1] = true;
                        }
                    }
                    new MultiChoiceDialog(_context, dialogListener)
                            .showDailog(R.id.l_week, "星期", names, checkedItem);
                    break;
            }
        }
    };

    DialogListener dialogListener = new DialogListener()
    {
        @Override
        public void refreshUI(Bundle bundle)
        {
            int _dailogId = bundle.getInt("dailogId");
            String _val = bundle.getString("value");
            switch (_dailogId)
            {
                case R.id.l_week:

                    // An empty value leaves the stored weeks as they were rather than clearing
                    // them.
                    if (_val.length() > 0)
                    {
                        String[] strWeeks = _val.split(",");
                        _period.setWeeks(new ArrayList<Integer>());
                        for (int i = 0; i < strWeeks.length; i++)
                        {
                            // Converts the dialog's 0-based indices back to 1-based weeks, e.g. a
                            // value of "0,2" becomes weeks [1, 3].
                            _period.getWeeks().add(Integer.parseInt(strWeeks[i]) + 1);
                        }
                    }

                    break;
            }

            // Rebuilds the text views so the new weekday summary shows.
            initView();

        }

        @Override
        public void refreshUI()
        {

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_plug_sche_period);

        _context = this;
        actionBar = (ActionBar) findViewById(R.id.gd_action_bar);
        actionBar.setIcon(R.drawable.action_bar_smartup);
        initActionBarItem();
        actionBar.setOnActionBarListener(onActionBarLis);
        actionBar.setTitle("自动控制");

        sel_auto_position = getIntent().getIntExtra("sel_auto_position", -1);
        currSelDeviceID = getIntent().getIntExtra("currSelDeviceID", -1);

        _device = getIntent().getExtras().getParcelable("device");

        action = getIntent().getIntExtra("action", 0);
        if (getIntent().hasExtra("currSelSchID"))
        {
            // Only looked up when the extra is present; autoSch then stays non-null and switches
            // the rest of the screen to the automatic-schedule path.
            autoSch = GlobalModels.smartPlug.findPlugSchedulePeriodBySchID(getIntent().getIntExtra("currSelSchID", -1));
            currSelPeriodID = getIntent().getIntExtra("currSelPeriodID", -1);
        }
        if (action == 0)
        {
            // A new period has no index yet, so any currSelPeriodID from the extras is
            // overwritten; saveAutoPeriod uses -1 instead when adding.
            currSelPeriodID = 0;
            _period = new PlugSchedule();
            actionBar.setTitle("自动控制    " + "添加进程");
            Calendar.getInstance();
            // Default range for a new period is 18:00 to 21:00 and it starts enabled.
            _period.setOnTime("18:00");
            _period.setOffTime("21:00");
            _period.setRunFlag(1);
        }
        else
        {
            actionBar.setTitle("自动控制    " + "编辑进程");
            if (autoSch != null)
            {
                // currSelPeriodID is the period's index in the schedule's list of half-hour slots.
                EntityKeyValueInt _slots = autoSch.getPeriodList().get(currSelPeriodID);
                _period = new PlugSchedule();
                // Slot numbers are turned back into clock text so the same time fields and dialogs
                // serve both schedule types.
                _period.setOnTime(GlobalModels.timeFormat(_slots.getKey()));
                _period.setOffTime(GlobalModels.timeFormat(_slots.getValue()));
            }
            else
            // In edit mode this is a copy of the entry in the global list, so changes made here
            // do not show in that list unless the save succeeds and the list is reloaded.
            _period = (PlugSchedule) GlobalModels.plugScheduleList.getPlugScheduleList().get(sel_auto_position).clone();
        }
        // Runs only after _period is set, since initView reads it straight away.
        initView();
    }

    private void initActionBarItem()
    {
        // The save item is reached again in onActionBarItemClicked through its id
        // R.id.action_bar_save.
        saveAbItem = actionBar.newActionBarItem(NormalActionBarItem.class)
                .setDrawable(R.drawable.action_save).setContentDescription("save");

        actionBar.addItem(saveAbItem, R.id.action_bar_save);
    }

    /**
     * Also called again from the weekday dialog, so views are looked up and listeners set on every
     * call.
     */
    public void initView()
    {
        l_start = (LinearLayout) findViewById(R.id.l_start);
        l_end = (LinearLayout) findViewById(R.id.l_end);
        l_week = (LinearLayout) findViewById(R.id.l_week);
        txt_starttime = (TextView) findViewById(R.id.txt_starttime);
        txt_endtime = (TextView) findViewById(R.id.txt_endtime);
        txt_week = (TextView) findViewById(R.id.txt_week);

        l_start.setOnClickListener(start_time_ClickListener);
        l_end.setOnClickListener(end_time_ClickListener);
        l_week.setOnClickListener(row_ClickListener);

        toggle_enabled = (ToggleButton) findViewById(R.id.toggle_enabled);
        // The toggle is set before this call attaches its listener, so on the first call the
        // initial state is not written back into _period.
        toggle_enabled.setChecked(_period.getRunFlag() == 1);
        toggle_enabled.setOnCheckedChangeListener(enabled_OnCheckedChangeListener);

        // The weekdays of an automatic schedule are set on its own screen.
        if (autoSch != null)
        {
            l_week.setVisibility(View.GONE);
            toggle_enabled.setVisibility(View.GONE);
        }

        txt_starttime.setText(_period.getOnTime() + "");
        txt_endtime.setText(_period.getOffTime() + "");

        // Null and empty weeks both show the placeholder prompt.
        if (_period.getWeeks() == null || _period.getWeeks().size() == 0)
        {
            txt_week.setText("请选择星期");
        }
        else
        {
            txt_week.setText(_period.getWeeksString());
        }

    }

    /**
     * Requires the start to be strictly before the end, comparing hours first and then minutes:
     * 18:00 to 21:00 passes on hours alone, 18:30 to 18:30 fails on minutes, and 22:00 to 01:00
     * fails, so a period cannot cross midnight.
     */
    public void Save()
    {
        // Assumes both times are "H:M" strings of digits; these come from onCreate or the time
        // dialogs.
        String[] onTime = _period.getOnTime().split(":");
        String[] offTime = _period.getOffTime().split(":");

        if (Integer.parseInt(onTime[0]) > Integer.parseInt(offTime[0]))
        {
            showToast(getResources().getString(R.string.toast_sprinkler_sche_start_greater_endtime));
            return;
        }
        else if (Integer.parseInt(onTime[0]) == Integer.parseInt(offTime[0]))
        {
            if (Integer.parseInt(onTime[1]) >= Integer.parseInt(offTime[1]))
            {
                showToast(getResources().getString(R.string.toast_sprinkler_sche_start_greater_endtime));
                return;
            }
        }

        // The automatic schedule is changed in memory only; no request is sent from here.
        if (autoSch != null)
        {
            saveAutoPeriod();
            return;
        }
        // Timer schedules go straight to the save request; the mutex check has already run before
        // Save is reached.
        SendHttpRequest(1);
    }

    /**
     * Puts the period, as half-hour slots, into the automatic schedule, unless it overlaps another
     * of its periods.
     */
    private void saveAutoPeriod()
    {
        String[] onTime = _period.getOnTime().split(":");
        String[] offTime = _period.getOffTime().split(":");
        EntityKeyValueInt _slots = new EntityKeyValueInt();
        _slots.setKey(GlobalModels.formatTimeTo48(onTime[0], onTime[1]));
        _slots.setValue(GlobalModels.formatTimeTo48(offTime[0], offTime[1]));
        // -1 marks a new period, otherwise the edited position is given to the overlap check.
        int index = action == 0 ? -1 : currSelPeriodID;
        if (!autoSch.verifyPeriodTime(_slots, index))
        {
            showToast(R.string.toast_plug_sche_time_conflict);
            return;
        }
        if (action == 0)
        {
            // Adding appends to the list; editing replaces the entry at the same index.
            autoSch.getPeriodList().add(_slots);
        }
        else
        {
            autoSch.updatePeriodList(index, _slots);
        }
        // Closes without a server call; the changed list lives in GlobalModels.smartPlug.
        finish();
    }

    OnClickListener start_time_ClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Falls back to 00:00 when no start time is set yet.
            String iH = "00", iMin = "00";
            if (_period.getOnTime() != null && !_period.getOnTime().equals(""))
            {
                String[] _times = _period.getOnTime().split(":");
                iH = _times[0];
                iMin = _times[1];
            }
            // An automatic schedule counts in half hours, so its dialog offers only :00 and :30.
            new TimeDialog(_context, _startTimeListener)
                    .showDailog(1, iH, iMin, autoSch == null ? TimeDialog.TYEP_0 : TimeDialog.TYPE_1);
        }
    };

    OnClickListener end_time_ClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Same as the start picker but seeded from the off time.
            String iH = "00", iMin = "00";
            if (_period.getOffTime() != null && !_period.getOffTime().equals(""))
            {
                String[] _times = _period.getOffTime().split(":");
                iH = _times[0];
                iMin = _times[1];
            }
            new TimeDialog(_context, _endTimeListener)
                    .showDailog(1, iH, iMin, autoSch == null ? TimeDialog.TYEP_0 : TimeDialog.TYPE_1);
        }
    };

    DialogListener _startTimeListener = new DialogListener()
    {
        @Override
        public void refreshUI(Bundle bundle)
        {
            String hour = bundle.getString("hour");
            String minute = bundle.getString("min");
            // Stored as "hour:minute", the form Save and SendHttpRequest split on ':'.
            String _startTime = hour + ":" + minute;

            _period.setOnTime(_startTime);
            txt_starttime.setText(_startTime);
        }

        @Override
        public void refreshUI()
        {

        }
    };

    DialogListener _endTimeListener = new DialogListener()
    {
        @Override
        public void refreshUI(Bundle bundle)
        {
            String hour = bundle.getString("hour");
            String minute = bundle.getString("min");
            // Only the working copy and its label change; ordering against the start time is
            // checked at save time.
            String _endTime = hour + ":" + minute;

            _period.setOffTime(_endTime);
            txt_endtime.setText(_endTime);

        }

        @Override
        public void refreshUI()
        {

        }
    };

    DialogInterface.OnClickListener ok_onclick = new DialogInterface.OnClickListener()
    {
        @Override
        public void onClick(DialogInterface dialog, int whichButton)
        {
            // Sends the save request first, then tries to keep the dialog open.
            SendHttpRequest(1);

            try
            {
                // 这样设置保持对话框不关闭.
                Field field = dialog.getClass().getSuperclass()
                        .getDeclaredField("mShowing");
                field.setAccessible(true);
                // Uses reflection on the dialog's superclass field mShowing; if that field is
                // missing, the exception is printed and the request already sent is not affected.
                field.set(dialog, true);

            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    };

    /**
     * type 2 asks the server about timer conflicts (reply code 134); any type other than 0 and 2
     * submits the period (reply code 89).
     */
    public void SendHttpRequest(int type)
    {
        // The progress dialog is stopped either on the early returns below or in myHandler when
        // the reply arrives.
        startProgressDialog();
        ReqParamMap reqParaMap = new ReqParamMap();
        reqParaMap.put("tId", _device.gettId());

        if (type == 0)
        {
            // A timer period needs at least one weekday; without one the request stops before
            // anything is sent.
            if (_period.getWeeks() == null || _period.getWeeks().size() < 1)
            {
                showToast(getResources().getString(R.string.toast_plug_sche_must_weekday));
                stopProgressDialog();
                return;
            }

            reqParaMap.put("deviceId", currSelDeviceID + "");
            reqParaMap.put("action", "2");

        }
        else if (type == 2)
        {
            // 检测定时互斥
            reqParaMap.put("action", "2");

            GlobalModels.getHandler(_context).sendAndReceiveMessageAsynchronous(reqParaMap, getResources()
                            .getString(R.string.URL_GET_PLUS_MUTEX_TIMING), myHandler,
                    134);
            // Returns at once because the reply is handled asynchronously in myHandler under code
            // 134.
            return;

        }

        else
        {
            if (_period.getWeeks() == null || _period.getWeeks().size() < 1)
            {
                showToast(getResources().getString(R.string.toast_plug_sche_must_weekday));
                stopProgressDialog();
                return;
            }
            reqParaMap.put("deviceId", currSelDeviceID + "");
            reqParaMap.put("scheduleId", _period.getScheduleId() + "");
            reqParaMap.put("onTime", _period.getOnTime());
            reqParaMap.put("offTime", _period.getOffTime());
            reqParaMap.put("weeks", _period.getWeeksStringSubmit());
            reqParaMap.put("runFlag", _period.getRunFlag() + "");
            // Tells the server to create (1) or update (2), following the screen's add or edit
            // mode.
            reqParaMap.put("action", action == 0 ? "1" : "2");
            GlobalModels.getHandler(_context).sendAndReceiveMessageAsynchronous(reqParaMap, getResources()
                            .getString(R.string.URL_SMARTUP_PLUG_SAVE_SCHE), myHandler,
                    89);
        }
    }

    public Handler myHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // A failed result check stops the progress dialog and skips all reply handling.
            if (!GlobalModels.ResultCheck(_context, msg))
            {
                stopProgressDialog();
                return;
            }

            String data = msg.getData().getString("ReceiveMessage");
            // If the reply is not valid JSON, result stays -1 and jsonObject stays null; case 134
            // then does nothing, and case 89 shows the failure toast with -1.
            int result = -1;
            JSONObject jsonObject = null;
            try
            {
                jsonObject = new JSONObject(data);
                result = GlobalModels.getFromJsonInt(jsonObject, "result");
            } catch (Exception e)
            {
                Log.i("PlugSchedulePeriodActivity", "transferFormJson() error", e);
            }

            switch (msg.what)
            {
                case 134: // 定时互斥检测回调
                    if (result == 1)
                    {
                        try
                        {
                            int isMutex = jsonObject.getInt("isMutex");
                            // isMutex 1 asks the user to confirm first; any other value saves
                            // right away through Save, which sends the code 89 request.
                            if (isMutex == 1)
                            {
                                showPlugHuceDialog();
                            }
                            else
                            {
                                Save();
                            }
                        } catch (JSONException e)
                        {
                        }
                    }
                    break;
                case 89: // 保存进程回调
                    // Both PlugActivity flags are set on every save reply, whether it succeeded or
                    // not.
                    PlugActivity.is_refresh = true;
                    PlugActivity.is_refresh3 = true;
                    switch (result)
                    {
                        case 1:
                            showToast(R.string.g_save_success);
                            finish();
                            break;
                        // -506 is the server's reply for overlapping period times; the screen
                        // stays open so the times can be changed.
                        case -506:
                            showToast("进程时间有重叠");
                            break;
                        default:
                            showToast("提交失败：" + result);
                            break;
                    }
                    break;
            }
            // Runs for both reply codes after their handling.
            stopProgressDialog();
            super.handleMessage(msg);
        }
    };

    ActionBar.OnActionBarListener onActionBarLis = new ActionBar.OnActionBarListener()
    {

        @Override
        public void onActionBarItemClicked(int position)
        {
            // -1 is the home position of the action bar, which just closes the screen.
            if (position == -1)
            {
                finish();
            }
            else
            {
                ActionBarItem item = actionBar.getItem(position);

                switch (item.getItemId())
                {
                    case R.id.action_bar_save:
                        // Saving a timer schedule always starts with the mutex check, never with
                        // the direct save; an automatic schedule's period is only checked here.
                        if (autoSch != null)
                            Save();
                        else
                            SendHttpRequest(2);
                        break;
                }
            }
        }

    };

    /**
     * Kept in a field so the cancel button's listener can dismiss it.
     */
    private MyCustomDialog mOutLoginDialog;

    /**
     * Shown when the conflict check reports isMutex 1; confirming continues with Save, and
     * cancelling closes the dialog without saving.
     */
    public void showPlugHuceDialog()
    {

        MyCustomDialog.Builder mDialogBuilder = new MyCustomDialog.Builder(PlugSchedulePeriodActivity.this);
        View view = getLayoutInflater().inflate(R.layout.custom_text_dialog, null);

        TextView tx = (TextView) view.findViewById(R.id.context_txt);
        tx.setText("当前设置延时与启用自动控制有冲突，您确定要保存此延时设置么?");

        mDialogBuilder
                .setTitle("提示")
                .setContentView(view)
                .setNegativeButton("取消", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        mOutLoginDialog.dismiss();
                    }
                }).setPositiveButton("确定", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Save may still stop on its own time check before any request is sent.
                        Save();
                        dialog.dismiss();
                    }
                });
        mOutLoginDialog = mDialogBuilder.create();
        mOutLoginDialog.show();
    }
}
