/*
 * Shows the news from DataContext.news as a grid of tiles and reports taps to an
 * OnNewsClickListener. prepareData copies and sorts the shared list and tags each item with a
 * NewsSize. The lookup from getSpanSizeLookup reads that size on each item and turns it into grid
 * columns, so it has to be set on the GridLayoutManager the adapter is shown in. Binding fills the
 * title, the plain-text content, the footer and an optional picture. The static helpers for title,
 * content, picture and footer need only the item, so they work outside the adapter too.
 */
package pl.dorvovio.matrix.view.adapters;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyravia.m42mobile.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import pl.dorvovio.matrix.dataManagement.accountManagement.AccountsService;
import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.model.account.ServiceStoreAccount;
import pl.dorvovio.matrix.model.news.NewsModel;
import pl.dorvovio.matrix.model.news.SourceDataType;
import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.utils.pictureDownloader.PictureDownloader;
import pl.dorvovio.matrix.view.controls.ripplelinearlayout.RippleLinearLayout;

/**
 * Tiles of the news screen, newest first: the newest item and every item with a picture are big
 * tiles, the others small ones.
 */
public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.ViewHolder> {

    /**
     * Room a tile takes; the weight is the number of grid columns it spans and is what the news
     * cache stores.
     */
    public enum NewsSize {
        SMALL(1),
        BIG(2);

        /**
         * Changing a weight changes which size a stored number maps back to in getSize.
         */
        private final int weight;

        NewsSize(int weight) {
            this.weight = weight;
        }

        public int getWeight() {
            return weight;
        }

        /**
         * The size stored under a weight; an unknown weight gives SMALL.
         */
        public static NewsSize getSize(Integer weight) {
            // A null weight, or one no size has (e.g. 3), falls through to SMALL.
            if (weight != null) {
                for (NewsSize size : values()) {
                    if (size.weight == weight) {
                        return size;
                    }
                }
            }
            return SMALL;
        }
    }

    /**
     * Receives the item of the tapped tile.
     */
    public interface OnNewsClickListener {
        void onNewsClick(NewsModel news);
    }

    private final Context context;
    private final List<NewsModel> list = new ArrayList<>();
    /**
     * May be null; taps are ignored until a listener is set.
     */
    private OnNewsClickListener listener;

    public NewsAdapter(Context context) {
        this.context = context;
    }

    public void setOnNewsClickListener(OnNewsClickListener listener) {
        this.listener = listener;
    }

    /**
     * Copies the shared news set, sorts it newest first and gives each item its tile size.
     */
    public void prepareData() {
        // A copy, so sorting does not reorder the shared list. The items themselves are shared, so
        // the sizes set below are written onto DataContext's objects too.
        ArrayList<NewsModel> tmpList = new ArrayList<>(DataContext.news.getListOfNews());
        // Collections.sort uses NewsModel's compareTo, so that order decides which item comes
        // first and gets a big tile.
        Collections.sort(tmpList);
        for (int i = 0; i < tmpList.size(); i++) {
            NewsModel item = tmpList.get(i);
            // For sorted items [no picture, no picture, picture], the sizes are BIG, SMALL, BIG;
            // index 0 is always big.
            item.setSizeType(i == 0 || hasPicture(item) ? NewsSize.BIG : NewsSize.SMALL);
        }
        // The shown list is replaced only after the new one is fully built.
        list.clear();
        list.addAll(tmpList);
        notifyDataSetChanged();
    }

    /**
     * Span of each tile in a grid of spanCount columns; on a one-column grid every tile is full
     * width.
     */
    public GridLayoutManager.SpanSizeLookup getSpanSizeLookup(final int spanCount) {
        return new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // An item with no size yet counts as SMALL.
                NewsSize size = getItem(position).getSizeType();
                int weight = size == null ? NewsSize.SMALL.getWeight() : size.getWeight();
                // Capped at spanCount because GridLayoutManager rejects a span larger than its
                // column count. On a one-column grid, BIG (2) becomes 1.
                return Math.min(spanCount, weight);
            }
        };
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_list_item, parent, false);
        final ViewHolder holder = new ViewHolder(view);
        holder.wrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at tap time. NO_POSITION during a data change, or a missing listener, drops
                // the tap.
                int position = holder.getAdapterPosition();
                if (listener != null && position != RecyclerView.NO_POSITION) {
                    listener.onNewsClick(getItem(position));
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        NewsModel item = getItem(position);
        holder.ripple.setEffectColor(Tools.getThemeColor(context, 50));

        String title = getTitle(item);
        // An empty title hides the view instead of leaving a blank line. The text is still set, to
        // null, so a recycled tile loses its old title.
        holder.title.setVisibility(title == null ? View.GONE : View.VISIBLE);
        holder.title.setText(title);
        holder.content.setText(getPlainContent(item));
        holder.footer.setText(getFooter(context, item));

        // The same test that makes big tiles in prepareData.
        if (hasPicture(item)) {
            holder.picture.setVisibility(View.VISIBLE);
            // Goes through getPictureUrl, so relative paths are completed before the download.
            new PictureDownloader.Builder(getPictureUrl(item), holder.picture, R.drawable.no_image_available)
                    .buildAndStart();
        } else {
            // Hidden and cleared, so a recycled tile neither takes the space nor shows the
            // previous item's picture.
            holder.picture.setVisibility(View.GONE);
            holder.picture.setImageDrawable(null);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public NewsModel getItem(int position) {
        return list.get(position);
    }

    /**
     * A path of only spaces counts as no picture.
     */
    static boolean hasPicture(NewsModel item) {
        return item.getImagePath() != null && !item.getImagePath().trim().isEmpty();
    }

    /**
     * Announcements link their pictures relative to the Service Store server; those paths are
     * completed with the server of the signed-in account.
     */
    public static String getPictureUrl(NewsModel item) {
        String path = item.getImagePath();
        if (path != null && path.startsWith("/") && !path.startsWith("//")) {
            ServiceStoreAccount account = AccountsService.getServiceStoreAccount();
            if (account != null) {
                path = "https://" + account.getServer() + path;
            }
        }
        return path;
    }

    public static String getTitle(NewsModel item) {
        if (item.getTitle() == null || item.getTitle().trim().isEmpty()) {
            return null;
        }
        // The title is parsed as HTML too, so tags and entities come out as text. Trimmed because
        // fromHtml can leave trailing line breaks.
        return Html.fromHtml(item.getTitle()).toString().trim();
    }

    /**
     * Announcements are HTML; their text is shown without the markup.
     */
    public static String getPlainContent(NewsModel item) {
        if (item.getContent() == null) {
            // Unlike getTitle, a null content gives empty text, so the content view always stays
            // visible.
            return "";
        }
        return Html.fromHtml(item.getContent()).toString().trim();
    }

    /**
     * Where the item comes from and its date, e.g. "via Twitter 05.03.2016".
     */
    public static String getFooter(Context context, NewsModel item) {
        // Created on each call, so callers never share a SimpleDateFormat, which is not
        // thread-safe. The English locale keeps the output the same on every device.
        SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy", Locale.ENGLISH);
        String date = item.getDate() == null ? "" : df.format(item.getDate());
        // Any other source type, including null, gets the company wording.
        if (item.getSourceDataType() == SourceDataType.FACEBOOK) {
            return context.getString(R.string.news_via_facebook, date);
        } else if (item.getSourceDataType() == SourceDataType.TWITTER) {
            return context.getString(R.string.news_via_twitter, date);
        }
        return context.getString(R.string.news_via_company, date);
    }

    /**
     * The views of one tile, found once per inflated layout.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        View wrapper;
        RippleLinearLayout ripple;
        ImageView picture;
        TextView title;
        TextView content;
        TextView footer;

        public ViewHolder(View itemView) {
            super(itemView);
            wrapper = itemView.findViewById(R.id.wrapper);
            ripple = (RippleLinearLayout) itemView.findViewById(R.id.ripple);
            picture = (ImageView) itemView.findViewById(R.id.picture);
            title = (TextView) itemView.findViewById(R.id.title1);
            content = (TextView) itemView.findViewById(R.id.description);
            footer = (TextView) itemView.findViewById(R.id.footer);
        }
    }
}
