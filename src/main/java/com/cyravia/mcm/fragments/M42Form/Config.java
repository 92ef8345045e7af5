/*
 * Holds the five strings (user name, password, OAuth2 URL, app URL scheme and intercept URL) that
 * JsonTaskParser substitutes into a task script's placeholders; instances come from getInstance,
 * with plain getters and setters after that.
 */
package com.cyravia.mcm.fragments.M42Form;

public class Config
{


	private String username;
	private String password;
	private String oAuth2URL;
	private String appURLScheme;
	private String interceptURL;


	/**
	 * Turns each null argument into an empty string, so the getters don't return null unless a
	 * setter later stores null. JsonTaskParser passes these values to String.replace, which throws
	 * on a null replacement.
	 */
	public static Config getInstance(String username, String password, String oAuth2URL, String appURLScheme,String interceptURL)
	{
		Config config = new Config();
		config.setUsername(username == null ? "" : username);
		config.setPassword(password == null ? "" : password);
		config.setoAuth2URL(oAuth2URL == null ? "" : oAuth2URL);
		config.setAppURLScheme(appURLScheme == null ? "" : appURLScheme);
		config.setInterceptURL(interceptURL == null ? "" : interceptURL);
		return config;
	}

	public String getoAuth2URL()
	{
		return oAuth2URL;
	}

	public void setoAuth2URL(String oAuth2URL)
	{
		this.oAuth2URL = oAuth2URL;
	}

	public String getAppURLScheme()
	{
		return appURLScheme;
	}

	public void setAppURLScheme(String appURLScheme)
	{
		this.appURLScheme = appURLScheme;
	}

	public String getUsername()
	{
		return username;
	}

	public void setUsername(String username)
	{
		this.username = username;
	}

	public String getPassword()
	{
		return password;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}

	public String getInterceptURL()
	{
		return interceptURL;
	}

	public void setInterceptURL(String interceptURL)
	{
		this.interceptURL = interceptURL;
	}
}
