/*
 * Compound view for picking a cell in a 10 by 10 grid laid over a chart image. Touches on the
 * chart are mapped to a column and row by ChartHandler. The thumb is then moved to that cell by
 * setting its layout margins, the two bars are set from the column and the inverted row, and the
 * selection listener is notified. The handler exists only after the first measure, so a
 * programmatic selection made earlier is stored and applied in onMeasure. The current cell is
 * saved and restored with the instance state.
 */
package com.dravelio.meit.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.dravelio.meit.R;

public class StateSelector extends RelativeLayout {
	boolean debug = true;

	private ImageView imageViewChart;
	private ImageView thumb;
	private ProgressBar verticalBar;
	private ProgressBar horizontalBar;
	/**
	 * Cell count for both axes and the maximum of both bars.
	 */
	private static int rowsAndCols = 10;
	private ChartHandler handler;

	/**
	 * Maps pixels to cells by integer division of the measured chart size by the cell count. For
	 * example, a 305 px wide chart gives 30 px columns, so x = 95 is column 3, and x from 300 to
	 * 304 gives column 10, which isInside rejects.
	 */
	private static class ChartHandler {
		ImageView imageChart;
		int countW, countH;
		int width, height;

		public ChartHandler(ImageView imgChart, int rowColCount) {
			this.imageChart = imgChart;
			// getCol and getRow divide by the cell size, so they need a chart measured at least as
			// large as the grid.
			updateHandlerParams(imgChart);
			countW = countH = rowColCount;
		}

		public boolean isInside(int col, int row) {
			return row >= 0 && row < countH && col >= 0 && col < countW;
		}

		public void updateHandlerParams() {
			updateHandlerParams(imageChart);
		}

		private void updateHandlerParams(ImageView imgChart) {
			this.height = imgChart.getMeasuredHeight();
			this.width = imgChart.getMeasuredWidth();

		}

		public int sizeW() {
			return width / countW;
		}

		public int sizeH() {
			return height / countH;
		}

		public Rect getRectAt(int col, int row) {
			Rect rect = null;

			// Only upper bounds are checked: a negative index gives a rect left of or above the
			// chart, and an index past the grid returns null.
			if (col < countW && row < countH) {
				int sizeW = sizeW();
				int sizeH = sizeH();

				rect = new Rect();
				int left = sizeW * col;
				int right = left + sizeW;
				int top = sizeH * row;
				int bottom = top + sizeH;

				rect.set(left, top, right, bottom);
			}
			return rect;
		}

		/**
		 * For example, 30 by 40 px cells put column 2, row 1 at 60..90 by 40..80, centred at (75,
		 * 60). A cell outside the grid makes getRectAt return null, and this then throws
		 * NullPointerException.
		 */
		public Point getRectCenterAt(int col, int row) {
			Rect rect = getRectAt(col, row);
			return new Point(rect.centerX(), rect.centerY());
		}

		public int getCol(int pixelX) {
			return pixelX / sizeW();
		}

		public Rect getRectForPixel(int pixelX, int pixelY) {
			int col = getCol(pixelX);
			int row = getRow(pixelY);

			return getRectAt(col, row);
		}

		public int getRow(int pixelY) {
			return pixelY / sizeH();
		}

	}

	public interface OnSelectionChanged {
		void onSelectionChanged(StateSelector component, int row, int col, Point selPoint,
				MotionEvent event);
	}

	/**
	 * Throws ClassCastException unless the inflated bar is a MultiTextProgressBar.
	 */
	public MultiTextProgressBar getHorizontalProgressBar() {
		return (MultiTextProgressBar) horizontalBar;
}
	public MultiTextProgressBar getVerticalProgressBar() {
		return (MultiTextProgressBar) verticalBar;
	}
	private OnSelectionChanged selectionListener = null;;

	public void notifySelectionChanged(StateSelector component, int row, int col, Point selPoint,
			MotionEvent event) {
		if (selectionListener != null) {
			selectionListener.onSelectionChanged(component, row, col, selPoint, event);
		}
	}

	public StateSelector(Context context) {
		super(context);
		init(context);
	}

	public StateSelector(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Every constructor inflates the layout and creates the thumb and bars.
	 */
	public StateSelector(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Inflates the layout into this view and sends chart touches to thumb placement. It also adds
	 * the thumb as the last child and sets both bars to the range 0..rowsAndCols, starting at 0.
	 */
	public void init(Context context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		inflater.inflate(R.layout.state_selector_comp, this, true);
		imageViewChart = (ImageView) this.findViewById(R.id.imageViewChart);
		verticalBar = (ProgressBar) this.findViewById(R.id.progressVertical);
		horizontalBar = (ProgressBar) this.findViewById(R.id.progressHorizontal);

		imageViewChart.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int x = (int) event.getX();
				int y = (int) event.getY();

				// Every touch event, moves included, repositions the thumb; returning true
				// consumes the gesture so later events of it keep arriving.
				setThumbAt(x, y, event);
				return true;
			}
		});

		thumb = new ImageView(context);
		Drawable drawable = context.getResources().getDrawable(R.drawable.scope);

		thumb.setImageDrawable(drawable);
		thumb.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		thumb.forceLayout();

		addView(thumb);

		horizontalBar.setMax(rowsAndCols);
		verticalBar.setMax(rowsAndCols);

		horizontalBar.setProgress(0);
		verticalBar.setProgress(0);
	}

	/**
	 * Creates the single handler on first use and reuses it afterwards.
	 */
	private ChartHandler createHandler() {
		if (handler == null) {
			handler = new ChartHandler(imageViewChart, rowsAndCols);
		}
		return handler;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// Refreshing on every measure lets cell sizes follow size changes, and a deferred
		// selection can be applied now that a handler exists.
		ChartHandler handler = createHandler();
		handler.updateHandlerParams();
		
		setDeferredValues();
	}

	private void setDeferredValues() {
		if (handler != null &&
				deferredCoords != null) {
			// finally clears the pending cell even if placing it throws, so a failing cell is not
			// retried on every measure.
			try {
				// The pair holds (row, col), so second and first give the (col, row) order this
				// method expects.
				setThumbAtRowCol(deferredCoords.second, deferredCoords.first);
			}finally {
				deferredCoords = null;
			}
		}
	}
	
	public void setThumbDefaultPosition() {
		// Acts only before any selection and while the view is shown, placing the thumb at column
		// 0, row 9, the bottom-left cell.
		if (currentCol == -1 && currentRow == -1 &&
				isShown()) {
			setThumbAtRowCol(0, 9);
		}
	}
	private void setThumbAt(int x, int y, MotionEvent event) {
		setThumbAt(x, y, true /*launchNotification*/, event);
	}

	private void setThumbAt(int x, int y, boolean launchNotification, MotionEvent event) {
		if (thumb != null) {
			// Needs the handler that onMeasure creates, because it is used here without a null
			// check.
			int col = handler.getCol(x);
			int row = handler.getRow(y);

			// Touches outside the grid, including leftover pixels past the last full cell, are
			// ignored.
			if (handler.isInside(col, row)) {
				setThumbAtRowCol(x, y, launchNotification, col, row, event);
			}
		}
	}

	/**
	 * @param launchNotification may be true, indicating notification listener
	 * may be launched or false, indicating no notification must be launched
	 * */
	private void setThumbAtRowCol(int x, int y, boolean launchNotification,
			int col, int row, MotionEvent event) {

		if (this.handler != null && horizontalBar != null &&
				verticalBar != null) {
			// The current cell is recorded, and the bars set, even when getRectAt returns null.
			currentCol = col;
			currentRow = row;
			
			Rect rect = handler.getRectAt(col, row);

			Log.d("POSITION", String.format("col: %s, row: %s", Integer.toString(col),
					Integer.toString(row)));
			if (rect != null) {
				setThumbAtRect(rect);

				this.invalidate();

				if (launchNotification) {
					notifySelectionChanged(this, row, col, new Point(x, y), event);
				}
			}
			//update progressBars values if col/row value exists
			int hProgress = col + 1; //col 0 is pos 1 in horizontal bar
			// With a maximum of 10, column 3, row 2 sets the horizontal bar to 4 and the vertical
			// bar to 8.
			int vProgress = verticalBar.getMax() - row; //row 0 is max in vertical
			
			horizontalBar.setProgress(hProgress);
			verticalBar.setProgress(vProgress);
		}
	}

	/**
	 * -1 means no selection yet; setThumbDefaultPosition and onRestoreInstanceState both test for
	 * it.
	 */
	int currentCol = -1;
	int currentRow = -1;

	public int getCurrentCol() {
		return currentCol;
	}

	public int getCurrentRow() {
		return currentRow;
	}
	
	/**
	 * Holds only the latest selection requested before a handler exists.
	 */
	Pair<Integer, Integer> deferredCoords;
	/**
	 * A programmatic selection never notifies the listener, and the event it passes on is null.
	 */
	public void setThumbAtRowCol(int col, int row) {
		if (this.handler != null) {	
		Point p = handler.getRectCenterAt(col, row);
		setThumbAtRowCol(p.x, p.y, false, col, row, null);
		} else {
			deferredCoords = new Pair<Integer, Integer>(row, col);
		}
	}

	/**
	 * Returns the chart's offset inside this layout, which turns chart-relative cell rects into
	 * this view's coordinates.
	 */
	private Point getOffsetOfImageChart() {
		Point offset = new Point();

		Rect chartRect = new Rect();
		Point chartOffset = new Point();
		getChildVisibleRect(imageViewChart, chartRect, chartOffset);		
		offset.set(chartOffset.x, chartOffset.y);
		return offset;
	}

	/**
	 * Uses integer halves, so a 25 px width around x = 100 gives 88..112.
	 */
	private Rect expand(int centerX, int centerY, int width, int height) {
		int left = centerX - width / 2;
		int top = centerY - height / 2;
		int right = centerX + width / 2;
		int bottom = centerY + height / 2;

		return new Rect(left, top, right, bottom);
	}

	Paint debugPaint = null;

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

	}

	/**
	 * Uses the thumb's current size; before its first layout that size is 0, which puts the
	 * thumb's top-left corner at the cell centre.
	 */
	public void setThumbAtRect(Rect target) {
		Rect buttonPos = adjustCalculatedRectToImage(target, thumb.getWidth(),
				thumb.getHeight());
		setViewToXY(thumb, buttonPos.left, buttonPos.top);
	}

	private Rect adjustCalculatedRectToImage(Rect target, int thumbWidth,
			int thumbHeight) {

		Rect rect;

		if (handler != null) {

			int centerX = target.centerX();
			int centerY = target.centerY();

			int sizeW = thumbWidth;
			int sizeH = thumbHeight;

			rect = expand(centerX, centerY, sizeW, sizeH);

			Point offset = getOffsetOfImageChart();

			rect.offset(offset.x, offset.y);
		} else {
			Log.d("EXCEPTION", "");
			rect = null;
		}

		return rect;
	}

	/**
	 * Positions the view through its left and top margins, which needs
	 * RelativeLayout.LayoutParams; a child added to this RelativeLayout without params gets those
	 * by default.
	 */
	private void setViewToXY(View view, int x, int y) {
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view
				.getLayoutParams();

		layoutParams.leftMargin = x;
		layoutParams.topMargin = y;
		layoutParams.rightMargin = -250;
		layoutParams.bottomMargin = -250;
		view.setLayoutParams(layoutParams);
		view.forceLayout();
	}

	public OnSelectionChanged getSelectionListener() {
		return selectionListener;
	}

	public void setSelectionListener(OnSelectionChanged selectionListener) {
		this.selectionListener = selectionListener;
	}
	
	/**
	 * Carries the selected row and column along with the parent's saved state.
	 */
	static class SavedState extends BaseSavedState {
		
		private int row;
		private int col;
		
		public void setRow(int row) {
			this.row = row;
		}
		public void setCol(int col) {
			this.col = col;
		}

		public SavedState(Parcelable superState) {
			super(superState);
		}
		
		public SavedState(Parcel in) {
			super(in);
			
			// Must read row then col, the same order writeToParcel writes them.
			this.row = in.readInt();
			this.col = in.readInt();
		}

		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
			
			dest.writeInt(row);
			dest.writeInt(col);

		};
		
		
		 @SuppressWarnings("unused")
		public static final Parcelable.Creator<SavedState> CREATOR =
		      new Parcelable.Creator<SavedState>() {
		        public SavedState createFromParcel(Parcel in) {
		          return new SavedState(in);
		        }

		        public SavedState[] newArray(int size) {
		          return new SavedState[size];
		        }
		      };

	}

	@Override
	protected Parcelable onSaveInstanceState() {
		// The row and column are saved even when still -1, and restore then skips them.
		Parcelable result = super.onSaveInstanceState();

		SavedState state = new SavedState(result);
		state.setCol(getCurrentCol());
		state.setRow(getCurrentRow());
		
		return state;
	}
	/**
	 * States not produced by onSaveInstanceState go straight to the parent. A state saved before
	 * any selection (-1, -1) leaves the thumb and bars as they are.
	 */
	@Override
	public void onRestoreInstanceState(Parcelable state) {
		
	    if(!(state instanceof SavedState)) {
	        super.onRestoreInstanceState(state);
	        return;
	    }

	    
	    SavedState ss = (SavedState) state;
	    super.onRestoreInstanceState(ss.getSuperState());
		
	    int col = ss.col;
	    int row = ss.row;
	    
	    if (col != -1 && row != -1) {
	        setThumbAtRowCol(col, row);
	    }
	    
	}
	}
