package com.priratra.orangelock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * The lock screen's ring: a circle whose arc fills as a countdown runs, one step a second.
 */
public class CircleProgress extends View {
	/** 2 while a countdown runs. */
	int islive = 0;
	private int mainProgress = 0;
	private int maxProgress = 100;
	private long startTime;
	private final Handler handler = new Handler();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();

	public CircleProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
	}

	/**
	 * Fills the ring from empty to full over the given number of seconds.
	 */
	public void startCartoom(int seconds) {
		maxProgress = seconds;
		startTime = SystemClock.uptimeMillis();
		islive = 2;
		setMainProgress(0);
		// The first step comes a second after the start, so the ring stays empty for that second.
		handler.postDelayed(step, 1000);
	}

	private final Runnable step = new Runnable() {
		@Override
		public void run() {
			// Counted from the start, so a late step catches up with the clock.
			setMainProgress((int) Math.min(maxProgress, (SystemClock.uptimeMillis() - startTime) / 1000));
			// Steps stop once the ring is full, and islive goes back to 0 only then.
			if (mainProgress < maxProgress)
				handler.postDelayed(step, 1000);
			else
				islive = 0;
		}
	};

	public void setMainProgress(int progress) {
		mainProgress = progress;
		invalidate();
	}

	public int getMainProgress() {
		return mainProgress;
	}

	public int getMaxProgress() {
		return maxProgress;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The stroke is a twelfth of the shorter side, and the oval is inset by it so the stroke
		// stays inside the view. For example, 240 px gives a 20 px stroke.
		float width = Math.min(getWidth(), getHeight()) / 12f;
		paint.setStrokeWidth(width);
		oval.set(width, width, getWidth() - width, getHeight() - width);
		paint.setColor(Color.GRAY);
		canvas.drawArc(oval, 0, 360, false, paint);
		paint.setColor(Color.rgb(0xF5, 0x8A, 0x1F));
		// The arc starts at the top and sweeps clockwise. For example, 30 of 120 gives 90 degrees.
		canvas.drawArc(oval, -90, 360f * mainProgress / maxProgress, false, paint);
	}
}
