// Stand-in for the PickerView widget (com.jingchen.timerpicker): a vertical list of texts with the
// selected one large in the middle and its neighbours smaller above and below. Dragging up or down
// (or tapping a neighbour) moves the selection; letting go tells the onSelectListener.
package com.jingchen.timerpicker;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class PickerView extends View {

	public interface onSelectListener {
		void onSelect(String text);
	}

	private List<String> mDataList = new ArrayList<String>();
	private int mSelected;
	private float mMaxTextSize = 40f;
	private float mMinTextSize = 30f;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private onSelectListener mSelectListener;
	private float mLastY;
	private float mDownY;
	private float mMoveLen;
	private int mSelectedAtDown;

	public PickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setColor(Color.BLACK);
	}

	public void setData(List<String> data) {
		mDataList = data == null ? new ArrayList<String>() : data;
		mSelected = 0;
		mMoveLen = 0;
		invalidate();
	}

	/** Selects the item at index without telling the listener. */
	public void setSelected(int selected) {
		if (selected >= 0 && selected < mDataList.size()) {
			mSelected = selected;
			mMoveLen = 0;
			invalidate();
		}
	}

	public void setTextSize(float maxTextSize, float minTextSize) {
		mMaxTextSize = maxTextSize;
		mMinTextSize = minTextSize;
		requestLayout();
		invalidate();
	}

	public void setOnSelectListener(onSelectListener listener) {
		mSelectListener = listener;
	}

	/** Distance between the centres of two neighbouring items. */
	private float itemSpacing() {
		return mMaxTextSize * 1.6f;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = (int) (itemSpacing() * 5);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float x = getWidth() / 2f;
		float centerY = getHeight() / 2f + mMoveLen;
		float spacing = itemSpacing();
		for (int i = 0; i < mDataList.size(); i++) {
			int offset = i - mSelected;
			float y = centerY + offset * spacing;
			if (y < -spacing || y > getHeight() + spacing) {
				continue;
			}
			float scale = Math.max(0f, 1f - Math.abs(y - getHeight() / 2f) / (getHeight() / 2f + spacing));
			mPaint.setTextSize(offset == 0 ? mMaxTextSize : mMinTextSize);
			mPaint.setAlpha((int) (255 * Math.max(0.3f, scale)));
			Paint.FontMetrics fm = mPaint.getFontMetrics();
			canvas.drawText(mDataList.get(i), x, y - (fm.ascent + fm.descent) / 2, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mDataList.isEmpty()) {
			return false;
		}
		float spacing = itemSpacing();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = mDownY = event.getY();
			mSelectedAtDown = mSelected;
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			mMoveLen += event.getY() - mLastY;
			mLastY = event.getY();
			// Moving down by half a spacing brings the previous item to the middle, and up the next.
			while (mMoveLen > spacing / 2 && mSelected > 0) {
				mSelected--;
				mMoveLen -= spacing;
			}
			while (mMoveLen < -spacing / 2 && mSelected < mDataList.size() - 1) {
				mSelected++;
				mMoveLen += spacing;
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (Math.abs(event.getY() - mDownY) < spacing / 4 && event.getAction() == MotionEvent.ACTION_UP) {
				// A tap on an item above or below the middle one selects it.
				int steps = Math.round((event.getY() - getHeight() / 2f) / spacing);
				mSelected = Math.max(0, Math.min(mDataList.size() - 1, mSelected + steps));
			}
			mMoveLen = 0;
			invalidate();
			if (mSelected != mSelectedAtDown && mSelectListener != null) {
				mSelectListener.onSelect(mDataList.get(mSelected));
			}
			break;
		}
		return true;
	}
}
