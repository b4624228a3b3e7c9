package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the ViewPagerIndicator class CirclePageIndicator, written from this app's calls: one
 * circle per page of a ViewPager in a row, the current page's in the fill colour and the others in
 * the page colour. It listens to the pager and passes every event on to the app's listener.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

	private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float density = getResources().getDisplayMetrics().density;

	private ViewPager pager;
	private ViewPager.OnPageChangeListener listener;
	private int orientation;
	private boolean centered;
	private boolean autoRadius;
	private boolean reactOnTouch = true;
	private boolean showTextInCircle = true;
	private boolean paintStrokeEnable = true;

	public CirclePageIndicator(Context context) {
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		pagePaint.setColor(0xFFCCCCCC);
		fillPaint.setColor(0xFF666666);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(density);
	}

	/**
	 * Makes this indicator the pager's page-change listener; see setOnPageChangeListener.
	 */
	public void setViewPager(ViewPager view) {
		pager = view;
		// The library throws IllegalStateException when the pager has no adapter. This stub
		// accepts such a pager, and onDraw then draws nothing.
		pager.setOnPageChangeListener(this);
		invalidate();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	public void setFillColor(int color) {
		fillPaint.setColor(color);
		invalidate();
	}

	public void setPageColor(int color) {
		pagePaint.setColor(color);
		invalidate();
	}

	public void setCentered(boolean centered) {
		this.centered = centered;
		invalidate();
	}

	/**
	 * When on, the circles' radius fills the view's height.
	 */
	public void setAutoRadius(boolean autoRadius) {
		this.autoRadius = autoRadius;
		invalidate();
	}

	/** Only LinearLayout.HORIZONTAL is drawn. */
	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	/** Only false is used: taps do nothing. */
	public void setReactOnTouch(boolean reactOnTouch) {
		this.reactOnTouch = reactOnTouch;
	}

	/** Only false is used: no text is drawn. */
	public void setShowTextInCircle(boolean showTextInCircle) {
		this.showTextInCircle = showTextInCircle;
	}

	/**
	 * When on, every circle is outlined in the fill colour.
	 */
	public void setPaintStrokeEnable(boolean paintStrokeEnable) {
		this.paintStrokeEnable = paintStrokeEnable;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = pager == null || pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
		if (count == 0) {
			return;
		}
		float stroke = paintStrokeEnable ? strokePaint.getStrokeWidth() : 0;
		float top = getPaddingTop();
		float height = getHeight() - top - getPaddingBottom();
		float radius = autoRadius ? height / 2 - stroke : 3 * density;
		float step = 3 * radius + stroke;
		float left = getPaddingLeft() + stroke;
		if (centered) {
			left += (getWidth() - getPaddingLeft() - getPaddingRight() - count * step + radius) / 2;
		}
		float cy = top + height / 2;
		strokePaint.setColor(fillPaint.getColor());
		for (int i = 0; i < count; i++) {
			float cx = left + radius + i * step;
			canvas.drawCircle(cx, cy, radius, i == pager.getCurrentItem() ? fillPaint : pagePaint);
			if (paintStrokeEnable) {
				canvas.drawCircle(cx, cy, radius, strokePaint);
			}
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (listener != null) {
			// The library also redraws here so the fill circle follows the swipe. This stub
			// redraws only on onPageSelected, so the fill jumps there.
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		invalidate();
		if (listener != null) {
			listener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (listener != null) {
			listener.onPageScrollStateChanged(state);
		}
	}
}
