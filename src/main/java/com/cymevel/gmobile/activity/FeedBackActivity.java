/*
 * Collects a feedback title and body, refuses to send if either is empty, and posts both with the
 * logged-in user's gid to the member feedback URL through GlobalModels' asynchronous sender. The
 * reply comes back on myHandler. On result 1 it shows an image toast and closes the screen;
 * otherwise it reports failure. A progress dialog opens before sending and is closed on both reply
 * paths.
 */
package com.cymevel.gmobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cymevel.gmobile.R;
import com.cymevel.gmobile.actionbar.ActionBar;
import com.cymevel.gmobile.common.communication.ReqParamMap;
import com.cymevel.gmobile.model.GlobalModels;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackActivity extends BaseActivity {
	private ActionBar actionBar;
	
	private EditText mFeedbackTitleEdt;
	private EditText mFeedBackContentEdt;
	private TextView mSubmitEdt;
	/**
	 * Receives the reply to SendHttpRequest. It never inspects msg.what, so any message posted
	 * here is read as the feedback result. A JSON parse error leaves result at -1, which is
	 * reported as a failure.
	 */
	public Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (!GlobalModels.ResultCheck(_context, msg)) {
				stopProgressDialog();
			} else {

				String data = msg.getData().getString("ReceiveMessage");
				int result = -1;
				JSONObject json;
				try {
					json = new JSONObject(data);
					result = GlobalModels.getFromJsonInt(json, "result");// 1:成功;
				} catch (JSONException e) {
					Log.i("RegisterActivity", "transferFormJson() error", e);
				}
				if (result == 1) {
					showPicToast("发送成功!非常感谢您宝贵的意见!", true);
					finish();
				} else {
					showPicToast("发送失败!", false);
				}
				stopProgressDialog();
				super.handleMessage(msg);
			}
		}
	};
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_activity);
		_context = FeedBackActivity.this;
		
		actionBar = (ActionBar) findViewById(R.id.gd_action_bar);
		actionBar.setIcon(R.drawable.ic_launcher);
		actionBar.setOnActionBarListener(onActionBarLis);
		actionBar.setTitle("意见反馈");
		initCompoent();
	}
	private void initCompoent() {
		mFeedbackTitleEdt = (EditText) findViewById(R.id.feedback_title);
		mFeedBackContentEdt = (EditText) findViewById(R.id.feedback_content);
		mSubmitEdt = (TextView) findViewById(R.id.submit);
		mSubmitEdt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String title = mFeedbackTitleEdt.getText().toString();
				String content = mFeedBackContentEdt.getText().toString();
				if (checkinput(title, content)) {
					// The request is sent only when checkinput passes; SendHttpRequest ignores the
					// 0 it is given.
					SendHttpRequest(0);
				}
			}
		});
	}
	/**
	 * Reads the two fields again instead of taking the values checked in onClick; 130 is the tag
	 * handed to the async sender with myHandler.
	 */
	public void SendHttpRequest(int type) {

		startProgressDialog();

		ReqParamMap reqParaMap = new ReqParamMap();
		reqParaMap.put("gid", MyApplication.loginInfo.getGid());
		reqParaMap.put("title", mFeedbackTitleEdt.getText().toString());
		reqParaMap.put("viewsContent", mFeedBackContentEdt.getText().toString());
		GlobalModels
				.getHandler(_context)
				.sendAndReceiveMessageAsynchronous(
						reqParaMap,
						getResources().getString(R.string.URL_MEMBER_FEEDBACK),
						myHandler, 130);
	}

	/**
	 * Inserts a tick or cross image at index 0 of the toast's own view, so the image sits before
	 * the text; the cast requires that view to be a LinearLayout.
	 */
	private void showPicToast(String msg, boolean isSuccess) {		
		Toast toast= Toast.makeText(getApplicationContext(), 
				msg, 
			    Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		LinearLayout toastView = (LinearLayout) toast.getView();
		ImageView imageCodeProject = new ImageView(getApplicationContext());
		imageCodeProject.setImageResource(isSuccess?   R.drawable.img_yes  :  R.drawable.img_no);
		toastView.addView(imageCodeProject, 0);
		toast.show();
	}
	/**
	 * Title is checked before content, so only one short toast appears even when both are empty.
	 * Only the exact empty string fails; whitespace-only text passes.
	 */
	private boolean checkinput(String title,String content) {
		boolean temp = true;
		if ("".equals(title)) {
			temp = false;
			Toast.makeText(FeedBackActivity.this, "标提不能为空!",
					Toast.LENGTH_SHORT).show();
		} else if ("".equals(content)) {
			temp = false;
			Toast.makeText(FeedBackActivity.this, "内容不能为空!",
					Toast.LENGTH_SHORT).show();
		}
		return temp;
	}

	ActionBar.OnActionBarListener onActionBarLis = new ActionBar.OnActionBarListener() {
		@Override
		public void onActionBarItemClicked(int position) {
			// Position -1 is the home item; it hands result code 1 with extra "result" = "1" back
			// to the caller before closing.
			if (position == -1) {
				Intent intent = new Intent();
				intent.putExtra("result", "1");
				setResult(1, intent);
				finish();
			}
		}
	};
}
