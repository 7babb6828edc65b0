/*
 * Edits one smart plug that the caller passes in the intent: its name, room and maximum current,
 * plus reset and delete. onCreate reads the device and its id, binds the views, then asks
 * RoomManager and DeviceManager for the room list and plug details; their answers arrive in
 * mHandler, which stores them and redraws. Row clicks open an EditDialog or PickerDialog, whose
 * results come back through dialogListener into _device and the screen only. Save and reset both
 * post the current _device fields through SendHttpRequest, answered in myHandler. Deletion is a
 * chain of Volley requests that polls until the server confirms or seven seconds pass.
 */
package com.cymevel.gmobile.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.cymevel.gmobile.R;
import com.cymevel.gmobile.actionbar.ActionBar;
import com.cymevel.gmobile.actionbar.ActionBarItem;
import com.cymevel.gmobile.actionbar.NormalActionBarItem;
import com.cymevel.gmobile.common.communication.ReqParamMap;
import com.cymevel.gmobile.manage.DeviceManager;
import com.cymevel.gmobile.manage.RoomManager;
import com.cymevel.gmobile.model.GlobalModels;
import com.cymevel.gmobile.model.PlugBean;
import com.cymevel.gmobile.util.HttpURLTools;
import com.cymevel.gmobile.util.StringCookieRequest;
import com.cymevel.gmobile.util.TransferFormJsonUtil;
import com.cymevel.gmobile.util.VolleyErrerUtil;
import com.cymevel.gmobile.view.MyCustomDialog;
import com.cymevel.gmobile.view.dialog.EditDialog;
import com.cymevel.gmobile.view.dialog.PickerDialog;
import com.cymevel.gmobile.view.dialog.base.DialogListener;

import org.json.JSONException;
import org.json.JSONObject;

public class PlugDeviceEditActivity extends BaseActivity {

	private ActionBar actionBar;
	private ActionBarItem saveAbItem;

	int action = 0;

	/**
	 * Device id from the intent. -1 means it was missing, and onCreate then skips loading. It is
	 * sent as "id" on save and reset, and is set back to -1 once a delete succeeds.
	 */
	int currSelDeviceID = -1;

	/**
	 * List position supplied by the caller, echoed back in the delete broadcast so the receiver
	 * can locate the row.
	 */
	private int position = -1;

	/**
	 * Working copy that the dialogs edit in place. It is replaced wholesale when mHandler receives
	 * the detailed plug.
	 */
	private PlugBean _device;

	private LinearLayout l_name;
	private LinearLayout l_room;
	private LinearLayout l_set_max_elec;

	private LinearLayout l_reset;
	ImageView space_reset;
	private Button btn_reset;

	TextView txt_name;
	TextView txt_alias_name;
	TextView txt_room;
	TextView txt_set_max_elec;

	private TextView del_device_txt;
	private MyCustomDialog mDelDeivceDialog;
	private TextView deleteContentTxt;

	private DeviceManager mDeviceManager;

	private RoomManager mRoomManager;

	/**
	 * Set by getDetail and cleared after mHandler handles any message; while it is true, Save
	 * refuses to send.
	 */
	private boolean isInintailing = false;

	View.OnClickListener row_ClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String[] valuesStr = new String[] {};
			PickerDialog pickerDailog = null;
			EditDialog editDilog = null;
			switch (v.getId()) {
			case R.id.l_name:
				editDilog = new EditDialog(_context, dialogListener);
				// The row id passed as the dialog id comes back as "dailogId" in
				// dialogListener.refreshUI, which routes the result by it.
				editDilog.showDailog(R.id.l_name, "修改设备名称", null, _device.getName());
				break;
			case R.id.l_room:
				// Without detail data or a loaded room list, showRooms fetches the list
				// first if needed.
				if (_device.isDetail() == 0 || myApplication.rooms == null
						|| myApplication.rooms.size() <= 0) {
					showRooms();
				} else {
					valuesStr = myApplication.toRoomsArrayString();
					// Index of the device's current room in the loaded list, used as the picker's
					// initial selection.
					int currSel = myApplication.getIndexRoomListByTid(_device
							.getRoomId());
					pickerDailog = new PickerDialog(_context, dialogListener);
					// The room picker works on indexes, so with three rooms the range is 0 to 2
					// and refreshUI maps the chosen index back into myApplication.rooms.
					pickerDailog.showDailog(R.id.l_room, "所属房间", 0,
							valuesStr.length - 1, valuesStr, currSel);
				}
				break;
			case R.id.l_set_max_elec:
				// 安培 电流设置
				int currentMaxElectricCurrent = _device
						.getMaxElectricCurrent();
				// Twelve labels for 1 to 12 amps. Unlike the room picker, the range passed is 1 to
				// 12 and the current amps are the selection, so refreshUI stores the returned
				// value directly as the maximum current.
				valuesStr = new String[12];
				for (int i = 0; i < valuesStr.length; i++)
					valuesStr[i] = (i + 1) + " 安培";
				pickerDailog = new PickerDialog(_context, dialogListener);
				pickerDailog.showDailog(R.id.l_set_max_elec, "最大允许电流", 1,
						12, valuesStr, currentMaxElectricCurrent);
				break;

			case R.id.del_device_txt:
				showDevDeviceDialog();
				break;
			}
		}
	};
	/**
	 * Set by showRooms when it had to fetch the list first, so mHandler opens the room picker once
	 * the list arrives; it is cleared so the picker opens only once.
	 */
	boolean isshowRoom = false;
	/**
	 * Receives the RoomManager and DeviceManager answers. Each carries "result", where 1 means
	 * success, and the payload under "data".
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			int result = bundle.getInt("result");
			switch (msg.what) {
			case 137:
				if (result == 1) {
					// Replaces the application-wide room list that other screens read through
					// myApplication.
					myApplication.rooms = bundle
							.getParcelableArrayList("data");
					if (isshowRoom && myApplication.rooms != null) {
						isshowRoom = false;
						String[] valuesStr;
						valuesStr = myApplication.toRoomsArrayString();
						int currSel = myApplication
								.getIndexRoomListByTid(_device.getRoomId());
						PickerDialog pickerDailog = new PickerDialog(_context,
								dialogListener);
						pickerDailog.showDailog(R.id.l_room, "所属房间", 0,
								valuesStr.length - 1, valuesStr, currSel);
					}
				} else {
					Toast.makeText(_context, "初使化房间失败,请重试!",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case 146:
				if (result == 1) {
					// The detailed plug replaces _device entirely, so edits made before it arrives
					// are overwritten.
					_device = (PlugBean) bundle.getParcelable("data");
					refreshView();
				} else {
					Toast.makeText(_context, "初使化房间失败,请重试!",
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
			// Runs for every message, so a room list answer also ends the loading state that
			// blocks Save.
			isInintailing = false;

		};
	};

	DialogListener dialogListener = new DialogListener() {
		@Override
		public void refreshUI() {
		}

		@Override
		public void refreshUI(Bundle bundle) {
			int _dailogId = bundle.getInt("dailogId");
			String _val = "";
			int _roomIndex = 0, _maxElectricCurrent;
			int _roomId = 0;
			String _roomName = "";
			switch (_dailogId) {
			case R.id.l_name:
				_val = bundle.getString("value");
				_device.setName(_val);
				break;
			case R.id.l_room:
				_roomIndex = bundle.getInt("value");

				// The picked value is used as an index into myApplication.rooms; both the id and
				// the name are copied so refreshView and SendHttpRequest agree.
				_roomId = myApplication.rooms.get(_roomIndex).getId();
				_roomName = myApplication.rooms.get(_roomIndex).getName();
				_device.setRoomId(_roomId);
				_device.setRoom(_roomName);
				txt_room.setText(_roomName);
				break;
			case R.id.l_set_max_elec:
				_maxElectricCurrent = bundle.getInt("value");
				_device.setMaxElectricCurrent(_maxElectricCurrent);
				break;
			}

			// initView looks the views up again and calls refreshView. Nothing reaches the server
			// until Save or reset.
			initView();
		}
	};
	View.OnClickListener btn_reset_ClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Reset sends the same fields as Save with action 1 and is not blocked by
			// isInintailing.
			SendHttpRequest(1);
		}
	};

	/**
	 * Handles the answer to SendHttpRequest, which is tagged with what 8739.
	 * GlobalModels.ResultCheck gates it first: a failed check hides the progress dialog and
	 * returns before any parsing.
	 */
	public Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (!GlobalModels.ResultCheck(_context, msg)) {
				stopProgressDialog();
				return;
			}

			Bundle bundle = msg.getData();
			String data = bundle.getString("ReceiveMessage");

			switch (msg.what) {
			case 8739:
				try {
					JSONObject json = new JSONObject(data);
					// The value from getFromJsonInt is turned into a string and parsed back to an
					// int.
					int result = Integer.parseInt(GlobalModels.getFromJsonInt(
							json, "result") + "");
					if (result == 1) {
						_device.setName(_device.getName());
						stopProgressDialog();

						// On success it asks listeners to refresh the device list with type 0,
						// then closes the screen; the early return skips the shared cleanup below.
						Intent intent = new Intent(
								"refresh.device.list.Action");
						intent.putExtra("type", 0);
						sendBroadcast(intent);

						finish();
						return;
					}
					// 未登陆 无权限
					if (result == -3) {
						showToast("用户已断开！");
						break;
					}
				} catch (JSONException e) {
					Log.i("SAVE_PLUG_EDIT", "transferFormJson() error", e);
				}
				break;

			}
			// Reached for any other result, for -3 or after a parse error: the progress dialog is
			// hidden and the screen stays open.
			stopProgressDialog();
			super.handleMessage(msg);
		}

	};
	ActionBar.OnActionBarListener onActionBarLis = new ActionBar.OnActionBarListener() {

		@Override
		public void onActionBarItemClicked(int position) {
			// Position -1 is the action bar's home item, which just closes the screen.
			if (position == -1) {
				finish();
			} else {
				ActionBarItem item = actionBar.getItem(position);

				switch (item.getItemId()) {
				case R.id.action_bar_save:
					Save();
					break;
				default:
					break;

				}

			}

		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_plug_device_edit);
		_context = this;
		actionBar = (ActionBar) findViewById(R.id.gd_action_bar);

		actionBar.setIcon(R.drawable.action_bar_smartup);

		initActionBarItem();

		actionBar.setOnActionBarListener(onActionBarLis);
		actionBar.setTitle("智能插座");
		currSelDeviceID = getIntent().getIntExtra("currSelDeviceID", -1);
		position = getIntent().getIntExtra("position", -1);

		// Assumes the intent carries extras; getExtras() returning null would throw here.
		_device = (PlugBean) getIntent().getExtras().getParcelable("device");
		action = getIntent().getIntExtra("action", 0);
		// With no id, only a toast is shown, and the views are never bound.
		if (currSelDeviceID == -1) {
			showToast("数据错误");
		} else {
			initView();
			// Both loads are asynchronous and answer through mHandler, in any order.
			getRoomList();
			getDetail();
		}

	}

	/**
	 * Fetches details only when the plug is not yet detailed or has no positive maximum current;
	 * otherwise it clears the loading flag at once.
	 */
	public void getDetail() {
		isInintailing = true;
		if (_device.isDetail() == 0
				|| _device.getMaxElectricCurrent() <= 0) {
			if(mDeviceManager==null)
				mDeviceManager=new DeviceManager();
			mDeviceManager.getPlusDetail(this, mHandler, _device);
		} else
			isInintailing = false;
	}

	// add the menu item for action bar
	private void initActionBarItem() {
		// save button
		saveAbItem = actionBar
				.newActionBarItem(NormalActionBarItem.class)
				.setDrawable(R.drawable.action_save)
				.setContentDescription("save");
		// The item id registered here is what onActionBarItemClicked matches to call Save.
		actionBar.addItem(saveAbItem, R.id.action_bar_save);
	}

	/**
	 * Called from onCreate and after every dialog result; each call looks up the views again,
	 * rebinds the listeners and ends by redrawing from _device.
	 */
	public void initView() {

		l_reset = (LinearLayout) findViewById(R.id.l_reset);
		space_reset = (ImageView) findViewById(R.id.space_reset);
		btn_reset = (Button) findViewById(R.id.btn_reset);
		btn_reset.setOnClickListener(btn_reset_ClickListener);

		txt_name = (TextView) findViewById(R.id.txt_name);
		txt_alias_name = (TextView) findViewById(R.id.txt_alias_name);
		txt_room = (TextView) findViewById(R.id.txt_room);
		txt_set_max_elec = (TextView) findViewById(R.id.txt_set_max_elec);

		l_name = (LinearLayout) findViewById(R.id.l_name);
		l_room = (LinearLayout) findViewById(R.id.l_room);
		l_set_max_elec = (LinearLayout) findViewById(R.id.l_set_max_elec);

		l_name.setOnClickListener(row_ClickListener);
		l_room.setOnClickListener(row_ClickListener);
		l_set_max_elec.setOnClickListener(row_ClickListener);

		del_device_txt = (TextView) findViewById(R.id.del_device_txt);
		del_device_txt.setOnClickListener(row_ClickListener);
		refreshView();
	}

	private void refreshView() {
		// Plugs whose tId starts with plug_simple_prefix hide the reset row. INVISIBLE keeps its
		// space in the layout.
		if (_device.gettId().startsWith(GlobalModels.plug_simple_prefix)) {
			l_reset.setVisibility(View.INVISIBLE);
			space_reset.setVisibility(View.INVISIBLE);
		} else {
			l_reset.setVisibility(View.VISIBLE);
			space_reset.setVisibility(View.VISIBLE);
		}

		txt_name.setText(_device.getName() + "");
		txt_alias_name.setText(_device.gettId() + "");

		// A blank or missing room name falls back to a lookup by room id in the loaded list.
		txt_room.setText((_device.getRoom() == null || "".equals(_device
				.getRoom().trim())) ? getRoomName(_device.getRoomId())
				: _device.getRoom());

		// A stored 0 is displayed as 10, but only the label changes; _device keeps 0.
		txt_set_max_elec
				.setText(_device.getMaxElectricCurrent() == 0 ? "10"
						: _device.getMaxElectricCurrent() + "");

	}

	/**
	 * Linear search of the loaded rooms. If several match, the last match wins, and no match
	 * returns the default label.
	 */
	public String getRoomName(int roomId) {
		String res = "未指定";
		// the room list may not be loaded yet
		if (myApplication.rooms == null)
			return res;
		for (int i = 0; i < myApplication.rooms.size(); i++) {
			if (myApplication.rooms.get(i).getId() == roomId) {
				res = myApplication.rooms.get(i).getName();
			}
		}
		return res;
	}

	private void getRoomList() {
		if(mRoomManager==null)
			mRoomManager=new RoomManager();
		// Fetches only when no rooms are loaded. isshowRoom is false here, so the answer just
		// fills the list without opening a picker.
		if (myApplication.rooms == null || myApplication.rooms.size() <= 0) {
			mRoomManager.getRoomList(this, mHandler);
		}
	}

	private void showRooms() {
		if(mRoomManager==null)
			mRoomManager=new RoomManager();
		if (myApplication.rooms != null && myApplication.rooms.size() > 0) {
			String[] valuesStr;
			valuesStr = myApplication.toRoomsArrayString();
			int currSel = myApplication.getIndexRoomListByTid(_device.getRoomId());
			PickerDialog pickerDailog = new PickerDialog(_context, dialogListener);
			pickerDailog.showDailog(R.id.l_room, "所属房间", 0,
					valuesStr.length - 1, valuesStr, currSel);
		} else {
			isshowRoom = true;
			mRoomManager.getRoomList(this, mHandler);
		}
	}

	/**
	 * Builds the delete confirmation. The dialog is kept in mDelDeivceDialog so the Volley
	 * callbacks can dismiss it. It cannot be cancelled, and the confirm button leaves it open to
	 * show progress and allow a retry.
	 */
	public void showDevDeviceDialog() {
		MyCustomDialog.Builder mDialogBuilder = new MyCustomDialog.Builder(this);
		View view = getLayoutInflater()
				.inflate(R.layout.custom_text_dialog, null);
		deleteContentTxt = (TextView) view.findViewById(R.id.context_txt);
		deleteContentTxt.setText("您确认要删除此设备吗?");
		mDialogBuilder
				.setTitle("提示")
				.setContentView(view)
				.setNegativeButton("取消",
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								mDelDeivceDialog.dismiss();
							}
						})
				.setPositiveButton("确定",
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								deleteContentTxt.setText("正在删除当中...");
								// Resetting to 0 starts a fresh seven-second window on each
								// confirmation.
								previewTime = 0;
								volleyDeleteDev();
							}
						});
		mDelDeivceDialog = mDialogBuilder.create();
		mDelDeivceDialog.setCancelable(false);
		mDelDeivceDialog.show();
	}

	/**
	 * Asks the server to delete the plug by tId. Result 1 broadcasts the deletion and closes the
	 * screen, result 2 starts polling through volleyFindDeleted, and any other result or error
	 * leaves the dialog open with a retry message.
	 */
	public void volleyDeleteDev() {
		ReqParamMap reqParaMap = new ReqParamMap();
		reqParaMap.put("tId", _device.gettId() + "");
		String url = HttpURLTools.getURLForHttpGetRequest(reqParaMap,
				this.getResources().getString(R.string.URL_SETTINGS_DELETE_T));
		// A new request queue is created on each call, including every resend made during polling.
		RequestQueue requestQueue = Volley.newRequestQueue(this);
		StringCookieRequest sRequest = new StringCookieRequest(
				Request.Method.POST, url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						String receiveMessage = TransferFormJsonUtil
								.FilterString(response);
						try {
							JSONObject mJsonObject = new JSONObject(
									receiveMessage);
							int result = mJsonObject.getInt("result");
							if (result == 1) {
								Toast.makeText(PlugDeviceEditActivity.this, "删除成功!",
										Toast.LENGTH_SHORT).show();
									// Receivers of "com.delete.DEVICE" get the device and its list
									// position to remove the entry.
									Intent intent = new Intent("com.delete.DEVICE");
									Bundle bundle = new Bundle();
									bundle.putParcelable("device", _device);
									bundle.putInt("position", position);
									intent.putExtras(bundle);
									sendBroadcast(intent);
								currSelDeviceID = -1;
								mDelDeivceDialog.dismiss();
								finish();
							} else if (result == 2) {
								// previewTime is set only on the first pending answer after the
								// user confirms, so all resends of volleyDeleteDev share one
								// 7 second window in volleyFindDeleted.
								if (previewTime == 0)
									previewTime = System.currentTimeMillis();
								volleyFindDeleted();
							}
							else {
								deleteContentTxt.setText("删除失败,确认重试删除.");
							}

						} catch (JSONException e) {
							deleteContentTxt.setText("删除失败,确认重试删除.");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						System.out.println("sorry,Error");
						VolleyErrerUtil.decoceVolleyError(
								PlugDeviceEditActivity.this, error);
						deleteContentTxt.setText("删除失败,确认重试删除.");
						Toast.makeText(PlugDeviceEditActivity.this, "删除设备失败!",
								Toast.LENGTH_SHORT).show();
					}
				});
		sRequest.setShouldCache(true);
		requestQueue.add(sRequest);
	}

	/**
	 * Time of the first pending delete answer; 0 means no window has started yet.
	 */
	long previewTime = 0;

	/**
	 * Polls the delete state with the same tId. Result 0 dismisses the dialog, 1 finishes exactly
	 * as a direct delete does, 2 resends the delete while the window is open, and anything else
	 * shows the retry text.
	 */
	private void volleyFindDeleted() {
		ReqParamMap reqParaMap = new ReqParamMap();
		reqParaMap.put("tId", _device.gettId() + "");
		String url = HttpURLTools.getURLForHttpGetRequest(
				reqParaMap,
				this.getResources().getString(
						R.string.URL_SETTING_FINDTHERMOSTAT));
		RequestQueue requestQueue = Volley.newRequestQueue(this);
		StringCookieRequest sRequest = new StringCookieRequest(
				Request.Method.POST, url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						String receiveMessage = TransferFormJsonUtil
								.FilterString(response);
						try {
							JSONObject mJsonObject = new JSONObject(
									receiveMessage);
							int result = mJsonObject.getInt("result");
							if (result == 0) {
								Toast.makeText(
										PlugDeviceEditActivity.this,
										"表示传入的数据有问题!",
										Toast.LENGTH_SHORT).show();
								mDelDeivceDialog.dismiss();
							} else if (result == 1) {
								Intent intent = new Intent("com.delete.DEVICE");
								Bundle bundle = new Bundle();
								bundle.putParcelable("device", _device);
								bundle.putInt("position", position);
								intent.putExtras(bundle);
								sendBroadcast(intent);
								Toast.makeText(PlugDeviceEditActivity.this,
										"删除成功!", Toast.LENGTH_SHORT).show();
								currSelDeviceID = -1;
								mDelDeivceDialog.dismiss();
								finish();
							} else if (result == 2) {
								long currentTime = System.currentTimeMillis();
								// For example, with previewTime at 1000 ms, an answer at 6000
								// gives 5000, which is under 7000, so the delete is resent. An
								// answer at 9000 gives 8000, which stops the loop with the timeout
								// text until the user confirms again.
								if (currentTime - previewTime < 7 * 1000)
									volleyDeleteDev();
								else {
									Toast.makeText(PlugDeviceEditActivity.this,
											"删除超时!", Toast.LENGTH_SHORT).show();
									deleteContentTxt.setText("删除超时!点击确认重新除!");
								}
							} else {
								deleteContentTxt.setText("删除失败,确认重试删除.");
							}

						} catch (JSONException e) {
							deleteContentTxt.setText("删除失败,确认重试删除.");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						System.out.println("sorry,Error");
						VolleyErrerUtil.decoceVolleyError(
								PlugDeviceEditActivity.this, error);
						deleteContentTxt.setText("删除失败,确认重试删除.");
						Toast.makeText(PlugDeviceEditActivity.this, "删除设备失败!",
								Toast.LENGTH_SHORT).show();
					}
				});
		sRequest.setShouldCache(true);
		requestQueue.add(sRequest);
	}

	/**
	 * When loading is still in progress the toast warns and the save request is not sent.
	 */
	public void Save() {
		// isInintailing is true while getDetail's request is pending.
		if (isInintailing) {
			Toast.makeText(this, "正在初使化数据中,稍后进行操作..", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		SendHttpRequest(0);
	}

	/**
	 * Type 0 is a plain save and type 1 a reset. Sends the gid, device id, name, maximum current,
	 * room id and action to URL_PLUG_EDIT_SAVE, and myHandler handles the answer tagged 8739. The
	 * progress dialog started here is stopped only in myHandler.
	 */
	public void SendHttpRequest(int type) {
		startProgressDialog();
		ReqParamMap reqParaMap = new ReqParamMap();
		reqParaMap.put("gid", MyApplication.loginInfo.getGid());
		reqParaMap.put("id", currSelDeviceID + "");
		reqParaMap.put("name", _device.getName());
		reqParaMap.put("maxElectricCurrent",
				_device.getMaxElectricCurrent() + "");
		reqParaMap.put("roomId", _device.getRoomId() + "");
		reqParaMap.put("action", type + "");
		GlobalModels
				.getHandler(_context)
				.sendAndReceiveMessageAsynchronous(
						reqParaMap,
						getResources().getString(R.string.URL_PLUG_EDIT_SAVE),
						myHandler, 8739);
	}
}
