/*
 * Draws up to five adapter items in a column: the current one in the middle, in orange with the
 * label appended, and two gray neighbours above and below. A vertical drag changes currentItem by
 * one for each full item height, which is twice TEXT_SIZE. Any leftover distance carries over to
 * the next move event. When cyclic, indexes wrap modulo the item count. Otherwise they are clamped
 * to the first and last item, and neighbours past the ends are left blank.
 */
package com.priratra.orangelock.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A vertical wheel of the adapter's items: the current one in the middle with the label beside
 * it. Dragging moves one item per item height, wrapping round when cyclic.
 */
public class WheelView extends View {
	/** Text size in pixels. */
	public int TEXT_SIZE = 24;
	private WheelAdapter adapter;
	private int currentItem;
	private String label = "";
	private boolean cyclic;
	private float lastY;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		invalidate();
	}

	public void setLabel(String label) {
		this.label = label;
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		// Needs an adapter to be set first. With 24 items and cyclic off, 27 clamps to 23 and -1
		// clamps to 0.
		currentItem = Math.max(0, Math.min(adapter.getItemsCount() - 1, wrap(index)));
		invalidate();
	}

	private int wrap(int index) {
		int count = adapter.getItemsCount();
		// The double modulo keeps negative indexes in range: with 60 items, -1 becomes (-1 % 60 +
		// 60) % 60 = 59.
		return cyclic ? (index % count + count) % count : index;
	}

	private int itemHeight() {
		return TEXT_SIZE * 2;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			// Dragging up brings the next items into the middle.
			int steps = (int) ((lastY - event.getY()) / itemHeight());
			// The cast truncates toward zero, so a drag shorter than one item height does nothing
			// yet. With TEXT_SIZE 24, an upward drag of 100 pixels gives 100 / 48 = 2 steps.
			if (steps != 0) {
				setCurrentItem(currentItem + steps);
				// Only the distance used is taken off, so in that example the remaining 4 pixels
				// count toward the next step.
				lastY -= steps * itemHeight();
			}
			break;
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (adapter == null)
			return;
		paint.setTextSize(TEXT_SIZE);
		paint.setTextAlign(Paint.Align.CENTER);
		float x = getWidth() / 2f;
		// Adding a third of the text size lowers the baseline so the middle item's text sits near
		// the vertical centre.
		float middle = getHeight() / 2f + TEXT_SIZE / 3f;
		for (int offset = -2; offset <= 2; offset++) {
			String item = adapter.getItem(wrap(currentItem + offset));
			// getItem returns null outside 0 to count-1, which happens for non-cyclic neighbours
			// past either end.
			if (item == null)
				continue;
			paint.setColor(offset == 0 ? Color.rgb(0xF5, 0x8A, 0x1F) : Color.GRAY);
			canvas.drawText(offset == 0 ? item + label : item, x, middle + offset * itemHeight(), paint);
		}
	}
}
