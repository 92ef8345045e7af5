/*
 * Turns a raw JSON array of task steps into a list of Event objects. The constructor first
 * rewrites {{app.*}} placeholders with values from the given Config. parse then deserialises the
 * rewritten text with Gson into EventPojo records. It copies each record's task type, location,
 * value and selector into a new Event. The text is prepared once, so each call to parse reads the
 * same substituted JSON.
 */
package com.cyravia.mcm.fragments.M42Form;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.cyravia.mcm.fragments.M42Form.pojo.EventPojo;
import com.brivivel.android.lib.common.utils.Log_OC;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JsonTaskParser
{

	/**
	 * Reluctant match between a pair of double braces, so "{{a}} x {{b}}" yields two matches
	 * rather than one spanning both.
	 */
	private final String regexPattern = "(\\{{2}(.*?)\\}{2})";
	private final String variableOAuth2URL = "app.OAuth2URL";
	private final String variableURLScheme = "app.URLScheme";
	private final String variablePassword = "app.Password";
	private final String variableUsername = "app.UserName";
	private final String variableInterceptURL = "app.InterceptURL";

	private String jsonRaw;
	private Config config;

	public JsonTaskParser(Config config, String jsonRaw)
	{
		this.config = config;
		this.jsonRaw = jsonRaw;
		// Substitution has to happen before parse, because parse reads jsonRaw as already
		// rewritten.
		prepareJson();
	}

	public List<Event> parse()
	{
		List<Event> events = new ArrayList<>();
		// A null input, or JSON that Gson rejects, gives an empty list rather than an exception;
		// the parse error is only logged.
		if (this.jsonRaw != null)
		{
			try
			{
				Gson gson = new Gson();
				EventPojo[] eventPojos = gson.fromJson(this.jsonRaw, EventPojo[].class);
				for (int i = 0; i < eventPojos.length; i++)
				{
					Event e = new Event();
					e.setType(getTypeFromValue(eventPojos[i].getTask()));
					// Optional fields left out of the JSON keep whatever defaults Event has.
					if (eventPojos[i].getLocation() != null)
					{
						e.setLocation(eventPojos[i].getLocation());
					}
					if (eventPojos[i].getValue() != null)
					{
						e.setValue(eventPojos[i].getValue());
					}
					if (eventPojos[i].getSelector() != null)
					{
						e.setSelector(eventPojos[i].getSelector());
					}
					events.add(e);
				}
			}
			catch (JsonParseException e)
			{
				Log_OC.i(this.getClass().getSimpleName(), "Parse error: " + e.getMessage());
			}
		}
		return events;
	}

	/**
	 * Compares the task string with each enum constant's toString; a task with no matching
	 * constant gets a null type instead of an error.
	 */
	private Event.EventType getTypeFromValue(String value)
	{
		for (Event.EventType eventType : Event.EventType.values())
		{
			if (value.equals(eventType.toString()))
			{
				return eventType;
			}
		}
		return null;
	}

	// Replaces {{app.*}} placeholders in the raw JSON with the matching config values
	private void prepareJson()
	{
		if (this.jsonRaw == null)
		{
			return;
		}
		final Pattern pattern = Pattern.compile(regexPattern);
		// The matcher keeps scanning the original text even though jsonRaw is reassigned in the
		// loop. Each replace swaps every occurrence of the matched placeholder, so a later match
		// of the same placeholder replaces nothing. Unknown placeholders are left as they are.
		Matcher matcher = pattern.matcher(this.jsonRaw);
		while (matcher.find())
		{
			String m = matcher.group();
			final String prefix = "{{";
			final String suffix = "}}";
			if (m.equals(prefix + variableUsername + suffix))
			{
				jsonRaw = jsonRaw.replace(m, config.getUsername());
			}
			else if (m.equals(prefix + variablePassword + suffix))
			{
				jsonRaw = jsonRaw.replace(m, config.getPassword());
			}
			else if (m.equals(prefix + variableOAuth2URL + suffix))
			{
				jsonRaw = jsonRaw.replace(m, config.getoAuth2URL());
			}
			else if (m.equals(prefix + variableURLScheme + suffix))
			{
				jsonRaw = jsonRaw.replace(m, config.getAppURLScheme());
			}
			else if (m.equals(prefix + variableInterceptURL + suffix))
			{
				jsonRaw = jsonRaw.replace(m, config.getInterceptURL());
			}
		}
	}

}
