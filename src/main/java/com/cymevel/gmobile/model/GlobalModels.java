/*
 * Holds the app's shared static state and helper routines: server connection settings, the
 * signed-in user and current house, and one shared instance of each device, room, scene, schedule
 * and statistics model. getHandler builds the HTTP Handler from settings read through DataStack
 * under "MyE_CN", and updateServerInfo rebuilds it. Server replies go through ResultCheck, which
 * handles transport errors and passes the body to dataResultCheck, which uses getFromJsonInt and
 * shows a dialog or toast on each failure code. The rest converts half-hour slot counts to clock
 * text, converts dp to and from px, builds dialogs, stores saved accounts as a string and makes
 * bitmaps grey.
 */
package com.cymevel.gmobile.model;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.cymevel.gmobile.R;
import com.cymevel.gmobile.activity.LoginActivity;
import com.cymevel.gmobile.activity.MyApplication;
import com.cymevel.gmobile.common.communication.http.Handler;
import com.cymevel.gmobile.ipcamera.IpCameraList;
import com.cymevel.gmobile.util.CheckUtil;
import com.cymevel.gmobile.util.DataStack;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GlobalModels
{
	/**
	 * Created on the first getInstance call and reused after that; the static fields below never
	 * go through it.
	 */
	private static GlobalModels mGlobalModels;// 单例模式

	/**
	 * Null until getHandler or updateServerInfo builds it; updateServerInfo replaces it outright.
	 */
	public static Handler handler;

	/**
	 * The single dialog that alertErrorDialog tracks; its OK handler sets it back to null so a
	 * later error can show a new one.
	 */
	public static AlertDialog mAlertDialog = null;

	// 系统定义的公共变量
	public static int spaceWidth = 10;

	public static int menu_select = 1;

	public static int displayWidth;

	public static int displayHeight;

	/**
	 * The character with code 176; temp_symbol wraps it as a one-character string so it can be
	 * appended to temperature text.
	 */
	public static char symbol = 176;

	public static String temp_symbol = String.valueOf(symbol);

	/**
	 * Upper bound, paired with minTemperature; nothing in this class enforces either value.
	 */
	public static int maxTemperature = 30;

	public static int minTemperature = 18;

	/**
	 * The four server_* values are fallbacks: getHandler and updateServerInfo overwrite them with
	 * whatever the "MyE_CN" store holds.
	 */
	public static String server_address = "www.myenergydomain.com.cn";// 配置的服务地址

	public static int server_port = 80;// 配置的服务地址端口

	public static String server_username = "";

	public static String server_password = "";

	public static boolean IS_HOLEL_USERNAME = false; // 是否为 HOTEL_用户

	public static String HOLTE_GID = ""; // 担任 HOTEL_用户

	public static String HOLTE_NAME = ""; // 担任 HOTEL_用户

	public static String thermostat_prefix = "00";

	public static String sprinkler_prefix = "03";

	public static String smart_prefix = "01-00";

	public static String plug_prefix = "02-00";

	public static String plug_simple_prefix = "02-01";

	public static String username = "";

	public static String userid = "";

	public static String pwd = "";

	public static String timeFormat = "";// "12/24H"

	/**
	 * An empty string means no house is chosen yet; getCurrHouseId then fills it from the first
	 * house.
	 */
	public static String currHouseId = ""; // 当前选择的房子的ID

	public static GatewayInfo gatewayInfo = GatewayInfo.getInstance();// 网关信息对象

	public static DeviceList deviceList = new DeviceList();// 设备列表对象

	public static boolean hasRFDevice = false; // 是否有射频设备

	public static RoomList roomList = new RoomList();// 房间列表对象

	public static DeviceTypeList deviceTypeList = new DeviceTypeList();// 设备类型对象

	public static ArrayList<DeviceType> deviceTypeListScene = new ArrayList<DeviceType>();// 设备类型对象

	public static SceneList sceneList = new SceneList();

	public static ACModuleList sysModuleList = new ACModuleList();

	public static ACModuleList userModuleList = new ACModuleList();

	public static ACBrandList sysBrandList = new ACBrandList();

	public static ACBrandList userBrandList = new ACBrandList();

	public static ACScheduleList acScheduleList = new ACScheduleList();

	public static SceneDeviceInstructionList sceneDeviceInsList = new SceneDeviceInstructionList();

	public static ProvinceList provinceList = new ProvinceList();

	// SWITCH
	public static SwitchChannelList switchChannelList = new SwitchChannelList();// 通道(原用语:handsetname)

	public static SwitchScheduleList switchScheduleList = new SwitchScheduleList();// 时间方案(原用语:Schedule)

	/**
	 * Unlike the list fields, the statistics fields start as null, so readers must check them
	 * before use.
	 */
	public static SwitchElecStats switchElecStats12Day = null;// 用电柱状图(原用语:IsVacation)

	public static SwitchElecStats switchElecStatsMonth = null;// 用电柱状图(原用语:IsVacation)

	public static SwitchElecStats switchElecStatsWeek = null;// 用电柱状图(原用语:IsVacation)
	// PLUG
	public static PlugElecStats plugElecStats12Day = null;// 用电柱状图(原用语:IsVacation)

	public static PlugElecStats plugElecStatsMonth = null;// 用电柱状图(原用语:IsVacation)

	public static PlugElecStats plugElecStatsWeek = null;// 用电柱状图(原用语:IsVacation)
	// 智能插座

	public static PlugScheduleList plugScheduleList = new PlugScheduleList();// 时间方案(原用语:Schedule)

	public static HouseList houseList = new HouseList();// 房子列表对象

	public static WeekSchedule weekly = new WeekSchedule();// 周计划行对象

	public static WeekSchedule weekly_cache = new WeekSchedule();// 周计划行对象

	public static VacationList vacationList = new VacationList();// 假期列表

	public static InstructionList instructionList = new InstructionList();// 红外宝宝编码列表

	public static ACInstructionList acInstructionList = new ACInstructionList();// 红外空调编码列表

	public static SmartPlug smartPlug = new SmartPlug(); // 智能插座

	public static Sprinkler sprinkler = new Sprinkler();

	public static RegisterGatewayInfo registerGatewayInfo = new RegisterGatewayInfo();// 绑定网关信息

	public static SceneDeviceList sceneDeviceList = new SceneDeviceList();

	public static SceneCurrDeviceInfo sceneCurrDeviceInfo = new SceneCurrDeviceInfo();

	public static IpCameraList ipCameraList = new IpCameraList(); //网络摄像头

	/**
	 * The context from the latest alertErrorDialog call; the OK listener reads it when clicked, so
	 * a later call changes the context a pending dialog uses to start LoginActivity.
	 */
	public static Context _contextDialog;

	public static EntSettingModel esm = EntSettingModel.getInstance();

	/**
	 * Typed as Object so it can hold either kind of device; callers must cast it to the kind they
	 * expect.
	 */
	public static Object currDeviceInfo; // 可以是Thermostat // SmartPlug //
											// 之间的切换

	public static ArrayList<Mediator> mediatorList;

	/**
	 * The only instance field, reachable only through getInstance.
	 */
	public ArrayList<SmartDevice> availableSmartDevices = new ArrayList<SmartDevice>();

	/**
	 * 私有单例空构造方法
	 */
	private GlobalModels()
	{
	}

	public static GlobalModels getInstance()
	{
		if (mGlobalModels == null)
		{
			mGlobalModels = new GlobalModels();
		}

		return mGlobalModels;
	}

	/**
	 * 获取MyE的访问句柄.
	 * 
	 * @param _context
	 * @return
	 */
	public static Handler getHandler(Context _context)
	{
		// Stored settings are read only while no handler exists; after that the cached handler is
		// returned even if the settings change, which is what updateServerInfo is for.
		if (handler == null)
		{

			// Each read falls back to the current static value, so a missing key keeps the default
			// declared above.
			server_address = DataStack.getString(_context, "MyE_CN", "server_address", server_address);
			server_port = DataStack.getInt(_context, "MyE_CN", "server_port", server_port);
			server_username = DataStack.getString(_context, "MyE_CN", "server_username", server_username);
			server_password = DataStack.getString(_context, "MyE_CN", "server_password", server_password);

			handler = new Handler(server_address, server_port, server_username, server_password);
		}

		return handler;
	}

	/**
	 * Rereads the settings and replaces the handler every time; call it after saving new server
	 * settings so later getHandler calls use them.
	 */
	public static void updateServerInfo(Context _context)
	{
		server_address = DataStack.getString(_context, "MyE_CN", "server_address", server_address);
		server_port = DataStack.getInt(_context, "MyE_CN", "server_port", server_port);
		server_username = DataStack.getString(_context, "MyE_CN", "server_username", server_username);
		server_password = DataStack.getString(_context, "MyE_CN", "server_password", server_password);

		handler = new Handler(server_address, server_port, server_username, server_password);
	}

	public static String getCurrHouseId()
	{
		// Requires houseList to hold at least one house while no house is chosen. The choice is
		// cached: with houses A and B, the first call stores A's id and later calls return it
		// until currHouseId is reassigned.
		if (currHouseId.equals(""))
		{
			currHouseId = houseList.getHouses()[0].getHouseId();
		}

		return currHouseId;
	}

	/**
	 * 获取对应的 一 二 三 四 五 六 日
	 * 
	 * @param iweek
	 * @return
	 */
	public static String getWeekName(int iweek)
	{
		// 1 to 7 map to Monday through Sunday; any other value, such as 0 or 8, keeps the default
		// for Monday.
		String weekName = "一";
		switch (iweek)
		{
		case 1:
			weekName = "一";
			break;
		case 2:
			weekName = "二";
			break;
		case 3:
			weekName = "三";
			break;
		case 4:
			weekName = "四";
			break;
		case 5:
			weekName = "五";
			break;
		case 6:
			weekName = "六";
			break;
		case 7:
			weekName = "日";
			break;
		}

		return weekName;
	}

	/**
	 * 获取对应的时钟 格式 24 小时制 0:00 0:30 1:00 1:30 .....
	 * 
	 * @param hour
	 * @return
	 */
	public static String timeFormat(int hour)
	{
		// hour is a half-hour slot count: slot 15 gives 15/2 = 7, which is odd, so the result is
		// "7:30"; slot 16 gives "8:00". The hour gets no zero padding.
		int trueHour = hour / 2;
		String time;

		if (hour % 2 == 0)
		{
			time = String.valueOf(trueHour) + ":00";
		}
		else
		{
			time = String.valueOf(trueHour) + ":30";
		}

		return time;
	}

	/**
	 * 根据当前半小时计数转换为小时 和 分钟
	 * 
	 * @param hour
	 * @return 0 是 小时 1 是 分钟 2 是 12小时制第13位的
	 */
	public static int[] Houer48ToInt(int hour)
	{
		// Returns {hour, minute, 0}; slot 47 gives {23, 30, 0}, and slot 48, the end of the day,
		// wraps to {0, 0, 0}.
		int iHour = hour / 2;
		int iMinute = 0;
		int hlaf = 0;

		if(hour == 48)
		{
			iHour = 0;
		}
		if (hour % 2 == 0)
		{
			iMinute = 0;
		}
		else
		{
			iMinute = 30;
		}

		return new int[] { iHour, iMinute, hlaf };
	}

	
	/**
	 * Same split as Houer48ToInt but zero-padded and without the wrap: 5 gives {"02", "30"}, 20
	 * gives {"10", "00"}, 48 gives {"24", "00"}.
	 */
	public static String[] getTimeByHouer48(int hour)
	{
		String fMin = "00";
		String fHour = "00";
		if(hour == 48)
		{
			fHour = "24";
		}
		else
		{
			int iHour = hour / 2;
			
			if(iHour < 10)
			{
				fHour = "0" + iHour;
			}
			else
			{
				fHour = "" + iHour;
			}
		}
		
		if (hour % 2 == 0)
		{
			fMin = "00";
		}
		else
		{
			fMin = "30";
		}

		return new String[] { fHour, fMin };
	}
	
	/**
	 * 小时和分钟转换为半小时计数
	 * @param hour
	 * @param min
	 * @return
	 */
	public static int formatTimeTo48(String hour, String min)
	{
		// Inverse of getTimeByHouer48. Any nonzero minute counts as the next half hour, so ("07",
		// "15") and ("07", "45") both give 15. Non-numeric text makes Integer.valueOf throw
		// NumberFormatException.
		int _startTime = Integer.valueOf(hour) * 2;
		if(Integer.valueOf(min) != 0)
		{
			_startTime += 1;
		}
		
		return _startTime;
	}
	
	/**
	 * 半小时计数转换为小时
	 * 
	 * @param hour
	 * @return
	 */
	public static int Houer48Convert2Hour(int hour)
	{
		// Drops the half hour: slot 15 gives 7.
		int trueHour = hour / 2;
		return trueHour;
	}

	/**
	 * 格式化成 24 小时制
	 * 
	 * @param hour
	 * @return
	 */
	public static String timeFormatTo24H(int hour)
	{
		// Gives the same text as timeFormat; for example, 47 gives "23:30".
		int trueHour = hour / 2;
		String time;

		if (hour % 2 == 0)
		{
			time = String.valueOf(trueHour) + ":00";
		}
		else
		{
			time = String.valueOf(trueHour) + ":30";
		}

		return time;
	}

	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
	 */
	public static int px2dip(Context context, float pxValue)
	{
		// Adding 0.5 before the int cast rounds to nearest: 150 px at density 2.0 gives 75.5,
		// which becomes 75.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dip2px(Context context, float dipValue)
	{
		final float scale = context.getResources().getDisplayMetrics().density;
		// 11 dp at density 1.5 is 16.5; adding 0.5 gives 17.0, which becomes 17.
		return (int) (dipValue * scale + 0.5f);
	}

	/**
	 * 获取最大 长度 WATCH
	 * 
	 * @return
	 */
	public static int getWatchWidth()
	{
		// Takes the shorter screen side, capped at 3/5 of displayHeight, using integer division
		// before the multiply. Portrait 1080x1920 gives 1080 (cap 1152); landscape 1920x1080 gives
		// 1080 capped to 648. Both sizes must be set beforehand; if both are 0 the result is 0.
		int _width = GlobalModels.displayWidth;
		if (GlobalModels.displayWidth > GlobalModels.displayHeight)
		{
			_width = GlobalModels.displayHeight;
		}

		if (_width > GlobalModels.displayHeight / 5 * 3)
		{
			_width = GlobalModels.displayHeight / 5 * 3;
		}

		return _width;
	}

	/**
	 * 弹出警告消息窗口
	 * @param errorMessage
	 */
	public static void alertErrorDialog(Context context, String errorMessage)
	{
		// Stored before the check, so the context changes even when a dialog is already showing
		// and this call builds nothing.
		_contextDialog = context;
		// At most one such dialog is shown at a time; if one is already showing, this message is
		// dropped.
		if (mAlertDialog == null || mAlertDialog.isShowing() == false)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(_contextDialog);
			builder.setTitle("提示");
			builder.setMessage(errorMessage);
			builder.setPositiveButton("OK", new android.content.DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int whichButton)
				{
					// OK always sends the user to LoginActivity, clears MyApplication.isLoginExect
					// and releases the tracked dialog.
					Intent intent = new Intent();
					intent.setClass(_contextDialog, LoginActivity.class);
					_contextDialog.startActivity(intent);
					MyApplication.isLoginExect = false;
					mAlertDialog = null;
				}
			});
			mAlertDialog = builder.create();
			mAlertDialog.show();
		}
	}
	
	/**
	 * 消息处理
	 * @param _context
	 * @param msg
	 * @return
	 */
	public static boolean ResultCheck(Context _context, Message msg)
	{
		// A msg.what of 0 means the Handler call itself failed; any other value carries a server
		// reply in "ReceiveMessage" that dataResultCheck judges.
		boolean success = false;
		// 调用HANDLER超时(非服务器返回所带来的错误)
		if (msg.what == 0)
		{

			Long errorCode = msg.getData().getLong("Error");

			String message = msg.getData().getString("ErrorMessage");

			// Error code 1 replaces the server text with a generic network message; other codes
			// show ErrorMessage as it is. This path uses CheckUtil's dialog, not alertErrorDialog.
			if (errorCode == 1L)
			{
				message = "网络不给力，稍后重试.";
			}

			CheckUtil.alertErrorDialog(_context, message);

			success = false;
		}
		else
		{
			// 执行后返回的信息内容(业务类型信息)
			String data = msg.getData().getString("ReceiveMessage");
			success = dataResultCheck(_context, data);
		}

		return success;
	}

	/**
	 * 消息处理
	 * @param _context
	 * @param data
	 * @return
	 */
	public static boolean dataResultCheck(Context _context, String data)
	{
		// A null reply returns false with no message. The checks run in order: a JSON result of -3
		// shows the login-timeout dialog; then the CheckUtil.cut value "-999", "-998" or "fail"
		// shows a toast; anything else succeeds.
		boolean success = false;

		// 判断接收消息是否为空
		if (data != null)
		{
			// Stays -1 if the reply is not a JSON object, so only the cut checks decide in that
			// case.
			int result = -1;
			String cut = "";
			// 解析失败时只记录日志，继续按原始数据判断
			try
			{
				JSONObject jsonObject = new JSONObject(data);

				result = GlobalModels.getFromJsonInt(jsonObject, "result");
			}
			catch (Exception e)
			{
				Log.i("IR_INS_SAVE", "transferFormJson() error", e);
			}

			try
			{
				cut = CheckUtil.cut(data);

				// Checked before the cut codes, so -3 wins even if cut also matches one of them.
				if (-3 == result)
				{
					GlobalModels.alertErrorDialog(_context, _context.getResources().getString(R.string.toast_global_login_timeout));
					return success;
				}

				if ("-999".equals(cut) || "-998".equals(cut))
				{
					if ("-999".equals(cut))
					{
						Toast.makeText(_context, "No Connection", Toast.LENGTH_SHORT).show();
					}
					else if ("-998".equals(cut))
					{
						Toast.makeText(_context, "Remote No", Toast.LENGTH_SHORT).show();
					}
				}
				else if(cut.equalsIgnoreCase("fail"))
                {
                    Toast.makeText(_context,"数据请求失败！", Toast.LENGTH_SHORT).show();
                }
				else
				{
					success = true;
				}
			}
			catch (Exception e)
			{
				// Any exception from cut or the toasts becomes an error dialog, and success stays
				// false.
				CheckUtil.alertErrorDialog(_context, e.getMessage());
			}
		}
		return success;
	}

	/**
	 * 从 JSONObject 中 根据指定key 获取值 int类型
	 * 
	 * @param jsonObject
	 * @param strName
	 * @return
	 */
	public static int getFromJsonInt(JSONObject jsonObject, String strName)
	{
		// A null object or name, a missing key or a JSON null gives -1, and an empty string gives
		// 0. org.json's getInt also accepts numeric strings, so {"result":"1"} gives 1, while a
		// non-numeric string throws JSONException, which is logged, leaving -1.
		int iResult = -1;
		if (jsonObject != null && strName != null && jsonObject.has(strName) && !jsonObject.isNull(strName))
		{
			try
			{
				if (jsonObject.getString(strName).equals(""))
				{
					iResult = 0;
				}
				else
				{
					iResult = jsonObject.getInt(strName);
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}

		return iResult;
	}

	/**
	 * 从 JSONObject 中 根据指定key 获取值 float 类型
	 * 
	 * @param jsonObject
	 * @param strName
	 * @return
	 */
	public static float getFromJsonFloat(JSONObject jsonObject, String strName)
	{
		// Defaults to 0 rather than -1, so a missing key cannot be told apart from a real 0. A
		// non-numeric string makes Float.parseFloat throw NumberFormatException, which this catch
		// does not handle.
		float iResult = 0;
		if (jsonObject != null && strName != null && jsonObject.has(strName) && !jsonObject.isNull(strName))
		{
			try
			{
				if (jsonObject.getString(strName).equals(""))
				{
					iResult = 0;
				}
				else
				{
					iResult = Float.parseFloat(jsonObject.getString(strName));
				}

			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}

		return iResult;
	}

	/**
	 * 从 JSONObject 中 根据指定key 获取值 String 类型
	 * 
	 * @param jsonObject
	 * @param strName
	 * @return
	 */
	public static String getFromJsonString(JSONObject jsonObject, String strName)
	{
		// Missing or null values give ""; non-string values come back as their string form.
		String strResult = "";
		if (jsonObject != null && strName != null && jsonObject.has(strName) && !jsonObject.isNull(strName))
		{
			try
			{
				strResult = jsonObject.getString(strName);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}

		return strResult;
	}

	/**
	 * 从 JSONObject 中 根据指定key 获取值 JsonArray 类型
	 * 
	 * @param jsonObject
	 * @param strName
	 * @return
	 */
	public static JSONArray getFromJsonArray(JSONObject jsonObject, String strName)
	{
		// Null when the key is missing, is null, or is not an array.
		JSONArray jsonArrResult = null;
		if (jsonObject != null && strName != null && jsonObject.has(strName) && !jsonObject.isNull(strName))
		{
			try
			{
				jsonArrResult = jsonObject.getJSONArray(strName);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}

		return jsonArrResult;
	}

	/**
	 * 当前ListView的高度 根据界面的元素个数来调整高度。类似于WebView的自适应.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView)
	{

		// 获取ListView对应的Adapter

		ListAdapter listAdapter = listView.getAdapter();

		// Without an adapter the layout is left unchanged.
		if (listAdapter == null)
		{

			return;

		}

		int totalHeight = 0;

		for (int i = 0; i < listAdapter.getCount(); i++)
		{ // listAdapter.getCount()返回数据项的数目

			// Passing a null convertView inflates a fresh view for every row, and measure(0, 0)
			// passes UNSPECIFIED specs so each row reports its natural height.
			View listItem = listAdapter.getView(i, null, listView);

			if (listItem != null)
			{
				// 计算子项View 的宽高

				listItem.measure(0, 0);

				// 统计所有子项的总高度

				totalHeight += listItem.getMeasuredHeight();
			}

		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();

		// Dividers sit only between rows: three 50 px rows with 2 px dividers give 150 + 2*2 =
		// 154.
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));

		// listView.getDividerHeight()获取子项间分隔符占用的高度

		// params.height最后得到整个ListView完整显示需要的高度

		listView.setLayoutParams(params);
	}

	/**
	 * Shows a titled dialog holding only the given view and returns it so the caller can dismiss
	 * it.
	 */
	public static AlertDialog getDailogNoBtn(Context _context, View _view, String title_name)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(_context);

		builder.setTitle(title_name);

		AlertDialog alertDialog = builder.create();

		alertDialog.setView(_view);

		alertDialog.show();

		return alertDialog;
	}

	/**
	 * A null btn_ok_name falls back to the g_ok string; the cancel button uses the g_cancel
	 * string.
	 */
	public static AlertDialog MsgDialog(Context _context, String title_name, String strMsg, String btn_ok_name, DialogInterface.OnClickListener ok_onclick)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(_context);
		builder.setTitle(title_name);

		builder.setMessage(strMsg);

		if (btn_ok_name == null)
		{
			btn_ok_name = _context.getResources().getString(R.string.g_ok);
		}
		builder.setPositiveButton(btn_ok_name, ok_onclick);
		builder.setNegativeButton(_context.getResources().getString(R.string.g_cancel), new android.content.DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int whichButton)
			{
				try
				{ // 使点击关闭按钮后不关闭窗体
					// Looks up the private mShowing field on the superclass of the dialog's class
					// and sets it to true through reflection; if that fails, the stack trace is
					// printed and nothing else happens.
					Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
					field.setAccessible(true);
					field.set(dialog, true);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});

		AlertDialog alertDialog = builder.create();
		alertDialog.show();
		return alertDialog;
	}

	/**
	 * Same cancel behaviour as MsgDialog; the custom view is attached after create and before
	 * show.
	 */
	public static AlertDialog getDailog(Context _context, View _view, String title_name, String btn_ok_name, DialogInterface.OnClickListener ok_onclick)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(_context);

		builder.setTitle(title_name);

		builder.setPositiveButton(btn_ok_name, ok_onclick);
		builder.setNegativeButton(_context.getResources().getString(R.string.g_cancel), new android.content.DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int whichButton)
			{
				try
				{ // 使点击关闭按钮后不关闭窗体
					Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
					field.setAccessible(true);
					field.set(dialog, true);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});
		AlertDialog alertDialog = builder.create();

		alertDialog.setView(_view);

		alertDialog.show();

		return alertDialog;
	}

	/**
	 * Like getDailog but without a title.
	 */
	public static AlertDialog getDailogNotTitle(Context _context, View _view, String btn_ok_name, DialogInterface.OnClickListener ok_onclick)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(_context);

		builder.setPositiveButton(btn_ok_name, ok_onclick);
		builder.setNegativeButton(_context.getResources().getString(R.string.g_cancel), new android.content.DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int whichButton)
			{
				try
				{ // 使点击关闭按钮后不关闭窗体
					Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
					field.setAccessible(true);
					field.set(dialog, true);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});
		AlertDialog alertDialog = builder.create();

		alertDialog.setView(_view);

		alertDialog.show();

		return alertDialog;
	}

	/**
	 * Adds a neutral button between OK and cancel, wired to del_onclick.
	 */
	public static AlertDialog getDailog3Btn(Context _context, View _view, String title_name, String btn_ok_name, DialogInterface.OnClickListener ok_onclick, String btn_del_name,
			DialogInterface.OnClickListener del_onclick)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(_context);

		builder.setTitle(title_name);

		builder.setPositiveButton(btn_ok_name, ok_onclick);
		builder.setNeutralButton(btn_del_name, del_onclick);
		builder.setNegativeButton(_context.getResources().getString(R.string.g_cancel), new android.content.DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int whichButton)
			{
				try
				{ // 使点击关闭按钮后不关闭窗体
					Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
					field.setAccessible(true);
					field.set(dialog, true);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});

		AlertDialog alertDialog = builder.create();

		alertDialog.setView(_view);

		alertDialog.show();

		return alertDialog;
	}

	/**
	 * 转化从SharePreference中的Account为一个Account集合
	 * 
	 * @param strUserString
	 * @return
	 */
	public static ArrayList<LoggedAccount> StringToAccountList(String strUserString)
	{
		// Accounts are stored as "name::pass" pairs joined by ";;". Null or empty input gives an
		// empty list, and entries with an empty name are skipped. An entry without exactly two
		// parts gets an empty password: "a::1;;b" gives a/1 and b/"", and "c::1::x" gives c/"".
		ArrayList<LoggedAccount> datas = new ArrayList<LoggedAccount>();
		if (strUserString != null && !strUserString.equals(""))
		{
			String[] arrUser = strUserString.split(";;");

			for (int i = 0; i < arrUser.length; i++)
			{
				if (arrUser[i] != null && !arrUser[i].equals(""))
				{
					String[] arrAccount = arrUser[i].split("::");

					if (arrAccount[0] != null && !arrAccount[0].equals(""))
					{
						LoggedAccount loggedAccount = new LoggedAccount();
						loggedAccount.setName(arrAccount[0]);
						if (arrAccount.length == 2 && arrAccount[1] != null)
						{
							loggedAccount.setPass(arrAccount[1]);
						}
						else
						{
							loggedAccount.setPass("");
						}

						datas.add(loggedAccount);
					}
				}
			}
		}

		return datas;
	}

	/**
	 * 将Account集合转化为保存到SharePreference中的字符串
	 * 
	 * @param datas
	 * @return
	 */
	public static String AccountListToString(ArrayList<LoggedAccount> datas)
	{
		// Each account adds "name::" and then "pass;;", and the final two characters are cut off.
		// For example, a/1 and b/"" give "a::1;;b::;;", which is trimmed to "a::1;;b::";
		// StringToAccountList reads that back as a/1 and b/"". A null or empty list gives "".
		StringBuffer result = new StringBuffer();
		if (datas != null && datas.size() >= 1)
		{
			for (LoggedAccount _account : datas)
			{
				result.append(_account.getName() + "::");
				if (_account.getPass() != null)
				{
					result.append(_account.getPass() + ";;");
				}
			}

			String str = result.toString();

			return str.substring(0, str.length() - 2);
		}

		return "";
	}

	/**
	 * 测试方法－将图片转为灰色.
	 * 
	 * @param img
	 * @return
	 */
	public static Bitmap convertGreyImg(Bitmap img)
	{
		int width = img.getWidth(); // 获取位图的宽
		int height = img.getHeight(); // 获取位图的高

		int[] pixels = new int[width * height]; // 通过位图的大小创建像素点数组

		img.getPixels(pixels, 0, width, 0, 0, width, height);
		// The original alpha is dropped, and every output pixel is fully opaque.
		int alpha = 0xFF << 24;
		for (int i = 0; i < height; i++)
		{
			for (int j = 0; j < width; j++)
			{
				int grey = pixels[width * i + j];

				int red = ((grey & 0x00FF0000) >> 16);
				int green = ((grey & 0x0000FF00) >> 8);
				int blue = (grey & 0x000000FF);

				// Weighted luma: pure red (255, 0, 0) gives 76.5, which becomes 76, so the pixel
				// becomes 0xFF4C4C4C.
				grey = (int) ((float) red * 0.3 + (float) green * 0.59 + (float) blue * 0.11);
				grey = alpha | (grey << 16) | (grey << 8) | grey;
				pixels[width * i + j] = grey;
			}
		}
		// The result is stored as RGB_565, so grey levels are quantized to that format's fewer
		// bits per channel.
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		result.setPixels(pixels, 0, width, 0, 0, width, height);
		return result;
	}
}
