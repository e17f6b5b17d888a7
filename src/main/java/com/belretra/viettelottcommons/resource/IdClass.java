/*
 * Carries an id and a name that Android can pass between components as a Parcelable.
 */
package com.belretra.viettelottcommons.resource;

import android.os.Parcel;
import android.os.Parcelable;

public class IdClass implements Parcelable {

	public String id = null;
	public String name = null;

	/**
	 * Reads id and then name, the same order writeToParcel writes them; changing either order
	 * would swap the two fields.
	 */
	public IdClass(Parcel in) {
		this.id = in.readString();
		this.name = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
	}

	public static final Creator<IdClass> CREATOR = new Creator<IdClass>() {
		public IdClass createFromParcel(Parcel in) {
			return new IdClass(in);
		}

		public IdClass[] newArray(int size) {
			return new IdClass[size];
		}
	};

}
