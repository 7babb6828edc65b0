package com.cymevel.gmobile.ipcamera;

/**
 * One camera of IpCameraList's text form, read from a "name::pass::id" record.
 */
public class IpCamera
{
    private String deviceName;
    private String devicePass;
    private String deviceId;

    /**
     * A record with fewer than two "::" separators gives fewer than three fields and throws
     * ArrayIndexOutOfBoundsException. Fields after the third are ignored.
     */
    public IpCamera(String strData)
    {
        // The limit -1 keeps empty fields, so "a::::1" has an empty password.
        String[] arrData = strData.split("::", -1);
        deviceName = arrData[0];
        devicePass = arrData[1];
        deviceId = arrData[2];
    }

    public String getDeviceName()
    {
        return deviceName;
    }

    public String getDevicePass()
    {
        return devicePass;
    }

    public String getDeviceId()
    {
        return deviceId;
    }
}
