/*
 * Stand-in for the kankan wheel picker widget (a library no registry serves): the items of a
 * wheel. The callers pass (items, 100, 3) and (items, 100, 1); the stand-in takes the second
 * argument as the longest text shown and the third as the number of rows the wheel shows.
 */
package kankan.wheel.widget;

public class ArrayWheelAdapter<T> {

	private final T[] items;
	private final int maxLength;
	private final int visibleItems;

	public ArrayWheelAdapter(T[] items, int maxLength, int visibleItems) {
		this.items = items;
		this.maxLength = maxLength;
		this.visibleItems = visibleItems;
	}

	int getItemsCount() {
		return items.length;
	}

	String getItem(int index) {
		String text = String.valueOf(items[index]);
		if (maxLength > 0 && text.length() > maxLength) {
			text = text.substring(0, maxLength);
		}
		return text;
	}

	int getVisibleItems() {
		return visibleItems > 0 ? visibleItems : 1;
	}
}
