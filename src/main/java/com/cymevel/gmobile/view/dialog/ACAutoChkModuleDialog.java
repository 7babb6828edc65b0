/*
 * Shows a dialog for picking a brand and model from the system lists in GlobalModels, and reports
 * the chosen IDs back through a DialogListener. showDailog reads the device and starting IDs from
 * a Bundle and inflates the view. initID then resolves default IDs before initSpinnerBrand fills
 * the brand spinner and, through initSpinnerModel, the model spinner. The fields brandID, modelID,
 * _acBrand and _acModule are shared by the spinner listener, the previous/next stepping methods
 * and the click handler, which keep them in step with the spinner positions. An auto-match loop
 * uses isAuto, times, isLast, handlerDelayed and runnable, and myHandler drives it as results
 * arrive in messages whose what is 34.
 */
package com.cymevel.gmobile.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.cymevel.gmobile.R;
import com.cymevel.gmobile.activity.MyApplication;
import com.cymevel.gmobile.common.communication.ReqParamMap;
import com.cymevel.gmobile.manage.DeviceManager;
import com.cymevel.gmobile.model.ACBrand;
import com.cymevel.gmobile.model.ACModule;
import com.cymevel.gmobile.model.Device;
import com.cymevel.gmobile.model.GlobalModels;
import com.cymevel.gmobile.model.Instruction;
import com.cymevel.gmobile.view.dialog.base.DialogListener;
import com.cymevel.gmobile.view.dialog.base.baseDialog;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 自动匹配模式
 */
public class ACAutoChkModuleDialog extends baseDialog {
	/**
	 * Looked up from GlobalModels.deviceList by currSelDeviceID in showDailog; null until then.
	 */
	Device _device = null;
	DeviceManager deviceManager = null;
	private Spinner spinner_brand;
	private Spinner spinner_model;

	private Button btn_cancel;
	private Button btn_auto_chk_match;
	private Button btn_previous;
	private Button btn_next;
	private Button btn_download;
	private Button btn_send_ins;

	AlertDialog _dialog = null;
	int action = 0;// 0: show; 1:cancel; 2:confirm

	/**
	 * Zero means no choice yet; initID replaces it with the first system brand's ID, and modelID
	 * likewise with that brand's first module.
	 */
	int brandID = 0;// default
	int modelID = 0;// default
	/**
	 * Read from the bundle and later sent as the deviceId request parameter.
	 */
	int currSelDeviceID = 0;

	int insType = 2;// instruction type
	int type = 0;
	Instruction instruction = null;
	ACModule _acModule = null;
	ACBrand _acBrand = null;

	public ACAutoChkModuleDialog() {
	}

	public ACAutoChkModuleDialog(Context context){
		super(context);
	}
	
	public ACAutoChkModuleDialog(Context context, DialogListener dialogListener){
		super(context, dialogListener);
	}
	
	/**
	 * Must run before any other method, since it assigns the dialog, spinners and buttons. The
	 * bundle must be non-null; missing keys default to 0, which initID treats as "take the first
	 * entry".
	 */
	public void showDailog(Bundle _bundle) {

		currSelDeviceID = _bundle.getInt("currSelDeviceID", 0);
		brandID = _bundle.getInt("brandID", 0);
		modelID = _bundle.getInt("modelID", 0);
		
		_device = GlobalModels.deviceList.findDeviceByID(currSelDeviceID);

		View view = LayoutInflater.from(_context).inflate(R.layout.dialog_ac_auto_chk_module, null);
		String title_name = "自动匹配";
		_dialog = GlobalModels.getDailogNoBtn(_context, view, title_name);
		// With cancelable off, back and outside touches do not cancel the dialog, but the listener
		// still stops the auto loop if cancel is triggered in code.
		_dialog.setCancelable(false);
		_dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				isAuto = false;
				btn_auto_chk_match.setText("Auto Match");
				handlerDelayed.removeCallbacks(runnable);
			}
		});

		spinner_brand = (Spinner) _dialog.findViewById(R.id.spinner_brand);
		spinner_model = (Spinner) _dialog.findViewById(R.id.spinner_model);

		btn_cancel = (Button) _dialog.findViewById(R.id.btn_cancel);
		btn_auto_chk_match = (Button) _dialog.findViewById(R.id.btn_auto_chk_match);
		btn_previous = (Button) _dialog.findViewById(R.id.btn_previous);
		btn_next = (Button) _dialog.findViewById(R.id.btn_next);
		btn_download = (Button) _dialog.findViewById(R.id.btn_download);
		btn_send_ins = (Button) _dialog.findViewById(R.id.btn_send_ins);

		btn_cancel.setOnClickListener(_onClickListener);
		btn_auto_chk_match.setOnClickListener(_onClickListener);
		btn_previous.setOnClickListener(_onClickListener);
		btn_next.setOnClickListener(_onClickListener);
		btn_download.setOnClickListener(_onClickListener);
		btn_send_ins.setOnClickListener(_onClickListener);

		// initID must run first, because initSpinnerBrand selects by brandID and builds the model
		// list from it.
		initID();
		initSpinnerBrand();

		// isAuto is an instance field, so the label reflects any auto state left from an earlier
		// show on the same object.
		if (!isAuto) {
			btn_auto_chk_match.setText("开始自动匹配");
		} else {
			btn_auto_chk_match.setText("停止自动匹配");
		}

	}

	/**
	 * If brandID is 0, it takes the first system brand and that brand's first module. If the brand
	 * is known but modelID is 0, it takes that brand's first module. Otherwise it looks the module
	 * up by ID. Example: brandID 5 with modelID 0 gives findById(5) and modelID set to that
	 * brand's first module ID. get(0) needs a non-empty module list.
	 */
	public void initID() {
		ArrayList<ACModule> moduleList = new ArrayList<ACModule>();

		if (brandID == 0) {

			_acBrand = GlobalModels.sysBrandList.getAcBrandList().get(0);
			brandID = _acBrand.getId();

			moduleList = getModuleListByBrandID(brandID, 1);
			if (moduleList != null) {
				_acModule = moduleList.get(0);
				modelID = _acModule.getId();
			}

		} else {
			_acBrand = GlobalModels.sysBrandList.findById(brandID);
			if (modelID == 0) {
				moduleList = getModuleListByBrandID(brandID, 1);
				if (moduleList != null) {
					_acModule = moduleList.get(0);
					modelID = _acModule.getId();
				}

			} else {
				_acModule = GlobalModels.sysModuleList.findById(modelID);
			}
		}

	}

	private void initSpinnerBrand() {

		if (GlobalModels.sysBrandList.getAcBrandList() != null) {
			ArrayAdapter<ACBrand> brandAdapter = new ArrayAdapter<ACBrand>(_context,
					android.R.layout.simple_spinner_item, GlobalModels.sysBrandList.getAcBrandList());
			brandAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner_brand.setAdapter(brandAdapter);

			// getIndexById can return a negative index for an unknown ID; the selection is then
			// left as is.
			int _index = GlobalModels.sysBrandList.getIndexById(brandID);
			if (_index >= 0) {
				spinner_brand.setSelection(_index, true);
			}

			// The listener compares the position with _acBrand's index, so a callback for the
			// brand already current does nothing.
			spinner_brand.setOnItemSelectedListener(spinner_OnItemSelectedListener);

		}

		initSpinnerModel();
	}

	/**
	 * Rebuilds the model adapter on every call, so any selection made before it is replaced.
	 */
	private void initSpinnerModel() {

		if (spinner_brand.getSelectedItem() != null && brandID != 0) {

			ArrayList<ACModule> moduleList = new ArrayList<ACModule>();
			moduleList = getModuleListByBrandID(brandID, 1);

			if (moduleList != null) {
				if (modelID == 0 && moduleList.size() > 0) {
					_acModule = moduleList.get(0);
					modelID = _acModule.getId();
				}

				ArrayAdapter<ACModule> moduleAdapter = new ArrayAdapter<ACModule>(_context,
						android.R.layout.simple_spinner_item, moduleList);
				moduleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinner_model.setAdapter(moduleAdapter);

				int _index = 0;

				if (moduleList != null) {
					// Finds the position of modelID, and stays at 0 when the ID is absent.
					// Example: IDs [11, 14, 20] with modelID 14 give _index 1.
					for (int i = 0; i < moduleList.size(); i++) {

						if (moduleList.get(i).getId() == modelID) {
							_index = i;
						}
					}
				}

				if (_index >= 0) {
					spinner_model.setSelection(_index, true);
				}
			}

		} else {
			// With no brand selected or brandID 0, the model spinner gets an empty list.
			ArrayAdapter<ACModule> moduleAdapter = new ArrayAdapter<ACModule>(_context,
					android.R.layout.simple_spinner_item, new ArrayList<ACModule>());
			moduleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner_model.setAdapter(moduleAdapter);
		}

	}

	/**
	 * refresh ACModuleList, according to brandID and isSys
	 * 
	 * @param ibrandID
	 * @param isSys
	 */
	private ArrayList<ACModule> getModuleListByBrandID(int ibrandID, int isSys) {
		// An isSys of 1 reads the system lists, and any other value reads the user lists; an
		// ibrandID of 0 means the first brand. In the user branch, a brand without modules yields
		// an empty list. Every caller here passes 1.
		ACBrand _brand = null;
		ArrayList<ACModule> moduleList = new ArrayList<ACModule>();

		if (isSys == 1) {

			if (ibrandID == 0) {
				_brand = GlobalModels.sysBrandList.getAcBrandList().get(0);
			} else {
				_brand = GlobalModels.sysBrandList.findById(ibrandID);
			}

			moduleList = GlobalModels.sysModuleList.findByBrandList(_brand.getModulesId());

		} else {

			if (ibrandID == 0) {
				_brand = GlobalModels.userBrandList.getAcBrandList().get(0);
			} else {
				_brand = GlobalModels.userBrandList.findById(ibrandID);
			}

			if (_brand.getModulesId() != null && _brand.getModulesId().size() > 0) {
				moduleList = GlobalModels.userModuleList.findByBrandList(_brand.getModulesId());
			}

		}

		return moduleList;

	}

	// take the current model from the model spinner
	private void sendCurrModelIns() {
		
		// Indexes a freshly built list by the spinner position, which only lines up because the
		// model adapter was built from the same brandID's list.
		_acModule = getModuleListByBrandID(brandID, 1).get(spinner_model.getSelectedItemPosition());
		modelID = _acModule.getId();

	}

	AdapterView.OnItemSelectedListener spinner_OnItemSelectedListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// Acts only when a different brand is picked. It resets modelID to 0 so
			// initSpinnerModel selects that brand's first model. The position indexes the same
			// system list that backs the adapter.
			if (position != GlobalModels.sysBrandList.getIndexById(_acBrand.getId())) {
				_acBrand = GlobalModels.sysBrandList.getAcBrandList().get(position);
				brandID = _acBrand.getId();
				modelID = 0;

				initSpinnerModel();

				Log.d("test", "onItemSelected arg2 = " + position);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			Log.d("test", "onNothingSelected ");
		}
	};

	// Previous
	public void findPreviousACModel() {

		// At the first model of the first brand, it only shows a toast. At the first model of any
		// other brand, it moves to the last model of the previous brand. Otherwise it steps one
		// model back. Example: brand 2, model 0 becomes brand 1 with its last model.
		if (spinner_model.getSelectedItemPosition() == 0) {

			if (spinner_brand.getSelectedItemPosition() == 0) {

				showToast("已经是第一个了");
			} else {

				_acBrand = GlobalModels.sysBrandList.getAcBrandList()
						.get(spinner_brand.getSelectedItemPosition() - 1);
				brandID = _acBrand.getId();
				modelID = 0;
				initID();
				initSpinnerBrand();
				// The count must be read after initSpinnerBrand, since that call replaced the
				// model adapter.
				spinner_model.setSelection((spinner_model.getAdapter().getCount() - 1), true);
			}
		} else {
			_acModule = getModuleListByBrandID(brandID, 1)
					.get(spinner_model.getSelectedItemPosition() - 1);
			modelID = _acModule.getId();
			spinner_model.setSelection(spinner_model.getSelectedItemPosition() - 1, true);
		}
	}

	// Next
	public void findNextACModel() {

		// Mirrors findPreviousACModel. Past the last model of the last brand, it sets isLast so
		// the auto loop stops rescheduling. On moving to the next brand, modelID 0 makes initID
		// select its first model.
		int modelCount = spinner_model.getAdapter().getCount();
		if (spinner_model.getSelectedItemPosition() + 1 == modelCount) {

			if (spinner_brand.getSelectedItemPosition() + 1 == spinner_brand.getAdapter()
					.getCount()) {

				isLast = true;
				showToast("已经是最后一个了");
			} else {

				_acBrand = GlobalModels.sysBrandList.getAcBrandList()
						.get(spinner_brand.getSelectedItemPosition() + 1);
				brandID = _acBrand.getId();
				modelID = 0;
				initID();
				initSpinnerBrand();
			}

		} else {
			_acModule = getModuleListByBrandID(brandID, 1)
					.get(spinner_model.getSelectedItemPosition() + 1);
			modelID = _acModule.getId();
			spinner_model.setSelection(spinner_model.getSelectedItemPosition() + 1, true);
		}
	}

	View.OnClickListener _onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Bundle _bundle;
			switch (v.getId()) {

			// Reads brand and model from the current spinner positions, stops the auto loop,
			// reports them with action 1, then closes the dialog.
			case R.id.btn_cancel:
				_acBrand = GlobalModels.sysBrandList.getAcBrandList().get(
						spinner_brand.getSelectedItemPosition());
				brandID = _acBrand.getId();
				_acModule = getModuleListByBrandID(brandID, 1).get(
						spinner_model.getSelectedItemPosition());
				modelID = _acModule.getId();

				isAuto = false;
				handlerDelayed.removeCallbacks(runnable);
				if (dialogListener != null) {
					_bundle = new Bundle();
					_bundle.putInt("brandID", brandID);
					_bundle.putInt("modelID", modelID);
					_bundle.putInt("action", 1);// 1: cancel
					dialogListener.refreshUI(_bundle);
				}
				stopDialog(_dialog);
				break;
			case R.id.btn_auto_chk_match:

				// Toggles auto mode; turning it off also drops any pending runnable.
				if (isAuto) {
					isAuto = false;
					btn_auto_chk_match.setText("开始自动匹配");
					handlerDelayed.removeCallbacks(runnable);
				} else {
					isAuto = true;
					btn_auto_chk_match.setText("停止自动匹配");
				}

				showToast("此功能暂时关闭");

				break;

			case R.id.btn_previous:
				showToast("此功能暂时关闭");

				break;
			case R.id.btn_next:
				showToast("此功能暂时关闭");

				break;

			case R.id.btn_download:

				// Resolves brandID and modelID from the spinner positions, the same way cancel
				// does, and stops the auto loop.
				_acBrand = GlobalModels.sysBrandList.getAcBrandList().get(
						spinner_brand.getSelectedItemPosition());
				brandID = _acBrand.getId();

				_acModule = getModuleListByBrandID(brandID, 1).get(
						spinner_model.getSelectedItemPosition());
				modelID = _acModule.getId();

				isAuto = false;
				handlerDelayed.removeCallbacks(runnable);
				if (dialogListener != null) {
					_bundle = new Bundle();
					_bundle.putInt("brandID", brandID);
					_bundle.putInt("modelID", modelID);
					_bundle.putInt("action", 2);
					showToast("此功能暂时关闭");
				}
				showToast("此功能暂时关闭");

				break;
			case R.id.btn_send_ins:

				// Sending by hand ends auto mode and removes any scheduled step.
				isAuto = false;
				handlerDelayed.removeCallbacks(runnable);
				showToast("此功能暂时关闭");

				break;
			}
		}
	};
	// auto check ac model
	Handler handlerDelayed = new Handler();

	/**
	 * When times is 3, set after a success, it advances one model before sending. After a failure,
	 * times is below 3 and the same model is sent again.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {

			if (times == 3) {
				findNextACModel();
			}
			sendCurrModelIns();

		}
	};

	/**
	 * Retry budget for the auto loop. A success sets it to 3; each failure lowers it, and at 0
	 * auto mode ends. Example: success gives 3 and the next model; failures then give 2 and a
	 * resend, 1 and a resend, 0 and a stop. Each model thus gets three attempts.
	 */
	int times = 0;

	boolean isAuto = false;
	boolean isLast = false; // set once the last model has been reached

	public void SendHttpRequest() {

		// The progress dialog is stopped by myHandler, either when the result check fails or after
		// a message with what 34.
		startProgressDialog();

		ReqParamMap reqParaMap = new ReqParamMap();
		reqParaMap.put("gid", MyApplication.loginInfo.getGid());
		reqParaMap.put("deviceId", currSelDeviceID + "");
		reqParaMap.put("moduleId", modelID + "");

	}

	/**
	 * The no-argument Handler binds to the creating thread's Looper, so this object must be built
	 * on a thread that has one, such as the UI thread.
	 */
	public Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {

			if (!GlobalModels.ResultCheck(_context, msg)) {
				// Fail
				stopProgressDialog();
				return;
			}

			// get message content
			String data = msg.getData().getString("ReceiveMessage");
			// get result code
			int result = -1;
			// result stays -1 when data is missing or is not valid JSON, which the code treats as
			// a failure.
			try {
				JSONObject object;
				object = new JSONObject(data);
				result = GlobalModels.getFromJsonInt(object, "result");
			} catch (Exception t) {
				Log.i("ACAutoChkModuleDialog", "transferFormJson() error", t);
			}
			
			switch (msg.what) {
			case 34:// send instruction done
				// isAuto auto send instruction
				// !isAuto manual send instruction
				if (isAuto) {
					// On success it schedules the next step 3000 ms later, unless the last model
					// has been reached.
					if (result == 1) {// success
						times = 3;// checking
						if (!isLast) {
							handlerDelayed.postDelayed(runnable, 3000);
						} else {
							handlerDelayed.removeCallbacks(runnable);
						}
					} else {// send fail,
						times--;
						if (times > 0) {
							handlerDelayed.postDelayed(runnable, 3000);
						} else {
							isAuto = false;
							btn_auto_chk_match.setText("Auto Match");
							handlerDelayed.removeCallbacks(runnable);

							showToast("自动匹配指令失败");
						}
					}
				} else {
					// In manual mode only a toast reports the outcome; no step is scheduled.
					if (result == 1) {
						showToast("发送成功");
					} else {
						showToast("发送失败");
					}
				}

				stopProgressDialog();
				break;
			}
			// Passes the message on to the base Handler after the result branch has run.
			super.handleMessage(msg);
		}
	};
}
