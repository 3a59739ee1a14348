/*
 * A ViewPager whose paging can be switched off. While it is locked it neither intercepts touches
 * nor handles them, so its children get every touch.
 */
package com.obmerex.easycar.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 图集用的 ViewPager：可锁定翻页；PhotoView 缩放时多点触控引起的异常在此忽略
 */
public class AtlasViewPager extends ViewPager {

	private boolean isLocked;

	public AtlasViewPager(Context context) {
		super(context);
	}

	public AtlasViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (isLocked) {
			return false;
		}
		// If the parent's interception throws IllegalArgumentException, the exception is logged
		// and the touch is treated as not intercepted.
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// While locked, the pager consumes nothing and does not page.
		return !isLocked && super.onTouchEvent(ev);
	}

	public boolean isLocked() {
		return isLocked;
	}

	public void setLocked(boolean isLocked) {
		this.isLocked = isLocked;
	}
}
