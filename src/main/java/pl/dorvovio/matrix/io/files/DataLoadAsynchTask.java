/*
 * Loads the app's data sections in the background, one after another, and reports each finished
 * section back to the UI thread. onPreExecute first cancels and clears every task registered in
 * DataContext.listOfAsyncTasks. doInBackground then runs loadSection for seven sections in a fixed
 * order. Each section that loads publishes its FragmentContent and section object, so
 * onProgressUpdate can clear that section's loading flag on the main thread. Completion reaches
 * the callback through CallbackAsyncTask.onPostExecute.
 */
package pl.dorvovio.matrix.io.files;

import android.content.Context;
import android.os.AsyncTask;

import pl.dorvovio.matrix.dataManagement.interfaces.SectionSaveable;
import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.io.net.CallbackAsyncTask;
import pl.dorvovio.matrix.view.activities.FragmentContent;

public class DataLoadAsynchTask extends CallbackAsyncTask<Void, Object, Void> {

	private Context context = null;

	public DataLoadAsynchTask(Context context, Callback<Void> callback, ErrorListener<Void> errorListener) {
		super(callback, errorListener);
		this.context = context;
	}

	@Override
	protected Void doInBackground(Void... params) {
		loadSection(DataContext.dashboard, FragmentContent.dashboard);
		loadSection(DataContext.news, FragmentContent.news);
		loadSection(DataContext.serviceDesk, FragmentContent.service_desk);
		loadSection(DataContext.contacts, FragmentContent.address_book);
		loadSection(DataContext.serviceCatalog, FragmentContent.catalog);
		loadSection(DataContext.knowledgeBase, FragmentContent.knowledge);
		loadSection(DataContext.support, FragmentContent.desk);

		return null;
	}

	/**
	 * A section whose loading flag is already set is skipped. Otherwise the flag is set before
	 * load, so another run cannot start the same section, and it stays set until onProgressUpdate
	 * clears it. Progress values are published as [content, section], which is why index 1 is the
	 * section.
	 */
	private void loadSection(SectionSaveable section, FragmentContent content){
		if(!section.isLoadingOnProgress()){
			section.setLoadingOnProgress(true);
			section.load(context);
			publishProgress(content, section);
		}
	}
    
    /*
        The progress values carry the loaded section, which allows
        clearing the progress state of that concrete section
    */
	@Override
	protected void onProgressUpdate(Object... values) {
		   ((SectionSaveable) values[1]).setLoadingOnProgress(false); 
		super.onProgressUpdate(values);
	}
	
	@Override
	protected void onPreExecute() {
		// This runs on the UI thread before doInBackground. Clearing the shared list after
		// cancelling leaves the registry empty for tasks started later.
		for(AsyncTask task : DataContext.listOfAsyncTasks){
			 task.cancel(true);
		}
		DataContext.listOfAsyncTasks.clear();
		super.onPreExecute();
	}
	
	
	
}
