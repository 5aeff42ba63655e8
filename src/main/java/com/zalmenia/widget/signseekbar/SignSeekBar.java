/*
 * Keeps an integer progress clamped to 0..max and maps it linearly onto the track between the two
 * thumb insets. Every change goes through change, which clamps, redraws and reports
 * onProgressChanged. Touches turn the finger's x into a value on the same scale, and the up event
 * adds the two lift callbacks after that last change. The float passed to listeners always equals
 * the integer progress.
 */
package com.zalmenia.widget.signseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Horizontal bar from 0 to max drawn as a line with a round thumb. setProgress reports the value
 * with fromUser false; a drag reports it with fromUser true, and lifting the finger reports it
 * through getProgressOnActionUp and getProgressOnFinally.
 */
public class SignSeekBar extends View {

	public interface OnProgressChangedListener {
		void onProgressChanged(SignSeekBar signSeekBar, int progress, float progressFloat, boolean fromUser);

		void getProgressOnActionUp(SignSeekBar signSeekBar, int progress, float progressFloat);

		void getProgressOnFinally(SignSeekBar signSeekBar, int progress, float progressFloat, boolean fromUser);
	}

	private int max;
	private int progress;
	private OnProgressChangedListener listener;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float radius;

	public SignSeekBar(Context context) {
		this(context, null);
	}

	public SignSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The thumb radius is 10 dp; it also sets the stroke width and the inset at each end of
		// the track.
		radius = 10 * getResources().getDisplayMetrics().density;
		paint.setStrokeWidth(radius / 3);
	}

	public void setOnProgressChangedListener(OnProgressChangedListener listener) {
		this.listener = listener;
	}

	public void setMax(int max) {
		this.max = max;
		// Lowering max pulls progress down with it, but no listener is told.
		progress = Math.min(progress, max);
		invalidate();
	}

	public void setProgress(int progress) {
		change(progress, false);
	}

	private void change(int value, boolean fromUser) {
		progress = Math.max(0, Math.min(max, value));
		invalidate();
		if (listener != null) {
			listener.onProgressChanged(this, progress, progress, fromUser);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float width = getWidth() - 2 * radius;
		if (width > 0) {
			// Every touch action, down and up included, sets the value. Example: a view 300 wide
			// with radius 10 and max 100 has a 280 px track; x = 160 gives round(150 / 280 * 100)
			// = 54. A finger beyond either end is clamped to 0 or max in change.
			change(Math.round((event.getX() - radius) / width * max), true);
		}
		if (event.getAction() == MotionEvent.ACTION_UP && listener != null) {
			listener.getProgressOnActionUp(this, progress, progress);
			listener.getProgressOnFinally(this, progress, progress, true);
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize((int) (radius * 3), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float y = getHeight() / 2f;
		// A max of 0 puts the thumb at the left end instead of dividing by zero.
		float x = radius + (max == 0 ? 0 : (getWidth() - 2 * radius) * progress / max);
		paint.setColor(Color.LTGRAY);
		canvas.drawLine(radius, y, getWidth() - radius, y, paint);
		paint.setColor(Color.rgb(255, 152, 0));
		canvas.drawLine(radius, y, x, y, paint);
		canvas.drawCircle(x, y, radius, paint);
	}
}
