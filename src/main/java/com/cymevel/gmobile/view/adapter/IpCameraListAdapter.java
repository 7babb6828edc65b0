package com.cymevel.gmobile.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cymevel.gmobile.R;
import com.cymevel.gmobile.ipcamera.bean.CameraParamsBean;
import com.cymevel.gmobile.ipcamera.utils.DataBaseHelper;
import com.cymevel.gmobile.model.GlobalModels;

import java.util.ArrayList;

/**
 * The camera list: each row shows the last picture, the name, the UID and the connection status,
 * and a settings button (id imgBtnPPPPSetting, tagged with the row position). Cameras are looked up
 * by UID without case.
 */
public class IpCameraListAdapter extends BaseAdapter {

	private Context _context;
	/**
	 * Starts empty so getCount works before setmData is called.
	 */
	private ArrayList<CameraParamsBean> mData = new ArrayList<CameraParamsBean>();
	private OnClickListener _onClickListener;

	public IpCameraListAdapter(Context context) {
		_context = context;
	}

	/** The adapter shows this list itself, not a copy. */
	public void setmData(ArrayList<CameraParamsBean> mData) {
		// Must not be null; getCount and the lookups use it directly.
		this.mData = mData;
	}

	public void set_onClickListener(OnClickListener _onClickListener) {
		this._onClickListener = _onClickListener;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public CameraParamsBean getOnItem(int position) {
		return mData.get(position);
	}

	private CameraParamsBean findCamera(String did) {
		for (CameraParamsBean bean : mData) {
			// Every listed camera needs a non-null UID; the match ignores case.
			if (bean.getDid().equalsIgnoreCase(did)) {
				return bean;
			}
		}
		return null;
	}

	/**
	 * Adds a camera not yet in the list; false if its UID is there already.
	 */
	public synchronized boolean AddCamera(int dataId, String name, String did,
			String user, String pwd) {
		// A UID already listed, in any case, is refused rather than added twice.
		if (findCamera(did) != null) {
			return false;
		}
		CameraParamsBean bean = new CameraParamsBean();
		bean.setDataId(dataId);
		bean.setName(name);
		bean.setDid(did);
		bean.setUser(user);
		bean.setPwd(pwd);
		// The list does not redraw by itself; notifyDataSetChanged must follow.
		mData.add(bean);
		return true;
	}

	public synchronized boolean UpdataCameraStatus(String did, int status) {
		CameraParamsBean bean = findCamera(did);
		if (bean == null) {
			return false;
		}
		bean.setStatus(status);
		return true;
	}

	public synchronized void UpdataCameraType(String did, int mode) {
		CameraParamsBean bean = findCamera(did);
		if (bean != null) {
			bean.setMode(mode);
		}
	}

	/**
	 * Changes the listed camera oldDid; false if it is not listed.
	 */
	public synchronized boolean UpdateCamera(String oldDid, String name, String did,
			String user, String pwd) {
		CameraParamsBean bean = findCamera(oldDid);
		if (bean == null) {
			return false;
		}
		bean.setName(name);
		// From here on the camera is found only by its new UID.
		bean.setDid(did);
		bean.setUser(user);
		bean.setPwd(pwd);
		return true;
	}

	/**
	 * Changes the phone's stored copy (DataBaseHelper) of the camera oldDid; false if none was
	 * stored.
	 */
	public boolean modifyCamera(String oldDid, String did, String name, String user, String pwd) {
		// Only the stored copy changes; the listed camera is left as it is.
		return DataBaseHelper.getInstance(_context).updateCamera(oldDid, did, name, user, pwd);
	}

	/**
	 * Keeps bmp as the camera's last picture; false if there is no picture or no such camera.
	 */
	public synchronized boolean UpdateCameraImage(String did, Bitmap bmp) {
		CameraParamsBean bean = findCamera(did);
		if (bean == null || bmp == null) {
			return false;
		}
		bean.setBmp(bmp);
		return true;
	}

	public synchronized void delCamera(String did) {
		// Walks backwards so a removal does not skip the element after it; every camera with this
		// UID is removed.
		for (int i = mData.size() - 1; i >= 0; i--) {
			if (mData.get(i).getDid().equalsIgnoreCase(did)) {
				mData.remove(i);
			}
		}
	}

	/**
	 * Broadcasts every camera's status, as IpCameraFragment does when a status changes.
	 */
	public void sendCameraStatus() {
		// Loops over a copy because this method does not hold the lock that the changing methods
		// take.
		for (CameraParamsBean bean : new ArrayList<CameraParamsBean>(mData)) {
			// One broadcast per camera, carrying its UID and its status.
			Intent intent = new Intent("camera_status_change");
			intent.putExtra("cameraid", bean.getDid());
			intent.putExtra("pppp_status", bean.getStatus());
			_context.sendBroadcast(intent);
		}
	}

	/**
	 * The camera's administrator account is user3/pwd3: the listed camera has authority when it
	 * logs in with that account.
	 */
	public synchronized void upadeUserAuthority(String did, String user3, String pwd3) {
		CameraParamsBean bean = findCamera(did);
		if (bean != null) {
			// Authority only when both user and password match; a null user3 or pwd3 gives none.
			bean.setAuthority(user3 != null && user3.equals(bean.getUser())
					&& pwd3 != null && pwd3.equals(bean.getPwd()));
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = newRow(holder);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		CameraParamsBean bean = mData.get(position);
		if (bean.getBmp() != null) {
			holder.img_picture.setImageBitmap(bean.getBmp());
		} else {
			holder.img_picture.setImageResource(R.drawable.left_menu_video);
		}
		holder.txt_name.setText(bean.getName());
		holder.txt_did.setText(bean.getDid());
		String[] statusNames = _context.getResources().getStringArray(R.array.ipcamera_status);
		int status = bean.getStatus();
		// The status indexes the ipcamera_status array; a negative or too large value shows the
		// unknown text.
		if (status >= 0 && status < statusNames.length) {
			holder.txt_status.setText(statusNames[status]);
		} else {
			holder.txt_status.setText(R.string.ipcamera_status_unknown);
		}
		// The position is set again on every bind because rows are reused; the shared listener
		// reads it to know which camera was tapped.
		holder.btn_setting.setTag(position);
		holder.btn_setting.setOnClickListener(_onClickListener);
		return convertView;
	}

	/** Builds one row: picture, then name / UID / status, then the settings button. */
	private View newRow(ViewHolder holder) {
		int pad = GlobalModels.dip2px(_context, 8);
		LinearLayout row = new LinearLayout(_context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setPadding(pad, pad, pad, pad);

		holder.img_picture = new ImageView(_context);
		holder.img_picture.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// Fixed picture box; CENTER_CROP fills it and cuts off the picture's edges.
		row.addView(holder.img_picture, new LinearLayout.LayoutParams(
				GlobalModels.dip2px(_context, 96), GlobalModels.dip2px(_context, 72)));

		LinearLayout texts = new LinearLayout(_context);
		texts.setOrientation(LinearLayout.VERTICAL);
		texts.setPadding(pad, 0, pad, 0);
		holder.txt_name = new TextView(_context);
		holder.txt_name.setTextSize(18);
		holder.txt_did = new TextView(_context);
		holder.txt_status = new TextView(_context);
		texts.addView(holder.txt_name);
		texts.addView(holder.txt_did);
		texts.addView(holder.txt_status);
		row.addView(texts, new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1));

		holder.btn_setting = new ImageButton(_context);
		holder.btn_setting.setId(R.id.imgBtnPPPPSetting);
		holder.btn_setting.setImageResource(R.drawable.action_bar_settings);
		// Colour 0 is fully transparent, so only the icon shows.
		holder.btn_setting.setBackgroundColor(0);
		// A focusable button in a row would take the row's clicks from the list.
		holder.btn_setting.setFocusable(false);
		row.addView(holder.btn_setting);
		return row;
	}

	class ViewHolder {
		ImageView img_picture;
		TextView txt_name;
		TextView txt_did;
		TextView txt_status;
		ImageButton btn_setting;
	}
}
