/*
 * Keeps two listener lists, one kept across dispatches and one emptied as it fires, and calls the
 * listeners with a message on dispatch. A listener sits in at most one list, since add takes it
 * out of the one-shot list and addOnce takes it out of the regular one. Adding the same listener
 * again changes nothing. Dispatch notifies one-shot listeners first, then regular ones, each in
 * the order they were added.
 */
package gartevo.signals;

import java.util.ArrayList;

public class Signal<MessageType> {
	
	private ArrayList<SignalListener<MessageType>> _listeners;
	private ArrayList<SignalListener<MessageType>> _onceListeners;
	
	public SignalListener<MessageType> add(SignalListener<MessageType> listener) {
		if (_listeners == null) {
			_listeners = new ArrayList<SignalListener<MessageType>>();
		}
		if (_listeners.indexOf(listener) == -1) {
			_listeners.add(listener);
			if (_onceListeners != null) {
				_onceListeners.remove(listener);
			}
		}
		return listener;
	}
	
	public SignalListener<MessageType> addOnce(SignalListener<MessageType> listener) {
		if (_onceListeners == null) {
			_onceListeners = new ArrayList<SignalListener<MessageType>>();
		}
		if (_onceListeners.indexOf(listener) == -1) {
			_onceListeners.add(listener);
			if (_listeners != null) {
				_listeners.remove(listener);
			}
		}
		return listener;
	}
	
	public void remove(SignalListener<MessageType> listener) {
		if (_listeners != null) {
			_listeners.remove(listener);
		}
		if (_onceListeners != null) {
			_onceListeners.remove(listener);
		}
	}
	
	public void removeAll() {
		if (_listeners != null) {
			_listeners.clear();
		}
		if (_onceListeners != null) {
			_onceListeners.clear();
		}
	}
	
	public void removeAll(Object host) {
		if (_listeners != null) {
			// Matches are gathered first and removed afterwards, because removing during the
			// for-each loop would break its iteration.
			ArrayList<SignalListener<MessageType>> listeners = new ArrayList<SignalListener<MessageType>>();
			for (SignalListener<MessageType> listener : _listeners) {
				// Hosts are compared by identity, so only listeners whose host is that same object
				// are removed.
				if (listener.host == host) {
					listeners.add(listener);
				}
			}
			for (SignalListener<MessageType> listener : listeners) {
				_listeners.remove(listener);
			}
		}
		if (_onceListeners != null) {
			ArrayList<SignalListener<MessageType>> listeners = new ArrayList<SignalListener<MessageType>>();
			for (SignalListener<MessageType> listener : _onceListeners) {
				if (listener.host == host) {
					listeners.add(listener);
				}
			}
			for (SignalListener<MessageType> listener : listeners) {
				_onceListeners.remove(listener);
			}
		}
	}
	
	public void dispatch() {
		this.dispatch(null);
	}
	
	public void dispatch(MessageType message) {
		
		if (_onceListeners != null) {
			// Looping over a copy lets callbacks add or remove listeners. Listeners added during a
			// dispatch wait for the next one.
			ArrayList<SignalListener<MessageType>> listeners = (ArrayList<SignalListener<MessageType>>)_onceListeners.clone();
			for (SignalListener<MessageType> listener : listeners) {
				// Check if they were removed during the dispatch
				if (_onceListeners.indexOf(listener) != -1) {
					// One-shot listeners are dropped before being notified
					_onceListeners.remove(listener);
					// Because the listener is removed first, one that calls addOnce on itself
					// inside onSignal is kept for the next dispatch.
					listener.onSignal(message);
				}
			}
		}
		
		if (_listeners != null) {
			ArrayList<SignalListener<MessageType>> listeners = (ArrayList<SignalListener<MessageType>>)_listeners.clone();
			for (SignalListener<MessageType> listener : listeners) {
				// Check if they were removed during the dispatch
				if (_listeners.indexOf(listener) != -1) {
					listener.onSignal(message);
				}
			}
		}
		
	}
}
