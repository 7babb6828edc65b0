package com.cymevel.gmobile.model;

/**
 * The forecast of one day, an element of DayForecastList.
 */
public class DayForecast {
}
