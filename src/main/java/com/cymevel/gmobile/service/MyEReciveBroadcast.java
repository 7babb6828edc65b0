/*
 * Listens for broadcasts and acts only on the upgrade action. It takes the message, server URL and
 * new version name from the intent extras and shows a dialog that cannot be cancelled. Confirming
 * starts UpdateService with the download address and target version. Declining only closes the
 * dialog.
 */
package com.cymevel.gmobile.service;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.cymevel.gmobile.R;
import com.cymevel.gmobile.activity.MyApplication;
import com.cymevel.gmobile.common.upgrader.Config;

public class MyEReciveBroadcast extends BroadcastReceiver {

    public static final String CHECK_GATEWAY = "com.check.GATWAY";
    public static final String DELETE_ACTION = "com.delete.DEVICE";
    public static final String UPGRADE_ACTION = "com.upgrade.broadCastFlag";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(UPGRADE_ACTION)) {
            // Each extra is read by its key, so the sender must use exactly "msg", "url" and
            // "vername".
            String msgUpgrade = intent.getStringExtra("msg");
            final String server_chk_url = intent.getStringExtra("url");
            final String newVerName = intent.getStringExtra("vername");
            doNewVersionUpdate(context, msgUpgrade, server_chk_url, newVerName);
        }
    }

    private void doNewVersionUpdate(final Context context, String msgUpgrade, final String server_chk_url, final String newVerName) {
        Config.getVerCode(MyApplication.getAppContext());
        MyApplication.getMyApplication().getVerName();
        // The dialog is built on the application context, not the receiver's context, because the
        // receiver has no activity window to attach to.
        Dialog dialog = new AlertDialog.Builder(MyApplication.getAppContext())
                .setCancelable(false)          // 阻止按返回键退出
                .setTitle(MyApplication.getAppContext().getResources().getString(
                        R.string.w_t_splash_title_upgrade) + " " + newVerName)  // 标题
                .setMessage(msgUpgrade)         // 内容
                .setPositiveButton(MyApplication.getAppContext().getString(R.string.g_yes),// 确定按钮
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(MyApplication.getMyApplication(), UpdateService.class);
                                // The file name is appended directly to the URL extra, so the URL
                                // must end with a slash. For example, a value ending in "/dir/"
                                // gives ".../dir/MyE_for_android.apk".
                                intent.putExtra("downloadURL", server_chk_url + "MyE_for_android.apk");
                                intent.putExtra("targetVersion", newVerName);
                                intent.putExtra("type", 1);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                MyApplication.getMyApplication().startService(intent);
                                dialog.dismiss();
                            }
                        })
                .setNegativeButton(MyApplication.getAppContext().getString(R.string.w_b_splash_remind),// 稍后更新按钮
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        })
                .create();
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes the search key so it cannot act on the dialog. The back
                // key is already blocked by setCancelable(false).
                if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                    return true;
                }
                return false;
            }
        });

        // This must happen before show(). A dialog on the application context has no activity
        // window token, so it is given a system alert window type instead.
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);

        // 显示对话框
        dialog.show();
    }
}
