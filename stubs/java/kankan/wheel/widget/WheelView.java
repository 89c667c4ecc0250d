/*
 * Stand-in for the kankan wheel picker widget (a library no registry serves): a picker View that
 * holds its adapter's items and the current item, draws the current item in the middle with its
 * neighbours above and below, and moves by dragging or by tapping a neighbour row.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class WheelView extends View {

	private static final int DEFAULT_VISIBLE_ITEMS = 3;

	private ArrayWheelAdapter<?> adapter;
	private int currentItem;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint();
	private final int itemHeight;
	private float downY, lastY;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		itemHeight = (int) (40 * density);
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 17,
				getResources().getDisplayMetrics()));
		textPaint.setTextAlign(Paint.Align.CENTER);
		linePaint.setColor(0xFFDDDDDD);
		linePaint.setStrokeWidth(density);
	}

	public void setAdapter(ArrayWheelAdapter<?> adapter) {
		this.adapter = adapter;
		if (currentItem >= adapter.getItemsCount()) {
			currentItem = 0;
		}
		requestLayout();
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** An index outside the items is ignored; a change is told to the listeners. */
	public void setCurrentItem(int index) {
		if (adapter == null || index < 0 || index >= adapter.getItemsCount() || index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		invalidate();
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
			listener.onChanged(this, old, currentItem);
		}
	}

	private int visibleItems() {
		return adapter != null ? adapter.getVisibleItems() : DEFAULT_VISIBLE_ITEMS;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float textWidth = 0;
		if (adapter != null) {
			for (int i = 0; i < adapter.getItemsCount(); i++) {
				textWidth = Math.max(textWidth, textPaint.measureText(adapter.getItem(i)));
			}
		}
		int width = (int) textWidth + itemHeight + getPaddingLeft() + getPaddingRight();
		int height = visibleItems() * itemHeight + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float centerY = getHeight() / 2f;
		float top = centerY - itemHeight / 2f;
		canvas.drawLine(0, top, getWidth(), top, linePaint);
		canvas.drawLine(0, top + itemHeight, getWidth(), top + itemHeight, linePaint);
		if (adapter == null) {
			return;
		}
		int half = visibleItems() / 2;
		float textOffset = -(textPaint.descent() + textPaint.ascent()) / 2;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (index < 0 || index >= adapter.getItemsCount()) {
				continue;
			}
			textPaint.setColor(i == 0 ? 0xFF333333 : 0xFFAAAAAA);
			canvas.drawText(adapter.getItem(index), getWidth() / 2f,
					centerY + i * itemHeight + textOffset, textPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return super.onTouchEvent(event);
		}
		int last = adapter.getItemsCount() - 1;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = lastY = event.getY();
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			return true;
		case MotionEvent.ACTION_MOVE: {
			// Dragging up brings the later items to the middle, one per row height.
			int steps = (int) ((lastY - event.getY()) / itemHeight);
			if (steps != 0) {
				lastY -= steps * itemHeight;
				setCurrentItem(Math.max(0, Math.min(last, currentItem + steps)));
			}
			return true;
		}
		case MotionEvent.ACTION_UP:
			if (Math.abs(event.getY() - downY) < itemHeight / 2f) {
				// A tap on a row above or below the middle picks that row.
				int rows = Math.round((event.getY() - getHeight() / 2f) / itemHeight);
				setCurrentItem(Math.max(0, Math.min(last, currentItem + rows)));
			}
			return true;
		default:
			return true;
		}
	}
}
