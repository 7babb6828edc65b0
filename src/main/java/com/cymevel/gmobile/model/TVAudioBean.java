/*
 * A base device that also carries a list of BaseInstruction objects through a Parcel. The list is
 * written after the base fields and read back in the same order, using the class loader of
 * BaseInstruction so its entries can be rebuilt.
 */
package com.cymevel.gmobile.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class TVAudioBean extends BaseDevice {
	private ArrayList<BaseInstruction> instructions;

	public static final Parcelable.Creator<TVAudioBean> CREATOR = new Parcelable.Creator<TVAudioBean>() {
		public TVAudioBean createFromParcel(Parcel in) {
			return new TVAudioBean(in);
		}

		public TVAudioBean[] newArray(int size) {
			return new TVAudioBean[size];
		}
	};

	public TVAudioBean() {
	}

	public TVAudioBean(Parcel in) {
		super(in);
		// readArrayList must come after super(in) to match writeToParcel, where writeList follows
		// super.writeToParcel.
		this.instructions = in
				.readArrayList(BaseInstruction.class.getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		out.writeList(instructions);
	}

	public ArrayList<BaseInstruction> getInstructions() {
		return instructions;
	}

	public void setInstructions(ArrayList<BaseInstruction> instructions) {
		this.instructions = instructions;
	}

}
