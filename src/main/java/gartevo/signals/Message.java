package gartevo.signals;

/**
 * A signal's message: its data and the object that sent it.
 */
public class Message<DataType> {

	public final DataType data;
	public final Object sender;

	public Message(DataType data, Object sender) {
		this.data = data;
		this.sender = sender;
	}
}
