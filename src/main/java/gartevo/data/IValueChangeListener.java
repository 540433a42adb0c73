/*
 * Callback receiving the new value each time a ValueObject dispatches a change.
 */
package gartevo.data;

public interface IValueChangeListener<ValueType> {
	public void onChange(ValueType newValue);
}
