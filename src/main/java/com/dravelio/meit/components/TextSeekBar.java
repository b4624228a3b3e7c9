/*
 * Seek bar that draws its current progress as a number over the bar through a
 * TextProgressBarDelegate. Construction installs a halfway delegate, adds one item that reads
 * getProgress at each draw, then sets the text size from the layout attribute. onDraw paints the
 * bar first and then the text. The view is also the TextHolder the delegate asks for text size,
 * which falls back to a share of the bar drawable's height.
 */
package com.dravelio.meit.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class TextSeekBar extends SeekBar implements TextHolder {

    @Override
    public void setThumb(Drawable thumb) {
        super.setThumb(thumb);
    }

    public TextSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        delegate = new TextProgressBarDelegate(0, -1F, 50F,
                false, getContext(), isInEditMode(), false);
        // initExample replaces the delegate, so the text size is set on the new one after it.
        initExample();
        // Reads textSize with an empty namespace, using -1 if absent. A value of -1 means the size
        // is derived from the bar height.
        setTextSize(attrs
                .getAttributeFloatValue("", "textSize", -1));
    }

    public TextProgressBarDelegate delegate = null;

    private void setupDelegateProperties() {
        if (delegate != null) {
            delegate.setTextColor(Color.WHITE);
        }
    }

    /**
     * setShowHalfWayText must run first, because it creates the delegate that getTexts is then
     * called on. In the two-argument constructor the delegate is still null before this call.
     */
    private void initExample() {
        setShowHalfWayText(true);

        setupDelegateProperties();
        delegate.getTexts().add(
                new TextProgressBarDelegate.TextItem() {

                    @Override
                    public String getText() {
                        // Read at each draw, so the label follows the current progress.
                        return Integer.toString(getProgress());
                    }

                    @Override
                    public void setupPaint(Paint textPaint) {

                    }
                });

    }

    public TextSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initExample();
        setTextSize(attrs.getAttributeFloatValue("", "textSize", -1));
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // The bar is drawn first so the text lands on top of it.
        super.onDraw(canvas);
        delegate.drawTexts(canvas, this);
    }

    /**
     * true swaps in a new halfway delegate, dropping any texts already added. false only clears
     * the listener on the current delegate.
     */
    public void setShowHalfWayText(boolean halfway) {
        if (halfway) {
            delegate = new TextProgressBarDelegate.HalfWayProgressBarDelegate(Color.WHITE, -1F, 50F,
                    false, getContext(), isInEditMode());
            setupDelegateProperties();
        } else {
            setTextDrawListener(null);
        }
    }

    public TextProgressBarDelegate.OnDrawTextListener getTextDrawListener() {
        return delegate.drawListener;
    }

    public void setTextDrawListener(TextProgressBarDelegate.OnDrawTextListener drawListener) {
        delegate.drawListener = drawListener;
    }


    @Override
    public float getTextSize() {
        float result;
        // Example: a 40-pixel bar drawable at the default 50 percent gives a text size of 20.
        if (delegate.textSize == -1) {
            result = delegate.getProgressBarOnlyBarHeight(this) * delegate.getDefaultTextSizePercentage() / 100;
        } else {
            result = delegate.textSize;
        }
        return result;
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

    //Resets the progress range before applying the new value, then calls onSizeChanged
    //so that the text bounds are computed again.
    @Override
    public synchronized void setProgress(int progress) {
        int max = getMax();
        super.setProgress(0);
        setMax(1);
        super.setMax(max);
        super.setProgress(progress);

        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }
}
