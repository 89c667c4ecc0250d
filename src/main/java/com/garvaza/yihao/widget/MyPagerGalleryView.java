/*
 * Shows a list of image URLs as pages loaded through ImageLoader, and moves one page forward every
 * switchTime ms, wrapping from the last page to the first. start() stores the list and settings,
 * rebuilds one dot per image, sets the adapter and schedules the switch task. The page-change
 * listener added in the constructor repaints the dots on each selection. The task reposts itself;
 * attach and detach restart and cancel it, so the rotation runs only while the view is in a
 * window. A click reports the page position to the listener.
 */
package com.garvaza.yihao.widget;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 自动轮播的广告图：网络图片循环显示，每隔 switchTime 毫秒翻到下一张（最后一张后回到第一张），
 * 在 ovalLayout 中画出小圆点，点击时报告图片的真实序号。离开窗口时停止轮播。
 */
public class MyPagerGalleryView extends ViewPager {

	public interface MyOnItemClickListener {
		void onItemClick(int curIndex);
	}

	/**
	 * Null until setMyOnItemClickListener is called; clicks are ignored while it is null.
	 */
	private MyOnItemClickListener mListener;
	private List<String> mUrlList;
	/**
	 * mCount is the number of URLs and the page count; the other three are the delay in ms and the
	 * two dot drawables.
	 */
	private int mCount, mSwitchTime, mFocusedId, mNormalId;
	private LinearLayout mOvalLayout;
	/**
	 * Runs the switch task on the thread that creates the view, normally the main thread, so it
	 * may touch the pager.
	 */
	private final Handler mHandler = new Handler();
	private final Runnable mSwitchTask = new Runnable() {
		public void run() {
			// With 3 images on page 2, (2 + 1) % 3 gives 0, a jump straight back to the first page
			// with no animation. The task is posted only when mCount > 1, so the modulo never
			// divides by zero.
			setCurrentItem((getCurrentItem() + 1) % mCount, false);
			// Reposting itself keeps the rotation going until removeCallbacks cancels it.
			mHandler.postDelayed(this, mSwitchTime);
		}
	};

	public MyPagerGalleryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		addOnPageChangeListener(new SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showCurrent(position);
			}
		});
	}

	/**
	 * @param urlList 图片地址
	 * @param imageIds 不用（传 null）
	 * @param switchTime 自动翻页间隔（毫秒）
	 * @param ovalLayout 放小圆点的布局，可为 null
	 * @param focusedId 当前页圆点图片
	 * @param normalId 其他页圆点图片
	 * @param titleView 不用（传 null）
	 * @param titleList 不用（传 null）
	 */
	public void start(Context context, List<String> urlList, int[] imageIds, int switchTime,
			LinearLayout ovalLayout, int focusedId, int normalId, TextView titleView, List<String> titleList) {
		// Cancels any earlier rotation so that calling start again does not leave two tasks
		// running.
		mHandler.removeCallbacks(mSwitchTask);
		mUrlList = urlList;
		mCount = urlList == null ? 0 : urlList.size();
		mSwitchTime = switchTime;
		mOvalLayout = ovalLayout;
		mFocusedId = focusedId;
		mNormalId = normalId;
		// With no URLs the method returns before building dots or an adapter, and schedules no
		// switching.
		if (mCount == 0) {
			return;
		}
		if (mOvalLayout != null) {
			mOvalLayout.removeAllViews();
			// 4dp of side margin in pixels; at density 2 that is 8px on each side of a dot.
			int margin = (int) (4 * context.getResources().getDisplayMetrics().density);
			for (int i = 0; i < mCount; i++) {
				ImageView dot = new ImageView(context);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				lp.setMargins(margin, 0, margin, 0);
				// Dots start without an image; showCurrent(0) below gives them their drawables.
				mOvalLayout.addView(dot, lp);
			}
		}
		setAdapter(new GalleryAdapter());
		showCurrent(0);
		// A single image is shown without rotating.
		if (mCount > 1) {
			mHandler.postDelayed(mSwitchTask, mSwitchTime);
		}
	}

	public void setMyOnItemClickListener(MyOnItemClickListener listener) {
		mListener = listener;
	}

	/**
	 * Dot i is matched to page i, so the dot layout must hold exactly the dots start() added.
	 */
	private void showCurrent(int index) {
		if (mOvalLayout != null) {
			for (int i = 0; i < mOvalLayout.getChildCount(); i++) {
				((ImageView) mOvalLayout.getChildAt(i)).setImageResource(i == index ? mFocusedId : mNormalId);
			}
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Removing first stops a repeated attach from scheduling a second task.
		mHandler.removeCallbacks(mSwitchTask);
		if (mCount > 1) {
			mHandler.postDelayed(mSwitchTask, mSwitchTime);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the rotation while the view is out of a window; onAttachedToWindow starts it
		// again.
		mHandler.removeCallbacks(mSwitchTask);
		super.onDetachedFromWindow();
	}

	private class GalleryAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// One page per URL with no extra looping pages, so the wrap in mSwitchTask is a jump,
			// not a scroll.
			return mCount;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			ImageView image = new ImageView(container.getContext());
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			ImageLoader.getInstance().displayImage(mUrlList.get(position), image);
			image.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (mListener != null) {
						// Position is the index in mUrlList, because the pages map one to one onto
						// the list.
						mListener.onItemClick(position);
					}
				}
			});
			container.addView(image);
			return image;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
