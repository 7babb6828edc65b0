/*
 * Holds an array of DayForecast entries, null until setForecasts stores the caller's array.
 */
package com.cymevel.gmobile.model;

public class DayForecastList{
	private DayForecast[] forecasts = null;
	
	public DayForecast[] getForecasts() {
		return forecasts;
	}

	public void setForecasts(DayForecast[] forecasts) {
		this.forecasts = forecasts;
	}
}
