/*
 * Decides when a cached list is due for reload. Each list type maps to a key in the default shared
 * preferences, which holds its last refresh time in milliseconds. Each type also maps to a refresh
 * interval in minutes, taken from an integer resource. needRefresh compares the elapsed time with
 * that interval, and updateRefreshDate stores the current time.
 */
package pl.dorvovio.matrix.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import com.cyravia.m42mobile.R;

import java.util.Date;

public class ListUtils {

	public static final int SERVICE_CATALOG_ORDERS = 1;
	public static final int SERVICE_CATALOG_SERVICES = 2;
	public static final int SERVICE_CATALOG_APPROVALS = 3;
	public static final int SUPPORT_TICKETS = 4;
	public static final int NEWS = 5;
	
	private Context context;
	private SharedPreferences sp;
	private int listType;
	private String listName;
	
	public ListUtils(Context context, int listType) {
		super();
		this.context = context;
		sp = PreferenceManager.getDefaultSharedPreferences(this.context);
		this.listType = listType;
		this.listName = this.getSharedPrefName();
	}
	/**
	 * Example: with a 15-minute interval the threshold is 900000 ms, so a list refreshed 10
	 * minutes ago is not due. With no stored time the value defaults to 0, so the list is due.
	 */
	public boolean needRefresh(){
		Date currentTime = new Date();
		Long lastUpdate = sp.getLong(listName, 0);
		long diffTime = currentTime.getTime()-lastUpdate;
		long interval = this.getRefreshInterval();
		if( diffTime >= interval*60*1000 ){
			return true;
		}
		return false;		
	}
	
	public void updateRefreshDate(){
		Date currentTime = new Date();
		SharedPreferences.Editor e = sp.edit();
		e.putLong(listName, currentTime.getTime());
		e.commit();
	}
	
	/**
	 * A list type outside the five constants gets interval 0 and the empty key, so needRefresh
	 * returns true unless the clock has gone back.
	 */
	private Long getRefreshInterval(){
		Resources res = context.getResources();
		Long l=0l;
		switch (listType) {
		case SERVICE_CATALOG_ORDERS:
			l = ((long) res.getInteger(R.integer.update_interval_orders));
			break;
		case SERVICE_CATALOG_SERVICES:
			l = ((long) res.getInteger(R.integer.update_interval_services));
			break;

		case SERVICE_CATALOG_APPROVALS:
			l = ((long) res.getInteger(R.integer.update_interval_approval));
			break;

		case SUPPORT_TICKETS:
			l = ((long) res.getInteger(R.integer.update_interval_support_tickets));
			break;
			
		case NEWS:
			l = ((long) res.getInteger(R.integer.update_interval_news));
			break;

		default:
			break;
		}
		return l;
	}
	
	private String getSharedPrefName(){
		String s="";
		switch (listType) {
		case SERVICE_CATALOG_ORDERS:
			s = "lastUpdateOrders";
			break;
		case SERVICE_CATALOG_SERVICES:
			s = "lastUpdateServices";
			break;

		case SERVICE_CATALOG_APPROVALS:
			s = "lastUpdateApprovals";
			break;

		case SUPPORT_TICKETS:
			s = "lastUpdateSupport";
			break;
		
		case NEWS:
			s = "lastUpdateNews";
			break;
		default:
			break;
		}
		return s;
	}
	
}
