/*
 * Lays out recharge packages as square tiles sized from the screen width given to the constructor.
 * Each tile shows the package name, its price and a recharge button. On every bind, getView sets
 * the outer tile to a quarter of that width and the inner name box to two thirds of the tile. It
 * then wires the button to the OnAccountRechargeListner set through setAccountRechargeListner,
 * passing the package's pay fee, its getFackFee value and its id. The listener has to be set
 * before any button is tapped, because the click calls it directly.
 */
package com.obmerex.easycar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmerex.easycar.R;
import com.obmerex.easycar.mode.FeePackage;

import java.util.ArrayList;
import java.util.List;

public class FeePackageAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Width in pixels as supplied by the caller; each tile takes one quarter of it.
	 */
	private int mScreenWidth;
	private Context mContext;
	private List<FeePackage> mData = new ArrayList<FeePackage>();
	private OnAccountRechargeListner onAccountRechargeListner; // 账户充值监听

	public FeePackageAdapter(Context context,
			List<FeePackage> packages, int screenWidth) {
		inflater = LayoutInflater.from(context);
		mContext = context;
		mData = packages;
		mScreenWidth = screenWidth;

	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final FeePackage item = (FeePackage) getItem(position);

		final ViewHolder viewHolder;
		if (convertView == null) {
			// 创建一个ViewHolder
			viewHolder = new ViewHolder();

			convertView = inflater.inflate(R.layout.setup_balance_grid_item,
					null, false);

			// 得到各个控件的对象
			viewHolder.rechageContentLy = (LinearLayout) convertView
					.findViewById(R.id.recharge_content_ly);
			viewHolder.rechargeContent = (TextView) convertView
					.findViewById(R.id.recharge_content);
			viewHolder.rechargeNumber = (TextView) convertView
					.findViewById(R.id.recharge_number);
			viewHolder.rechargeBtn = (Button) convertView
					.findViewById(R.id.recharge_btn);

			convertView.setTag(viewHolder); // 绑定ViewHolder对象
		} else {
			viewHolder = (ViewHolder) convertView.getTag(); // 取出ViewHolder对象
		}

		// Integer division throughout: a width of 1080 gives 270-pixel tiles and a 180-pixel inner
		// box (270 * 2 / 3 = 180). Multiplying before dividing keeps 2 / 3 from truncating to
		// zero.
		int ly = mScreenWidth / 4;

		// Both casts require the tile and the name box to sit inside LinearLayout parents in
		// setup_balance_grid_item; another parent type would throw ClassCastException.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewHolder.rechageContentLy
				.getLayoutParams();
		params.width = ly;
		params.height = ly;
		viewHolder.rechageContentLy.setLayoutParams(params);

		LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) viewHolder.rechargeContent
				.getLayoutParams();
		params2.width = ly * 2 / 3;
		params2.height = ly * 2 / 3;
		viewHolder.rechargeContent.setLayoutParams(params2);

		viewHolder.rechargeContent.setText(item.getPackageName());
		viewHolder.rechargeNumber.setText("￥" + item.getPayFee());

		// The listener is set again on each bind, so the captured item always matches the row's
		// current position after recycling.
		viewHolder.rechargeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				onAccountRechargeListner.onAccountRecharge(item.getPayFee(),
						item.getFackFee(), item.getFeePackageId());
			}
		});

		return convertView;
	}

	/**
	 * 设置账户充值监听
	 */
	public void setAccountRechargeListner(
			OnAccountRechargeListner onAccountRechargeListner) {
		this.onAccountRechargeListner = onAccountRechargeListner;
	}

	/**
	 * Subclass this and override onAccountRecharge; the default does nothing. The arguments arrive
	 * in the order pay fee, the getFackFee value, then the package id.
	 */
	public static class OnAccountRechargeListner {
		public void onAccountRecharge(String payFee, String factFee,
				String feePackageId) {

		}
	}

	public static class ViewHolder {
		LinearLayout rechageContentLy;
		TextView rechargeContent;
		TextView rechargeNumber;
		Button rechargeBtn;
	}

}
