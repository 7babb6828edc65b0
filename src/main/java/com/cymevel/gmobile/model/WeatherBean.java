package com.cymevel.gmobile.model;

/**
 * Today's weather of a city, as WeatherUtil.getWeatherBeanByJson reads it: temp1 is the minimum
 * and temp2 the maximum temperature, img1 and img2 the day and night icon names (e.g. "a12.gif").
 */
public class WeatherBean {
	private String city;
	/**
	 * Temperatures stay as the reply's strings; nothing here parses or checks them.
	 */
	private String temp1;
	private String temp2;
	private String weather;
	private String img1;
	private String img2;

	public void setCity(String city) {
		this.city = city;
	}

	public void setTemp1(String temp1) {
		this.temp1 = temp1;
	}

	public void setTemp2(String temp2) {
		this.temp2 = temp2;
	}

	public void setWeather(String weather) {
		this.weather = weather;
	}

	/**
	 * Null until setImg1 runs; anything building a file name from it must handle that.
	 */
	public String getImg1() {
		return img1;
	}

	public void setImg1(String img1) {
		this.img1 = img1;
	}

	public String getImg2() {
		return img2;
	}

	public void setImg2(String img2) {
		this.img2 = img2;
	}
}
