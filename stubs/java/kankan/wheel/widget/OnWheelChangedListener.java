/*
 * Stand-in for the kankan wheel picker widget (a library no registry serves): told when a wheel's
 * current item changes.
 */
package kankan.wheel.widget;

public interface OnWheelChangedListener {

	void onChanged(WheelView wheel, int oldValue, int newValue);
}
