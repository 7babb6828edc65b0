package com.cymevel.gmobile.model;

/**
 * 假期列表: the vacations GlobalModels keeps.
 */
public class VacationList {
}
