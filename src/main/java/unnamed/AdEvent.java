/*
 * Event carrying a type string plus optional extra data, either a map or an integer code. A single
 * message string is stored in the map under "message". getData and getType expose the map and the
 * type.
 */
package unnamed;

import java.util.HashMap;

import tv.freewheel.ad.interfaces.IEvent;

public final class AdEvent implements IEvent {
	public AdEvent(String type)
	{
		this.data = new HashMap();
		this.type = type;
	}
	@SuppressWarnings("unchecked")
	public AdEvent(String type, HashMap data)
	{
		// Chaining to this(type) first creates an empty map, which is then replaced by the
		// caller's map.
		this(type);
		this.data = data;
	}
	@SuppressWarnings("unchecked")
	public AdEvent(String type, int code)
	{
		this(type);
		this.code = code;
	}
	@SuppressWarnings("unchecked")
	public AdEvent(String type, String message)
	{
		this(type);
		// The message goes into the map created by this(type), so getData().get("message") returns
		// it.
		this.data.put("message", message);
	}
	@Override
	@SuppressWarnings("unchecked")
	public final HashMap getData()
	{
		return data;
	}
	
	@Override
	public final String getType()
	{
		return type;
	}
	
	public String type;
	@SuppressWarnings("unchecked")
	public HashMap data;
	public int code;
}
