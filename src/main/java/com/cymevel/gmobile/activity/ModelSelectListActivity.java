/*
 * Shows the models of one brand and lets the user pick one, edit a model's instructions, add a
 * model or delete a user model. The brand, the current model and the device come in as intent
 * extras. issys chooses between the system and user lists held in GlobalModels, and getAcModel
 * rebuilds mAcModels from those lists on create, on resume and after replies. Network calls go
 * through SendHttpRequest, and myHandler receives the replies by message code: 4 refreshes the
 * system brand list and 21 finishes a deletion. Every exit path returns result code 20 with issys,
 * modelid and modelname.
 */
package com.cymevel.gmobile.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cymevel.gmobile.R;
import com.cymevel.gmobile.actionbar.ActionBar;
import com.cymevel.gmobile.common.communication.ReqParamMap;
import com.cymevel.gmobile.model.ACDevices;
import com.cymevel.gmobile.model.ACModule;
import com.cymevel.gmobile.model.GlobalModels;
import com.cymevel.gmobile.view.dialog.BrandModelEditDialog;
import com.cymevel.gmobile.view.dialog.base.DialogListener;

import java.util.List;

import org.json.JSONObject;

public class ModelSelectListActivity extends BaseActivity {
	/**
	 * Device parcel read from the intent. It is forwarded to the editor and the dialog, and
	 * handler case 21 resets its brand, model and instruction type.
	 */
	ACDevices _device;
	private TextView mBackLoading;
	private LayoutInflater mInflater;
	private ListView mModelLv;
	private List<ACModule> mAcModels;
	private TextView mDoNotBrandTxt;
	private TextView mNotFindBrandTxt;
	private TextView mModelLoading;
	/**
	 * True reads the system lists; false reads the user lists and also enables long-press deletion
	 * and the "not found" entry.
	 */
	private boolean issys=true;
	private int selectBrandId = -1;
	private String selectBrandName = "";
	/**
	 * -1 means no model is selected. It drives the check mark in the adapter and the id returned
	 * to the caller.
	 */
	private int currentSelectedModelId=-1;
	/**
	 * Set only as a side effect of getView when the selected row is bound, and read by
	 * onBackPressed.
	 */
	private String selectModelName;
	/*
	 * 待删除的型号ID
	 */
	private int delModelid = -1;
	/**
	 * 当前选择的设备ID
	 */
	private int currSelDeviceID = -1;
	private ActionBar actionBar;

	/**
	 * Only action 1 from the dialog is handled. It asks for the system model list (reply code 4),
	 * opens the instruction editor with the ids from the dialog's bundle, then reloads the list
	 * from the current globals.
	 */
	DialogListener dialogListener=new DialogListener() {
		public void refreshUI() {}
		public void refreshUI(Bundle b) {
			int _action=b.getInt("action");
			if(_action==1){
				// The request is asynchronous, so the getAcModel call below runs before this reply
				// arrives.
				SendHttpRequest(1);
				Intent intcusi = new Intent(ModelSelectListActivity.this,
						ACEditStudyInsListActivity.class);
				intcusi.putExtra("currSelDeviceID", currSelDeviceID);
				intcusi.putExtra("modelID",b.getInt("modelID"));
				intcusi.putExtra("modelName",b.getString("modelName"));
				intcusi.putExtra("brandID",b.getInt("brandID"));
				intcusi.putExtra("brandName",b.getString("brandName"));
				Bundle bund = new Bundle();
				bund.putParcelable("device", _device);
				intcusi.putExtras(bund);
				intcusi.putExtra("action",1);
				startActivityForResult(intcusi, 1);
				getAcModel();
			}
		}
	};
	
	private ModelsAdapter bAdapter;
	View.OnClickListener onclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.not_find_brand:
				addBrandModel();
				break;
			}
		}
	};
	/**
	 * Returning true consumes the long press so no item click follows, including the early return
	 * for system models.
	 */
	AdapterView.OnItemLongClickListener mylist_OnItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		public boolean onItemLongClick(AdapterView<?> adapter, View view,
				int pos, long id) {
			// System models cannot be deleted; only user models are.
			if (issys) {
				return true;
			}
			// Kept in a field because the delete reply in handler case 21 and checkModelList need
			// it after the asynchronous call.
			delModelid = mAcModels.get(pos).getId();
			
			AlertDialog.Builder builder = new AlertDialog.Builder(_context);
			builder.setTitle(getResources().getString(R.string.app_name));
			builder.setMessage(getResources()
					.getString(R.string.toast_global_delete_msg));
			builder.setPositiveButton(
					getResources().getString(R.string.g_yes),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							SendHttpRequest(0);
						}
					});
			builder.setNegativeButton(
					getResources().getString(R.string.g_cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						}
					});
			AlertDialog Ad = builder.create();
			Ad.show();
			return true;
		}
	};

	public Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			// On a failed check the reply is dropped before parsing, and mBackLoading is not
			// hidden on this path.
			if (!GlobalModels.ResultCheck(_context, msg)) {
				stopProgressDialog();
				return;
			}
			// Stays -1 when the body can't be parsed, so no success branch below runs.
			int result = -1;
			Bundle b = msg.getData();
			String data = b.getString("ReceiveMessage");
			try {
				JSONObject jData = new JSONObject(data);
				result = GlobalModels.getFromJsonInt(jData, "result");
			} catch (Exception e) {
				Log.i("IR_INS_SAVE", "transferFormJson() error", e);
			}
			switch (msg.what) {
			case 4:
				if (result == 1) {
					GlobalModels.sysBrandList.transferFormJson1(data);
				}
				break;
			case 21:
				if (result == 1) {
					// If the device is bound to the deleted model of this brand and its
					// instruction type isn't 1, the device falls back to brand 0, model 0 and type
					// 1.
					if(_device.getInstructionType()!=1
							&&_device.getBrandId()==selectBrandId&&_device.getModuleId()==delModelid){
						_device.setBrandId(0);
						_device.setModel(0);
						_device.setInstructionType(1);
					}
					// The user module list is updated locally rather than reloaded from the
					// server.
					GlobalModels.userModuleList.remove(delModelid);
				} else if (result == 2) {
					Toast.makeText(ModelSelectListActivity.this, "型号已经添加",
							Toast.LENGTH_SHORT).show();
				}
				// Runs for every code-21 reply, whatever its result, so the list always reflects
				// the current globals.
				checkModelList();
				break;
			
			}
			mBackLoading.setVisibility(View.GONE);
			super.handleMessage(msg);
		}
	};

	ActionBar.OnActionBarListener onActionBarLis=new ActionBar.OnActionBarListener() {
		public void onActionBarItemClicked(int position) {
			if(position==-1){
				onBackPressed();
			}
		}
	};
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.model_select_list_activity);
		this._context = this;
		actionBar=(ActionBar)findViewById(R.id.gd_action_bar);
		actionBar.setIcon(R.drawable.action_bar_smartup);
		actionBar.setTitle("选择遥控器型号");
		actionBar.setOnActionBarListener(onActionBarLis);
		issys=getIntent().getBooleanExtra("issys",true);
		currSelDeviceID = getIntent().getIntExtra("currSelDeviceID", -1);
		// getExtras() is dereferenced directly, so the caller must always send extras.
		_device = (ACDevices) getIntent().getExtras().getParcelable("device");
		currentSelectedModelId=getIntent().getIntExtra("selectm", -1);
		selectBrandId = getIntent().getIntExtra("selectb", -1);
		selectBrandName=getIntent().getStringExtra("selectBN");
		// Must run before initData, because getAcModel there notifies the adapter, whose getView
		// needs mInflater.
		initView();
		initData();
	}

	private void initData() {
		mBackLoading=(TextView)findViewById(R.id.model_loading);
		mModelLv = (ListView) findViewById(R.id.model_select_lv);
		mDoNotBrandTxt = (TextView)findViewById(R.id.do_not_know_brand);
		mDoNotBrandTxt.setOnClickListener(onclick);
		// Both branches give GONE, so this entry is always hidden.
		mDoNotBrandTxt.setVisibility(issys?View.GONE:View.GONE);
		mNotFindBrandTxt = (TextView)findViewById(R.id.not_find_brand);
		mNotFindBrandTxt.setOnClickListener(onclick);
		mNotFindBrandTxt.setVisibility(issys?View.GONE:View.VISIBLE);
		mModelLoading = (TextView)findViewById(R.id.model_loading);
		bAdapter = new ModelsAdapter();
		mModelLv.setAdapter(bAdapter);
		mModelLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> prentView, View view,
					int position, long index) {
				// A model with zero or fewer instructions opens the editor with action 1 instead
				// of being returned, and the return skips finishing the activity.
				if(mAcModels.get(position).getTotalInstruct()<=0){
					//进入编辑指令，当前型号
					Intent intcusi = new Intent(ModelSelectListActivity.this,
							ACEditStudyInsListActivity.class);
					intcusi.putExtra("currSelDeviceID", currSelDeviceID);
					intcusi.putExtra("modelID", mAcModels.get(position).getId());
					intcusi.putExtra("modelName",mAcModels.get(position).getName());
					intcusi.putExtra("brandID", selectBrandId);
					intcusi.putExtra("brandName", selectBrandName);
					Bundle bund = new Bundle();
					bund.putParcelable("device", _device);
					intcusi.putExtras(bund);
					intcusi.putExtra("action", 1);
					startActivityForResult(intcusi, 1);
					return;
				}
				currentSelectedModelId = mAcModels.get(position).getId();
				String selectdefModelName = mAcModels.get(position).getName();
				bAdapter.notifyDataSetChanged();
				Intent intent=new Intent();
				intent.putExtra("issys", issys);
				intent.putExtra("modelid", currentSelectedModelId);
				intent.putExtra("modelname", selectdefModelName);
				// Same result code and keys as onBackPressed, so the caller handles both exits
				// alike.
				setResult(20, intent);
				finish();
			}
		});
		mModelLv.setOnItemLongClickListener(mylist_OnItemLongClickListener);
		getAcModel();
	}
	
	@Override
	public void onBackPressed() {
		Intent intent=new Intent();
		intent.putExtra("issys", issys);
		intent.putExtra("modelid", currentSelectedModelId);
		// Falls back to a fixed label when nothing is selected; otherwise it uses the name
		// recorded when the selected row was last drawn.
		intent.putExtra("modelname", currentSelectedModelId==-1?"未选择":selectModelName);
		setResult(20, intent);
		finish();
	}

	/**
	 * Opens the edit dialog with modelID 0 and action 0. The dialog's answer comes back through
	 * dialogListener.
	 */
	public void addBrandModel() {
		Bundle _bundle=new Bundle();
		_bundle.putInt("brandID",selectBrandId);
		_bundle.putInt("modelID", 0);
		_bundle.putString("brandName", selectBrandName);
		_bundle.putInt("currSelDeviceID", currSelDeviceID);
		_bundle.putInt("action", 0);
		_bundle.putParcelable("device", _device);
		new BrandModelEditDialog(_context,dialogListener).showDailog(_bundle);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// getAcModel below runs on every resume, so models changed in the editor show up when
		// returning here.
		if (mAcModels!=null&&mAcModels.size()>0) {
			mModelLoading.setText("");
		}
		getAcModel();
	}

	class ModelsAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Zero rows until getAcModel has filled mAcModels.
			return mAcModels == null ? 0 : mAcModels.size();
		}
		@Override
		public Object getItem(int position) {
			return mAcModels.get(position);
		}
		@Override
		public long getItemId(int position) {
			// Row ids are positions, not model ids; the click listener maps positions through
			// mAcModels.
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ACModule acModel = mAcModels.get(position);
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.brand_list_item, null);
				holder = new ViewHolder();
				holder.mBrandItemRl=(RelativeLayout)convertView.findViewById(R.id.brand_item_rl);
				holder.modelName = (TextView) convertView
						.findViewById(R.id.brand_name);
				holder.selectedImg = (ImageView) convertView
						.findViewById(R.id.is_selected_img);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Models with no instructions get a distinct background and white text, matching the
			// click rule that sends them to the editor.
			if(acModel.getTotalInstruct()<=0){
				holder.mBrandItemRl.setBackgroundColor(getResources().getColor(R.color.do_not_study_item));
				holder.modelName.setTextColor(getResources().getColor(R.color.white));
			}else{
				holder.mBrandItemRl.setBackgroundColor(getResources().getColor(R.color.white));
				holder.modelName.setTextColor(getResources().getColor(R.color.black));
			}
			holder.modelName.setText(acModel.getName());
			if (acModel.getId() == currentSelectedModelId) {
				holder.selectedImg.setVisibility(View.VISIBLE);
				selectModelName = acModel.getName();
			} else {
				holder.selectedImg.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	private class ViewHolder {
		public TextView modelName;
		public ImageView selectedImg;
		public RelativeLayout mBrandItemRl;
	}

	/**
	 * Type 0 sends a delete with action "2" (reply code 21) for delModelid under selectBrandId.
	 * Type 1 fetches the model list (reply code 4). Any other type only shows the loading view.
	 */
	public void SendHttpRequest(int _type) {
		mBackLoading.setVisibility(View.VISIBLE);
		ReqParamMap reqParaMap = new ReqParamMap();
		reqParaMap.put("gid", MyApplication.loginInfo.getGid());
		switch (_type) {
		case 0:
			reqParaMap.put("tId", _device.gettId() + "");
			reqParaMap.put("brandId", selectBrandId + "");
			reqParaMap.put("moduleId", delModelid + "");
			reqParaMap.put("brandName", "");
			reqParaMap.put("moduleName", "");
			reqParaMap.put("action", "2");
			GlobalModels.getHandler(_context).sendAndReceiveMessageAsynchronous(
					reqParaMap,
					getResources().getString(R.string.URL_SAVE_AC_BRAND_MODEL),
					myHandler, 21);
			break;
		case 1:
			GlobalModels.getHandler(_context).sendAndReceiveMessageAsynchronous(
					reqParaMap,
					getResources().getString(R.string.URL_GET_AC_MODELS_LIST_VIEW),
					myHandler, 4);
			break;
		default:
			break;
		}
	}

	private void initView() {
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
	}

	/**
	 * Looks up selectBrandId in the system or user brand list, takes its module ids and filters
	 * the matching module list. The brand must exist, because findById's result is dereferenced
	 * directly.
	 */
	private void getAcModel() {
		if(issys){
			mAcModels=GlobalModels.sysModuleList.findByBrandList(GlobalModels.sysBrandList.findById(selectBrandId)
					.getModulesId());
		}else{
			mAcModels=GlobalModels.userModuleList.findByBrandList(GlobalModels.userBrandList.findById(selectBrandId)
					.getModulesId());
		}
		// Requires bAdapter, which initData creates before its first call here.
		bAdapter.notifyDataSetChanged();
	}

	/**
	 * If the deleted model was the selected one, the selection is cleared before reloading so no
	 * stale check mark or id is returned. Example: deleting model 7 while currentSelectedModelId
	 * is 7 leaves -1.
	 */
	private void checkModelList() {
		if(delModelid == currentSelectedModelId){
			currentSelectedModelId = -1;
		}
		getAcModel();
		//品牌下已无型号时删除该品牌
		if (mAcModels.size()<=0) {
			// Only the user brand list is touched, since deletion is reachable only when issys is
			// false.
			GlobalModels.userBrandList.remove(selectBrandId);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
