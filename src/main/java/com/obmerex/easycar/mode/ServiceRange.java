/*
 * Holds one service area as plain strings: a name and type, a center with a radius, and four
 * corners. It has no logic of its own, so a caller testing whether a point lies inside must parse
 * these strings into numbers.
 */
package com.obmerex.easycar.mode;

/**
 * A service area. Each corner is a "latitude,longitude" string.
 */
public class ServiceRange {
	private String gosName;// 区域名称
	private String gosType;// 区域类型
	private String centerCoordante;// 中心坐标
	/**
	 * radius is text like the rest, so it must be parsed before any distance check.
	 */
	private String radius;// 半径
	/**
	 * The four corners are stored separately, so code that builds a polygon from them picks its
	 * own order.
	 */
	private String northeast;// 东北角
	private String northwest;// 西北角
	private String southeast;// 东南角
	private String southwest;// 西南角

	public String getGosName() {
		return gosName;
	}

	public void setGosName(String gosName) {
		this.gosName = gosName;
	}

	public String getGosType() {
		return gosType;
	}

	public void setGosType(String gosType) {
		this.gosType = gosType;
	}

	public String getCenterCoordante() {
		return centerCoordante;
	}

	public void setCenterCoordante(String centerCoordante) {
		this.centerCoordante = centerCoordante;
	}

	public String getRadius() {
		return radius;
	}

	public void setRadius(String radius) {
		this.radius = radius;
	}

	public String getNortheast() {
		return northeast;
	}

	public void setNortheast(String northeast) {
		this.northeast = northeast;
	}

	public String getNorthwest() {
		return northwest;
	}

	public void setNorthwest(String northwest) {
		this.northwest = northwest;
	}

	public String getSoutheast() {
		return southeast;
	}

	public void setSoutheast(String southeast) {
		this.southeast = southeast;
	}

	public String getSouthwest() {
		return southwest;
	}

	public void setSouthwest(String southwest) {
		this.southwest = southwest;
	}
}
