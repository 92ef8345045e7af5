/*
 * Lists local files inside a picker dialog so that one can be chosen for upload into a
 * destination. The destination is either a folder Item or the root of a Site. Tapping a row counts
 * the items with the same name in that destination through Utils.findTheSameItems. With none, it
 * broadcasts an upload request in-process and dismisses the dialog; otherwise it shows an alert
 * and highlights the row. The highlighted row is the single shared field selected, which each bind
 * compares against its item with equals.
 */
package com.cyravia.mcm.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cyravia.mcm.R;
import com.cyravia.mcm.fragments.local_files.LocalFilesDialogFragment;
import com.cyravia.mcm.model.Item;
import com.cyravia.mcm.model.Site;
import com.cyravia.mcm.utils.Tools;
import com.cyravia.mcm.utils.realm.Utils;

import io.realm.RealmObject;

import java.util.List;

public class DialogLocalFilesAdapter extends RecyclerView.Adapter<DialogLocalFilesAdapter.DataObjectHolder>
{
    public static class DataObjectHolder extends RecyclerView.ViewHolder
    {
        RelativeLayout source_linearLayout;
        ImageView source_icon;
        TextView source_name;
        ImageView expand_file_view;

        public DataObjectHolder(View itemView)
        {
            super(itemView);
            source_linearLayout = (RelativeLayout) itemView.findViewById(R.id.directory_wrapper);
            source_icon = (ImageView) itemView.findViewById(R.id.directory_image);
            source_name = (TextView) itemView.findViewById(R.id.directory_name);
            expand_file_view = (ImageView) itemView.findViewById(R.id.expand_file_view);
        }
    }

    private final List<Item> objects;
    private final Context context;
    private final LocalFilesDialogFragment localFilesDialogFragment;
    private Item selected;
    private final Site site;
    private final Item item;

    public static final String OPEN_DETAIL = "MCM_OPEN_DETAIL_LOC";
    public static final String OPEN_DETAIL_PARAM = "MCM_ITEM_ID_LOC_PARAM";

    /**
     * The destination arrives as a RealmObject. An Item sets item and has its Site looked up,
     * while anything else is cast to Site with item left null, so any other RealmObject type
     * throws ClassCastException. The context is the fragment's activity, so the fragment must be
     * attached when the adapter is built.
     */
    public DialogLocalFilesAdapter(LocalFilesDialogFragment localFilesDialogFragment, List<Item> objects, final RealmObject realmObject)
    {
        this.localFilesDialogFragment = localFilesDialogFragment;
        this.context = localFilesDialogFragment.getActivity();
        this.objects = objects;
        if (realmObject instanceof Item) {
            this.site = Utils.getSiteOf(context, (Item) realmObject);
            item = (Item)realmObject;
        }
        else {
            item = null;
            site = (Site) realmObject;
        }
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.directory_item, parent, false);
        return new DataObjectHolder(v);
    }

    @Override
    public void onBindViewHolder(DataObjectHolder holder, final int position) {
        final Item itemDialog = objects.get(position);
        holder.source_name.setText(itemDialog.getName());
        // Rows here are files only, so the expand arrow from the shared directory_item layout is
        // always hidden.
        holder.expand_file_view.setVisibility(View.GONE);

        int resource = Tools.getThumbForFile(itemDialog.getName());
        Glide.with(context)
                .load(resource)
                .fitCenter()
                .into(holder.source_icon);

        // Both branches set a color because holders are recycled; without the white branch a
        // reused row would keep an old highlight.
        if (objects.get(position).equals(selected)) {
            holder.source_linearLayout.setBackgroundColor(context.getResources().getColor(R.color.m42_light_gray));
        } else {
            holder.source_linearLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
        }
        holder.source_linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              selected = objects.get(position);
               // Passing item as null makes the lookup target the site root; a count of zero means
               // no name clash, so the upload goes ahead.
               if (Utils.findTheSameItems(site, item, itemDialog.getName()) == 0) {
                   sendUploadFileEvent(itemDialog);
             }
                // if the file exists in the current destination folder
                else {
                   AlertDialog.Builder builder = new AlertDialog.Builder(context , R.style.MCMDialogStyle);
                   builder.setMessage(R.string.change_destination_folder)
                       .setTitle(R.string.file_exists_in_the_folder);
                   builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                       @Override
                       public void onClick(DialogInterface dialog, int which) {
                           dialog.dismiss();
                       }
                   });

                   // Create the AlertDialog
                   AlertDialog dialog = builder.create();
                   dialog.show();

                   // Redrawing every row moves the gray background to the tapped file.
                   selected = itemDialog;
                   notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Sends the action uploadLocalFile with the file's id as itemId through LocalBroadcastManager,
     * so only receivers in this process get it, then closes the picker.
     */
    private void sendUploadFileEvent(Item itemDialog) {
        Intent i = new Intent("uploadLocalFile");
        i.putExtra("itemId", itemDialog.getId());
        // The root extra carries the server URL only when the target is a WebDAV site's root, that
        // is, when no folder Item was given.
        if (item == null && site.getType() == Site.Type.WEBDAV.getValue()) {
            i.putExtra("root", site.getServerURL());
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(i);
        localFilesDialogFragment.dismiss();
    }

    @Override
    public int getItemCount() {
        return objects.size();
    }
}
