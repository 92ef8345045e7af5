/*
 * A plain mutable bean for one step of a scripted login: a type plus optional location, value and
 * selector strings. It holds no logic, so the code that runs the steps decides which fields a type
 * needs. Fields that are never set stay null.
 */
package com.cyravia.mcm.fragments.M42Form;

/**
 * One step of a scripted web-form login, built by JsonTaskParser from a provider's config JSON.
 * Which of location, value and selector are set depends on the type.
 */
public class Event
{

	/**
	 * The step kinds. JsonTaskParser matches the JSON "task" string against these names exactly.
	 */
	public enum EventType
	{
		/** Load the page at location. */
		Navigate,
		/** Put value into the input found by selector. */
		SetValue,
		/** Click the element found by selector. */
		Click,
		/** Submit the form found by selector. */
		Submit,
		/** Pause for value milliseconds. */
		Wait,
		/** Show a progress message; value names the string, e.g. "{loading}". */
		LoadingIndicator,
		/** Stop loading once a URL starting with location is reached and hand it back. */
		Intercept
	}

	/**
	 * Null until setType is called.
	 */
	private EventType type;
	private String location;
	private String value;
	private String selector;

	public EventType getType()
	{
		return type;
	}

	public void setType(EventType type)
	{
		this.type = type;
	}

	public String getLocation()
	{
		return location;
	}

	public void setLocation(String location)
	{
		this.location = location;
	}

	public String getValue()
	{
		return value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	public String getSelector()
	{
		return selector;
	}

	public void setSelector(String selector)
	{
		this.selector = selector;
	}
}
