/*
 * Loads the accounts or computers a service can target and fills one group of an expandable picker
 * list with them. onPreExecute shows a tinted spinner. doInBackground puts the current user's id
 * into the computer query, picks the account or computer query from targetType and index, fetches
 * it through TargetServiceClient and parses it behind a leading placeholder entry. onPostExecute
 * writes the result into the adapter group at index and expands it. Failures cancel the task, so
 * onCancelled hides the spinner and may show a maintenance dialog or an offline snackbar.
 */
package pl.dorvovio.matrix.services.catalog.shoppingcart;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;

import com.cyravia.m42mobile.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.codehaus.jackson.JsonProcessingException;

import pl.dorvovio.matrix.dataManagement.accountManagement.AccountsService;
import pl.dorvovio.matrix.json.service_catalog.TechnicalTargetJsonParser;
import pl.dorvovio.matrix.model.catalog.TechnicalTargetItem;
import pl.dorvovio.matrix.services.AlertDialogHelper;
import pl.dorvovio.matrix.services.MaintenanceException;
import pl.dorvovio.matrix.services.ServerErrorException;
import pl.dorvovio.matrix.services.WebConnectionException;
import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.view.activities.ActivityMediator;
import pl.dorvovio.matrix.view.adapters.TechnicalTargetExpandableAdapter;

/**
 * Params are where clauses, params[0] for computers and params[1] for accounts, so callers must
 * pass two entries whenever the account branch can run.
 */
public class GetAvailableItemsTask extends AsyncTask<String, Void, TechnicalTargetItem[]> {
    /**
     * targetType is matched against these: 10 loads accounts and 20 loads computers. With 30,
     * group 1 takes accounts and group 0 takes computers. Any other value loads nothing and yields
     * an empty array.
     */
    public static int SVCServicePickupTargetTypeADAccount = 10;
    public static int SVCServicePickupTargetTypeComputer = 20;
    public static int SVCServicePickupTargetTypeADAccountOrComputer = 30;
    private Context context;
    /**
     * Holds the failure that onCancelled reports. Only MaintenanceException and
     * WebConnectionException lead to a message there, and an IOException just hides the spinner.
     */
    private Exception exception;
    private View view = null;
    private ProgressBar progressBar = null;
    private View selectWindow = null;
    private ExpandableListView targetsListView = null;
    private int targetType = 0;
    /**
     * Position of the adapter group that receives the result. With targetType 30 it also picks
     * accounts or computers.
     */
    private int index = 0;
    private int installed = 0;
    private TechnicalTargetExpandableAdapter adapter;

    public GetAvailableItemsTask(Context context, TechnicalTargetExpandableAdapter adapter, ExpandableListView targetsListView,
                                 View view, int targetType, int index, int installed) {
        this.view = view;
        this.context = context;
        this.targetType = targetType;
        this.adapter = adapter;
        this.targetsListView = targetsListView;
        this.index = index;
        this.installed = installed;
        // The given view must contain a progress bar under R.id.progress, because later steps use
        // it without a null check.
        this.progressBar = (ProgressBar) view.findViewById(R.id.progress);
    }

    @Override
    protected void onPreExecute() {
        progressBar.setVisibility(View.VISIBLE);
        progressBar.getIndeterminateDrawable().setColorFilter(Tools.getThemeColor(context, 100), PorterDuff.Mode.MULTIPLY);
        super.onPreExecute();
    }

    @Override
    protected TechnicalTargetItem[] doInBackground(String... params) {
        TargetServiceClient client = new TargetServiceClient(context);
        List<TechnicalTargetItem> tempList = new ArrayList<TechnicalTargetItem>();

        // Replaces every %@ in params[0] with the current user's id, but only when a user with an
        // id exists. For example, "Owner='%@'" with id 7 becomes "Owner='7'". params[1] is not
        // substituted.
        if ((params != null) && (params[0] != null) && (AccountsService.getCurrentUser() != null) && (AccountsService.getCurrentUser().getUserId() != null))
            params[0] = params[0].replaceAll("%@", AccountsService.getCurrentUser().getUserId());
        // Account branch, taken for targetType 10 or for 30 with index 1. It fetches only when
        // params[1] is non-null, and otherwise tempList stays empty.
        if ((targetType == SVCServicePickupTargetTypeADAccount) || ((targetType == SVCServicePickupTargetTypeADAccountOrComputer) && (index == 1))) {
            try {
                String json = null;
                if ((params != null) && (params[1] != null)) {
                    json = client.getAvailableAccounts(params[1]);
                    MaintenanceException.isMaintenanceMode(json);
                    TechnicalTargetJsonParser parser = new TechnicalTargetJsonParser();
                    TechnicalTargetItem empty = new TechnicalTargetItem();
                    empty.setDisplatName(context.getString(R.string.no_account));
                    // The placeholder is added before parsing. If parseList throws
                    // JsonProcessingException, the result holds just this entry and the task still
                    // completes normally.
                    tempList.add(empty);
                    tempList.addAll(parser.parseList(json));
                }
            } catch (JsonProcessingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                this.exception = e;
                // cancel(true) makes AsyncTask call onCancelled instead of onPostExecute, but
                // doInBackground still runs to the end and its return value is discarded.
                this.cancel(true);
            } catch (MaintenanceException e) {
                this.cancel(true);
                exception = e;
            } catch (WebConnectionException e) {
                this.cancel(true);
                exception = e;
            } catch (ServerErrorException e) {
                // Server errors cancel without recording the exception, so onCancelled only hides
                // the spinner.
                this.cancel(true);
                e.printStackTrace();
            }

        } else if ((targetType == SVCServicePickupTargetTypeComputer) || ((targetType == SVCServicePickupTargetTypeADAccountOrComputer) && (index == 0))) {
            // Computer branch, taken for targetType 20 or for 30 with index 0. It reads params[0]
            // without a null check and uses the same placeholder-first order.
            try {
                String resultJSONComputerItems = client.getAvailableComputers(params[0]);
                MaintenanceException.isMaintenanceMode(resultJSONComputerItems);
                TechnicalTargetJsonParser parser = new TechnicalTargetJsonParser();
                TechnicalTargetItem empty = new TechnicalTargetItem();
                empty.setDisplatName(context.getString(R.string.without_computer));
                tempList.add(empty);
                tempList.addAll(parser.parseList(resultJSONComputerItems));
            } catch (JsonProcessingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                this.cancel(true);
                this.exception = e;
            } catch (MaintenanceException e) {
                cancel(true);
                exception = e;
            } catch (WebConnectionException e) {
                this.cancel(true);
                this.exception = e;
            } catch (ServerErrorException e) {
                this.cancel(true);
                e.printStackTrace();
            }


        }

        // Drops each entry whose display name is empty, whichever branch ran.
        TechnicalTargetItem[] items = tempList.toArray(new TechnicalTargetItem[0]);
        List<TechnicalTargetItem> filtredItems = new ArrayList<TechnicalTargetItem>();
        for (TechnicalTargetItem technicalTargetItem : items) {
            if (!technicalTargetItem.getDisplatName().isEmpty())
                filtredItems.add(technicalTargetItem);
        }
        return filtredItems.toArray(new TechnicalTargetItem[0]);
    }

    @Override
    protected void onCancelled() {
        progressBar.setVisibility(View.INVISIBLE);
        if (exception instanceof MaintenanceException) {
            AlertDialogHelper.showDialog(ActivityMediator.getInstance().getActivity());
        }
        if (exception instanceof WebConnectionException) {
            Snackbar.make(ActivityMediator.getInstance().getActivity().getWindow().getDecorView().findViewById(android.R.id.content),
                    R.string.offline_mode, Snackbar.LENGTH_SHORT).show();
        }
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(TechnicalTargetItem[] result) {
        // With installed == 1, computer targets and an empty result, only an "already added"
        // snackbar is shown and the adapter is left unchanged. view.getContext() must be an
        // Activity for the cast.
        if ((installed == 1) && (targetType == SVCServicePickupTargetTypeComputer) && (result.length == 0)) {
            Snackbar.make(((Activity) view.getContext()).getWindow().getDecorView().findViewById(android.R.id.content),
                    R.string.service_alredy_added, Snackbar.LENGTH_LONG).show();
            super.onPostExecute(result);
        } else {
            progressBar.setVisibility(View.INVISIBLE);
            // Replaces the list at position index, so the adapter's outer list must already hold
            // an entry there and support set. Arrays.asList wraps result as a fixed-size list.
            List<List<TechnicalTargetItem>> avaible = adapter.getAvaibleTargets();
            avaible.set(index, Arrays.asList(result));
            adapter.setAvaibleTargets(avaible);
            adapter.notifyDataSetChanged();
            targetsListView.expandGroup(index, true);
            super.onPostExecute(result);
        }
    }

    /**
     * Has to be called before execute to affect onPostExecute; replaces the value given to the constructor.
     */
    public void setInstalled(int installed) {
        this.installed = installed;
    }
}
