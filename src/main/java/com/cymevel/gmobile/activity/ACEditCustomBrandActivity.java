/*
 * Lists the user-defined air-conditioner models of one brand and lets the user open, add or delete
 * them. onCreate reads the device, the brand id and the device id from the launching intent,
 * builds the action bar and the list, and registers a receiver for "brand.find.ACTION" that
 * redraws the list from GlobalModels.userModuleList. SendHttpRequest sends server requests whose
 * asynchronous replies reach myHandler tagged 4 (list fetch) or 21 (delete); both update shared
 * GlobalModels lists. Tapping a row or confirming the add dialog starts ACEditStudyInsListActivity
 * with request code 1, and a returned resultCode of 1 with non-null data fetches the list again.
 */
package com.cymevel.gmobile.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.cymevel.gmobile.R;
import com.cymevel.gmobile.actionbar.ActionBar;
import com.cymevel.gmobile.actionbar.ActionBarItem;
import com.cymevel.gmobile.actionbar.NormalActionBarItem;
import com.cymevel.gmobile.common.communication.ReqParamMap;
import com.cymevel.gmobile.model.ACBrand;
import com.cymevel.gmobile.model.ACDevices;
import com.cymevel.gmobile.model.ACModule;
import com.cymevel.gmobile.model.GlobalModels;
import com.cymevel.gmobile.view.adapter.ACBrandModelListAdapter;
import com.cymevel.gmobile.view.dialog.BrandModelEditDialog;
import com.cymevel.gmobile.view.dialog.base.DialogListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ACEditCustomBrandActivity  extends BaseActivity{
	
	
	//selected AC Device
	private int currSelDeviceID=-1;

	
	//count down timer
	long _millisInFuture = 4*60*60*1000;
	/**
	 * The timer span is 4*60*60*1000 = 14,400,000 ms, four hours, with a 5,000 ms tick.
	 */
	long _countDownInterval = 5*1000;
	
	
	int indoor_humidity = 0;
	int indoor_temp = 0;
	
	
	private ACDevices _device=new ACDevices();

	/**
	 * Brand whose user models refreshSelfStudyView shows; -1 when the intent lacks "sbrandid".
	 */
	private int selecedBrandId=-1;
	
	/**
	 * Set by a long press from the row tags, then read both when the delete request is built and
	 * again when its reply arrives in myHandler case 21.
	 */
	int brandID=0;
	int modelID=0;
	boolean online=false;
	

	private ActionBar actionBar;
	private ActionBarItem addTimeAbItem;   						
	
	private ListView mylist;
	private ACBrandModelListAdapter adapter;
	private BrandListReceiver receiver;
	private TextView mBackLoading;		
	PullToRefreshScrollView pull_refresh_scrollview;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_context = this;
		setContentView(R.layout.activity_ac_edit_custom_brand_lib);
		currSelDeviceID = getIntent().getIntExtra("currSelDeviceID", -1);
		selecedBrandId = getIntent().getIntExtra("sbrandid", -1);
		_device = (ACDevices)getIntent().getExtras().getParcelable("device");
		if(_device!=null){
	        // Online only when the terminal id is non-null and non-empty and the RF status is
	        // above zero.
	        if((_device.gettId()!=null)&&(!_device.gettId().equals(""))&&(_device.getRfStatus()>0)){
	        	online=true;
			}
		}
		
		actionBar = (ActionBar) findViewById(R.id.gd_action_bar);
		actionBar.setIcon(R.drawable.action_bar_smartup);
		initActionBarItem();
		actionBar.setOnActionBarListener(onActionBarLis);
		actionBar.setTitle("空调 "+_device.getName());		
		initCompoent();		
	}
	
	private void initActionBarItem() {
		// The item id R.id.action_bar_add is what onActionBarLis switches on to open the add
		// dialog.
		addTimeAbItem = actionBar.newActionBarItem(NormalActionBarItem.class).setDrawable(R.drawable.action_new).setContentDescription("add");
		actionBar.addItem(addTimeAbItem, R.id.action_bar_add);

	
	}
	

	
	   private void initCompoent() {

			pull_refresh_scrollview = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
			pull_refresh_scrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

				@Override
				public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
					// mBackLoading is assigned later in this method; this callback only runs on a
					// user pull, by which time it is set.
					mBackLoading.setVisibility(View.VISIBLE); 
					SendHttpRequest(2);
					// The pull header is closed at once while the request is still in flight;
					// mBackLoading shows progress until myHandler hides it.
					pull_refresh_scrollview.onRefreshComplete();
				}
			});			
			pull_refresh_scrollview.onRefreshComplete();
						
		    mylist = (ListView) findViewById(R.id.mylist);
		    adapter=new ACBrandModelListAdapter(_context);

		    mylist.setOnItemClickListener(mylist_OnItemClickListener);
		    mylist.setOnItemLongClickListener(mylist_OnItemLongClickListener);
		    mylist.setAdapter(adapter);
			mBackLoading = (TextView) findViewById(R.id.back_loading);			

			// Must run after adapter and mylist are set, since it fills that adapter and resizes
			// that list.
			refreshSelfStudyView();

			// Registered only once; onDestroy unregisters it and clears the field.
			if (receiver == null) {
				receiver = new BrandListReceiver();
				IntentFilter filter = new IntentFilter();
				filter.addAction("brand.find.ACTION");
				registerReceiver(receiver, filter);
			}			


	   }
	
		class BrandListReceiver extends BroadcastReceiver {		
			@Override
			public void onReceive(Context context, Intent intent) {

				String action = intent.getAction();				
				if ("brand.find.ACTION".equals(action)) {			
					// On this action the loading label is hidden and rows are rebuilt from the
					// current global user module list.
					mBackLoading.setVisibility(View.GONE);
					refreshSelfStudyView();
				}
			}			
		}

		
		@Override
		protected void onDestroy() {
			super.onDestroy();
			if (receiver != null){
				unregisterReceiver(receiver);			
			} 
			
			receiver =null;
		}
		

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Only calls with data are handled; a resultCode of 1, as set by the study screen,
			// triggers a fresh model-list fetch.
			if (data != null) {
				switch (resultCode) {
				case 1:
					SendHttpRequest(2);
					break;
				}
				super.onActivityResult(requestCode, resultCode, data);
			}
		}

	
	@Override
	protected void onResume() {
		super.onResume();
		// Once refreshSelfStudyView has built acModules, a returning screen hides any leftover
		// loading label.
		if(acModules!=null){
			mBackLoading.setVisibility(View.GONE);  
		}  		
	}

	@Override
	protected void onPause() {
		super.onPause();		
	}	

   RadioGroup.OnCheckedChangeListener radioGroup_OnCheckedChangeListener=new RadioGroup.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// The system radio button sets instruction type 1, any other choice sets 0; the log
			// lines show the global device entry beside the local copy.
			int radioButtonId = group.getCheckedRadioButtonId();
			Log.i("", "c==========:"+  GlobalModels.deviceList.findDeviceByID(currSelDeviceID).getIsSystemDefined());
			Log.i("", "c==========:"+ _device.getInstructionType());
			if(R.id.radioSys==radioButtonId){
				_device.setInstructionType(1);
			}else{
				_device.setInstructionType(0);
			}
			Log.i("", "c==========:"+  GlobalModels.deviceList.findDeviceByID(currSelDeviceID).getIsSystemDefined());
			Log.i("", "c==========:"+ _device.getInstructionType());					
		}

	};  	
	

	  
    /**
     * Kept in the same order as the adapter rows, so a click position indexes it directly.
     */
    private ArrayList<ACModule> acModules;
	AdapterView.OnItemClickListener mylist_OnItemClickListener=new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {	
			ACModule acmodel=acModules.get(position);
		    // Looks up the user brand that owns the clicked model; its id and name go to the study
		    // screen with the model's own id and name.
		    ACBrand acbrand=GlobalModels.userBrandList.findByModelId(acmodel.getId());		    

			Intent intent = new Intent();
			intent.putExtra("currSelDeviceID", currSelDeviceID);
			intent.putExtra("modelID", acmodel.getId());	
			intent.putExtra("modelName", acmodel.getName());    
			intent.putExtra("brandID", acbrand.getId());   
	        
	        
	        Bundle bundle=new Bundle(); 
	        bundle.putParcelable("device", _device);
	        
			intent.putExtra("brandName", acbrand.getName());
			intent.putExtra("action", 1);
			intent.putExtras(bundle);			
			intent.setClass(_context, ACEditStudyInsListActivity.class);	
			
			// Request code 1 pairs with onActivityResult, which refetches when the result code is
			// 1.
			startActivityForResult(intent, 1);					
		}};
		
		AdapterView.OnItemLongClickListener mylist_OnItemLongClickListener=new AdapterView.OnItemLongClickListener(){
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
				TextView txt_brand=(TextView)v.findViewById(R.id.txt_brand);
				TextView txt_model=(TextView)v.findViewById(R.id.txt_model);				
				// Ids come from tags the adapter puts on each row's text views; a non-numeric tag
				// makes parseInt throw NumberFormatException.
				brandID=Integer.parseInt(txt_brand.getTag().toString());
				modelID=Integer.parseInt(txt_model.getTag().toString());
					AlertDialog.Builder builder = new AlertDialog.Builder(_context);								
					builder.setTitle(getResources().getString(R.string.app_name));
					builder.setMessage(getResources().getString(R.string.toast_global_delete_msg));
					builder.setPositiveButton(getResources().getString(R.string.g_yes), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {	
												
								// The delete request is sent only after the user confirms; cancel
								// just closes the dialog.
								SendHttpRequest(3);
							}});
							builder.setNegativeButton(getResources().getString(R.string.g_cancel), 
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
								}
							});
							         builder.create().show();		
						
				
				// Returning true consumes the long press so the row's click listener does not also
				// fire.
				return true;
		}};		
		
		
	public void SendHttpRequest(int _type){
		ReqParamMap reqParaMap=new ReqParamMap(); 
		
		// Every request carries the logged-in gid; type 2 fetches the list and type 3 deletes
		// brandID/modelID.
		reqParaMap.put("gid",MyApplication.loginInfo.getGid());
		mBackLoading.setVisibility(View.VISIBLE);
		
		switch (_type) {		
		
			// fetch the model list
			case 2:					
				// The trailing 4 tags the reply so myHandler handles it in case 4.
				GlobalModels.getHandler(_context).sendAndReceiveMessageAsynchronous(reqParaMap, getResources().getString(R.string.URL_GET_AC_MODELS_LIST_VIEW),myHandler,4);
				break;
			// delete the selected brand/model
			case 3:
				reqParaMap.put("tId", ""+(_device.gettId()));
				reqParaMap.put("brandId", ""+(brandID));
				reqParaMap.put("moduleId", ""+(modelID));
				reqParaMap.put("brandName", "");
				reqParaMap.put("moduleName", "");
				// The delete goes to the save endpoint with action "2" and empty names; its reply
				// is tagged 21.
				reqParaMap.put("action", "2");				
				GlobalModels.getHandler(_context).sendAndReceiveMessageAsynchronous(reqParaMap, getResources().getString(R.string.URL_SAVE_AC_BRAND_MODEL),myHandler,21);	
				
				break;
			default:
				break;
		}		
	}
	
	public  Handler myHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// When ResultCheck rejects the message, the progress dialog is stopped and nothing is
			// parsed.
			if(GlobalModels.ResultCheck(_context, msg)==false){
				stopProgressDialog();
				return;
			}else {
			String  data = msg.getData().getString("ReceiveMessage");
			// Stays -1 if the JSON cannot be parsed, so neither success branch below runs.
			int result = -1;
			try {
				JSONObject jsonObject = new JSONObject(data);
				result = GlobalModels.getFromJsonInt(jsonObject,
						"result");
			} catch (Exception e) {
				Log.i("IR_INS_SAVE", "transferFormJson() error", e);
			}				
			switch (msg.what) {									
			case 4:
				if(result==1){
					// Only a result of 1 reloads the system brand list from the reply text.
					GlobalModels.sysBrandList.transferFormJson1(data);
				}
				break;
			case 21:
				if(result==1){	
					// If the device uses the deleted custom model, it falls back: e.g. type 0,
					// brand 5, model 12 with brandID 5 and modelID 12 becomes brand 0, model 0,
					// type 1.
					if((_device.getInstructionType()!=1)&&(_device.getBrandId()==brandID)&&(_device.getModuleId()==modelID)){
						_device.setBrandId(0);
						_device.setModel(0);
						_device.setInstructionType(1);
					}
				    GlobalModels.userModuleList.remove(modelID);
				    
				}else if(result==2){
					Toast.makeText(ACEditCustomBrandActivity.this, "型号已经添加", 0).show();					
				}
				
				// The list is redrawn for every delete reply, success or not.
				refreshSelfStudyView();
				break;				
			}
			mBackLoading.setVisibility(View.GONE);        							
			super.handleMessage(msg);}
		}
	};
	
	/**
	 * Returns the index of the first available smart device whose tid matches ignoring case;
	 * returns 0 both for a match at index 0 and when nothing matches or the list is null.
	 */
	public  int getIndexSmartDeviceListByTid(String strTid){
		if(GlobalModels.getInstance().availableSmartDevices!=null){
			for(int i=0;i<GlobalModels.getInstance().availableSmartDevices.size();i++){
				if(GlobalModels.getInstance().availableSmartDevices.get(i).getTid().equalsIgnoreCase(strTid)){
					return i;
				}
			}
		}			
		
		return 0;
	}	
	/**
	 * isSys 1 reads the system lists, any other value the user lists; brand id 0 means the first
	 * brand in that list.
	 */
	private ArrayList<ACModule> getModuleListByBrandID(int ibrandID,int isSys){
		ArrayList<ACModule> moduleList=new ArrayList<ACModule>();
		if(isSys==1){
			ACBrand _brand;
			if(ibrandID==0){ 
				_brand =GlobalModels.sysBrandList.getAcBrandList().get(0);			
			}
			else {
				_brand = GlobalModels.sysBrandList.findById(ibrandID);	
			}
			
			moduleList = GlobalModels.sysModuleList.findByBrandList(_brand.getModulesId());
		}else{
			ACBrand _brand;
			if(ibrandID==0){ 
				_brand =GlobalModels.userBrandList.getAcBrandList().get(0);			
			}
			else {
				_brand = GlobalModels.userBrandList.findById(ibrandID);	
			}
			// A user brand with null or empty module ids leaves the empty list, so callers get
			// zero models instead of a lookup.
			if(_brand.getModulesId()!=null){
				if(_brand.getModulesId().size()>0){
					moduleList = GlobalModels.userModuleList.findByBrandList(_brand.getModulesId());
				}				
			}
			
			
			
			
		}
		
	
		return moduleList;		
	}

	
	public void refreshSelfStudyView() {
		// Models are filtered by selecedBrandId; the adapter receives the new list, the list
		// height is recomputed from its children, then the adapter is notified.
		acModules= GlobalModels.userModuleList.getModuleListBybrandid(selecedBrandId);
		adapter.setData(acModules);
		GlobalModels.setListViewHeightBasedOnChildren(mylist);
		adapter.notifyDataSetChanged();			
	}
	
	
	
	
	/**
	 * Ids 0 and action 0 open the dialog in add mode; its reply arrives through
	 * dialogListener.refreshUI(Bundle).
	 */
	public void addBrandModel(){
		 Bundle _bundle=new Bundle();
		_bundle.putInt("brandID", 0);
		_bundle.putInt("modelID", 0);
		_bundle.putInt("currSelDeviceID", currSelDeviceID);
		_bundle.putInt("action", 0);
		_bundle.putParcelable("device", _device);		
	    new BrandModelEditDialog(_context,dialogListener).showDailog(_bundle);					
	}	
	
	  
		DialogListener dialogListener=new DialogListener(){			
			@Override
			public void refreshUI() {								
			}
			@Override
			public void refreshUI(Bundle bundle) {
			   // The dialog's ids and names open the study screen for the new model; action 1 also
			   // refetches the list.
			   int _action=bundle.getInt("action");
			   Intent intcusi = new Intent(ACEditCustomBrandActivity.this, ACEditStudyInsListActivity.class);
			   intcusi.putExtra("currSelDeviceID", currSelDeviceID);
			   intcusi.putExtra("modelID", bundle.getInt("modelID"));
			   intcusi.putExtra("modelName", bundle.getString("modelName"));
			   intcusi.putExtra("brandID", bundle.getInt("brandID"));
			   intcusi.putExtra("brandName", bundle.getString("brandName"));
			   intcusi.putExtra("action", 1);
			   // The device goes in as a direct extra under "device", the same key the row click
			   // uses through a Bundle.
			   intcusi.putExtra("device", _device);
			   startActivityForResult(intcusi, 1);
			   if(_action==1){
					SendHttpRequest(2);			   
			   }

			}		
		};

/* ----------------------- Bind the actionBar listener method. --------------------------------------*/
	@Override
	public void finish() {
		Intent intent = new Intent();
		intent.putExtra("result", "1");
		// Every close path ends here, so the caller always gets resultCode 0 with "result" set to
		// "1".
		setResult(0, intent);
		super.finish();
	};
	
	ActionBar.OnActionBarListener onActionBarLis = new ActionBar.OnActionBarListener() {
		@Override
		public void onActionBarItemClicked(int position) {
			// Position -1 is the action bar's home item, which closes the screen; other positions
			// go by item id.
			if (position == -1) {
				Intent intent = new Intent();
				intent.putExtra("result", "1");
				setResult(1, intent);
				finish();
			} else {
				ActionBarItem item = actionBar.getItem(position);
				switch (item.getItemId()) {
				case R.id.action_bar_add:					
 					addBrandModel();    
					break;
				default:
					break;
				}
			}
		}
	};		

/* ----------------------- View Adapter --------------------------------------*/
	public class MyViewPagerAdapter extends PagerAdapter {
		private List<View> mListViews;

		public MyViewPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the same view that instantiateItem added for this position.
			container.removeView(mListViews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			((ViewPager) container).addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes ViewPager rebuild every page on notifyDataSetChanged instead of
			// keeping old ones.
			return POSITION_NONE;
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Matches because instantiateItem returns the page view itself as its key.
			return arg0 == arg1;
		}
	}
	
	
}
