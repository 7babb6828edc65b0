package com.cymevel.gmobile.ipcamera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import com.cymevel.gmobile.R;
import com.cymevel.gmobile.actionbar.ActionBar;
import com.cymevel.gmobile.activity.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import vstc2.nativecaller.NativeCaller;

/**
 * Live picture of an online camera ("cameraid", "camera_name", "stream_type" extras). Frames come
 * from the P2P library through BridgeService as YUV 4:2:0. On leaving, the last frame is saved as
 * DCIM/Camera/&lt;did&gt;.jpg on external storage and the result is 2 with the "did" extra, which is
 * where and how IpCameraFragment picks up the camera's last picture.
 */
public class PlayActivitySport extends BaseActivity implements BridgeService.PlayInterface {
	private static final String TAG = "PlayActivitySport";
	/** The folder IpCameraFragment reads the last picture from. */
	private static final String PIC_PATH = "/DCIM/Camera";
	private static final int FRAME = 1;
	private static final int DISCONNECTED = 2;

	private ActionBar actionBar;
	private ImageView img_play;
	private String strDID;
	/**
	 * Written on the library's thread and read on the main thread (handler, finish), hence
	 * volatile.
	 */
	private volatile Bitmap lastBitmap = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ipcamera_play);
		_context = this;
		strDID = getIntent().getStringExtra("cameraid");
		actionBar = (ActionBar) findViewById(R.id.gd_action_bar);
		actionBar.setIcon(R.drawable.left_menu_video);
		actionBar.setTitle(getIntent().getStringExtra("camera_name"));
		actionBar.setOnActionBarListener(onActionBarLis);
		img_play = (ImageView) findViewById(R.id.img_play);

		BridgeService.setPlayInterface(this);
		// The play listener is registered before the stream starts, so the first frames are not
		// dropped. stream_type defaults to 3 when the extra is absent.
		NativeCaller.StartPPPPLivestream(strDID, getIntent().getIntExtra("stream_type", 3));
	}

	@Override
	public void callBackVideoData(String did, byte[] yuv, int len, int width, int height) {
		if (strDID.equals(did)) {
			// The conversion runs on the library's thread; the main thread only sets the bitmap.
			// Queued FRAME messages each show whatever frame is newest.
			lastBitmap = yuvToBitmap(yuv, width, height);
			mHandler.sendEmptyMessage(FRAME);
		}
	}

	@Override
	public void callBackPPPPMsgNotifyData(String did, int type, int param) {
		// Any connection status other than online (2) ends the picture.
		if (strDID.equals(did) && type == 0 && param != 2) {
			mHandler.sendEmptyMessage(DISCONNECTED);
		}
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FRAME:
				img_play.setImageBitmap(lastBitmap);
				break;
			case DISCONNECTED:
				showToast(R.string.ipcamera_play_disconnected);
				finish();
				break;
			}
		}
	};

	@Override
	public void finish() {
		// Every way out passes here: the action bar, a disconnection, and the back key, which
		// calls finish(). All of them save the picture and set the result.
		NativeCaller.StopPPPPLivestream(strDID);
		BridgeService.setPlayInterface(null);
		saveLastPicture();
		Intent data = new Intent();
		data.putExtra("did", strDID);
		setResult(2, data);
		super.finish();
	}

	private void saveLastPicture() {
		Bitmap bmp = lastBitmap;
		// No frame arrived, so nothing is written and any earlier picture of this camera stays.
		if (bmp == null) {
			return;
		}
		File dir = new File(Environment.getExternalStorageDirectory(), PIC_PATH);
		dir.mkdirs();
		try {
			// One file per camera, named by did; a later save overwrites it.
			FileOutputStream out = new FileOutputStream(new File(dir, strDID + ".jpg"));
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			Log.i(TAG, "saveLastPicture() error", e);
		}
	}

	/** YUV 4:2:0 planar (Y, then U and V at half width and height) to a bitmap (BT.601). */
	private static Bitmap yuvToBitmap(byte[] yuv, int width, int height) {
		// Width and height are taken as even. Example: 640x480 gives Y at 0, U at 307200 and V at
		// 384000, so the frame is 460800 bytes (w*h*3/2).
		int[] argb = new int[width * height];
		int uOffset = width * height;
		int vOffset = uOffset + uOffset / 4;
		for (int j = 0; j < height; j++) {
			for (int i = 0; i < width; i++) {
				int y = yuv[j * width + i] & 0xff;
				// One chroma sample covers a 2x2 block. Example: pixel i=5, j=3 at width 640 uses
				// sample 1*320+2 = 322.
				int c = (j / 2) * (width / 2) + i / 2;
				int u = (yuv[uOffset + c] & 0xff) - 128;
				int v = (yuv[vOffset + c] & 0xff) - 128;
				// The coefficients are scaled by 1024: 1436≈1.402, 352≈0.344, 731≈0.714,
				// 1815≈1.772. Shifts bind looser than * and +, so whole products and sums are
				// shifted.
				int r = clamp(y + (1436 * v >> 10));
				int g = clamp(y - (352 * u + 731 * v >> 10));
				int b = clamp(y + (1815 * u >> 10));
				// Alpha is always 0xff (opaque).
				argb[j * width + i] = 0xff000000 | (r << 16) | (g << 8) | b;
			}
		}
		return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
	}

	private static int clamp(int c) {
		return c < 0 ? 0 : (c > 255 ? 255 : c);
	}

	ActionBar.OnActionBarListener onActionBarLis = new ActionBar.OnActionBarListener() {
		@Override
		public void onActionBarItemClicked(int position) {
			if (position == -1) {
				finish();
			}
		}
	};
}
