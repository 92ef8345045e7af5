package pl.dorvovio.matrix.utils;

import android.net.Uri;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;

import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.links.DirectLink;
import pl.dorvovio.matrix.links.DirectLinkFactory;

/**
 * Base fragment that opens a pending direct link whenever it resumes.
 */
public class Matrix42Fragment extends Fragment{
	@Override
	public void onResume(){
		super.onResume();
		checkDirectLink();
	}
	public void checkDirectLink(){
		Uri uri = DataContext.directLink;
		if(uri!=null){
			DirectLinkFactory factory = new DirectLinkFactory();
			DirectLink link = factory.getLink(uri, this.getActivity());
			// The link is cleared only once a handler exists, so unknown links stay pending for
			// later fragments.
			if(link!=null){
				link.init(uri);
				if(!link.dataItemExists()){
					// While the section's data is still to come, the link waits: the section looks again when it has arrived.
					if(isLoading()){
						return;
					}
					Snackbar.make(this.getActivity().getWindow().getDecorView().findViewById(android.R.id.content), "Item not found", Snackbar.LENGTH_SHORT).show();
				}
				// Cleared after handling so the link is not processed again on the next resume.
				DataContext.directLink = null;
			}
		}
	}

	/**
	 * Whether the data that a link is looked for in is still to come (a link not found then waits for it).
	 */
	public boolean isLoading(){
		return false;
	}

	/**
	 * A page of a section has its list: a link that waits for it is looked for again.
	 */
	public static void dataArrived(Fragment page){
		if(page.getParentFragment() instanceof Matrix42Fragment){
			((Matrix42Fragment) page.getParentFragment()).checkDirectLink();
		}
	}
}
