/*
 * Serves ViewPager pages, one RedPacketActivityFragment per RedPacketActivity, passing the
 * activity as a Parcelable along with a target width, height and position. The fragments built are
 * remembered, so clearCache can remove them all in one immediately executed transaction. Because
 * getItemPosition returns POSITION_NONE, every page is rebuilt on notifyDataSetChanged, so a new
 * list shows up.
 */
package com.obmerex.easycar.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;

import com.obmerex.easycar.fragment.RedPacketActivityFragment;
import com.obmerex.easycar.mode.RedPacketActivity;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.viewpagerindicator.IconPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class RedPacketActivitysAdapter extends FragmentPagerAdapter implements IconPagerAdapter {

	private List<RedPacketActivity> headLineAtlasList;
	private ImageSize size;
	private FragmentManager fm;
	private List<Fragment> fragments = new ArrayList<Fragment>(); // support-v4 r7's FragmentManager has no getFragments()

	public RedPacketActivitysAdapter(FragmentManager fm, List<RedPacketActivity> headLineAtlasList, ImageSize size) {
		super(fm);
		this.headLineAtlasList = headLineAtlasList;
		this.size = size;
		this.fm = fm;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;
		// An empty or null list gives getCount 0, so the pager should not request a page.
		if (headLineAtlasList != null && headLineAtlasList.size() > 0) {
			RedPacketActivity activity = headLineAtlasList.get(position);
			Bundle bundle = new Bundle();
			// The fragment reads the whole activity object from the "activity" key.
			bundle.putParcelable("activity", activity);
			// size must be non-null whenever the list has items.
			bundle.putInt("width", size.getWidth());
			bundle.putInt("height", size.getHeight());
			bundle.putInt("position", position);
			fragment = new RedPacketActivityFragment();
			fragment.setArguments(bundle);
			// Kept until clearCache, which is the only place the list is emptied.
			fragments.add(fragment);
		}
		return fragment;
	}

	/**
	 * Removes every page this adapter made and executes the removal immediately. This forces
	 * getItem to build fresh pages instead of reusing them by tag.
	 */
	public void clearCache() {
		if (fragments != null) {
			FragmentTransaction ft = fm.beginTransaction();
			for (Fragment f : fragments) {
				if (f != null) {
					ft.remove(f);
				}
			}
			ft.commitAllowingStateLoss();
			// Forces the removal to happen now, so new pages are not built while the old ones
			// still sit in the manager.
			fm.executePendingTransactions();
			fragments.clear();
		}
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public int getCount() {
		return headLineAtlasList == null ? 0 : headLineAtlasList.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return "";
	}

	@Override
	public int getIconResId(int index) {
		return 0;
	}

}
