/*
 * Holds one red packet promotion and makes it Parcelable so it can be passed in intents.
 * writeToParcel and the Parcel constructor move the six strings in the same order: id, fee, name,
 * begin time, end time, remark.
 */
package com.obmerex.easycar.mode;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A red packet promotion (红包活动). Parcelable, as the banner pages hand it on under "activity".
 */
public class RedPacketActivity implements Parcelable {
	private String id;// 活动id
	private String fee;// 红包金额
	private String name;// 活动名称
	private String beginTime;// 开始时间
	private String endTime;// 结束时间
	private String remark;// 活动说明

	public RedPacketActivity() {
	}

	/**
	 * Reads back in write order. A field added to one side only shifts every later value into the
	 * wrong field.
	 */
	protected RedPacketActivity(Parcel in) {
		id = in.readString();
		fee = in.readString();
		name = in.readString();
		beginTime = in.readString();
		endTime = in.readString();
		remark = in.readString();
	}

	/**
	 * Android looks up this static CREATOR field to rebuild the promotion, or an array of them,
	 * from a Parcel.
	 */
	public static final Creator<RedPacketActivity> CREATOR = new Creator<RedPacketActivity>() {
		@Override
		public RedPacketActivity createFromParcel(Parcel in) {
			return new RedPacketActivity(in);
		}

		@Override
		public RedPacketActivity[] newArray(int size) {
			return new RedPacketActivity[size];
		}
	};

	@Override
	public int describeContents() {
		// Returns 0, as no file descriptors are written.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(fee);
		dest.writeString(name);
		dest.writeString(beginTime);
		dest.writeString(endTime);
		dest.writeString(remark);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFee() {
		return fee;
	}

	public void setFee(String fee) {
		this.fee = fee;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
