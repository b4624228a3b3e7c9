/*
 * Determinate progress bar that draws extra text items over the bar through a
 * TextProgressBarDelegate. Each constructor installs a delegate holding three fixed sample texts
 * in black. The view draws the bar first and then lets the delegate draw the texts on top. Text
 * size, orientation and draw listener live in the delegate, so most accessors here need a non-null
 * delegate.
 */
package com.dravelio.meit.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class MultiTextProgressBar extends ProgressBar implements TextHolder {

	public TextProgressBarDelegate delegate = null;

	public MultiTextProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setIndeterminate(false);
		initExample();
		
		// Reads textSize with an empty namespace; when the attribute is absent the -1 default
		// makes getTextSize derive the size from the bar height.
		float textSize = attrs.getAttributeFloatValue("", "textSize", -1.0f);
		setTextSize(textSize);
	}

	public MultiTextProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setIndeterminate(false);
		initExample();
		
		float textSize = attrs.getAttributeFloatValue("", "textSize", -1.0f);
		setTextSize(textSize);
	}

	public MultiTextProgressBar(Context context) {
		super(context);
		setIndeterminate(false);
		initExample();
	}

	private void initExample() {

		delegate = new TextProgressBarDelegate.MultiTextProgressBarDelegate(0, -1.0f, 70, false, getContext(), isInEditMode());
		delegate.setTextColor(Color.BLACK);

		//Demo code, use your own!
		delegate.getTexts().add(new TextProgressBarDelegate.TextItem() {
			@Override
			public String getText() {
				return "Hola1";
			}

			@Override
			public void setupPaint(Paint paint) {
			}
		});
		delegate.getTexts().add(new TextProgressBarDelegate.TextItem() {
			@Override
			public String getText() {
				return "Hola2";
			}

			@Override
			public void setupPaint(Paint paint) {
			}
		});
		delegate.getTexts().add(new TextProgressBarDelegate.TextItem() {
			@Override
			public String getText() {
				return "Hola3";
			}

			@Override
			public void setupPaint(Paint paint) {
			}
		});
	}

	/**
	 * Texts are drawn after the bar so they appear over it.
	 */
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawTexts(canvas);
	}

	protected void drawTexts(Canvas canvas) {
		if (delegate != null) {
			delegate.drawTexts(canvas, this);
		}
	}

	public boolean isVertical() {
		return delegate != null ? delegate.isVertical() : false;
	}

	public void setVertical(boolean vertical) {
		if (delegate != null) {
			delegate.setVertical(vertical);
		}
	}

	/**
	 * Throws NullPointerException if the delegate was set to null; only isVertical and setVertical
	 * check for that.
	 */
	public TextProgressBarDelegate.OnDrawTextListener getTextDrawListener() {
		return delegate.drawListener;
	}

	public void setTextDrawListener(TextProgressBarDelegate.OnDrawTextListener drawListener) {
		delegate.drawListener = drawListener;
	}
	/**
	 * Replacing the delegate drops the sample texts and any size or listener held by the old one.
	 */
	public void setDelegate(TextProgressBarDelegate del) {
		delegate = del;
	}
	public TextProgressBarDelegate getDelegate() {
		return delegate;
	}

	/**
	 * With textSize at -1 the size is that percentage of the bar height, e.g. a 40 px bar at 50
	 * percent gives 20; any other value is returned as set.
	 */
	@Override
	public float getTextSize() {
		if (delegate.textSize == -1) {
			return delegate.getProgressBarOnlyBarHeight(this) * delegate
							.getDefaultTextSizePercentage() / 100;
		} else
			return delegate.textSize;
	}

	public void setTextSize(float textSize) {
		delegate.textSize = textSize;
	}

	public float getDefaultTextSizePercentage() {
		return delegate.getDefaultTextSizePercentage();
	}

	public void setDefaultTextSizePercentage(float defaultTextSizePercentage) {
		delegate.setDefaultTextSizePercentage(defaultTextSizePercentage);
	}	
}
