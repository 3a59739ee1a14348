/*
 * Holds one coupon and makes it Parcelable so a coupon list can be passed between screens. Six
 * strings and then the int used go through the Parcel, read back in the order they are written.
 */
package com.obmerex.easycar.mode;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An electronic coupon (优惠券). Parcelable, as the coupon list goes to and back from
 * CouponListActivity under "coupon". used is 1 for the coupon the customer picked, else 0.
 */
public class Coupon implements Parcelable {
	private String id;// 优惠券卡单号
	private String fee;// 优惠券面值
	private String valid;// 是否有效 Y/N
	private String endDate;// 到期时间
	private String createTime;// 创建时间
	private String activityName;// 活动名称
	/**
	 * An int rather than a boolean, so isUsed returns the number itself and callers compare it
	 * with 1.
	 */
	private int used;// 是否选中使用 1:是

	public Coupon() {
	}

	protected Coupon(Parcel in) {
		id = in.readString();
		fee = in.readString();
		valid = in.readString();
		endDate = in.readString();
		createTime = in.readString();
		activityName = in.readString();
		// used is the last value written and so must be the last read; readInt must match
		// writeInt.
		used = in.readInt();
	}

	/**
	 * Android looks up this static CREATOR field to rebuild a Coupon from a Parcel.
	 */
	public static final Creator<Coupon> CREATOR = new Creator<Coupon>() {
		@Override
		public Coupon createFromParcel(Parcel in) {
			return new Coupon(in);
		}

		@Override
		public Coupon[] newArray(int size) {
			return new Coupon[size];
		}
	};

	@Override
	public int describeContents() {
		// Returns 0, as no file descriptors are written into the Parcel.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(fee);
		dest.writeString(valid);
		dest.writeString(endDate);
		dest.writeString(createTime);
		dest.writeString(activityName);
		dest.writeInt(used);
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

	public String getValid() {
		return valid;
	}

	public void setValid(String valid) {
		this.valid = valid;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getActivityName() {
		return activityName;
	}

	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}

	public int isUsed() {
		return used;
	}

	public void setUsed(int used) {
		this.used = used;
	}
}
