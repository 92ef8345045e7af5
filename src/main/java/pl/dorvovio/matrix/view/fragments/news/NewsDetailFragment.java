/*
 * A factory stores the news item and the dialog flag in the fragment's arguments. onCreate reads
 * them back and decides whether the fragment acts as a dialog or as a plain embedded view.
 * onCreateView fills the controls only when an item arrived. Because everything comes from the
 * arguments, a fragment the system recreates gets the same item and mode again. Title, footer and
 * picture address come from NewsAdapter's static helpers, so the list and the detail show them the
 * same way.
 */
package pl.dorvovio.matrix.view.fragments.news;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyravia.m42mobile.R;

import pl.dorvovio.matrix.model.news.NewsModel;
import pl.dorvovio.matrix.model.news.SourceDataType;
import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.utils.pictureDownloader.PictureDownloader;
import pl.dorvovio.matrix.view.adapters.NewsAdapter;

/**
 * One news item in full: its picture, title, source and date, the text (announcements keep their
 * HTML formatting and links) and a button for the link a post carries. Shown inside
 * NewsDetailActivity on phones and as a dialog on tablets.
 */
public class NewsDetailFragment extends DialogFragment {

    public static final String NEWS_ITEM = "news";
    public static final String AS_DIALOG_ATTRIBUTE = "asDialog";

    /**
     * Both are read from the arguments in onCreate. Without arguments, news stays null and
     * asDialog false, so the view stays empty and embedded.
     */
    private NewsModel news;
    private boolean asDialog;

    public static NewsDetailFragment getInstance(NewsModel news, boolean asDialog) {
        NewsDetailFragment fragment = new NewsDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable(NEWS_ITEM, news);
        args.putBoolean(AS_DIALOG_ATTRIBUTE, asDialog);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            news = (NewsModel) getArguments().getSerializable(NEWS_ITEM);
            asDialog = getArguments().getBoolean(AS_DIALOG_ATTRIBUTE);
        }
        // setShowsDialog decides whether DialogFragment wraps the view in a dialog window. false
        // makes it behave as an ordinary fragment inside NewsDetailActivity's layout, and the
        // title-less style matters only in the dialog case.
        if (asDialog) {
            setShowsDialog(true);
            setStyle(STYLE_NO_TITLE, R.style.M42_DialogFragment);
        } else {
            setShowsDialog(false);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Runs only in dialog mode and sets the window's animation style. It must run after super
        // has created the dialog, so that the window exists.
        dialog.getWindow().getAttributes().windowAnimations = R.style.M42_DialogFragment_animation;
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.news_detail_fragment, container, false);

        View header = view.findViewById(R.id.news_detail_header);
        TextView close = (TextView) view.findViewById(R.id.back_button);
        // The header with its close button is made visible only in dialog mode, where tapping
        // close dismisses the dialog.
        if (asDialog) {
            header.setVisibility(View.VISIBLE);
            close.setTextColor(Tools.getThemeColor(getActivity(), 100));
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        if (news != null) {
            fillControls(view);
        }
        return view;
    }

    private void fillControls(View view) {
        ImageView picture = (ImageView) view.findViewById(R.id.picture);
        TextView title = (TextView) view.findViewById(R.id.title1);
        TextView footer = (TextView) view.findViewById(R.id.footer);
        TextView description = (TextView) view.findViewById(R.id.description);
        TextView link = (TextView) view.findViewById(R.id.news_open_link);

        String titleText = NewsAdapter.getTitle(news);
        // A null title hides the view instead of leaving an empty line.
        title.setVisibility(titleText == null ? View.GONE : View.VISIBLE);
        title.setText(titleText);
        footer.setText(NewsAdapter.getFooter(getActivity(), news));

        // Null content becomes "", so neither Html.fromHtml nor setText receives null.
        String content = news.getContent() == null ? "" : news.getContent();
        if (news.getSourceDataType() == SourceDataType.WS) {
            // Announcements are HTML written in the Service Store editor.
            description.setText(Html.fromHtml(content));
            // LinkMovementMethod makes the anchors produced by fromHtml respond to taps; without
            // it they would look like links but do nothing.
            description.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            description.setText(content);
            // Plain text has no anchors, so Linkify turns bare web addresses into clickable spans
            // instead.
            Linkify.addLinks(description, Linkify.WEB_URLS);
        }

        String picturePath = NewsAdapter.getPictureUrl(news);
        // A blank path leaves the picture view as the layout has it. Otherwise the view is shown
        // and the downloader loads the picture into it, falling back to the no_image_available
        // drawable.
        if (picturePath != null && !picturePath.trim().isEmpty()) {
            picture.setVisibility(View.VISIBLE);
            new PictureDownloader.Builder(picturePath, picture, R.drawable.no_image_available).buildAndStart();
        }

        // Declared final so that the click listener below can capture it.
        final String url = news.getLink();
        if (url != null && !url.trim().isEmpty()) {
            link.setVisibility(View.VISIBLE);
            link.setTextColor(Tools.getThemeColor(getActivity(), 100));
            link.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openLink(url);
                }
            });
        }
    }

    private void openLink(String url) {
        // When no app handles the URI, startActivity throws ActivityNotFoundException. It is
        // caught and only printed, so the tap then has no visible effect.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
