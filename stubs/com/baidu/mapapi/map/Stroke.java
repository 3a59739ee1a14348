// Stand-in for the Baidu map SDK's Stroke: the outline of a circle or polygon overlay.
package com.baidu.mapapi.map;

public final class Stroke {

	/** Width in pixels. */
	public final int strokeWidth;
	public final int color;

	public Stroke(int strokeWidth, int color) {
		this.strokeWidth = strokeWidth;
		this.color = color;
	}
}
