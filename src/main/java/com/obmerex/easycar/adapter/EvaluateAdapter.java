/*
 * Renders review entries, each row showing a phone number, a formatted creation time, the review
 * text and a five-star rating drawn with two drawables. Rows are recycled through ViewHolder,
 * which caches the three text views and five star images looked up once at inflation. The list and
 * the layout id passed to the constructor are kept in public fields and read on every getCount and
 * getView call. A caller that changes the list therefore has to call notifyDataSetChanged. The
 * layout must provide views with ids phone, date, content and star1 to star5.
 */
package com.obmerex.easycar.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmerex.easycar.R;
import com.obmerex.easycar.mode.Evaluate;
import com.ky.android.library.util.DateUtil;

import java.util.Date;
import java.util.List;

public class EvaluateAdapter extends BaseAdapter {

	public List<Evaluate> data = null;
	public int resource;// 布局文件
	private LayoutInflater mInflater;

	public EvaluateAdapter(Context context, int resource, List<Evaluate> data) {

		this.mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.data = data;
		this.resource = resource;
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {

			holder = new ViewHolder();
			// Inflating against the parent with attachToRoot false keeps the item layout's own
			// size attributes and leaves adding the row to the list.
			convertView = mInflater.inflate(resource, parent, false);
			holder.phoneView = (TextView) convertView
					.findViewById(R.id.phone);
			holder.dateView = (TextView) convertView.findViewById(R.id.date);
			holder.contentView = (TextView) convertView
					.findViewById(R.id.content);
	
			holder.imageView1 = (ImageView) convertView
					.findViewById(R.id.star1);
			holder.imageView2 = (ImageView) convertView
					.findViewById(R.id.star2);
			holder.imageView3 = (ImageView) convertView
					.findViewById(R.id.star3);
			holder.imageView4 = (ImageView) convertView
					.findViewById(R.id.star4);
			holder.imageView5 = (ImageView) convertView
					.findViewById(R.id.star5);

			convertView.setTag(holder);// 存入ViewHolder

		} else {

			holder = (ViewHolder) convertView.getTag();
		}

		Evaluate evaluate = data.get(position);
		// Every field is written on each bind because a recycled row still holds the previous
		// review's text and images.
		holder.phoneView.setText(evaluate.getPhoneNbr());

		// The date is shown as MM-dd HH:mm. If conversion throws, the raw createTime string is
		// shown instead, and an empty createTime shows no date.
		if (!TextUtils.isEmpty(evaluate.getCreateTime())) {
			try {
				Date date = DateUtil.strToTime(evaluate.getCreateTime());
				holder.dateView.setText(DateUtil.getTimeFromFormat(
						date.getTime(), "MM-dd HH:mm"));
			} catch (Exception e) {
				holder.dateView.setText(evaluate.getCreateTime());
			}
		} else {
			// Clearing the text matters on recycled rows, which would otherwise keep the date of
			// the review shown there before.
			holder.dateView.setText("");
		}
		holder.contentView.setText(evaluate.getContent());

		try {

			// Stars 1 to level use star_b and the rest use star_a. Level 3 gives three star_b and
			// two star_a. A level above 5 fills all five and 0 or below fills none. A non-numeric
			// level throws before any star is set, and the catch below then fills none.
			int level = Integer.parseInt(evaluate.getStarLevel());
			for (int i = 1; i <= 5; i++) {

				int resid;
				if (i <= level) {
					resid = R.drawable.star_b;
				} else {

					resid = R.drawable.star_a;
				}

				// The switch maps the loop index onto the five separately cached star views; for i
				// from 1 to 5 the default branch is never taken.
				switch (i) {
				case 1:
					holder.imageView1.setImageResource(resid);
					break;

				case 2:
					holder.imageView2.setImageResource(resid);
					break;
				case 3:
					holder.imageView3.setImageResource(resid);
					break;
				case 4:
					holder.imageView4.setImageResource(resid);
					break;
				case 5:
					holder.imageView5.setImageResource(resid);
					break;
				default:
					break;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			// All five stars are reset here because the parse throws before the loop sets any of
			// them, and a recycled row would otherwise keep the previous review's stars.
			holder.imageView1.setImageResource(R.drawable.star_a);
			holder.imageView2.setImageResource(R.drawable.star_a);
			holder.imageView3.setImageResource(R.drawable.star_a);
			holder.imageView4.setImageResource(R.drawable.star_a);
			holder.imageView5.setImageResource(R.drawable.star_a);
		}

		return convertView;
	}

	/**
	 * One instance is created per inflated row and kept in the row's tag, so findViewById runs
	 * only once per row.
	 */
	class ViewHolder {

		private TextView phoneView;
		private TextView dateView;
		private TextView contentView;

		private ImageView imageView1;
		private ImageView imageView2;
		private ImageView imageView3;
		private ImageView imageView4;
		private ImageView imageView5;

	}
}
