/*
 * Serves ViewPager pages, one LauncherImageFragment per image resource id, handing each fragment
 * its id, a target width and height, and its position as arguments. Each fragment built is also
 * kept in a local list, so clearCache can remove them all in one transaction. Because
 * getItemPosition returns POSITION_NONE, the pager rebuilds every page on notifyDataSetChanged.
 * The empty title and zero icon satisfy the indicator interface.
 */
package com.obmerex.easycar.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;

import com.obmerex.easycar.fragment.LauncherImageFragment;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.viewpagerindicator.IconPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class LauncherImageAdapter extends FragmentPagerAdapter implements IconPagerAdapter {

	private List<Integer> imgIdList;
	private ImageSize size;
	private FragmentManager fm;
	private List<Fragment> fragments = new ArrayList<Fragment>(); // support-v4 r7's FragmentManager has no getFragments()

	public LauncherImageAdapter(FragmentManager fm, List<Integer> imgIdList, ImageSize size) {
		super(fm);
		this.imgIdList = imgIdList;
		this.size = size;
		this.fm=fm;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;
		// When the list is null or empty, getCount is 0, so the pager should never reach the null
		// return.
		if(imgIdList!=null&&imgIdList.size()>0){
			// Unboxes the Integer, so a null element would throw here.
			int imgId = imgIdList.get(position);
			Bundle bundle = new Bundle();
			bundle.putInt("imgId", imgId);
			// size must be non-null whenever the list has items.
			bundle.putInt("width", size.getWidth());
			bundle.putInt("height", size.getHeight());
			bundle.putInt("position", position);
			fragment = new LauncherImageFragment();
			fragment.setArguments(bundle);
			// The list grows on each call until clearCache empties it.
			fragments.add(fragment);
		}
		return fragment;
	}
	
	/**
	 * Removes every page this adapter made, and runs the removal
	 * at once. Without this, the pager would reuse its old fragments by tag instead of calling
	 * getItem again.
	 */
	public void clearCache(){
		if (fragments != null) {
				FragmentTransaction ft = fm.beginTransaction();
			for (Fragment f : fragments) {
				if(f != null){
					ft.remove(f);
				}
			}
			ft.commitAllowingStateLoss();
			// Runs the removal now rather than later, so the pages are gone before the caller goes
			// on, for example to notifyDataSetChanged.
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
		return imgIdList==null?0:imgIdList.size();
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
