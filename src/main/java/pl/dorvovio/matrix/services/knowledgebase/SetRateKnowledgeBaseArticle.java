/*
 * Sends a user's rating and comments for an article, then fetches the article again so the detail
 * screen can show its new average. The rating control on the fragment is disabled before the work
 * starts and enabled again in onCancelled. A successful run instead sets
 * DataContext.KNOWLEDGE_CHANGE and hands the average to changeRate as text. While it runs, the
 * task is listed in DataContext.listOfAsyncTasks, and each caught failure cancels it.
 */
package pl.dorvovio.matrix.services.knowledgebase;

import android.os.AsyncTask;
import android.support.design.widget.Snackbar;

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
import pl.dorvovio.matrix.view.fragments.knowledge.KnowledgeBaseArticleDetailFragment;

public class SetRateKnowledgeBaseArticle extends AsyncTask<String, Void, Double>
{
    private KnowledgeBaseArticleDetailFragment articleDetailFragment = null;
    /**
     * Result of the refresh search; only its first entry is read.
     */
    private List<Article> articlse = null;
    private String comments;
    private Article article = null;
    private int rate = 0;
    /**
     * Chooses the message in onCancelled; stays null after an IOException, so no message appears.
     */
    private Exception exception;

    public SetRateKnowledgeBaseArticle(KnowledgeBaseArticleDetailFragment articleDetailFragment, Article article, int rate, String comments)
    {
        this.articleDetailFragment = articleDetailFragment;
        this.article = article;
        this.comments = comments;
        this.rate = rate;
    }

    @Override
    protected void onPreExecute()
    {
        DataContext.listOfAsyncTasks.add(this);
        // Blocks a second rating while this one is in flight.
        articleDetailFragment.allowRate(false);
        super.onPreExecute();
    }

    @Override
    protected Double doInBackground(String... params)
    {
        KnowledgeBaseService service = new KnowledgeBaseService(articleDetailFragment.getActivity());
        try
        {
            // The reply is ignored; only exceptions stop the task, so a null reply still goes on
            // to the refresh.
            service.rateArticle(article, rate, comments);
            // The refresh searches by getArticleId, while the rating body used getObjectId.
            String result = service.getArticle(article.getArticleId());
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
        // No list when the refresh failed
        if (articlse == null || articlse.isEmpty())
            return null;
        // If the search matches several articles, only the first one's average is returned, e.g. a
        // list whose first entry averages 4.5 gives 4.5.
        return articlse.get(0).getRatingAvarage();
    }

    @Override
    protected void onCancelled()
    {
        if (exception instanceof MaintenanceException)
        {
            AlertDialogHelper.showDialog(articleDetailFragment.getActivity());
        }
        if (exception instanceof WebConnectionException)
        {
            Snackbar.make(articleDetailFragment.getActivity().getWindow().getDecorView().findViewById(android.R.id.content), R.string.offline_mode, Snackbar.LENGTH_SHORT).show();
        }
        if (exception instanceof ServerErrorException)
        {
            AlertDialogHelper.showServerErrorDialog(articleDetailFragment.getActivity());
        }
        // Re-enabled even when no message was shown, so the user can try again.
        articleDetailFragment.allowRate(true);
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Double result)
    {
        DataContext.listOfAsyncTasks.remove(DataContext.listOfAsyncTasks.indexOf(this));
        DataContext.KNOWLEDGE_CHANGE = true;
        // Concatenation turns the value into text, so 4.5 becomes "4.5" and a null result from an
        // empty refresh list becomes "null".
        articleDetailFragment.changeRate("" + result);
        super.onPostExecute(result);
    }
}
