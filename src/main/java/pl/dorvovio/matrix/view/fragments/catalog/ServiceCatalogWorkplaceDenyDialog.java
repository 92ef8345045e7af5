/*
 * A dialog that collects a free-text reason and submits a deny action for one catalog product. The
 * constructor stores the layout, the product and the activity, then init inflates the layout,
 * wires the two buttons and tints them. Cancel only dismisses the dialog, while done hands the
 * typed reason and the product to CatalogActionSetServiceDeny and then closes.
 */
package pl.dorvovio.matrix.view.fragments.catalog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.cyravia.m42mobile.R;
import com.rengwuxian.materialedittext.MaterialEditText;

import pl.dorvovio.matrix.model.catalog.Product;
import pl.dorvovio.matrix.services.catalog.actions.CatalogActionSetServiceDeny;
import pl.dorvovio.matrix.utils.Tools;

public class ServiceCatalogWorkplaceDenyDialog extends Dialog {

	private int layout = -1;
	private Product model = null;
	private MaterialEditText reasonTextView = null;
	private TextView back = null;
	private TextView done = null;
	private Activity activity = null;
	private ServiceWorkspaceFragment fragment = null;

	public ServiceCatalogWorkplaceDenyDialog(Activity context, int layout, Product model, int theme) {
		super(context, theme);
		this.layout = layout;
		this.model = model;
		this.activity = context;
		init();
	}

	public ServiceCatalogWorkplaceDenyDialog(Context context, int layout) {
		super(context);
		this.layout = layout;
		init();
	}

	private void init() {
		// The layout must be set first, because every findViewById below looks up views inside it.
		setContentView(layout);

		back = (TextView) findViewById(R.id.cancel_deny);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ServiceCatalogWorkplaceDenyDialog.this.dismiss();

			}
		});

		reasonTextView = (MaterialEditText) findViewById(R.id.deny_comment);
		reasonTextView.clearFocus();

		done = (TextView) findViewById(R.id.done_deny);
		done.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The reason is read as typed, so an empty field submits an empty string.
				String reason = reasonTextView.getText().toString();
				CatalogActionSetServiceDeny task = new CatalogActionSetServiceDeny(activity, reason);
				// The task runs on the shared serial executor, so it queues behind other serial
				// tasks, and the dialog closes at once without waiting for the result.
				task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, model);
				ServiceCatalogWorkplaceDenyDialog.this.dismiss();
			}
		});

		setColor();

	}

	private void setColor() {
		// The same theme color, fetched with value 100, tints the comment field and both buttons.
		int color = Tools.getThemeColor(activity, 100);

		reasonTextView.setPrimaryColor(color);
		done.setTextColor(color);
		back.setTextColor(color);
	}

}
