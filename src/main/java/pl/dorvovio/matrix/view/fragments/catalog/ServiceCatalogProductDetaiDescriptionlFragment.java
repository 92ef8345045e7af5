/*
 * Shows one service-catalog product's details (image, name, description, price, rating, payment
 * text, options, custom form and installation charge) and lets the user put it in a cart through a
 * listener. getInstance packs the product and a flag into the arguments, and onCreate reads them
 * back. onCreateView binds the views and fills what the product already carries. If the product
 * has detail, the extra sections appear at once; if not, and the device is online,
 * GetProductDetailTask loads the detail into the same Product object, then reveals those sections
 * and calls refreshData. The host must register a BuyButtonClickListener before options or
 * purchase taps arrive.
 */
package pl.dorvovio.matrix.view.fragments.catalog;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cyravia.m42mobile.R;
import com.brivivel.android.lib.common.utils.AnalyticsWrapper;
import com.brivivel.android.lib.common.utils.Log_OC;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Locale;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.ObjectMapper;

import pl.dorvovio.matrix.json.service_catalog.ProductDetailJsonParser;
import pl.dorvovio.matrix.model.catalog.Product;
import pl.dorvovio.matrix.model.catalog.mapper.ProductRealmMapper;
import pl.dorvovio.matrix.model.supportArea.Constants;
import pl.dorvovio.matrix.services.AlertDialogHelper;
import pl.dorvovio.matrix.services.MaintenanceException;
import pl.dorvovio.matrix.services.ServerErrorException;
import pl.dorvovio.matrix.services.WebConnectionException;
import pl.dorvovio.matrix.services.catalog.product_catalog.ServiceCatalogClient;
import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.utils.TriToggleButton;
import pl.dorvovio.matrix.utils.justify.TextViewEx;
import pl.dorvovio.matrix.utils.pictureDownloader.PictureDownloader;
import pl.dorvovio.matrix.view.controls.NetworkConnectionHelper;

public class ServiceCatalogProductDetaiDescriptionlFragment extends Fragment {


    public static final String PRODUCT_ATTRIBUTE = "product";
    private boolean asDialog;
    /**
     * The product being shown. GetProductDetailTask's parser writes the loaded details into this
     * same object, so every later read here sees the filled fields.
     */
    private Product product;
    private BuyButtonClickListener buyButtonClickListener;

    private TriToggleButton buyButton = null;
    private ImageView orderDetailImageIv = null;
    private TextView orderNameTv = null;
    private TextViewEx descriptionTv = null;
    private View productOptions = null;
    private View customForm = null;
    private View installation = null;
    private TextView purchaseText = null;
    private RatingBar rating = null;
    private TextView ratingValue = null;
    private TextView installationName = null;
    private TextView installationPrice = null;
    /**
     * Set on the background thread just before the task cancels itself. onCancelled reads it to
     * choose between the maintenance dialog and the offline snackbar; a server error leaves it
     * unchanged.
     */
    private Exception exception;

    public static final String AS_DIALOG_ATTRIBUTE = "asDialog";
    public static final String BUY_BUTTON_ENABLED = "buyButtonEnabled";
    public static final String CUSTOM_FORM = "customForm";
    public static final String SELECTED_PRODUCT = "selectedProduct";
    public static final String SHOW_SHOPPING_CART = "showShoppingCart";
    private List<Product> preparedProductList = null;
    /**
     * Filled by setRequired, which onPostExecute calls when the loaded detail lists any required
     * services.
     */
    private List<Product> required = null;
    //Constant for catlogs
    public static int SVCServicePickupTargetTypeNoTargetRequired = 0;
    public static int SVCServicePickupTargetTypeADAccount = 10;
    public static int SVCServicePickupTargetTypeComputer = 20;
    public static int SVCServicePickupTargetTypeADAccountOrComputer = 30;
    public static int TechnicalTargetRequestCode = 4;
    public static int TechnicalTargetRequestAndCustomFormCode = 5;
    public static int OptionsRequestCode = 6;
    public static int CustomFormRequestCode = 7;
    public static int TechnicalTargetRequestRequiredCode = 8;
    public static int TechnicalTargetRequestAndCustomFormRequiredCode = 9;
    public static int CustomFormRequestRequiredCode = 10;
    /**
     * Holds the value stored under BUY_BUTTON_ENABLED; when false, fillUIControls hides the buy
     * button, options and custom form.
     */
    public boolean showShoppingCart = true;
    public boolean buyButtonEnabled = false;


    /**
     * The flag is stored under BUY_BUTTON_ENABLED and ends up in showShoppingCart, not in
     * buyButtonEnabled.
     */
    public static ServiceCatalogProductDetaiDescriptionlFragment getInstance(Product product, boolean showBuyButton) {
        ServiceCatalogProductDetaiDescriptionlFragment f = new ServiceCatalogProductDetaiDescriptionlFragment();
        Bundle args = new Bundle();
        args.putSerializable(PRODUCT_ATTRIBUTE, product);
        args.putBoolean(BUY_BUTTON_ENABLED, showBuyButton);
        f.setArguments(args);
        return f;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        product = (Product) getArguments().getSerializable(PRODUCT_ATTRIBUTE);
        // The Boolean is unboxed here, so the argument must be present; fragments built through
        // getInstance always have it.
        showShoppingCart = (Boolean) getArguments().getSerializable(BUY_BUTTON_ENABLED);
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.service_catalog_product_detail_description_fragment,container,false);
        findUIControls(v);
        fillUIControls();
        // Without detail, the request runs on the serial executor and the buy button stays
        // disabled until onPostExecute calls refreshData. When offline, no request is made.
        if (!product.isHasDetail()){
            if (NetworkConnectionHelper.checkConnection(getActivity(), false)) {
                GetProductDetailTask task = new GetProductDetailTask();
                task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, product.getID());
                buyButton.setEnabled(false);
            }
        } else {
            buyButton.setEnabled(true);
            // Detail is already present, so the sections that onPostExecute would reveal are shown
            // right away.
            if (product.getChildServices().size() > 0) {
                productOptions.setVisibility(View.VISIBLE);
            }
            if (!product.getCustomFormTypeId().equals(Constants.EMPTY_ID) && showShoppingCart)
                customForm.setVisibility(View.VISIBLE);
            if (product.getInstallationService() != null || product.getInstallationString() != null) {
                v.findViewById(R.id.product_installation_wrapper).setVisibility(View.VISIBLE);
                setInstallation(product.getInstallationService());
            }
            refreshData();
        }
        return v;
    }

    private void findUIControls(View v) {
        orderDetailImageIv = v.findViewById(R.id.order_details_image);
        orderNameTv = v.findViewById(R.id.order_name);
        descriptionTv = v.findViewById(R.id.description);
        buyButton = v.findViewById(R.id.price_button);
        productOptions = v.findViewById(R.id.product_options_wrapper);
        customForm = v.findViewById(R.id.product_form_wrapper);
        purchaseText = v.findViewById(R.id.purchase_text);
        rating = v.findViewById(R.id.product_ratingbar);
        ratingValue = v.findViewById(R.id.product_rating_value);
        installationName = v.findViewById(R.id.product_install_name);
        installationPrice = v.findViewById(R.id.product_install_price);
        installation = v.findViewById(R.id.product_installation_wrapper);
    }

    private void fillUIControls() {
        if (product != null) {
            ProductRealmMapper.getRealmProduct(product);
        }
        // Selected and normal backgrounds come from getBuyButtonSelector, so toggling setSelected
        // in addToCart switches the colour.
        buyButton.setBackground(getBuyButtonSelector());

        if (!showShoppingCart) {
            // INVISIBLE keeps the button's space in the layout, while GONE removes the options and
            // form rows entirely.
            buyButton.setVisibility(View.INVISIBLE);
            productOptions.setVisibility(View.GONE);
            customForm.setVisibility(View.GONE);

        }
        // The placeholder is set first when no photo exists. A download starts whenever an image
        // path is present and is given the same placeholder.
        if (!product.isPhotoExist()) {
            orderDetailImageIv.setImageResource(R.drawable.no_image_available);
        }
        if (product.getImagePath() != null) {
            new PictureDownloader.Builder(product, orderDetailImageIv, R.drawable.no_image_available).buildAndStart();
        }
        if (product.getName() != null)
            orderNameTv.setText(product.getName());

        // Html.fromHtml strips the markup and toString drops styling, so only plain text is
        // justified; a missing description clears the view.
        if (product.getDescription() != null)
            descriptionTv.setText(Html.fromHtml(product.getDescription()).toString(), true);    // JustifiedTextView
        else descriptionTv.setText("", true);

        if (product.getPrice() != null) {
            // When online, the price text is left blank because refreshData writes it later,
            // either after the detail loads or at once when detail exists. When offline, the
            // stored price is shown now.
            if (NetworkConnectionHelper.checkConnection(getActivity(), false)) {
                buyButton.setText("");
            } else {
                setPrice(buyButton, product);
            }
        }
        if (product.getPaymentString() != null)
            purchaseText.setText(product.getPaymentString());

        // buyButtonClickListener must be set before this tap, or it throws NullPointerException.
        productOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buyButtonClickListener.onOptionsClick();

            }
        });
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addToCart();
            }
        });
        // Tints the stars in place and sets the same drawable back onto the rating bar.
        rating.setProgressDrawable(getSelector());
    }
    /**
     * Writes either the localized "free" label or a currency string produced by generatePrice.
     */
    private void setPrice(Button button, Product product) {
        BigDecimal price = new BigDecimal(product.getPrice());
        Log_OC.i("pricece","" + price);
        // compareTo ignores scale, so "0" and "0.00" both count as free. Uppercasing uses a fixed
        // locale, so the label does not vary with the device locale.
        if (BigDecimal.ZERO.compareTo(price) == 0) {
            button.setText(getString(R.string.free).toUpperCase(Locale.GERMAN));
        } else button.setText(generatePrice(product, product.getCurrencySymbol()));
    }
    /**
     * The currency symbol is passed in separately, so setInstallation can format an installation
     * service with the main product's symbol.
     */
    private String generatePrice(Product product, String Currency) {
        BigDecimal price = new BigDecimal(product.getPrice());
        price.round(new MathContext(2, RoundingMode.HALF_UP));
        // The pattern "#0.00" always yields two decimals and uses DecimalFormat's default
        // half-even rounding. Locales with a comma decimal separator give "12,50", and the replace
        // turns that into "12.50", so a price of 12.5 with symbol "€" yields "€ 12.50". The
        // pattern has no grouping, so the only comma replaced is the decimal separator.
        return Currency + " " + new DecimalFormat("#0.00").format(price).replace(",", ".");
    }

    /**
     * Fetches and parses the product detail off the UI thread. It reports failure by cancelling
     * itself, which routes AsyncTask to onCancelled instead of onPostExecute.
     */
    private class GetProductDetailTask extends AsyncTask<String, Void, Product> {
        boolean maintenanceMode = false;

        public GetProductDetailTask() {
        }

        @Override
        protected Product doInBackground(String... params) {
            ServiceCatalogClient client = new ServiceCatalogClient(getActivity());
            try {
                // params[0] is the product ID that onCreateView passes in.
                String result = client.getProductDetail(params[0]);
                // The maintenance check runs on the raw response before any parsing; a
                // MaintenanceException from it is caught below.
                MaintenanceException.isMaintenanceMode(result);
                ObjectMapper mapper = new ObjectMapper();
                if (result != null) {
                    JsonNode node = mapper.readTree(result);
                    // The parser fills the fragment's own product, and that same object is
                    // returned as the result.
                    ProductDetailJsonParser parser = new ProductDetailJsonParser(product);
                    parser.parseObject(node);
                }
            } catch (JsonProcessingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (MaintenanceException e) {
                // After cancel(true), onPostExecute is skipped, so refreshData never runs and the
                // buy button stays disabled.
                cancel(true);
                exception = e;
            } catch (WebConnectionException e) {
                cancel(true);
                exception = e;
            } catch (ServerErrorException e) {
                // No exception is stored here, so onCancelled shows neither the dialog nor the
                // snackbar for this case.
                AlertDialogHelper.showServerErrorDialog(getActivity());
                cancel(true);
            }
            return product;
        }

        @Override
        protected void onCancelled() {
            // Runs on the UI thread and picks its message from the exception stored by
            // doInBackground.
            if (exception instanceof MaintenanceException) {
                AlertDialogHelper.showDialog(getActivity());
            }
            if (exception instanceof WebConnectionException) {
                Snackbar.make(getActivity().getWindow().getDecorView().findViewById(android.R.id.content), R.string.offline_mode, Snackbar.LENGTH_SHORT).show();
            }
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Product result) {
            // Reads the fragment's product rather than result; both are the same object.
            if (product.getRequiredServices().size() > 0) {
                setRequired(product.getRequiredServices());
            }


            // Options and the custom form appear only while the cart is shown.
            if (product.getChildServices().size() > 0 && showShoppingCart) {
                productOptions.setVisibility(View.VISIBLE);
            }
            if (!product.getCustomFormTypeId().equals(Constants.EMPTY_ID) && showShoppingCart)
                customForm.setVisibility(View.VISIBLE);
            if (product.getInstallationService() != null || product.getInstallationString() != null) {
                installation.setVisibility(View.VISIBLE);
                setInstallation(product.getInstallationService());
            }
            // Writes the price and re-enables the buy button that onCreateView disabled.
            refreshData();
            super.onPostExecute(result);
        }

    }

    private void addToCart() {
        if (NetworkConnectionHelper.checkConnection(getActivity(), true)) {
            // Each tap is handled according to the button's current state. State 0 shows the
            // price. State 1 shows the add-to-cart label and selects the button, so the green
            // drawable appears. State 2 hands the product to the listener, clears selection and
            // logs an analytics event.
            int state = buyButton.getState();
            switch (state) {
                case (0):
                    setPrice(buyButton, product);
                    buyButton.setTextColor(Color.parseColor("white"));
                    break;
                case (1):
                    buyButton.setText(R.string.add_to_cart);
                    buyButton.setTextColor(Color.parseColor("white"));
                    buyButton.setSelected(true);
                    break;
                case (2):
                    buyButtonClickListener.onBuyButtonClick(product);
                    buyButton.setSelected(false);
                    // performClick fires the listener set in fillUIControls, so addToCart runs
                    // again with whatever state the button then reports.
                    buyButton.performClick();
                    AnalyticsWrapper.trackEvent(AnalyticsWrapper.AnalyticsEvents.ACTION, AnalyticsWrapper.AnalyticsTags.SERVICE_DESK, AnalyticsWrapper.AnalyticsValues.ADD_TO_CARD);
                    break;
            }
        }
    }
    /**
     * Called once detail is available, from onCreateView or onPostExecute; it sets the price,
     * enables buying and shows the rating only when a rating count exists.
     */
    public void refreshData() {
        setPrice(buyButton, product);
        buyButton.setEnabled(true);
        if (product.getRatingCount() != null) {
            Float rate = Float.parseFloat(product.getRate().toString());
            // Rounds to one decimal: a rate of 3.46 becomes 34.6, which rounds to 35 and then
            // gives 3.5.
            rate = (float) (Math.round(rate * 10.0) / 10.0);
            rating.setRating(rate);
            ratingValue.setText("(" + product.getRatingCount() + ")");
            rating.invalidate();
            ratingValue.invalidate();
        }

    }
    /**
     * Fills the installation row from a linked service when one exists; otherwise it falls back to
     * the product's installation string.
     */
    public void setInstallation(Product installationService) {
        if (installationService != null) {
            installationName.setText(installationService.getName());
            installationPrice.setText(generatePrice(installationService, product.getCurrencySymbol()));
        } else {
            // The string must contain at least four space-separated tokens; the third and fourth
            // are shown, so "a b 10.00 EUR" displays "10.00 EUR".
            String[] text = product.getInstallationString().split(" ");
            installationName.setText(getResources().getString(R.string.installation_charge));
            installationPrice.setText(text[2] + " " + text[3]);
        }
    }

    public void setRequired(List<Product> required) {
        this.required = required;

    }

    public void setBuyButtonClickListener(BuyButtonClickListener listener) {
        buyButtonClickListener = listener;
    }

    /**
     * Tints the rating bar's layers in place: layer 2, the filled stars in the standard rating-bar
     * layer list, gets the theme colour, and layers 0 and 1 get light gray.
     */
    public LayerDrawable getSelector() {
        LayerDrawable stars = (LayerDrawable) rating.getProgressDrawable();
        stars.getDrawable(2).setColorFilter(Tools.getThemeColor(getActivity(), 100), PorterDuff.Mode.SRC_ATOP);
        stars.getDrawable(1).setColorFilter(getResources().getColor(R.color.m42_light_gray), PorterDuff.Mode.SRC_ATOP);
        stars.getDrawable(0).setColorFilter(getResources().getColor(R.color.m42_light_gray), PorterDuff.Mode.SRC_ATOP);

        return stars;
    }

    /**
     * Builds a new drawable on each call; the corner radius is in pixels.
     */
    public StateListDrawable getBuyButtonSelector() {
        GradientDrawable gr = new GradientDrawable();
        gr.setColor(Tools.getThemeColor(getActivity(), 100));
        gr.setCornerRadius(4);

        GradientDrawable gr2 = new GradientDrawable();
        gr2.setColor(Color.parseColor("#43db43"));
        gr2.setCornerRadius(4);

        StateListDrawable list = new StateListDrawable();
        // A StateListDrawable uses the first state that matches, so the selected state must come
        // before the empty catch-all.
        list.addState(new int[]{android.R.attr.state_selected}, gr2);
        list.addState(new int[]{}, gr);
        return list;
    }
    /**
     * Implemented by the host. It receives the product on the third buy-button tap and is notified
     * when the options row is tapped.
     */
    public interface BuyButtonClickListener {

        void onBuyButtonClick(Product product);

        void onOptionsClick();
    }
}
