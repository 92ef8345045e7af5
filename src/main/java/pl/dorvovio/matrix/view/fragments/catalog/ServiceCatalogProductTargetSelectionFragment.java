/*
 * Shows a product's name above an expandable list of target groups (computer, account or both) and
 * lets the user pick a technical target for it. onCreate reads the Product from the argument
 * bundle, onCreateView inflates the layout, and fillUIControls wires the adapter and listeners and
 * then starts TargetServiceTask on the serial executor with the product ID. When the task finishes
 * it replaces the placeholder header with one label per fetched section and keeps the
 * where-clauses that later group taps hand to GetAvailableItemsTask for loading children. A child
 * tap stores the chosen item, renames its group and sets the product's target ID, and backAction
 * and nextAction return that product. The static headers, availableTargets and item are shared by
 * every instance of the class.
 */
package pl.dorvovio.matrix.view.fragments.catalog;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.cyravia.m42mobile.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.ObjectMapper;

import pl.dorvovio.matrix.model.catalog.Product;
import pl.dorvovio.matrix.model.catalog.TechnicalTargetItem;
import pl.dorvovio.matrix.services.AlertDialogHelper;
import pl.dorvovio.matrix.services.ServerErrorException;
import pl.dorvovio.matrix.services.WebConnectionException;
import pl.dorvovio.matrix.services.catalog.shoppingcart.GetAvailableItemsTask;
import pl.dorvovio.matrix.services.catalog.shoppingcart.TargetServiceClient;
import pl.dorvovio.matrix.view.adapters.TechnicalTargetExpandableAdapter;

public class ServiceCatalogProductTargetSelectionFragment extends ProductBuyFragment {

    public static final String PRODUCT_ATTRIBUTE = "product";
    /**
     * Last child the user tapped; replaced on each child click and left null until then.
     */
    public static TechnicalTargetItem item = null;
    /**
     * Group labels shown by the adapter; a single please-wait entry until TargetServiceTask
     * replaces the list in onPostExecute.
     */
    public static List<String> headers = new ArrayList<String>();
    /**
     * One child list per group, indexed like headers; static, and fillUIControls appends two new
     * lists on every call.
     */
    public static List<List<TechnicalTargetItem>> availableTargets = new ArrayList<List<TechnicalTargetItem>>();

    private Product product;
    /**
     * Index of the currently open group, or -1 when none is open; the expand and click listeners
     * keep it in step.
     */
    private int lastExpandedPosition = -1;
    private ExpandableListView listOfTargets = null;
    private TextView productName = null;
    /**
     * Assigned at the end of fillUIControls; group clicks read its status, where-clauses and
     * installed flag.
     */
    private TargetServiceTask task = null;

    /**
     * Passes the product through the arguments bundle so onCreate can read it back, including when
     * the fragment is recreated.
     */
    public static ServiceCatalogProductTargetSelectionFragment getInstance(final Product product) {
        ServiceCatalogProductTargetSelectionFragment f = new ServiceCatalogProductTargetSelectionFragment();

        Bundle args = new Bundle();
        args.putSerializable(PRODUCT_ATTRIBUTE, product);
        f.setArguments(args);

        return f;
    }

    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Requires arguments set by getInstance; without them getArguments returns null and this
        // line throws.
        this.product = (Product) args.getSerializable(PRODUCT_ATTRIBUTE);
    }

    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.service_catalog_product_target_selection_fragment, container, false);

        // Must run before fillUIControls, which writes to productName and listOfTargets.
        findUIControls(v);
        fillUIControls();

        return v;
    }

    private void findUIControls(final View v) {
        this.productName = (TextView) v.findViewById(R.id.product_info);
        this.listOfTargets = (ExpandableListView) v.findViewById(R.id.list_of_targets);
    }

    private void fillUIControls() {
        this.productName.setText(product.getName());

        // Start with one placeholder group so the list has a visible header while the target info
        // loads.
        String[] init = {getString(R.string.please_wait)};
        headers = Arrays.asList(init);

        final TechnicalTargetExpandableAdapter adapter = new TechnicalTargetExpandableAdapter(getActivity());
        // Two empty child lists, one for each possible group; the adapter receives this same list
        // object, so later changes to it are what it renders.
        availableTargets.add(new ArrayList<TechnicalTargetItem>());
        availableTargets.add(new ArrayList<TechnicalTargetItem>());
        adapter.setAvaibleTargets(availableTargets);
        adapter.setHeaders(headers);

        listOfTargets.setAdapter(adapter);
        listOfTargets.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(final ExpandableListView parent, final View v, final int groupPosition, final long id) {
                // Tapping the open group collapses it and clears the tracked position.
                if (lastExpandedPosition == groupPosition) {
                    lastExpandedPosition = -1;
                    listOfTargets.collapseGroup(groupPosition);
                }  else if (task.getStatus() == AsyncTask.Status.FINISHED) {
                    GetAvailableItemsTask itemDownloader = new GetAvailableItemsTask(getActivity(), adapter, listOfTargets, v, product.getTargetType(), groupPosition, task.getInstalled());
                    itemDownloader.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new String[]{task.getInitialComputerWhere(), task.getInitialAccountWhere()});
                }
                // Returning true consumes the click, so the widget does not toggle the group by
                // itself.
                return true;
            }
        });

        listOfTargets.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(final int groupPosition) {
                // Keeps at most one group open: opening group 1 while group 0 is open collapses
                // group 0 first.
                if (lastExpandedPosition != -1 && groupPosition != lastExpandedPosition) {
                    listOfTargets.collapseGroup(lastExpandedPosition);
                }
                lastExpandedPosition = groupPosition;

                adapter.notifyDataSetChanged();
            }
        });

        listOfTargets.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(final ExpandableListView parent, final View v, final int groupPosition, final int childPosition, final long id) {
                // groupPosition matches both the header index and the child-list index, so the
                // item comes from the same group that was tapped.
                item = availableTargets.get(groupPosition).get(childPosition);

                // Writes the chosen name into the header list so the adapter shows it on later
                // redraws; the lines below also update the row already on screen.
                headers.set(groupPosition, item.getDisplatName());
                int position = listOfTargets.getPositionForView(v);
                // Finds the group row above the tapped child: with children 0..childPosition
                // shown below their group, it sits childPosition + 1 rows up; getChildAt counts
                // from the first visible row. Example: child 2 at position 7 gives group row 4.
                View group = listOfTargets.getChildAt(position - 1 - childPosition - listOfTargets.getFirstVisiblePosition());
                if (group != null) {
                    TextView text = (TextView) group.findViewById(R.id.text);
                    if (text != null) {
                        text.setText(item.getDisplatName());
                    }
                }


                // This target ID is what the caller sees on the product returned by nextAction.
                product.setTargetId(item.getTechnicalTargetId());

                return true;
            }
        });

        task = new TargetServiceTask(adapter);
        task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new String[]{this.product.getID()});
    }

    @Override
    public Product backAction() {
        return product;
    }

    @Override
    public Product nextAction() {
        return product;
    }

    /**
     * Fetches computer and/or account target info in the background, then sets the group headers
     * and builds the where-clauses used by later child loads. Which sections run depends on
     * targetType: the computer section runs for the computer or either-type constants, the account
     * section for the account or either-type constants. A WebConnectionException cancels the task
     * and keeps the exception, so onCancelled shows an offline snackbar and onPostExecute does not
     * run. A ServerErrorException shows an error dialog and cancels. JSON and IO errors are only
     * printed, leaving the section's fields that were not reached at their defaults.
     */
    private class TargetServiceTask extends AsyncTask<String, Void, TargetServiceTask.ResultOfTask> {

        private Exception exception;
        int SVCServicePickupTargetTypeADAccount = 10;
        int SVCServicePickupTargetTypeComputer = 20;
        int SVCServicePickupTargetTypeADAccountOrComputer = 30;
        private int targetType = 0;
        private String initialComputerWhere = null;
        private String initialAccountWhere = null;
        /**
         * Read from ServiceIsAlreadyShoppedOrInstalled in the computer section; stays 0 when that
         * section does not run.
         */
        int installed = 0;

        private TechnicalTargetExpandableAdapter adapter;

        public TargetServiceTask(final TechnicalTargetExpandableAdapter adapter) {
            targetType = product.getTargetType();
            this.adapter = adapter;
        }

        @Override
        protected ResultOfTask doInBackground(final String... params) {
            TargetServiceClient client = new TargetServiceClient(getActivity());
            // Empty defaults mean a skipped section still yields non-null where strings in the
            // result.
            String initialWhereComputerClause = "";
            String initialWhereAccountClause = "";

            ResultOfTask result = new ResultOfTask();
            result.items = new ArrayList<>();

            // Example: with the either-type constant both sections run and two headers appear;
            // with the computer constant only this section runs.
            if (targetType == SVCServicePickupTargetTypeComputer || targetType == SVCServicePickupTargetTypeADAccountOrComputer) {
                result.computerItem = new ResultItem();

                ObjectMapper mapper = new ObjectMapper();
                try {
                    String resultComputerJSON = client.GetComputerTargetInfo(params[0]);
                    JsonNode coreNode = mapper.readTree(resultComputerJSON);
                    initialWhereComputerClause = coreNode.get("InitialWhereClause").getTextValue();
                    result.computerItem.WhereClause = initialWhereComputerClause;
                    JsonNode nameNode = coreNode.get("ComputerName");
                    JsonNode instaledNode = coreNode.get("ServiceIsAlreadyShoppedOrInstalled");
                    JsonNode defaultComputerID = coreNode.get("ComputerTargetID");
                    installed = instaledNode.getIntValue();
                    // A null ComputerName becomes the without-computer label, and only while the
                    // fragment is attached, because getString needs it.
                    if (!nameNode.isNull()) {

                            result.items.add(nameNode.getTextValue());
                            result.computerItem.name = nameNode.getTextValue();


                    } else {
                        if (result.items != null && getActivity() != null) {
                            result.items.add(getString(R.string.without_computer));
                            result.computerItem.name = getString(R.string.without_computer);
                        }
                    }

                    // defaultId stays null when the JSON value is null, and onPostExecute then
                    // skips it.
                    if (!defaultComputerID.isNull()) {
                        result.computerItem.defaultId = defaultComputerID.asText();
                    }
                } catch (JsonProcessingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (WebConnectionException e) {
                        // Cancelling from the background means onCancelled runs instead of
                        // onPostExecute; the stored exception tells it to show the offline
                        // message.
                        cancel(true);
                    exception = e;
                } catch (ServerErrorException e) {
                    AlertDialogHelper.showServerErrorDialog(getActivity());
                        cancel(true);
                }
            }

            // Account section; it parses the same way as the computer section but reads
            // DefaultAccountName and DefaultAccount.
            if (targetType == SVCServicePickupTargetTypeADAccount || targetType == SVCServicePickupTargetTypeADAccountOrComputer) {
                result.accountItem = new ResultItem();

                ObjectMapper mapper = new ObjectMapper();
                try {
                    String resultComputerJSON = client.GetAccountTargetInfo(params[0]);
                    JsonNode coreNode = mapper.readTree(resultComputerJSON);
                    initialWhereAccountClause = coreNode.get("InitialWhereClause").getTextValue();
                    result.accountItem.WhereClause = initialWhereAccountClause;

                    JsonNode nameNode = coreNode.get("DefaultAccountName");
                    JsonNode defaultAccountID = coreNode.get("DefaultAccount");
                    if (!nameNode.isNull()) {

                            result.items.add(nameNode.getTextValue());
                            result.accountItem.name = nameNode.getTextValue();

                    } else if (getActivity() != null) {
                        // getString runs only while the fragment is attached, as in the computer branch.
                        result.items.add(getString(R.string.no_account));
                        result.accountItem.name = getString(R.string.no_account);
                    }

                    if (!defaultAccountID.isNull()) {
                        result.accountItem.defaultId = defaultAccountID.asText();
                    }
                } catch (JsonProcessingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (WebConnectionException e) {
                        cancel(true);
                    exception = e;
                } catch (ServerErrorException e) {
                    AlertDialogHelper.showServerErrorDialog(getActivity());
                        cancel(true);
                }
            }

            // Clauses are copied to the result here because onPostExecute runs on the UI thread
            // and reads only the result.
            result.initialWhereAccount = initialWhereAccountClause;
            result.initialWhereComputer = initialWhereComputerClause;

            return result;
        }

        @Override
        protected void onCancelled() {
            // Only connection failures show the snackbar; server errors have already shown their
            // dialog.
            if (exception instanceof WebConnectionException && getActivity() != null) {
                Snackbar.make(getActivity().getWindow().getDecorView().findViewById(android.R.id.content), R.string.offline_mode, Snackbar.LENGTH_SHORT).show();
            }
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(final ResultOfTask result) {
            // Labels go in computer-then-account order, so group 0 is the computer group whenever
            // that section ran.
            List<String> labels = new ArrayList<>();
            if (result.computerItem != null) {
                labels.add(result.computerItem.name);
            }

            if (result.accountItem != null) {
                labels.add(result.accountItem.name);
            }

            String[] dataToDisplay = labels.toArray(new String[0]);

            // Arrays.asList gives a fixed-size list: set (used on child click) works, but add or
            // remove would throw.
            headers = Arrays.asList(dataToDisplay);
            adapter.setHeaders(headers);
            adapter.notifyDataSetChanged();
            // Appends a fixed filter on assigned user or owner and on asset type to the server's
            // computer clause; the '%@' markers are left in the string as they are.
            initialComputerWhere = result.initialWhereComputer + "AND (AssignedUser = '%@' OR T(SPSComputerClassBase).AssignedAccounts.Owner.ID='%@') AND (COALESCE(UsedInTypeSPSAssetTypeMobile, UsedInTypeSPSAssetTypeSIM, UsedInTypeSPSAssetTypeNetworkDevice, UsedInTypeSPSAssetTypeSpecialDevice, UsedInTypeSPSComputerType, UsedInTypeSPSMonitorType, UsedInTypeSPSPrinterType, UsedInTypeSPSAssetTypeGenericPeripheralDevice, UsedInTypeSPSAssetType) IS NOT NULL)";
            initialAccountWhere = result.initialWhereAccount;

            // Picks a default target ID with the account default ahead of the computer one: if
            // both are set, the account ID is used.
            TechnicalTargetItem item = new TechnicalTargetItem();
            if (result.accountItem != null && result.accountItem.defaultId != null) {
                item.setTechnicalTargetId(result.accountItem.defaultId);
            } else if (result.computerItem != null && result.computerItem.defaultId != null) {
                item.setTechnicalTargetId(result.computerItem.defaultId);
            }

            super.onPostExecute(result);
        }

        /**
         * Null until onPostExecute has run.
         */
        public String getInitialComputerWhere() {
            return initialComputerWhere;
        }

        public String getInitialAccountWhere() {
            return initialAccountWhere;
        }

        public int getInstalled() {
            return installed;
        }

        /**
         * Carries the parsed data from doInBackground to onPostExecute.
         */
        public class ResultOfTask {
            ResultItem computerItem;
            ResultItem accountItem;
            List<String> items;
            String initialWhereComputer;
            String initialWhereAccount;
        }

        public class ResultItem {
            String name;
            String WhereClause;
            String defaultId;
            List<String> items;
        }
    }
}
