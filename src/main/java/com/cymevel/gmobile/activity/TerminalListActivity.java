/*
 * Shows the terminals and main switches bound to the mid passed in the starting intent, and lets
 * the user open or delete a terminal. Requests go out through SendHttpRequest with a request code,
 * and each reply comes back to myHandler under that code. A terminal list reply (131) triggers the
 * main switch request (132). Both replies are parsed on the application's thread pool, which swaps
 * in new lists and posts REFRESH_UI so refreshView rebinds the adapters. Deleting a terminal (68)
 * either succeeds at once or starts CountDownDeleteT, which polls with code 33; currSelTid is the
 * shared target of deletes, polls and sub switch fetches, so it must be set before those requests.
 */
package com.cymevel.gmobile.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cymevel.gmobile.R;
import com.cymevel.gmobile.actionbar.ActionBar;
import com.cymevel.gmobile.actionbar.ActionBarItem;
import com.cymevel.gmobile.actionbar.LoaderActionBarItem;
import com.cymevel.gmobile.common.communication.ReqParamMap;
import com.cymevel.gmobile.model.GlobalModels;
import com.cymevel.gmobile.model.MainSwichBean;
import com.cymevel.gmobile.model.SmartDevice;
import com.cymevel.gmobile.model.SubSwichBean;
import com.cymevel.gmobile.model.SubSwitch;
import com.cymevel.gmobile.model.SwichChannel;
import com.cymevel.gmobile.view.MyCustomDialog;
import com.cymevel.gmobile.view.adapter.MainSwitchListAdapter;
import com.cymevel.gmobile.view.adapter.MySubSwitchListAdapter;
import com.cymevel.gmobile.view.adapter.SmartDeviceListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TerminalListActivity extends BaseActivity {
	/**
	 * Posted to myHandler by the parsing workers; it must stay distinct from every request code
	 * myHandler receives (131, 132, 133, 68, 33, 1089), or a reply would be taken for a redraw.
	 */
	public static final int REFRESH_UI = 1000;
	/**
	 * Used only with refreshHandler, after packageSubSwich has filled the sub switch list.
	 */
	public static final int REFRESH_SUB_UI = 1001;
	
	
	
	private ProgressBar progres;
	/**
	 * Terminal id sent as tId by the next delete (type 1), delete poll, sub switch fetch (type 3)
	 * or sub switch delete (type 5); it is set from a tapped row or from the main switch shown in
	 * the sub switch dialog.
	 */
	private String currSelTid = "";
	private ActionBar actionBar;
	private Animation scannerAnim;
	/**
	 * Action bar item last clicked; it is null until the first click, and refreshView casts it to
	 * LoaderActionBarItem to end its loading state.
	 */
	private ActionBarItem clickedItem;
	private ListView mylist;
	private ListView mylist_mainswitch; //主开关列表。
	private MainSwitchListAdapter mianbSwtichadapter;
	private MySubSwitchListAdapter subSwitchListdapter;
	private RelativeLayout smartCheckRl;
	private TextView loadNewDeviceTxt;
	private ImageView scannerImg;
	private MyCustomDialog mOutLoginDialog;
	private SmartDeviceListAdapter adapter;
	/**
	 * Replaced as a whole by the decoce worker rather than edited in place; refreshView hands
	 * whatever list is current to the adapter.
	 */
	private ArrayList<SmartDevice> smartDevices = new ArrayList<SmartDevice>();
	/**
	 * Replaced as a whole by the packageMainSwich worker once parsing ends.
	 */
	private ArrayList<MainSwichBean> mainSmartdevice = new ArrayList<MainSwichBean>();
	private MyCustomDialog mSubSwichListDialog;  //子开关列表。
	/**
	 * Set by showSubSwichDialog; packageSubSwich and refreshSubSwichView read it, so a sub switch
	 * reply must follow that call.
	 */
	private MainSwichBean _showMainSwitch; //当前显示子列表的主开关 
	/**
	 * Gateway id from the starting intent's "mid" extra, sent as mId when fetching terminals (type
	 * 0) and main switches (type 2).
	 */
	public String mId = "";
	AdapterView.OnItemClickListener mylist_OnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			// The terminal id is read from the tag of the row's signal image, so each row must
			// carry it there; the position argument is not used.
			ImageView _btn = (ImageView) arg1
					.findViewById(R.id.img_device_signal);
			currSelTid = _btn.getTag().toString();
			// Opens SmartDeviceActivity for that terminal, passing its id under the "tid" key.
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("tid", currSelTid);
			intent.setClass(_context, SmartDeviceActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);

		}
	};
	AdapterView.OnItemLongClickListener mylist_OnItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View v,
				int position, long id) {

			ImageView _btn = (ImageView) v.findViewById(R.id.img_device_signal);
			// Stored before the dialog opens; the Yes handler reads the field when pressed, not a
			// copy.
			currSelTid = _btn.getTag().toString();
			AlertDialog.Builder builder = new AlertDialog.Builder(_context);
			builder.setTitle(getResources().getString(R.string.app_name));
			builder.setMessage(getResources().getString(
					R.string.toast_fragment_settings_delete_t));
			builder.setPositiveButton(
					getResources().getString(R.string.g_yes),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// An empty id only gives a failure toast; otherwise type 1 sends the
							// delete, whose reply arrives as code 68.
							if (currSelTid.equals("")) {
								showToast(getResources()
										.getString(
												R.string.toast_global_delete_fail));
							} else {
								SendHttpRequest(1); // 删除动作
							}
						}
					});
			builder.setNegativeButton(
					getResources().getString(R.string.g_cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {

						}
					});
			builder.create().show();
			// Returning true consumes the long press, so the click listener does not also open the
			// device screen.
			return true;
		}
	};
	AdapterView.OnItemClickListener mylist_mainswitch_OnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
		}
	};
	/**
	 * Gid of the sub switch to delete; type 5 sends it, and the 1089 reply removes it from
	 * gatewayInfo.
	 */
	public String sub_switch_gid = "";
	AdapterView.OnItemLongClickListener mylist_mainswitch_OnItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View v,
				int position, long id) {
			return true;
		}
	};
	public Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			// A failed ResultCheck still redraws the lists, which also clears the refresh button's
			// loading state. REFRESH_UI comes from the parsing workers and carries no reply.
			if (msg.what != REFRESH_UI && GlobalModels.ResultCheck(_context, msg) == false) {
				refreshView();
			} else {
				// REFRESH_UI messages carry no bundle text, so data is empty, the JSONObject
				// constructor throws and result stays -1; their case does not use result.
				String data = msg.getData().getString("ReceiveMessage", "");
				int result = -1;
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(data);
					result = GlobalModels
							.getFromJsonInt(jsonObject, "result");
				} catch (JSONException e1) {
					Log.i("AccountChangePassActivity", "transferFormJson() error", e1);
				}

				switch (msg.what) {
				// Main switch reply from type 2: result 1 hands the array to packageMainSwich,
				// which redraws later through REFRESH_UI; result 2 only shows a toast.
				case 132:
					if (result == 1) { // 拉到主开关了。

						try {
							packageMainSwich(jsonObject.getJSONArray("terminalSwtichList"));
						} catch (JSONException e) {
							showToast("解析出错");
						}

					} else if (result == 2) {
						showToast("返回出错,请重新再试");
					}
					break;
				// Sub switch reply from type 3: result 1 hands the array to packageSubSwich, which
				// updates the dialog through refreshHandler.
				case 133:
					if (result == 1) { // 拉到子开关了。

						try {
							packageSubSwich(jsonObject.getJSONArray("terminalSwtichList"));
						} catch (JSONException e) {
							showToast("解析出错");
						}

					} else if (result == 2) {
						showToast("返回出错,请重新再试");
					}
					break;
				// Terminal list reply from type 0. decodeGateway parses on the pool thread, so the
				// refreshView right after it still shows the previous terminals; the worker's
				// REFRESH_UI messages redraw again once the new list is stored.
				case 131:
					if (result == 1) { // 已获取到终端列表并更新
						decodeGateway(data);
						refreshView();
						// This check and the gatewayInfo test run before that worker has stored
						// the new terminals; any exception in the test, such as a null
						// gatewayInfo, falls back to the bind-a-terminal prompt.
						if (myApplication.deviceList == null
								|| myApplication.deviceList
										.size() == 0) {
							try {
								if (GlobalModels.gatewayInfo.getSmartDevices() != null
										&& GlobalModels.gatewayInfo
												.getSmartDevices().size() != 0) {
									Intent intent = new Intent(
											"refresh.device.list.Action");
									intent.putExtra("type", 0);
									sendBroadcast(intent);
								} else {
									showComfireAddDeviceDialog(0);
								}
							} catch (Exception e) {
								showComfireAddDeviceDialog(0);
							}
						}
					}
					// Runs for every 131 reply that passes ResultCheck, whatever its result, so
					// the main switch list is fetched after each terminal list reply.
					SendHttpRequest(2); //终端列表更新了就开始更新主开关列表。
					break;

				case 68:
					// Result 1 means the server deleted the terminal, so it is removed from
					// gatewayInfo by currSelTid and rooms and devices are reloaded.
					if (result == 1) {
						GlobalModels.gatewayInfo.DeleteSmartDevices(currSelTid);
						refreshView();
						SendHttpRequest_DEVICE_ROOM_LIST_VIEW();
					} else if (result == 2) {
						/** 开始动画 **/
						if (countDownDeleteT != null) {
							// Result 2 means the deletion is still pending; cancelling any earlier
							// timer first keeps a single poll running.
							countDownDeleteT.cancel();
						}
						toCheck("正在检测硬件是否删除...");
						// 20 000 ms in total with a tick every 2 000 ms; each tick sends a code 33
						// check through SendHttpRequestDeleteTTimeout.
						countDownDeleteT = new CountDownDeleteT(20 * 1000, 2000);
						countDownDeleteT.start();
					}
					break;
				case 33:
					// Only result 1 ends the poll; any other result leaves the timer running, so
					// the next tick asks again.
					if (result == 1) {
						GlobalModels.gatewayInfo.DeleteSmartDevices(currSelTid);
						refreshView();
						if (countDownDeleteT != null) {
							countDownDeleteT.cancel();
						}
						// Resets the tick budget that the timer counts down.
						times = 0;
						stopProgressDialog();
						checkclose();
						showToast(getResources().getString(
								R.string.toast_global_delete_success));
						SendHttpRequest_DEVICE_ROOM_LIST_VIEW();
					}
					break;
				// Sent by the workers after storing new lists; a non-empty terminal list is
				// broadcast as refresh.device.list.Action with type 0, and an empty one brings up
				// the bind-a-terminal prompt.
				case REFRESH_UI:
					refreshView();
					if (GlobalModels.gatewayInfo.getSmartDevices() != null
							&& GlobalModels.gatewayInfo.getSmartDevices()
									.size() != 0) {
						Intent intent = new Intent("refresh.device.list.Action");
						intent.putExtra("type", 0);
						sendBroadcast(intent);
					} else {
						showComfireAddDeviceDialog(0);
					}
					stopProgressDialog();
					break;
				// Sub switch delete reply from type 5: results 1 and 2 both drop sub_switch_gid
				// from gatewayInfo and report success, but only result 1 redraws the lists.
				case 1089:
					if (result == 1) {
						GlobalModels.gatewayInfo.DeleteSubSwitch(sub_switch_gid);
						showToast(getResources().getString(
								R.string.toast_global_delete_success));
						refreshView();
						stopProgressDialog();
					} else if (result == 2) {
						GlobalModels.gatewayInfo.DeleteSubSwitch(sub_switch_gid);
						stopProgressDialog();
						showToast(getResources().getString(
								R.string.toast_global_delete_success));
					}
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}

		}
	};

	ActionBar.OnActionBarListener onActionBarLis = new ActionBar.OnActionBarListener() {
		@Override
		public void onActionBarItemClicked(int position) {
			// Position -1 closes the screen; any other position is looked up as an action bar
			// item.
			if (position == -1) {
				finish();
			} else {
				clickedItem = actionBar.getItem(position);
				switch (clickedItem.getItemId()) {
				case R.id.action_bar_refresh:
					// Only a loader item sends the terminal list request; refreshView later clears
					// its loading state.
					if (clickedItem instanceof LoaderActionBarItem) {
						SendHttpRequest(0); //刷新按钮, 此时mid已经确定，拉取终端列表。
					}
					break;

				default:
					break;
				}
			}
		}
	};
	/**
	 * Separate handler for the sub switch dialog; it receives REFRESH_SUB_UI from packageSubSwich.
	 */
	Handler refreshHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_SUB_UI:
				refreshSubSwichView();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_context = this;
		setContentView(R.layout.setting_terminal_list_activity);
		// initCompoent must run before the first request so the adapters and lists exist when
		// myHandler redraws; mId is read before SendHttpRequest(0) because that request sends it.
		initCompoent();
		mId = getIntent().getStringExtra("mid");
		SendHttpRequest(0); //onCreate的时候，此时 ，mid已经确定，拉取终端列表。
	}

	private void initCompoent() {
		actionBar = (ActionBar) findViewById(R.id.gd_action_bar);
		actionBar.setIcon(R.drawable.action_bar_smartup);
		initActionBarItem();
		actionBar.setTitle("终端列表");
		actionBar.setOnActionBarListener(onActionBarLis); // 顶部导航栏按钮事件
		smartCheckRl = (RelativeLayout) findViewById(R.id.smart_check_rl);
		loadNewDeviceTxt = (TextView) findViewById(R.id.load_new_device_txt);
		scannerImg = (ImageView) findViewById(R.id.scanner_img);
		
		
		// Loaded once here and reused by every toCheck call.
		scannerAnim = AnimationUtils.loadAnimation(TerminalListActivity.this, R.anim.scanner_anim);
		

		mylist = (ListView) findViewById(R.id.mylist);
		// The main switch list is bound to the view with id mylist_subswitch.
		mylist_mainswitch = (ListView) findViewById(R.id.mylist_subswitch);
		
		
		adapter = new SmartDeviceListAdapter(_context);
		// Both adapters start on the empty lists held in the fields; refreshView later passes in
		// the replacement lists.
		adapter.setData(smartDevices);
		mylist.setAdapter(adapter);
		mylist.setOnItemClickListener(mylist_OnItemClickListener);
		mylist.setOnItemLongClickListener(mylist_OnItemLongClickListener);

		mianbSwtichadapter = new MainSwitchListAdapter(_context);
		mianbSwtichadapter.setData(mainSmartdevice);
		mylist_mainswitch.setAdapter(mianbSwtichadapter);
		mylist_mainswitch.setOnItemClickListener(mylist_mainswitch_OnItemClickListener);
		mylist_mainswitch.setOnItemLongClickListener(mylist_mainswitch_OnItemLongClickListener);
	
	}
	
	
	/**
	 * Type 0 asks the user to bind a terminal, and any other value asks for a device. The early
	 * return while the dialog is open matters: one decode posts REFRESH_UI twice and a 131 reply
	 * may call this as well, so several prompts could otherwise stack.
	 */
	private void showComfireAddDeviceDialog(final int type) {
		if (mOutLoginDialog != null && mOutLoginDialog.isShowing()) {
			return;
		}
		MyCustomDialog.Builder mDialogBuilder = new MyCustomDialog.Builder(this);
		View view = getLayoutInflater().inflate(R.layout.custom_text_dialog,
				null);
		TextView textView = (TextView) view.findViewById(R.id.context_txt);
		textView.setText(type == 0 ? "您还没有任何的终端,请先绑定一个终端."
				: "您还没有任何的设备,请先绑定一个设备.");
		mDialogBuilder
				.setTitle("提示")
				.setContentView(view)
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								mOutLoginDialog.dismiss();
							}
						})
				.setPositiveButton("已经绑定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Confirming re-fetches the terminal list, and an empty result
								// brings this prompt back through 131 or REFRESH_UI.
								SendHttpRequest(0); //确定已经绑定过了，再次拉取终端列表。
								mOutLoginDialog.dismiss();
							}
						});
		mOutLoginDialog = mDialogBuilder.create();
		try {
			mOutLoginDialog.show();
		} catch (Exception e) {
		}
	}
	
	
	/**
	 * 显示检测中的提示和扫描动画
	 */
	private void toCheck(String chenkname) {
		try {
			// The banner is shown with its click listener removed and the check background, and
			// the scanner animation starts.
			smartCheckRl.setVisibility(View.VISIBLE);
			smartCheckRl.setOnClickListener(null);
			smartCheckRl.setBackgroundColor(getResources().getColor(
					R.color.check_gateway));
			loadNewDeviceTxt.setText(chenkname);
			scannerImg.setVisibility(View.VISIBLE);
			scannerImg.startAnimation(scannerAnim);
		} catch (Exception e) {
			// The duration 1 is Toast.LENGTH_LONG.
			Toast.makeText(TerminalListActivity.this, "toCheckError", 1).show();
		}
	}
	/**
	 * Leaves the banner visible with the failure text but stops and hides the scanner; callers
	 * hide the banner later with checkclose.
	 */
	private void checkEndError(String checkeror) {
		try {
			smartCheckRl.setVisibility(View.VISIBLE);
			smartCheckRl.setBackgroundColor(getResources().getColor(
					R.color.checked_error));
			loadNewDeviceTxt.setText(checkeror);
			scannerImg.clearAnimation();
			scannerImg.setVisibility(View.GONE);
		} catch (Exception e) {
		}
	}
	/**
	 * Hides the banner and the scanner; it is called on a successful poll, when the timer finishes
	 * and 3 s after each poll.
	 */
	private void checkclose() {
		try {
			smartCheckRl.setVisibility(View.GONE);
			smartCheckRl.setOnClickListener(null);
			scannerImg.clearAnimation();
			scannerImg.setVisibility(View.GONE);
		} catch (Exception e) {
		}
	}
	/**
	 * Must run before any code 133 reply is handled: it sets _showMainSwitch, which
	 * packageSubSwich fills, and creates progres and subSwitchListdapter, which
	 * refreshSubSwichView uses.
	 */
	private void showSubSwichDialog(final int position) {  //显示对应主开关的从开关列表。
		
		_showMainSwitch  = mainSmartdevice.get(position); //记录显示当前从开关的主开关 。
		// currSelTid becomes this main switch's tid, which type 3 sends as tId.
		currSelTid = _showMainSwitch.getTid();
		
		MyCustomDialog.Builder mDialogBuilder = new MyCustomDialog.Builder(
				this);
		View view = getLayoutInflater().inflate(R.layout.subswich_list_layout,
				null);
		 progres = (ProgressBar) view.findViewById(R.id.progress_pb);
		 TextView toptitle = (TextView) view.findViewById(R.id.top_title);
		 toptitle.setText(_showMainSwitch.getName() +"的子开关列表");
		 progres.setVisibility(View.VISIBLE);
		
		ListView  subSwich = (ListView) view.findViewById(R.id.sub_swich_list);
		
		
		// The adapter starts on the switch's current sub switches, so earlier data shows while the
		// progress bar is visible.
		subSwitchListdapter = new MySubSwitchListAdapter(this);
		subSwitchListdapter.setData(_showMainSwitch.getSubSwichBeans());
		subSwich.setAdapter(subSwitchListdapter);
		
		// Sent before the dialog is built; the reply arrives later through myHandler code 133 and
		// then refreshHandler.
		SendHttpRequest(3); //获得SubSwich的信息 并更新。
		
		mDialogBuilder
				.setTitle(_showMainSwitch.getName() +"的从开关列表")
				.setContentView(view)
				.setNegativeButton("关闭",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						})
				.setPositiveButton("返回",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								
									mSubSwichListDialog.dismiss();
								
							}
						});
		mSubSwichListDialog = mDialogBuilder.create();
		mSubSwichListDialog.show();
	
		
	}
	private void initActionBarItem() {
		actionBar.addItem(ActionBarItem.Type.Refresh,
				R.id.action_bar_refresh);
	}

	/**
	 * Maps type to an endpoint and a reply code on myHandler: 0 terminal list (131), 1 delete
	 * terminal (68), 2 main switches (132), 3 sub switches (133), 5 delete sub switch (1089); any
	 * other type sends nothing. Field values are read into the request when it is built.
	 */
	public void SendHttpRequest(int type) {
		ReqParamMap reqParaMap = new ReqParamMap();
		if (type == 0) { // 拉取终端列表
			reqParaMap.put("mId", mId);
			GlobalModels.getHandler(_context)
			.sendAndReceiveMessageAsynchronous(
					reqParaMap,
					getResources().getString(
							R.string.URL_TERMINAL_LIST), myHandler,
					131);
		}
		else if (type == 1) { // 删除动作
			// Deletion sends the logged-in gid together with currSelTid.
			reqParaMap.put("gid", MyApplication.loginInfo.getGid());
			reqParaMap.put("tId", currSelTid);
			GlobalModels.getHandler(_context)
					.sendAndReceiveMessageAsynchronous(
							reqParaMap,
							getResources().getString(
									R.string.URL_SETTINGS_DELETE_T), myHandler,
							68);
		} else if (type == 2) { // 获取主开关信息
			reqParaMap.put("mId", mId);
			GlobalModels.getHandler(_context)
			.sendAndReceiveMessageAsynchronous(
					reqParaMap,
					getResources().getString(
							R.string.URL_GET_MAIN_SWICH), myHandler,
					132);
		
		} else if (type == 3) { // 获取子开关信息
			reqParaMap.put("tId", currSelTid);
			GlobalModels.getHandler(_context)
			.sendAndReceiveMessageAsynchronous(
					reqParaMap,
					getResources().getString(
							R.string.URL_GET_SUB_SWICH_BY_TID), myHandler,
					133);
		} else if (type == 5) {
			reqParaMap.put("gid", "" + sub_switch_gid);
			reqParaMap.put("tId", currSelTid);
			GlobalModels.getHandler(_context)
					.sendAndReceiveMessageAsynchronous(
							reqParaMap,
							getResources().getString(
									R.string.URL_SETTINGS_DELETE_SUB_T),
							myHandler, 1089);
		}

	}

	/**
	 * 删除超时的情况，检测用的
	 */
	public void SendHttpRequestDeleteTTimeout() {
		// Shows the progress dialog on every poll; it is stopped by a successful 33 reply, by the
		// timer's end or when the tick budget runs out.
		startProgressDialog();
		ReqParamMap reqParaMap = new ReqParamMap();
		reqParaMap.put("tId", currSelTid);
		GlobalModels
				.getHandler(_context)
				.sendAndReceiveMessageAsynchronous(
						reqParaMap,
						getResources().getString(
								R.string.URL_SETTING_FINDTHERMOSTAT),
						myHandler, 33);
	}

	/**
	 * Builds a new main switch list on the pool thread, replaces mainSmartdevice with it and then
	 * posts REFRESH_UI so refreshView runs on the handler's thread. An empty array leaves no main
	 * switches.
	 */
	private void packageMainSwich(final JSONArray jsonMainSwichs) {
		MyApplication.getMyApplication()
				.tpoole
				.execute(new Runnable() {
					@Override
					public void run() {
						// Entries go into a fresh list that replaces mainSmartdevice only after
						// the loop; a JSONException on entry i stops the loop, but entries 0 to
						// i-1 are still stored.
						final ArrayList<MainSwichBean> newMainSwichs = new ArrayList<MainSwichBean>();
						int i = 0;
						try {
							for (; i < jsonMainSwichs.length(); i++) {
								JSONObject jsonmsb = jsonMainSwichs.getJSONObject(i);
								MainSwichBean msb = new MainSwichBean();
								msb.setTid(jsonmsb.getString("TId"));
								msb.setConSingnal(jsonmsb.getInt("conSignal"));
								msb.setName(jsonmsb.getString("name"));
								// 下面拉取开关信息
								JSONArray jsoChannelArrays = jsonmsb.getJSONArray("terminalSwitchChannelsList");
								List<SwichChannel> chanellst = new ArrayList<SwichChannel>();
								int j = 0;
								// A bad channel ends only that switch's channel loop; the channels
								// read so far are kept and the switch is still added.
								try {
									for (; j < jsoChannelArrays.length(); j++) {
										JSONObject swichChnnelOjb = jsoChannelArrays.getJSONObject(j);
										
										SwichChannel swichchannel = new SwichChannel();
										swichchannel.setId(swichChnnelOjb.getInt("id"));
										swichchannel.setChannelsNumber(swichChnnelOjb.getInt("channelsNumber"));
										swichchannel.setStatus(swichChnnelOjb.getInt("status"));
										
										chanellst.add(swichchannel);
									}
									
								} catch (Exception e) {}
								msb.setTerminalSwitchChannelsList(chanellst);
								newMainSwichs.add(msb);
								
							}

						} catch (JSONException e) {

						}
						mainSmartdevice = newMainSwichs;
						Message msg = myHandler.obtainMessage();
						msg.what = REFRESH_UI; //更新界面,此时进入REFRESH_UI 界面制定
						// REFRESH_UI makes myHandler run refreshView on its own thread instead of
						// this worker.
						msg.sendToTarget();
					}
				});

	}
	
	private void packageSubSwich(final JSONArray jsonMainSwichs) {
		MyApplication.getMyApplication()
				.tpoole
				.execute(new Runnable() {
					@Override
					public void run() {
						// An existing list is cleared and refilled in place, so it already holds
						// each new entry; a new list reaches the main switch only through
						// setSubSwichBeans, which a JSONException in the loop skips.
						ArrayList<SubSwichBean> mSubSwichbean = _showMainSwitch.getSubSwichBeans() ;
						if(mSubSwichbean != null){
							_showMainSwitch.getSubSwichBeans().clear();
						}
						else{
							mSubSwichbean = new 	ArrayList<SubSwichBean>();	
						}
						int i = 0;
						try {
							for (; i < jsonMainSwichs.length(); i++) {
								JSONObject jsonmsb = jsonMainSwichs.getJSONObject(i);
							
								SubSwichBean ssb = new SubSwichBean();
								ssb.setTid(jsonmsb.getString("TId"));
								ssb.setConSingnal(jsonmsb.getInt("conSignal"));
								ssb.setName(jsonmsb.getString("name"));
								// 下面拉取开关信息
								JSONArray jsoChannelArrays = jsonmsb.getJSONArray("terminalSwitchChannelsList");
								List<SwichChannel> chanellst = new ArrayList<SwichChannel>();
								int j = 0;
								try {
									for (; j < jsoChannelArrays.length(); j++) {
										JSONObject swichChnnelOjb = jsoChannelArrays.getJSONObject(j);
										
										SwichChannel swichchannel = new SwichChannel();
										swichchannel.setId(swichChnnelOjb.getInt("id"));
										swichchannel.setChannelsNumber(swichChnnelOjb.getInt("channelsNumber"));
										swichchannel.setStatus(swichChnnelOjb.getInt("status"));
										
										chanellst.add(swichchannel);
									}
									
								} catch (Exception e) {}
								ssb.setTerminalSwitchChannelsList(chanellst);
								
								mSubSwichbean.add(ssb);
								
							}
							_showMainSwitch.setSubSwichBeans(mSubSwichbean); //完成从开关的设置 。
						} catch (JSONException e) {

						}
						// REFRESH_SUB_UI is sent even after a parse error, so refreshSubSwichView
						// still hides the progress bar.
						Message msg = refreshHandler.obtainMessage();
						msg.what = REFRESH_SUB_UI; //更新界面,此时进入REFRESH_SUB_UI 界面制定
						msg.sendToTarget();
					}
				});

	}
	
	

	public Handler myHandler_DEVICE_ROOM_LIST_VIEW = new Handler() {
		public void handleMessage(Message msg) {
			// A failed check only stops the progress dialog started by
			// SendHttpRequest_DEVICE_ROOM_LIST_VIEW; otherwise the lists are redrawn and the
			// dialog stopped whatever the result.
			if (GlobalModels.ResultCheck(_context, msg) == false) {
				stopProgressDialog();
			} else {
				String data = msg.getData().getString("ReceiveMessage");
				int result = -1;
				try {
					JSONObject jsonObject = new JSONObject(data);
					result = GlobalModels.getFromJsonInt(jsonObject, "result");
				} catch (JSONException e1) {
					Log.i("SmartUpFragment", "transferFormJson() error", e1);
				}
				switch (msg.what) {
				case 3:
					// Result -3 is reported as the user being disconnected.
					if (result == -3) {
						showToast("用户已断开！");
					}
					break;
				default:
					break;
				}
				refreshView();
				stopProgressDialog();
				super.handleMessage(msg);
			}

		}
	};

	/**
	 * Reloads the rooms and devices after a terminal is deleted; the reply goes to
	 * myHandler_DEVICE_ROOM_LIST_VIEW under code 3.
	 */
	public void SendHttpRequest_DEVICE_ROOM_LIST_VIEW() {
		startProgressDialog();
		ReqParamMap reqParaMap = new ReqParamMap();
		reqParaMap.put("gid", MyApplication.loginInfo.getGid());
		reqParaMap.put("ver", "2");
		GlobalModels.getHandler(_context).sendAndReceiveMessageAsynchronous(reqParaMap,
				getResources().getString(R.string.URL_DEVICE_ROOM_LIST_VIEW),
				myHandler_DEVICE_ROOM_LIST_VIEW, 3);
	}

	/**
	 * An empty reply is skipped; a non-empty one is parsed here and then read on the pool thread
	 * in decoce.
	 */
	private void decodeGateway(String json) {
		if (!json.equals("")) {
			try {
				JSONObject jsonObject = new JSONObject(json);
				decoce(jsonObject);
			} catch (JSONException e) {
				Log.i("gatewayInfo", "transferFormJson() error", e);
			}
		}
	}

	/**
	 * Reads the terminal list reply in two stages on the pool thread: terminals first, then sub
	 * switches.
	 */
	private void decoce(final JSONObject jsonObject) {
		MyApplication.getMyApplication().tpoole
				.execute(new Runnable() {
					@Override
					public void run() {
						ArrayList<SmartDevice> sds = new ArrayList<SmartDevice>();
						ArrayList<SubSwitch> subSmartdev = new ArrayList<SubSwitch>();
						try {
							if (jsonObject != null) {
								// These reads are not kept, but a reply lacking mId or result
								// throws here, which ends the parse before anything is stored.
								jsonObject.getString("mId");
								jsonObject.getInt("result");
								JSONArray smartd = jsonObject
										.getJSONArray("terminals");
								int i = 0;
								for (; i < smartd.length(); i++) {
									JSONObject seObj = smartd.getJSONObject(i);
									SmartDevice sd = new SmartDevice();
									sd.setTid(seObj.getString("tId"));
									sd.setAliasName(seObj.getString("name"));
									sd.setTerminalType(seObj.getInt("irType"));
									sd.setRoomId(seObj.getInt("roomId"));
									sd.setRfStatus(seObj.getInt("conSignal"));
									sd.setPowerSaveMode(seObj
											.getInt("powerSaveMode"));
									sd.setEnableDataCollect(seObj
											.getInt("enableDataCollect"));
									sds.add(sd);
								}
								// Terminals are stored and a REFRESH_UI posted before the sub
								// switch list is read, so a failure in the sub switch part still
								// leaves the new terminals shown; a failure in the terminal loop
								// stores nothing.
								smartDevices = sds;
								GlobalModels.gatewayInfo.setSmartDevices(smartDevices);
								Message msg = myHandler.obtainMessage();
								msg.what = REFRESH_UI;
								msg.sendToTarget();
								JSONArray subSwichd = jsonObject.getJSONArray("subSwitchList"); // 拉取从表。
								for (i = 0; i < subSwichd.length(); i++) {
									JSONObject subSwichObj = subSwichd.getJSONObject(i);
									// rfStatus is read only so that a sub switch without it throws
									// and stops the parse.
									subSwichObj.getInt("rfStatus");
									SubSwitch sbsw = new SubSwitch();
									sbsw.setMainTId(subSwichObj.getString("mainTId"));
									sbsw.setAliasName(subSwichObj.getString("aliasName"));
									sbsw.setGid(subSwichObj.getString("gid"));
									sbsw.setTId(subSwichObj.getString("TId"));
									sbsw.setMid(subSwichObj.getString("MId"));
									sbsw.setMemberGid(subSwichObj.getString("memberGid"));
									subSmartdev.add(sbsw);
								}
								// Stored only when every sub switch parsed; a second REFRESH_UI
								// then redraws again.
								GlobalModels.gatewayInfo.setSubSwitchList(subSmartdev);
								
								Message msg1 = myHandler.obtainMessage();
								msg1.what = REFRESH_UI;
								msg1.sendToTarget();

							}
						} catch (Exception e) {

						}
					}
				});
	}
	/**
	 * Needs showSubSwichDialog to have run, since that call sets the adapter, _showMainSwitch and
	 * progres.
	 */
	private void refreshSubSwichView() {
		subSwitchListdapter.setData(_showMainSwitch.getSubSwichBeans());
		subSwitchListdapter.notifyDataSetChanged();
		
		progres.setVisibility(View.GONE);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Re-notifies the terminal adapter on every return to this screen.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Rebinds both adapters to whatever lists the fields hold now, then clears the refresh item's
	 * loading state.
	 */
	private void refreshView() {
		mianbSwtichadapter.setData(mainSmartdevice);
		mianbSwtichadapter.notifyDataSetChanged();
		adapter.setData(smartDevices);
		adapter.notifyDataSetChanged();
		// clickedItem is null before any action bar click and may not be a loader item; the catch
		// swallows both cases.
		try{
			((LoaderActionBarItem) clickedItem).setLoading(false);
		}catch (Exception e) {
		}
		// Both lists are passed to GlobalModels.setListViewHeightBasedOnChildren after rebinding,
		// so it works on the new rows.
		GlobalModels.setListViewHeightBasedOnChildren(mylist);
		GlobalModels.setListViewHeightBasedOnChildren(mylist_mainswitch);
	}
	/**
	 * Tick budget for the delete poll: the CountDownDeleteT constructor sets it to 10, and each
	 * tick subtracts one.
	 */
	int times = 0;
	private CountDownDeleteT countDownDeleteT;

	/**
	 * Polls for a pending terminal deletion. Each tick before the budget runs out sends a code 33
	 * check and schedules checkclose 3 s later. When times reaches 0, the progress dialog stops,
	 * the timer is cancelled and the failure text shows for 3 s.
	 */
	class CountDownDeleteT extends CountDownTimer {

		public CountDownDeleteT(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			times = 10;
		}

		@Override
		public void onFinish() {
			stopProgressDialog();
			countDownDeleteT.cancel();
			checkclose();
			Log.i("onFinish", "");
		}

		@Override
		public void onTick(long millisUntilFinished) {
			Log.i("onTick", "millisUntilFinished:" + millisUntilFinished);
			// Example: starting from 10, the first nine ticks leave 9 down to 1 and each sends a
			// poll; the tenth leaves 0 and reports failure.
			times--;
			if (times == 0) {
				stopProgressDialog();
				countDownDeleteT.cancel();
				checkEndError(getResources().getString(R.string.toast_fragment_settings_delete_t_fail));
				myHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						checkclose();
					}
				}, 3000);
			} else {
				SendHttpRequestDeleteTTimeout();
				myHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						checkclose();
					}
				}, 3000);
			}
		}
	}
}
