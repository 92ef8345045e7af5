/*
 * Shows the current user's recent tickets as dashboard rows. prepareData queries Realm on an io
 * thread for either closed tickets or tickets in any other state within the chosen period, keeps
 * the first ten, copies them out of Realm and puts an empty Incident in front. The main thread
 * then swaps that list in and tells the registered listener the row count. getView collapses
 * position 0 to zero height and fills the other rows, switching labels between the open layout and
 * the closed layout with the help of the label texts cached in ViewHolder.
 */
package pl.dorvovio.matrix.view.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cyravia.m42mobile.R;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import pl.dorvovio.matrix.dataManagement.accountManagement.AccountsService;
import pl.dorvovio.matrix.model.supportArea.IncidentState;
import pl.dorvovio.matrix.model.supportArea.mapper.IncidentMapper;
import pl.dorvovio.matrix.model.supportArea.realmModel.Incident;
import pl.dorvovio.matrix.services.support.SupportService;
import pl.dorvovio.matrix.utils.Tools;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DashboardTicketsAdapter extends ArrayAdapter<Incident> {
    /**
     * State value that selects the creation-date and priority layout in getView; any other state
     * gets the closing-date and reason layout.
     */
    private static final int OPEN_TICKET_STATUS = 200;
    private static final int CLOSED_TICKET_STATUS = 204;
    private Context context;
    /**
     * ArrayAdapter's own storage is not used: getCount and getItem read this list, which starts
     * empty and is replaced as a whole by prepareData.
     */
    private List<Incident> list;
    /**
     * Single listener; addOnLoadListener replaces any earlier one.
     */
    private OnLoadListener listener;

    public DashboardTicketsAdapter(Context context) {
        super(context, 0);
        this.context = context;
        this.list = new ArrayList<>();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Incident item = getItem(position);
        ViewHolder holder;
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.dashboard_widget_incident, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Position 0 holds the placeholder Incident inserted by prepareData, so its row is
        // collapsed to zero height and left unfilled. Every other row is reset to WRAP_CONTENT
        // because a recycled view may have come from position 0.
        ViewGroup.LayoutParams lp = holder.wrapper.getLayoutParams();
        lp.height = position != 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : 0;
        holder.wrapper.setLayoutParams(lp);
        if (position > 0) {
            // Both branches write every label because a recycled view may carry the other branch's
            // text; the open branch restores the layout's own labels cached in ViewHolder.
            if (item.getState() == OPEN_TICKET_STATUS) {
                // The created fields exist only on tablets, where ViewHolder looks them up;
                // context must be an Activity for this cast.
                if (Tools.isTablet((Activity) context)) {
                    holder.created.setText(holder.createdLabel);
                    holder.createdValue.setText(Tools.getDateFromTimeStamp(item.getCreatedDateString()));
                }
                holder.priority.setText(holder.priorityLabel);
                holder.priorityValue.setText(item.getPriorityString());
            } else {
                if (Tools.isTablet((Activity) context)) {
                    holder.created.setText(context.getString(R.string.closed));
                    holder.createdValue.setText(Tools.getDateFromTimeStamp(item.getClosedDataString()));
                }
                holder.priority.setText(context.getString(R.string.reason));
                holder.priorityValue.setText(item.getReasonString());
            }
            // Ticket number 1234 with subject Printer down gives "[1234] Printer down".
            holder.title.setText("[" + item.getTicketNumber() + "] " + item.getSubject());
            holder.responsible.setText(item.getResponsibleUser());
            holder.user.setText(item.getUserFullName());
        }
        return convertView;

    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return (list == null) ? 0 : list.size();
    }

    @Override
    public Incident getItem(int position) {
        return list.get(position);
    }

    /**
     * Caches the row's views together with the label texts the layout was inflated with, so
     * getView can put those labels back after a closed-ticket row overwrote them.
     */
    public static class ViewHolder {
        public View wrapper;
        public TextView title;
        public TextView priority;
        public TextView priorityValue;
        public TextView responsible;
        public TextView created;
        public TextView createdValue;
        public TextView user;
        public CharSequence priorityLabel;
        public CharSequence createdLabel;

        public ViewHolder(final View itemView) {
            wrapper = itemView.findViewById(R.id.wrapper);
            title = (TextView) itemView.findViewById(com.hsalf.logger.R.id.title);
            priority = (TextView) itemView.findViewById(R.id.priority);
            priorityLabel = priority.getText();
            priorityValue = (TextView) itemView.findViewById(R.id.priority_value);
            responsible = (TextView) itemView.findViewById(R.id.responsible_value);
            // created, createdValue and createdLabel stay null on phones; getView only touches
            // them under the same tablet check.
            if (Tools.isTablet((Activity) itemView.getContext())) {
                created = (TextView) itemView.findViewById(R.id.created);
                createdValue = (TextView) itemView.findViewById(R.id.created_value);
                createdLabel = created.getText();
            }
            user = (TextView) itemView.findViewById(R.id.user_value);
        }
    }

    /**
     * Loads tickets on the io scheduler, then replaces the adapter's list on the main thread,
     * calls notifyDataSetChanged and reports the new row count. The count includes the
     * placeholder row.
     */
    public void prepareData(final SupportService.TicketPeriod period, final SupportService.TicketTypes type) {
        // The query, the copy and the Realm close all run inside this subscriber on the io
        // scheduler, so the Realm instance is opened and closed on the same thread.
        Observable.create(new Observable.OnSubscribe<List<Incident>>() {
            @Override
            public void call(Subscriber<? super List<Incident>> subscriber) {
                Realm realm = Realm.getDefaultInstance();
                try {
                List<Incident> result;
                long millisPerDay = 24 * 60 * 60 * 1000;
                // Period length in days times 86,400,000 ms; a value of 7 moves the cutoff back
                // 604,800,000 ms from now.
                long periodMillis = millisPerDay * Long.parseLong(period.getValue() + "");
                long timestamp = System.currentTimeMillis();
                timestamp = timestamp - periodMillis;
                // CLOSE selects closed tickets closed after the cutoff, sorted by closedData. Any
                // other type selects tickets not closed and created after the cutoff, sorted by
                // createdDate. Both queries are limited to the current user's id.
                if (type == SupportService.TicketTypes.CLOSE) {
                    result = IncidentMapper.getIncidentList(realm.where(Incident.class).equalTo("userId", AccountsService.setCurrentUser().getUserId()).equalTo("state", IncidentState.CLOSED.getValue()).greaterThan("closedData", timestamp).findAllSorted("closedData"));
                } else {
                    result = IncidentMapper.getIncidentList(realm.where(Incident.class).equalTo("userId", AccountsService.setCurrentUser().getUserId()).notEqualTo("state", IncidentState.CLOSED.getValue()).greaterThan("createdDate", timestamp).findAllSorted("createdDate"));
                }
                // Keeps at most the first ten sorted results: 14 matches give lastIndex 10, and 3
                // matches give 3.
                int lastIndex = 10;
                if (result.size() < 10) {
                    lastIndex = result.size();
                }
                if (lastIndex < 0) {
                    lastIndex = 0;
                }
                // copyFromRealm detaches the objects, so they stay readable on the main thread
                // after the finally block closes this Realm.
                List<Incident> loaded = realm.copyFromRealm(result).subList(0, lastIndex);
                // The blank Incident goes in only when something matched. An empty result gives an
                // empty list and onLoad(0); 14 matches give 10 rows plus the placeholder and
                // onLoad(11).
                if (result.size() > 0) {
                    loaded.add(0, new Incident());
                }
                subscriber.onNext(loaded);
                subscriber.onCompleted();
                } finally {
                    realm.close();
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<List<Incident>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(List<Incident> result) {
                // Runs on the main thread, so the list swap and notifyDataSetChanged happen where
                // the ListView reads the adapter.
                list = result;
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onLoad(result.size());
                }
            }
        });
    }

    public interface OnLoadListener {
        void onLoad(int size);
    }

    public void addOnLoadListener(OnLoadListener listener) {
        this.listener = listener;
    }
}
