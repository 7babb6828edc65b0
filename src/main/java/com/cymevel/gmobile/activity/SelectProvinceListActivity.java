package com.cymevel.gmobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.cymevel.gmobile.R;
import com.cymevel.gmobile.actionbar.ActionBar;
import com.cymevel.gmobile.model.GlobalModels;
import com.cymevel.gmobile.model.Province;

import java.util.ArrayList;

/**
 * Picks the region: a list of the provinces in GlobalModels.provinceList, then of the chosen
 * province's cities. Started for a result with the current codes in "provinceid" and "cityid";
 * returns RESULT_OK with the chosen province code in "provinceid" and city code in "cityid", the
 * extras AccountFragment reads.
 */
public class SelectProvinceListActivity extends BaseActivity {
	/**
	 * The bar's only action is position -1, the home/back icon (see onActionBarLis).
	 */
	private ActionBar actionBar;
	private ListView list_province;

	/** The current codes passed in, so the lists open at them. */
	private String provinceId;
	private String cityId;

	/** The province whose cities are shown; null while the provinces are shown. */
	private Province _province = null;

	AdapterView.OnItemClickListener item_ClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// _province tells which list is shown: null means the row position indexes the
			// province list, otherwise the shown province's city list.
			if (_province == null) {
				showCities(GlobalModels.provinceList.getProvinceList().get(position));
			} else {
				Intent data = new Intent();
				data.putExtra("provinceid", _province.getProvinceCode());
				// The city rows were built from getCityList() in its order, so the position
				// indexes it directly.
				data.putExtra("cityid", _province.getCityList().get(position).getKey());
				setResult(Activity.RESULT_OK, data);
				finish();
			}
		}
	};

	ActionBar.OnActionBarListener onActionBarLis = new ActionBar.OnActionBarListener() {
		@Override
		public void onActionBarItemClicked(int position) {
			// Back goes through onBackPressed so that from the cities it returns to the provinces
			// instead of leaving.
			if (position == -1) {
				onBackPressed();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_province);
		_context = this;
		actionBar = (ActionBar) findViewById(R.id.gd_action_bar);
		actionBar.setIcon(R.drawable.action_bar_settings);
		actionBar.setOnActionBarListener(onActionBarLis);
		list_province = (ListView) findViewById(R.id.province_list);
		list_province.setOnItemClickListener(item_ClickListener);

		// Read before showProvinces, which scrolls the list to provinceId.
		provinceId = getIntent().getStringExtra("provinceid");
		cityId = getIntent().getStringExtra("cityid");
		showProvinces();
	}

	private void showProvinces() {
		// Cleared first so row clicks index the province list again.
		_province = null;
		actionBar.setTitle(getResources().getString(R.string.t_select_province));
		ArrayList<Province> provinces = GlobalModels.provinceList.getProvinceList();
		list_province.setAdapter(new ArrayAdapter<String>(_context,
				android.R.layout.simple_list_item_1,
				GlobalModels.provinceList.toArrayProviceString(provinces)));
		// Only scrolls the list to the current province; it does not mark it as chosen.
		list_province.setSelection(GlobalModels.provinceList
				.getIndexListByProvinceCode(provinceId));
	}

	private void showCities(Province province) {
		_province = province;
		actionBar.setTitle(province.getProvinceName());
		list_province.setAdapter(new ArrayAdapter<String>(_context,
				android.R.layout.simple_list_item_1,
				province.toArrayCityString(province.getCityList())));
		// Scrolls to the current city, as showProvinces does for the province.
		list_province.setSelection(province.getIndexListByCityID(cityId));
	}

	@Override
	public void onBackPressed() {
		// Back from the cities goes to the provinces; from the provinces it leaves with no result.
		if (_province != null) {
			showProvinces();
		} else {
			super.onBackPressed();
		}
	}
}
