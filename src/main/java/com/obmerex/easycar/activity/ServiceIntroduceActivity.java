/*
 * Shows a title from the intent above a ViewPager of introduction images, with a
 * CirclePageIndicator bound to the pager.
 */
package com.obmerex.easycar.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmerex.easycar.R;
import com.obmerex.easycar.adapter.ServiceIntroduceImageAdapter;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务介绍：标题取自 "title"，下面翻看服务介绍图片
 */
public class ServiceIntroduceActivity extends AbstractFragmentActivity implements View.OnClickListener {
	private ImageView backView;
	private TextView titleView;
	private ViewPager mPager;
	private CirclePageIndicator mIndicator;
	private ServiceIntroduceImageAdapter mAdapter;
	private String title = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_introduce);
		if (getIntent() != null) {
			// A missing extra makes title null, which the TextView shows as empty.
			title = getIntent().getStringExtra("title");
		}
		backView = (ImageView) findViewById(R.id.btn_back);
		backView.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.title);
		titleView.setText(title);

		List<Integer> imgIdList = new ArrayList<Integer>();
		// The page list holds one drawable; each id added here becomes another page and another
		// indicator dot.
		imgIdList.add(Integer.valueOf(R.drawable.service_introduce01));
		mAdapter = new ServiceIntroduceImageAdapter(getSupportFragmentManager(), imgIdList);
		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);
		// The pager gets its adapter first because the indicator reads the page count from it when
		// attached.
		mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		mIndicator.setViewPager(mPager);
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
			// Back finishes directly, without the exit animation that other screens add in finish.
			finish();
		}
		return false;
	}
}
