/*
 * Holds IpCamera entries parsed from one string, where ";;" separates records and each record is
 * passed whole to IpCamera. toString writes them back as name, pass and id joined by "::", with
 * records separated by ";;". findIpCameraList matches the device ID ignoring case and returns null
 * when nothing matches.
 */
package com.cymevel.gmobile.ipcamera;

import java.util.ArrayList;

public class IpCameraList
{
    ArrayList<IpCamera> ipCameraList = new ArrayList<IpCamera>();
   
    public IpCameraList()
    {
    }
    /**
     * Null or "" leaves the list empty; "a;;;;b" gives two entries because the empty piece between
     * the separators is skipped.
     */
    public IpCameraList(String strDatas)
    {
        if (strDatas == null || strDatas.equals(""))
        {
            return;
        }
        String[] arrDatas = strDatas.split(";;");
        for (int i = 0; i < arrDatas.length; i++)
        {
            if (arrDatas[i] == null || arrDatas[i].equals(""))
            {
                continue;
            }
            else
            {
                ipCameraList.add(new IpCamera(arrDatas[i]));
            }
        }
    }
    
    public String toString()
    {
        StringBuffer result = new StringBuffer();
        if (ipCameraList == null || ipCameraList.size() < 1)
        {
            return "";
        }
        for (IpCamera _ipCamera : ipCameraList)
        {
            result.append(_ipCamera.getDeviceName() + "::");
            result.append(_ipCamera.getDevicePass() + "::");
            result.append(_ipCamera.getDeviceId() + ";;");
        }
        String str = result.toString();
        // Cuts the trailing ";;", so a single camera gives "name::pass::id".
        return str.substring(0, str.length() - 2);
    }
    public ArrayList<IpCamera> getIpCameraList()
    {
        return ipCameraList;
    }
    public void setIpCameraList(ArrayList<IpCamera> ipCameraList)
    {
        this.ipCameraList = ipCameraList;
    }
    
    public IpCamera findIpCameraList(String deviceId)
    {
        for (IpCamera _ipCamera : ipCameraList)
        {
            if (_ipCamera.getDeviceId().equalsIgnoreCase(deviceId))
            {
                return _ipCamera;
            }
        }
        return null;
    }
}
