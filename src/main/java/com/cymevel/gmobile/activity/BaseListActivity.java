/*
 * Base for list screens. It supplies toasts that can be posted from any thread, a single reusable
 * progress dialog, and a sequence of tip dialogs. Subclasses must set _context before calling
 * showToast or the progress methods. Subclasses override getTips to supply tips. initBase then
 * keeps the ones still enabled, in their given order, and opens the first in a dialog. The
 * dialog's Next button steps through the rest one at a time.
 */
package com.cymevel.gmobile.activity;

import android.app.ListActivity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cymevel.gmobile.R;
import com.cymevel.gmobile.common.component.CustomDialog;
import com.cymevel.gmobile.common.component.CustomProgressDialog;
import com.cymevel.gmobile.common.constant.TipMessage;
import com.cymevel.gmobile.common.constant.TipMessage.TipMessages;

public abstract class BaseListActivity extends ListActivity{
	
	private ImageView img_loading;
	
	private static AnimationDrawable anim;
	private static RelativeLayout l_loading;
	
	public Context _context;
	
	/**
	 * Created along with the activity, so posts run on the thread that built it; this lets
	 * showToast be called from background threads.
	 */
	private Handler handler = new Handler();
	/**
	 * Built on the first startProgressDialog and reused afterwards.
	 */
	public CustomProgressDialog progressDialog = null;
	
	/**在onKeyDown()中截获按键事件.*/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			int cnt = event.getRepeatCount();
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public void initBase(){
		initTips();
		showTips();
	}
	
	/**
	 * Display a Toast.
	 */
	public void showToast(final String text) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(_context, text, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * 出现进度的dialog.
	 */
	public void startProgressDialog(){
		if (progressDialog == null){
			progressDialog = CustomProgressDialog.createDialog(_context);
			progressDialog.setCancelable(false);
			progressDialog.show();
	    }else{
	    	progressDialog.show();
	    }
	 }
	 	
	/**
	 * 让进度的dialog消失.
	 */
	public void stopProgressDialog(){
	    // Skips dismissing while the activity is finishing or when no dialog is visible.
	    if (!this.isFinishing() && ( progressDialog != null) && progressDialog.isShowing() ){
		   	progressDialog.dismiss();
	    }
	}

	//////////////////////// Tips Start
	private TipMessages[] enabledtips;
	
	/**
	 * The tip shown in the dialog now; the Close and Next handlers read it to know what to disable
	 * or which tip comes next.
	 */
	protected TipMessages currentTip;
	public CustomDialog tips_dialog;
	
	/**
	 * Get Tip array
	 */
	protected TipMessages[] getTips() {
		// Default is no tips, which makes initTips and showTips do nothing.
		return null;
	}
	
	/**
	 * Initialize Tips
	 */
	protected void initTips() {
		TipMessages[] tips = getTips();
		if (tips == null)
			return;
		/**
		 * count all the tips which are enabled
		 */
		int cnt = 0;
		for (int i = 0; i < tips.length; i++) {
			if (TipMessage.isTipEnabled(this, tips[i]))
				cnt++;
		}
		// Two passes, first counting enabled tips to size the array, then filling it in the
		// original order.
		enabledtips = new TipMessages[cnt];
		/**
		 * set the enabled tips to enabledtips
		 */
		cnt = 0;
		
		for (int i = 0; i < tips.length; i++) {
			if (TipMessage.isTipEnabled(this, tips[i])) {
				enabledtips[cnt] = tips[i];
				cnt++;
			}
		}
	}

	/**
	 * Show a Tip Dialog
	 */
	public void showTips() {
		if (enabledtips == null || enabledtips.length <= 0)
			return;
		// Rechecks the first tip in case it was disabled after initTips ran.
		if (!TipMessage.isTipEnabled(this, enabledtips[0]))
			return;
		
		boolean enabled_next = false;
		if (enabledtips.length > 1) {
			enabled_next = true;
		}
		TipsDialog(TipMessage.getTipMessage(enabledtips[0]), enabled_next);
		currentTip = enabledtips[0];
	}
	
	/**
	 * TipsDialog with next button
	 */
	public void TipsDialog(String strMsg, boolean enabled_next) {

		tips_dialog = new CustomDialog(this, R.style.dialog, R.layout.dialog_tips_layout);

		tips_dialog.show();
		TextView txt_content;// 显示文本
		Button btn_close, btn_next;
		txt_content = (TextView) tips_dialog.findViewById(R.id.txt_content);
		txt_content.setText(strMsg);
		btn_close = (Button) tips_dialog.findViewById(R.id.tips_btn_close);
		btn_next = (Button) tips_dialog.findViewById(R.id.tips_btn_next);	

		btn_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CheckBox chk;
				chk = (CheckBox) tips_dialog.findViewById(R.id.tips_chk);

				if (chk.isChecked()) {
					// The checkbox means the user does not want to see this tip again.
					TipMessage.disableTip(BaseListActivity.this, currentTip);
				}
				tips_dialog.dismiss();
			}
		});

		btn_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TipMessages[] tips = getTips();
				CheckBox chk;
				chk = (CheckBox) tips_dialog.findViewById(R.id.tips_chk);
				for (int i = 0; i < tips.length && i < enabledtips.length; i++) {
					// Finds the current tip's position, then advances one tip. With 3 enabled
					// tips, a click at index 0 shows index 1. A click at index 1 shows index 2,
					// and since 1 + 1 equals the last index 2, Next is then disabled.
					if (currentTip == enabledtips[i]) {
						if (chk.isChecked()) {
							TipMessage.disableTip(BaseListActivity.this,
									currentTip);
							chk.isChecked();
						}
						if (i < enabledtips.length - 1) {
							TextView txt_content;// 显示文本
							txt_content = (TextView) tips_dialog
									.findViewById(R.id.txt_content);
							txt_content.setText(TipMessage
									.getTipMessage(enabledtips[(i + 1)]));
							chk.setChecked(false);
							currentTip = enabledtips[(i + 1)];
						}
						if ((i + 1) == (enabledtips.length - 1)) {
							tipsDialogDisbledNext();
						}
						// advance by one tip per click
						break;
					}
				}

			}
		});

		// With a single enabled tip, Next is disabled from the start.
		if (!enabled_next) {
			tipsDialogDisbledNext();
		}
	}
	
	/**
	 * Disabled btn_next in tips dialog while ((i + 1) > (enabledtips.length - 1))
	 */
	private void tipsDialogDisbledNext() {
		Button btn_next;
		btn_next = (Button) tips_dialog.findViewById(R.id.tips_btn_next);
		btn_next.setEnabled(false);
		btn_next.setTextColor(Color.DKGRAY);
	}
	//////////////////////// Tips End
	
}
