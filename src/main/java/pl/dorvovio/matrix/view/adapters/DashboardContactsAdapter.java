/*
 * Shows the dashboard's newest employees as a RecyclerView list, each row with a name, a
 * theme-colored ripple and a picture. The constructor fills the list from DataContext.dashboard
 * through prepareData, which can be called again to refresh it. Binding first shows a placeholder
 * and, when the contact has an image path, hands the row's ImageView to PictureDownloader. A tap
 * turns the contact id into a contact direct link and stores it in the shared static
 * DataContext.directLink. It then asks the StartActivity to act on it, so the link must be set
 * before checkDirectLink runs.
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

import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.links.DirectLinkFactory;
import pl.dorvovio.matrix.model.contacts.ContactsModel;
import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.utils.pictureDownloader.PictureDownloader;
import pl.dorvovio.matrix.view.activities.StartActivity;
import pl.dorvovio.matrix.view.controls.ripplelinearlayout.RippleLinearLayout;

public class DashboardContactsAdapter extends RecyclerView.Adapter<DashboardContactsAdapter.ViewHolder> {

	private List<ContactsModel> data = new ArrayList<>();

	/**
	 * Kept as StartActivity because a tap must call its checkDirectLink; it is also the context
	 * for Picasso and the theme color.
	 */
	private StartActivity context;

	public DashboardContactsAdapter(StartActivity context) {
		this.context = context;
		prepareData();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		Context context = parent.getContext();
		View view = LayoutInflater.from(context).inflate(R.layout.dashboard_widget_contact, parent, false);

		final ViewHolder viewHolder = new ViewHolder(view);
		viewHolder.wrapper.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position is read at click time, not captured when the holder is made, so a
				// tap opens whatever contact the holder is bound to now.
				openDeatil(viewHolder.getPosition());
			}
		});
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, final int position) {
		ContactsModel item = getItem(position);
		holder.title.setText(item.getFirstName() + " " + item.getLastName());
		holder.ripple.setEffectColor(Tools.getThemeColor(context, 50));

		int placeHolder;
		// The value "2" picks the female placeholder and every other value picks the male one;
		// getGender() must not return null here.
		if (!item.getGender().equals("2")) {
			placeHolder = R.drawable.contacts_empty_usermale;
			// The placeholder is shown at once, so a reused view never keeps the previous
			// contact's picture while the download runs.
			Picasso.with(context).load(placeHolder).fit().centerInside().into(holder.picture);
		} else {
			placeHolder = R.drawable.contacts_empty_userfemale;
			Picasso.with(context).load(placeHolder).fit().centerInside().into(holder.picture);
		}

		// The download starts only for a non-empty image path; getImagePath() must not return
		// null.
		if (!item.getImagePath().isEmpty()) {
			new PictureDownloader.Builder(item, holder.picture, placeHolder)
					.thumb(true)
					.buildAndStart();
			// Keeps RecyclerView from reusing this holder for another row, since the downloader
			// may still write into its ImageView.
			holder.setIsRecyclable(false);
		}
	}

	@Override
	public int getItemCount() {
		return data.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public ContactsModel getItem(int position) {
		return data.get(position);
	}

	public void openDeatil(int position) {
		Log_OC.i("contactDirect", "click");
		ContactsModel item = getItem(position);
		// The contact id is appended as text to the CONTACT prefix, and the result is then parsed
		// into a Uri.
		DataContext.directLink = Uri.parse(DirectLinkFactory.Link.CONTACT.getValue() + item.getId());
		context.checkDirectLink();
	}


	public void prepareData() {
		data.clear();

		List<ContactsModel> list = DataContext.dashboard.getNewestEmployees();

		for (ContactsModel contact : list) {
			data.add(contact);
		}
		notifyDataSetChanged();
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {

		public View wrapper;
		public RippleLinearLayout ripple;
		public TextView title;
		public ImageView picture;

		public ViewHolder(View itemView) {
			super(itemView);

			wrapper = itemView.findViewById(R.id.wrapper);
			ripple = (RippleLinearLayout) itemView.findViewById(R.id.ripple);
			title = (TextView) itemView.findViewById(R.id.title);
			picture = (ImageView) itemView.findViewById(R.id.picture);
		}
	}
}
