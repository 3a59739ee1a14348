/*
 * Shows one image page of the launcher's ViewPager and, on a first launch, an enter button on the
 * last page that opens HomeActivity. onCreateView inflates the view once and takes the page count
 * from the pager's adapter. onActivityCreated then reads the arguments and calls showImage, which
 * compares the page's position with that count.
 */
package com.obmerex.easycar.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.obmerex.easycar.R;
import com.obmerex.easycar.activity.HomeActivity;
import com.obmerex.easycar.util.UniversalimageloaderOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 启动页的一页图片，参数 "imgId"、"width"、"height"、"position"。首次启动时引导页的最后一页
 * 显示进入按钮，点击后进入主页。
 */
public class LauncherImageFragment extends BaseFragment implements View.OnClickListener {

	private View rootView;// 缓存Fragment
	private int imgId;
	private int width;
	private int height;
	private int position;
	private int pageCount;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is cached, so a page the pager recreates reuses it instead of inflating again.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.launcher_image_fragment, null);
		}
		// A reused view may still hang on its old parent and must be detached, or returning it to
		// a new container would throw.
		ViewGroup p = (ViewGroup) rootView.getParent();
		if (p != null) {
			p.removeView(rootView);
		}
		// 页面放在 ViewPager 中，由它得知共有几页
		if (container instanceof ViewPager && ((ViewPager) container).getAdapter() != null) {
			// If container is not a ViewPager with an adapter, pageCount stays 0, and the test
			// against pageCount - 1 never holds for a nonnegative position, so the button stays
			// hidden.
			pageCount = ((ViewPager) container).getAdapter().getCount();
		}
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			imgId = args.getInt("imgId");
			width = args.getInt("width");
			height = args.getInt("height");
			position = args.getInt("position");
		}
		showImage();
	}

	private void showImage() {
		ImageView imageView = (ImageView) rootView.findViewById(R.id.image);
		if (width > 0 && height > 0) {
			ViewGroup.LayoutParams lp = imageView.getLayoutParams();
			lp.width = width;
			lp.height = height;
			imageView.setLayoutParams(lp);
		}
		if (imgId != 0) {
			ImageLoader imageLoader = ImageLoader.getInstance();
			if (!imageLoader.isInited()) {
				// The loader is a shared instance; it gets a default configuration only if nothing
				// set one up earlier.
				imageLoader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
			}
			imageLoader.displayImage("drawable://" + imgId, imageView, UniversalimageloaderOptions.getOptions());
		}

		// 只有首次启动的引导页才有进入按钮，放在最后一页
		boolean isFirstLogin = PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("is_first_login", true);
		Button enterBtn = (Button) rootView.findViewById(R.id.login);
		// Example: with 3 pages and is_first_login true or absent, only position 2 shows the
		// button.
		if (isFirstLogin && position == pageCount - 1) {
			enterBtn.setVisibility(View.VISIBLE);
			enterBtn.setOnClickListener(this);
		} else {
			enterBtn.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// A click can come after the fragment has left its activity, when getActivity returns
		// null.
		if (getActivity() == null) {
			return;
		}
		Intent intent = new Intent(getActivity(), HomeActivity.class);
		startActivity(intent);
		getActivity().finish();
		getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	@Override
	public void onDestroy() {
		rootView = null;
		super.onDestroy();
	}
}
