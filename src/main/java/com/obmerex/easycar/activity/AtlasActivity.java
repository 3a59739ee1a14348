/*
 * Displays a swipeable gallery of images listed in a JSON array from the "atlas" intent extra.
 * Each page is a zoomable PhotoView whose image is loaded from the item's "url" by the shared
 * ImageLoader. A "current/total" counter updates as pages are selected. The pager's locked flag is
 * saved with the instance state and restored when the activity is recreated. Both the back button
 * and the back key close the screen with the back animation.
 */
package com.obmerex.easycar.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmerex.easycar.R;
import com.obmerex.easycar.util.UniversalimageloaderOptions;
import com.obmerex.easycar.view.AtlasViewPager;
import com.ky.android.library.util.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.PhotoView;

/**
 * 注释 ： 图集界面
 */
public class AtlasActivity extends AbstractFragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
	
    /**
     * This is the bundle key for the pager's locked flag. It is written in onSaveInstanceState and
     * read in onCreate.
     */
    private static final String ISLOCKED_ARG = "isLocked";
    private TextView navTextView;
    private ImageLoader imageLoader;
    private AtlasViewPager mViewPager;
    private JSONArray jsonArray;
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_altlas);
		final ImageView backImageView = (ImageView)findViewById(R.id.btn_back);
		backImageView.setOnClickListener(this);
		this.navTextView = (TextView)findViewById(R.id.nav);
		final Intent intent = getIntent();
		if(intent != null)
		{
			final String result = intent.getStringExtra("atlas");
			if(!StringUtil.isEmpty(result))
			{
				try {
					// If parsing fails, jsonArray stays null. The adapter then reports zero pages
					// and the counter is never set.
					jsonArray = new JSONArray(result);
			    	
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		}
		  imageLoader = ImageLoader.getInstance();
		  // The loader is a process-wide singleton, so it is initialised only the first time.
		  // Later screens reuse the existing configuration.
		  if (!imageLoader.isInited()) {
	            imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
	      }
	      
        mViewPager = (AtlasViewPager)findViewById(R.id.view_pager);
        mViewPager.setOnPageChangeListener(this);
		// The adapter is attached only after jsonArray has been parsed, because getCount reads it.
		mViewPager.setAdapter(new SamplePagerAdapter());

        // Without saved state the pager keeps its default lock setting.
        if (savedInstanceState != null) {
            boolean isLocked = savedInstanceState.getBoolean(ISLOCKED_ARG, false);
            mViewPager.setLocked(isLocked);
        }
        if(jsonArray != null)
        {
        	// The counter starts on the first page; for example, five items show "1/5".
        	navTextView.setText("1"+"/"+jsonArray.length());
        }
    }
	
    class SamplePagerAdapter extends PagerAdapter {
    	

        @Override
        public int getCount() {
        	// A null array gives zero pages, so instantiateItem, which dereferences the array, is
        	// not reached.
        	return jsonArray == null ? 0 : jsonArray.length();
        }

        @Override
		public View instantiateItem(ViewGroup container, int position) {
			PhotoView photoView = new PhotoView(container.getContext());
			// Each item is expected to be an object with a "url" string. If the key is missing,
			// the URL stays empty and is passed to the loader as it is.
			final JSONObject optJSONObject = jsonArray.optJSONObject(position);
			String url = "";
			try {
				url = optJSONObject.getString("url");
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			imageLoader.displayImage(url, photoView, UniversalimageloaderOptions.getOptions(), new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}
				
				@Override
				
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {
		            Log.e("AtlasFragmentActivity", "/t\u9354\u72ba\u6d47\u6fb6\u8fab\u89e6!");
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view,
						android.graphics.Bitmap loadedImage) {
					Log.d("AtlasFragmentActivity", "complete");
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
			});
			// Now just add PhotoView to ViewPager and return it
			container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);

			return photoView;
		}

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // This removal pairs with the addView in instantiateItem, so pages the pager discards
            // leave the container.
            container.removeView((View) object);
        }


        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is the view itself, as returned by instantiateItem.
            return view == object;
        }
    }
    
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}
	
	@Override
	public void onPageSelected(int position) {
		jsonArray.optJSONObject(position);
    	// The position is zero-based, so selecting index 2 of five items shows "3/5".
    	navTextView.setText((position + 1)+"/"+jsonArray.length());
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
	}
	private boolean isViewPagerActive() {
        // This is true once the pager has been found in onCreate; before that the saved state gets
        // no lock flag.
        return (mViewPager != null && mViewPager instanceof AtlasViewPager);
    }
	 
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (isViewPagerActive()) {
            // The lock flag is written before calling super, so it is stored with the rest of the
            // saved state.
            outState.putBoolean(ISLOCKED_ARG, mViewPager.isLocked());
        }
        super.onSaveInstanceState(outState);
    }
 
	@Override
	public void startProgressDialog(int reqCode) {
		
	}

	@Override
	public void stopProgressDialog(int reqCode) {
		
	}
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
			case R.id.btn_back:
				finish();
				// The animation is set right after finish() so that it applies to this close.
				overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish(); 
			overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
			// The back key finishes the screen and is reported as not handled. Other keys go to
			// the superclass.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
    
}
