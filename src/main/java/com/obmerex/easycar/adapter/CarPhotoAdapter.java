/*
 * Shows a list of image URLs as images loaded through Universal Image Loader and opens
 * AtlasActivity when one is tapped. The constructor initialises the shared ImageLoader singleton
 * with a default configuration only when nothing has initialised it yet. getView recycles rows
 * through ViewHolder, stores the row position in the image view's tag and makes the adapter the
 * click handler. onClick reads that tag back and builds a JSON array of {"url": ...} objects, with
 * the tapped image first and the rest in list order. That array is passed to AtlasActivity as the
 * "atlas" extra.
 */
package com.obmerex.easycar.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.obmerex.easycar.R;
import com.obmerex.easycar.activity.AtlasActivity;
import com.obmerex.easycar.util.UniversalimageloaderOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CarPhotoAdapter extends BaseAdapter implements
		android.view.View.OnClickListener {

	public List<String> data = null;
	/**
	 * Layout id inflated for every item; it must contain an ImageView with id subi2.
	 */
	public int resource;// 布局文件
	private LayoutInflater mInflater;
	private Context context;

	public CarPhotoAdapter(Context context, int resource, List<String> data) {
		this.context = context;
		this.mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.data = data;
		this.resource = resource;

		imageLoader = ImageLoader.getInstance();
		// Skipping init keeps any configuration already set on the singleton; the application
		// context is used for the default configuration rather than the context passed in.
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration
					.createDefault(context.getApplicationContext()));

		}

	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

    private ImageLoader imageLoader;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {

			holder = new ViewHolder();
			// Inflating against the parent with attachToRoot false applies the layout's own size
			// attributes without adding the view, which the AdapterView does itself.
			convertView = mInflater.inflate(resource, parent, false);
			holder.imageView = (ImageView) convertView.findViewById(R.id.subi2);
			convertView.setTag(holder);// 存入ViewHolder

		} else {

			holder = (ViewHolder) convertView.getTag();
		}

		String url = data.get(position);
		holder.imageView.setOnClickListener(this);
		// The position tag is rewritten on every bind because a recycled view moves between
		// positions, and onClick relies on it to know which URL was tapped.
		holder.imageView.setTag(position);
		
		// Display options come from UniversalimageloaderOptions; both listeners only write to the
		// log and do not change the view.
		imageLoader.displayImage(url, holder.imageView, UniversalimageloaderOptions.getOptions(), new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                Log.e("CarPhotoAdapter", "加载失败!");
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                Log.d("CarPhotoAdapter", "complete");
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        }, new ImageLoadingProgressListener() {

            @Override
            public void onProgressUpdate(String imageUri, View view, int current, int total) {

                // Logs the percentage loaded; for example, 3000 of 12000 gives 100.0 * 3000 /
                // 12000 = 25.
                Log.d("==loading==", Math.round(100.0F * current / total) + "");

            }

        });


		return convertView;
	}

	class ViewHolder {

		private ImageView imageView;
	}

	@Override
	public void onClick(View v) {

		try {

			JSONArray array = new JSONArray();

			// 点击的图片放在第一位
			for (int i = 0; i < data.size(); i++) {
				JSONObject obj = new JSONObject();
				obj.put("url", data.get(i));
				if (i == (Integer) v.getTag()) {
					array.put(0, obj);
				}
			}
			for (int i = 0; i < data.size(); i++) {
				JSONObject obj = new JSONObject();
				obj.put("url", data.get(i));
				if (i != (Integer) v.getTag()) {
					array.put(obj);
				}
			}
			
			


			Intent it = new Intent(context, AtlasActivity.class);
        	it.putExtra("atlas", array.toString());
        	
        	
        	context.startActivity(it);

		} catch (Exception e) {

			// A JSON error or a failed startActivity is only printed, so the tap then has no
			// visible effect.
			e.printStackTrace();
		}

	}

}
