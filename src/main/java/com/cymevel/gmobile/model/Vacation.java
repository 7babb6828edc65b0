package com.cymevel.gmobile.model;

/**
 * 假期: one vacation of VacationList.
 */
public class Vacation {
}
