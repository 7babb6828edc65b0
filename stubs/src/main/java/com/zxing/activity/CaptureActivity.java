/*
 * Stand-in for com.zxing.activity.CaptureActivity, the camera QR/bar code scanner screen of the
 * zxing-based scanner module the app bundled, which no registry serves; written for this app.
 * The camera is a device, so a picture stands in for the camera frame: the file named by the
 * intent extra "frame", else <external files dir, or files dir>/capture.png. It is decoded with
 * zxing core.
 */
package com.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Decodes the code in the frame picture and finishes: RESULT_OK with the text in the "result"
 * extra when a code is found, RESULT_CANCELED otherwise.
 */
public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String path = getIntent().getStringExtra("frame");
		if (path == null) {
			File dir = getExternalFilesDir(null);
			if (dir == null) {
				dir = getFilesDir();
			}
			path = new File(dir, "capture.png").getPath();
		}
		String text = decode(path);
		if (text != null) {
			Intent resultIntent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("result", text);
			resultIntent.putExtras(bundle);
			setResult(RESULT_OK, resultIntent);
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	/** The decoded text, or null when the picture is missing or holds no readable code. */
	private String decode(String path) {
		Bitmap bitmap = null;
		try {
			FileInputStream in = new FileInputStream(path);
			try {
				bitmap = BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			Log.i("CaptureActivity", e.toString());
		}
		if (bitmap == null) {
			Log.i("CaptureActivity", "no frame picture at " + path);
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(width, height, pixels)));
		try {
			return new MultiFormatReader().decode(binaryBitmap).getText();
		} catch (ReaderException e) {
			Log.i("CaptureActivity", "no code found in " + path);
			return null;
		}
	}
}
