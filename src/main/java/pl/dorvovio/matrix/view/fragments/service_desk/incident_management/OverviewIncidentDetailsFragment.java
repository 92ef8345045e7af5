/*
 * Shows one incident and the user who reported it, taking the Incident from the host
 * IncidentManagementOverviewDetailsActivity when the view is created. onCreateView inflates the
 * layout, binds every widget in inflate, then fillControls copies the incident's fields into them.
 * refreshIncident swaps the model and runs fillControls again, so the widgets must already be
 * bound. Two "more information" toolbars open and close extra sections by animating the section
 * height through expandSwitcher and slideAnimator, which keep the open state in the switcher
 * icon's tag. The modify and add-journal labels open dialog fragments only when a network check
 * passes, and modifyDisabled gates both modify labels on the incident state.
 */
package pl.dorvovio.matrix.view.fragments.service_desk.incident_management;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyravia.m42mobile.R;

import pl.dorvovio.matrix.model.supportArea.IncidentState;
import pl.dorvovio.matrix.model.supportArea.realmModel.Incident;
import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.utils.pictureDownloader.PictureDownloader;
import pl.dorvovio.matrix.view.activities.service_desk.IncidentManagementOverviewDetailsActivity;
import pl.dorvovio.matrix.view.controls.NetworkConnectionHelper;

@SuppressLint("ValidFragment")
public class OverviewIncidentDetailsFragment extends Fragment {
    /**
     * The incident that fillControls renders; onCreateView takes it from the host activity and
     * refreshIncident replaces it.
     */
    private Incident model;
    /**
     * The root view is kept as a field so the click listeners can hand it to expandSwitcher.
     */
    private View view, incident_moreInformationToolbar, user_moreInformationToolbar;
    private TextView user, statusEmail, phone, reachableAt, reportedAsset, reportedService, affectedAsset, affectedService, accounts, orgUnit, email, location, costCenter,
            summary, status, urgency, priority, impact, category, sla, notifyUserRole, resubmission, quickCall, responsible, reportedPer, reportedOrClosed,
            reportedOrClosedLabel, incident_addJournal, incident_modify, user_modify;
    private ImageView contactImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.service_desk_inc_mgmt_details_user_fragment, container, false);

        // The cast assumes the host is IncidentManagementOverviewDetailsActivity; any other host
        // activity makes this throw ClassCastException.
        model = ((IncidentManagementOverviewDetailsActivity) getActivity()).getModel();

        // Binding must come before fillControls, which dereferences every widget field set here.
        inflate(view);

        fillControls();

        return view;
    }

    private void inflate(View view) {

        user = (TextView) view.findViewById(R.id.user);
        statusEmail = (TextView) view.findViewById(R.id.status_email);
        phone = (TextView) view.findViewById(R.id.phone);
        reachableAt = (TextView) view.findViewById(R.id.reachable_at);
        reportedAsset = (TextView) view.findViewById(R.id.reported_asset);
        reportedService = (TextView) view.findViewById(R.id.reported_service);
        affectedAsset = (TextView) view.findViewById(R.id.affected_asset);
        affectedService = (TextView) view.findViewById(R.id.affected_service);
        accounts = (TextView) view.findViewById(R.id.accounts);
        orgUnit = (TextView) view.findViewById(R.id.org_unit);
        email = (TextView) view.findViewById(R.id.email);
        location = (TextView) view.findViewById(R.id.location);
        costCenter = (TextView) view.findViewById(R.id.cost_center);
        // contactImage is looked up only on tablets and stays null on phones; fillControls touches
        // it only under the same check.
        if (Tools.isTablet(getActivity()))
            contactImage = (ImageView) view.findViewById(R.id.contactImage);
        user_moreInformationToolbar = view.findViewById(R.id.user_more_information);
        user_modify = (TextView) view.findViewById(R.id.user_modify);

        summary = (TextView) view.findViewById(R.id.summary);
        status = (TextView) view.findViewById(R.id.status);
        urgency = (TextView) view.findViewById(R.id.urgency);
        priority = (TextView) view.findViewById(R.id.priority);
        impact = (TextView) view.findViewById(R.id.impact);
        category = (TextView) view.findViewById(R.id.category);
        sla = (TextView) view.findViewById(R.id.sla);
        notifyUserRole = (TextView) view.findViewById(R.id.notify_user_role);
        resubmission = (TextView) view.findViewById(R.id.resubmission);
        quickCall = (TextView) view.findViewById(R.id.quick_call);
        responsible = (TextView) view.findViewById(R.id.responsible);
        reportedPer = (TextView) view.findViewById(R.id.reported_per);
        reportedOrClosed = (TextView) view.findViewById(R.id.reported_or_closed);
        reportedOrClosedLabel = (TextView) view.findViewById(R.id.reported_or_closed_label);
        incident_moreInformationToolbar = view.findViewById(R.id.incident_more_information);
        incident_addJournal = (TextView) view.findViewById(R.id.add_journal);
        incident_modify = (TextView) view.findViewById(R.id.incident_modify);
    }

    private void fillControls() {
        // These fields are trimmed with no null check, so the getters for them must return
        // non-null strings.
        user.setText(model.getUserFullName().trim());
        statusEmail.setText(model.getNotificationModeName().trim());
        phone.setText(model.getPhone().trim());
        reachableAt.setText(model.getReachableAt().trim());
        reportedAsset.setText(model.getAssetName().trim());
        reportedService.setText(model.getServiceName().trim());
        // A null optional field clears the TextView, so on refreshIncident no previous value
        // remains.
        if (null != model.getAffectedAssetName())
            affectedAsset.setText(model.getAffectedAssetName().trim());
        else
            affectedAsset.setText("");
        if (null != model.getAffectedServiceName())
            affectedService.setText(model.getAffectedServiceName().trim());
        else
            affectedService.setText("");
        if (null != model.getAccounts())
            accounts.setText(model.getAccounts().trim());
        else
            accounts.setText("");
        if (null != model.getUserOUName())
            orgUnit.setText(model.getUserOUName().trim());
        else
            orgUnit.setText("");
        // The email is set untrimmed and without the null check that the optional fields around it
        // use.
        email.setText(model.getUserEmail());
        if (null != model.getUserLocationName())
            location.setText(model.getUserLocationName().trim());
        else
            location.setText("");
        if (null != model.getUserCostCenterName())
            costCenter.setText(model.getUserCostCenterName().trim());
        else
            costCenter.setText("");

        if (Tools.isTablet(getActivity())) {
            if (null != model.getUserPhoto()) {
                // The photo is loaded asynchronously into contactImage as a round thumbnail, with
                // no_image_available passed along as the fallback drawable.
                new PictureDownloader.Builder(model.getUserPhoto(),
                        contactImage, R.drawable.no_image_available)
                        .thumb(true).round(true).buildAndStart();
            } else {
                // Without a photo, a rounded default contact icon is shown, centred and scaled
                // down only if it is larger than the view.
                contactImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                contactImage.setImageResource(R.drawable.contacts_empty_usermale_rounded);
            }
        }

        // setOnClickListener replaces any earlier listener, so running fillControls again on
        // refresh does not stack click handlers.
        user_moreInformationToolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expandSwitcher(view, R.id.user_more_information_expand_switcher,
                        R.id.user_extra_details_information_content);
            }
        });

        // setEnabled(false) blocks clicks even if a listener from an earlier enabled fill is still
        // attached.
        if (modifyDisabled()) {
            user_modify.setEnabled(false);
            user_modify.setTextColor(getResources().getColor(R.color.m42_light_gray));
        } else {
            user_modify.setEnabled(true);
            // The enabled colour comes from the same theme lookup as the other active action
            // labels.
            user_modify.setTextColor(Tools.getThemeColor(getActivity(), 100));

            user_modify.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The dialog opens only when checkConnection returns true.
                    if (NetworkConnectionHelper.checkConnection(getActivity(),
                            true)) {
                        FragmentManager fm = getActivity()
                                .getSupportFragmentManager();
                        IncidentModifyUserDataDialogFragment dialogFragment;

                        // The two branches differ only in the tablet flag passed to getInstance.
                        if (Tools.isTablet(getActivity()))
                            dialogFragment = IncidentModifyUserDataDialogFragment.
                                    getInstance(model.getObjectId(), true);
                        else
                            dialogFragment = IncidentModifyUserDataDialogFragment.
                                    getInstance(model.getObjectId(), false);

                        // This tag is the same one used for the incident-data dialog further down.
                        dialogFragment.show(fm, "ModifyIncidentData");
                    }
                }
            });
        }

        summary.setText(model.getSubject().trim());
        status.setText(model.getStateString().trim());
        urgency.setText(model.getUrgencyString().trim());
        priority.setText(model.getPriorityString().trim());
        impact.setText(model.getImpactString().trim());
        category.setText(model.getCategoryName().trim());
        sla.setText(model.getSlaName().trim());
        // parseBoolean returns true only for "true" in any letter case, so null, "1" or "yes" all
        // show No.
        if (Boolean.parseBoolean(model.getNotifyResponsible()))
            notifyUserRole.setText(getResources().getString(R.string.yes));
        else
            notifyUserRole.setText(getResources().getString(R.string.no));
        // "/Date(0)/" marks an unset deadline, so the resubmission field is cleared in that
        // case.
        if (!model.getDeadline().equals("/Date(0)/"))
            resubmission.setText(Tools.getDateFromTimeStamp(model.getDeadline())
                    .trim());
        else
            resubmission.setText("");

        // isEmpty needs a non-null name; an empty name shows the no_quick_call text instead.
        if (!model.getQuickCallName().isEmpty())
            quickCall.setText(model.getQuickCallName().trim());
        else
            quickCall.setText(getResources().getText(R.string.no_quick_call));
        // The responsible user takes priority. If the user is "" and the role is "Support", the
        // field shows "Support".
        if (!model.getResponsibleUser().isEmpty())
            responsible.setText(model.getResponsibleUser());
        else
            responsible.setText(model.getResponsibleRole());
        reportedPer.setText(model.getReportedPerString().trim());
        // An open incident shows its creation date under the layout's own label. A closed one gets
        // the label changed to the closed string and shows the closed date.
        if (model.isOpen()) {
            reportedOrClosed.setText(Tools
                    .getDateFromTimeStamp(model.getCreatedDateString()));
        } else {
            reportedOrClosedLabel.setText(getResources().getString(R.string.closed));
            reportedOrClosed.setText(Tools
                    .getDateFromTimeStamp(model.getClosedDataString()));
        }
        incident_moreInformationToolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expandSwitcher(view, R.id.incident_more_information_expand_switcher,
                        R.id.incident_extra_details_information_content);
            }
        });

        // Adding a journal entry is not gated by modifyDisabled, so this label is styled as active
        // in every state.
        incident_addJournal.setTextColor(Tools.getThemeColor(getActivity(),
                100));
        incident_addJournal.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (NetworkConnectionHelper.checkConnection(getActivity(),
                        true)) {
                    FragmentManager fm = getActivity()
                            .getSupportFragmentManager();
                    IncidentAddJournalDialogFragment addJournalDialogFragment;

                    if (Tools.isTablet(getActivity()))
                        addJournalDialogFragment = IncidentAddJournalDialogFragment.
                                getInstance(model.getObjectId(), true);
                    else
                        addJournalDialogFragment = IncidentAddJournalDialogFragment.
                                getInstance(model.getObjectId(), false);

                    addJournalDialogFragment.show(fm, "addJournalEntry");
                }
            }
        });

        // The same state gate as the user-data label applies, so the two modify labels are always
        // enabled or disabled together.
        if (modifyDisabled()) {
            incident_modify.setEnabled(false);
            incident_modify.setTextColor(getResources().getColor(R.color.m42_light_gray));
        } else {
            incident_modify.setEnabled(true);
            incident_modify.setTextColor(Tools.getThemeColor(getActivity(), 100));

            incident_modify.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (NetworkConnectionHelper.checkConnection(getActivity(),
                            true)) {
                        FragmentManager fm = getActivity()
                                .getSupportFragmentManager();
                        IncidentModifyDataDialogFragment dialogFragment;

                        if (Tools.isTablet(getActivity()))
                            dialogFragment = IncidentModifyDataDialogFragment.getInstance(model.getObjectId(), true);
                        else
                            dialogFragment = IncidentModifyDataDialogFragment.getInstance(model.getObjectId(), false);

                        dialogFragment.show(fm, "ModifyIncidentData");
                    }
                }
            });
        }
    }

    // Modification is only allowed for incidents in states 200, 202 and 203
    private boolean modifyDisabled() {
        // The method starts from disabled and clears the flag only for the three listed states, so
        // any other state value, including an unknown one, disables modification.
        boolean disabled = true;
        if ((model.getState() == IncidentState.ONHOLD.getValue() || model.getState() == IncidentState.NEW.getValue() || model.getState() == IncidentState.INPROGRESS.getValue()))
            disabled = false;
        return disabled;
    }

    /**
     * The switcher's tag holds the state, with 1 meaning expanded. A null tag on the first click
     * counts as 0, so the first click expands. The tag starts as Integer 0 and later holds "0" or
     * "1" strings; parseInt on toString reads both.
     */
    private void expandSwitcher(View root, final int switchButton, final int elementToShowHide) {
        ImageView switcher = (ImageView) root.findViewById(switchButton);
        if (switcher.getTag() == null)
            switcher.setTag(0);
        final int tag = Integer.parseInt(switcher.getTag().toString());
        final View wrapper = root.findViewById(elementToShowHide);
        // h is the content's full height as measured by Tools.getLayoutHeight; it is the target
        // when expanding and the starting point when collapsing.
        final int h = Tools.getLayoutHeight(wrapper);

        if (tag == 1) {
            // Collapsing animates from h down to 0, then sets GONE when the animation ends so the
            // section stops taking layout space.
            ValueAnimator animator = slideAnimator(wrapper, h, 0);
            animator.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    wrapper.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            animator.start();
            // The tag is flipped at once rather than when the animation ends, so a quick second
            // click reads the new state.
            switcher.setTag("0");
            switcher.setImageResource(R.drawable.ic_expand_less_grey);
        } else {
            // The section is made VISIBLE before animating so the height changes are drawn.
            // Starting the height at 0 prevents a flash at full size.
            wrapper.setVisibility(View.VISIBLE);
            ValueAnimator animator = slideAnimator(wrapper, 0, h);
            animator.start();
            switcher.setTag("1");
            switcher.setImageResource(R.drawable.ic_expand_more_grey);
        }
    }

    private ValueAnimator slideAnimator(final View element, int start, int end) {
        ValueAnimator animator = ValueAnimator.ofInt(start, end);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Each frame writes the animated value as a fixed pixel height; with h = 240 the
                // height steps from 0 up to 240. It stays fixed afterwards rather than returning
                // to wrap_content.
                int value = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = element.getLayoutParams();
                layoutParams.height = value;
                element.setLayoutParams(layoutParams);
            }
        });
        return animator;
    }

    /**
     * Call this only after onCreateView, because fillControls writes to the widgets that inflate
     * binds and uses getActivity.
     */
    public void refreshIncident(Incident incident) {
        model = incident;
        fillControls();
    }
}
