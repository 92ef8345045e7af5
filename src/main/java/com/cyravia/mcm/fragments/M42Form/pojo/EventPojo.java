package com.cyravia.mcm.fragments.M42Form.pojo;

/**
 * Gson form of one entry of a login config array, e.g.
 * {"task":"SetValue","selector":"#login","value":"{{app.UserName}}"}. Keys missing from the JSON
 * stay null.
 */
public class EventPojo
{

	private String task;
	private String location;
	private String value;
	private String selector;

	public String getTask()
	{
		return task;
	}

	public void setTask(String task)
	{
		this.task = task;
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
