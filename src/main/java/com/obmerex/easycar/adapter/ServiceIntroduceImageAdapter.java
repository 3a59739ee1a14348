/*
 * Serves ViewPager pages that each show one image resource through LauncherImageFragment, passing
 * only the image id and position as arguments. Fragments built are tracked so clearCache can
 * remove them all at once. With getItemPosition returning POSITION_NONE, every page is rebuilt
 * when the data set changes.
 */
package com.obmerex.easycar.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;

import com.obmerex.easycar.fragment.LauncherImageFragment;
import com.viewpagerindicator.IconPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ServiceIntroduceImageAdapter extends FragmentPagerAdapter implements IconPagerAdapter {

	private List<Integer> imgIdList;
	private FragmentManager fm;
	private List<Fragment> fragments = new ArrayList<Fragment>(); // support-v4 r7's FragmentManager has no getFragments()

	public ServiceIntroduceImageAdapter(FragmentManager fm, List<Integer> imgIdList) {
		super(fm);
		this.imgIdList = imgIdList;
		this.fm=fm;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;
		if(imgIdList!=null&&imgIdList.size()>0){
			int imgId = imgIdList.get(position);
			Bundle bundle = new Bundle();
			// No width or height keys are set, so the fragment gets none of the size values the
			// launcher adapter supplies.
			bundle.putInt("imgId", imgId);
			bundle.putInt("position", position);
			fragment = new LauncherImageFragment();
			fragment.setArguments(bundle);
			// Grows with each call until clearCache runs.
			fragments.add(fragment);
		}
		return fragment;
	}
	
	/**
	 * Removes all pages this adapter made at once, so getItem runs again instead of the
	 * pager reusing pages by tag.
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
			// Executes the removal at once, so the pages are gone before the caller continues.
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
