/*
 * Registers a gateway for the logged-in user from a 23-character gateway ID and a PIN. The user
 * types them in or fills them from a QR scan. onClick validates the fields with checkintput, then
 * SendHttpRequest posts them asynchronously with request code 39. The reply comes back to
 * myHandler, which maps the server's result code to a toast. On success it finishes the activity
 * with RESULT_OK. Scan results arrive in onActivityResult, which fills the two fields. The user
 * must then tap the manual add button to submit.
 */
package com.cymevel.gmobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymevel.gmobile.R;
import com.cymevel.gmobile.common.communication.ReqParamMap;
import com.cymevel.gmobile.model.GlobalModels;
import com.cymevel.gmobile.util.CheckUtil;
import com.zxing.activity.CaptureActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 这个页面放网关注册.
 * 
 */
public class AddGatewayActivity extends BaseActivity implements View.OnClickListener {
	private ImageView mBackImg;
	private EditText  mMidEdt, mPinEdt;
	private TextView  mAddTxt, mScanAddTxt;//添加网关,扫描添加网关
	
	// global Handler object
	public Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (!GlobalModels.ResultCheck(_context, msg)) {
				stopProgressDialog();
			} else {
				// Stays -1 if the JSON cannot be parsed, so a malformed reply is reported like a
				// failed registration.
				int result = -1;
				
				String data = msg.getData().getString("ReceiveMessage");
				try {
					JSONObject jsonObject = new JSONObject(data);
					
					result = GlobalModels.getFromJsonInt(jsonObject, "result");
				} catch (JSONException e) {
					Log.i("RegisterActivity", "transferFormJson() error", e);
				}
				switch (msg.what) {
				case 39:
					mAddTxt     .setEnabled(true);	//添加网关设为可click
					mScanAddTxt .setEnabled(true);	//扫描添加网关设为可click
					
					// Codes handled: 1 success, -1 failure, -2 gateway already registered, -4 user
					// already bound; on every branch but success the progress dialog is closed and
					// the user stays on the page.
					if(result == 1){        // 1. 注册成功
						showToast("网关添加成功!");
						setResult(RESULT_OK);
						finish();
						
					}else if(result == -1){
						showToast("网关注册失败");
						stopProgressDialog();
						
					}else if (result == -2){
						showToast("您输入的网关已被注册");
						stopProgressDialog();
						
					}else if (result == -4){
						showToast("该用户已绑定过网关");
						stopProgressDialog();
					}
				}
				super.handleMessage(msg);
			}
		}
	};

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		super._context = this;
		setContentView(R.layout.add_gateway_activity);
		initView();
	}
	
	/**
	 * initialize views.
	 */
	private void initView(){
		
		mBackImg = (ImageView)findViewById(R.id.title_back_img);
		mBackImg.setOnClickListener(this);				   //后退
		
		mMidEdt = (EditText)findViewById(R.id.input_mid_edt);//网关ID
		
		setEditTextAutoCompletion();				   // EditText的自动补全
		
		mPinEdt = (EditText)findViewById(R.id.input_pin_edt);//pin码	
		
		mAddTxt = (TextView)findViewById(R.id.add_mid_txt);
		mAddTxt .setOnClickListener(this);			   //添加网关(手输)
		
		mScanAddTxt = (TextView)findViewById(R.id.scan_add_mid_txt);
		mScanAddTxt .setOnClickListener(this);		   //扫描添加网关
		
	}
	
   @Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.title_back_img:     //后退
				setResult(RESULT_CANCELED);
				finish();
				break;
			case R.id.add_mid_txt:		  //添加网关(手输)
				
				// checkintput returns true when a field is invalid, so the request is sent only
				// when it returns false.
				if(!checkintput()) {	
					SendHttpRequest(1);
				}
				
				break;
			case R.id.scan_add_mid_txt:   //扫描添加网关	
				//打开相机进入二维码扫描页面，并返回扫描结果
				Intent openCameraIntent = new Intent(AddGatewayActivity.this,CaptureActivity.class);
				// Request code 0; the scanner's answer is handled in onActivityResult.
				startActivityForResult(openCameraIntent, 0);

				break;
		}
	}
	
   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data){
	   super.onActivityResult(requestCode, resultCode, data);
	   //处理扫描结果（在界面上显示）
	   if (resultCode == RESULT_OK) {
		   // The scan is expected as "<23-char gateway ID>,<PIN of up to 6 chars>"; anything else
		   // is rejected.
		   String scanResult= data.getExtras().getString("result");
		   if (scanResult != null && !scanResult.equals("")) {
			   String [] hardWear = scanResult.split("\\,");
			   // For example, a 23-char ID plus ",123456" passes, while a third comma-separated
			   // part or a 7-char PIN fails.
			   if (hardWear.length == 2 && hardWear[0].length() == 23 && hardWear[1].length() <=6) {
				   mMidEdt.setText(hardWear[0]);
				   mPinEdt.setText(hardWear[1]);
				   showToast(getResources().getString(
					R.string.toast_register_barcode_success));
				   return;
			   }
			   // A bad code falls through, so the generic failure toast is shown as well.
			   showToast("二维码不对");
		   }
		   showToast(getResources().getString(
					R.string.toast_register_barcode_fail));
	   }else showToast("没有");
		
   }
   
	/**
	 * The type argument is not read; the URL, the action "1" and request code 39 are fixed.
	 */
	public void SendHttpRequest(int type){
		startProgressDialog(); 
		
		ReqParamMap reqParaMap = new ReqParamMap();

		// The gid comes from the login info held in MyApplication, so a user must be logged in
		// before this runs.
		reqParaMap.put("gid", MyApplication.loginInfo.getGid());
		reqParaMap.put("action", "1");
		reqParaMap.put("mId", mMidEdt.getText().toString());     
		reqParaMap.put("pin", mPinEdt.getText().toString());     
		GlobalModels.getHandler(_context).sendAndReceiveMessageAsynchronous(
				reqParaMap,
				getResources().getString(R.string.URL_BIND_MEDIATOR_SAVE),
				myHandler, 39);
	}
	
	/** EditText的自动补全
	 * Auto fill the gateway ID.
	 */
	private void setEditTextAutoCompletion() {
		mMidEdt.addTextChangedListener(new TextWatcher() {
			int sflen = 0;// record the length of the EditText
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Calling setText below fires this watcher again, and the before != count guard
				// lets that nested call pass through without repeating the completion whenever the
				// replaced and new lengths match.
				if (before != count)
				{
					String str = CheckUtil.autuCompletion(s.toString());// auto completion
					sflen = str.length();
					mMidEdt.setText(str);
					// Places the cursor at the end of the completed text.
					mMidEdt.setSelection(sflen);

				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

		});
		
		//设置不可剪切粘贴
		mMidEdt.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Returning false leaves every key to the EditText's normal handling.
				return false;
			}
		});

		mMidEdt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int position = mMidEdt.getText().toString().length();
				mMidEdt.setSelection(position);//光标位置自动"置后
			}
		});

		mMidEdt.setOnLongClickListener(new View.OnLongClickListener() {
			// set unable to paste
			public boolean onLongClick(View v) {
				// Consuming the long click keeps the text-selection menu, and so paste, from
				// appearing.
				return true;
			}
		});

	}
	
	/**
	 * 检测是否为空字段,并弹出提示.
	 * @return
	 */
    public boolean checkintput(){
    	
    	String edt1 = mMidEdt.getText().toString();
    	String edt2 = mPinEdt.getText().toString();
    	
    	if(edt1.equals("")){
    		showToast(getResources().getString(
    					R.string.toast_register_chk_mid));
    		return true;
    	}else if(edt1.length() != 23){
    		showToast("网关格式不正确");
    		return true;
    	}
    	
    	if(edt2.equals("")){
    		showToast(getResources().getString(
    					R.string.toast_register_chk_pin));
    		return true;
    	}
    	
    	return false;

	}
	
}
// Activity end
