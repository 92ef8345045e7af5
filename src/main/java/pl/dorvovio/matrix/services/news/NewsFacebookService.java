/*
 * Downloads up to 50 posts from one fixed Facebook Graph page feed using the access token from
 * GlobalSettings, parses them with FacebookNewsParser, then gives each post an image URL and a
 * square size. Any failure is logged and the list built so far, possibly empty, is returned.
 */
package pl.dorvovio.matrix.services.news;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import pl.dorvovio.matrix.dataManagement.databaseManagement.GlobalSettings;
import pl.dorvovio.matrix.io.net.WebClient;
import pl.dorvovio.matrix.io.net.WebClientFactory;
import pl.dorvovio.matrix.json.FacebookNewsParser;
import pl.dorvovio.matrix.model.news.NewsModel;

public class NewsFacebookService {
	private final static String FACEBOOK_HPHOTOS = "hphotos";
	private final static String FACEBOOK_HPROFILE = "hprofile";
	private final static String FACEBOOK_HADS = "hads";
	
	/**
	 * Each value is set as both width and height; the big size also applies to Graph picture URLs.
	 */
	private final static int FACEBOOK_BIG_SIZE = 720;
	private final static int FACEBOOK_MEDIUM_SIZE = 330;
	private final static int FACEBOOK_SMALL_SIZE = 200;
	
	public NewsFacebookService() {
		
	}
	
	public List<NewsModel> downloadTimeline(Context context) {
		// The token is URI-encoded so characters such as & or = cannot break the query string.
		final String GET_FACEBOOK_TIMELINE = "https://graph.facebook.com/examplecorpde/feed?access_token="
				+ Uri.encode(GlobalSettings.getSettings().getFacebookAccessToken())
				+ "&limit=50&fields=id,message,created_time,type,object_id";
		final WebClient client = WebClientFactory.getInstance(context, GET_FACEBOOK_TIMELINE);
		String result = null;
		List<NewsModel> listNews = new ArrayList<NewsModel>();
		try {
			result = client.DownloadData(GET_FACEBOOK_TIMELINE);
			listNews = FacebookNewsParser.parse(result);
			updateImagePath(context, listNews);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return listNews;
	}
	
	private void updateImagePath(Context context, List<NewsModel> listNews) {
		for (NewsModel news : listNews) {
			
			// A post without an object id keeps its parsed image path and only gets a size guessed
			// from it.
			if (news.getObjectID() == null || news.getObjectID().equals("")) {
				tryChangeImageSize(news);
			}
			else {
				try {
					news.setImagePath("https://graph.facebook.com/" + news.getObjectID() + "/picture");
					news.setWidth(FACEBOOK_BIG_SIZE);
					news.setHeight(FACEBOOK_BIG_SIZE);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}			
		}
	}
	
	/**
	 * Checks run in order, so a path containing both "hphotos" and "hprofile" gets 720, not 200. A
	 * null path or one with no match keeps its size.
	 */
	private void tryChangeImageSize(NewsModel news) {
		if (news.getImagePath() != null) {
			if (news.getImagePath().contains(FACEBOOK_HPHOTOS)) {
				news.setWidth(FACEBOOK_BIG_SIZE);
				news.setHeight(FACEBOOK_BIG_SIZE);
			}
			else if (news.getImagePath().contains(FACEBOOK_HPROFILE)) {
				news.setWidth(FACEBOOK_SMALL_SIZE);
				news.setHeight(FACEBOOK_SMALL_SIZE);
			}
			else if (news.getImagePath().contains(FACEBOOK_HADS)) {
				news.setWidth(FACEBOOK_MEDIUM_SIZE);
				news.setHeight(FACEBOOK_MEDIUM_SIZE);
			}
		}
	}
}
