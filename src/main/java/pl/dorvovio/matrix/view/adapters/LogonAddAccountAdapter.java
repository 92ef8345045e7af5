/*
 * Offers the account kinds a user can add at logon (Service Store, a demo Service Store and My
 * Workspace) and routes a tap on each to its setup flow. The fragment-based constructor builds the
 * three rows with text or image icons. For Service Store and My Workspace, the click handler
 * checks AccountsService for an existing account of that kind and shows a toast if one exists.
 * Otherwise it replaces the hosting container with a setup fragment, broadcasts an auto-login, or
 * asks the fragment to start demo mode. Dispatch uses each item's AccountType rather than its
 * position, because the display order differs from the order of the enum values.
 */
package pl.dorvovio.matrix.view.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyravia.m42mobile.R;

import java.util.ArrayList;
import java.util.List;

import pl.dorvovio.matrix.dataManagement.accountManagement.AccountsService;
import pl.dorvovio.matrix.dataManagement.accountManagement.ExternalSettingsManager;
import pl.dorvovio.matrix.model.externalSettings.ExternalSettingsKeys;
import pl.dorvovio.matrix.utils.TextDrawable;
import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.utils.obscuredSharedPreferences.ObscuredSharedPreferences;
import pl.dorvovio.matrix.view.activities.RemoteConfiguration;
import pl.dorvovio.matrix.view.fragments.logon.LogonFragmentForActivity;
import pl.dorvovio.matrix.view.fragments.logon.my_workspace.MyWorkspaceWebviewFragment;
import pl.dorvovio.matrix.view.fragments.logon.service_store.LogonStepFirstFragment;

public class LogonAddAccountAdapter extends RecyclerView.Adapter<LogonAddAccountAdapter.ViewHolder> {
	
	/**
	 * Numeric codes identify row kinds. Value 2 is not assigned, so findByValue(2) returns null,
	 * as it does for any code other than 0, 1 and 3.
	 */
	public enum AccountType{
		SERVICE_STORE(0),
		MY_WORKSPACE(1),
		SERVICE_STORE_DEMO(3)
		;
		
		int value;
		
		private AccountType(int value){
			this.value = value;
		}
		
		public int getValue(){
			return value;
		}

		public static AccountType findByValue(int id) {
			for (AccountType type : values()){
				if (type.getValue() == id){
					return type;
				}
			}
			return null;
		}
	}
	
	/**
	 * One row: the kind that decides what a tap does, plus its label and its icon.
	 */
	class AccountItem{
		private AccountType accountType;
		private String accountName;
		private Drawable accountLogo;
		
		
		public AccountItem(){
			
		}
		
		public AccountItem(AccountType accountType, String accountName, Drawable accountLogo){
			this.accountType = accountType;
			this.accountName = accountName;
			this.accountLogo = accountLogo;
		}

		public String getAccountName() {
			return accountName;
		}

		public void setAccountName(String accountName) {
			this.accountName = accountName;
		}

		public Drawable getAccountLogo() {
			return accountLogo;
		}

		public void setAccountLogo(Drawable accountLogo) {
			this.accountLogo = accountLogo;
		}

		public AccountType getAccountType() {
			return accountType;
		}

		public void setAccountType(AccountType accountType) {
			this.accountType = accountType;
		}
	}
	
	private List<AccountItem> mDataset = new ArrayList<AccountItem>();
	private LogonFragmentForActivity fragment;
	/**
	 * Static, so it is shared by every instance and outlives any one fragment. It keeps the last
	 * non-null fragment context, which the constructor falls back to and every click handler uses
	 * for preferences, broadcasts and strings.
	 */
	private static Context context;
	public static String IS_SET_IN_MENU = "IS_SET_IN_MENU";

	public static class ViewHolder extends RecyclerView.ViewHolder {
		/**
		 * Runs after super(view), so itemView is already available.
		 */
		private View wrapper = itemView.findViewById(R.id.item_wrapper);
		private TextView item_name;
		private ImageView item_icon;
		private ImageView item_arrow;
		
		public ViewHolder(View view) {
			super(view);
			item_name = (TextView) view.findViewById(R.id.item_name);
			item_icon = (ImageView) view.findViewById(R.id.item_image);
			item_arrow = (ImageView) view.findViewById(R.id.right_arrow);
		}
	}
	
	/**
	 * Uses the given rows as they are. This constructor sets neither the fragment nor the shared
	 * context.
	 */
	public LogonAddAccountAdapter(Context context, List<AccountItem> dataset){
		this.mDataset = dataset;
	}

	public LogonAddAccountAdapter(LogonFragmentForActivity fragment) {
		this.fragment = fragment;
		
		// fall back to the last known context when the fragment is detached
		Context ctx = fragment.getContext();
		if (ctx == null){
			if (context != null){
				ctx = context;
			}
		} else {
			if (ctx != null){
				context = ctx;
			}
		}
		
		TextDrawable svs = new TextDrawable(ctx);
		svs.setText("SVS");
		// This takes the colour from ctx, which may be the fallback context.
		svs.setTextColor(Tools.getThemeColor(ctx, 100));
		svs.setTextAlign(Layout.Alignment.ALIGN_CENTER);
		AccountItem serviceStore = new AccountItem(AccountType.SERVICE_STORE, "Service Store account", svs);

		TextDrawable demo = new TextDrawable(ctx);
		demo.setText("DEMO");
		demo.setTextColor(Tools.getThemeColor(ctx, 100));
		demo.setTextAlign(Layout.Alignment.ALIGN_CENTER);
		AccountItem demoServiceStore = new AccountItem(AccountType.SERVICE_STORE_DEMO, "ITSM Demo account", demo);
		
		// mutate gives this drawable its own state, so later changes to it do not reach other
		// drawables loaded from the same resource.
		Drawable myWorkspaceIcon = ctx.getResources().getDrawable(R.drawable.icon_mws).mutate();
		AccountItem myWorkspace = new AccountItem(AccountType.MY_WORKSPACE, "My Workspace account", myWorkspaceIcon);
		
		// Rows appear in this order: Service Store, demo, My Workspace.
		mDataset.add(serviceStore);
		mDataset.add(demoServiceStore);
		mDataset.add(myWorkspace);
	}

	@Override
	public LogonAddAccountAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.logon_list_item, parent, false);
		return new ViewHolder(v);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, final int position) {
			holder.item_name.setText(mDataset.get(position).getAccountName());
			holder.item_icon.setImageDrawable(mDataset.get(position).getAccountLogo());
			holder.wrapper.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Existing accounts are looked up on every tap, so an account added or removed
					// after binding is taken into account.
					boolean hasServiceStoreAccount = false;
					boolean hasMyWorkspaceAccount = false;
					if (AccountsService.getAccountFromBase(
							pl.dorvovio.matrix.model.account.AccountType.ServiceStore) != null){
						hasServiceStoreAccount = true;
					}
					if (AccountsService.getAccountFromBase(
							pl.dorvovio.matrix.model.account.AccountType.Workspace) != null){
						hasMyWorkspaceAccount = true;
					}
					int itemType = mDataset.get(position).getAccountType().getValue();
					if (itemType == AccountType.SERVICE_STORE.getValue()){
						if (!hasServiceStoreAccount){
							// Before a new Service Store setup, the failed_last_login flag in the
							// MDM configuration preferences is reset to false.
							ObscuredSharedPreferences preferences = new ObscuredSharedPreferences(context,
									context.getSharedPreferences(RemoteConfiguration.MDM_CONFIGURATION, 0));
							ObscuredSharedPreferences.Editor edit = preferences.edit();
							edit.putBoolean("failed_last_login", false);
							edit.apply();
							// There are three outcomes. If editing is allowed and no store name is
							// predefined, the first logon step opens. If a store name is
							// predefined, an auto-login is triggered. Anything else shows a
							// no-permission toast.
							if (ExternalSettingsManager.canEditServiceStoreAccount() == true && ExternalSettingsManager.getStringValue(ExternalSettingsKeys.serviceStoreName) == null){//user may add/edit/delete the account
								FragmentTransaction ft = fragment.getActivity().getSupportFragmentManager().beginTransaction();
					            ft.setCustomAnimations(R.anim.left_in, R.anim.left_out, R.anim.right_in, R.anim.right_out);
								if (!fragment.isSetInMenuView()){
									ft.replace(R.id.content_container, new LogonStepFirstFragment(fragment));
								} else {
									ft.replace(R.id.settings_detail_content_fragment, new LogonStepFirstFragment(fragment));
								}
								ft.addToBackStack("LogonStepFirstFragment");
								ft.commit();
							} else if (ExternalSettingsManager.getStringValue(ExternalSettingsKeys.serviceStoreName) != null){
								//click add account automatically log me to predefined servicestore account
								AccountsService.setCurrentlyCreatedAccount(null);
								Toast.makeText(fragment.getActivity(), "Log in to predefined servicestore account", Toast.LENGTH_SHORT).show();
								// The auto-login is requested by broadcast. The extra tells the
								// receiver whether this screen sits in the settings menu.
								Intent intentAutoLogin = new Intent("AUTO_LOGIN_TO_SERVICESTORE");
								intentAutoLogin.putExtra(IS_SET_IN_MENU, fragment.isSetInMenuView());
								context.sendBroadcast(intentAutoLogin);
							} else {
								Toast.makeText(fragment.getActivity(), context.getResources().getString(R.string.sorry_you_havent_permission_to_edit_this_account), Toast.LENGTH_SHORT).show();
							}
									
						} else {
							Toast.makeText(fragment.getActivity(), context.getResources().getString(R.string.sorry_account_of_this_type_exists), Toast.LENGTH_SHORT).show();
						}
					} else if (itemType == AccountType.MY_WORKSPACE.getValue()){
						if (!hasMyWorkspaceAccount){
							FragmentTransaction ft = fragment.getActivity().getSupportFragmentManager().beginTransaction();
				            ft.setCustomAnimations(R.anim.left_in, R.anim.left_out, R.anim.right_in, R.anim.right_out);
							
				            MyWorkspaceWebviewFragment myWorkspaceWebviewFragment = MyWorkspaceWebviewFragment.newInstance();
				            // The workspace web view goes into the settings detail pane when
				            // hosted in the menu, and into the main content container otherwise.
				            if (!fragment.isSetInMenuView()){
				            	ft.replace(R.id.content_container, myWorkspaceWebviewFragment);
				            } else {
				            	ft.replace(R.id.settings_detail_content_fragment, myWorkspaceWebviewFragment);
				            }
							ft.addToBackStack("LogonStepFirstFragment");
							ft.commit();
				        
						} else {
							Toast.makeText(fragment.getActivity(), context.getResources().getString(R.string.sorry_account_of_this_type_exists), Toast.LENGTH_SHORT).show();
						}
					} else if (itemType == AccountType.SERVICE_STORE_DEMO.getValue()){
						// Demo mode is started through the fragment without checking for existing
						// accounts.
						fragment.demoModeStartDialog(null);
					}
				}
			});
	}

	@Override
	public int getItemCount() {
		return mDataset.size();
	}
}
