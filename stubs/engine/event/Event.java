// Stand-in for the missing outside framework: an input event as the loop hands it on.
package engine.event;

public class Event
{
	private final Object data;

	public Event(Object data)
	{
		this.data = data;
	}

	public Object getData()
	{
		return data;
	}
}
