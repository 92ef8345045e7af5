package pl.dorvovio.matrix.view.fragments.catalog;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cyravia.m42mobile.R;
import com.cyravia.m42mobile.next.Manifest;

import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.view.adapters.CategorieAdapter;

/**
 * Category picker of the catalog: a breadcrumb list of categories (CategorieAdapter). Done stores
 * the chosen category and tells the catalog, which reloads its products for it; cancel leaves the
 * selection as it was.
 */
public class ServiceCatalogCategoriesDialog extends Dialog {

	private Activity activity = null;
	private RecyclerView list = null;
	private CategorieAdapter adapter = null;
	private TextView done = null;
	private TextView cancel = null;
	private BroadcastReceiver receiver = null;

	public ServiceCatalogCategoriesDialog(Activity activity, int theme) {
		super(activity, theme);
		this.activity = activity;
		init();
	}

	private void init() {
		setContentView(R.layout.service_catalog_categories_dialog);

		list = (RecyclerView) findViewById(R.id.list);
		list.setLayoutManager(new LinearLayoutManager(activity));
		adapter = new CategorieAdapter(activity);
		list.setAdapter(adapter);

		int color = Tools.getThemeColor(activity, 100);

		cancel = (TextView) findViewById(R.id.cancel_button);
		cancel.setTextColor(color);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		done = (TextView) findViewById(R.id.done_button);
		done.setTextColor(color);
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				adapter.doneAction();
				activity.sendBroadcast(new Intent(ServiceDefaultContentFragment.CATEGORIE_CHANGED));
				dismiss();
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Categories that arrive while the dialog is open (the adapter starts their download when
		// none are loaded) rebuild the list.
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				adapter = new CategorieAdapter(activity);
				list.setAdapter(adapter);
			}
		};
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			activity.registerReceiver(receiver, new IntentFilter(ServiceDefaultContentFragment.CATEGORIE_REFRESH), Context.RECEIVER_NOT_EXPORTED);
		} else {
			activity.registerReceiver(receiver, new IntentFilter(ServiceDefaultContentFragment.CATEGORIE_REFRESH), Manifest.permission.DYNAMIC_RECEIVER_NOT_EXPORTED, null);
		}
	}

	@Override
	protected void onStop() {
		if (receiver != null) {
			activity.unregisterReceiver(receiver);
			receiver = null;
		}
		super.onStop();
	}
}
