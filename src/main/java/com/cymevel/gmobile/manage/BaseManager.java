package com.cymevel.gmobile.manage;

/**
 * Common superclass of the managers (DeviceManager, RoomManager, SettingManager), each of which
 * sends its own requests to the server and reports the results on a handler.
 */
public abstract class BaseManager {
}
