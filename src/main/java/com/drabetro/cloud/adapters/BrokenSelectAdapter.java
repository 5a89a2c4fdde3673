/*
 * Lists selectable options, each with a name and an image resource, and animates them in and out.
 * Every bind attaches a press animation and a click that reports the item's indexType through
 * IBrokenSelect, then a slide animation chosen by slideTopToBottom. While the flag is false, rows
 * slide in from the bottom. colseSelects sets it and rebinds, so rows slide out and are hidden,
 * and the end of row 0's slide calls onCloseAty. Clicks use the listener current when the row was
 * bound, while the close call reads the field at the moment the animation ends.
 */
package com.drabetro.cloud.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabetro.cloud.entities.BrokenSelectEntity;

import java.util.List;

import org.cjyun.enshifabu.R;

public class BrokenSelectAdapter extends AdapterBase<BrokenSelectEntity> {

	/**
	 * false makes bound rows play the slide-in, true the slide-out; only colseSelects sets it to
	 * true.
	 */
	private boolean slideTopToBottom = false;
	private Animation slide_top_to_bottom;
	private Animation slide_bottom_to_top;
	private IBrokenSelect listener;

	public BrokenSelectAdapter(Context context, List<BrokenSelectEntity> list) {
		setList(context, list);
	}

	@Override
	protected View getExView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adp_brokenselect, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_textview.setText(mList.get(position).strName);
		holder.iv_brokenadp.setImageResource(mList.get(position).ivSourceID);
		// Listeners are reattached on every bind so a reused row reports the position it now
		// shows.
		holder.setListener(convertView, listener, position);
		// The slide starts on each bind, so any rebind of a row replays it.
		holder.setAnim(convertView, slideTopToBottom, position, holder.ll_adp_broken);

		return convertView;
	}

	private class ViewHolder {
		private ImageView iv_brokenadp;
		private TextView tv_textview;
		private LinearLayout ll_adp_broken;

		private ViewHolder(View convertView) {
			ll_adp_broken = (LinearLayout) convertView.findViewById(R.id.ll_adp_broken);
			tv_textview = (TextView) convertView.findViewById(R.id.tv_nameborkenadp);
			iv_brokenadp = (ImageView) convertView.findViewById(R.id.iv_brokenadp);

		}

		private void setListener(View convertView, final IBrokenSelect listener, final int position) {

			convertView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Pressing shrinks the row with scale_brokenselect; release or any move plays
					// the scale-back animation. These listeners are built with false, so nothing
					// happens when they end.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						Animation testAnim = AnimationUtils.loadAnimation(mContext, R.anim.scale_brokenselect);
						testAnim.setAnimationListener(new viewAnimation(false));
						v.startAnimation(testAnim);
					}
					if (event.getAction() == MotionEvent.ACTION_UP) {
						Animation testAnim = AnimationUtils.loadAnimation(mContext, R.anim.scale_brokenselect_back);
						testAnim.setAnimationListener(new viewAnimation(false));
						v.startAnimation(testAnim);
					}
					if (event.getAction() == MotionEvent.ACTION_MOVE) {
						Animation testAnim = AnimationUtils.loadAnimation(mContext, R.anim.scale_brokenselect_back);
						testAnim.setAnimationListener(new viewAnimation(false));
						v.startAnimation(testAnim);
					}
					// Returning false leaves the event unconsumed so the click listener set below
					// still fires.
					return false;
				}
			});
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onClickType(mList.get(position).indexType);
					}

				}
			});

		}

		/**
		 * The direction comes from the adapter field slideTopToBottom. Durations step by 80 ms per
		 * row. Sliding out, row 0 takes 600 ms and row 2 takes 440 ms, so row 0 ends last when
		 * rows start together. Sliding in, row 0 takes 500 ms and row 3 takes 740 ms.
		 */
		private void setAnim(View convertView, boolean isTopToBottom, int position, LinearLayout ll_adp_broken) {
			if (slideTopToBottom) {
				slide_top_to_bottom = AnimationUtils.loadAnimation(mContext, R.anim.slide_top_to_bottom);
				slide_top_to_bottom.setAnimationListener(new viewAnimation(slideTopToBottom, ll_adp_broken, position));
				slide_top_to_bottom.setDuration(600 - position * 80);
				convertView.startAnimation(slide_top_to_bottom);
			} else {
				slide_bottom_to_top = AnimationUtils.loadAnimation(mContext, R.anim.slide_bottom_to_top);
				slide_bottom_to_top.setDuration((position) * 80 + 500);
				slide_bottom_to_top.setAnimationListener(new viewAnimation(slideTopToBottom));
				convertView.startAnimation(slide_bottom_to_top);

			}
		}

	}

	/**
	 * Acts only at the end of a slide-out: it hides the row's inner layout, and for row 0 asks the
	 * listener to close.
	 */
	private class viewAnimation implements Animation.AnimationListener {

		private boolean slideTopToBottom = false;
		private LinearLayout ll_linear;
		private int position;

		public viewAnimation(boolean topToBottom) {
			this.slideTopToBottom = topToBottom;
		}

		public viewAnimation(boolean slideTopToBottom, LinearLayout ll_linear, int position) {
			this.slideTopToBottom = slideTopToBottom;
			this.ll_linear = ll_linear;
			this.position = position;
		}

		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			if (slideTopToBottom) {
				// INVISIBLE keeps the row's space in the layout while hiding its content.
				ll_linear.setVisibility(View.INVISIBLE);
				// Row 0 has the longest slide-out (600 ms), so its end marks the point where the
				// rows started with it have finished.
				if (position == 0 && listener != null) {
					listener.onCloseAty();
				}
			}
		}
	}

	public void setListener(IBrokenSelect listener) {
		this.listener = listener;
	}

	/**
	 * Once set, the flag is not cleared anywhere in this class, so every later bind plays the
	 * slide-out.
	 */
	public void colseSelects() {
		this.slideTopToBottom = true;
		this.notifyDataSetChanged();
	}

	public interface IBrokenSelect {
		public void onClickType(int indexType);

		public void onCloseAty();
	}

}
