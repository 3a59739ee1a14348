/*
 * A compound LinearLayout that inflates a layout holding a horizontal list and a title text view,
 * then fills the list from a list of string maps through an inner adapter. The two- and
 * three-argument constructors read custom XML attributes before inflating, so an XML subject
 * becomes the title; the one-argument constructor skips the attributes. The adapter shows each
 * map's "title" entry at a pixel font size and gives the row equal to selectedPosition its own
 * color. notifyDataSetChanged(position) moves that highlight and redraws. Click, long-click and
 * select listeners are passed straight to the inner list.
 */
package com.ky.android.library.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ky.android.library.R;

import it.sephiroth.horizontalvariablelistview.widget.AdapterView;
import it.sephiroth.horizontalvariablelistview.widget.HListView;

import java.util.List;
import java.util.Map;

public class HSpinner extends LinearLayout {

	private Context context;
	private HListView hListView;
	private BaseAdapter adapter;
	private TextView titleView;
	/**
	 * Read by the adapter's getView to choose the highlight color; starting at 0 means the first
	 * row is highlighted until notifyDataSetChanged(int) is called.
	 */
	private int selectedPosition = 0;
	// 用于区分多个hspinner
	private int childId;
	private String name;
	private String subject;
	private String type;

	public HSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// Must run before initSubView, which reads subject to set the title text.
		getAttrs(context, attrs);
		initSubView(context);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public HSpinner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		getAttrs(context, attrs);
		initSubView(context);
	}

	public HSpinner(Context context) {
		super(context);
		this.context = context;
		initSubView(context);
	}

	private void getAttrs(Context context, AttributeSet attrs) {
		TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.HSpinner);
		// -1 when the attribute is not set in XML.
		childId = ta.getInt(R.styleable.HSpinner_child_id, -1);
		name = ta.getString(R.styleable.HSpinner_name);
		subject = ta.getString(R.styleable.HSpinner_subject);
		type = ta.getString(R.styleable.HSpinner_type);
		ta.recycle();
	}

	private void initSubView(Context context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.hspinner, this);
		hListView = (HListView) findViewById(R.id.hListView1);
		titleView = (TextView) findViewById(R.id.subject);
		// subject is null when the attribute is absent or the one-argument constructor was used;
		// the title then keeps the text from the layout.
		if (subject != null) {
			titleView.setText(subject);
		}
	}

	/**
	 * Builds a new adapter on each call; the adapter keeps the passed list itself, not a copy, and
	 * fontSize is applied in pixels.
	 */
	public void setAdapter(List<Map<String, String>> list, int fontSize) {
		adapter = new HSpinnerAdapter(list, fontSize);
		hListView.setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		hListView.setOnItemClickListener(listener);
	}

	public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
		hListView.setOnItemLongClickListener(listener);
	}

	public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
		hListView.setOnItemSelectedListener(listener);
	}

	public int getCheckedItemCount() {
		return hListView == null ? 0 : hListView.getCheckedItemCount();
	}

	public Object getCheckedItemPositions() {
		return hListView == null ? null : hListView.getCheckedItemPositions();
	}

	public TextView getTitleView() {
		return titleView;
	}

	public HListView gethListView() {
		return hListView;
	}

	/**
	 * Calls the adapter directly, so setAdapter must have run first; for example, position 2 makes
	 * row 2 the highlighted color and every other row the default color after the redraw.
	 */
	public void notifyDataSetChanged(int position) {
		selectedPosition = position;
		adapter.notifyDataSetChanged();
	}

	class HSpinnerAdapter extends BaseAdapter {
		private List<Map<String, String>> mData;
		private int mResource;
		private int fontSize = 0;

		public HSpinnerAdapter(List<Map<String, String>> list, int fontSize) {
			mData = list;
			this.fontSize = fontSize;
			mResource = R.layout.hspinner_item;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mData == null ? 0 : mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData == null ? null : mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			if (convertView != null) {
				view = convertView;
			} else {
				LayoutInflater mInflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = mInflater.inflate(mResource, parent, false);
			}

			// A freshly inflated view has no tag, so a holder is built once per view and reused
			// when the view is recycled.
			ViewHolder holder = (ViewHolder) view.getTag();

			if (holder == null) {
				holder = new ViewHolder();
				holder.textView = (TextView) view.findViewById(R.id.txt);
				view.setTag(holder);
			}

			// COMPLEX_UNIT_PX means a fontSize of 30 gives 30 pixels whatever the screen density.
			holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
			// The color is set on every bind because a recycled view still carries the color of
			// the row it showed before.
			if (selectedPosition == position) {
				holder.textView.setTextColor(getResources().getColor(
						R.color.thinblue));
			} else {
				holder.textView.setTextColor(getResources().getColor(
						R.color.textcolor_hspinner_item));
			}
			// A null map entry skips setText.
			if (mData.get(position) != null) {
				holder.textView.setText(mData.get(position).get("title"));
			}
			return view;
		}

		protected class ViewHolder {
			TextView textView;
		}
	}

	public void setChildId(int childId) {
		this.childId = childId;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Only stores the value; the title text set in initSubView is not changed here.
	 */
	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getChildId() {
		return childId;
	}

	public String getName() {
		return name;
	}

	public String getSubject() {
		return subject;
	}

	public String getType() {
		return type;
	}

}
