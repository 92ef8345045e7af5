/*
 * Lists the workspace account's favorite applications as RecyclerView rows, each with a name, a
 * ripple and an icon. prepareData copies them from AccountsService at construction and on later
 * calls. With no workspace account it does nothing, so the rows from the last load, or none at
 * first, stay. Every bind shows a default icon and then starts PictureDownloader on the
 * application's icon. A tap builds an application direct link from the launcher URI, stores it in
 * DataContext.directLink and asks the StartActivity to check it.
 */
package pl.dorvovio.matrix.view.adapters;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyravia.m42mobile.R;
import com.brivivel.android.lib.common.utils.Log_OC;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import pl.dorvovio.matrix.dataManagement.accountManagement.AccountsService;
import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.links.DirectLinkFactory;
import pl.dorvovio.matrix.model.account.workspace.Application;
import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.utils.pictureDownloader.PictureDownloader;
import pl.dorvovio.matrix.view.activities.StartActivity;
import pl.dorvovio.matrix.view.controls.ripplelinearlayout.RippleLinearLayout;

public class DashboardMWSFavAppsAdapter extends RecyclerView.Adapter<DashboardMWSFavAppsAdapter.ViewHolder> {

	private List<Application> data = new ArrayList<>();

	private StartActivity context;

	public DashboardMWSFavAppsAdapter(StartActivity context) {
		this.context = context;
		prepareData();
	}



	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		Context context = parent.getContext();
		View view = LayoutInflater.from(context).inflate(R.layout.dashboard_widget_mws_fav_apps, parent, false);

		final ViewHolder viewHolder = new ViewHolder(view);
		viewHolder.wrapper.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The holder's position is read when tapped, so a rebound holder opens the
				// application it shows now.
				openDetail(viewHolder.getPosition());
			}
		});
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		final Application item = getItem(position);
		holder.title.setText(item.getName());

		holder.ripple.setEffectColor(Tools.getThemeColor(context, 50));

		int placeHolder = R.drawable.ic_mws_fav_app_default;
		Picasso.with(context)
				.load(placeHolder)
				.fit()
				.centerInside()
				.into(holder.icon);

		// The download starts for every row, with the default icon passed as its placeholder.
		new PictureDownloader.Builder(item.getIcon(), holder.icon, placeHolder)
				.thumb(true)
				.buildAndStart();
		// Every holder is kept out of reuse, since the downloader may still be writing into its
		// ImageView.
		holder.setIsRecyclable(false);
	}

	@Override
	public int getItemCount() {
		return data.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public Application getItem(int position) {
		return data.get(position);
	}

	public void openDetail(int position) {
		Log_OC.i("favAppsDirect", "click");
		Application favApp = getItem(position);
		// The launcher URI is appended as text to the APPLICATION prefix before parsing.
		DataContext.directLink = Uri.parse(DirectLinkFactory.Link.APPLICATION.getValue() + favApp.getLauncherUri());
		context.checkDirectLink();
	}

	public void prepareData() {
		// Without a workspace account the list and the displayed rows are left unchanged.
		if (AccountsService.getWorkspaceAccount() != null) {
			data.clear();
			data.addAll(AccountsService.getWorkspaceAccount().getFavoriteApplications());

			notifyDataSetChanged();
		}
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {

		public View wrapper;
		public RippleLinearLayout ripple;
		public TextView title;
		public ImageView icon;

		public ViewHolder(View itemView) {
			super(itemView);

			wrapper = itemView.findViewById(R.id.wrapper);
			ripple = (RippleLinearLayout) itemView.findViewById(R.id.ripple);
			title = (TextView) itemView.findViewById(R.id.title);
			icon = (ImageView) itemView.findViewById(R.id.icon);
		}
	}
}
