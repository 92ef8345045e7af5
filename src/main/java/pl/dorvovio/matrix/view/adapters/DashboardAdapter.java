/*
 * Shows an editable list of Widget objects as rows with a title and a switch, and lets the user
 * reorder them by dragging. The adapter holds the caller's list by reference and edits it in
 * place. Drag steps go through moveWidget, which reorders the list and notifies the view. Switch
 * changes call setShow on the widget at the holder's current position. The constructor attaches an
 * ItemTouchHelper to the RecyclerView passed in, so dragging works only on that RecyclerView.
 */
package pl.dorvovio.matrix.view.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.cyravia.m42mobile.R;

import java.util.List;

import pl.dorvovio.matrix.model.dashboard.Widget;

/**
 * Rows of the dashboard editor: each widget with a switch that shows or hides it. A long press
 * picks a row up so it can be dragged to another place; the dashboard shows the widgets in the
 * list's order. Changes go to the list given, which the editor hands back on Done.
 */
public class DashboardAdapter extends RecyclerView.Adapter<DashboardAdapter.ViewHolder> {

    private final Context context;
    /**
     * The caller's list, not a copy, so reorders and show flags are written straight into it.
     */
    private final List<Widget> widgets;

    public DashboardAdapter(RecyclerView recyclerView, List<Widget> widgets, Context context) {
        this.context = context;
        this.widgets = widgets;

        // Drag is allowed in all four directions. The swipe flags are 0, so rows cannot be swiped
        // away and onSwiped has nothing to do.
        ItemTouchHelper touchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(
                ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
                // The positions come from the holders at the moment of the move, so each step
                // moves the row from where it is now.
                moveWidget(from.getAdapterPosition(), to.getAdapterPosition());
                // Returning true tells the helper the move is done, so it keeps tracking the
                // dragged row at its new place.
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            }
        });
        touchHelper.attachToRecyclerView(recyclerView);
    }

    /**
     * Moves the widget at position from to position to; the widgets between shift by one.
     */
    public void moveWidget(int from, int to) {
        // Negative positions (NO_POSITION is -1 during layout changes), positions past the end and
        // a move onto itself change nothing and send no notification.
        if (from < 0 || to < 0 || from >= widgets.size() || to >= widgets.size() || from == to) {
            return;
        }
        // Remove then insert. For from=1, to=3 on [A,B,C,D], removing gives [A,C,D] and inserting
        // at 3 gives [A,C,D,B]. For from=3, to=1, removing gives [A,B,C] and inserting gives
        // [A,D,B,C].
        Widget widget = widgets.remove(from);
        widgets.add(to, widget);
        // notifyItemMoved, rather than a full refresh, moves just this row and keeps the dragged
        // holder attached.
        notifyItemMoved(from, to);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.dashboard_option_item, parent, false);
        final ViewHolder holder = new ViewHolder(view);
        // Set once per holder, not on every bind. A tap anywhere on the row toggles the switch,
        // which then fires the checked listener set in onBindViewHolder.
        holder.wrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.showSwitch.toggle();
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Widget widget = widgets.get(position);
        holder.title.setText(widget.getTitle());
        // The old listener is cleared first. Otherwise setting the checked state of a recycled
        // switch would write that state into the widget this holder showed before.
        holder.showSwitch.setOnCheckedChangeListener(null);
        holder.showSwitch.setChecked(widget.isShow());
        holder.showSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Read when the switch changes, not captured at bind time, because drags move rows
                // without binding them again.
                int current = holder.getAdapterPosition();
                if (current != RecyclerView.NO_POSITION) {
                    widgets.get(current).setShow(isChecked);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return widgets == null ? 0 : widgets.size();
    }

    /**
     * The row's views, looked up once when the row is inflated.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        View wrapper;
        TextView title;
        SwitchCompat showSwitch;

        public ViewHolder(View itemView) {
            super(itemView);
            wrapper = itemView.findViewById(R.id.wrapper);
            title = (TextView) itemView.findViewById(R.id.title);
            showSwitch = (SwitchCompat) itemView.findViewById(R.id.widget_switch);
        }
    }
}
