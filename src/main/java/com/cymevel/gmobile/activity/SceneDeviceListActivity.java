/*
 * Shows and edits the list of devices in one scene, keeping the global scene models and a
 * drag-sortable list in step with the server. onCreate asks for the scene list (request 4).
 * myHandler's reply 65 parses it, asks for the device instances (request 0) and rebuilds the view,
 * and reply 35 picks up the refreshed scene and rebuilds again. Edits made here (reorder, delete,
 * the by-order toggle) change the in-memory Scene first and then save it whole with request 1,
 * whose reply 36 rebuilds the view. Adding or editing a device opens SceneDeviceAddActivity, and a
 * result code of 1 reloads everything.
 */
package com.cymevel.gmobile.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.cymevel.gmobile.R;
import com.cymevel.gmobile.actionbar.ActionBar;
import com.cymevel.gmobile.actionbar.ActionBarItem;
import com.cymevel.gmobile.actionbar.NormalActionBarItem;
import com.cymevel.gmobile.common.communication.ReqParamMap;
import com.cymevel.gmobile.model.GlobalModels;
import com.cymevel.gmobile.model.Scene;
import com.cymevel.gmobile.model.SceneDeviceInfo;
import com.cymevel.gmobile.view.adapter.SceneDeviceListAdapter;
import com.cymevel.gmobile.view.dialog.SceneSelectDeviceDialog;
import com.cymevel.gmobile.view.dialog.base.DialogListener;

import org.json.JSONException;
import org.json.JSONObject;

public class SceneDeviceListActivity extends BaseActivity {
	
	private ActionBar actionBar;
	private ActionBarItem addTimeAbItem;
	private ActionBarItem sortAbItem;
	private ActionBarItem saveAbItem;
 
	/**
	 * Set from the long-pressed row's tag; -1 makes the delete confirmation show a failure toast
	 * instead of removing anything.
	 */
	private int currDeviceId = -1;// 当前删除的控制器
	private int currSceneID = -1;// 当前场景ID
	int deviceId = -1;

	ToggleButton toggle_byorder;
	Button btn_apply;
	Scene _scene;
	PullToRefreshScrollView pull_refresh_scrollview;
	DragSortListView dslv;
	private SceneDeviceListAdapter adapter;

	/**
	 * dragStartMode and the remove settings below are passed unchanged into the DragSortController
	 * built in refreshView.
	 */
	public int dragStartMode = 0;
	/**
	 * sortEnabled and dragEnabled are flipped together by the action bar; refreshView reads both
	 * when it builds the adapter and controller, so a change takes effect only on the next
	 * rebuild.
	 */
	public boolean sortEnabled = false;
	public boolean dragEnabled = false;

	/**
	 * Asks the server to apply the current scene (request 3); reply 37 shows a success toast.
	 */
	View.OnClickListener apply_OnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			SendHttpRequest(3);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scene_device_list);
		_context = this;
		// -1 is used when the extra is missing.
		currSceneID = this.getIntent().getIntExtra("currSceneID", -1);
		this._scene = GlobalModels.sceneList.findById(currSceneID);
		// The view is not bound here; refreshView first runs when reply 65 arrives, which is why
		// the handler's error path checks the scroll view for null.
		this.SendHttpRequest(4);
		this.actionBar = (ActionBar) findViewById(R.id.gd_action_bar);
		this.actionBar.setIcon(R.drawable.action_bar_scene);
		initActionBarItem();
		this.actionBar.setTitle(this.getResources().getString(R.string.t_scene)
				+ "  "
				+ GlobalModels.sceneList.findById(currSceneID).getSceneName());
		this.actionBar.setOnActionBarListener(onActionBarLis);
	}

	private void initActionBarItem() {
		this.addTimeAbItem = this.actionBar
				.newActionBarItem(NormalActionBarItem.class)
				.setDrawable(R.drawable.action_new)
				.setContentDescription("add");
		this.sortAbItem = this.actionBar
				.newActionBarItem(NormalActionBarItem.class)
				.setDrawable(R.drawable.sort_nav)
				.setContentDescription("sort");
		this.saveAbItem = this.actionBar
				.newActionBarItem(NormalActionBarItem.class)
				.setDrawable(R.drawable.action_save)
				.setContentDescription("save");
		// Runs once the three items exist, because changeActionBar adds them by reference.
		changeActionBar();
	}

	/**
	 * Rebuilds the bar from scratch. "add" is always present, then "save" while sorting or "sort"
	 * otherwise, so only one of the two toggles is visible at a time.
	 */
	private void changeActionBar() {
		this.actionBar.clearItem();
		this.actionBar.addItem(this.addTimeAbItem, R.id.action_bar_add);
		if(this.sortEnabled == true)
			this.actionBar.addItem(this.saveAbItem, R.id.action_bar_save);
		else
			this.actionBar.addItem(this.sortAbItem, R.id.action_bar_view);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Switches on the result code, not the request code; only result 1 reloads, and any other
		// result is ignored.
		switch (resultCode) {
		case 1:
			this.SendHttpRequest(4);
			break;
		}

	}

	/**
	 * Rebinds the whole screen from _scene. Each call builds a new adapter and drag controller, so
	 * sort and drag modes, list contents and the by-order state always come from the current
	 * fields.
	 */
	public void refreshView() {
		this.toggle_byorder = (ToggleButton) findViewById(R.id.toggle_byorder);
		// setChecked runs before the listener is attached, so on the first bind the initial state
		// does not trigger a save.
		this.toggle_byorder.setChecked((this._scene.getByorder() == 1) ? true
				: false);
		this.toggle_byorder
				.setOnCheckedChangeListener(toggle_byorder_OnCheckedChangeListener);

		this.btn_apply = (Button) findViewById(R.id.btn_apply);
		this.btn_apply.setOnClickListener(this.apply_OnClickListener);

		this.pull_refresh_scrollview = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		this.pull_refresh_scrollview
				.setOnRefreshListener(this.list_OnRefreshListener);
		// Ends any pull-to-refresh spinner that started the reload which led here.
		this.pull_refresh_scrollview.onRefreshComplete();

		this.dslv = (DragSortListView) findViewById(R.id.dslv);
		this.adapter = new SceneDeviceListAdapter(this);
		// The adapter gets the scene's device list, and the drop and delete handlers must change
		// both in the same way to keep row positions matching list indexes.
		this.adapter.addItem(this._scene.getDeviceInfoList());
		adapter.setSortEnabled(sortEnabled);
		this.adapter.notifyDataSetChanged();

		DragSortController controller = new DragSortController(this.dslv);
		controller.setDragHandleId(R.id.drag_handle);
		controller.setRemoveEnabled(removeEnabled);
		controller.setSortEnabled(sortEnabled);
		controller.setDragInitMode(dragStartMode);
		controller.setRemoveMode(removeMode);
		controller.setBackgroundColor(Color.WHITE);

		this.dslv.setFloatViewManager(controller);
		this.dslv.setOnTouchListener(controller);
		this.dslv.setDragEnabled(dragEnabled);

		this.dslv.setDropListener(onDrop);
		this.dslv.setRemoveListener(onRemove);

		this.dslv.setOnItemClickListener(list_OnItemClickListener);
		this.dslv.setOnItemLongClickListener(list_OnItemLongClickListener);

		this.dslv.setAdapter(adapter);

		// Sizes the list to all its rows so it can scroll inside the ScrollView; any exception
		// from this is ignored.
		try {
			GlobalModels.setListViewHeightBasedOnChildren(dslv);
		} catch (Exception e) {
		}
	}

	/**
	 * Mode 0 of the dialog is add, and mode 1 below is edit; both report back through
	 * dialogListener.
	 */
	public void addDeviceToScene() {
		SceneSelectDeviceDialog ssdd = new SceneSelectDeviceDialog(
				SceneDeviceListActivity.this._context, dialogListener);
		ssdd.showDailog(0, this.currSceneID);

	}

	public void editDeviceToScene() {
		SceneSelectDeviceDialog ssdd = new SceneSelectDeviceDialog(
				SceneDeviceListActivity.this._context, dialogListener);
		ssdd.showDailog(1, this.currSceneID);
	}

	/**
	 * Sends one asynchronous request and tags its reply with a message code for myHandler: 0→35
	 * device instances, 1 and 2→36 save (actions "1" and "2"), 3→37 apply, 4→65 scene list. Every
	 * call starts the progress dialog, and myHandler stops it on both success and failure. Types 1
	 * and 2 send the whole scene, including its current device order serialized by
	 * transferToJsonDeviceControls.
	 */
	public void SendHttpRequest(int type) {

		startProgressDialog();

		ReqParamMap reqParaMap = new ReqParamMap();
		// gid is sent with every request type.
		reqParaMap.put("gid", MyApplication.loginInfo.getGid() + "");

		if (type == 0) {
			reqParaMap.put("sceneId", this.currSceneID + "");
			reqParaMap.put("ver", "2");
			GlobalModels.getHandler(_context).sendAndReceiveMessageAsynchronous(reqParaMap, this.getResources().getString(R.string.URL_SCENE_ALL_DEVICE_INS), myHandler, 35);
		} else if (type == 1) {
			reqParaMap.put("action", "1");
			reqParaMap.put("name", this._scene.getSceneName() + "");
			reqParaMap.put("id", this.currSceneID + "");
			reqParaMap.put("byOrder", this._scene.getByorder() + "");
			reqParaMap.put("custom", "1");
			reqParaMap.put("deviceControls", this._scene.transferToJsonDeviceControls() + "");
			GlobalModels.getHandler(_context).sendAndReceiveMessageAsynchronous(reqParaMap, getResources().getString(R.string.URL_SCENE_SAVE), myHandler, 36);
		} else if (type == 2) {
			reqParaMap.put("action", "2");
			reqParaMap.put("name", this._scene.getSceneName() + "");
			reqParaMap.put("id", this.currSceneID + "");
			reqParaMap.put("byOrder", this._scene.getByorder() + "");
			reqParaMap.put("custom", "1");
			reqParaMap.put("deviceControls", this._scene.transferToJsonDeviceControls() + "");
			GlobalModels.getHandler(_context).sendAndReceiveMessageAsynchronous(reqParaMap, getResources().getString(R.string.URL_SCENE_SAVE), myHandler, 36);
		} else if (type == 3) {
			reqParaMap.put("id", this.currSceneID + "");
			GlobalModels.getHandler(_context).sendAndReceiveMessageAsynchronous(reqParaMap, getResources().getString(R.string.URL_SCENE_APPLY_SAVE), myHandler, 37);
		}

		if (type == 4) {
			GlobalModels.getHandler(_context).sendAndReceiveMessageAsynchronous(reqParaMap, getResources().getString(R.string.URL_SCENEN_LIST_VIEW), myHandler, 65);
		}
	}

	/** *****************************事件处理开始****************************** */
	/**
	 * DslListView Handler
	 */
	private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			// Moves one row within the scene list and the adapter without saving; the new order
			// reaches the server only when sort mode is left. Example: from 0, to 2 on [A,B,C]
			// removes A to give [B,C], then inserts at 2 to give [B,C,A].
			if (from != to) {
				SceneDeviceInfo item = _scene.getDeviceInfoList().remove(from);
				SceneDeviceListActivity.this._scene.getDeviceInfoList().add(to, item);
				SceneDeviceListActivity.this.adapter.remove(from);
				SceneDeviceListActivity.this.adapter.insert(to, item);
				SceneDeviceListActivity.this.adapter.notifyDataSetChanged();
			}
		}
	};

	private DragSortListView.RemoveListener onRemove = new DragSortListView.RemoveListener() {
		@Override
		public void remove(int which) {
			// Only reports the removed index; the scene list is not changed here.
			SceneDeviceListActivity.this.showToast("onRemove:" + which);
		}
	};

	public boolean removeEnabled = false;
	public int removeMode = 0;

	CompoundButton.OnCheckedChangeListener toggle_byorder_OnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Stores 1 for checked and 0 for unchecked, then saves the scene so the flag reaches
			// the server.
			SceneDeviceListActivity.this._scene.setByorder((isChecked) ? 1 : 0);
			SceneDeviceListActivity.this.SendHttpRequest(1);
		}
	};

	PullToRefreshBase.OnRefreshListener<ScrollView> list_OnRefreshListener = new PullToRefreshBase.OnRefreshListener<ScrollView>() {
		@Override
		public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
			SceneDeviceListActivity.this.SendHttpRequest(4);
		}
	};

	DialogListener dialogListener = new DialogListener() {
		@Override
		public void refreshUI() {
			SceneDeviceListActivity.this.SendHttpRequest(4);
		}

		@Override
		public void refreshUI(Bundle bundle) {
			// The dialog sends back the scene id, which replaces the current one before either
			// branch runs.
			SceneDeviceListActivity.this.currSceneID = bundle
					.getInt("currSceneID");

			// Action 0 opens the add screen with position -1, meaning a new device; any other
			// action just reloads the scene list.
			if (bundle.getInt("action") == 0) {
				Intent intent = new Intent();
				Bundle bundleIn = new Bundle();
				bundleIn.putInt("currSceneID",
						SceneDeviceListActivity.this.currSceneID);
				bundleIn.putInt("position", -1);
				bundleIn.putInt("action", 0);
				intent.setClass(SceneDeviceListActivity.this._context,
						SceneDeviceAddActivity.class);
				intent.putExtras(bundleIn);
				SceneDeviceListActivity.this.startActivityForResult(intent, 1);
			} else {
				SceneDeviceListActivity.this.SendHttpRequest(4);
			}
		}
	};

	AdapterView.OnItemClickListener list_OnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Reads the row's SceneDeviceInfo by position, which assumes the adapter and the scene
			// list hold the same order.
			SceneDeviceInfo deveiceInfo = SceneDeviceListActivity.this._scene
					.getDeviceInfoList().get(position);

			TextView txt_device_name = (TextView) view
					.findViewById(R.id.txt_device_name);
			// The device id comes from the name view's tag; a tag that is not numeric throws
			// NumberFormatException here.
			SceneDeviceListActivity.this.deviceId = Integer.parseInt(txt_device_name
					.getTag().toString());

			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putInt("currSceneID",
					SceneDeviceListActivity.this.currSceneID);
			bundle.putInt("position", position);
			// Action 1 with a real position makes the add screen edit that entry; it returns
			// result 1 to trigger a reload.
			bundle.putInt("action", 1);
			intent.setClass(SceneDeviceListActivity.this._context,
					SceneDeviceAddActivity.class);
			intent.putExtras(bundle);
			SceneDeviceListActivity.this.startActivityForResult(intent, 1);
		}
	};

	/**
	 * Holds the long-pressed position, because the confirmation callback runs later, after this
	 * listener has returned.
	 */
	int _position = 0;
	AdapterView.OnItemLongClickListener list_OnItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View v,
				int position, long id) {
			_position = position;

			TextView txt_device_name = (TextView) v
					.findViewById(R.id.txt_device_name);
			SceneDeviceListActivity.this.currDeviceId = Integer.parseInt(txt_device_name
					.getTag().toString());

			AlertDialog.Builder builder = new AlertDialog.Builder(
					SceneDeviceListActivity.this._context);
			builder.setTitle(getResources().getString(R.string.app_name));
			builder.setMessage(getResources().getString(
					R.string.toast_global_delete_msg));
			builder.setPositiveButton(
					getResources().getString(R.string.g_yes),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// A row whose tag parsed to -1 is not deleted.
							if (SceneDeviceListActivity.this.currDeviceId == -1) {
								SceneDeviceListActivity.this
										.showToast(getResources().getString(
												R.string.toast_global_delete_fail));
							} else {
								// Removes the row from the model and the adapter at the same
								// index, then saves the scene without it.
								SceneDeviceListActivity.this._scene
										.getDeviceInfoList().remove(_position);
								SceneDeviceListActivity.this.adapter.remove(_position);
								SceneDeviceListActivity.this.adapter
										.notifyDataSetChanged();
								SceneDeviceListActivity.this.SendHttpRequest(1);
							}
						}
					});
			builder.setNegativeButton(
					getResources().getString(R.string.g_cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
						}
					});
			builder.create().show();
			// Returning true consumes the long press so the normal item click does not also fire.
			return true;
		}
	};

	// Handler接收数据
	public Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			// On a failed reply nothing is parsed; only the refresh spinner and progress dialog
			// are cleared.
			if (!GlobalModels.ResultCheck(_context, msg)) {
				// the view is only bound once the first response has been shown
				if (SceneDeviceListActivity.this.pull_refresh_scrollview != null) {
					SceneDeviceListActivity.this.pull_refresh_scrollview.onRefreshComplete();
				}
				SceneDeviceListActivity.this.stopProgressDialog();
				return;
			}
			String data = (msg.getData()).getString("ReceiveMessage");

			// Stays -1 if the body is not valid JSON, so reply 37 then shows no toast.
			int result = -1;
			try {
				JSONObject json = new JSONObject(data);
				result = GlobalModels.getFromJsonInt(json, "result");
			} catch (JSONException e) {
				Log.i("RegisterActivity", "transferFormJson() error", e);
			}

			switch (msg.what) {
			case 37: {
				// Result codes 1 and 2 both count as a successful apply.
				switch (result) {
				case 1:
				case 2:
					Toast.makeText(SceneDeviceListActivity.this._context,
							"场景应用成功", Toast.LENGTH_SHORT).show();
				default: {
					break;
				}
				}
				break;
			}
			case 65: {
				// The scene list must be updated before the device request so that reply 35 can
				// re-find the current scene in it.
				GlobalModels.sceneList.transferFormJson(data);
				SceneDeviceListActivity.this.SendHttpRequest(0);
				SceneDeviceListActivity.this.refreshView();
				break;
			}
			case 35: {
				GlobalModels.sceneDeviceInsList.transferFormJson(data);
				// Re-fetches the Scene object because parsing the scene list may have replaced the
				// instance this activity held.
				SceneDeviceListActivity.this._scene = GlobalModels.sceneList
						.findById(SceneDeviceListActivity.this.currSceneID);
				SceneDeviceListActivity.this.refreshView();
				break;
			}
			case 36: {
				SceneDeviceListActivity.this.refreshView();
				break;
			}
			default:
				break;
			}
			// Reached for every reply code, including unknown ones, so the progress dialog is
			// always closed.
			SceneDeviceListActivity.this.stopProgressDialog();
			super.handleMessage(msg);
		}
	};

	ActionBar.OnActionBarListener onActionBarLis = new ActionBar.OnActionBarListener() {

		@Override
		public void onActionBarItemClicked(int position) {
			// Position -1 is the home button, which closes the screen.
			if (position == -1) // Home
				finish();
			else {
				ActionBarItem item = actionBar.getItem(position);
				switch (item.getItemId()) {
				// Leaving sort mode saves the new order and lets reply 36 rebuild the list without
				// drag; entering it rebuilds at once with drag on. changeActionBar then swaps sort
				// and save.
				case R.id.action_bar_view: {
					if (sortEnabled == true) {
						sortEnabled = false;
						dragEnabled = false;
						SendHttpRequest(1);
					} else {
						sortEnabled = true;
						dragEnabled = true;
						refreshView();
					}
					changeActionBar();
					break;
				}
				// Same toggle as the sort item, reached through the save icon shown while sorting.
				case R.id.action_bar_save: {
					if (sortEnabled == true) {
						sortEnabled = false;
						dragEnabled = false;
						SendHttpRequest(1);
					} else {
						sortEnabled = true;
						dragEnabled = true;
						refreshView();
					}
					changeActionBar();
					
					break;
				}
				// Opens the add screen for a new device (action 0, position -1) in the current
				// scene.
				case R.id.action_bar_add: {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putInt("currSceneID", currSceneID);
					bundle.putInt("position", -1);
					bundle.putInt("action", 0);
					intent.setClass(_context, SceneDeviceAddActivity.class);
					intent.putExtras(bundle);
					startActivityForResult(intent, 1);
					break;
				}
				}
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
	}
}
