/*
 * Shows a product's details and, once buying starts, runs a step-by-step buying wizard in one
 * child container, either as a dialog or embedded in an activity depending on the arguments.
 * Buying fills actionList, a queue of Action steps (options, custom form, technical target) for
 * each product, and activeStepPosition indexes the current step. executeActions either shows that
 * step or, once the index equals the list size, sends the collected products to the cart task and
 * closes. The next and back buttons, and a "loadFinished" broadcast, move the index and call
 * switchFragment, which swaps the child fragment and toggles the header controls. Product changes
 * made in a step come back through the ProductBuyFragment nextAction/backAction calls and are
 * written into product or productsToProceed by the step's product index.
 */
package pl.dorvovio.matrix.view.fragments.catalog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyravia.m42mobile.R;
import com.cyravia.m42mobile.next.Manifest;
import com.cyravia.mcm.controls.matierialdialogs.MaterialDialogCompat;

import java.util.ArrayList;
import java.util.List;

import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.model.catalog.Product;
import pl.dorvovio.matrix.model.supportArea.Constants;
import pl.dorvovio.matrix.services.catalog.shoppingcart.AddItemToCartTask;
import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.view.activities.catalog.ShoppingCartActivity;
import pl.dorvovio.matrix.view.controls.NetworkConnectionHelper;

/**
 * Implements BuyButtonClickListener so that the details child fragment can start the buying flow
 * by calling onBuyButtonClick on this fragment.
 */
public class ServiceCatalogProductDetailFragment extends DialogFragment implements ServiceCatalogProductDetaiDescriptionlFragment.BuyButtonClickListener {
	public static final String PRODUCT_ATTRIBUTE = "product";
	
	public static final String AS_DIALOG_ATTRIBUTE = "asDialog";
	
	public static final String SHOW_BUY_BUTTON = "showBuyButton";
	
	public static final String ADD_TO_CART = "addToCart";
	
	/**
	 * Request codes select the view in switchFragment and are stored as Action.action values, so
	 * each code must stay unique.
	 */
	public static final int DetailsRequestCode = 100;
	
	public static final int OptionsRequestCode = 101;
	
	public static final int TechnicalTargetRequestCode = 102;
	
	public static final int CustomFormRequestCode = 103;
	
	/**
	 * These are compared with product.getTargetType() in addActionToList: types 10, 20 and 30 add
	 * a technical-target step, while type 0 adds none.
	 */
	public static int SVCServicePickupTargetTypeNoTargetRequired = 0;
	
	public static int SVCServicePickupTargetTypeADAccount = 10;
	
	public static int SVCServicePickupTargetTypeComputer = 20;
	
	public static int SVCServicePickupTargetTypeADAccountOrComputer = 30;
	
	public static final String EMPTY_TECHNICAL_TARGET = Constants.EMPTY_ID;

	private Product product;
	
	private boolean asDialog;
	private boolean showBuyButton;

	private TextView title = null;
	private View backButton = null;
	private TextView nextButton = null;
	private ImageView shoppingCartButton = null;
	private TextView counterOfShoppingCart = null;
	private TextView shoppingButtonForDialog = null;
	
	private boolean showShoppingCart = true;
	
	private List<Product> required = null;
	
	/**
	 * Ordered wizard steps; each Action's product field is an index into productsToProceed, where
	 * 0 means the main product held in product.
	 */
	private List<Action> actionList = null;
	
	/**
	 * Index 0 holds the main product, because prepareData puts the parent first, followed by the
	 * chosen options with their installation and required services; the list is null while no
	 * options have been confirmed.
	 */
	private List<Product> productsToProceed = null;
	
	private View viewFragment = null;
	
	private FragmentManager fm = null;
	private FragmentTransaction ft = null;
	/**
	 * The currently shown child; nextAction and backAction inspect its type to decide how to read
	 * results and where to go next.
	 */
	private Fragment fragment = null;
	
	/**
	 * Set by backAction (left to right) or executeActions (right to left) just before
	 * switchFragment runs; they start at 0, so the first details view opens with no custom
	 * animation.
	 */
	private int inAnimationId = 0;
	private int outAnimationId = 0;
	
	/**
	 * A value of -1 means the details view is shown and no step is active; 0 to size-1 indexes
	 * actionList; a value equal to actionList.size() means every step is done.
	 */
	private int activeStepPosition = -1;
	
	private BroadcastReceiver receiver = null;
	/**
	 * Set when the flow completes while the dialog is not yet visible, so that onStart can dismiss
	 * it afterwards.
	 */
	private boolean hideDialog;
	private boolean addToCart;
	
	private Dialog dialog = null;
	
	/**
	 * Arguments go into a Bundle so they survive fragment recreation; onCreate reads them back
	 * under the same keys.
	 */
	public static ServiceCatalogProductDetailFragment getInstance(Product product, Boolean asDialog, boolean showbuyButton, boolean addToCart){
		
		ServiceCatalogProductDetailFragment f = new ServiceCatalogProductDetailFragment();
		Bundle args = new Bundle();
		args.putSerializable(PRODUCT_ATTRIBUTE, product); 
		args.putBoolean(AS_DIALOG_ATTRIBUTE, asDialog);
		args.putBoolean(SHOW_BUY_BUTTON, showbuyButton);
		args.putBoolean(ADD_TO_CART, addToCart);
		f.setArguments(args);		
		return f;
		
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		dialog = super.onCreateDialog(savedInstanceState);
		// Window animations are applied to the dialog's window before it is returned and shown.
		dialog.getWindow().getAttributes().windowAnimations = R.style.M42_DialogFragment_animation;
		return dialog;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		actionList = new ArrayList<Action>();
		// The arguments are read here, before onCreateView uses the flags and the product.
		product = (Product) getArguments().getSerializable(PRODUCT_ATTRIBUTE);
		asDialog = getArguments().getBoolean(AS_DIALOG_ATTRIBUTE);
		showBuyButton = getArguments().getBoolean(SHOW_BUY_BUTTON);
		addToCart = getArguments().getBoolean(ADD_TO_CART);
		// When asDialog is false the DialogFragment does not create a dialog, and its view is
		// placed in the host layout like a normal fragment.
		if(asDialog){
			setShowsDialog(true);
			setStyle(STYLE_NO_TITLE, R.style.M42_DialogFragment);
		}else{
			setShowsDialog(false);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,@Nullable ViewGroup container,@Nullable Bundle savedInstanceState) {
		
		viewFragment = inflater.inflate(R.layout.service_catalog_product_detail_fragment, container, false);
		
		// findControlls must run first, because fillControls and updateShoppingCartPinVisibility
		// use the view fields it sets.
		findControlls(viewFragment);
		
		fillControls();
		
		registerReciver();
		
		updateShoppingCartPinVisibility(DataContext.shoppingCartSize);
		
		// With addToCart the details view is skipped and the buying steps start at once.
		if(addToCart){
			onBuyButtonClick(product);
		}else{
			switchFragment(DetailsRequestCode, 0);
		}
		
		
		return viewFragment;
	}
	
	@Override
	public void onStart() {
		
		super.onStart();
		// The addToCart path can finish inside onCreateView. For example, a product with no steps
		// gives index 0 equal to size 0, and the dialog is not visible yet, so the dismiss is
		// deferred to here.
		if(hideDialog){
			dismiss();
		}
		
	}

	/**
	 * Get active step position.
	 * @return  active step position.
	 */
	public int getActiveStepPosition() {
		return activeStepPosition;
	}


	/**
	 * Method shows specific view depending on passed request code.
	 * @param Request code which identify view to load.
	 */
	private void switchFragment(int request, int position) {
		
		Product item;
		if(position == 0){
			item = product;
		}else{
			item = productsToProceed.get(position);
		}
		
		fm = getChildFragmentManager();
		ft = fm.beginTransaction();
		fragment = null;
		// Step views keep the "back" title; only the details case overrides it, with a close title
		// on tablets and the service detail title otherwise.
		title.setText(getString(R.string.back));
		
		switch (request) {
		case DetailsRequestCode:
			if(Tools.isTablet(getActivity())){
				title.setText(R.string.close);
			}else{
				title.setText(getString(R.string.service_detail));
			}
			nextButton.setVisibility(View.GONE);
			updateShoppingCartPinVisibility(DataContext.shoppingCartSize);

			
			
			// The details child gets this fragment as its listener, so its buy button routes to
			// onBuyButtonClick.
			fragment = ServiceCatalogProductDetaiDescriptionlFragment.getInstance(item, showBuyButton);
			
			
			((ServiceCatalogProductDetaiDescriptionlFragment) fragment).setBuyButtonClickListener(this);
			
			break;

		case OptionsRequestCode:
			// Entering options drops the earlier selection and its steps, so a selection reached
			// again by going back is rebuilt from scratch.
			clearChildProducts();
			nextButton.setVisibility(View.VISIBLE);
			shoppingCartButton.setVisibility(View.GONE);
			counterOfShoppingCart.setVisibility(View.GONE);
			shoppingButtonForDialog.setVisibility(View.GONE);
			fragment = ServiceCatalogProductOptionsFragment.getInstance(item);
			break;
			
		case TechnicalTargetRequestCode:
			nextButton.setVisibility(View.VISIBLE);
			shoppingCartButton.setVisibility(View.GONE);
			counterOfShoppingCart.setVisibility(View.GONE);
			shoppingButtonForDialog.setVisibility(View.GONE);
			fragment = ServiceCatalogProductTargetSelectionFragment.getInstance(item);
			break;
			
		case CustomFormRequestCode:
			nextButton.setVisibility(View.VISIBLE);
			shoppingCartButton.setVisibility(View.GONE);
			counterOfShoppingCart.setVisibility(View.GONE);
			shoppingButtonForDialog.setVisibility(View.GONE);
			fragment = ServiceCatalogProductCustomFormFragment.getInstance(item);
			break;
			
		default:
			break;
		}
		
		// Custom animations must be set before replace for them to apply to that operation.
		ft.setCustomAnimations(inAnimationId, outAnimationId);
		ft.replace(R.id.container, fragment).commit();
		
	}
	
	/**
	 * Remove unnecessary products from list of products to proceed.
	 */
	private void clearChildProducts() {
		// Example: [Options(0), Form(1), Target(2)] becomes [Options(0)], because only steps of
		// the main product (index 0) are kept.
		productsToProceed = null;
		if(actionList != null){
			// The loop runs backwards so that removing an entry does not shift the items still to
			// be checked.
			for(int i = actionList.size() - 1; i >= 0; i--){
				if(actionList.get(i).getProduct() != 0){
					actionList.remove(i);
				}
			}
		}

		
	}

	/**
	 * Method initialize UI controls.
	 * @param v Root view of fragment.
	 */
	private void findControlls(View v) {
		title = (TextView) v.findViewById(R.id.back_button_text);
		backButton = v.findViewById(R.id.back_button);
		nextButton = (TextView) v.findViewById(R.id.next_button);
		shoppingCartButton = (ImageView) v.findViewById(R.id.shopping_icon);
		counterOfShoppingCart = (TextView) v.findViewById(R.id.shopping_badge);
		shoppingButtonForDialog = (TextView) v.findViewById(R.id.shopping_button);
	}
	
	/**
	 * Method fill UI controls.
	 */
	private void fillControls() {
		// When buying is disabled, every cart control is hidden for the fragment's lifetime, and
		// updateShoppingCartPinVisibility also skips them.
		if(!showBuyButton){
			counterOfShoppingCart.setVisibility(View.GONE);
			shoppingCartButton.setVisibility(View.GONE);
			shoppingButtonForDialog.setVisibility(View.GONE);
		}
		nextButton.setVisibility(View.GONE);
		nextButton.setTextColor(Tools.getThemeColor(getActivity(), 100));
		
		shoppingCartButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openShoppingCart();
				
			}
			
		});
		
		shoppingButtonForDialog.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openShoppingCart();
				
			}
			
		});
		
		nextButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				nextAction();
				
			}
		});
		
		backButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				backAction();
			}
			
			
		});
		updateShoppingCartPinVisibility(DataContext.shoppingCartSize);
	}
	
	/**
	 * Method is calling on shopping cart icon click.
	 */
	private void openShoppingCart() {
		
		// The code continues only when the connection check returns true. Tablets dismiss this
		// dialog (the dialog field from onCreateDialog) and show the cart as a dialog; phones open
		// ShoppingCartActivity with a slide-down transition.
		if(NetworkConnectionHelper.checkConnection(getActivity(), true)){
			if (Tools.isTablet(getActivity())){	
				ShoppingCartDialogFragment shoppingDialog = ShoppingCartDialogFragment.newInstance(true);
				dialog.dismiss();
				shoppingDialog.show(getActivity().getSupportFragmentManager(), "dialog");
			}else{
				DataContext.isInApp = true;
				Intent i = new Intent(getActivity(), ShoppingCartActivity.class);
				startActivity(i);
				getActivity().overridePendingTransition(com.cyravia.mcm.R.animator.down_in, com.cyravia.mcm.R.animator.down_out);
			}
		}
	}

	/**
	 * Helping method, load view related with next action when next button is clicked.
	 */
	private void nextAction() {
		
		// Takes the possibly edited product from the current step and writes it back to its slot
		// before deciding whether to stay on the step or advance.
		Product item = null;
		
		if(fragment instanceof ProductBuyFragment){
			item = ((ProductBuyFragment) fragment).nextAction();
			// The active step's product index decides the target: 0 replaces the main product, and
			// any other index replaces that entry in productsToProceed.
			if(actionList.get(activeStepPosition).getProduct() == 0){
				product = item;
			}else{
				productsToProceed.set(actionList.get(activeStepPosition).getProduct(), item);
			}
		}
		
		// A missing or EMPTY_ID target keeps the user on the target step and shows an alert titled
		// "check target" with the product name.
		if(fragment instanceof ServiceCatalogProductTargetSelectionFragment && (item.getTargetId() == null || item.getTargetId().equals(Constants.EMPTY_ID)|| item.equals(EMPTY_TECHNICAL_TARGET))){
			MaterialDialogCompat.Builder alertboulder = new MaterialDialogCompat.Builder(getActivity());
            
            alertboulder.setTitle(R.string.check_target);
            alertboulder.setMessage(product.getName());
            alertboulder.setPositiveButton(android.R.string.ok,new  DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which){
                    dialog.cancel();
                    
                }});
            
            AlertDialog dialog = alertboulder.create();
		    dialog.show();
		}else if(fragment instanceof ServiceCatalogProductOptionsFragment){
			// With child set to false, prepareData puts item first, so index 0 stays the main
			// product, as Action indices expect; the index only advances once the user confirms
			// the option dialog.
			productsToProceed = prepareData(item.getChildServices(), item, false);
			displayOptionDialog();
		}else if(fragment instanceof ServiceCatalogProductCustomFormFragment && item.getFormObjectId() == null){
			// Do not advance past the custom form until its form id is known.
		}else{
			// Marks the current step inactive, moves to the next one and lets executeActions
			// either show it or finish.
			actionList.get(activeStepPosition).setActive(false);
			activeStepPosition++;
			executeActions();
		}
		
	}
	
	/**
	 * Go to previous view.
	 */
	public void backAction(){
		// These are the reverse animations for the view shown after stepping back.
		inAnimationId = R.anim.left_to_right_in;
		outAnimationId = R.anim.left_to_right_out;
		if(activeStepPosition >= 0){
			actionList.get(activeStepPosition).setActive(false);
		}
		// The step's backAction result is restored into the same slot that nextAction would have
		// written.
		if(fragment instanceof ProductBuyFragment){
			if(actionList.get(activeStepPosition).getProduct() == 0){
				product = ((ProductBuyFragment) fragment).backAction();
			}else{
				productsToProceed.set(actionList.get(activeStepPosition).getProduct(), ((ProductBuyFragment) fragment).backAction());
			}
		}
		
		activeStepPosition--;
		// Example: backing out of step 0 gives -1, so the steps are cleared and the details view
		// returns; a later buy rebuilds the list.
		if(activeStepPosition == - 1){
			actionList.clear();
			switchFragment(DetailsRequestCode, 0);
		}else{
			if(activeStepPosition >= 0){
				switchFragment(actionList.get(activeStepPosition).getAction(), actionList.get(activeStepPosition).getProduct());
			}else{
				if(Tools.isTablet(getActivity())){
					dismiss();
				}else{
					getActivity().onBackPressed();
				}
			}
		}
	}
	
	/**
	 * Change visibility of counter of products in shopping cart. Need to be called after shopping cart size change.
	 */
	public void updateShoppingCartPinVisibility(int count) {	
		if(showBuyButton){
			if(asDialog){
				if(activeStepPosition != -1){
					shoppingButtonForDialog.setVisibility(View.GONE);
				}else{
					shoppingButtonForDialog.setVisibility(View.VISIBLE);
				}
				shoppingCartButton.setVisibility(View.GONE);
				counterOfShoppingCart.setVisibility(View.GONE);
			}else{
				if(activeStepPosition != -1){
					shoppingCartButton.setVisibility(View.GONE);
				}else{
					shoppingCartButton.setVisibility(View.VISIBLE);
				}
				shoppingButtonForDialog.setVisibility(View.GONE);
			}
			int color = Tools.getThemeColor(getActivity(), 100);
			shoppingButtonForDialog.setTextColor(color);
			ShapeDrawable dot = new ShapeDrawable(new OvalShape());
			dot.getPaint().setColor(color);
			counterOfShoppingCart.setBackground(dot);
			// The badge shows only on the details view with a non-zero count, and is capped at 99:
			// a count of 150 shows "99", a count of 7 shows "7" and a count of 0 hides it.
			if(activeStepPosition == -1 && count != 0  && showShoppingCart){
				if(!asDialog){
					counterOfShoppingCart.setVisibility(View.VISIBLE);
					int i = (count >= 100 ? 99 : count);
					counterOfShoppingCart.setText(i + "");
				}
			}else{
				counterOfShoppingCart.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Method executes actions when buy button is clicked.
	 * @param Product which should be added to shopping cart.
	 */
	@Override
	public void onBuyButtonClick(Product product) {
		// Starts the wizard at step 0 with the main product's steps; if the product has none,
		// executeActions sees 0 equal to size 0 and adds it to the cart at once.
		activeStepPosition = 0;
		addActionToList(product, 0);
		executeActions();
	}

	/**
	 * Execute option action when buy button is clicked.
	 */
	@Override
	public void onOptionsClick() {
		// addActionToList puts Options first when the product has child services, so incrementing
		// from -1 to 0 points at that step.
		addActionToList(product, 0);
		activeStepPosition++;
		switchFragment(OptionsRequestCode, 0);
	}

	/**
	 * Add actions to do.
	 * @param Product to proceed.
	 * @param Position of product in list of products to proceed, or 0 if it's main product.
	 */
	private void addActionToList(Product product, int id){
		
		// Steps are added in the order options, form, target. Only the main product (id 0) gets an
		// options step. Example: a main product with children, a form and target type 20 gives
		// [Options(0), Form(0), Target(0)].
		if(product.getChildServices().size() > 0  && id == 0){
			actionList.add(new Action(OptionsRequestCode, id));
		}
		if(product.getFormIsAllowed()){
			actionList.add(new Action(CustomFormRequestCode, id));
		}
		if(product.getTargetType() == SVCServicePickupTargetTypeADAccount || product.getTargetType() == SVCServicePickupTargetTypeComputer ||  product.getTargetType() == SVCServicePickupTargetTypeADAccountOrComputer){
			actionList.add(new Action(TechnicalTargetRequestCode, id));
		}
	}
	
	/**
	 * Execute action depending on active step number.
	 */
	private void executeActions() {
		// Completion: with a confirmed selection, the main product's required services are
		// appended; otherwise the main product and its required services (flagged as added as
		// required) are sent.
		if(activeStepPosition == actionList.size()){
			
			if(productsToProceed != null){
				productsToProceed.addAll(product.getRequiredServices());	
				addOProductToOrder(productsToProceed);	
			}else{
				List<Product> list = new ArrayList<Product>();
				list.add(product);
				for(Product tempPr: product.getRequiredServices()){
					tempPr.setAddedAsRequired(1);
					list.add(tempPr);
				}
				addOProductToOrder(list);
			}
			
			// A dialog is dismissed now if it is visible, or later in onStart; the embedded mode
			// finishes the host activity.
			if(asDialog){
				if(isVisible()){
					dismiss();
				}else{
					hideDialog = true;
				}
			}else{
				DataContext.isInApp = true;
				getActivity().finish();
			}
		}else{
			// Forward animation for the next step's view.
			inAnimationId = R.anim.right_to_left_in;
			outAnimationId = R.anim.right_to_left_out;
			Action step = actionList.get(activeStepPosition);
			step.setActive(true);
			switchFragment(step.getAction(), step.getProduct());
		}
		
	}
	
	/**
	 * Show dialog where user can select options. 
	 */
	private void displayOptionDialog(){
		MaterialDialogCompat.Builder builder = new MaterialDialogCompat.Builder(getActivity());
		// The message lists every entry of productsToProceed, including the main product at index
		// 0.
		String message = getString(R.string.product_options_dialog_text) + "\n";
		for(Product pro: productsToProceed){
			message += pro.getName() + "\n";
		}
		message += "\n";
		message += getString(R.string.product_options_dialog_end_text);
		builder.setTitle(R.string.product_options_dialog_title);
		builder.setMessage(message)
	           .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	        	
	               public void onClick(DialogInterface dialog, int id) {
	            	   // Starts at 1 so the main product's steps, which are already in the list,
	            	   // are not added again; each later product gets its own list index.
	            	   for(int i = 1; i < productsToProceed.size(); i++){
	            		   addActionToList(productsToProceed.get(i), i);
	            	   }
	            	   actionList.get(activeStepPosition).setActive(false);
	            	   activeStepPosition++;
	            	   executeActions();
	               }
	           })
	           .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
	            	   // Cancel discards the selection and leaves the user on the options step
	            	   // without advancing.
	            	   productsToProceed = null;
	               }
	           }).show();     
	}
	
	/**
	 * Add products to shopping cart.
	 * @param list Products to add.
	 */
	private void addOProductToOrder(List<Product> list) {
		vibrationNotification(getActivity());
		AddItemToCartTask task = new AddItemToCartTask(getActivity());
		// SERIAL_EXECUTOR runs cart additions one at a time in the order they were submitted.
		task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, list);
	}

	/**
	 * Make vibration notification.
	 * @param Context
	 */
	private void vibrationNotification(Context _context) {
		Vibrator v = (Vibrator) _context.getSystemService(Context.VIBRATOR_SERVICE);
		// Vibrate for 500 milliseconds
		long[] pattern = { 0, 500 };
		v.vibrate(pattern, -1);
	}
	
	/**
	 * Prepare products to add as main product to shopping cart.
	 * @param List of child products which will be available to add to shopping cart.
	 * @param Parent product.
	 * @param Flag to check if it's child product.
	 * @return  List of prepared products.
	 */
	private List<Product> prepareData(List<Product> objects, Product parent, Boolean child) {
		// Depth-first walk of the option tree. Checked and enabled nodes are added with their
		// parent id, each followed by its installation service and its required services parented
		// to it. Children are visited whether or not their node is checked. Example: P with
		// checked A, which has checked child B, gives [P, A, B], with A parented to P and B
		// parented to A.
		List<Product> result = new ArrayList<>();
		if(!child){
			result.add(parent);
		}
		for(Product p: objects){
			if(p.isChecked() && p.isEnable()){
				p.setParentID(parent.getID());
				result.add(p);
				if(p.getInstallationService() != null){
					Product install = p.getInstallationService();
					install.setParentID(p.getID());
					result.add(install);
				}
				if(p.getRequiredServices().size() > 0){
					for(Product requiredProduct: p.getRequiredServices()){
						requiredProduct.setParentID(p.getID());
						result.add(requiredProduct);
					}
				}
			}
			// A node with a null child list has no children to walk; its siblings are still visited.
			if(p.getChildServices() == null){
				continue;
			}else{
				result.addAll(prepareData(p.getChildServices(), p, true));
			}
			
		}
		return result;
	}
	
	@Override
	public void onResume() {
		// The badge is refreshed on resume, unless the fragment was opened straight into the
		// buying flow.
		if(!addToCart){
			updateShoppingCartPinVisibility(DataContext.shoppingCartSize);
		}
		super.onResume();
	}
	
	/**
	 * Register receiver which moves to the next step when loading is finished.
	 */
	private void registerReciver() {

		final IntentFilter filter = new IntentFilter();
		filter.addAction("loadFinished");

		// A "loadFinished" broadcast advances the wizard exactly as the next button does.
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				nextAction();
			}
		};
		
		// On API 33 and later the receiver is registered as not exported; earlier versions instead
		// require senders to hold the DYNAMIC_RECEIVER_NOT_EXPORTED permission.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
			getActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		}else{
			getActivity().registerReceiver(receiver, filter, Manifest.permission.DYNAMIC_RECEIVER_NOT_EXPORTED, null);
		}
	}
	
	@Override
	public void onDestroy() {
		// Pairs with the registration made in onCreateView through registerReciver.
		getActivity().unregisterReceiver(receiver);
		super.onDestroy();
	}
	
	@Override 
	public void show(FragmentManager manager, String tag) {
	    // Showing is skipped when a fragment with this tag is already present, so repeated calls
	    // do not stack duplicate dialogs.
	    if (manager.findFragmentByTag(tag) == null) {
	        super.show(manager, tag);
	    }
	}

	
	/**
	 * Class which represent step action to do in order process.
	 */
	private class Action{
		
		Boolean active;
		int action;
		int product;
		
		public Action(int action, int position){
			this.action = action;
			this.product = position;
			active = false;
		}

		public Boolean getActive() {
			return active;
		}

		public void setActive(Boolean active) {
			this.active = active;
		}

		public int getProduct() {
			return product;
		}

		public void setProduct(int product) {
			this.product = product;
		}

		public int getAction() {
			return action;
		}

		public void setAction(int action) {
			this.action = action;
		}
		
	}
	
}
