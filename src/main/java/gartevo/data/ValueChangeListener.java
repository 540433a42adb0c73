/*
 * Abstract listener that can carry extra arguments in params for use inside onChange; the
 * no-argument constructor leaves params null.
 */
package gartevo.data;

public abstract class ValueChangeListener<ValueType>
        implements IValueChangeListener<ValueType> {

    public Object[] params;

    public ValueChangeListener() {
    }

    public ValueChangeListener(Object... params) {
        this.params = params;
    }

    @Override
    public abstract void onChange(ValueType newValue);
}
