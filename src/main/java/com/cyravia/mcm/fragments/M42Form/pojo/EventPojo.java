/*
 * Read-only Gson target for one step entry: Gson fills the fields by reflection from the matching
 * JSON keys, and the task string is kept raw for later mapping to a step type.
 */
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

	public String getLocation()
	{
		return location;
	}

	public String getValue()
	{
		return value;
	}

	public String getSelector()
	{
		return selector;
	}
}
