package com.zalmenia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zalmenia.interfaces.CommValue;
import com.zalmenia.util.TempUtil;

/**
 * Dial that draws a drawable turned by the current angle (degrees, clockwise). Dragging a finger
 * around the centre turns it by the same angle, kept within the arc TempUtil maps to the set
 * temperature range. The listener hears the angle on touch down, on every move and on setDegree.
 */
public class RotatView extends View {

	public interface DegreeListener {
		void onDegree(float degree);
	}

	private Drawable drawable;
	private float degree;
	private float lastAngle;
	private DegreeListener listener;

	public RotatView(Context context) {
		this(context, null);
	}

	public RotatView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnDegreeChange(DegreeListener listener) {
		this.listener = listener;
	}

	public void setRotatDrawableResource(int drawableRes) {
		drawable = getResources().getDrawable(drawableRes);
		invalidate();
	}

	public void setDegree(float degree) {
		float a = TempUtil.getInstance().getDegreee(CommValue.minSetTemp);
		float b = TempUtil.getInstance().getDegreee(CommValue.maxSetTemp);
		this.degree = Math.max(Math.min(a, b), Math.min(Math.max(a, b), degree));
		invalidate();
		if (listener != null) {
			listener.onDegree(this.degree);
		}
	}

	private float angleOf(MotionEvent event) {
		return (float) Math.toDegrees(Math.atan2(event.getY() - getHeight() / 2f,
				event.getX() - getWidth() / 2f));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastAngle = angleOf(event);
			setDegree(degree);
			break;
		case MotionEvent.ACTION_MOVE:
			float angle = angleOf(event);
			float delta = angle - lastAngle;
			// a step across the -180/180 seam is the short way round
			if (delta > 180) {
				delta -= 360;
			} else if (delta < -180) {
				delta += 360;
			}
			lastAngle = angle;
			setDegree(degree + delta);
			break;
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (drawable == null) {
			return;
		}
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		int size = Math.min(w, h);
		int left = getPaddingLeft() + (w - size) / 2;
		int top = getPaddingTop() + (h - size) / 2;
		drawable.setBounds(left, top, left + size, top + size);
		canvas.save();
		canvas.rotate(degree, getWidth() / 2f, getHeight() / 2f);
		drawable.draw(canvas);
		canvas.restore();
	}
}
