/*
 * A device that extends BaseDevice, adds an alert status and can be passed in an Android Parcel.
 * The parcel constructor reads the base fields through super and then the alert status, in the
 * order writeToParcel writes them, so the two must keep the same sequence.
 */
package com.cymevel.gmobile.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SecurityBean extends BaseDevice {

    /**
     * Android uses CREATOR to rebuild instances through the parcel constructor and to create typed
     * arrays.
     */
    public final static Parcelable.Creator<SecurityBean> CREATOR = new Parcelable.Creator<SecurityBean>() {
        @Override
        public SecurityBean createFromParcel(Parcel in) {
            return new SecurityBean(in);
        }

        @Override
        public SecurityBean[] newArray(int size) {
            return new SecurityBean[size];
        }
    };
    private int alertStatus;

    public SecurityBean() {

    }

    public SecurityBean(Parcel in) {
        super(in);
        this.alertStatus = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {

        super.writeToParcel(out, flags);
        out.writeInt(this.alertStatus);

    }

    public int getAlertStatus() {

        return alertStatus;
    }

    public void setAlertStatus(int alertStatus) {

        this.alertStatus = alertStatus;
    }
}
