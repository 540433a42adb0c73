package gartevo.signals;

/**
 * Receives the messages of a Signal. The host lets Signal.removeAll(host) drop every listener that
 * an object registered.
 */
public abstract class SignalListener<MessageType> {

	public Object host;

	public SignalListener() {
	}

	public SignalListener(Object host) {
		this.host = host;
	}

	public abstract void onSignal(MessageType message);
}
