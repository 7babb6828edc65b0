/*
 * Shows a dialog for adding or editing a self-learned brand and model pair for one device, and
 * saves it through an asynchronous HTTP request. showDailog reads the device, ids, brand name and
 * action from a Bundle and builds the dialog. The OK listener checks both fields and calls
 * SendHttpRequestDialog, which posts the pair with request code 21. dialogHandler gets the reply
 * on the same instance, so the fields set earlier must still hold then. On success it passes the
 * saved pair to the DialogListener and closes the dialog.
 */
package com.cymevel.gmobile.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.cymevel.gmobile.R;
import com.cymevel.gmobile.activity.MyApplication;
import com.cymevel.gmobile.common.communication.ReqParamMap;
import com.cymevel.gmobile.model.ACDevices;
import com.cymevel.gmobile.model.GlobalModels;
import com.cymevel.gmobile.view.dialog.base.DialogListener;
import com.cymevel.gmobile.view.dialog.base.baseDialog;

import java.lang.reflect.Field;

import org.json.JSONObject;

/**
 * 添加或编辑自学习品牌和型号
 */
public class BrandModelEditDialog extends baseDialog  {

	
	AlertDialog _dialog = null;
	
	/**
	 * 0 adds a new pair and 1 edits an existing one. The value picks the title and is sent as the
	 * action parameter. When it is 0, the handler takes the new ids from the reply.
	 */
	int action =0;
	int currSelDeviceID=-1;
	ACDevices _device; 
	/**
	 * Both ids are zero by default. On add they are replaced by the ids the server returns, e.g. a
	 * reply with brandId 7 and moduleId 12 makes the listener receive 7 and 12.
	 */
	int brandID=0;
	int modelID=0;
	String strBrandName="";
	String strModelName="";
	private EditText txt_brand;
	private EditText txt_model;
	
	
	public BrandModelEditDialog(){
		
	}
	public BrandModelEditDialog(Context context) {
		super(context);
	}
	
	public BrandModelEditDialog(Context context,DialogListener dialogListener) {
		super(context,dialogListener);
	}
	
	/**
	 * Expects _bundle to hold a device under the key device, since the request reads its tId.
	 * Missing ints fall back to their defaults, and a missing brandName leaves strBrandName null.
	 * The EditTexts are looked up through _dialog, so the dialog has to be built before they are
	 * touched.
	 */
	public void  showDailog(Bundle _bundle){
		currSelDeviceID=_bundle.getInt("currSelDeviceID",-1);
		_device = _bundle.getParcelable("device");
		brandID=_bundle.getInt("brandID",0);
		strBrandName=_bundle.getString("brandName");
		modelID=_bundle.getInt("modelID",0);
		action=_bundle.getInt("action",0);
		View view = LayoutInflater.from(_context).inflate(R.layout.dialog_brand_model_edit,null);
		String  btn_ok_name=_context.getResources().getString(R.string.g_ok);
		String  title_name="添加自学习品牌/型号";
		if(action==1){
			title_name="编辑自学习品牌/型号";
		}
		
		_dialog=GlobalModels.getDailog(_context,view,title_name,btn_ok_name,ok_onclick);
		txt_brand = (EditText) _dialog.findViewById(R.id.txt_brand);
		txt_brand.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
		// A given brand name is shown read-only, so only the model is typed. A null or empty name
		// leaves the brand field editable and blank.
		if(strBrandName!=null && !"".equals(strBrandName)){
			txt_brand.setText(strBrandName);
			txt_brand.setEnabled(false);
		}
		else{
			txt_brand.setText("");
		}
		txt_model = (EditText) _dialog.findViewById(R.id.txt_model);
		txt_model.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
		// The model field always starts empty, even when editing.
		txt_model.setText("");
		
	}
	/**
	 * Both values are trimmed before the check, so a field of only spaces counts as empty and gets
	 * a toast, with no request sent.
	 */
	DialogInterface.OnClickListener ok_onclick=new DialogInterface.OnClickListener(){
		@Override
		public void onClick(DialogInterface dialog, int whichButton) {
			strBrandName=txt_brand.getText().toString().trim();
			strModelName=txt_model.getText().toString().trim();
			if(strBrandName.equals("")){
				showToast("空调品牌不能为空");
			}
			else if(strModelName.equals("")){
				showToast("空调型号不能为空");
			}
			
			else{
				SendHttpRequestDialog();
				// Clearing the private mShowing flag on the dialog's superclass makes the dismiss
				// that follows a button click do nothing, so the dialog stays open while the
				// request runs. A failure here is only printed. The two validation branches above
				// leave the flag alone.
				try {	
					Field field = dialog.getClass().getSuperclass()
							.getDeclaredField("mShowing");
					field.setAccessible(true);
					field.set(dialog, false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} 
		}
	};

	/**
	 * Starts the progress indicator before sending. Every parameter is sent as a string, and the
	 * ids are 0 unless they were given or returned earlier. The reply comes back to dialogHandler
	 * tagged with what = 21.
	 */
	public void SendHttpRequestDialog(){
		startProgressDialog();
		ReqParamMap reqParaMap = new ReqParamMap();
		reqParaMap.put("gid",MyApplication.loginInfo.getGid());
		reqParaMap.put("tId",_device.gettId()+"");
		reqParaMap.put("brandId",brandID+"");
		reqParaMap.put("moduleId",modelID+"");
		reqParaMap.put("brandName",strBrandName+"");
		reqParaMap.put("moduleName",strModelName+"");
		reqParaMap.put("action",action+"");
		GlobalModels.getHandler(_context).
		sendAndReceiveMessageAsynchronous(reqParaMap, 
				_context.getResources().getString(R.string.URL_SAVE_AC_BRAND_MODEL), 
				dialogHandler, 21);
	}

	public  Handler dialogHandler = new Handler() {

		public void handleMessage(Message msg) {
		
			// When ResultCheck rejects the message, only the progress indicator is stopped and the
			// method returns, skipping super.handleMessage.
			if(!GlobalModels.ResultCheck(_context,msg)){
				stopProgressDialog();
				return;
			}
			String data = msg.getData().getString("ReceiveMessage");
			 
			switch (msg.what) {
			   
			    case 21://修改或添加品牌型号
			    	JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(data);
						int result = GlobalModels.getFromJsonInt(jsonObject, "result");
						if (result == 1) {//成功
							if(action==0){//添加,取回返回的品牌id和型号id
								brandID = GlobalModels.getFromJsonInt(jsonObject, "brandId");
								modelID = GlobalModels.getFromJsonInt(jsonObject, "moduleId");
						    }//E if
							stopProgressDialog();
							
							// The listener always receives action 1, whatever this dialog did,
							// together with the final ids and the trimmed names.
							if(dialogListener!=null){
								Bundle _bundle=new Bundle();
								_bundle.putInt("action",1);
								_bundle.putInt("brandID",brandID);
								_bundle.putString("brandName",strBrandName);
								_bundle.putInt("modelID",modelID);
								_bundle.putString("modelName",strModelName);
								dialogListener.refreshUI(_bundle);
							}
							stopDialog(_dialog);
						}
						else
						{    
							// Only -2 (model already exists) gets a message. Any other failure
							// result just stops the progress indicator below and does not close
							// the dialog.
							if(result==-2){//型号已存在
							    Toast.makeText(_context,"型号已经添加",Toast.LENGTH_SHORT).show();
							}
						
						}
					} catch (Exception e) {
						// A reply that is not valid JSON is only logged, and the progress
						// indicator is still stopped after the switch.
						Log.i("SAVE_AC_BRAND_MODEL","transferFormJson() error", e);
					}
			    	break;
			}//E switch
			stopProgressDialog();
			super.handleMessage(msg);
			
		}//E handleMessage
	};


}
