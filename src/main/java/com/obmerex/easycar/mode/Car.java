/*
 * Holds one car of the customer and makes it Parcelable so it can travel in intents; the Parcel
 * constructor reads the six strings in the order writeToParcel writes them.
 */
package com.obmerex.easycar.mode;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A car of the customer. Parcelable, as the car screens hand it back in intents ("car",
 * "car_info").
 */
public class Car implements Parcelable {
	private String id;// 车辆id
	/**
	 * The plate number is a free string, with no format check here.
	 */
	private String card;// 车牌号
	private String type;// 车辆型号
	private String color;// 车辆颜色
	private String modelId;// 车型id
	private String modelName;// 车型名称

	public Car() {
	}

	/**
	 * Any change to the field order here must be made in writeToParcel too, or values land in the
	 * wrong fields.
	 */
	protected Car(Parcel in) {
		id = in.readString();
		card = in.readString();
		type = in.readString();
		color = in.readString();
		modelId = in.readString();
		modelName = in.readString();
	}

	/**
	 * Android looks up this static CREATOR field to rebuild a Car from a Parcel.
	 */
	public static final Creator<Car> CREATOR = new Creator<Car>() {
		@Override
		public Car createFromParcel(Parcel in) {
			return new Car(in);
		}

		@Override
		public Car[] newArray(int size) {
			return new Car[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(card);
		dest.writeString(type);
		dest.writeString(color);
		dest.writeString(modelId);
		dest.writeString(modelName);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCard() {
		return card;
	}

	public void setCard(String card) {
		this.card = card;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public void setModelId(String modelId) {
		this.modelId = modelId;
	}

	public String getModelName() {
		return modelName;
	}

	public void setModelName(String modelName) {
		this.modelName = modelName;
	}
}
