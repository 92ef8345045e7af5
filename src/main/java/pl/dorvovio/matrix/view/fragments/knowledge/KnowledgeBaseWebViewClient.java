/*
 * A WebViewClient that hands http, https, mailto and tel links to an ACTION_VIEW intent and
 * returns true so that the article view does not load them. Other links that contain # are
 * swallowed, and the view loads anything else itself.
 */
package pl.dorvovio.matrix.view.fragments.knowledge;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps an article's links out of the small article view: web and mail links open in the apps
 * that handle them, anchors inside the article stay where they are.
 */
public class KnowledgeBaseWebViewClient extends WebViewClient {

    private Context context;

    public KnowledgeBaseWebViewClient(Context context) {
        this.context = context;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)
                || "mailto".equalsIgnoreCase(scheme) || "tel".equalsIgnoreCase(scheme)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // NEW_TASK is needed when the stored context is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // Nothing can show the link; the article stays as it is.
            }
            return true;
        }
        // An anchor link is swallowed, so the article stays where it is; anything else is left to
        // the view.
        return url.contains("#");
    }
}
