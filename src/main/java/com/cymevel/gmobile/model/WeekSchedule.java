package com.cymevel.gmobile.model;

/**
 * 周计划: the weekly schedule GlobalModels keeps (weekly and its cache weekly_cache).
 */
public class WeekSchedule {
}
