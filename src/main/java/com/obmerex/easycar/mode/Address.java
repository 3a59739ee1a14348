/*
 * Holds one parking address, its coordinates kept as strings, and makes it Parcelable so it can
 * travel in intents. writeToParcel and the Parcel constructor must handle the fields in the same
 * order, since a Parcel carries no field names.
 */
package com.obmerex.easycar.mode;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A parking address of the customer. Parcelable, as the address screens hand it on in intents
 * under "address".
 */
public class Address implements Parcelable {
	private String id;// 地址id
	private String parkAddress;// 泊车地址
	/**
	 * Both coordinates are strings, so code that needs numbers must parse them.
	 */
	private String parkAddressLatitude;// 纬度
	private String parkAddressLongitude;// 经度
	private String remark;// 备注

	public Address() {
	}

	/**
	 * Reads in the order writeToParcel writes. A field added to one method but not the other
	 * shifts every later value into the wrong field.
	 */
	protected Address(Parcel in) {
		id = in.readString();
		parkAddress = in.readString();
		parkAddressLatitude = in.readString();
		parkAddressLongitude = in.readString();
		remark = in.readString();
	}

	/**
	 * Android finds this static CREATOR field to rebuild an Address, or an array of them, from a
	 * Parcel.
	 */
	public static final Creator<Address> CREATOR = new Creator<Address>() {
		@Override
		public Address createFromParcel(Parcel in) {
			return new Address(in);
		}

		@Override
		public Address[] newArray(int size) {
			return new Address[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(parkAddress);
		dest.writeString(parkAddressLatitude);
		dest.writeString(parkAddressLongitude);
		dest.writeString(remark);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getParkAddress() {
		return parkAddress;
	}

	public void setParkAddress(String parkAddress) {
		this.parkAddress = parkAddress;
	}

	public String getParkAddressLatitude() {
		return parkAddressLatitude;
	}

	public void setParkAddressLatitude(String parkAddressLatitude) {
		this.parkAddressLatitude = parkAddressLatitude;
	}

	public String getParkAddressLongitude() {
		return parkAddressLongitude;
	}

	public void setParkAddressLongitude(String parkAddressLongitude) {
		this.parkAddressLongitude = parkAddressLongitude;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
