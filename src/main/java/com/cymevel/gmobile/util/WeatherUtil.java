/*
 * Finds the device's city from its last known location through Geocoder, maps a city name to a
 * weather code by searching a province JSON list in assets, turns weather JSON into a WeatherBean
 * and picks a day or night icon for it by the current hour. The usual path is getCityName or
 * getCityName1, then getWeatherCodeByAddress, which reads province.data through getFromAssets1; a
 * weather JSON string then goes through getWeatherBeanByJson, and setWeatherImg reads the bean's
 * image fields. Failures are swallowed and turn into defaults: an empty string, the fixed default
 * city, code "0", or a null bean.
 */
package com.cymevel.gmobile.util;

import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;
import android.widget.ImageView;

import com.cymevel.gmobile.R;
import com.cymevel.gmobile.model.WeatherBean;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class WeatherUtil {
	/**
	 * Read only by getFromRaw; getFromAssets passes its own literal charset name.
	 */
	static String ENCODING = "UTF-8";

	/**
	 * 地理定位获取城市名称。
	 * 
	 * @return 当前位置的城市名称。
	 */
	public static String getCityName(Context context) {

		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// 查找到服务信息
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE); // 高精度
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setCostAllowed(false); // 是否允许付费
		criteria.setPowerRequirement(Criteria.POWER_LOW); // 低功耗

		String cityName = ""; // 获取地址信息。
		// With enabledOnly true, only enabled providers qualify; null means none fits, so the
		// empty city name is returned.
		String provider = locationManager.getBestProvider(criteria, true); // 获取最合适的定位提供者
		if (provider != null) {
			// No new fix is requested, so a provider without a cached fix yields null and an empty
			// result.
			Location location = locationManager.getLastKnownLocation(provider); // 获取最近一次的位置

			if (location != null && location != null) {

				double latitude = location.getLatitude(); // 纬度
				double longitude = location.getLongitude(); // 经度
				/*
				 * 将Location转换成地址
				 */
				Geocoder ge = new Geocoder(context, Locale.getDefault()); // 获取Geocoder
				try {
					// At most one address is asked for; an IOException from the geocoder is
					// ignored and leaves the empty name.
					List<Address> addList = ge.getFromLocation(latitude, longitude, 1);
					// 解析addList得到位置
					StringBuilder sb = new StringBuilder();
					if (addList.size() > 0) {
						Address ad = addList.get(0);
						// The result keeps a trailing newline, e.g. locality "X" gives "X\n", and
						// a null locality gives "null\n".
						sb.append(ad.getLocality()).append("\n");
						// 城市名称
						cityName = sb.toString();
					}
				} catch (IOException e) {

				}
			}
		}
		return cityName;
	}
	/**
	 * 获取城市名称(基于基站)
	 */
	public static String getCityName1(Context cont) {
		// Returned unchanged whenever there is no network fix, geocoding throws or no address is
		// found.
		String mCityName = "宜春";
		double latitude = 0.0;
		double longitude = 0.0;
		double altitude = 0;
		LocationManager locationManager = (LocationManager) cont.getSystemService(Context.LOCATION_SERVICE);
		// Only the network provider is consulted; a null fix makes getLatitude throw, and the
		// catch-all below returns the default city.
		Location loc = locationManager.getLastKnownLocation( LocationManager.NETWORK_PROVIDER);
		try {
			latitude   = loc.getLatitude();
			longitude  = loc.getLongitude();
			altitude  = loc.getAltitude();
			Log.v("tag", "latitude "+latitude+"  longitude:"+longitude+" altitude:"+altitude);
			/*
			 * 将Location转换成地址
			 */
			Geocoder ge = new Geocoder(cont, Locale.getDefault()); // 获取Geocoder
			List<Address> addList = ge.getFromLocation(latitude, longitude, 1);
			// 解析addList得到位置
			StringBuilder sb = new StringBuilder();
			if (addList.size() > 0) {
				Address ad = addList.get(0);
				sb.append(ad.getLocality()).append("\n");
				// 城市名称
				mCityName = sb.toString();
			}
		} catch (IOException e) {
		} catch (Exception e) {
			
		}
		return mCityName;
	}

	/**
	 * 根据地址获取天气的地址代码
	 * 
	 * @param address
	 *            地址
	 */
	public static String getWeatherCodeByAddress(String address, Context context) {
		// "0" means no city matched or the list could not be read.
		String code = "0";
		int i = 0;
		int j = 0;
		try {
			// province.data is expected to be a JSON array of objects, each with a "city" array of
			// {label, value} entries.
			String provinceTxt = getFromAssets1("province", context);
			JSONArray jsonArray = new JSONArray(provinceTxt.toString());
			for (i = 0; i < jsonArray.length(); i++) {
				// An entry without "city" makes getJSONArray throw, which ends the whole search
				// with "0".
				JSONArray jsoncity = jsonArray.optJSONObject(i).getJSONArray("city");
				if (jsoncity != null && jsoncity.length() > 0) {
					for (j = 0; j < jsoncity.length(); j++) {
						JSONObject job = jsoncity.optJSONObject(j);
						if (job != null) {
							String label = job.getString("label");
							// Matching runs both ways, so "宜春\n" matches label "宜春"; the first
							// match in file order wins.
							if (address.contains(label) || label.contains(address)) {
								code = job.getString("value");
								return code;
							}
						}
					}
				}
			}
		} catch (Exception e) {
			return code;
		}

		return code;
	}

	/**
	 * 从assets的文本文档读取字符
	 */
	public static String getFromAssets(String fileName, Context context) {
		String result = "";
		try {
			// available() is taken as the whole file length and a single read fills the buffer.
			InputStream in = context.getResources().getAssets().open(fileName + ".txt");
			// 获取文件的字节数
			int lenght = in.available();
			// 创建byte数组
			byte[] buffer = new byte[lenght];
			// 将文件中的数据读到byte数组中
			in.read(buffer);
			result = EncodingUtils.getString(buffer, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 从assets的data文档读取字符
	 */
	public static String getFromAssets1(String fileName, Context context) {
		String result = "";
		try {
			InputStream in = context.getResources().getAssets().open(fileName + ".data");
			int ch = 0;
			// The 1 MiB buffer caps the file size: a longer file overruns the array, and the catch
			// leaves the result empty.
			byte[] b = new byte[1024 * 1024];
			int len = 0;
			while ((ch = in.read()) != -1) {
				b[len] = (byte) ch;
				len++;
			}
			in.close();
			// Decoded with the platform default charset, unlike getFromAssets and getFromRaw,
			// which name UTF-8.
			result = new String(b, 0, len);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 通过JSON获取WeatherBean
	 */
	public static WeatherBean getWeatherBeanByJson(String json) {
		// Stays null for null input or when "weatherInfo" is absent.
		WeatherBean wb = null;
		if (json != null) {
			try {
				System.out.println("JACK json = " + json);
				JSONObject info = (new JSONObject(json)).getJSONObject("weatherInfo");
				// The bean is assigned before its fields are filled, so a missing later key
				// returns a partly filled bean rather than null.
				wb = new WeatherBean();
				wb.setCity(info.getString("cityName"));
				wb.setTemp1(info.getString("minTemperature"));
				// Only the maximum temperature gets the "℃" suffix.
				wb.setTemp2(info.getString("maxTemperature") + "℃");
				wb.setWeather(info.getString("weather"));
				wb.setImg1(info.getString("dayImg"));
				wb.setImg2(info.getString("nightImg"));
			} catch (Exception e) {
			}
		}
		return wb;
	}

	/**
	 * 设置天气图标
	 */
	public static void setWeatherImg(ImageView img, WeatherBean wb) {
		String imgname;
		// Hours 5 to 19 inclusive take the dayImg field and the day icon set; other hours take
		// nightImg and the night set.
		if (DateUtil.getHour() >= 5 && DateUtil.getHour() <= 19) {
			// 白天
			imgname = wb.getImg1();
			// The first character and last four are cut off, so a value such as "d01.gif" becomes
			// "01", which maps to day_01; image names shorter than five characters throw.
			img.setBackgroundResource(getDayWeatherPic(imgname.substring(1, imgname.length() - 4)));
		} else {
			// 夜晚
			imgname = wb.getImg2();
			img.setBackgroundResource(getNightWeatherPic(imgname.substring(1, imgname.length() - 4)));
		}
	}

	/**
	 * 获取夜晚天气图标id
	 */
	public static int getNightWeatherPic(String name) {
		// 55 stays in place when the name is not an integer; that value and any other outside 0 to
		// 31 fall to the default night_53 icon.
		int with = 55;
		try {
			with = Integer.valueOf(name);
		} catch (Exception e) {
		}
		switch (with) {
		case 0:
			with = R.drawable.night_00;
			break;
		case 1:
			with = R.drawable.night_01;
			break;
		case 2:
			with = R.drawable.night_02;
			break;
		case 3:
			with = R.drawable.night_03;
			break;
		case 4:
			with = R.drawable.night_04;
			break;
		case 5:
			with = R.drawable.night_05;
			break;
		case 6:
			with = R.drawable.night_06;
			break;
		case 7:
			with = R.drawable.night_07;
			break;
		case 8:
			with = R.drawable.night_08;
			break;
		case 9:
			with = R.drawable.night_09;
			break;
		case 10:
			with = R.drawable.night_10;
			break;
		case 11:
			with = R.drawable.night_11;
			break;
		case 12:
			with = R.drawable.night_12;
			break;
		case 13:
			with = R.drawable.night_13;
			break;
		case 14:
			with = R.drawable.night_14;
			break;
		case 15:
			with = R.drawable.night_15;
			break;
		case 16:
			with = R.drawable.night_16;
			break;
		case 17:
			with = R.drawable.night_17;
			break;
		case 18:
			with = R.drawable.night_18;
			break;
		case 19:
			with = R.drawable.night_19;
			break;
		case 20:
			with = R.drawable.night_20;
			break;
		case 21:
			with = R.drawable.night_21;
			break;
		case 22:
			with = R.drawable.night_22;
			break;
		case 23:
			with = R.drawable.night_23;
			break;
		case 24:
			with = R.drawable.night_24;
			break;
		case 25:
			with = R.drawable.night_25;
			break;
		case 26:
			with = R.drawable.night_26;
			break;
		case 27:
			with = R.drawable.night_27;
			break;
		case 28:
			with = R.drawable.night_28;
			break;
		case 29:
			with = R.drawable.night_29;
			break;
		case 30:
			with = R.drawable.night_30;
			break;
		case 31:
			with = R.drawable.night_31;
			break;
		default:
			with = R.drawable.night_53;
			break;
		}
		return with;
	}

	/**
	 * 获取白天天气图标id
	 */
	public static int getDayWeatherPic(String name) {
		// Same scheme as the night lookup: unparsable names and codes outside 0 to 31 give day_53.
		int with = 55;
		try {
			with = Integer.valueOf(name);
		} catch (Exception e) {
		}
		switch (with) {
		case 0:
			with = R.drawable.day_00;
			break;
		case 1:
			with = R.drawable.day_01;
			break;
		case 2:
			with = R.drawable.day_02;
			break;
		case 3:
			with = R.drawable.day_03;
			break;
		case 4:
			with = R.drawable.day_04;
			break;
		case 5:
			with = R.drawable.day_05;
			break;
		case 6:
			with = R.drawable.day_06;
			break;
		case 7:
			with = R.drawable.day_07;
			break;
		case 8:
			with = R.drawable.day_08;
			break;
		case 9:
			with = R.drawable.day_09;
			break;
		case 10:
			with = R.drawable.day_10;
			break;
		case 11:
			with = R.drawable.day_11;
			break;
		case 12:
			with = R.drawable.day_12;
			break;
		case 13:
			with = R.drawable.day_13;
			break;
		case 14:
			with = R.drawable.day_14;
			break;
		case 15:
			with = R.drawable.day_15;
			break;
		case 16:
			with = R.drawable.day_16;
			break;
		case 17:
			with = R.drawable.day_17;
			break;
		case 18:
			with = R.drawable.day_18;
			break;
		case 19:
			with = R.drawable.day_19;
			break;
		case 20:
			with = R.drawable.day_20;
			break;
		case 21:
			with = R.drawable.day_21;
			break;
		case 22:
			with = R.drawable.day_22;
			break;
		case 23:
			with = R.drawable.day_23;
			break;
		case 24:
			with = R.drawable.day_24;
			break;
		case 25:
			with = R.drawable.day_25;
			break;
		case 26:
			with = R.drawable.day_26;
			break;
		case 27:
			with = R.drawable.day_27;
			break;
		case 28:
			with = R.drawable.day_28;
			break;
		case 29:
			with = R.drawable.day_29;
			break;
		case 30:
			with = R.drawable.day_30;
			break;
		case 31:
			with = R.drawable.day_31;
			break;
		default:
			with = R.drawable.day_53;
			break;
		}
		return with;
	}

	/**
	 * Reads the raw province resource in one read sized by available() and decodes it with
	 * ENCODING; any failure returns an empty string.
	 */
	public static String getFromRaw(Context _context) {
		String result = "";
		try {
			InputStream in = _context.getResources().openRawResource(R.raw.province);
			// 获取文件的字节数
			int lenght = in.available();
			// 创建byte数组
			byte[] buffer = new byte[lenght];
			// 将文件中的数据读到byte数组中
			in.read(buffer);
			result = EncodingUtils.getString(buffer, ENCODING);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

}
