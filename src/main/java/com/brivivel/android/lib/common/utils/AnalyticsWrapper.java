/*
 * Sends app usage events to App Center Analytics as an event name plus one property pair, built
 * from three enums of display strings, and stores the user's analytics opt-in. init must run
 * first: it starts App Center and opens the preferences that enableAnalytics writes to, so calling
 * enableAnalytics earlier dereferences a null field. trackEvent asks the SDK whether analytics is
 * enabled before sending anything.
 */
package com.brivivel.android.lib.common.utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.analytics.Analytics;
import com.microsoft.appcenter.crashes.Crashes;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsWrapper {

    /**
     * Assigned only by init and shared by every static call; it is null until init runs.
     */
    private static SharedPreferences preferences;

    public enum AnalyticsValues {
        DASHBOARD("Dashboard"),
        NEWS("News"),
        CONTACTS("Contacts"),
        SETTINGS("Settings"),
        KNOWLEDGE("Knowledge Base"),
        SUPPORT("Support"),
        SERVICE_DESK("Service Desk"),
        SERVICE_CATALOG("Service Catalog"),
        DOCUMENTS("Documents"),
        INCIDENT_MANAGEMENT("Incident management"),
        ANNOUNCEMENTS("Announcements"),
        CATALOG("Catalog"),
        ORDERS("My Orders"),
        APPROVALS("My Approvals"),
        SERVICES("My Services"), CREATE_INCIDENT("Create Incident"),
        ADD_TO_CARD("Add to card");
        private String value;

        AnalyticsValues(String tag){
            this.value = tag;
        }

        public String getValue() {
            return value;
        }
    }

    public enum AnalyticsTags {
        SECTION("Section"),
        SERVICE_DESK("Service Desk"),
        SERVICE_CATALOG("Service Catalog"),
        SVS_VERSION("Service Store Version"),
        IM("Incident management");

        private String value;

        AnalyticsTags(String tag){
            this.value = tag;
        }

        public String getValue() {
            return value;
        }
    }

    public enum AnalyticsEvents {
        NAVIGATION("Navigation"),
        GENERAL_INFORMATION("General information"),
        ACTION("Action");

        private String value;

        AnalyticsEvents(String value){
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public static void init(Application app){
        AppCenter.start(app, "YOUR_APP_CENTER_APP_SECRET", Analytics.class, Crashes.class);
        preferences = app.getSharedPreferences("prefs", Context.MODE_PRIVATE);
    }

    public static void trackEvent(AnalyticsEvents event, AnalyticsTags tag, AnalyticsValues value) {
        // get() blocks on the returned future until the SDK reports its state; nothing is sent
        // while analytics is off.
        if (Analytics.isEnabled().get()) {
            Map<String, String> properties = new HashMap<>();
            // Each event carries exactly one property; for example NAVIGATION, SECTION, NEWS sends
            // event "Navigation" with {"Section": "News"}.
            properties.put(tag.getValue(), value.getValue());
            Analytics.trackEvent(event.getValue(), properties);
        }

    }

    public static void enableAnalytics(Boolean analytics) {
        // commit writes synchronously before the SDK is toggled, so the stored "analytics" flag
        // and App Center state come from the same value; a null argument fails on unboxing here.
        preferences.edit().putBoolean("analytics", analytics).commit();
        AppCenter.setEnabled(analytics);
    }
}
