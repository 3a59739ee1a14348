/*
 * Shows a titled list of value-added services through ServiceSPAdapter, backed by listData. An
 * empty-state view takes the list's place while it has no rows.
 */
package com.obmerex.easycar.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obmerex.easycar.R;
import com.obmerex.easycar.adapter.ServiceSPAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 增值服务：标题取自 "title"，列出增值服务（列表由 ServiceSPAdapter 显示，尚无数据来源）
 */
public class ServiceSPActivity extends AbstractFragmentActivity implements View.OnClickListener {
	private ImageView backView;
	private TextView titleView;
	private ListView listView;
	private ServiceSPAdapter adapter;
	/**
	 * The adapter is built on this list in onCreate, so rows must be added here and followed by
	 * notifyDataSetChanged.
	 */
	private List<Map<String, String>> listData = new ArrayList<Map<String, String>>();
	private String title = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_sp);
		if (getIntent() != null) {
			title = getIntent().getStringExtra("title");
		}
		backView = (ImageView) findViewById(R.id.btn_back);
		backView.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.title);
		titleView.setText(title);
		listView = (ListView) findViewById(R.id.listView);
		// setEmptyView makes the ListView show the content view, and hide itself, whenever the
		// adapter reports no items.
		listView.setEmptyView(findViewById(R.id.content));
		adapter = new ServiceSPAdapter(this, R.layout.service_sp_item, listData);
		listView.setAdapter(adapter);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_back:
			finish();
			break;
		}
	}

	/**
	 * Nothing loads on this screen, so the progress hooks are empty.
	 */
	@Override
	public void startProgressDialog(int progressTitleId) {

	}

	@Override
	public void stopProgressDialog(int progressTitleId) {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// finish is not overridden here, so back closes the screen without a custom animation.
			finish();
		}
		return false;
	}
}
