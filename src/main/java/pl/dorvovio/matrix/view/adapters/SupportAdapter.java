/*
 * Lists the current user's incidents from the default Realm: either only closed ones or all the
 * others, chosen by a flag set at construction. The list starts empty. getCount reports zero until
 * notifyDataSetChanged runs checkList, which queries Realm by user and state and replaces the
 * backing results. getCount, getItem and getView then read those results instead of ArrayAdapter's
 * own storage. getView reuses rows through a SupportHolder, then fills the title, the fields for
 * open or closed incidents, a status bar offset from the state code, and the responsible user's
 * photo.
 */
package pl.dorvovio.matrix.view.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyravia.m42mobile.R;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.Collection;

import pl.dorvovio.matrix.dataManagement.accountManagement.AccountsService;
import pl.dorvovio.matrix.model.supportArea.IncidentState;
import pl.dorvovio.matrix.model.supportArea.realmModel.Incident;
import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.utils.pictureDownloader.PictureDownloader;
import pl.dorvovio.matrix.view.controls.ripplelinearlayout.RippleLinearLayout;

/**
 * Adapter for incident lists read from the DB. Depending on the closed flag it shows
 * closed or not closed incidents.
 */
public class SupportAdapter extends ArrayAdapter<Incident> {

    /**
     * Layout inflated for every new row; the same id is also handed to ArrayAdapter's constructor.
     */
    private int resourceId;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Instance taken once at construction and used by every checkList query.
     */
    private Realm realm = Realm.getDefaultInstance();
    /**
     * Backing results; null until the first notifyDataSetChanged, and read by getCount, getItem
     * and getView in place of ArrayAdapter's own items.
     */
    private RealmResults<Incident> list;
    /**
     * True selects incidents whose state equals the closed value, false those whose state differs;
     * only the three-argument constructor can set it.
     */
    private boolean closed = false;

    public SupportAdapter(Context c, int layoutId) {
        super(c, layoutId);
        resourceId = layoutId;
        inflater = LayoutInflater.from(c);
        context = c;
        // No query runs here, so the adapter shows no rows until notifyDataSetChanged is called.
        list = null;
    }

    public SupportAdapter(Context c, int resource, boolean closed) {
        super(c, resource);
        this.resourceId = resource;
        inflater = LayoutInflater.from(c);
        this.closed = closed;
        context = c;
        list = null;
    }

    @Override
    public int getCount() {
        // Null means checkList has not run yet, so zero rows are reported instead of dereferencing
        // the list.
        if (list == null)
            return 0;
        else
            return list.size();
    }

    /**
     * Reloads the current user's incidents, closed or not closed depending on the closed flag,
     * newest first.
     */
    private void checkList() {

        // The current user's id limits both queries below to that user's incidents.
        String currentUserId = AccountsService.setCurrentUser().getUserId();

        if (closed) {
            // Closed branch: state must equal the closed value exactly.
            RealmResults<Incident> incidents = realm.where(Incident.class)
                    .equalTo("user", currentUserId)
                    .equalTo("state", IncidentState.CLOSED.getValue())
                    .findAll();

            incidents.sort("createdDate", Sort.DESCENDING);
            list = incidents;
        } else {
            // Open branch: any state other than the closed value, so every non-closed code ends up
            // here.
            RealmResults<Incident> incidents = realm.where(Incident.class)
                    .equalTo("user", currentUserId)
                    .notEqualTo("state", IncidentState.CLOSED.getValue())
                    .findAll();

            incidents.sort("createdDate", Sort.DESCENDING);
            list = incidents;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reads from the Realm results, so this requires checkList to have run at least once.
        Incident item = getItem(position);
        SupportHolder holder;

        // Inflate new list item
        if (convertView == null) {

            holder = new SupportHolder();
            // Inflated with a null parent, so layout params from the item XML's root are not
            // resolved against the list.
            convertView = inflater.inflate(resourceId, null);

            //init controls
            initIncidentControls(convertView, holder);

            // Keeping the holder on the view lets a reused row skip the findViewById lookups.
            convertView.setTag(holder);
        } else
            holder = (SupportHolder) convertView.getTag();

        // status text is filled only on tablets
        if (Tools.isTablet((Activity) context))
            holder.statusText.setText(item.getStateString());


        // fill up text controls and other views
        holder.title.setText("[" + item.getTicketNumber() + "] " + item.getSubject());
        // Reapplied on every bind, so reused rows also get the current theme colour.
        holder.ripple.setEffectColor(Tools.getThemeColor((Activity) context, 50));

        //specific controls
        showDifferentIncidentElementsDependingOnStatus(item, holder);

        //picture downloader
        setIncidentContactPicture(item, holder);

        return convertView;
    }

    /**
     * Fill up incident controls depending on Active or Closed incident.
     *
     * @param item   - Incident item object
     * @param holder - holder object to show
     */
    private void showDifferentIncidentElementsDependingOnStatus(Incident item, SupportHolder holder) {

        // Decides whether open incidents show the contact and whether closed incidents get the
        // status bar update.
        boolean tablet = Tools.isTablet((Activity) context);
        String contact;
        // A null or empty responsible user falls back to the not_yet_set string, so the contact
        // field never shows blank.
        if (item.getResponsibleUser() == null || item.getResponsibleUser().isEmpty())
            contact = context.getResources().getString(R.string.not_yet_set);
        else
            contact = item.getResponsibleUser();


        // Open incidents fill reported date and priority; others fill contact, closed date and
        // reason.
        if (item.isOpen()) {
            if (tablet)
                holder.contact.setText(contact);
            holder.reported.setText(Tools.getDateFromTimeStamp(item.getCreatedDateString()));
            holder.priority.setText(item.getPriorityString());
        } else {
            holder.contact.setText(contact);
            holder.closed.setText(Tools.getDateFromTimeStamp(item.getClosedDataString()));
            holder.reason.setText(item.getReasonString());
        }

        //set status progress
        if (tablet || item.isOpen()) {
            // Copies the current params so width and layout rules stay while only the left margin
            // changes.
            RelativeLayout.LayoutParams lp =
                    new RelativeLayout.LayoutParams(holder.status.getLayoutParams());
            // Margin is a percentage of the view's width: width 300 px with state 202 (80) gives
            // 300*80/100 = 240 px; multiplying first keeps integer truncation to one step.
            int progress = lp.width * getStatusProgress(item.getState()) / 100;
            lp.setMargins(progress, 0, 0, 0);
            holder.status.setLayoutParams(lp);
            holder.statusBackground.setBackground(
                    new ColorDrawable(Tools.getThemeColor((Activity) context, 100)));
        }
    }

    /**
     * Binds the holder fields to the views of the list item.
     */
    private void initIncidentControls(View view, SupportHolder holder) {

        // Any id absent from the inflated layout leaves its field null, as findViewById returns
        // null.
        holder.ripple = (RippleLinearLayout) view.findViewById(R.id.ripple);
        holder.title = (TextView) view.findViewById(R.id.title1);
        holder.priority = (TextView) view.findViewById(R.id.priority_value);
        holder.reported = (TextView) view.findViewById(R.id.reported_date);
        holder.contact = (TextView) view.findViewById(R.id.contact_value);
        holder.reason = (TextView) view.findViewById(R.id.reason_value);
        holder.closed = (TextView) view.findViewById(R.id.closed_value);
        holder.contactImage = (ImageView) view.findViewById(R.id.contact_image);
        holder.statusText = (TextView) view.findViewById(R.id.status_text);
        holder.status = (ImageView) view.findViewById(R.id.status_value);
        holder.statusBackground = (ImageView) view.findViewById(R.id.status_background);

    }

    private void setIncidentContactPicture(Incident item, SupportHolder holder) {

        // Default picture used when the incident carries no responsible user photo.
        int drawableId = R.drawable.contacts_empty_usermale_rounded;
        if (item.getResponsibleUserPhoto() != null && !item.getResponsibleUserPhoto().isEmpty()) {
            // Builder gets the photo value, the target view and no_image_available as its third
            // argument, with thumb and round set.
            PictureDownloader.Builder pictureDownloader = new PictureDownloader.Builder(
                    item.getResponsibleUserPhoto(),
                    holder.contactImage,
                    R.drawable.no_image_available)
                    .thumb(true)
                    .round(true);

            pictureDownloader.buildAndStart();
        } else {
            // Setting the default here also replaces a photo left on a reused row.
            holder.contactImage.setImageResource(drawableId);
        }
    }

    @Override
    public Incident getItem(int position) {
        // Copies the whole results to an array and indexes it, so position must be below
        // list.size().
        return list.toArray(new Incident[list.size()])[position];
    }

    @Override
    public void notifyDataSetChanged() {
        // The query runs before super so listeners redraw from the fresh results.
        checkList();
        super.notifyDataSetChanged();
    }

    @Override
    public void addAll(Collection<? extends Incident> collection) {
        // Items added this way go to ArrayAdapter's own storage, not the Realm results that
        // getCount and getItem read.
        super.addAll(collection);
    }

    /**
     * Per-row cache of view references, filled once by initIncidentControls and stored as the
     * row's tag.
     */
    class SupportHolder {

        RippleLinearLayout ripple = null;
        TextView title = null;
        TextView priority = null;
        TextView reported = null;
        TextView contact = null;
        TextView reason = null;
        TextView closed = null;
        TextView statusText = null;
        ImageView contactImage = null;
        ImageView status = null;
        ImageView statusBackground = null;
    }

    /**
     * Maps a state code to the bar's percentage: 201 to 40, 202 to 80, 203 to 0, 204 to 100, 205
     * to 50, and any other code to 20.
     */
    private int getStatusProgress(int state) {
        switch (state) {
            case 201:
                return 40;
            case 202:
                return 80;
            case 203:
                return 0;
            case 204:
                return 100;
            case 205:
                return 50;
            default:
                return 20;
        }
    }
}
