/*
 * Pads the adapter's item list with filler items so its length is always a multiple of the column
 * count, and ignores clicks on filler cells. Only adapters that implement the nested interface
 * take part. setAdapter keeps a typed reference to such an adapter. Each measure pass then calls
 * the padding step with the measured column count, and performItemClick checks clicked items
 * against the same list.
 */
package com.obmerex.easycar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * GridView that fills the last row with the adapter's null item, so every row is full. The
 * adapter's item list is filled in place; null items do nothing when clicked.
 */
public class OptimizeGridView extends GridView {

	public interface OptimizeGridAdapter<T> {
		public List<T> getItems();

		public void setItems(List<T> items);

		public T getNullItem();

		public boolean isNullItem(T item);
	}

	/**
	 * Null when the current adapter does not implement OptimizeGridAdapter. In that case no
	 * padding or click filtering happens.
	 */
	private OptimizeGridAdapter<Object> optimizeAdapter;

	public OptimizeGridView(Context context) {
		super(context);
	}

	public OptimizeGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OptimizeGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void setAdapter(ListAdapter adapter) {
		// The unchecked cast treats every item as Object, so the grid only hands items back to the
		// adapter's own methods.
		optimizeAdapter = adapter instanceof OptimizeGridAdapter ? (OptimizeGridAdapter<Object>) adapter : null;
		super.setAdapter(adapter);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The column count is known only once the grid is measured.
		fillNullItems(getNumColumns());
	}

	private void fillNullItems(int columns) {
		// With no opting-in adapter, or before the grid reports a positive column count, the list
		// is left untouched.
		if (optimizeAdapter == null || columns <= 0) {
			return;
		}
		List<Object> items = optimizeAdapter.getItems();
		List<Object> realItems = new ArrayList<Object>();
		for (Object item : items) {
			if (!optimizeAdapter.isNullItem(item)) {
				realItems.add(item);
			}
		}
		// Number of fillers that completes the last row. With 7 real items and 3 columns: (3 - 7 %
		// 3) % 3 = 2. With 6 items: (3 - 0) % 3 = 0.
		int nullCount = (columns - realItems.size() % columns) % columns;
		// Skipping a list that is already padded keeps repeated measure passes from rewriting the
		// list and calling setItems every time.
		if (items.size() == realItems.size() + nullCount) {
			return;
		}
		// Rebuilds the adapter's own list in place: real items first in their original order, then
		// the fillers. Fillers that sat anywhere else are dropped.
		items.clear();
		items.addAll(realItems);
		for (int i = 0; i < nullCount; i++) {
			items.add(optimizeAdapter.getNullItem());
		}
		optimizeAdapter.setItems(items);
	}

	@Override
	public boolean performItemClick(View view, int position, long id) {
		// The size check sends positions outside the item list to the normal click handling
		// instead of indexing past the list's end.
		if (optimizeAdapter != null && position < optimizeAdapter.getItems().size()
				&& optimizeAdapter.isNullItem(optimizeAdapter.getItems().get(position))) {
			return false;
		}
		return super.performItemClick(view, position, id);
	}
}
