/*
 * Shows and edits account settings: the user name, a link to change the password, the province and
 * city, and sign-off. onActivityCreated fills the views from MyApplication.loginInfo and
 * GlobalModels.gatewayInfo, then asks the server for the settings with SendHttpRequest(0). Edits
 * go out through SendHttpRequest with type 1 (name) or 2 (region). Every reply comes back to
 * myHandler, which switches on the codes 67, 69 or 35, updates the shared global models and
 * redraws. strUN, picker_province and picker_city carry the pending values from request to reply,
 * so a reply is applied with whatever those fields hold when it arrives.
 */
package com.cymevel.gmobile.activity.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cymevel.gmobile.R;
import com.cymevel.gmobile.activity.AccountChangePassActivity;
import com.cymevel.gmobile.activity.LoginActivity;
import com.cymevel.gmobile.activity.MyApplication;
import com.cymevel.gmobile.activity.SelectProvinceListActivity;
import com.cymevel.gmobile.common.communication.ReqParamMap;
import com.cymevel.gmobile.model.EntityKeyValue;
import com.cymevel.gmobile.model.GlobalModels;
import com.cymevel.gmobile.model.Province;
import com.cymevel.gmobile.util.WeatherUtil;
import com.cymevel.gmobile.view.MyCustomDialog;
import com.cymevel.gmobile.view.MyRefreshView;
import com.cymevel.gmobile.view.dialog.EditDialog;
import com.cymevel.gmobile.view.dialog.base.DialogListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 帐号信息
 */
public class AccountFragment extends BaseFragment {

	View _view;
	TextView txt_name, txt_province;

	LinearLayout l_change_pass, l_province;
	RelativeLayout l_username;

	/**
	 * Holds the name to send. initView and refreshView load it from loginInfo, and an accepted
	 * dialog value replaces it before a type 1 request. The reply with code 69 stores it only on
	 * success.
	 */
	String strUN = "";
	private ImageView mTitleLeftMenuImg;
	private MyRefreshView myRefreshView;
	private TextView logoutTxt;
	private MyCustomDialog mOutLoginDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		_view = inflater.inflate(R.layout.activity_account, null);
		return _view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		_context = super.getActivity();
		initView();
		// Runs after initView so the views that refreshView updates already exist; the reply
		// arrives at myHandler with code 67.
		this.SendHttpRequest(0);
	}

	View.OnClickListener titleOnclick = new View.OnClickListener() {
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.title_left_menu:// 左侧按钮菜单按钮
				toggle();
				break;
			case R.id.title_refresh_mrv:// 刷新
				// The spinner started here is stopped by refreshView, by the code 67 branch, or by
				// a failed result check in myHandler.
				myRefreshView.startRefresh();
				SendHttpRequest(0);
				break;
			}
		}
	};

	private void initTitle() {
		mTitleLeftMenuImg = (ImageView) _view
				.findViewById(R.id.title_left_menu);
		mTitleLeftMenuImg.setOnClickListener(titleOnclick);
		myRefreshView = (MyRefreshView) _view
				.findViewById(R.id.title_refresh_mrv);
		myRefreshView.setOnClickListener(titleOnclick);
	}

	private void initView() {
		initTitle();
		strUN = MyApplication.loginInfo.getUserName();

		logoutTxt = (TextView) _view.findViewById(R.id.logout_txt);
		logoutTxt.setOnClickListener(row_ClickListener);
		l_username = (RelativeLayout) _view.findViewById(R.id.l_username);
		l_change_pass = (LinearLayout) _view.findViewById(R.id.l_change_pass);
		l_province = (LinearLayout) _view.findViewById(R.id.l_province);
		// 设置点击事件
		l_username.setOnClickListener(row_ClickListener);
		l_change_pass.setOnClickListener(row_ClickListener);
		l_province.setOnClickListener(row_ClickListener);

		txt_name = (TextView) _view.findViewById(R.id.txt_name);
		txt_province = (TextView) _view.findViewById(R.id.txt_province);
		txt_name.setText(MyApplication.loginInfo.getUserName());
		// An empty province list is first filled from a JSON raw resource read by
		// WeatherUtil.getFromRaw, then searched for the gateway's province code.
		if (GlobalModels.provinceList == null
				|| GlobalModels.provinceList.getProvinceList().size() < 1)
			GlobalModels.provinceList.transferFormJson(WeatherUtil
					.getFromRaw(_context));
		Province _province = GlobalModels.provinceList
				.findByProvinceCode(GlobalModels.gatewayInfo.getProvinceId());
		// If no province matches the gateway's province id, txt_province keeps its earlier text.
		if (_province != null) {
			// When the city code is missing from that province, only the province name is shown.
			EntityKeyValue _city = _province
					.findCityByCityCode(GlobalModels.gatewayInfo.getCityId());
			txt_province.setText(_province.getProvinceName() + "   "
					+ (_city != null ? _city.getValue() : ""));
		}
	}

	/**
	 * 点击修改
	 */
	View.OnClickListener row_ClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.l_username:
				// EditDialog reports back through dialogListener.refreshUI(Bundle), with
				// "dailogId" set to the id passed here. That id routes the entered value to the
				// name-length check.
				new EditDialog(_context, dialogListener).showDailog(
						R.id.l_username, "更改用户名", null,
						MyApplication.loginInfo.getUserName());
				break;

			case R.id.l_change_pass:
				Intent intent = new Intent();
				// The bundle is empty, so the password screen starts with no extras.
				Bundle bundle = new Bundle();
				intent.setClass(_context, AccountChangePassActivity.class);
				intent.putExtras(bundle);
				AccountFragment.this.startActivity(intent);

				break;

			case R.id.l_province:

				Intent spi = new Intent(
						AccountFragment.this.getActivity(),
						SelectProvinceListActivity.class);
				spi.putExtra("provinceid", GlobalModels.gatewayInfo
						.getProvinceId());
				spi.putExtra("cityid", GlobalModels.gatewayInfo
						.getCityId());
				// onActivityResult does not test request code 1; any RESULT_OK result is treated
				// as a region pick.
				AccountFragment.this.startActivityForResult(spi, 1);
				break;

			case R.id.logout_txt:
				showComfireOutLogDialog();
				break;

			default:
				break;
			}
		}
	};
	/**
	 * Hold the region being saved. They are set by dialogListener or onActivityResult and read
	 * both when the type 2 request is built and when the code 35 reply writes them into
	 * gatewayInfo.
	 */
	String picker_province = "";
	String picker_city = "";
	/**
	 * 选择监听
	 */
	DialogListener dialogListener = new DialogListener() {
		@Override
		public void refreshUI() {
		}

		@Override
		public void refreshUI(Bundle bundle) {
			int _dailogId = bundle.getInt("dailogId");

			switch (_dailogId) {

			case R.id.l_username:
				String _val = bundle.getString("value");
				// Names shorter than six characters are rejected here with a toast and no request.
				// For example, "abcde" (5 chars) stops here, while "abcdef" is stored in strUN and
				// sent.
				if (_val.length() < 6) {
					Toast.makeText(_context, "用户名不能小于6位,请重新输入!",
							Toast.LENGTH_LONG).show();
				} else {
					strUN = _val;
					SendHttpRequest(1);
				}
				break;

			case R.id.l_province:// 区域修改
				// The region comes back under the bundle keys picker_province and picker_city.
				picker_province = bundle.getString("picker_province");
				picker_city = bundle.getString("picker_city");
				SendHttpRequest(2);
				break;
			}
		}
	};

	private void showComfireOutLogDialog() {
		// The two button listeners dismiss the dialog through mOutLoginDialog, which is assigned
		// only after create(); they can run only after show(), so the field is set by then.
		MyCustomDialog.Builder mDialogBuilder = new MyCustomDialog.Builder(
				getActivity());
		View view = getActivity().getLayoutInflater().inflate(
				R.layout.custom_text_dialog, null);
		TextView contextTxt = (TextView) view.findViewById(R.id.context_txt);
		contextTxt.setText("您确定要注销吗？");
		mDialogBuilder.setTitle("提示").setContentView(view)
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						mOutLoginDialog.dismiss();

					}
				})
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The sign-off is sent before the page finishes, and its reply goes to
						// myHandler after the activity has been closed.
						GlobalModels.getHandler(_context).sendAndReceiveMessageAsynchronous(new ReqParamMap(),
								_context.getResources().getString(R.string.URL_ACCOUNT_EXIT), myHandler, 113);
						mOutLoginDialog.dismiss();
						// The mediator list is cleared and set to null, so the next login does not
						// reuse it.
						if (GlobalModels.mediatorList != null) {
							GlobalModels.mediatorList.clear();
							GlobalModels.mediatorList = null;
						}
						Intent intent = new Intent(getActivity(),
								LoginActivity.class);
						startActivity(intent);
						getActivity().finish();
						// The login flag is reset after the new LoginActivity is started and this
						// activity is finishing.
						MyApplication.isLoginExect = false;

					}
				});
		mOutLoginDialog = mDialogBuilder.create();
		mOutLoginDialog.show();
	}

	/**
	 * Repeats the name and region lookup that initView does, then stops the refresh spinner. It
	 * runs after successful replies with codes 67 and 35.
	 */
	public void refreshView() {
		strUN = MyApplication.loginInfo.getUserName();
		txt_name.setText(MyApplication.loginInfo.getUserName());
		if (GlobalModels.provinceList == null
				|| GlobalModels.provinceList.getProvinceList().size() < 1)
			GlobalModels.provinceList.transferFormJson(WeatherUtil
					.getFromRaw(_context));
		Province _province = GlobalModels.provinceList
				.findByProvinceCode(GlobalModels.gatewayInfo.getProvinceId());
		if (_province != null) {
			EntityKeyValue _city = _province
					.findCityByCityCode(GlobalModels.gatewayInfo.getCityId());
			txt_province.setText(_province.getProvinceName() + "   "
					+ (_city != null ? _city.getValue() : ""));
		}
		myRefreshView.stopRefresh();
	}

	/**
	 * http请求
	 * 
	 * @param type
	 *            0:获取账户设置,1:用户名修改,2:区域修改
	 */
	public void SendHttpRequest(int type) {
		@SuppressWarnings("unused")
		String deviceUuid = Settings.Secure.getString(
				_context.getContentResolver(),
				Settings.Secure.ANDROID_ID);

		// The progress dialog is posted before the send; myHandler stops it at the end of each
		// reply, and also on a failed result check.
		startProgressDialog();
		// Each request carries gid from loginInfo. The URL comes from string resources, and the
		// last argument is the code that myHandler switches on.
		ReqParamMap reqParaMap = new ReqParamMap();
		if (type == 0) {
			reqParaMap.put("gid", MyApplication.loginInfo.getGid());
			GlobalModels.getHandler(_context).sendAndReceiveMessageAsynchronous(
					reqParaMap,
					_context.getResources().getString(
							R.string.URL_SYS_SETTINGS_VIEW), myHandler,
					67);

		} else

		if (type == 1) {
			// 用户名修改
			reqParaMap.put("gid", MyApplication.loginInfo.getGid());
			reqParaMap.put("name", strUN);
			GlobalModels.getHandler(_context).sendAndReceiveMessageAsynchronous(
					reqParaMap,
					_context.getResources().getString(
							R.string.URL_UPDATE_USERNAME), myHandler,
					69);

		} else if (type == 2) {
			// 修改区域
			reqParaMap.put("gid", MyApplication.loginInfo.getGid());
			reqParaMap.put("ProvinceId", picker_province);
			reqParaMap.put("cityId", picker_city);

			GlobalModels.getHandler(_context).sendAndReceiveMessageAsynchronous(
					reqParaMap,
					_context.getResources().getString(
							R.string.URL_LOCATION_SAVE), myHandler,
					35);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The picker returns the province under "provinceid" and the city under "cityid"; both
		// are saved with request type 2.
		if (resultCode == Activity.RESULT_OK) {
			picker_province = data.getStringExtra("provinceid");
			picker_city = data.getStringExtra("cityid");
			SendHttpRequest(2);
		}
	}

	public Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 可检测错误代码
			if (!GlobalModels.ResultCheck(_context, msg)) {
				// If the result check fails, both progress indicators are stopped and nothing else
				// is done with the reply.
				stopProgressDialog();
				myRefreshView.stopRefresh();
				return;
			}
			String data = msg.getData().getString("ReceiveMessage");
			// result stays -1 when the reply is not valid JSON, so it is handled like a server -1.
			// For code 69, that shows the error toast and reopens the name dialog.
			int result = -1;
			try {
				// 获取
				result = GlobalModels.getFromJsonInt(new JSONObject(data),
						"result");

			} catch (JSONException e) {
				Log.i("AccountFragment", "transferFormJson() error", e);

			}

			switch (msg.what) {
			case 35:// 修改区域
				if (result == 1) {
					// 设置区域
					GlobalModels.gatewayInfo
							.setProvinceId(picker_province);
					GlobalModels.gatewayInfo
							.setCityId(picker_city);
					showToast("修改成功");
					refreshView();
				} else
					showToast("保存失败");
				break;
			case 67:// 获取账户设置

				if (result == 1) {

					// The whole reply JSON is passed to gatewayInfo, which parses its own fields.
					GlobalModels.gatewayInfo.transferFormJson(data);

					refreshView();
				} else if (result == -4) {
					Toast.makeText(getActivity(), "您修改的名称,已经有人用过了哦.重新取过一个吧。",
							Toast.LENGTH_SHORT).show();
				}
				myRefreshView.stopRefresh();
				break;
			case 69:// 用户名修改

				if (result == 1) {
					showToast("修改成功");
					MyApplication.loginInfo.setUserName(strUN);
					txt_name.setText(MyApplication.loginInfo.getUserName());
				} else {

					// The codes -1, -2 and -4 each show a toast and reopen the name dialog filled
					// with the unchanged name; any other failure code shows nothing.
					if (result == -1)

					{
						showToast("修改出现错误");
						new EditDialog(_context, dialogListener).showDailog(
								R.id.l_username, "修改用户名", null,
								MyApplication.loginInfo.getUserName());
					} else if (result == -2) {
						showToast("用户名需为4-16个字符");
						new EditDialog(_context, dialogListener).showDailog(
								R.id.l_username, "修改用户名", null,
								MyApplication.loginInfo.getUserName());
					} else if (result == -4) // 用户名已存在
					{
						showToast("用户名已存在");
						new EditDialog(_context, dialogListener).showDailog(
								R.id.l_username, "修改用户名", null,
								MyApplication.loginInfo.getUserName());
					}
				}
				break;

			}

			// Runs for every reply that passes the check, including codes the switch does not
			// match.
			stopProgressDialog();
			super.handleMessage(msg);
		}
	};

	@Override
	public void onResume() {
		super.onResume();
	}

}
