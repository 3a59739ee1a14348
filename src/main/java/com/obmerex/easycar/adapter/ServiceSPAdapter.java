/*
 * Binds service offers, each held as a map of strings, to list rows with an image, title,
 * remaining text, content, date, price and original price. New rows are inflated from the given
 * layout, and their views are cached in a ViewHolder so recycled rows skip findViewById. Every
 * bind starts an image load from the map's "imgUrl" through the shared image loader. The listener
 * only logs failure and completion.
 */
package com.obmerex.easycar.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmerex.easycar.R;
import com.obmerex.easycar.util.UniversalimageloaderOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;
import java.util.Map;

public class ServiceSPAdapter extends BaseAdapter {

	/**
	 * Layout inflated for each new row; it must contain every view id looked up in getView.
	 */
	public int resource;
	/**
	 * Each map must hold the keys imgUrl, title, remain, content, date, price and org_price; it is
	 * not copied.
	 */
	public List<Map<String, String>> data = null;
	private ImageLoader imageLoader;

	private LayoutInflater mInflater;

	public ServiceSPAdapter(Context context, int resource, List<Map<String, String>> data) {
		this.mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.data = data;
		this.resource = resource;
		// Shared singleton; it is set up with default configuration only if no earlier code
		// initialised it.
		this.imageLoader = ImageLoader.getInstance();
		if (!this.imageLoader.isInited()) {
			this.imageLoader.init(ImageLoaderConfiguration
					.createDefault(context.getApplicationContext()));
		}
	}

	@Override
	public int getCount() {
		// data must be non-null.
		return data.size();
	}

	@Override
	public Object getItem(int arg0) {
		// Always null and 0, so rows can't be looked up through these methods.
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// Inflates and caches views only for a new row; a recycled row's holder comes back from
		// its tag.
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = mInflater.inflate(resource, parent, false);
			holder.imageView = (ImageView) convertView.findViewById(R.id.image);
			holder.titleView = (TextView) convertView.findViewById(R.id.title);
			holder.remainView = (TextView) convertView
					.findViewById(R.id.remain);
			holder.contentView = (TextView) convertView.findViewById(R.id.content);
			holder.dateView = (TextView) convertView.findViewById(R.id.date);
			holder.priceView = (TextView) convertView.findViewById(R.id.price);
			holder.orgPriceView = (TextView) convertView.findViewById(R.id.org_price);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Map<String, String> map = data.get(position);
		// Runs on every bind, including recycled rows, so the image request is tied to this row's
		// current map.
		imageLoader.displayImage(map.get("imgUrl"), holder.imageView,
				UniversalimageloaderOptions.getOptions(), new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String arg0, View arg1) {
					}

					@Override
					public void onLoadingFailed(String arg0, View arg1,
							FailReason arg2) {
						switch (arg2.getType()) {
						default:
							// The switch has only a default branch, so every failure type logs the
							// same message.
							Log.e("ServiceSPAdapter", "加载失败!");
						}
					}

					@Override
					public void onLoadingComplete(String arg0, View arg1,
							Bitmap arg2) {
						Log.d("ServiceSPAdapter", "complete");
					}

					@Override
					public void onLoadingCancelled(String arg0, View arg1) {
					}
				});
		holder.titleView.setText(map.get("title"));
		holder.remainView.setText(map.get("remain"));
		holder.contentView.setText(map.get("content"));
		holder.dateView.setText(map.get("date"));
		// Prefixes the yuan sign and a space: price "30" shows "￥ 30"; a missing key shows "￥
		// null" through string concatenation.
		holder.priceView.setText("￥ "+map.get("price"));
		holder.orgPriceView.setText("￥ "+map.get("org_price"));
		
		return convertView;
	}

	/**
	 * Holds one row's views, looked up once when the row is inflated.
	 */
	class ViewHolder {
		private TextView titleView;
		private TextView remainView;
		private TextView contentView;
		private TextView dateView;
		private TextView priceView;
		private TextView orgPriceView;
		private ImageView imageView;
	}
}
