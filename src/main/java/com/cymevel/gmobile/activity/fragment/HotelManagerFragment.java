/*
 * A hotel room-binding screen: the user picks a gateway and one of its terminals, names or picks a
 * room, and saves that binding to the server. Each action disables the form, sends a Volley POST,
 * hands most replies to the application thread pool for parsing into the shared GlobalModels.esm
 * store, and sends a what-code to mHandler, which updates the views and calls completeToRefersh to
 * re-enable them. When a save reports a conflict (status -4 or -5), a confirm dialog can resend
 * the binding to the change-member URL, after which the settings are loaded again.
 */
package com.cymevel.gmobile.activity.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.cymevel.gmobile.R;
import com.cymevel.gmobile.activity.MyApplication;
import com.cymevel.gmobile.common.communication.ReqParamMap;
import com.cymevel.gmobile.common.component.pulltorefresh.PullToRefreshBase;
import com.cymevel.gmobile.model.BaseDevice;
import com.cymevel.gmobile.model.GlobalModels;
import com.cymevel.gmobile.model.HotelRoom;
import com.cymevel.gmobile.model.Mediator;
import com.cymevel.gmobile.util.HttpURLTools;
import com.cymevel.gmobile.util.StringCookieRequest;
import com.cymevel.gmobile.util.TransferFormJsonUtil;
import com.cymevel.gmobile.view.MyCustomDialog;
import com.cymevel.gmobile.view.MyRefreshView;
import com.cymevel.gmobile.view.dialog.PickerDialog;
import com.cymevel.gmobile.view.dialog.base.DialogListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotelManagerFragment extends BaseFragment {
	private View _view;
	private TextView mTotelAccountNameTxt, mTotelGatwayListTxt,
			mTotelTerminalLisTxt, mTotelRoomSeletTxt;
	private EditText mTotelRoomEdt;
	private TextView mHotelSave;
	private ProgressBar mHotelProgress;
	private LinearLayout mSettingHotelLl;

	private ImageView mTitleLeftMenuImg;
	private MyRefreshView myRefreshView;
	/**
	 * Picker labels. Each array is rebuilt from shared global data just before its picker opens,
	 * and is indexed by the position the picker returns in dialogListener.
	 */
	private String[] adminDisplayValues, gatwayDisplayValues,
			terminalDisplayValues, roomDisplayValues;

	/**
	 * The last position chosen in each picker; it is passed back as the preselected index the next
	 * time that picker opens.
	 */
	private int adminSelectPosition = 0, gatwaySelectedPosition = 0,
			terminalSelectdPosition = 0, roomSelectedRoomPosition = 0;

	private MyCustomDialog mOutLoginDialog;
	/**
	 * When isinited is true, the title refresh shows a wait toast instead of reloading.
	 * savetorefresh is set when a save hits a conflict; it makes the HOTEL_SETTING_SAVE_DATA
	 * handler reload settings, and only a status 1 save clears it.
	 */
	private boolean isinited = false,savetorefresh=false;

	/**
	 * what-codes for mHandler. Replies parsed on pool threads send one of these so the view work
	 * runs in handleMessage.
	 */
	public static final int GET_HOTEL_SETTING_DATA = 100,
			HOTEL_SETTING_SAVE_DATA = 101, HOTEL_SETTING_REFRESH_UI = 102,
			GET_ENT_ROOM_LIST_DATA = 103, GET_GATWAYLIST_DATA = 104;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		_view = inflater.inflate(R.layout.hotelmanager_fragment, null);
		return _view;
	}

	View.OnClickListener titleOnclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_left_menu:
				toggle();
				break;
			case R.id.title_refresh_mrv:
				// While isinited is set, the spinner is stopped at once so it does not keep
				// turning with no request behind it.
				if (isinited) {
					Toast.makeText(getActivity(), "客官!别急哦,等加载完后再操作!",
							Toast.LENGTH_SHORT).show();
					myRefreshView.stopRefresh();
				} else {
					myRefreshView.startRefresh();
					isShowTerminal = false;
					getHotelDate();
				}
				break;
			}
		}
	};

	private void initView() {
		initTitle();
		// With no gateway bound, only the title bar is wired and the form fields stay null;
		// getHotelDate repeats this same check, so it shows a toast and returns before it can
		// touch those fields.
		if (GlobalModels.mediatorList.size() <= 0) {
			Toast.makeText(_context, "您还没有绑定任何网关,请先绑定网关!",
					Toast.LENGTH_SHORT).show();
		} else {
			mSettingHotelLl = (LinearLayout) _view
					.findViewById(R.id.setting_hotel_ll);
			mHotelProgress = (ProgressBar) _view
					.findViewById(R.id.hotel_progress);
			mTotelAccountNameTxt = (TextView) _view
					.findViewById(R.id.totel_account_name_txt);
			mTotelAccountNameTxt.setText(GlobalModels.HOLTE_NAME);
			mTotelGatwayListTxt = (TextView) _view
					.findViewById(R.id.totel_gatway_name_txt);
			// The first bound gateway's mid becomes the starting gateway, and getHotelDate sends
			// this text as m_id.
			mTotelGatwayListTxt
					.setText(GlobalModels.mediatorList.get(0).getMid());

			mTotelTerminalLisTxt = (TextView) _view
					.findViewById(R.id.totel_terminal_lis_txt);
			mTotelRoomEdt = (EditText) _view.findViewById(R.id.totel_room_edt);
			mTotelRoomSeletTxt = (TextView) _view
					.findViewById(R.id.totel_room_selet_txt);
			mHotelSave = (TextView) _view.findViewById(R.id.hotel_save);

			((View) mTotelAccountNameTxt.getParent())
					.setOnClickListener(mlickListener);
			((View) mTotelGatwayListTxt.getParent())
					.setOnClickListener(mlickListener);
			((View) mTotelTerminalLisTxt.getParent())
					.setOnClickListener(mlickListener);
			mTotelRoomSeletTxt.setOnClickListener(mlickListener);
			mHotelSave.setOnClickListener(mlickListener);
		}
	}

	private void initTitle() {
		mTitleLeftMenuImg = (ImageView) _view.findViewById(R.id.title_left_menu);
		mTitleLeftMenuImg.setOnClickListener(titleOnclick);
		myRefreshView = (MyRefreshView) _view
				.findViewById(R.id.title_refresh_mrv);
		myRefreshView.setOnClickListener(titleOnclick);
	}

	/**
	 * 网关被其它酒店帐号占用时，询问是否更改酒店帐号
	 */
	public void showComfireOutLogDialog(int status) {
		MyCustomDialog.Builder mDialogBuilder = new MyCustomDialog.Builder(
				getActivity());
		// 通过LayoutInflater来加载一个xml的布局文件作为一个View对象
		View view = getActivity().getLayoutInflater().inflate(
				R.layout.custom_text_dialog, null);
		// 设置我们自己定义的布局文件作为弹出框的Content
		TextView textView = (TextView) view.findViewById(R.id.context_txt);
		// Status -4 and -5 are the two conflict codes from saveResponData; any value other than -4
		// gets the second wording.
		textView.setText(status == -4 ? "MID被其它酒店帐号占用，更改酒店帐号?"
				: "网关被其它酒店帐号占用，并且所选定的房间也存在智控星,是否继续更改?");
		mDialogBuilder
				.setTitle("提示")
				.setContentView(view)
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Cancelling leaves the conflict unresolved, but the form was
								// disabled by the save, so it must be re-enabled here.
								mOutLoginDialog.dismiss();
								completeToRefersh();
							}
						})
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// changeAcount disables the form again and resends the current
								// binding; the dialog is then dismissed through the field assigned
								// below.
								changeAcount();
								mOutLoginDialog.dismiss();
							}
						});
		mOutLoginDialog = mDialogBuilder.create();
		// Not cancelable, so the form can only leave this state through one of the two buttons,
		// and each button leads to a completeToRefersh call.
		mOutLoginDialog.setCancelable(false);
		mOutLoginDialog.show();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// _context must be set before initView and initDate, because their toasts and resource
		// lookups use it.
		_context = super.getActivity();
		initView();
		initDate();
	}

	@Override
	public void onResume() {

		super.onResume();

	}

	private void initDate() {
		// isShowTerminal is cleared so the first load only fills the fields and does not pop up
		// the terminal picker.
		isShowTerminal = false;
		getHotelDate();
	}

	/**
	 * Sends the same gateway, terminal and room as a save, but to the change-member URL. It is
	 * reached only from the conflict dialog's confirm button.
	 */
	private void changeAcount() {
		loadingRefershUI();
		ReqParamMap reqParaMap = new ReqParamMap();
		reqParaMap.put("entMemberGid", GlobalModels.HOLTE_GID);
		reqParaMap.put("m_id", mTotelGatwayListTxt.getText().toString());
		reqParaMap.put("roomName", mTotelRoomEdt.getText().toString());
		reqParaMap.put("TId", mTotelTerminalLisTxt.getText().toString());

		// The parameters are encoded into the URL by getURLForHttpGetRequest, even though the
		// request is sent as POST.
		String url = HttpURLTools.getURLForHttpGetRequest(reqParaMap,
				_context.getResources().getString(
						R.string.URL_ENT_CHANGE_MENBER));
		// A new RequestQueue is created for every request, here and in each other request method
		// in this class.
		RequestQueue requestQueue = Volley.newRequestQueue(getActivity());

		StringCookieRequest scr = new StringCookieRequest(Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Volley delivers this callback on the main thread, so changeMenberResoon
						// can show toasts directly without going through the pool.
						changeMenberResoon(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						System.out.println("sorry,Error");
						Toast.makeText(_context, "噢哦！请求数据失败！",
								Toast.LENGTH_SHORT).show();
						// A failed request must re-enable the form that loadingRefershUI disabled,
						// or it would stay locked.
						completeToRefersh();
					}
				});
		scr.setShouldCache(true);
		requestQueue.add(scr);
	}

	private void saveData() {
		// saveCheck returns true when a field is missing, so the request goes out only when all
		// three fields are filled.
		if (!saveCheck()) {
			loadingRefershUI();
			ReqParamMap reqParaMap = new ReqParamMap();
			reqParaMap.put("entMemberGid", GlobalModels.HOLTE_GID);
			reqParaMap.put("m_id", mTotelGatwayListTxt.getText().toString());
			reqParaMap.put("TId", mTotelTerminalLisTxt.getText().toString());
			reqParaMap.put("roomName", mTotelRoomEdt.getText().toString());

			String url = HttpURLTools.getURLForHttpGetRequest(reqParaMap,
					_context.getResources().getString(
							R.string.URL_ENT_SETTING_SAVE));
			RequestQueue requestQueue = Volley.newRequestQueue(getActivity());

			StringCookieRequest scr = new StringCookieRequest(Method.POST, url,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							saveResponData(response);
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							System.out.println("sorry,Error");
							Toast.makeText(_context, "噢哦！请求数据失败！",
									Toast.LENGTH_SHORT).show();
							completeToRefersh();
						}
					});
			scr.setShouldCache(true);
			requestQueue.add(scr);
		}
	}

	/**
	 * Checks gateway, then terminal, then room. It toasts the first empty one and returns true.
	 * For example, gateway "A1" with an empty terminal shows the Tid toast and returns true before
	 * the room is checked. It returns false only when every field has text.
	 */
	private boolean saveCheck() {
		boolean isCheckError = true;
		if ("".equals(mTotelGatwayListTxt.getText().toString())) {
			Toast.makeText(_context, "网关不能为空", Toast.LENGTH_SHORT).show();
			return isCheckError;
		}
		if ("".equals(mTotelTerminalLisTxt.getText().toString())) {
			Toast.makeText(_context, "Tid不能为空", Toast.LENGTH_SHORT).show();
			return isCheckError;
		}
		if ("".equals(mTotelRoomEdt.getText().toString())) {
			Toast.makeText(_context, "房间不能为空", Toast.LENGTH_SHORT).show();
			return isCheckError;
		}
		return !isCheckError;
	}

	private void getHotelDate() {
		if (GlobalModels.mediatorList.size() <= 0) {
			Toast.makeText(_context, "您还没有绑定任何网关,请先绑定网关!",
					Toast.LENGTH_SHORT).show();
		} else {
			// Hotel data needs both a bound gateway and the hotel-account flag; either failure
			// only shows a toast and leaves the form enabled.
			if (!GlobalModels.IS_HOLEL_USERNAME) {
				Toast.makeText(_context, "您没有权限查看酒店数据！请联系我们的服务人员。",
						Toast.LENGTH_SHORT).show();
			} else {
				loadingRefershUI();
				ReqParamMap reqParaMap = new ReqParamMap();
				reqParaMap.put("entMemberGid", GlobalModels.HOLTE_GID );
				// m_id is read from the gateway text view, so after a gateway is picked the new
				// gateway's settings are loaded.
				reqParaMap.put("m_id", mTotelGatwayListTxt.getText().toString());

				String url = HttpURLTools.getURLForHttpGetRequest(reqParaMap,
						_context.getResources().getString(
								R.string.URL_GET_ENT_SETTING));
				RequestQueue requestQueue = Volley
						.newRequestQueue(getActivity());
				StringCookieRequest scr = new StringCookieRequest(Method.POST,
						url, new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								String receiveMessage = TransferFormJsonUtil
										.FilterString(response);
								// The text is filtered once here and once more inside
								// encapsulatedData before it is parsed.
								encapsulatedData(receiveMessage);
								// Cleared after the first settings reply, whether it succeeds or
								// fails.
								isfirstrequest = false;
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								Toast.makeText(_context, "获取信息失败!",
										Toast.LENGTH_SHORT).show();
								completeToRefersh();
								isfirstrequest = false;
							}
						});
				scr.setShouldCache(true);
				requestQueue.add(scr);
			}
		}

	}

	/**
	 * Parses the settings reply off the UI thread into GlobalModels.esm, then sends
	 * GET_HOTEL_SETTING_DATA so the handler can fill the terminal and room fields.
	 */
	private void encapsulatedData(final String resultData) {
		MyApplication.getMyApplication().tpoole.execute(new Runnable() {
			String result = resultData;

			@Override
			public void run() {
				result = resultData;
				String receiveMessage = TransferFormJsonUtil
						.FilterString(result);
				// The no-data path is taken only when the filtered text is empty and
				// dataResultCheck also returns false; any other text goes to packageData.
				if (("".equals(receiveMessage))
						&& !GlobalModels.dataResultCheck(_context,
								receiveMessage)) {
					Message msg = mHandler.obtainMessage();
					msg.what = HOTEL_SETTING_REFRESH_UI;
					msg.obj = "没有数据";
					msg.sendToTarget();
					return;
				} else {
					GlobalModels.esm.packageData(getActivity(), receiveMessage);
				}
				Message msg = mHandler.obtainMessage();
				msg.what = GET_HOTEL_SETTING_DATA;
				msg.sendToTarget();
			}
		});
	}

	/**
	 * Handles the change-member reply on the main thread. Status 1 writes terminal→room into the
	 * shared terminal map; any other status toasts the server message. Both then send
	 * HOTEL_SETTING_SAVE_DATA.
	 */
	private void changeMenberResoon(String result) {
		String receiveMessage = TransferFormJsonUtil.FilterString(result);
		if (("".equals(receiveMessage))
				&& !GlobalModels.dataResultCheck(_context, receiveMessage)) {
			Message msg = mHandler.obtainMessage();
			msg.what = HOTEL_SETTING_REFRESH_UI;
			msg.sendToTarget();
			return;
		} else {
			try {
				JSONObject entMemberListJSON = new JSONObject(receiveMessage);
				int status = entMemberListJSON.getInt("status");
				String mssage = entMemberListJSON.getString("message");
				if (status == 1) {
					// Keeps the in-memory map in step with the server, so reopening the terminal
					// picker shows the new room name without another load.
					GlobalModels.esm.getTerminalList().put(
							mTotelTerminalLisTxt.getText().toString(),
							mTotelRoomEdt.getText().toString());
					Toast.makeText(getActivity(), "修改成功!", Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(getActivity(), mssage, Toast.LENGTH_SHORT)
							.show();
				}
				// This message carries no status bundle, so the save handler shows no toast of its
				// own. It still reloads settings if savetorefresh was set by the conflict.
				Message msg = mHandler.obtainMessage();
				msg.what = HOTEL_SETTING_SAVE_DATA;
				msg.sendToTarget();
			} catch (JSONException e) {
				Message msg = mHandler.obtainMessage();
				msg.what = HOTEL_SETTING_REFRESH_UI;
				msg.sendToTarget();
			}
		}
	}

	/**
	 * Parses the save reply on a pool thread. Status 1 updates the terminal map and device names.
	 * Status -4 or -5 opens the conflict dialog. Any other status sends the server message to
	 * HOTEL_SETTING_REFRESH_UI.
	 */
	private void saveResponData(final String resultData) {
		MyApplication.getMyApplication().tpoole.execute(new Runnable() {
			String result = resultData;

			@Override
			public void run() {
				result = resultData;
				String receiveMessage = TransferFormJsonUtil
						.FilterString(result);
				if (("".equals(receiveMessage))
						&& !GlobalModels.dataResultCheck(_context,
								receiveMessage)) {
					Message msg = mHandler.obtainMessage();
					Bundle b = new Bundle();
					// Status -1 does not match the handler's status 1 check.
					b.putInt("status", -1);
					b.putString("message", "结果返回错误!");
					msg.setData(b);
					msg.what = HOTEL_SETTING_REFRESH_UI;
					msg.sendToTarget();
					return;
				} else {
					try {
						JSONObject entMemberListJSON = new JSONObject(
								receiveMessage);
						int status = entMemberListJSON.getInt("status");
						String mssage = entMemberListJSON.getString("message");
						if (status == 1) {
							// A clean save clears any earlier conflict flag, so the handler will
							// not reload.
							savetorefresh=false;
							GlobalModels.esm.getTerminalList().put(
									mTotelTerminalLisTxt.getText().toString(),
									mTotelRoomEdt.getText().toString());
							// The status and message go in the bundle, and the message also goes
							// in obj; the handler tests the bundle status and shows obj.
							Message msg = mHandler.obtainMessage();
							msg.what = HOTEL_SETTING_SAVE_DATA;
							Bundle b = new Bundle();
							b.putInt("status", status);
							b.putString("message", mssage);
							msg.setData(b);
							msg.obj = mssage;
							msg.sendToTarget();
							// Renames each cached device on the saved terminal by type: 1, 2 and 4
							// get a suffix after the room text, and other types keep their names.
							// For example, room "302" with a type 2 device gives "302 电视".
							for (BaseDevice d : MyApplication
									.getMyApplication().deviceList) {
								if (d.gettId().equals(
										mTotelTerminalLisTxt.getText()
												.toString())) {
									if (d.getType() == 1) {
										d.setName(mTotelRoomEdt.getText()
												+ " 空调");
									}
									if (d.getType() == 2) {
										d.setName(mTotelRoomEdt.getText()
												+ " 电视");
									}
									if (d.getType() == 4) {
										d.setName(mTotelRoomEdt.getText()
												+ " 音响");
									}
								}
							}
						} else if(status==-4||status==-5){
							// Set before the dialog so that, once changeAcount's reply arrives,
							// the save handler reloads the settings.
							savetorefresh=true;
							final int s=status;
							// This runs on a pool thread, so the dialog has to be built on the UI
							// thread.
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									showComfireOutLogDialog(s);
								}
							});
						}else {
							// The server's message becomes the toast text in the REFRESH_UI
							// handler.
							Message msg = mHandler.obtainMessage();
							msg.obj = mssage;
							msg.what = HOTEL_SETTING_REFRESH_UI;
							msg.sendToTarget();
						}
					} catch (JSONException e) {
						// With obj left null, the REFRESH_UI handler shows its parse-error
						// fallback and re-enables the form.
						Message msg = mHandler.obtainMessage();
						msg.what = HOTEL_SETTING_REFRESH_UI;
						msg.sendToTarget();
						return;
					}
				}
			}
		});
	}

	View.OnClickListener mlickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.l_hotel_gatway_rl:
				getGatwayList();
				break;
			case R.id.l_hotel_terminal_rl:
				showTerminal();
				break;
			case R.id.totel_room_selet_txt:
				// Empties the shared room list before asking the server again, so a failed reply
				// leaves no stale rooms behind.
				List<HotelRoom> hrs = GlobalModels.esm.getRoomList();
				if (hrs != null && hrs.size() > 0) {
					hrs.clear();
				}
				getGetRoomByGid();
				break;
			case R.id.hotel_save:
				saveData();
				break;
			}
		}
	};

	DialogListener dialogListener = new DialogListener() {

		@Override
		public void refreshUI(Bundle message) {
			// dailogId is the view id passed to PickerDialog.showDailog, and value is the chosen
			// index into the matching display array.
			int _dailogId = message.getInt("dailogId");
			switch (_dailogId) {
			case R.id.l_hotel_gatway_rl:
				int _val = message.getInt("value");
				gatwaySelectedPosition = _val;
				mTotelGatwayListTxt
						.setText(gatwayDisplayValues[gatwaySelectedPosition]);
				// Terminals belong to a gateway, so the old terminal map, labels and field are
				// dropped before the new gateway's settings load.
				GlobalModels.esm.getTerminalList().clear();
				terminalDisplayValues = null;
				mTotelTerminalLisTxt.setText("");
				getHotelDate();
				break;
			case R.id.l_hotel_terminal_rl:
				int selectedGateway = message.getInt("value");
				terminalSelectdPosition = selectedGateway;
				mTotelTerminalLisTxt
						.setText(terminalDisplayValues[selectedGateway]);
				// The room field is filled from the terminal map; a terminal with no entry in the
				// map yields null.
				mTotelRoomEdt.setText(GlobalModels.esm.getTerminalList().get(
						terminalDisplayValues[selectedGateway]));
				// Moves the cursor to the end of the filled text so the user can keep typing.
				mTotelRoomEdt.setSelection(mTotelRoomEdt.getText().toString()
						.length());
				break;
			case R.id.totel_room_selet_txt:
				int selectedRoom = message.getInt("value");
				roomSelectedRoomPosition = selectedRoom;
				mTotelRoomEdt
						.setText(roomDisplayValues[roomSelectedRoomPosition]);
				mTotelRoomEdt.setSelection(mTotelRoomEdt.getText().toString()
						.length());
				break;
			}
		}

		@Override
		public void refreshUI() {

		}
	};

	/**
	 * Cleared by the first settings response, on both success and failure.
	 */
	boolean isfirstrequest = true;

	private boolean isloading = false;

	/**
	 * Pool threads post here and handleMessage touches views. The no-argument Handler binds to the
	 * looper of the thread that creates the fragment, so the fragment must be created on the UI
	 * thread.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_HOTEL_SETTING_DATA:
				// The map's first key in iteration order becomes the shown terminal, along with
				// its room name.
				if (GlobalModels.esm.getTerminalList().size() > 0) {
					String terminal = GlobalModels.esm.getTerminalList()
							.keySet().iterator().next();
					mTotelTerminalLisTxt.setText(terminal);
					mTotelRoomEdt
							.setText(GlobalModels.esm.getTerminalList().get(
									terminal));
					mTotelRoomEdt.setSelection(mTotelRoomEdt.getText()
							.toString().length());

				}
				// When set, the terminal picker opens as soon as fresh settings are in.
				if (isShowTerminal) {
					showTerminal();
				}
				completeToRefersh();
				break;
			case HOTEL_SETTING_SAVE_DATA:
				// Only a bundle with status 1 produces a toast, and its text comes from obj.
				Bundle b = msg.getData();
				if (b != null) {
					int status = b.getInt("status");
					if (status == 1) {
						String message = b.getString("message");
						Toast.makeText(getActivity(),
								msg.obj != null ? msg.obj.toString() : "保存失败！",
								Toast.LENGTH_LONG).show();
					}
				}
				// Set after a conflict, so the form is reloaded from the server to show the result
				// of the change.
				if(savetorefresh){
					isShowTerminal = false;
					getHotelDate();
				}
				completeToRefersh();
				break;
			case HOTEL_SETTING_REFRESH_UI:
				// An obj of "" skips both the toast and the re-enable. A null obj is not "", so it
				// shows the parse-error fallback.
				if (!"".equals(msg.obj)) {
					Toast.makeText(getActivity(),
							msg.obj != null ? msg.obj.toString() : "解析出错！",
							Toast.LENGTH_LONG).show();
					completeToRefersh();
				}
				break;
			case GET_ENT_ROOM_LIST_DATA:
				showRoomList();
				completeToRefersh();
				break;
			case GET_GATWAYLIST_DATA:
				// The picker lists GlobalModels.mediatorList, not the gatewayInfo reply. If that
				// list is empty, the previous gatwayDisplayValues are kept.
				if (GlobalModels.mediatorList.size() > 0) {
					List<String> temp = new ArrayList<String>();
					for (Mediator e : GlobalModels.mediatorList) {
						temp.add(e.getMid());
					}
					if (temp.size() > 1) {
						gatwayDisplayValues = new String[temp.size()];
						for (int i = 0; i < temp.size(); i++) {
							gatwayDisplayValues[i] = temp.get(i);
						}
					} else {
						gatwayDisplayValues = new String[] { temp.get(0) };
					}
				}

				if (gatwayDisplayValues != null
						&& gatwayDisplayValues.length > 0) {
					// The picker range runs from 0 to length-1. For three gateways that is 0 to 2,
					// with the last chosen position preselected.
					new PickerDialog(_context, dialogListener).showDailog(
							R.id.l_hotel_gatway_rl, "网关列表", 0,
							gatwayDisplayValues.length - 1,
							gatwayDisplayValues, gatwaySelectedPosition);
				} else {
					Toast.makeText(_context, "此账号下没有网关!", Toast.LENGTH_SHORT)
							.show();
				}
				completeToRefersh();
				break;
			default:
				break;
			}

		}
	};

	/**
	 * Disables the rows, room field, room picker, save button and container, and shows the
	 * spinner. Every request method calls it first, and its reply path calls completeToRefersh.
	 */
	private void loadingRefershUI() {
		isloading = true;
		((View) mTotelAccountNameTxt.getParent()).setEnabled(false);
		((View) mTotelGatwayListTxt.getParent()).setEnabled(false);
		((View) mTotelTerminalLisTxt.getParent()).setEnabled(false);
		mTotelRoomEdt.setEnabled(false);
		mTotelRoomSeletTxt.setEnabled(false);
		mHotelSave.setEnabled(false);
		mSettingHotelLl.setEnabled(false);
		mHotelProgress.setVisibility(View.VISIBLE);
	}

	/**
	 * Re-enables the controls and hides both the progress bar and the title spinner. Each reply
	 * and error path calls it once its work is done.
	 */
	public void completeToRefersh() {
		((View) mTotelAccountNameTxt.getParent()).setEnabled(true);
		((View) mTotelGatwayListTxt.getParent()).setEnabled(true);
		((View) mTotelTerminalLisTxt.getParent()).setEnabled(true);
		mTotelRoomSeletTxt.setEnabled(true);
		mTotelRoomEdt.setEnabled(true);
		mHotelSave.setEnabled(true);
		mHotelProgress.setVisibility(View.GONE);
		myRefreshView.stopRefresh();
	}

	/**
	 * Read by the settings handler to decide whether to open the terminal picker after a load.
	 */
	private boolean isShowTerminal = false;

	/**
	 * Builds the terminal labels from the shared map's keys in iteration order and opens the
	 * picker. If the map is empty, the labels from the previous call are kept; after a gateway
	 * change they are null and a toast is shown instead.
	 */
	private void showTerminal() {
		if (GlobalModels.esm.getTerminalList().size() > 0) {
			List<String> temp = new ArrayList<String>();
			for (String e : GlobalModels.esm.getTerminalList().keySet()) {
				temp.add(e);
			}
			if (temp.size() > 1) {
				terminalDisplayValues = new String[temp.size()];
				for (int i = 0; i < temp.size(); i++) {
					terminalDisplayValues[i] = temp.get(i);
				}
			} else {
				terminalDisplayValues = new String[] { temp.get(0) };
			}
		}

		if (terminalDisplayValues != null && terminalDisplayValues.length > 0) {
			new PickerDialog(_context, dialogListener).showDailog(
					R.id.l_hotel_terminal_rl, "终端列表", 0,
					terminalDisplayValues.length - 1, terminalDisplayValues,
					terminalSelectdPosition);
		} else {
			Toast.makeText(_context, "此网关下没有绑定终端,请检测网络和设备.", Toast.LENGTH_SHORT)
					.show();
		}
	}

	private void getGatwayList() {
		loadingRefershUI();
		ReqParamMap reqParaMap = new ReqParamMap();
		// This request uses the login gid and the global gateway's mid rather than the hotel gid
		// and the on-screen gateway. It also passes the parameter map to the request as well as
		// putting it in the URL.
		reqParaMap.put("gid", MyApplication.loginInfo.getGid());
		reqParaMap.put("m_id", GlobalModels.gatewayInfo.getMid());

		String url = HttpURLTools.getURLForHttpGetRequest(reqParaMap,
				getResources().getString(R.string.URL_SYS_SETTINGS_VIEW));

		RequestQueue requestQueue = Volley.newRequestQueue(_context);
		StringCookieRequest sRequest = new StringCookieRequest(Method.POST, url,
				reqParaMap, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						String receiveMessage = TransferFormJsonUtil
								.FilterString(response);
						// gatwayResponse parses on the pool without checking the reply and always
						// sends GET_GATWAYLIST_DATA, so the picker opens even when the reply is
						// bad.
						gatwayResponse(receiveMessage);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						System.out.println("sorry,Error");
						completeToRefersh();

					}
				});
		sRequest.setShouldCache(true);
		requestQueue.add(sRequest);
	}

	private void gatwayResponse(final String response) {
		MyApplication.getMyApplication().tpoole.execute(new Runnable() {
			@Override
			public void run() {
				// Fills the shared gatewayInfo; the handler then builds the list from
				// mediatorList.
				GlobalModels.gatewayInfo.transferFormJson(response);
				Message msg = mHandler.obtainMessage();
				msg.what = GET_GATWAYLIST_DATA;
				msg.sendToTarget();
			}
		});
	}

	/**
	 * 取得所有的房间列表
	 */
	private void getGetRoomByGid() {
		// Fetches every room for the hotel gid; packageEntRooms parses the reply and
		// GET_ENT_ROOM_LIST_DATA opens the room picker.
		loadingRefershUI();
		ReqParamMap reqParaMap = new ReqParamMap();
		reqParaMap.put("entMemberGid", GlobalModels.HOLTE_GID);

		String url = HttpURLTools.getURLForHttpGetRequest(reqParaMap,
				_context.getResources().getString(
						R.string.URL_GET_ENT_ROOT_LIST));
		RequestQueue requestQueue = Volley.newRequestQueue(getActivity());

		StringCookieRequest scr = new StringCookieRequest(Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						packageEntRooms(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						System.out.println("sorry,Error");
						Toast.makeText(_context, "噢哦！请求数据失败！",
								Toast.LENGTH_SHORT).show();
						completeToRefersh();
					}
				});
		scr.setShouldCache(true);
		requestQueue.add(scr);
	}

	private void packageEntRooms(final String response) {
		MyApplication.getMyApplication().tpoole.execute(new Runnable() {
			String result = response;

			@Override
			public void run() {
				result = response;
				String receiveMessage = TransferFormJsonUtil
						.FilterString(result);
				if (("".equals(receiveMessage))
						&& !GlobalModels.dataResultCheck(_context,
								receiveMessage)) {
					Message msg = mHandler.obtainMessage();
					msg.what = HOTEL_SETTING_REFRESH_UI;
					msg.obj = "没有数据";
					msg.sendToTarget();
					return;
				} else {
					try {
						// The rooms come from the "roomList" array; a missing key or bad JSON
						// reports "解析出错" and returns before the room-list message is sent.
						JSONObject pj = new JSONObject(receiveMessage);
						JSONArray jsonArryRooms = pj.getJSONArray("roomList");
						GlobalModels.esm.packageRooms(jsonArryRooms);

					} catch (JSONException e) {
						Message msg = mHandler.obtainMessage();
						msg.what = HOTEL_SETTING_REFRESH_UI;
						msg.obj = "解析出错";
						msg.sendToTarget();
						e.getMessage();
						return;
					}
				}
				// Reached only after packageRooms has run, so showRoomList reads the new list.
				Message msg = mHandler.obtainMessage();
				msg.what = GET_ENT_ROOM_LIST_DATA;
				msg.sendToTarget();
			}
		});
	}

	private void showRoomList() {
		// Reset first so a reply with no rooms can never reopen the previous list.
		roomDisplayValues = new String[0];
		if (GlobalModels.esm.getRoomList() == null) {
			Toast.makeText(_context, "您还没有创建房间哦!", Toast.LENGTH_SHORT).show();
		} else {
			if (GlobalModels.esm.getRoomList().size() > 0) {
				List<String> temp = new ArrayList<String>();
				for (HotelRoom h : GlobalModels.esm.getRoomList()) {
					temp.add(h.getName());
				}
				if (temp.size() > 0) {
					roomDisplayValues = new String[temp.size()];
					for (int i = 0; i < temp.size(); i++) {
						roomDisplayValues[i] = temp.get(i);
					}
				}
			}

			// The first room name is written into the field even before the user picks, so closing
			// the picker still leaves a room filled in.
			if (roomDisplayValues != null && roomDisplayValues.length > 0) {
				mTotelRoomEdt.setText(roomDisplayValues[0]);
				new PickerDialog(_context, dialogListener).showDailog(
						R.id.totel_room_selet_txt, "房间列表", 0,
						roomDisplayValues.length - 1, roomDisplayValues,
						roomSelectedRoomPosition);
			} else {
				// An empty reply clears the room field rather than keeping a name that is no
				// longer listed.
				mTotelRoomEdt.setText("");
				Toast.makeText(getActivity(), "此账号没有房间.",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * A pull-to-refresh listener that reloads the settings the same way the title refresh does,
	 * without opening the terminal picker.
	 */
	PullToRefreshBase.OnRefreshListener list_OnRefreshListener = new PullToRefreshBase.OnRefreshListener() {
		@Override
		public void onRefresh() {
			isShowTerminal = false;
			getHotelDate();
		}
	};
}
