/*
 * Adds a list of BaseInstruction items to the common device fields and carries both through a
 * Parcel, with the parent's fields written and read first and CREATOR rebuilding instances.
 */
package com.cymevel.gmobile.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class RfDeviceBean extends BaseDevice {

	private ArrayList<BaseInstruction> instructionSet;

	public RfDeviceBean() {
	}

	public RfDeviceBean(Parcel in) {
		super(in);
		// The class loader lets the Parcel rebuild each list element; this read must stay in step
		// with writeList below.
		instructionSet = in.readArrayList(BaseInstruction.class.getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		out.writeList(instructionSet);
	}

	public static final Parcelable.Creator<RfDeviceBean> CREATOR = new Parcelable.Creator<RfDeviceBean>() {

		@Override
		public RfDeviceBean createFromParcel(Parcel source) {
			return new RfDeviceBean(source);
		}

		@Override
		public RfDeviceBean[] newArray(int size) {
			return new RfDeviceBean[size];
		}

	};

	public ArrayList<BaseInstruction> getInstructionSet() {
		return instructionSet;
	}

	public void setInstructionSet(ArrayList<BaseInstruction> instructionSet) {
		this.instructionSet = instructionSet;
	}

}
