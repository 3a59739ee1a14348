package com.obmerex.easycar.mode;

/**
 * A car model of the spinner, paired from the arrays car_model_id and car_model_name.
 */
public class CarModel {
	private String id;// 车型id
	private String name;// 车型名称

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
