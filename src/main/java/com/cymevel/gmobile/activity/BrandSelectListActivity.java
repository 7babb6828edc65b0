/*
 * Lets the user pick a brand from one of two lists, GlobalModels.sysBrandList or
 * GlobalModels.userBrandList, shown as two ViewPager pages. The choice goes back to the caller as
 * brand and default model ids and names through setResult(20, ...), and the activity then
 * finishes. Brands with no studied models open ACEditCustomBrandActivity instead of returning. A
 * separate auto-match dialog sends a begin request, then polls a find URL about once a second
 * through matchHandler while waitcount counts down from 25, and ends in a pickable result list, a
 * failure, a timeout or a cancel request; matchStatus records which step is current, and the
 * dialog's positive button reads it. The brand lists are read again from GlobalModels on resume,
 * on a BRAND_FIND_ACTION broadcast and on a RESULT_OK activity result.
 */
package com.cymevel.gmobile.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.cymevel.gmobile.R;
import com.cymevel.gmobile.actionbar.ActionBar;
import com.cymevel.gmobile.common.communication.ReqParamMap;
import com.cymevel.gmobile.model.ACBrand;
import com.cymevel.gmobile.model.ACDevices;
import com.cymevel.gmobile.model.AutoMatchBean;
import com.cymevel.gmobile.model.GlobalModels;
import com.cymevel.gmobile.util.HttpURLTools;
import com.cymevel.gmobile.util.StringCookieRequest;
import com.cymevel.gmobile.util.TransferFormJsonUtil;
import com.cymevel.gmobile.util.VolleyErrerUtil;
import com.cymevel.gmobile.view.MyCustomDialog;
import com.cymevel.gmobile.view.dialog.BrandModelEditDialog;
import com.cymevel.gmobile.view.dialog.base.DialogListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrandSelectListActivity extends BaseActivity {

	/**
	 * Broadcast action that makes BrandListReceiver re-read both brand lists from GlobalModels and
	 * redraw them; the receiver is registered in initView and unregistered in onDestroy.
	 */
	public static final String BRAND_FIND_ACTION = "brand.find.ACTION";
	
	private BrandListReceiver receiver;
	private LayoutInflater mInflater;
	private ViewPager mSelectViewPager;
	private MyViewPagerAdapter myViewPagerAdapter;
	private List<View> mViews;
	private ImageView imageView;
	/**
	 * bmpW is the pixel width of the tab cursor bitmap, offset is the margin that centres it in
	 * half the screen, and currIndex is the page the next cursor animation starts from.
	 */
	private int bmpW;
	private int offset = 0;
	private int currIndex = 0;
	private TextView mBrandTxt;
	private TextView mCustomBrandTxt;
	private ListView mBrandLv;
	private ListView mCustomBrandLv;
	private BrandsAdapter bAdapter;
	private BrandsCustomAdapter mBCustomAdapter;
	private List<ACBrand> mAcBrands;
	private List<ACBrand> mAcCustomBrands;
	private TextView mNotFindBrandTxt;
	private TextView mDontNoBrandTxt;
	/**
	 * Seeded from the "select" extra with default -1; each brand adapter shows the check image
	 * only on the row whose id equals this value.
	 */
	private int currentSelectedBrandId = -1;
	private ACDevices _device;
	/**
	 * Chooses the first page shown (true gives page 0, the system list; false gives page 1, the
	 * custom list) and is set again to match the list a returned choice came from.
	 */
	private boolean issys=true;
	/**
	 * The positive button in the auto-match dialog branches on this value. recivedecodeMatch sets
	 * 1, matchSuccess sets 2, matchFail or a begin error sets 3, scannerMatchCancle sets 4, and a
	 * successful cancel response sets 0.
	 */
	private int matchStatus=0;//0:未匹配， 1：匹配中，2：匹配成功，3：匹配失败 ,4:匹配取消中 
	private Button positiveBtn;
	private TextView statusViewTxt;
	private ImageView autoMatchShowImg;
	private ProgressBar autoPb;
	/**
	 * Number of polls left. beginScannerMatch resets it to 25 and every handler tick lowers it by
	 * one after queuing a poll, so a find response with result 2 that arrives once it reaches 0
	 * ends the match as a timeout, about 26 polls after the first.
	 */
	int waitcount =25;//25秒
	private Handler matchHandler = new Handler() {
		// Message what 1 is the delayed poll tick that findMatch schedules; matchFail,
		// scannerMatchCancle and matchTimeOut remove pending ticks so that no further polls run.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				scannerMatch();
				waitcount--;
				break;

			default:
				break;
			}
		}
	};
	private MyCustomDialog mAutoMatchDialog;
	private RequestQueue mRequestQueue;
	/**
	 * Filled by matchSuccess and shared by the AutoMatchBrand adapter and setSelected, so a row
	 * position in the result list is an index into this list.
	 */
	ArrayList<AutoMatchBean> matchList=new ArrayList<AutoMatchBean>();
	private ListView resutlList;
	private AutoMatchBrand mAutoMatchBrandAdapter;
	/**
	 * The match the user tapped; confirmMatch reads it, and a null value makes the positive button
	 * ask for a selection.
	 */
	private AutoMatchBean selectedMatchbean;
	/**
	 * The "not found" link opens the add-brand dialog and the "don't know" link opens the
	 * auto-match dialog.
	 */
	View.OnClickListener onclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.not_find_brand:
				addBrandModel();
				break;
			case R.id.dont_no_brand:
				autoMatch();
				break;
			default:
				break;
			}

		}
	};
	private ActionBar actionBar;
	private TextView mBackLoading;
	private int currSelDeviceID = -1;
	/**
	 * One bundle reused by every addBrandModel call; each call overwrites its keys before the
	 * dialog is shown.
	 */
	Bundle _bundle = new Bundle();
	/**
	 * Callback from BrandModelEditDialog. Only a bundle whose "action" is 1 does anything: it
	 * reloads the model list and opens the study screen with request code 1, and onActivityResult
	 * handles that screen's result.
	 */
	DialogListener dialogListener = new DialogListener() {

		public void refreshUI() {
		}

		@Override
		public void refreshUI(Bundle bundle) {
			int _action = bundle.getInt("action");
			if (_action == 1) {
				// addbrand go study page
				SendHttpRequest(0);
				// SendHttpRequest answers asynchronously through myHandler, so the study screen
				// opens without waiting for the reloaded model list.
				Intent intcusi = new Intent(BrandSelectListActivity.this,
						ACEditStudyInsListActivity.class);
				intcusi.putExtra("currSelDeviceID", currSelDeviceID);
				intcusi.putExtra("modelID", bundle.getInt("modelID"));
				intcusi.putExtra("modelName", bundle.getString("modelName"));
				intcusi.putExtra("brandID", bundle.getInt("brandID"));
				intcusi.putExtra("brandName", bundle.getString("brandName"));
				intcusi.putExtra("action", 1);// 是否添加品牌跳转过去
				Bundle bundled = new Bundle();
				bundled.putParcelable("device", _device);
				intcusi.putExtras(bundled);
				startActivityForResult(intcusi, 1);

			}
		}
	};

	/**
	 * Handles replies to SendHttpRequest. If ResultCheck fails, only the progress dialog closes.
	 * Any exception while parsing is logged and leaves result at -1, so nothing is loaded. For
	 * what 4 with result 1 the data is loaded into sysBrandList; the adapters here are not
	 * notified, and the new list shows after the next getAcBrand.
	 */
	public Handler myHandler = new Handler() {

		public void handleMessage(Message msg) {
			if (!GlobalModels.ResultCheck(_context, msg)) {
				stopProgressDialog();
				return;
			}
			String data = msg.getData().getString("ReceiveMessage");
			int result = -1;

			JSONObject messageJson;
			try {
				messageJson = new JSONObject(data);
				result = GlobalModels.getFromJsonInt(messageJson, "result");

			} catch (Exception e) {
				Log.i("IR_INS_SAVE", "transferFormJson() error", e);
			}
			switch (msg.what) {
			case 4:{//获取厂商名称品牌id集合
				if (result == 1) {
					GlobalModels.sysBrandList.transferFormJson1(data);}
				}

				break;
		
			default:
				break;
			}

			stopProgressDialog();
			super.handleMessage(msg);
		}

	};
	/**
	 * Only position -1 is handled: it returns result code 1 with extra "result" = "1" and closes
	 * the screen.
	 */
	ActionBar.OnActionBarListener onActionBarLis = new ActionBar.OnActionBarListener() {
		@Override
		public void onActionBarItemClicked(int position) {
			if (position == -1) {
				Intent intent = new Intent(); // 组建一个空意图对象
				// 往意图对象里面存入数据
				intent.putExtra("result", "1");
				setResult(1, intent);
				finish();
			}
		}
	};

	/**
	 * The extras are read before initView because initViewPager uses issys to pick the first page.
	 * getExtras() must not be null and must carry the "device" Parcelable, because every
	 * auto-match request reads _device.gettId().
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.brand_select_list_activity);
		_context = this;
		actionBar = (ActionBar) this.findViewById(R.id.gd_action_bar);
		actionBar.setIcon(R.drawable.action_bar_smartup);
		actionBar.setOnActionBarListener(onActionBarLis);
		actionBar.setTitle("选择品牌");
		currentSelectedBrandId = getIntent().getIntExtra("select", -1);
		issys=getIntent().getBooleanExtra("issys", true);
		currSelDeviceID = getIntent().getIntExtra("_did", -1);
		_device = getIntent().getExtras().getParcelable("device");
		// initView has to run first: it creates mBrandLv and mCustomBrandLv, which initData then
		// gives adapters and click listeners.
		initView();// 加载资源
		initData();
	}

	private void initData() {
		mNotFindBrandTxt = (TextView) this.findViewById(R.id.not_find_brand);
		mNotFindBrandTxt.setOnClickListener(onclick);
		mDontNoBrandTxt = (TextView) this.findViewById(R.id.dont_no_brand);
		mDontNoBrandTxt.setOnClickListener(onclick);
		mBackLoading = (TextView) this.findViewById(R.id.back_loading);
		bAdapter = new BrandsAdapter();
		mBrandLv.setAdapter(bAdapter);
		mBrandLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A brand whose studied-model count is zero or less cannot be returned. It opens
				// ACEditCustomBrandActivity with "sbrandid" through plain startActivity, and the
				// lists are read again in onResume when the user comes back.
				if (mAcBrands.get(position).getModelStudyedCount() <= 0) {
					Intent i = new Intent(BrandSelectListActivity.this,
							ACEditCustomBrandActivity.class);
					i.putExtra("currSelDeviceID", currSelDeviceID);
					Bundle bundle = new Bundle();
					bundle.putParcelable("device", _device);
					i.putExtras(bundle);
					i.putExtra("sbrandid", mAcBrands.get(position).getId());
					BrandSelectListActivity.this.startActivity(i);
				} else {
					currentSelectedBrandId = mAcBrands.get(position).getId();
					// The first entry of getModulesId() becomes the default model, and its name
					// comes from sysModuleList.findById.
					int selectdefModelId = mAcBrands.get(position)
							.getModulesId().get(0);
					String selectdefModelName = GlobalModels.sysModuleList
							.findById(selectdefModelId).getName();
					bAdapter.notifyDataSetChanged();
					Intent intent = new Intent();
					issys = true;
					intent.putExtra("issys", true);
					intent.putExtra("brandid",
							currentSelectedBrandId);// 返回当前品牌ID
					intent.putExtra("brandname", mAcBrands.get(position).getName());
					intent.putExtra("modelid",
							selectdefModelId);// 返回初始模块ID
					intent.putExtra("modelname",
							selectdefModelName);
					// Result code 20 carries issys, brandid, brandname, modelid and modelname;
					// confirmMatch returns the same code and also sets "ismatch".
					setResult(20,
							intent);
					finish();
				}

			}
		});

		mBCustomAdapter = new BrandsCustomAdapter();
		mCustomBrandLv.setAdapter(mBCustomAdapter);
		mCustomBrandLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (mAcCustomBrands.get(position).getModelStudyedCount() <= 0) {
					Intent i = new Intent(BrandSelectListActivity.this, ACEditCustomBrandActivity.class);
					i.putExtra("currSelDeviceID", currSelDeviceID);
					Bundle bundle = new Bundle();
					bundle.putParcelable("device", _device);
					i.putExtras(bundle);
					i.putExtra("sbrandid", mAcCustomBrands.get(position).getId());
					BrandSelectListActivity.this.startActivity(i);
				} else {
					currentSelectedBrandId = mAcCustomBrands.get(position).getId();
					// For custom brands the default is the first studied model that
					// findFirstStudeyModelId finds among the brand's module ids; -1 means none was
					// found.
					int selectdefModelId = GlobalModels.userModuleList
							.findFirstStudeyModelId(mAcCustomBrands.get(
									position).getModulesId());
					String selectdefModelName;
					if (selectdefModelId != -1) {
						selectdefModelName = GlobalModels.userModuleList
								.findById(selectdefModelId).getName();
					} else {
						// With no studied model the caller gets modelid -1 and this placeholder as
						// the name.
						selectdefModelName = "未选择";
					}
					mBCustomAdapter.notifyDataSetChanged();
					Intent intent = new Intent();
					issys = false;
					intent.putExtra("issys", false);
					intent.putExtra("brandid", currentSelectedBrandId);// 返回当前品牌ID
					intent.putExtra("brandname", mAcCustomBrands.get(position).getName());
					intent.putExtra("modelid", selectdefModelId);// 返回初始模块ID
					intent.putExtra("modelname",selectdefModelName);
					setResult(20,
							intent);
					finish();
				}

			}
		});
		// Loads the list references; onResume, which follows onCreate, loads them again.
		getAcBrand();
	}

	/**
	 * Each call inflates a new dialog view and overwrites the widget fields that the match
	 * callbacks update. The dialog cannot be cancelled by back or outside taps, its positive
	 * button starts disabled, and the begin request is sent right after it is shown.
	 */
	public void showAutoMatchDialog(){
		MyCustomDialog.Builder mDialogBuilder = new MyCustomDialog.Builder(
				this);
		View view = getLayoutInflater().inflate(
				R.layout.brand_auto_match_dialog, null);
		autoPb = (ProgressBar) view.findViewById(R.id.auto_match_pb);
		autoPb.setVisibility(View.VISIBLE);
		statusViewTxt = (TextView) view.findViewById(R.id.status_txt);
		statusViewTxt.setText("正在初使化自动匹配...");
		autoMatchShowImg = (ImageView) view.findViewById(R.id.show_img);
		autoMatchShowImg.setVisibility(View.GONE);
		resutlList = (ListView) view.findViewById(R.id.match_result_lv);
		
		mDialogBuilder.setCanceleable(false);
		mDialogBuilder.setTitle("提示").setContentView(view)
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						scannerMatchCancle();
					}
				}).setPositiveButton("确认", new DialogInterface.OnClickListener() {

					// Branch order matters. While matchStatus is 0 or 1 and waitcount is above 20,
					// a hint appears; while status is 1 and polls remain, a wait message appears.
					// After a timeout, status is still 1 with waitcount 0, so the press falls to
					// the last branch and starts again; failure (3) does the same.
					public void onClick(DialogInterface dialog, int which) {

						if ((matchStatus == 0 || matchStatus == 1) && waitcount > 20) {
							Toast.makeText(_context, "拿遥控器对准伴侣收发头发送任意信号,开始匹配", Toast.LENGTH_SHORT).show();
						} else if (matchStatus == 1 && waitcount > 0) {
							Toast.makeText(_context, "正在匹配当中,请稍后...", Toast.LENGTH_SHORT).show();
						}
						//匹配成功确认按钮
						else if (matchStatus == 2 && selectedMatchbean == null) {
							Toast.makeText(_context, "请选择一个型号", Toast.LENGTH_SHORT).show();
						}
						else if (matchStatus == 2) {
							// The dialog is dismissed before confirmMatch finishes the activity.
							dialog.dismiss();
							confirmMatch();
						}
						//取消当中
						else if(matchStatus == 4){
							Toast.makeText(_context, "正在取消当中..", Toast.LENGTH_SHORT).show();
						}
						//未开始或者失败或者超时
						else {
							beginAutoMatch();
						}

					}
				});
		mAutoMatchDialog = mDialogBuilder.create();
		// The button is fetched from the builder after create() so that it can be disabled until a
		// success, failure, timeout or cancel response enables it.
		positiveBtn = mDialogBuilder.getPositiveButton();
		positiveBtn.setEnabled(false);
		mAutoMatchDialog.show();
		beginAutoMatch();
	
	}

	/**
	 * Runs once the user tapped a row in the result list; selectedMatchbean is null until
	 * setSelected runs and is cleared by cancel.
	 */
	private void confirmMatch() {
		 currentSelectedBrandId = selectedMatchbean.getBrandId();
		 String currentSelecteBrandName = selectedMatchbean.getBrand();
		int selectdefModelId = selectedMatchbean.getModuleId();
		String selectdefModelName = selectedMatchbean.getModule();
		Intent intent = new Intent();
		issys = true;
		intent.putExtra("issys", issys);
		intent.putExtra("brandid",
				currentSelectedBrandId);// 返回当前品牌ID
		intent.putExtra("brandname",
				currentSelecteBrandName);// 返回当前品牌NAME
		
		intent.putExtra("modelid", selectdefModelId);// 返回初始模块ID
		intent.putExtra("modelname", selectdefModelName);
		intent.putExtra("ismatch", true);// 是否自动匹配到的
		setResult(20,intent);
		finish();
		
	}

	/**
	 * The query URL is built with TId and sent as a POST. The filtered reply goes to
	 * recivedecodeMatch. On a network error the spinner is hidden and matchStatus becomes 3, but
	 * the positive button is not re-enabled here.
	 */
	private void beginAutoMatch() {
		autoPb.setVisibility(View.VISIBLE);
		ReqParamMap reqParaMap = new ReqParamMap();
		reqParaMap.put("TId",
				_device.gettId());
		String url = HttpURLTools.getURLForHttpGetRequest(reqParaMap, getResources().getString(R.string.URL_BEGIN_AUTO_MATCH_BRAND));
		RequestQueue requestQueue = getRequestQueue();
		StringCookieRequest sRequest = new StringCookieRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				String receiveMessage = TransferFormJsonUtil.FilterString(response);
				recivedecodeMatch(receiveMessage);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				autoPb.setVisibility(View.GONE);
				VolleyErrerUtil.decoceVolleyError(BrandSelectListActivity.this, error);
				stopProgressDialog();
				matchStatus = 3;
			}
		});

		sRequest.setShouldCache(true);
		requestQueue.add(sRequest);
		
	}

	/**
	 * matchStatus is set to 1 before parsing, so a failed parse or a result other than 1 turns it
	 * into 3 through matchFail; result 1 starts polling.
	 */
	private void recivedecodeMatch(String receiveMessage) {
		matchStatus = 1;//匹配中
		try {
			JSONObject json = new JSONObject(receiveMessage);
			if (json.getInt("result") == 1) {
				beginScannerMatch();
			} else {
				matchFail();
			}
		} catch (JSONException e) {
			matchFail();
		}
		
	}

	/**
	 * The first poll is sent at once; each later poll is scheduled by findMatch one second after a
	 * pending reply.
	 */
	private void beginScannerMatch() {
		statusViewTxt
		.setText("请拿遥控器对准空调伴侣发送一条指令\n后台会跟据指令自动进行型号匹配.");
		autoMatchShowImg.setVisibility(View.VISIBLE);
		positiveBtn.setEnabled(false);
		// Resetting here gives every new match a full 25-poll budget, including a restart after a
		// timeout.
		waitcount = 25;
		scannerMatch();

	}

	/**
	 * Each call sends one find request for the device's TId. The reply goes to findMatch. The
	 * error path only reports and stops the progress dialog, and schedules no further poll.
	 */
	private void scannerMatch() {
		autoPb.setVisibility(View.VISIBLE);
		ReqParamMap reqParaMap = new ReqParamMap();
		reqParaMap.put("TId",
				_device.gettId());
		String url = HttpURLTools.getURLForHttpGetRequest(reqParaMap, getResources().getString(R.string.URL_FIND_AUTO_MATCH_BRAND));
		RequestQueue requestQueue = getRequestQueue();
		StringCookieRequest sRequest = new StringCookieRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				String receiveMessage = TransferFormJsonUtil
						.FilterString(response);
				findMatch(receiveMessage);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				autoPb.setVisibility(View.GONE);
				VolleyErrerUtil.decoceVolleyError(
						BrandSelectListActivity.this, error);
				stopProgressDialog();
			}
		});

		sRequest.setShouldCache(true);
		requestQueue.add(sRequest);
		
	}

	/**
	 * Result 1 means matches are ready, result 2 means still waiting, and any other result or a
	 * parse error means failure.
	 */
	private void findMatch(String receiveMessage) {
		Log.i("TAG", "joy-brand-auto-message=" + receiveMessage);
		try {
			JSONObject json = new JSONObject(receiveMessage);
			int result = json.getInt("result");
			if (result == 1) {
				// Zeroing the counter before matchSuccess keeps the positive button from taking
				// the waiting branches.
				waitcount = 0;
				matchSuccess(receiveMessage);
			} else if (result == 2) {
				// Example: after 25 ticks waitcount is 0, so the next pending reply ends the match
				// as a timeout instead of scheduling tick 26.
				if(waitcount<=0){
					matchTimeOut();
				}else{
					statusViewTxt
					.setText("请拿遥控器对准空调伴侣发送一条指令\n后台会跟据指令自动进行型号匹配..");
					Log.e("TAG", "joy-match-请拿遥控器对准空调伴侣发-waitcount="+waitcount);
					autoPb.setVisibility(View.VISIBLE);
					autoMatchShowImg.setVisibility(View.VISIBLE);
					positiveBtn.setEnabled(false);
					// The next poll runs one second later on the main thread through matchHandler,
					// which also lowers waitcount.
					Message msg = matchHandler.obtainMessage();
					msg.what = 1;
					matchHandler.sendMessageDelayed(msg, 1000);
				}
			}else{
				matchFail();
			}

		} catch (JSONException e) {
			matchFail();
		}
		
	}

	/**
	 * Builds an AutoMatchBean from each element of "matchList", reading brandId, brand, moduleId,
	 * module, id and TId, then binds a new adapter and sets matchStatus to 2, even when the list
	 * is empty.
	 */
	private void matchSuccess(String receiveMessage) {
		autoPb.setVisibility(View.GONE);
		autoMatchShowImg.setVisibility(View.GONE);
		positiveBtn.setEnabled(true);
		statusViewTxt.setText("指令匹配成功\n下面是符合指令的几个型号,\n请选择一个进行下载.");
		try{
			JSONObject jsonobj =new JSONObject(receiveMessage);
			// Errors inside this block are swallowed. If "matchList" is missing, getJSONArray
			// throws before clear() and the previous matches stay; a bad element stops the loop,
			// and the beans read so far are kept.
			try{
			JSONArray jsonArray = jsonobj.getJSONArray("matchList");
			matchList.clear();

	        for (int i=0; i < jsonArray.length(); i++)
	        {
	        	JSONObject jo=jsonArray.getJSONObject(i);
	        	AutoMatchBean amb=new AutoMatchBean();
	        	amb.setBrandId(jo.getInt("brandId"));
	        	amb.setBrand(jo.getString("brand"));
	        	amb.setModuleId(jo.getInt("moduleId"));
	        	amb.setModule(jo.getString("module"));
	        	amb.setId(jo.getInt("id"));
	        	amb.setTId(jo.getString("TId"));
	        	matchList.add(amb);
	        }
			}catch(Exception ee){
			}
			// A new adapter and click listener are attached on every success, so row taps go to
			// setSelected with indexes into the refreshed matchList.
			mAutoMatchBrandAdapter=new AutoMatchBrand();
			resutlList.setAdapter(mAutoMatchBrandAdapter);
			resutlList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
						setSelected(position);
					}
				});
			matchStatus = 2;//匹配成功
        }catch (JSONException e) {
        	matchFail();
        }
		
	}
	/**
	 * Builds count sample beans whose numbers are made by joining strings. For i = 3, brandId is
	 * "10003" = 10003, moduleId is 20003 and id is "03" = 3; all beans share one TId.
	 */
	private ArrayList<AutoMatchBean> getSimulationData(int count){
		ArrayList<AutoMatchBean> matchList=new ArrayList<AutoMatchBean>();
		 for (int i=0; i < count; i++ ){
			 AutoMatchBean amb=new AutoMatchBean();
			 amb.setBrandId(Integer.valueOf("1000"+i));
	        	amb.setBrand("brand"+i);
	        	amb.setModuleId(Integer.valueOf("2000"+i));
	        	amb.setModule("Module"+i);
	        	amb.setId(Integer.valueOf("0"+i));
	        	amb.setTId("01-10-00-00-00-00-00-02");
	        	matchList.add(amb);
	        }
		return matchList;
	}
	/**
	 * Stops polling and enables the positive button; with matchStatus 3 the next press restarts
	 * through beginAutoMatch.
	 */
	private void matchFail() {
		statusViewTxt.setText("自动匹配失败!");
		autoPb.setVisibility(View.GONE);
		autoMatchShowImg.setVisibility(View.GONE);
		positiveBtn.setEnabled(true);
		waitcount = 0;
		matchHandler.removeMessages(1);
		matchStatus = 3;//匹配失败
	}
	private void matchCancel() {
		scannerMatchCancle();
		
	}
	/**
	 * Runs from the negative button. Status 4 makes the positive button show a wait message.
	 * Pending polls and the selection are cleared before the cancel request is sent.
	 */
	private void scannerMatchCancle() {
		matchStatus = 4;//取消匹配中
		statusViewTxt.setText("正在取消自动匹配。。");
		matchHandler.removeMessages(1);
		waitcount = 0;
		autoPb.setVisibility(View.VISIBLE);
		autoMatchShowImg.setVisibility(View.GONE);
		selectedMatchbean = null;
		
		ReqParamMap reqParaMap = new ReqParamMap();
		reqParaMap.put("TId",
				_device.gettId());
		String url = HttpURLTools.getURLForHttpGetRequest(reqParaMap, getResources().getString(R.string.URL_CANCEL_AC_AUTO_MATCH_BRAND));
		RequestQueue requestQueue = getRequestQueue();
		StringCookieRequest sRequest = new StringCookieRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// Only a successful cancel sets matchStatus back to 0. The error path dismisses
				// the dialog but leaves 4, and the next showAutoMatchDialog sets the status again
				// through beginAutoMatch.
				positiveBtn.setEnabled(true);
				matchHandler.removeMessages(1);
				matchStatus = 0;//取消匹配成功,可重新匹配
				mAutoMatchDialog.dismiss();
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				VolleyErrerUtil.decoceVolleyError(
						BrandSelectListActivity.this, error);
				stopProgressDialog();
				mAutoMatchDialog.dismiss();
			}
		});

		sRequest.setShouldCache(true);
		requestQueue.add(sRequest);
		
	}
		
	/**
	 * Relabels and enables the positive button. matchStatus stays 1 and waitcount is 0, so the
	 * next press falls to the restart branch.
	 */
	private void matchTimeOut(){
		statusViewTxt
		.setText("自动匹配超时.");
		autoPb.setVisibility(View.GONE);
		autoMatchShowImg.setVisibility(View.VISIBLE);
		positiveBtn.setText("重新匹配");
		positiveBtn.setEnabled(true);
		waitcount = 0;
		matchHandler.removeMessages(1);
	}
	private void autoMatch() {
		showAutoMatchDialog();
	}

	/**
	 * One Volley queue is created on first use and shared by the begin, find and cancel requests;
	 * onDestroy stops it.
	 */
	private RequestQueue getRequestQueue() {
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(this);
		}
		return mRequestQueue;
	}
			

	/**
	 * Re-reads the list references. The loading text is hidden only when the system list has
	 * entries; the adapters are not notified here.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		getAcBrand();// 获取数据
		if (mAcBrands != null && mAcBrands.size() > 0) {
			mBackLoading.setVisibility(View.GONE);
		}
	}

	/**
	 * The receiver is registered only when none exists yet, which pairs with the single unregister
	 * in onDestroy.
	 */
	private void initView() {
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initImageView();// 初始化滑块
		initViewPager();// 滑动初始化
		if (receiver == null) {
			receiver = new BrandListReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(BRAND_FIND_ACTION);
			registerReceiver(receiver, filter);
		}
	}

	/**
	 * Both pages are inflated once and kept in mViews. An offscreen limit of 2 covers both pages,
	 * so neither list view is destroyed while the user swipes.
	 */
	private void initViewPager() {
		mSelectViewPager = (ViewPager) this.findViewById(R.id.brand_vp);
		mBrandTxt = (TextView) this.findViewById(R.id.brand_txt);
		mCustomBrandTxt = (TextView) this.findViewById(R.id.custom_brand_txt);
		mBrandTxt.setOnClickListener(new MyOnClickListener(0));
		mCustomBrandTxt.setOnClickListener(new MyOnClickListener(1));
		mViews = new ArrayList<View>();
		View view1 = mInflater.inflate(R.layout.brand_list, null);
		mBrandLv = (ListView) view1.findViewById(R.id.brand_select_lv);
		
		View view2 = mInflater.inflate(R.layout.custom_brand_list, null);
		mCustomBrandLv = (ListView) view2.findViewById(R.id.custom_brand_select_lv);
		
		mViews.add(view1);
		mViews.add(view2);
		mSelectViewPager.setOffscreenPageLimit(2);
		myViewPagerAdapter = new MyViewPagerAdapter(mViews);
		mSelectViewPager.setAdapter(myViewPagerAdapter);
		mSelectViewPager.setCurrentItem(issys?0:1);
		draw_Point(issys?0:1);
		mSelectViewPager.setOnPageChangeListener(new MyOnPageChangeListener());

	}

	/**
	 * Tapping a tab header moves the pager to that page; the cursor and colours are then updated
	 * by onPageSelected.
	 */
	private class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			mSelectViewPager.setCurrentItem(index);

		}

	}

	/**
	 * Serves the fixed list of page views by position; each page object is its own view, which
	 * isViewFromObject relies on.
	 */
	public class MyViewPagerAdapter extends PagerAdapter {

		private List<View> mListViews;

		public MyViewPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mListViews.get(position));

		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			((ViewPager) container).addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		/**
		 * Returning POSITION_NONE makes notifyDataSetChanged on this adapter remove and
		 * instantiate the pages again.
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * Computed once, when the listener is built in initViewPager; that happens after
		 * initImageView has set offset and bmpW.
		 */
		int one = offset * 2 + bmpW;// 移动一页的偏移量,比如1->2,或者2->3
		int two = one * 2;// 移动两页的偏移量,比如1直接跳3

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/**
		 * The cursor always moves to the new page. Page 0 redraws the system brand adapter; page 1
		 * calls notifyDataSetChanged on the pager adapter, which re-adds its pages because of
		 * POSITION_NONE.
		 */
		@Override
		public void onPageSelected(int position) {
			draw_Point(position);
			switch (mSelectViewPager.getCurrentItem()) {
			case 0:
				bAdapter.notifyDataSetChanged();
				break;
			case 1:
				myViewPagerAdapter.notifyDataSetChanged();
				break;
			}
		}

	}

	private void initImageView() {
		imageView = (ImageView) findViewById(R.id.cursor_plug);
		bmpW = BitmapFactory.decodeResource(getResources(),
				R.drawable.viewpager_title_sel).getWidth();// 获取图片宽度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度
		LinearLayout.LayoutParams l_p_params = (LinearLayout.LayoutParams) imageView
				.getLayoutParams();
		// Example: on a 1080-pixel-wide screen with a 200-pixel bitmap, the cursor view is 538
		// wide and offset is (540 - 200) / 2 = 170.
		l_p_params.width = (screenW / 2) - 2;
		imageView.setLayoutParams(l_p_params);
		imageView.requestLayout();
		offset = (screenW / 2 - bmpW) / 2;// 计算偏移量
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		imageView.setImageMatrix(matrix);// 设置动画初始位置
	}

	// 指示器效果

	public void draw_Point(int index) {
		// one is the distance between pages: with offset 170 and bmpW 200 it is 540, so going from
		// page 0 to page 1 slides the cursor from x 0 to x 540. fillAfter keeps the cursor where
		// the animation ends.
		int one = offset * 2 + bmpW;
		Animation animation = new TranslateAnimation(currIndex * one, one
				* index, 0, 0);
		currIndex = index;
		animation.setFillAfter(true); // 停在运动结束时刻
		animation.setDuration(300);
		imageView.startAnimation(animation); // 开始移动

		int normalColor = 0xff231f20;
		int selectColor = 0xff33b5e5;

		// Both tabs are reset before one is highlighted; an index other than 0 or 1 leaves both in
		// the normal colour.
		mBrandTxt.setTextColor(normalColor);
		mCustomBrandTxt.setTextColor(normalColor);

		switch (index) {
		case 0:
			mBrandTxt.setTextColor(selectColor);
			break;
		case 1:
			mCustomBrandTxt.setTextColor(selectColor);
			break;
		}
	}
	
	/**
	 * Only the references are replaced; the adapters read these fields on each call, so the next
	 * notify or layout shows the new lists.
	 */
	private void getAcBrand() {
		mAcBrands = GlobalModels.sysBrandList.getAcBrandList();
		mAcCustomBrands = GlobalModels.userBrandList.getAcBrandList();

	}

	private void refreshList() {
		mBackLoading.setVisibility(View.GONE);
		bAdapter.notifyDataSetChanged();
		mBCustomAdapter.notifyDataSetChanged();
	}

	/**
	 * Rows for brands with no studied models get the do_not_study_item background and white text.
	 * Both branches set both colours because recycled row views keep the previous row's colours.
	 */
	class BrandsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mAcBrands == null ? 0 : mAcBrands.size();
		}

		@Override
		public Object getItem(int position) {
			return mAcBrands.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			ACBrand acbrand = mAcBrands.get(position);
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.brand_list_item, null);
				holder = new ViewHolder();
				holder.mbrandItemrl = (RelativeLayout) convertView
						.findViewById(R.id.brand_item_rl);
				holder.brandName = (TextView) convertView
						.findViewById(R.id.brand_name);
				holder.selectedImg = (ImageView) convertView
						.findViewById(R.id.is_selected_img);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (acbrand.getModelStudyedCount() <= 0) {
				holder.mbrandItemrl.setBackgroundColor(getResources().getColor(
						R.color.do_not_study_item));
				holder.brandName.setTextColor(getResources().getColor(
						R.color.white));
			} else {
				holder.mbrandItemrl.setBackgroundColor(getResources().getColor(
						R.color.white));
				holder.brandName.setTextColor(getResources().getColor(
						R.color.black));
			}
			holder.brandName.setText(acbrand.getName());
			holder.selectedImg
					.setVisibility(acbrand.getId() == (currentSelectedBrandId) ? View.VISIBLE
							: View.GONE);
			return convertView;
		}

	}
	
	/**
	 * Same rules as BrandsAdapter, but over the custom brand list; the check image follows the
	 * same currentSelectedBrandId.
	 */
	class BrandsCustomAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mAcCustomBrands == null ? 0 : mAcCustomBrands.size();
		}

		@Override
		public Object getItem(int position) {
			return mAcCustomBrands.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			ACBrand acbrand = mAcCustomBrands.get(position);
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.brand_list_item, null);
				holder = new ViewHolder();
				holder.mbrandItemrl = (RelativeLayout) convertView
						.findViewById(R.id.brand_item_rl);
				holder.brandName = (TextView) convertView
						.findViewById(R.id.brand_name);
				holder.selectedImg = (ImageView) convertView
						.findViewById(R.id.is_selected_img);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (acbrand.getModelStudyedCount() <= 0) {
				holder.mbrandItemrl.setBackgroundColor(getResources().getColor(
						R.color.do_not_study_item));
				holder.brandName.setTextColor(getResources().getColor(
						R.color.white));
			} else {
				holder.mbrandItemrl.setBackgroundColor(getResources().getColor(
						R.color.white));
				holder.brandName.setTextColor(getResources().getColor(
						R.color.black));
			}
			holder.brandName.setText(acbrand.getName());
			holder.selectedImg
					.setVisibility(acbrand.getId() == (currentSelectedBrandId) ? View.VISIBLE
							: View.GONE);
			return convertView;
		}

	}

	private class ViewHolder {
		public TextView brandName;
		public RelativeLayout mbrandItemrl;
		public ImageView selectedImg;
	}

	/**
	 * Opens the add-brand dialog with brand and model ids of 0 and action 0; dialogListener reacts
	 * only when the dialog reports action 1.
	 */
	public void addBrandModel() {
		_bundle.putInt("brandID", 0);
		_bundle.putInt("modelID", 0);
		_bundle.putInt("currSelDeviceID", currSelDeviceID);
		_bundle.putInt("action", 0);
		_bundle.putParcelable("device", _device);
		new BrandModelEditDialog(_context, dialogListener).showDailog(_bundle);
	}

	/**
	 * Any request code is accepted, but only RESULT_OK reloads and redraws both lists; other
	 * result codes are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			getAcBrand();
			refreshList();
		}
	}

	/**
	 * Ignores any action other than BRAND_FIND_ACTION, even though the filter allows only that
	 * one.
	 */
	class BrandListReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context con, Intent intent) {
			String action = intent.getAction();
			if (BRAND_FIND_ACTION.equals(action)) {
				getAcBrand();// 获取数据
				refreshList();// 刷新
			}
		}
	}

	/**
	 * Unregisters the receiver and stops the shared Volley queue if one was created.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		receiver = null;
		if (mRequestQueue != null) {
			mRequestQueue.stop();
		}
	}

	/**
	 * Type 0 requests the model list with the logged-in gid; the reply reaches myHandler as what
	 * 4, which loads it into sysBrandList.
	 */
	public void SendHttpRequest(int _type) {
		startProgressDialog();
		ReqParamMap reqParaMap = new ReqParamMap();
		reqParaMap.put("gid", MyApplication.loginInfo.getGid());
		switch (_type) {
		case 0:
			GlobalModels.getHandler(_context)
					.sendAndReceiveMessageAsynchronous(reqParaMap, getResources().getString(R.string.URL_GET_AC_MODELS_LIST_VIEW),
							myHandler, 4);
			break;
		}

	}

	/**
	 * Single selection: every flag is cleared before the tapped bean is marked and stored in
	 * selectedMatchbean, so exactly one row shows the selected icon.
	 */
	private void setSelected(int position) {
		for(int i=0;i<matchList.size();i++){
			matchList.get(i).setSelected(false);
		}
		selectedMatchbean=matchList.get(position);
		selectedMatchbean.setSelected(true);
		mAutoMatchBrandAdapter.notifyDataSetChanged();
		
	}
	
	class AutoMatchBrand extends BaseAdapter {

		@Override
		public int getCount() {
			return matchList.size();
		}

		@Override
		public Object getItem(int position) {
			return matchList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Each row shows "brand / module". String.valueOf turns a null brand into "null". The icon
		 * is chosen on every bind because row views are recycled.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MatchViewHolder holder = null;
			AutoMatchBean acbrand = matchList.get(position);
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.auto_match_brand_list_item, null);
				holder = new MatchViewHolder();
				holder.autoItemRl = (RelativeLayout) convertView
						.findViewById(R.id.brand_item_rl);
				holder.txt_brand_name = (TextView) convertView
						.findViewById(R.id.brand_name);
				holder.txt_select_img = (ImageView) convertView
						.findViewById(R.id.is_selected_img);
				convertView.setTag(holder);
			} else {
				holder = (MatchViewHolder) convertView.getTag();
			}
			
			holder.txt_brand_name.setText(new StringBuilder(String.valueOf(acbrand.getBrand())).append(" / ").append(acbrand.getModule()).toString());
			
			if(acbrand.isSelected()){
				holder.txt_select_img.setImageResource(R.drawable.selected_img);
			}else{
				holder.txt_select_img.setImageResource(R.drawable.select_img);
			}
			
			return convertView;
		}

	}
	public class MatchViewHolder {
		private RelativeLayout autoItemRl;
		public TextView txt_brand_name;
		public ImageView txt_select_img;
	}
}
