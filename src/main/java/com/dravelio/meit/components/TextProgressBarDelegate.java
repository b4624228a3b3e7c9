/*
 * Draws one or more text labels over a ProgressBar for the view that owns it. The owner calls
 * drawTexts from its onDraw. For each item, drawTextItem asks the current OnDrawTextListener to
 * fill a Rect with where the text goes and whether to draw it. It then draws with one shared
 * Paint, using the rect's left and bottom as the baseline point. The two nested subclasses supply
 * such listeners: one spreads items over equal slices of the bar, the other centres a label in the
 * middle of the filled part.
 */
package com.dravelio.meit.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.Log;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the text items, the paint and the listener. The owner must pass the ProgressBar as src,
 * since both nested listeners place text only when src is a ProgressBar.
 */
public class TextProgressBarDelegate {

    /**
     * One label. getText is read at every draw, so it can return live values. setupPaint may
     * change the shared paint, and those changes stay for later items.
     */
    public interface TextItem {
        String getText();
        void setupPaint(Paint textPaint);
    }

    /**
     * Places one item by filling textBounds with a box whose left and bottom become the draw
     * origin. The same Paint and Rect are handed in for the listener to change.
     */
    public interface OnDrawTextListener {
        /**
         * Computes the bounds in which the text at the given index is drawn.
         *
         * @return if return value is false, then this text will not be drawn.
         */
        boolean onDrawTextBounds(Object src, List<TextItem> textList, int index, Paint textPaint,
                Rect textBounds);
    }

    /**
     * Splits the bar into one equal slice per item, with two slices at minimum. The first item is
     * hooked to the left of its slice, the last to the right, and any others to the centre.
     */
    public static class MultiTextProgressBarDelegate extends TextProgressBarDelegate {

        public MultiTextProgressBarDelegate(int textColor, float textSize,
                float defaultTextSizePercentage, boolean vertical, Context ctx, boolean editing) {
            super(textColor, textSize, defaultTextSizePercentage, vertical, ctx, editing, true);
            drawListener = new OnDrawTextListener() {

                @Override
                public boolean onDrawTextBounds(Object src, List<TextItem> textList, int index,
                        Paint textPaint, Rect textBounds) {

                    // With two or fewer items each takes half the bar, so a single item uses only
                    // the first half. Three items take a third each.
                    float portionsRatio = 0.5F;
                    boolean centered = true;
                    if (textList.size() > 2) {
                        portionsRatio = 1.0F / textList.size();
                    }

                    // Nothing is placed unless src is a ProgressBar. In that case the bounds stay
                    // empty and the method still returns true.
                    if (src instanceof ProgressBar) {
                        TextHolder th = (TextHolder)src;

                        // Text size comes from the holder before measuring, so the measured bounds
                        // match the drawn size.
                        textPaint.setTextSize(th.getTextSize());

                        TextItem item = textList.get(index);
                        String text = item.getText();
                        // getTextBounds gives a box relative to a baseline at zero, with a
                        // negative top. Its width and height feed the placement below.
                        textPaint.getTextBounds(text, 0, text.length(), textBounds);

                        int textPaddingStart = 2;
                        int textPaddingEnd = 5;

                        // Runs after measuring, so the bounds were taken with the paint as earlier
                        // items left it.
                        item.setupPaint(textPaint);
                        if(!isVertical()) {

                            int x = 0;
                            int y = 0;

                            int beginShift = ProgressBar.class.cast(src).getPaddingLeft()
                                    + textPaddingStart;

                            // Slice edges in pixels. Example: inner width 300 with two items;
                            // index 1 gives blockStart 150 and blockEnd 300 - 5 = 295.
                            int blockStart = (int)(getFullBarProgressWidth(ProgressBar.class
                                    .cast(src)) * index * portionsRatio);
                            int blockEnd = (int)(getFullBarProgressWidth(ProgressBar.class
                                    .cast(src)) * (index + 1) * portionsRatio) - textPaddingEnd;

                            // With left padding 10, x starts at 10 + 2 + 150 = 162. The last item
                            // is HP_RIGHT, so a 40-pixel text shifts by 295 - 150 - 40 = 105,
                            // ending at x 267.
                            x = beginShift + blockStart;
                            if(centered) {
                                HookPosition position = getHookPosition(index, textList.size());
                                x += getXShiftTo(blockStart, blockEnd, textBounds.width(), position);
                            }

                            // Subtracting the bounds' centreY from half the view height gives a
                            // baseline that centres the text vertically. The rect is rebuilt with
                            // that baseline as its bottom.
                            y = ProgressBar.class.cast(src).getHeight() / 2 - textBounds.centerY();
                            textBounds.set(x, y - textBounds.height(), x + textBounds.width(), y);
                        } else {

                            int x,y;
                            // The vertical layout measures slices along the height from the bottom
                            // padding. It reuses the same shift logic, with the text width as the
                            // run length.
                            int beginShift = ProgressBar.class.cast(src).getPaddingBottom();

                            int blockStart = (int)(getFullBarProgressHeight(ProgressBar.class
                                    .cast(src)) * index * portionsRatio) + textPaddingStart;
                            int blockEnd = (int)(getFullBarProgressHeight(ProgressBar.class
                                    .cast(src)) * (index + 1) * portionsRatio) - textPaddingEnd;

                            y = beginShift + blockStart;
                            if(centered) {
                                HookPosition position = getHookPosition(index, textList.size());
                                y += getXShiftTo(blockStart, blockEnd, textBounds.width(), position);
                            }
                            // Centres the text line across the view's width. The rect's right edge
                            // becomes this x, which drawTextItem uses as the column for the text
                            // path.
                            x = ProgressBar.class.cast(src).getWidth() / 2 - textBounds.centerY();
                            textBounds.set(x - textBounds.height() / 2, y, x, y + textBounds.width());

                        }


                    }
                    return true;
                }
            };
        }

    }

    /**
     * When true, the asset fonts are skipped and the default typeface is kept.
     */
    boolean editing = false;

    enum HookPosition {
        HP_CENTER, HP_RIGHT, HP_LEFT
    }

    /**
     * A single paint reused for every item. Listeners overwrite its size, and items may change its
     * other settings.
     */
    Paint textPaint = null;

    private List<TextItem> textList;

    public int textColor;

    /**
     * TextSeekBar reads a value of -1 as asking for a size derived from the bar height.
     */
    public float textSize;

    /**
     * Draws one label centred halfway along the filled part of the bar. The label is hidden when
     * the filled part is not wider than the text.
     */
    public static class HalfWayProgressBarDelegate extends TextProgressBarDelegate {

        public HalfWayProgressBarDelegate(int textColor, float textSize,
                float defaultTextSizePercentage, boolean vertical, Context ctx, boolean editing) {
            super(textColor, textSize, defaultTextSizePercentage, vertical, ctx, editing, false);
            drawListener = new OnDrawTextListener() {

                @Override
                public boolean onDrawTextBounds(Object src, List<TextItem> textList, int index,
                        Paint textPaint, Rect textBounds) {
                    boolean result = true;
                    if (src instanceof ProgressBar) {
                        TextHolder th = (TextHolder)src;
                        textPaint.setTextSize(th.getTextSize());

                        TextItem item = textList.get(index);
                        String text = item.getText();
                        textPaint.getTextBounds(text, 0, text.length(), textBounds);

                        // Example: inner width 200, progress 50 of 100, left padding 0. Halfway is
                        // 200 × 0.25 = 50, so a 30-pixel text with centreX 15 starts at 35.
                        int x = ProgressBar.class.cast(src).getPaddingLeft()
                                + getHalfwayWidthPosition(ProgressBar.class.cast(src));
                        boolean centered = true;
                        if (centered) {
                            x -= textBounds.centerX();
                        }
                        int y = ProgressBar.class.cast(src).getHeight() / 2 - textBounds.centerY();
                        textBounds.set(x, y - textBounds.height(), x + textBounds.width(), y);

                        // In that example the filled width is 100, so 100 - 30 > 0 and the text is
                        // drawn. At progress 10 the filled width is 20, which hides it.
                        result = (getBarProgressWidth(ProgressBar.class.cast(src))
                                - textBounds.width() > 0 );
                    }
                    return result;
                }
            };
        }
    }

    /**
     * Draws progress text on progress bar, starting with an empty text list.
     */
    public TextProgressBarDelegate(int textColor, float textSize, float defaultTextSizePercentage,
            boolean vertical, Context ctx, boolean editing, boolean bold)
    {
        // ctx, textColor and editing must be set before prepareTextPaint, which reads all three.
        this.ctx = ctx;
        // Starts empty, and callers add items through getTexts.
        this.textList = new ArrayList<>();
        this.textColor = textColor;
        this.textSize = textSize;
        this.editing = editing;

        setDefaultTextSizePercentage(defaultTextSizePercentage);
        setVertical(vertical);
        prepareTextPaint(bold);
    }

    /**
     * Draws progress text on progress bar
     */
    public TextProgressBarDelegate(List<TextItem> textList, int textColor, float textSize,
            OnDrawTextListener drawListener, float defaultTextSizePercentage, Context ctx,
            boolean editing, boolean bold)
    {
        // This constructor leaves vertical at false and keeps the given list reference itself.
        this.ctx = ctx;
        this.textList = textList;
        this.textColor = textColor;
        this.textSize = textSize;
        this.drawListener = drawListener;
        this.editing = editing;

        setDefaultTextSizePercentage(defaultTextSizePercentage);
        prepareTextPaint(bold);
    }

    /**
     * Draws items in list order, passing each index so the listener can find that item's slice and
     * hook.
     */
    public void drawTexts(Canvas canvas, Object src) {
        for (int i = 0; i < textList.size(); i++) {
            TextItem text = textList.get(i);
            drawTextItem(canvas, text, i, src);
        }
    }

    /**
     * In edit mode the asset fonts are not loaded and the default typeface stays. Both font files
     * get the BOLD style. The paint starts with the constructor's textColor.
     */
    private void prepareTextPaint(boolean bold) {
        textPaint = new Paint();
        textPaint.setColor(textColor);
        if (!editing) {
            // The bold flag only picks which font file to load.
            String fontFile = bold?"fonts/futura-md-bt-bold.ttf":"fonts/futura.ttf";
            Typeface typefaceBold = Typeface.create(
                    Typeface.createFromAsset(ctx.getAssets(), fontFile), Typeface.BOLD);
            textPaint.setTypeface(typefaceBold);
        }
    }

    protected Context ctx;

    public void drawTextItem(Canvas canvas, TextItem text, int index, Object src) {

        // A fresh rect is made for each call. Without a listener it stays at zero, so the text is
        // drawn with its baseline at 0,0.
        Rect bounds = new Rect();
        boolean shallDraw = true;

        if (drawListener != null) {
            shallDraw = drawListener.onDrawTextBounds(src, textList, index, textPaint, bounds);
        }

        int x = bounds.left;
        int y = bounds.bottom;

        boolean drawDebug = false;
        if (drawDebug) {
            Paint rpaint = new Paint();
            rpaint.setColor(Color.YELLOW);
            rpaint.setStyle(Paint.Style.STROKE);
            canvas.drawRect(bounds, rpaint);

            rpaint.setColor(Color.RED);
            canvas.drawLine(bounds.left, bounds.top, bounds.right, bounds.bottom, rpaint);
        }

        if (shallDraw) {
            Path path = new Path();
            // Vertical text follows a path from the rect's bottom-right corner up to its top-right
            // corner, so it reads from bottom to top.
            if (isVertical()) {
                path.moveTo(bounds.right, bounds.bottom);
                path.lineTo(bounds.right, bounds.top);
                canvas.drawTextOnPath(text.getText(), path, 0, 0, textPaint);
            } else {

                // x and y are the rect's left and bottom, which the listeners set as the start of
                // the baseline.
                canvas.drawText(text.getText(), x, y, textPaint);
            }
        }
    }

    public OnDrawTextListener drawListener;

    /**
     * Inner width between the left and right padding. Slice and progress widths are fractions of
     * this value.
     */
    public int getFullBarProgressWidth(ProgressBar src) {
        int width = src.getWidth() - src.getPaddingRight() - src.getPaddingLeft();
        return width;
    }

    public int getFullBarProgressHeight(ProgressBar src) {
        int height = src.getHeight() - src.getPaddingTop() - src.getPaddingBottom();
        return height;
    }

    public int getProgressBarOnlyBarHeight(ProgressBar src) {
        // Height of the progress drawable's bounds, which TextSeekBar scales to get its default
        // text size.
        int height = src.getProgressDrawable().getBounds().height();
        return height;
    }

    protected int getHalfwayWidthPosition(ProgressBar src) {
        int width = getFullBarProgressWidth(src);
        Log.d("WI", Integer.toString(width));
        // Half the progress fraction, so the point sits in the middle of the filled part.
        double ratio = (double)getRatio(src) / 2;
        return (int)(width * ratio);
    }

    protected double getRatio(ProgressBar src) {
        int progress = src.getProgress();
        int max = src.getMax();
        // Multiplying by 1D makes the division floating point, so progress below max gives a
        // fraction instead of 0. With max 0 the result is NaN or infinity rather than an
        // exception.
        double ratio = progress / (max * 1D);
        return ratio;
    }

    /**
     * 
     * @param src
     * @return pixel width corresponding to current progress.
     */
    protected int getBarProgressWidth(ProgressBar src) {

        int fullBarWidth = getFullBarProgressWidth(src);
        double ratio = getRatio(src);
        // The cast truncates toward zero. Example: 250 pixels at ratio 0.333 gives 83.
        int result = (int)(fullBarWidth * ratio);

        return result;
    }

    public List<TextItem> getTexts() {
        return textList;
    }

    public void setTexts(List<TextItem> texts) {
        this.textList = texts;
    }

    public boolean isVertical() {
        return vertical;
    }

    public void setVertical(boolean vertical) {
        this.vertical = vertical;
    }

    private boolean vertical;

    /**
     * Offset of a text of length textBlockSize inside a block. HP_CENTER example: block 150 to 295
     * with a 40-pixel text gives 145/2 - 20 = 72 - 20 = 52.
     */
    int getXShiftTo(int blockStart, int blockEnd, int textBlockSize,
            HookPosition position)
    {
        int x = 0;
        switch (position) {
            case HP_CENTER:
                x = (blockEnd - blockStart) / 2 - textBlockSize / 2;
                break;
            case HP_RIGHT:
                x = blockEnd - blockStart - textBlockSize;
                break;
            case HP_LEFT:
                x = blockStart + 2;
                break;

            default:
                throw new RuntimeException(
                        "Choice not refistered for HookPosition");
        }
        return x;
    }

    /**
     * The first index maps to left, the last to right and the rest to centre. A single item counts
     * as first, so it gets HP_LEFT.
     */
    HookPosition getHookPosition(int index, int size) {
        return index == 0 ? HookPosition.HP_LEFT : (index == size - 1 ? HookPosition.HP_RIGHT
                : HookPosition.HP_CENTER);
    }

    public int getTextColor() {
        return textColor;
    }

    /**
     * Updates the paint as well, so the new colour applies from the next draw. Both constructors
     * create textPaint, so it is never null here.
     */
    public void setTextColor(int textColor) {
        this.textPaint.setColor(textColor);
        this.textColor = textColor;
    }

    /**
     * Percent of the bar drawable's height used when the text size is -1.
     */
    private float defaultTextSizePercentage;

    public float getDefaultTextSizePercentage() {
        return defaultTextSizePercentage;
    }

    public void setDefaultTextSizePercentage(float defaultTextSizePercentage) {
        this.defaultTextSizePercentage = defaultTextSizePercentage;
    }

}
