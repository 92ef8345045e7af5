/*
 * Fetches knowledge base articles for a search text in the background, parses the JSON reply and
 * replaces the shared article list in DataContext.knowledgeBase with it. Before starting, the task
 * adds itself to DataContext.listOfAsyncTasks and sets the loading flag; a successful run removes
 * it again, saves the list and notifies the UI. Every caught failure cancels the task, so
 * AsyncTask calls onCancelled instead of onPostExecute. There, the exception stored by the
 * background step decides which message is shown.
 */
package pl.dorvovio.matrix.services.knowledgebase;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.design.widget.Snackbar;
import android.view.View;

import com.cyravia.m42mobile.R;

import java.io.IOException;
import java.util.List;

import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.json.KnowledgBaseJsonParser;
import pl.dorvovio.matrix.model.knowledge.Article;
import pl.dorvovio.matrix.services.AlertDialogHelper;
import pl.dorvovio.matrix.services.MaintenanceException;
import pl.dorvovio.matrix.services.ServerErrorException;
import pl.dorvovio.matrix.services.WebConnectionException;
import pl.dorvovio.matrix.view.activities.ActivityMediator;
import pl.dorvovio.matrix.view.controls.ProgressBarHelper;
import pl.dorvovio.matrix.view.fragments.knowledge.KnowledgeBaseArticleListFragment;

public class GetKnowledgeBaseArticle extends AsyncTask<String, Void, List<Article>>
{
    /**
     * Set only by the fragment constructor; stays null when the task is built from an Activity.
     */
    private KnowledgeBaseArticleListFragment fragment;
    private Activity activity;
    /**
     * Parsed result; stays null when the background step fails.
     */
    private List<Article> articlse = null;
    /**
     * Read by onCancelled to choose the message; an IOException leaves it null, so no message is
     * shown.
     */
    private Exception exception;

    public GetKnowledgeBaseArticle(Activity activity)
    {
        this.activity = activity;
    }

    public GetKnowledgeBaseArticle(KnowledgeBaseArticleListFragment fragment)
    {
        this.fragment = fragment;
        activity = fragment.getActivity();
    }

    @Override
    protected void onPreExecute()
    {
        DataContext.listOfAsyncTasks.add(this);
        DataContext.knowledgeBase.setLoadingOnProgress(true);
        super.onPreExecute();
    }

    @Override
    protected List<Article> doInBackground(String... params)
    {
        KnowledgeBaseService service = new KnowledgeBaseService(activity);
        try
        {
            String result = service.getArticle(params[0]);
            // Checked before parsing, so a maintenance reply takes the MaintenanceException path
            // below instead of being parsed as a list.
            MaintenanceException.isMaintenanceMode(result);
            KnowledgBaseJsonParser parser = new KnowledgBaseJsonParser();
            articlse = parser.parseList(result);
        } catch (IOException e)
        {
            cancel(true);
        } catch (MaintenanceException e)
        {
            cancel(true);
            exception = e;
        } catch (WebConnectionException e)
        {
            cancel(true);
            exception = e;
        } catch (ServerErrorException e)
        {
            exception = e;
            cancel(true);
        }
        // May be null after a failure, but cancel(true) makes AsyncTask skip onPostExecute, so the
        // null never reaches addAll.
        return articlse;
    }

    @Override
    protected void onCancelled()
    {
        if (exception instanceof MaintenanceException)
        {
            // The maintenance dialog and the snackbar use the mediator's current activity, while
            // the server error dialog uses the stored one.
            AlertDialogHelper.showDialog(ActivityMediator.getInstance().getActivity());
        }
        if (exception instanceof WebConnectionException)
        {
            Snackbar.make(ActivityMediator.getInstance().getActivity().getWindow().getDecorView().findViewById(android.R.id.content), R.string.offline_mode, Snackbar.LENGTH_SHORT).show();
        }
        if (exception instanceof ServerErrorException)
        {
            AlertDialogHelper.showServerErrorDialog(activity);
        }
        // Cleared on every cancellation so the UI does not stay in the loading state.
        DataContext.knowledgeBase.setLoadingOnProgress(false);
        ProgressBarHelper.setProgressVisibility(ActivityMediator.getInstance().getActivity(), R.id.progress, View.INVISIBLE);
        if (activity != null)
        {
            // Listeners for this action reload the list; after a cancellation they see the
            // previous, unchanged contents.
            Intent i = new Intent("downloadKnowledgeBaseList");
            activity.sendBroadcast(i);
        } else
        {
            fragment.redrawList(activity);
        }
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(List<pl.dorvovio.matrix.model.knowledge.Article> result)
    {
        DataContext.listOfAsyncTasks.remove(DataContext.listOfAsyncTasks.indexOf(this));
        // Clear followed by addAll replaces the whole cached list rather than merging with it.
        DataContext.knowledgeBase.getArticleList().clear();
        DataContext.knowledgeBase.getArticleList().addAll(result);
        // Saving needs a Context; with the fragment constructor, the fragment's current activity
        // is used.
        if (activity != null)
        {
            DataContext.knowledgeBase.save(activity);
        } else
        {
            DataContext.knowledgeBase.save(fragment.getActivity());
        }
        DataContext.knowledgeBase.setLoadingOnProgress(false);
        if (activity != null)
        {
            Intent i = new Intent("downloadKnowledgeBaseList");
            activity.sendBroadcast(i);
        } else
        {
            fragment.redrawList(activity);
        }
        super.onPostExecute(result);
    }
}
