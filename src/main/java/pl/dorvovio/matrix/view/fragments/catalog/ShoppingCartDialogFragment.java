/*
 * Runs a two-step shopping cart flow inside a child container: a cart list step and a checkout
 * step, swapped by changeFragment. The argument flag read in onCreate decides whether the fragment
 * shows as a non-cancelable dialog or is embedded as a plain fragment. On the list step, checkout
 * moves forward and back closes the whole cart. On the checkout step, checkout submits an order
 * through a background task and back returns to the list. The fragment, animation id and blockBack
 * fields carry this state between the click handlers and changeFragment.
 */
package pl.dorvovio.matrix.view.fragments.catalog;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyravia.m42mobile.R;

import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.services.catalog.orders.CreateOrderTask;
import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.utils.progressbar.SmoothProgressBar;
import pl.dorvovio.matrix.view.controls.NetworkConnectionHelper;

public class ShoppingCartDialogFragment extends DialogFragment {
	/**
	 * Argument key under which newInstance stores the dialog flag that onCreate reads back.
	 */
	public final static String AS_DIALOG_ATTRIBUTE = "asDialog";
	
	/**
	 * Set in onCreate and read later by fillControlls, the back handler and close, so it must be
	 * filled before the view is built.
	 */
	Boolean asDialog = null;

	// Main variables
	Activity activity = null;
	
	FragmentManager fm = null;
	FragmentTransaction ft = null;
	/**
	 * Current child step, null until the first changeFragment; its type decides what both buttons
	 * do.
	 */
	Fragment fragment = null;
	
	/**
	 * Enter and exit animations used by the next changeFragment; every caller sets both just
	 * before calling it.
	 */
	int inAnimationId = 0;
	int outAnimationId = 0;
	
	// GUI variables
	TextView checkout = null;
	View back = null;
	TextView backText = null;
	
	// Other variables
	boolean blockBack;
	
	/**
	 * The flag goes into the arguments bundle rather than a field, so it is restored when the
	 * system re-creates the fragment.
	 */
	public static ShoppingCartDialogFragment newInstance(Boolean asDialog) {
        ShoppingCartDialogFragment f = new ShoppingCartDialogFragment();
        // Supply the dialog flag as an argument.
        Bundle args = new Bundle();
        args.putBoolean(AS_DIALOG_ATTRIBUTE, asDialog);
        f.setArguments(args);
        return f;
    }
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.getWindow().getAttributes().windowAnimations = R.style.M42_DialogFragment_animation;
		// With cancel disabled, an outside touch or the back key does not dismiss the dialog;
		// close() is the way out.
		dialog.setCancelable(false);
		return dialog;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		asDialog = getArguments().getBoolean(AS_DIALOG_ATTRIBUTE);
		activity = getActivity();
		
		if(asDialog) {
			setStyle(DialogFragment.STYLE_NO_TITLE, R.style.M42_DialogFragment);
		} else {
			// Without a dialog, the inflated view is placed in the host container like an ordinary
			// fragment.
			setShowsDialog(false);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View fragment =  inflater.inflate(R.layout.service_catalog_shopping_cart_container, container, false);
		
		// findControls must run first because fillControlls uses every view it looks up.
		findControls(fragment);
		fillControlls();
		
		return fragment;
	}
	
	/**
	 * Wires both buttons, then shows the first step: with fragment still null, changeFragment
	 * creates the cart list.
	 */
	private void fillControlls() {
		if(asDialog) {
			backText.setText(getString(R.string.close));
		}
		
		progress.setSmoothProgressDrawableColor(Tools.getThemeColor(getActivity(), 100));
		
		checkout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				inAnimationId = R.anim.right_to_left_in;
				outAnimationId = R.anim.right_to_left_out;
				
				// On the list step the labels change and the back controls appear before moving to
				// checkout; on the checkout step the press places the order instead.
				if(fragment instanceof ServiceShoppingCartFragment) {
					checkout.setText(R.string.done);
					back.setVisibility(View.VISIBLE);
					backText.setVisibility(View.VISIBLE);
					changeFragment();
				} else {
					makeOrder();
				}
			}
		});
		
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				inAnimationId = R.anim.left_to_right_in;
				outAnimationId = R.anim.left_to_right_out;
				
				// From the list, back closes the cart; from checkout, it returns to the list
				// unless makeOrder has set blockBack.
				if(fragment instanceof ServiceShoppingCartFragment) {
					close();
				} else if(!blockBack) {
					checkout.setText(R.string.check_out);
					if(asDialog) {
						backText.setText(getString(R.string.close));
					}
					changeFragment();
				}
			}
		});
		
		inAnimationId = R.anim.right_to_left_in;
		outAnimationId = R.anim.right_to_left_out;
		changeFragment();
	}
	
	/**
	 * Shows a snackbar for an empty cart and does nothing without a connection; otherwise it
	 * blocks back navigation and shows progress before starting the task.
	 */
	private void makeOrder() {
		if(DataContext.shoppingCartSize != 0) {
			if(NetworkConnectionHelper.checkConnection(activity, true)) {
				blockBack = true;
				progress.setVisibility(View.VISIBLE);
				CreateOrderTask task = new CreateOrderTask(this);
				
				// This cast holds because makeOrder is reached only when the current step is not
				// the list, which leaves the checkout step.
				String[] data = ((ServiceShoppingCartCheckoutFragment)fragment).getFormData();
				
				// If the fifth form value is "0", only data[0] goes to the task; any other value
				// sends data[0] through data[3]. SERIAL_EXECUTOR runs queued tasks one at a time.
				if(data[4].equals("0")) {
					task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, data[0]);
				} else {
					task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, data[0], data[1], data[2], data[3]);
				}
			}
		} else {
			View view = activity.getWindow().getDecorView().findViewById(android.R.id.content);
			// On tablets the snackbar is anchored to this fragment's view instead of the activity
			// content.
			if(Tools.isTablet(getActivity())) {
				view = getView();
			}
			Snackbar.make(view, getResources().getString(R.string.cart_is_empty), Snackbar.LENGTH_SHORT).show();
		}
	}
	SmoothProgressBar progress = null;
	private void findControls(View view) {
		checkout = (TextView) view.findViewById(R.id.checkout);
		checkout.setTextColor(Tools.getThemeColor(getContext(), 100));
		back = view.findViewById(R.id.back);
		backText = (TextView) view.findViewById(R.id.back_button_text);
		progress = (SmoothProgressBar) view.findViewById(R.id.progress);
	}
	
	/**
	 * Cycles the step: null becomes the list, the list becomes checkout, and checkout becomes the
	 * list. It then replaces the container with the animations the caller set.
	 */
	private void changeFragment() {
		fm = getChildFragmentManager();
		ft = fm.beginTransaction();
		
		if(fragment == null) {
			fragment = new ServiceShoppingCartFragment();
		} else if(fragment instanceof ServiceShoppingCartFragment) {
			fragment = new ServiceShoppingCartCheckoutFragment();
		} else if(fragment instanceof ServiceShoppingCartCheckoutFragment) {
			fragment = new ServiceShoppingCartFragment();
		}
		
		ft.setCustomAnimations(inAnimationId, outAnimationId);
		ft.replace(android.support.design.R.id.container, fragment).commit();
	}
	
	/**
	 * A dialog is dismissed; an embedded fragment asks its activity to handle back, and nothing
	 * happens once it is detached.
	 */
	public void close() {
		if(asDialog) {
			dismiss();
		} else if(getActivity() != null) {
			getActivity().onBackPressed();
		}
	}
}
