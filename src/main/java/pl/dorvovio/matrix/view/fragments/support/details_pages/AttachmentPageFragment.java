/*
 * Shows the attachments of one incident by embedding an AttachmentsFragment in this page.
 * newInstance puts the incident id in the arguments. onCreate opens the default Realm and maps the
 * matching incident through IncidentMapper. onCreateView then picks the attachments view mode from
 * the incident's state and owner. onDestroy closes the Realm opened in onCreate.
 */
package pl.dorvovio.matrix.view.fragments.support.details_pages;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyravia.m42mobile.R;

import io.realm.Realm;

import pl.dorvovio.matrix.dataManagement.accountManagement.AccountsService;
import pl.dorvovio.matrix.model.supportArea.mapper.IncidentMapper;
import pl.dorvovio.matrix.model.supportArea.realmModel.Incident;
import pl.dorvovio.matrix.view.fragments.support.AttachmentsFragment;

public class AttachmentPageFragment extends Fragment {

  private static final String ATTACHMENT_PAGE = "ATTACHMENT_PAGE";
  /**
   * Static, so it is shared by every instance and holds the id from whichever page ran onCreate
   * last. onCreateView reads its own id from the arguments.
   */
  public static String incidentId;

  private Incident incident;

  private Realm realm;

  public static AttachmentPageFragment newInstance(String incident) {

    Bundle args = new Bundle();

    args.putSerializable(ATTACHMENT_PAGE, incident);

    AttachmentPageFragment fragment = new AttachmentPageFragment();
    fragment.setArguments(args);

    return fragment;
  }


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    incidentId = (String) getArguments().getSerializable(ATTACHMENT_PAGE);

    realm = Realm.getDefaultInstance();

    // Reads the first incident whose objectId matches. The Realm instance opened here is
    // closed in onDestroy.
    incident = IncidentMapper.mapIncident(realm.where(Incident.class).equalTo("objectId", incidentId).findFirst());
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.support_detail_attachments_page, container, false);
    String incidentId = (String) getArguments().getSerializable(ATTACHMENT_PAGE);

    // The transaction uses this fragment's own fragment manager, not its child manager. The
    // replaced container's id comes from this page's inflated layout.
    FragmentManager fm = getFragmentManager();
    FragmentTransaction ft = fm.beginTransaction();
    AttachmentsFragment attachmentsFragment = null;

    // SupportOpen is chosen only when the incident is open and the current user's id equals the
    // incident's user. An open incident of another user, or any closed one, gets SupportClosed.
    if (incident.isOpen()) {
      if (incident.isOpen() && !(AccountsService.setCurrentUser()).getUserId().equals(incident.getUser())) {
        attachmentsFragment = new AttachmentsFragment(getActivity(), incidentId, AttachmentsFragment.ViewAs.SupportClosed, true);
      } else {
        attachmentsFragment = new AttachmentsFragment(getActivity(), incidentId, AttachmentsFragment.ViewAs.SupportOpen, true);
      }
    } else {
      attachmentsFragment = new AttachmentsFragment(getActivity(), incidentId, AttachmentsFragment.ViewAs.SupportClosed, true);
    }

    View cont = view.findViewById(android.support.design.R.id.container);
    ft.setCustomAnimations(R.anim.left_in, R.anim.left_out, R.anim.right_in, R.anim.right_out);
    ft.replace(cont.getId(), attachmentsFragment, "AttachmentPageFragment");
    ft.commit();

    return view;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    realm.close();
  }
}
