/*
 * Holds the Facebook access token, the Twitter OAuth consumer and access credentials and the two
 * page names, with a flag telling whether they were loaded. Fields start as null and false, and
 * the setters store values without checks.
 */
package pl.dorvovio.matrix.services.news;

public class NewsFacebookTwitterAuthenticationData {
	private String facebookAccessToken = null;
	private String twitterConsumerKey = null;
	private String twitterConsumerSecret = null;
	/**
	 * NewsTwitterService passes this as the OAuth access token.
	 */
	private String twitterAccessKey = null;
	private String twitterAccessSecret = null;
	private String facebookUserPage = null;
	/**
	 * NewsTwitterService uses this as the screen name whose timeline it reads.
	 */
	private String twitterUserPage = null;
	
	
	/**
	 * NewsDownloadTask sets this true once the settings are parsed, and false when a later step of
	 * that fetch throws while an object already exists.
	 */
	private boolean valid = false;
	
	public boolean isValid() {
		return valid;
	}
	public void setValid(boolean valid) {
		this.valid = valid;
	}
	public String getFacebookAccessToken() {
		return facebookAccessToken;
	}
	public void setFacebookAccessToken(String facebookAccessToken) {
		this.facebookAccessToken = facebookAccessToken;
	}
	public String getFacebookUserPage() {
		return facebookUserPage;
	}
	public void setFacebookUserPage(String facebookUserPage) {
		this.facebookUserPage = facebookUserPage;
	}
	public String getTwitterUserPage() {
		return twitterUserPage;
	}
	public void setTwitterUserPage(String userPage) {
		this.twitterUserPage = userPage;
	}
	public String getTwitterConsumerKey() {
		return twitterConsumerKey;
	}
	public void setTwitterConsumerKey(String consumerKey) {
		this.twitterConsumerKey = consumerKey;
	}
	public String getTwitterConsumerSecret() {
		return twitterConsumerSecret;
	}
	public void setTwitterConsumerSecret(String consumerSecret) {
		this.twitterConsumerSecret = consumerSecret;
	}
	public String getTwitterAccessKey() {
		return twitterAccessKey;
	}
	public void setTwitterAccessKey(String accessKey) {
		this.twitterAccessKey = accessKey;
	}
	public String getTwitterAccessSecret() {
		return twitterAccessSecret;
	}
	public void setTwitterAccessSecret(String accessSecret) {
		this.twitterAccessSecret = accessSecret;
	}
}
