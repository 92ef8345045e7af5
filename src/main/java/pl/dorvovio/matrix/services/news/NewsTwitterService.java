/*
 * Reads recent statuses of one Twitter account through twitter4j and maps them to news items. The
 * four OAuth values from the credentials object form the configuration. Up to 50 statuses of the
 * user page are fetched, and each becomes a TWITTER NewsModel with the first link in its text and,
 * when its first media entity is a photo, that image and its size. A TwitterException yields an
 * empty list.
 */
package pl.dorvovio.matrix.services.news;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pl.dorvovio.matrix.model.news.NewsModel;
import pl.dorvovio.matrix.model.news.SourceDataType;

import twitter4j.MediaEntity;
import twitter4j.Paging;
import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class NewsTwitterService {
	private NewsFacebookTwitterAuthenticationData authenticationData = null;

	/**
	 * The object must be non-null when downloadUserTimeLine runs, since building the configuration
	 * reads its fields.
	 */
	public NewsTwitterService(NewsFacebookTwitterAuthenticationData data) {
		this.authenticationData = data;
	}
	
	public List<NewsModel> downloadUserTimeLine() {
		Configuration configuration = buildCoufigurationForTwitter();
		return downloadStatuses(configuration);
	}

	private Configuration buildCoufigurationForTwitter() {
		ConfigurationBuilder builder = new ConfigurationBuilder();
		builder.setOAuthConsumerKey(authenticationData.getTwitterConsumerKey());
		builder.setOAuthConsumerSecret(authenticationData.getTwitterConsumerSecret());
		builder.setOAuthAccessToken(authenticationData.getTwitterAccessKey());
		builder.setOAuthAccessTokenSecret(authenticationData.getTwitterAccessSecret());
		return builder.build();
	}

	private List<NewsModel> downloadStatuses(Configuration configuration) {
		List<Status> statuses = new ArrayList<Status>();
		TwitterFactory factory = new TwitterFactory(configuration);
		statuses = downloadStatusesFromFactory(factory);
		return parseToNews(statuses);
	}

	private List<Status> downloadStatusesFromFactory(TwitterFactory factory) {
		Twitter twitter = factory.getInstance();
		Paging page = new Paging();
		page.setCount(50);

		List<Status> statuses = null;
		try {
			statuses = twitter.getUserTimeline(authenticationData.getTwitterUserPage(), page);
		} catch (TwitterException e) {
			e.printStackTrace();
			statuses = new ArrayList<Status>();
		}
		return statuses;
	}

	private List<NewsModel> parseToNews(List<Status> statuses) {
		List<NewsModel> news = new ArrayList<NewsModel>(0);
		for (Status s : statuses) {
			// The status id fills both id arguments as text, e.g. 123 gives "123" twice.
			NewsModel newNews = new NewsModel("" + s.getId(), s.getId() + "",
					"ExampleCorp", s.getText(), s.getCreatedAt(),
					SourceDataType.TWITTER);
			
			ArrayList<String> links = pullLinks(s.getText());
			int size = links.size();
			if(size != 0)
				newNews.setLink(links.get(0));
			
			MediaEntity[] medias = s.getMediaEntities();
			if(medias.length != 0){
				MediaEntity current = medias[0];
				if(current.getType().equals("photo")){
					Map<Integer,MediaEntity.Size> sizes = current.getSizes();
					// Looks up the key equal to the map size minus one, for example key 3 when
					// four sizes are present.
					MediaEntity.Size sizeImage = sizes.get(sizes.size()-1);
					newNews.setHeight(sizeImage.getHeight());
					newNews.setWidth(sizeImage.getWidth());
					newNews.setImagePath(current.getMediaURL());
				}
			}
			
			news.add(newNews);
		}
		
		return news;
	}

	private ArrayList<String> pullLinks(String text) {
		ArrayList<String> links = new ArrayList<String>();
        
		String regex = "\\(?\\b(http://|www[.])[-A-Za-z0-9+&amp;@#/%?=~_()|!:,.;]*[-A-Za-z0-9+&amp;@#/%=~_()|]";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(text);
        
        while(m.find()) {
            String urlStr = m.group();
            links.add(urlStr);
        }
        
        return links;
    }
}
