/*
 * Shows the checkout step of the service cart: the items' product names, the rounded grand total
 * from ServiceShoppingCartFragment.updatePayments with the currency symbol, the current user's
 * name as recipient, and a comment plus street, zip and city fields. onCreateView inflates the
 * layout, findViews wires and themes the controls, and fillViews then fills them from the shared
 * DataContext.cart and AccountsService, so findViews must run first. Two radio buttons choose
 * between delivery to the recipient and delivery to an address; the choice is kept in the delivery
 * flag and in whether the address block is visible. getFormData hands the entered values to the
 * caller.
 */
package pl.dorvovio.matrix.view.fragments.catalog;

import android.animation.LayoutTransition;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyravia.m42mobile.R;
import com.rengwuxian.materialedittext.MaterialEditText;

import pl.dorvovio.matrix.dataManagement.accountManagement.AccountsService;
import pl.dorvovio.matrix.dataManagement.databaseManagement.GlobalSettings;
import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.model.catalog.ShoppingCartItem;
import pl.dorvovio.matrix.model.user.realmModel.AppUser;
import pl.dorvovio.matrix.utils.Tools;

public class ServiceShoppingCartCheckoutFragment extends Fragment {

	private EditText commentET;
	private RadioButton addressCB;
	private RadioButton recipenCB;
	private TextView recipentTV;
	private TextView cartContentTV;
	private TextView totalValueOfcart;
	private MaterialEditText street;
	private MaterialEditText zip;
	private MaterialEditText city;

	Context context;
	private RelativeLayout deliverLayout = null;

	// true- delivery on address
	boolean delivery = false;

	private MyFocusChangeListener listener = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with attachToRoot false because the fragment manager adds the returned view to
		// the container itself.
		View shoppingFragment = inflater.inflate(R.layout.service_catalog_cart_checkout, container, false);
		findViews(shoppingFragment);
		fillViews();
		return shoppingFragment;
	}

	/**
	 * Looks up and themes every control; the fields it assigns are read by fillViews and
	 * getFormData, so it must run before either of them.
	 */
	private void findViews(View view) {
		recipentTV = (TextView) view.findViewById(R.id.tv_recipent_value);
		recipentTV.setOnFocusChangeListener(listener);

		recipenCB = (RadioButton) view.findViewById(R.id.checkbox_recipent);
		deliverLayout = (RelativeLayout) view.findViewById(R.id.address_detail_info);
		// Starts hidden to match delivery starting false, so the address fields only show once the
		// address option takes focus.
		deliverLayout.setVisibility(View.GONE);
		// Acts on gaining focus rather than on a click: it unchecks the address option, clears
		// delivery, hides the address block, closes the keyboard and checks this button, so the
		// pair behaves as a single choice.
		recipenCB.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					addressCB.setChecked(false);
					delivery = false;
					deliverLayout.setVisibility(View.GONE);
					checkRadioAndHideKeyboard(v);
				}
			}
		});
		// Lets the button take focus, which is what triggers the listener above.
		recipenCB.setFocusable(true);

		addressCB = (RadioButton) view.findViewById(R.id.checkbox_address);
		// Mirrors the recipient listener: unchecks the recipient option, sets delivery and shows
		// the block holding street, zip and city.
		addressCB.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					recipenCB.setChecked(false);
					delivery = true;
					deliverLayout.setVisibility(View.VISIBLE);
					checkRadioAndHideKeyboard(v);
				}
			}
		});

		int color = Tools.getThemeColor(getActivity(), 100);
		// Both buttons get the same state drawable: a theme-coloured oval under the oval_empty
		// image when checked, and checkbox_empty otherwise.
		recipenCB.setBackground(getSelector(color, R.drawable.oval_empty));
		addressCB.setBackground(getSelector(color, R.drawable.oval_empty));

		street = (MaterialEditText) view.findViewById(R.id.et_street);
		street.setOnFocusChangeListener(listener);
		street.setPrimaryColor(color);
		Tools.setCursorColor(street, Tools.getThemeColor(getContext(), 50));

		zip = (MaterialEditText) view.findViewById(R.id.et_zip);
		zip.setOnFocusChangeListener(listener);
		zip.setPrimaryColor(color);
		Tools.setCursorColor(zip, Tools.getThemeColor(getContext(), 50));

		city = (MaterialEditText) view.findViewById(R.id.et_city);
		city.setPrimaryColor(color);
		Tools.setCursorColor(city, Tools.getThemeColor(getContext(), 50));

		commentET = (EditText) view.findViewById(R.id.comment_value);
		Tools.setCursorColor(commentET, Tools.getThemeColor(getContext(), 50));

		RelativeLayout placeInfo = (RelativeLayout) view.findViewById(R.id.recipient_address);
		// Turns off only the disappearing animations, so children hidden in this layout vanish at
		// once while appearing ones still animate.
		LayoutTransition transition = placeInfo.getLayoutTransition();
		transition.disableTransitionType(LayoutTransition.CHANGE_DISAPPEARING);
		transition.disableTransitionType(LayoutTransition.DISAPPEARING);

		cartContentTV = (TextView) view.findViewById(R.id.order_detail_value);
		// ScrollingMovementMethod lets the item list scroll inside the text view when it holds
		// more lines than fit.
		cartContentTV.setMovementMethod(new ScrollingMovementMethod());

		totalValueOfcart = (TextView) view.findViewById(R.id.total_value);

	}

	private void fillViews() {
		StringBuilder builder = new StringBuilder();
		// One product name per line, so two items give "Name A\nName B\n", with a trailing line
		// break.
		for (ShoppingCartItem itemInCart : DataContext.cart.getItems()) {
			builder.append(itemInCart.getProduct().getName());
			builder.append("\n");
		}
		cartContentTV.setText(builder.toString());

		// Asks the grandparent not to intercept the touch, so the outer container does not take
		// over the inner scroll; returning false still leaves the event to the text view itself.
		cartContentTV.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				v.getParent().getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});

		AppUser user = AccountsService.setCurrentUser();

		// Index 2 is the rounded grand total of yearly recurring plus one-time costs.
		totalValueOfcart.setText(ServiceShoppingCartFragment.updatePayments()[2] + " " + GlobalSettings.getSettings().getCurrencySymbol());

		recipentTV.setText(user.getName());
	}

	/**
	 * Returns five strings in a fixed order: comment, street, zip, city, then a flag that is "0"
	 * for delivery to the recipient and an empty string for delivery to an address. The address
	 * values are returned even when the recipient option is chosen, and only the flag tells the
	 * two cases apart.
	 */
	public String[] getFormData() {
		String[] data = new String[5];
		data[4] = "";
		if (!delivery) {
			data[4] = "0";
		}
		data[0] = commentET.getText().toString();
		data[1] = street.getText().toString();
		data[2] = zip.getText().toString();
		data[3] = city.getText().toString();
		return data;
	}

	/**
	 * Hides the soft keyboard for the given view's window, then checks the view; v must be a
	 * RadioButton or the cast fails.
	 */
	private void checkRadioAndHideKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		((RadioButton) v).setChecked(true);
	}

	private StateListDrawable getAltermativeSelector() {
		return getSelector(Tools.getThemeColor(getActivity(), 100), R.drawable.oval_empty);
	}

	/**
	 * Builds a two-state drawable: checked shows the image layered over an oval filled with color,
	 * and unchecked shows checkbox_empty. The checked entry is added first, since a
	 * StateListDrawable uses the first entry that matches.
	 */
	public StateListDrawable getSelector(int color, int image) {
		ShapeDrawable oval = getOval(color);

		Drawable[] layers = new Drawable[2];
		layers[0] = oval;
		layers[1] = getActivity().getResources().getDrawable(image);
		LayerDrawable layerDrawable = new LayerDrawable(layers);

		StateListDrawable states = new StateListDrawable();

		states.addState(new int[]{android.R.attr.state_checked}, layerDrawable);
		states.addState(new int[]{-android.R.attr.state_checked}, getActivity().getResources().getDrawable(R.drawable.checkbox_empty));
		return states;
	}

	private ShapeDrawable getOval(int color) {
		ShapeDrawable oval = new ShapeDrawable(new OvalShape());
		oval.getPaint().setColor(color);
		return oval;
	}

	/**
	 * Only hides the soft keyboard, whether focus is gained or lost.
	 */
	private class MyFocusChangeListener implements View.OnFocusChangeListener {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}
}
