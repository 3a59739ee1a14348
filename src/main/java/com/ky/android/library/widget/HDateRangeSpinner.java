/*
 * Compound LinearLayout that inflates the hspinner layout into itself, made of a title TextView
 * and a horizontal HListView. Optional attributes from the HSpinner styleable are read before
 * inflation, so a subject attribute can become the title text. setAdapter installs the adapter on
 * the list and keeps the backing list of maps. getStartDate and getEndDate read the "date" value
 * of the first and second entries of that list.
 */
package com.ky.android.library.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ky.android.library.R;

import it.sephiroth.horizontalvariablelistview.widget.AdapterView;
import it.sephiroth.horizontalvariablelistview.widget.HListView;

import java.util.List;
import java.util.Map;

public class HDateRangeSpinner extends LinearLayout {

	private TextView titleView;

	private HListView hListView;

	private BaseAdapter adapter;
	
	private List<Map<String, String>> list;

	/** 孩子ID */
	private int childId;

	/** 控件名称 */
	private String name;

	/** 控件名称(汉化) */
	private String subject;

	/** 控件类型 */
	private String type;

	/**
	 * The three-argument LinearLayout constructor needs API 11, hence the target annotation.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public HDateRangeSpinner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		getAttrs(context, attrs);
		initSubView(context);
	}

	public HDateRangeSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		getAttrs(context, attrs);
		initSubView(context);
	}

	/**
	 * Without attributes, childId stays 0 rather than -1 and no title is set.
	 */
	public HDateRangeSpinner(Context context) {
		super(context);
		initSubView(context);
	}

	/**
	 * Absent attributes leave childId at -1 and the strings null. recycle returns the TypedArray
	 * to the framework once the values are copied.
	 */
	private void getAttrs(Context context, AttributeSet attrs) {
		TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.HSpinner);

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

		// The title is set only here; setSubject later stores a new value without updating this
		// view.
		if (subject != null)
			titleView.setText(subject);
	}

	public void setAdapter(BaseAdapter adapter, List<Map<String, String>> list) {
		this.hListView.setAdapter(adapter);
		this.adapter = adapter;
		this.list = list;
	}

	public BaseAdapter getAdapter() {
		return adapter;
	}
	
	public List<Map<String, String>> getList() {
		return list;
	}
	
	/**
	 * Returns an empty string until setAdapter supplies a non-empty list. A first map without a
	 * "date" key yields null.
	 */
	public String getStartDate(){
		if(list == null || list.size() == 0)
			return "";
		
		return list.get(0).get("date");
	}
	
	public String getEndDate(){
		// Needs at least two entries; with only one, the start date exists but the end date is
		// empty.
		if(list == null || list.size() < 2)
			return "";
		
		return list.get(1).get("date");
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

	/**
	 * Returns the HListView's checked positions as an untyped Object, or null if no list view was
	 * found.
	 */
	public Object getCheckedItemPositions() {
		return hListView == null ? null : hListView.getCheckedItemPositions();
	}

	public TextView getTitleView() {
		return titleView;
	}

	public HListView gethListView() {
		return hListView;
	}

	public void setChildId(int childId) {
		this.childId = childId;
	}

	public void setName(String name) {
		this.name = name;
	}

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
