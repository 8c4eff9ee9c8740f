/*
 * Draws a vertical text wheel whose selected item sits at the centre of three equal rows, with one
 * extra row above and below drawn as items slide in. Its state is selectedPosition plus a pixel
 * offset. Dragging moves the offset, and each time it passes half a row the selection steps and
 * the offset shifts back by a row, so the picture does not jump. onDraw sizes and colours each row
 * by its distance from the centre, and lifting or cancelling the drag snaps the offset to zero and
 * reports the selection to the listener.
 */
package com.belvivik.android.store.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.belvivik.android.store.StyleableIds;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of text items. The centre item is the selection and is drawn largest, in the
 * start colour; items further away shrink toward the minimum size and fade to the end colour.
 * Dragging moves the wheel and the listener hears the item it settles on.
 */
public class StringScrollPicker extends View {

    public interface OnSelectedListener {
        void onSelected(StringScrollPicker picker, int position);
    }

    /**
     * Divides the view height into rows; with 3 the centre row is the selection and one neighbour
     * shows on each side.
     */
    private static final int VISIBLE_ITEMS = 3;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<CharSequence> data = new ArrayList<>();
    private final float minTextSize;
    private final float maxTextSize;
    private final int startColor;
    private final int endColor;
    private int selectedPosition;
    /**
     * Pixel shift of the wheel from rest, kept within half a row either way by onTouchEvent; a
     * positive value moves the items down.
     */
    private float offset;
    private float lastY;
    private OnSelectedListener listener;

    public StringScrollPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.StringScrollPicker);
        // Sizes are read in pixels; without the attributes they fall back to 14sp and 20sp, and
        // the colours to black and light grey.
        minTextSize = a.getDimension(StyleableIds.StringScrollPicker_spv_min_text_size, sp(14));
        maxTextSize = a.getDimension(StyleableIds.StringScrollPicker_spv_max_text_size, sp(20));
        startColor = a.getColor(StyleableIds.StringScrollPicker_spv_start_color, Color.BLACK);
        endColor = a.getColor(StyleableIds.StringScrollPicker_spv_end_color, Color.LTGRAY);
        a.recycle();
        // Centre alignment makes the x passed to drawText the middle of the text, so width/2
        // centres every row.
        paint.setTextAlign(Paint.Align.CENTER);
    }

    private float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }

    public List<CharSequence> getData() {
        // Returns the backing list itself, so changes made through it are not redrawn until
        // something invalidates the view.
        return data;
    }

    public void setData(List<? extends CharSequence> items) {
        data.clear();
        data.addAll(items);
        // Keeps the old selection when it still fits, else clamps it; for empty data min gives -1
        // and max then gives 0, so the selection is 0.
        selectedPosition = Math.max(0, Math.min(selectedPosition, data.size() - 1));
        offset = 0;
        invalidate();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /** A position outside the data (such as -1 from a failed lookup) is ignored. */
    public void setSelectedPosition(int position) {
        // No listener call here; only the end of a drag notifies the listener.
        if (position < 0 || position >= data.size()) return;
        selectedPosition = position;
        offset = 0;
        invalidate();
    }

    public void setOnSelectedListener(OnSelectedListener listener) {
        this.listener = listener;
    }

    private float itemHeight() {
        return getHeight() / (float) VISIBLE_ITEMS;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float itemHeight = itemHeight();
        // Before layout the height is 0, so nothing is drawn.
        if (itemHeight <= 0) return;
        float center = getHeight() / 2f;
        // Integer division makes i run from -2 to 2: five rows, the outer two visible only while
        // the offset moves them into view.
        for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
            int index = selectedPosition + i;
            if (index < 0 || index >= data.size()) continue;
            float y = center + i * itemHeight + offset;
            // Distance from the centre in rows, capped at 1. Example: with rows of 100px, a row
            // 50px from the centre gives 0.5, so with sizes of 20sp and 14sp it is drawn at 17sp.
            float fraction = Math.min(1f, Math.abs(y - center) / itemHeight);
            paint.setTextSize(maxTextSize - (maxTextSize - minTextSize) * fraction);
            paint.setColor(blend(startColor, endColor, fraction));
            // ascent is negative, so subtracting half of ascent plus descent puts the vertical
            // middle of the glyphs on y.
            float baseline = y - (paint.ascent() + paint.descent()) / 2f;
            CharSequence text = data.get(index);
            canvas.drawText(text, 0, text.length(), getWidth() / 2f, baseline, paint);
        }
    }

    /**
     * Interpolates each ARGB channel linearly; fraction 0 gives the start colour and 1 the end
     * colour, and the int cast truncates values in between.
     */
    private static int blend(int from, int to, float fraction) {
        return Color.argb(
                (int) (Color.alpha(from) + (Color.alpha(to) - Color.alpha(from)) * fraction),
                (int) (Color.red(from) + (Color.red(to) - Color.red(from)) * fraction),
                (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * fraction),
                (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * fraction));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the gestures of an empty wheel to other views.
        if (data.isEmpty()) return false;
        float itemHeight = itemHeight();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                // Keeps a scrolling parent from taking the vertical drag away.
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                offset += event.getY() - lastY;
                lastY = event.getY();
                // Each time the wheel moves more than half a row down, the previous item becomes
                // selected and the offset drops by a row. Example: with rows of 100px, an offset
                // of 70 gives the previous item and an offset of -30, which draws the same
                // picture.
                while (offset > itemHeight / 2 && selectedPosition > 0) {
                    selectedPosition--;
                    offset -= itemHeight;
                }
                while (offset < -itemHeight / 2 && selectedPosition < data.size() - 1) {
                    selectedPosition++;
                    offset += itemHeight;
                }
                // At the first or last item the loops stop stepping, so this clamp halts the wheel
                // half a row past the end.
                offset = Math.max(-itemHeight / 2, Math.min(itemHeight / 2, offset));
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                offset = 0;
                invalidate();
                // The listener is called on every release or cancel, even when the selection did
                // not change.
                if (listener != null) listener.onSelected(this, selectedPosition);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
