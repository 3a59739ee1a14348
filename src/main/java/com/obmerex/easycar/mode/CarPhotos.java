/*
 * Holds the before-wash and after-wash photo lists for one car, each list set and returned as a
 * whole rather than item by item.
 */
package com.obmerex.easycar.mode;

import java.util.List;

public class CarPhotos {
	/**
	 * 洗车前照片
	 */
	private List<String> bfPhotos;
	/**
	 * 洗车后照片
	 */
	private List<String> afPhotos;

	public List<String> getBfPhotos() {
		return bfPhotos;
	}

	public void setBfPhotos(List<String> bfPhotos) {
		this.bfPhotos = bfPhotos;
	}

	public List<String> getAfPhotos() {
		return afPhotos;
	}

	public void setAfPhotos(List<String> afPhotos) {
		this.afPhotos = afPhotos;
	}
}
