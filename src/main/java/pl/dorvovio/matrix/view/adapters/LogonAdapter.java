/*
 * Shows the logon screen's account list in a RecyclerView, where position 0 is an "add account"
 * row and positions after it show an account's name. The constructor seeds the dataset with a
 * blank AppUser so that row 0 exists, and onBindViewHolder chooses the row kind by position alone.
 * Tapping the add row pushes LogonAddAccountFragment into whichever container the hosting fragment
 * uses. When external settings disable adding accounts, the add row shows a notice instead of
 * taking taps.
 */
package pl.dorvovio.matrix.view.adapters;

import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyravia.m42mobile.R;
import com.brivivel.android.lib.common.utils.Log_OC;

import java.util.ArrayList;
import java.util.List;

import pl.dorvovio.matrix.dataManagement.accountManagement.ExternalSettingsManager;
import pl.dorvovio.matrix.model.externalSettings.ExternalSettingsKeys;
import pl.dorvovio.matrix.model.user.realmModel.AppUser;
import pl.dorvovio.matrix.utils.TextDrawable;
import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.view.fragments.logon.LogonAddAccountFragment;
import pl.dorvovio.matrix.view.fragments.logon.LogonFragmentForActivity;

public class LogonAdapter extends RecyclerView.Adapter<LogonAdapter.ViewHolder> {
	
	/**
	 * Index 0 holds a placeholder user that stands for the add row; its name is never shown.
	 */
	private List<AppUser> mDataset = new ArrayList<AppUser>();
	private LogonFragmentForActivity fragment;

	public static class ViewHolder extends RecyclerView.ViewHolder {
		/**
		 * Field initializers run after super(view), so itemView is already set here.
		 */
		View wrapper = itemView.findViewById(R.id.item_wrapper);
		TextView item_name;
		ImageView item_icon;
		ImageView item_arrow;
		
		public ViewHolder(View view) {
			super(view);
			item_name = (TextView) view.findViewById(R.id.item_name);
			item_icon = (ImageView) view.findViewById(R.id.item_image);
			item_arrow = (ImageView) view.findViewById(R.id.right_arrow);
		}
		
		

	}

	public LogonAdapter(LogonFragmentForActivity fragment) {
		this.fragment = fragment;
		AppUser addUser = new AppUser();
		mDataset .add(addUser);
	}

	@Override
	public LogonAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.logon_list_item, parent, false);
		return new ViewHolder(v);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		if (position == 0){//means its add option
			TextDrawable plus = new TextDrawable(fragment.getActivity());
			plus.setText("+");
			plus.setTextColor(Tools.getThemeColor(fragment.getContext(), 100));
			plus.setTextAlign(Layout.Alignment.ALIGN_CENTER);
			
			holder.item_icon.setImageDrawable(plus);
			
			// The null check comes first because unboxing a null Boolean would throw. A missing
			// setting therefore counts as adding allowed.
			if (ExternalSettingsManager.getBoolean(ExternalSettingsKeys.disableAddAccount) != null && ExternalSettingsManager.getBoolean(ExternalSettingsKeys.disableAddAccount)){
				// The notice replaces the short label, so the text view is switched to multi-line
				// with room for at least two lines.
				holder.item_name.setSingleLine(false);
				holder.item_name.setMinLines(2);
				holder.item_name.setText(fragment.getContext().getString(R.string.cannot_add_account));
			} else {
				holder.item_name.setText("Add a new account");
				holder.wrapper.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// When hosted in the settings menu, the add-account screen replaces the
						// settings detail pane; otherwise it replaces the main content container.
						// In both cases the back-stack entry lets Back return to this list.
						if (!fragment.isSetInMenuView()){
							FragmentTransaction ft = fragment.getActivity().getSupportFragmentManager().beginTransaction();
				            ft.setCustomAnimations(R.anim.left_in, R.anim.left_out, R.anim.right_in, R.anim.right_out);
							ft.replace(R.id.content_container, new LogonAddAccountFragment(fragment));
							ft.addToBackStack("LogonAddAccountFragment");
							ft.commit();
						} else {
							FragmentTransaction ft = fragment.getActivity().getSupportFragmentManager().beginTransaction();
				            ft.setCustomAnimations(R.anim.left_in, R.anim.left_out, R.anim.right_in, R.anim.right_out);
							ft.replace(R.id.settings_detail_content_fragment, new LogonAddAccountFragment(fragment));
							ft.addToBackStack("LogonAddAccountFragment");
							ft.commit();
						}
					}
				});
			}
		} else {
			holder.item_name.setText(mDataset.get(position).getName());
			// Account rows hide the arrow and, when tapped, only write a log line.
			holder.item_arrow.setVisibility(View.GONE);
			holder.wrapper.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Log_OC.i("listOfItems", "test 2");
				}
			});
		}
	}

	@Override
	public int getItemCount() {
		return mDataset.size();
	}
}
