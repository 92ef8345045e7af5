/*
 * Shows the details of one incident. onCreate reads the incident by id from the default Realm
 * through IncidentMapper. onCreateView fills the label and value rows, hides rows depending on
 * whether the incident is open and whether the device is a tablet, and nests a
 * DescriptionPageFragment for the same id. On tablets it also adds a step strip built by
 * getIncidentSteps, the assignee's name and the assignee's photo. The Realm opened in onCreate is
 * closed in onDestroy.
 */
package pl.dorvovio.matrix.view.fragments.support.details_pages;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyravia.m42mobile.R;

import io.realm.Realm;

import pl.dorvovio.matrix.model.supportArea.mapper.IncidentMapper;
import pl.dorvovio.matrix.model.supportArea.realmModel.Incident;
import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.utils.pictureDownloader.PictureDownloader;

public class DetailPageFragment extends Fragment {

  private static final String DETAIL_PAGE = "DETAIL_PAGE";

  private String incidentId;

  /**
   * These display values are filled only in onCreateView, from the mapped model.
   */
  private String title = "";
  private String user = "";
  private String contact = "";
  private String category = "";
  private String reported = "";
  private String status = "";
  private String closed = "";
  private String reason = "";
  private String priority = "";
  private String incidentNumber = "";
  private String assigned = "";
  private Incident model;

  private Realm realm;

  public static DetailPageFragment newInstance(String incidentId) {

    Bundle args = new Bundle();

    args.putSerializable(DETAIL_PAGE, incidentId);

    DetailPageFragment fragment = new DetailPageFragment();
    fragment.setArguments(args);

    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    incidentId = (String) getArguments().getSerializable(DETAIL_PAGE);

    realm = Realm.getDefaultInstance();

    model = IncidentMapper.mapIncident(realm.where(Incident.class).equalTo("objectId", incidentId).findFirst());

  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.support_detail_detail_page, container, false);

    // Example: ticket number 123 and subject "Printer" give "[123] Printer".
    title = "[" + model.getTicketNumber() + "] " + model.getSubject();
    // Because of trim, these name getters must return non-null strings.
    user = model.getUserFullName().trim();
    contact = model.getOwnerFullName().trim();
    category = model.getCategoryName();
    reported = Tools.getDateFromTimeStamp(model.getCreatedDateString());
    status = model.getStateString();
    closed = Tools.getDateFromTimeStamp(model.getClosedDataString());
    reason = model.getReasonString();
    priority = model.getPriorityString();
    assigned = model.getResponsibleUser().trim();


    TextView titleTV = (TextView) view.findViewById(R.id.title);
    titleTV.setText(title);

    TextView userTV = (TextView) view.findViewById(R.id.user_value);
    userTV.setText(user);

    TextView contactTV = (TextView) view.findViewById(R.id.contact_value);
    contactTV.setText(contact);

    TextView categoryTV = (TextView) view.findViewById(R.id.category_value);
    categoryTV.setText(category);

    TextView reportedTV = (TextView) view.findViewById(R.id.reported_value);
    reportedTV.setText(reported);

    TextView priorityTV = (TextView) view.findViewById(R.id.priority_value);
    priorityTV.setText(priority);

    TextView statusTV = (TextView) view.findViewById(R.id.status_value);
    statusTV.setText(status);

    TextView closedTV = (TextView) view.findViewById(R.id.closed_value);
    closedTV.setText(closed);

    TextView reasonTV = (TextView) view.findViewById(R.id.reason_value);
    reasonTV.setText(reason);

    // An open incident hides the closed date and reason rows. A closed incident hides the reported
    // date and status rows instead.
    if (model.isOpen()) {

      TextView closed = (TextView) view.findViewById(R.id.closed);
      closed.setVisibility(View.GONE);

      closedTV.setVisibility(View.GONE);

      TextView reason = (TextView) view.findViewById(R.id.reason);
      reason.setVisibility(View.GONE);

      reasonTV.setVisibility(View.GONE);

    } else {

      TextView reported = (TextView) view.findViewById(R.id.reported);
      reported.setVisibility(View.GONE);

      reportedTV.setVisibility(View.GONE);

      TextView status = (TextView) view.findViewById(R.id.status);
      status.setVisibility(View.GONE);

      statusTV.setVisibility(View.GONE);
    }

    if (Tools.isTablet(getActivity())) {
      RelativeLayout stepsWrapper = (RelativeLayout) view.findViewById(R.id.steps_wrapper);
      stepsWrapper.setVisibility(View.VISIBLE);

      LinearLayout steps = (LinearLayout) view.findViewById(R.id.incident_steps);
      getIncidentSteps(steps, model.getState());

      TextView assignedTV = (TextView) view.findViewById(R.id.assigned_value);
      assignedTV.setText(assigned);

      ImageView contactImage = (ImageView) view.findViewById(R.id.contactImage);

      // With a photo, it loads as a rounded thumbnail, with no_image_available as the fallback.
      // Without one, a default rounded contact image is shown.
      if (model.getResponsibleUserPhoto() != null) {
        new PictureDownloader.Builder(model.getResponsibleUserPhoto(), contactImage, R.drawable.no_image_available).thumb(true).round(true).buildAndStart();
      } else {
        contactImage.setImageResource(R.drawable.contacts_empty_usermale_rounded);
      }
    } else {
      // The priority row is shown only on tablets.
      TextView priority = (TextView) view.findViewById(R.id.priority);
      priority.setVisibility(View.GONE);

      priorityTV.setVisibility(View.GONE);
    }

    // Uses the child fragment manager, so the description fragment is nested within this page and
    // follows its lifecycle.
    android.support.v4.app.FragmentTransaction ft = getChildFragmentManager().beginTransaction();
    DescriptionPageFragment fragment = DescriptionPageFragment.newInstance(incidentId);
    ft.replace(view.findViewById(R.id.description_main_wrapper).getId(), fragment);
    ft.commit();

    return view;
  }

  /**
   * Inflates one step view per name in state_progress_names into the given layout, with an arrow
   * between neighbours. Only the current step keeps its colour.
   */
  private void getIncidentSteps(LinearLayout linearLayout, int state) {
    String[] allStepsNames = getResources().getStringArray(R.array.state_progress_names);
    TypedArray allStepsImages = getResources().obtainTypedArray(R.array.state_progress_images);

    int actualStepNumber;

    // Maps the incident state code to the highlighted step (1-based)
    switch (state) {
      case 200:
        actualStepNumber = 1;
        break;
      case 201:
        actualStepNumber = 2;
        break;
      case 202:
        actualStepNumber = 5;
        break;
      case 203:
        actualStepNumber = 4;
        break;
      case 204:
        actualStepNumber = 6;
        break;
      case 205:
        actualStepNumber = 3;
        break;
      default:
        // Any state code not listed falls back to step 1.
        actualStepNumber = 1;
    }

    // The names array sets the step count. The images array is read at the same index, and
    // getResourceId returns 0 when no entry exists.
    for (int i = 0; i < allStepsNames.length; i++) {
      View step = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.incident_step_item, linearLayout, false);

      LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      // setMargins takes pixel values, so these spacings do not scale with screen density.
      layoutParams.setMargins(16, 4, 16, 4);
      step.setLayoutParams(layoutParams);

      TextView stepName = (TextView) step.findViewById(R.id.name);
      stepName.setText(allStepsNames[i]);

      ImageView stepImage = (ImageView) step.findViewById(R.id.image);
      int bitmapResource = allStepsImages.getResourceId(i, 0);

      // Example: state 202 maps to step 5, so index 4 keeps its colour and every other step is
      // passed to toGrayscale.
      if (i != actualStepNumber - 1) {
        Tools.toGrayscale(stepImage);
      }

      stepImage.setImageResource(bitmapResource);

      linearLayout.addView(step);

      // No arrow follows the last step, so n steps get n−1 arrows.
      if (i < allStepsNames.length - 1) {
        ImageView arrow = new ImageView(getActivity());
        LinearLayout.LayoutParams arrowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        arrowParams.gravity = Gravity.BOTTOM;
        arrow.setLayoutParams(arrowParams);
        arrowParams.setMargins(8, 4, 8, 20);
        arrow.setImageResource(R.drawable.arrow_right_in_circle);

        linearLayout.addView(arrow);
      }
    }

    // The TypedArray is recycled only after the loop, because the loop reads resource ids from it.
    allStepsImages.recycle();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    realm.close();
  }
}
