/*
 * Observable value holder: setValue stores a value and, when it differs by equals or notification
 * is forced, calls onChange on each registered listener. An optional owner restricts writes to
 * callers passing that same owner. Listeners can be tagged with a host so that all of one host's
 * listeners are removed together. getValue, setValue and the public dispatch are synchronized;
 * listener registration is not.
 */
package gartevo.data;

import java.util.ArrayList;

public class ValueObject<ValueType> {

    private ValueType _value;
    private Object _owner = null;
    public ArrayList<ListenerInfo> listenersInfo;

    public ValueObject() {
    }

    public ValueObject(ValueType initialValue) {
        super();
        _value = initialValue;
    }

    public ValueObject(ValueType initialValue, Object owner) {
        super();
        _owner = owner;
        _value = initialValue;
    }

    public synchronized ValueType getValue() {
        return _value;
    }

    public synchronized void setValue(ValueType value) {
        setValue(value, null, false);
    }

    public synchronized void setValue(ValueType value, boolean forceNotification) {
        setValue(value, null, forceNotification);
    }

    public synchronized void setValue(ValueType value, Object owner) {
        setValue(value, owner, false);
    }

    public synchronized void setValue(ValueType value, Object owner, boolean forceNotification) {
        // With an owner set, a write carrying a different owner, including the overloads that pass
        // null, is silently ignored; owners are compared by identity.
        if (_owner == null || _owner == owner) {
            // Example: current "a" and new equal "a" stores without notifying unless forced; null
            // to "b" or "a" to null notifies.
            if (forceNotification || (_value == null && value != null) || (_value != null && !_value.equals(value))) {
                _value = value;
                dispatchValueChange();
            } else
                _value = value;
        }
    }

    public IValueChangeListener<ValueType> addListener(IValueChangeListener<ValueType> listener) {
        return addListener(listener,null);
    }
    
    public IValueChangeListener<ValueType> addListener(IValueChangeListener<ValueType> listener, Object host) {
        if (listenersInfo == null)
            listenersInfo = new ArrayList<ListenerInfo>();
        // A listener already present, compared by identity, is not added twice, so it is called
        // once per change.
        for (ListenerInfo listenersIterator : listenersInfo) {
            if (listenersIterator.listener == listener) {
                // Atualizando apenas o host. O listener já existe na lista.
                listenersIterator.host = host;
                return listener;
            }
        }
        ListenerInfo listenerInfo = new ListenerInfo();
        listenerInfo.listener = listener;
        listenerInfo.host = host;
        listenersInfo.add(listenerInfo);
        return listener;
    }

    public void removeListener(IValueChangeListener<ValueType> listener) {
        if (listenersInfo != null) {
            for (ListenerInfo listenerInfo : listenersInfo) {
                if (listenerInfo.listener == listener) {
                    listenersInfo.remove(listenerInfo);
                    break;
                }
            }
        }
    }

    public void removeAllListeners() {
        if (listenersInfo != null) {
            listenersInfo.clear();
        }
    }

    /**
     * Matches are collected first and removed afterwards, because removing while iterating the
     * ArrayList would throw ConcurrentModificationException.
     */
    public void removeAllListeners(Object host) {
        if (listenersInfo != null) {
            ArrayList<ListenerInfo> listenersToRemove = new ArrayList<ListenerInfo>();
            for (ListenerInfo listenerInfo : listenersInfo) {
                if (listenerInfo.host == host) {
                    listenersToRemove.add(listenerInfo);
                }
            }
            for (ListenerInfo listenerInfo : listenersToRemove) {
                listenersInfo.remove(listenerInfo);
            }
        }
    }

    public synchronized void dispatchValueChange() {
        dispatchValueChange(_value);
    }

    protected void dispatchValueChange(ValueType newValue) {
        if (listenersInfo != null) {
            // Iterating a copy lets onChange add or remove listeners; a listener removed during
            // dispatch is skipped by the indexOf check, and one added during dispatch is not
            // called until the next change.
            ArrayList<ListenerInfo> listenersCopy = (ArrayList<ListenerInfo>) listenersInfo.clone();
            for (ListenerInfo listenerInfo : listenersCopy) {
                if (listenersInfo.indexOf(listenerInfo) != -1)
                    listenerInfo.listener.onChange(newValue);
            }
        }
    }

    /**
     * Pairs a listener with the host it was registered under; host may be null.
     */
    private class ListenerInfo {
        Object host;
        IValueChangeListener<ValueType> listener;
    }
}
