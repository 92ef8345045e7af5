/*
 * Lists sites for the directory dialog, each row showing the site's name and an icon chosen from
 * its type. Tapping a row records that site as selected and sends a local broadcast carrying its
 * id; whatever receiver handles that action does the authorization check. The list passed in is
 * used directly, so its contents and order define the rows.
 */
package com.cyravia.mcm.adapters.change_files_directory;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cyravia.mcm.R;
import com.cyravia.mcm.fragments.change_files_directory.DirectoryDialogFragment;
import com.cyravia.mcm.model.Site;
import com.cyravia.mcm.utils.Rest;

import java.util.List;

/**
 * Helper adapter to represent each view appearing in the {@link DirectoryDialogFragment}
 */
public class SiteDirectoryAdapter extends
		RecyclerView.Adapter<SiteDirectoryAdapter.DataObjectHolder> {

	/**
	 * Held by reference; changes to this list show only after the adapter is notified.
	 */
	private final List<Site> objects;
	private final Context context;
	/**
	 * Compared with equals when binding, so the highlight depends on Site's equals; null
	 * highlights no row.
	 */
	private Site selected;

	/**
	 * The context comes from the dialog's activity, so the fragment must be attached when the
	 * adapter is built.
	 */
	public SiteDirectoryAdapter(DirectoryDialogFragment directoryDialogFragment, List<Site> objects) {
		this.context = directoryDialogFragment.getActivity();
		this.objects = objects;
	}
	
	@Override
	public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.directory_item, parent, false);

		DataObjectHolder vh = new DataObjectHolder(v);
		return vh;
	}

	@Override
	public void onBindViewHolder(DataObjectHolder holder, final int position) {
		final Site itemDialog = objects.get(position);
		
		// The expand arrow and oval of the shared directory_item layout are hidden for site rows.
		holder.expand_file_view.setVisibility(View.GONE);
		holder.oval_background.setVisibility(View.GONE);
		holder.source_name.setText(itemDialog.getName());
		// The icon resource is found by mapping the stored type value through
		// Site.Type.findByValue and then Rest.getDrawableByType.
		Glide.with(context)
				.load(Rest.getDrawableByType(Site.Type.findByValue(itemDialog.getType())))
				.fitCenter()
				.into(holder.source_icon);

		if (objects.get(position).equals(selected)) {
			holder.source_linearLayout.setBackgroundColor(context.getResources().getColor(R.color.m42_light_gray));
		} else
			holder.source_linearLayout.setBackgroundColor(context.getResources().getColor(R.color.white));

		holder.source_linearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The selection is stored before broadcasting, so the next bind of this row draws
				// it gray.
				selected = objects.get(position);
			    checkAuthorization(position);
			}
		});

	}

    private void checkAuthorization(int position) {
       int idSelectedItem = objects.get(position).getId();
       // The site id goes under CHECK_AUTHORIZATION_PARAM, which has the same text as
       // OPEN_ROOT_CATALOGS_PARAM.
       Intent i = new Intent("changeFilesDirectory-checkAuthorization");
       i.putExtra(ItemDirectoryAdapter.CHECK_AUTHORIZATION_PARAM, idSelectedItem);
       LocalBroadcastManager.getInstance(context).sendBroadcast(i);
    }

	@Override
	public int getItemCount() {
		return objects.size();
	}

	/**
	 * Static, unlike ItemDirectoryAdapter's holder, and looks up the same view ids in
	 * directory_item.
	 */
	public static class DataObjectHolder extends RecyclerView.ViewHolder {

		RelativeLayout source_linearLayout;
		View oval_background;
		ImageView source_icon;
		ImageView expand_file_view;
		TextView source_name;

		public DataObjectHolder(View itemView) {
			super(itemView);
			source_linearLayout = (RelativeLayout) itemView.findViewById(R.id.directory_wrapper);
			oval_background = itemView.findViewById(R.id.oval_background);
			source_icon = (ImageView) itemView.findViewById(R.id.directory_image);
			source_name = (TextView) itemView.findViewById(R.id.directory_name);
			expand_file_view = (ImageView) itemView.findViewById(R.id.expand_file_view);
		}
	}
}
