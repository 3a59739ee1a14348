package com.obmerex.easycar.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.obmerex.easycar.R;
import com.obmerex.easycar.util.UniversalimageloaderOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

public class ServiceIntroduceImageFragment extends BaseFragment {

	private ImageLoader imageLoader;
	private ImageView imageView;
	private int imgId;
	private int position;
	private View rootView;// 缓存Fragment
	private Button enterBtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// 每次Fragment创建的时候都会重复从xml中读取并生成view，所以可以使用View对view进行缓存
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.launcher_image_fragment, null);
		}
		ViewGroup p = (ViewGroup) rootView.getParent(); // 缓存的rootView需要判断是否已经被加过parent，
		// 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
		if (p != null) {
			p.removeView(rootView);
		}
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			// An imgId of 0, which is also the value when the argument is missing, leaves the
			// image unloaded.
			imgId = args.getInt("imgId");
			position = args.getInt("position");
		}
		showImgage();
	}

	/**
	 * Several memory-cache keys can match one URI. The first key found is used and the others are
	 * only logged. Returns null when nothing is cached.
	 */
	public Bitmap getBitmapFromMemoryCache(String key) {
		Bitmap bmp = null;
		List<String> memCacheKeyNameList = MemoryCacheUtils
				.findCacheKeysForImageUri(key, imageLoader.getMemoryCache());
		if (memCacheKeyNameList != null && memCacheKeyNameList.size() > 0) {
			Log.d("HeadLineImageFragment", "memCache size ============> " + memCacheKeyNameList.size());
			for (String s : memCacheKeyNameList) {
				Log.d("HeadLineImageFragment", "memCache each ============> " + s);
			}
			bmp = imageLoader.getMemoryCache().get(memCacheKeyNameList.get(0));
		}
		return bmp;
	}

	public Bitmap getBitmapFromDiskCache(String key) {
		Bitmap bmp = null;
		// Decodes the cached file at full size. A cache miss, an IOException (printed) or a file
		// BitmapFactory cannot decode all end in null.
		File file = DiskCacheUtils.findInCache(key, imageLoader.getDiskCache());
		if (file != null) {
			try (FileInputStream in = new FileInputStream(file)) {
				bmp = BitmapFactory.decodeStream(in);
				return bmp;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void showImgage() {
		imageLoader = ImageLoader.getInstance();
		// The loader is a process-wide singleton. Init is skipped when it was already set up, so
		// an existing configuration is kept.
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration
					.createDefault(context.getApplicationContext()));
		}
		enterBtn = (Button) rootView.findViewById(R.id.login);
		enterBtn.setVisibility(View.GONE);
		imageView = (ImageView) rootView.findViewById(R.id.image);
		if (imgId != 0) {
			final String imgUrl = "drawable://" + imgId;
			imageLoader.displayImage(imgUrl, imageView,UniversalimageloaderOptions.getOptions(),
					new ImageLoadingListener() {

						@Override
						public void onLoadingCancelled(String arg0, View arg1) {
						}

						@Override
						public void onLoadingComplete(String arg0, View arg1,
								Bitmap arg2) {
							Log.d("HeadLineImageFragment", "complete");
						}

						@Override
						public void onLoadingFailed(String arg0, View arg1,
								FailReason arg2) {
							// Every failure type takes the single default branch and is only
							// logged with the URI.
							switch (arg2.getType()) {
							default:
								Log.e("HeadLineImageFragment", imgUrl + "/t\u9354\u72ba\u6d47\u6fb6\u8fab\u89e6!");
								break;
							}
						}

						@Override
						public void onLoadingStarted(String arg0, View arg1) {
						}
					});
		}
	}

	@Override
	public void onDestroy() {
		// Drops this fragment's references to the cached view and the loader. The loader singleton
		// itself stays initialized for other users.
		imageLoader = null;
		rootView = null;
		super.onDestroy();
	}

}
