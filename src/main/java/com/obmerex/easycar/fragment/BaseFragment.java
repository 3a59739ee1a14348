/*
 * Keeps the Activity the fragment attaches to as context, for subclasses; the field is null before
 * onAttach runs.
 */
package com.obmerex.easycar.fragment;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * Fragment 基类：保存所在的 Activity 作为 context
 */
public class BaseFragment extends Fragment {

	protected Context context;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
	}
}
