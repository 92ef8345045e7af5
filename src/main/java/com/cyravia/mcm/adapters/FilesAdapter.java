/*
 * Shows the contents of a folder as rows with a name and an icon: folders first, then files, each
 * group ordered by name without regard to case. Tapping a file opens an ItemPreviewDialogFragment
 * for it and broadcasts OPEN_DETAIL with its id in-process; tapping a folder does nothing. A row
 * is highlighted when its name equals the string given to setSelected.
 */
package com.cyravia.mcm.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyravia.mcm.R;
import com.cyravia.mcm.fragments.ItemPreviewDialogFragment;
import com.cyravia.mcm.model.Item;
import com.cyravia.mcm.utils.Tools;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FilesAdapter extends RecyclerView.Adapter<FilesAdapter.ViewHolder> {
    private List<Item> mDataset;
    public static final String OPEN_DETAIL = "MCM_OPEN_DETAIL";
    public static final String OPEN_DETAIL_PARAM = "MCM_ITEM_ID_PARAM";
    private Context mContext;
    /**
     * Holds the view inflated last. Click handlers use its context to reach the hosting
     * FragmentActivity, so the list must be shown inside one or the cast throws.
     */
    View view;
    private String selected;

    /**
     * Sorts the caller's list in place and keeps that same list. Collections.sort is stable, so
     * sorting by name first and then by the folder flag keeps name order within each group. For
     * example, files b.txt and a.pdf with folders Zeta and alpha end up as alpha, Zeta, a.pdf,
     * b.txt. Every item needs a non-null name.
     */
    public FilesAdapter(Context context, List<Item> objects) {
        mContext = context;
        //Sort items
        Collections.sort(objects, new Comparator<Item>() {
            @Override
            public int compare(Item i1, Item i2) {
                String s1 = i1.getName().toLowerCase();
                String s2 = i2.getName().toLowerCase();
                return s1.compareTo(s2);
            }
        });

        Collections.sort(objects, new Comparator<Item>() {
            @Override
            public int compare(Item i1, Item i2) {
                boolean b1 = i1.isFolderFlag();
                boolean b2 = i2.isFolderFlag();
                // Folders sort before files; two items of the same kind compare equal, so the
                // earlier name order stands.
                return b1 && !b2 ? -1 : !b1 && b2 ? 1 : 0;
            }
        });

        mDataset = objects;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.directory_item, parent, false);

        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final Item item = mDataset.get(position);
        holder.name.setText(item.getName());
        // Matching is by name, so every item that shares the selected name is highlighted.
        if (selected != null && item.getName().equals(selected)) {
            holder.wrapper.setBackgroundColor(mContext.getResources().getColor(R.color.m42_light_gray));
        } else {
            holder.wrapper.setBackgroundColor(mContext.getResources().getColor(R.color.white));
        }
        holder.wrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!item.isFolderFlag()) {
                    FragmentManager fm = ((FragmentActivity) view.getContext()).getSupportFragmentManager();
                    ItemPreviewDialogFragment fragment = ItemPreviewDialogFragment.getInstance(Tools.isTablet(mContext));
                    fragment.setItem(item);
                    fragment.show(fm, null);

                    // The broadcast goes out after the dialog is shown and carries only the item
                    // id.
                    Intent i = new Intent(OPEN_DETAIL);
                    i.putExtra(OPEN_DETAIL_PARAM, item.getId());
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(i);
                }
            }
        });
        if (item.isFolderFlag()) {
            holder.image.setImageResource(R.drawable.folder);
        } else {
            holder.image.setImageResource(getFileThumbnail(item.getName()));
        }
    }


    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * Only stores the name; nothing is redrawn here, so the highlight shows on the next bind.
     */
    public void setSelected(String selected) {
        this.selected = selected;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public View wrapper;
        public TextView name;
        public ImageView image;
        public ViewHolder(View itemView) {
            super(itemView);
            wrapper = itemView.findViewById(R.id.directory_wrapper);
            name = (TextView) itemView.findViewById(R.id.directory_name);
            image = (ImageView) itemView.findViewById(R.id.directory_image);
        }
    }

    /**
     * Picks an icon from the text after the last dot, compared with case. For example, notes.txt
     * gives format_txt, while report.PDF and a name with no dot such as archive both give
     * format_default; docx maps to format_docs.
     */
    private int getFileThumbnail(String name) {
        String[] path = name.split("\\.");
        String format = path[path.length - 1];
        return format.equals("doc") ? R.drawable.format_doc :
                format.equals("docx") ? R.drawable.format_docs :
                        format.equals("mov") ? R.drawable.format_mov :
                                format.equals("mp4") ? R.drawable.format_mp4 :
                                        format.equals("pdf") ? R.drawable.format_pdf :
                                                format.equals("png") ? R.drawable.format_png :
                                                        format.equals("pptx") ? R.drawable.format_pptx :
                                                                format.equals("ppt") ? R.drawable.format_ppt :
                                                                        format.equals("rtf") ? R.drawable.format_rtf :
                                                                                format.equals("txt") ? R.drawable.format_txt :
                                                                                        format.equals("xls") ? R.drawable.format_xls :
                                                                                                format.equals("xlsx") ? R.drawable.format_xlsx : R.drawable.format_default;
    }
}
