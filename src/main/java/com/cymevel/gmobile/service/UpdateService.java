package com.cymevel.gmobile.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.cymevel.gmobile.R;
import com.cymevel.gmobile.activity.MyApplication;
import com.cymevel.gmobile.common.communication.ReqParamMap;
import com.cymevel.gmobile.common.log.LogUtil;
import com.cymevel.gmobile.common.upgrader.Config;
import com.cymevel.gmobile.model.GlobalModels;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's upgrader. Intent extra "type":
 * 2 asks the configured server for its latest version (CHECK_VERSION_PATH; reply
 * {"verCode":int,"verName":String,"msg":String}) and, when verCode is above this install's, sends
 * the MyEReciveBroadcast.UPGRADE_ACTION broadcast with "msg", "vername" and "url" (the server's
 * root, under which MyEReciveBroadcast names the package file);
 * 1 downloads the file at "downloadURL" ("targetVersion" is its version) into the app's external
 * files directory.
 */
public class UpdateService extends Service {

	/** Path of the version check under the configured server. */
	private static final String CHECK_VERSION_PATH = "/check_version";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		// A missing extra gives 0, which falls through to stopSelf below.
		int type = intent.getIntExtra("type", 0);
		if (type == 2) {
			checkVersion(startId);
		} else if (type == 1) {
			download(intent.getStringExtra("downloadURL"),
					intent.getStringExtra("targetVersion"), startId);
		} else {
			// stopSelf(startId) stops the service only if no later start has arrived, so a newer
			// request keeps running.
			stopSelf(startId);
		}
		// Not sticky: a killed service is not restarted with a null intent, which getIntExtra here
		// could not handle.
		return START_NOT_STICKY;
	}

	private void checkVersion(final int startId) {
		// Created on the thread running onStartCommand, the main thread, so handleMessage runs
		// there too.
		Handler checkHandler = new Handler() {
			public void handleMessage(Message msg) {
				// A failed check (what 0) is dropped quietly: it runs in the background.
				if (msg.what == 2) {
					String data = msg.getData().getString("ReceiveMessage");
					try {
						JSONObject json = new JSONObject(data);
						int verCode = GlobalModels.getFromJsonInt(json, "verCode");
						// Only a strictly higher code is offered; an equal or lower one ends the
						// check quietly.
						if (verCode > Config.getVerCode(UpdateService.this)) {
							Intent upgrade = new Intent(MyEReciveBroadcast.UPGRADE_ACTION);
							// Limited to this app, so the receiver declared in its manifest gets it.
							upgrade.setPackage(getPackageName());
							upgrade.putExtra("msg", GlobalModels.getFromJsonString(json, "msg"));
							upgrade.putExtra("vername", GlobalModels.getFromJsonString(json, "verName"));
							upgrade.putExtra("url", "http://" + GlobalModels.server_address + ":"
									+ GlobalModels.server_port + "/");
							sendBroadcast(upgrade);
						}
					} catch (JSONException e) {
						Log.i("UpdateService", "transferFormJson() error", e);
					}
				}
				// Reached on every outcome, including bad JSON and no update.
				stopSelf(startId);
			}
		};
		GlobalModels.getHandler(this).sendAndReceiveMessageAsynchronous(new ReqParamMap(),
				CHECK_VERSION_PATH, checkHandler, 2);
	}

	private void download(final String downloadURL, final String targetVersion, final int startId) {
		final Handler resultHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					Toast.makeText(UpdateService.this, getString(R.string.toast_upgrade_downloaded,
							targetVersion, (String) msg.obj), Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(UpdateService.this, R.string.toast_upgrade_download_fail,
							Toast.LENGTH_SHORT).show();
				}
				stopSelf(startId);
			}
		};
		// Network work must stay off the main thread; the result goes back through resultHandler.
		MyApplication.getMyApplication().tpoole.execute(new Runnable() {
			@Override
			public void run() {
				Message msg = resultHandler.obtainMessage();
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(downloadURL).openConnection();
					File file = new File(getExternalFilesDir(null),
							downloadURL.substring(downloadURL.lastIndexOf('/') + 1));
					// Any reply other than 200 counts as failure and writes no file.
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						InputStream in = conn.getInputStream();
						FileOutputStream out = new FileOutputStream(file);
						byte[] buffer = new byte[4096];
						int n;
						while ((n = in.read(buffer)) != -1) {
							out.write(buffer, 0, n);
						}
						out.close();
						in.close();
						msg.what = 1;
						msg.obj = file.getPath();
					} else {
						msg.what = 0;
					}
					conn.disconnect();
				} catch (IOException e) {
					LogUtil.error("UpdateService", "download error", e);
					msg.what = 0;
				}
				// Sent once whether the download worked or not; resultHandler then stops this
				// start.
				msg.sendToTarget();
			}
		});
	}
}
