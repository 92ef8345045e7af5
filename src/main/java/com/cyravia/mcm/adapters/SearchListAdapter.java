/*
 * Lists search results by name in a dialog; tapping a row opens a PreviewBottomLayout for that
 * item's id and dismisses the dialog. Results arrive through setItems, which replaces the list,
 * tells an optional DataChangeListener the new count and then redraws. The dialog must be set with
 * setDialog before any row is tapped.
 */
package com.cyravia.mcm.adapters;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyravia.mcm.R;
import com.cyravia.mcm.controls.PreviewBottomLayout;
import com.cyravia.mcm.model.Item;

import java.util.ArrayList;
import java.util.List;

public class SearchListAdapter extends RecyclerView.Adapter<SearchListAdapter.ViewHolder> {
    /**
     * Starts empty, so the count is zero until setItems is called.
     */
    private List<Item> mDataset = new ArrayList<>();
    private Dialog dialog;
    private View view;

    /**
     * Receives the number of results each time setItems runs, before the rows are redrawn.
     */
    public interface DataChangeListener {
        public void onChange(int count);
    }
    private DataChangeListener listener;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.search_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final Item item = mDataset.get(position);
        holder.name.setText(item.getName());
        // The description line from search_item is always hidden, so only the name shows.
        holder.description.setVisibility(View.GONE);
        holder.wrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreviewBottomLayout.newInstance(item.getId()).show();
                dialog.dismiss();
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public View wrapper;
        public TextView name;
        public TextView description;

        public ViewHolder(View itemView) {
            super(itemView);
            wrapper = itemView.findViewById(R.id.item_wrapper);
            name = (TextView) itemView.findViewById(R.id.item_name);
            description = (TextView) itemView.findViewById(R.id.item_description);
        }
    }

    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    public void setItems(List<Item> data) {
        // The list is kept by reference, not copied, and a null list makes the size call below
        // throw.
        mDataset = data;

        if (listener != null) {
            listener.onChange(mDataset.size());
        }

        notifyDataSetChanged();
    }

    public void setDataChangeListener(DataChangeListener listener) {
        this.listener = listener;
    }
}
