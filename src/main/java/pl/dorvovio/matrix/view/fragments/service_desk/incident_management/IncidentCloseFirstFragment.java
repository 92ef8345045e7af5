/*
 * First page of the incident-closing flow: it takes the solution text and leads to the
 * knowledge-base article picker, to the attachments page (only for a single incident) or, once a
 * solution is entered, to the second page. Its state lives in the static fields of
 * IncidentCloseDialogFragment: onPause writes the typed solution there and onResume reads it back,
 * along with any chosen article, so the text survives trips to pages that replace this one. It
 * uses the parent's done button as Next and its back button as Cancel, which dismisses the dialog.
 * When it is detached, it clears the shared choices.
 */
package pl.dorvovio.matrix.view.fragments.service_desk.incident_management;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyravia.m42mobile.R;
import com.rengwuxian.materialedittext.MaterialEditText;

import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.view.fragments.support.AttachmentsFragment;

@SuppressLint("ValidFragment")
public class IncidentCloseFirstFragment extends Fragment {

    private View viewFragment = null;

    private View backButton = null;
    private TextView backButtonTv = null;
    private TextView nextButton = null;
    private TextView copyFromKbTv = null;
    private TextView attachmentTv = null;
    private TextView attachmentTitle = null;

    private LinearLayout copyFromKB = null;
    private LinearLayout attachment = null;

    private MaterialEditText solution = null;
    private View loadingFrame = null;
    /**
     * Filled by the argument constructor; when the empty constructor is used it stays null until
     * onCreate or onResume sets it.
     */
    private String[] incidentsId = null;

    public IncidentCloseFirstFragment() { }

    public IncidentCloseFirstFragment(String[] id) {
        this.incidentsId = id;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system (rotation, process restore) the page takes its incidents from the
        // parent dialog's arguments, until the dialog replaces it with a fresh page.
        if (incidentsId == null) {
            incidentsId = (String[]) getParentFragment().getArguments().getSerializable(IncidentCloseDialogFragment.SUPPORT_MODEL);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewFragment = inflater.inflate(R.layout.service_desk_inc_mgmt_close_first, container, false);
        inflateControls(viewFragment);
        initControls();

        return viewFragment;
    }

    private void inflateControls(View view) {
        // The Next and Cancel controls sit in the parent's view and are shared with the other
        // pages, so their text, colour and listeners are set again each time this page builds its
        // view.
        View parent = getParentFragment().getView();

        nextButton = (TextView) parent.findViewById(R.id.done_button);
        nextButton.setTextColor(Tools.getThemeColor(getContext(), 100));
        backButton = (View) parent.findViewById(R.id.back);
        backButtonTv = (TextView) parent.findViewById(R.id.back_button_text);
        backButtonTv.setText(getResources().getString(R.string.cancel));

        attachmentTv = (TextView) view.findViewById(R.id.attachment_tv);
        attachmentTv.setText(R.string.edit);
        copyFromKbTv = (TextView) view.findViewById(R.id.copy_from_kb_tv);
        copyFromKB = (LinearLayout) view.findViewById(R.id.copy_from_kb);

        attachmentTitle = (TextView) view.findViewById(R.id.attachment_title);
        attachment = (LinearLayout) view.findViewById(R.id.attachment);


        solution = (MaterialEditText) view.findViewById(R.id.comment);
        solution.setPrimaryColor(Tools.getThemeColor(getActivity(), 100));
        Tools.setCursorColor(solution, Tools.getThemeColor(getContext(), 50));

        loadingFrame = (View) view.findViewById(R.id.progress_frame);
        ProgressBar circleProgress = (ProgressBar) view.findViewById(R.id.circle_progress_frame);
        circleProgress.getIndeterminateDrawable().setColorFilter(Tools.getThemeColor(getActivity(), 75), PorterDuff.Mode.SRC_IN);

    }

    private void initControls() {

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                boolean error = false;
                String errorText = "";

                // Only an empty field fails: text of spaces alone passes and is stored as the
                // solution.
                if (solution.getText().toString().isEmpty()) {
                    error = true;
                    errorText += getResources().getString(R.string.please_enter_a_solution);
                } else {
                    IncidentCloseDialogFragment.solution = solution.getText().toString();
                }

                if (error) {
                    Tools.hideKeyboard(getView());
                    Snackbar.make(getView(), errorText, Snackbar.LENGTH_SHORT).show();
                } else {
                    Tools.hideKeyboard(getView());
                    IncidentCloseSecondFragment secondFragment = new IncidentCloseSecondFragment(incidentsId);
                    FragmentManager fm = getParentFragment().getChildFragmentManager();
                    // The pop is queued ahead of the new transaction, so the current top entry is
                    // dropped before the second page is pushed under the name FirstFragment, which
                    // keeps the stack from growing on each pass.
                    fm.popBackStack();
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.setCustomAnimations(R.anim.left_in, R.anim.left_out, R.anim.right_in, R.anim.right_out);
                    ft.replace(android.support.design.R.id.container, secondFragment, "IncidentCloseSecondFragment");
                    ft.addToBackStack("FirstFragment");
                    ft.commit();
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the whole flow by dismissing the parent's dialog, not just this
                // page.
                DialogFragment fragment = (DialogFragment) getParentFragment();
                Dialog dialog = fragment.getDialog();
                dialog.dismiss();
            }
        });


        copyFromKB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The loading frame stays visible when the article list is still null; the picker
                // opens only once DataContext holds the list.
                loadingFrame.setVisibility(View.VISIBLE);
                if (DataContext.knowledgeBase.getArticleList() != null) {
                    loadingFrame.setVisibility(View.GONE);
                    getParentFragment().getChildFragmentManager().popBackStack();
                    FragmentTransaction ft = getParentFragment().getChildFragmentManager().beginTransaction();
                    // The picker receives the cached list; an article it stores in
                    // IncidentCloseDialogFragment.article is shown by onResume when this page
                    // returns.
                    IncidentCloseKBArticleFragment kbArticleFragment = new IncidentCloseKBArticleFragment(DataContext.knowledgeBase.getArticleList());
                    View container = (View) getParentFragment().getView().findViewById(android.support.design.R.id.container);
                    ft.setCustomAnimations(R.anim.left_in, R.anim.left_out, R.anim.right_in, R.anim.right_out);
                    ft.replace(container.getId(), kbArticleFragment, "kbArticle");
                    ft.addToBackStack("ForwardMain");
                    ft.commit();
                }

            }
        });

        // Attachments work only on one incident, since AttachmentsFragment takes a single id; with
        // several ids the row is disabled, greyed and labelled as not supported.
        if (incidentsId.length == 1) {
            attachment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    FragmentTransaction ft = getParentFragment().getChildFragmentManager().beginTransaction();
                    AttachmentsFragment fragment;
                    fragment = new AttachmentsFragment(incidentsId[0], AttachmentsFragment.ViewAs.ServiceDesk_Close);
                    View container = (View) getParentFragment().getView().findViewById(android.support.design.R.id.container);
                    ft.setCustomAnimations(R.anim.left_in, R.anim.left_out, R.anim.right_in, R.anim.right_out);
                    ft.replace(container.getId(), fragment, "Attachment");
                    ft.addToBackStack("FirstFragment");
                    ft.commit();
                }
            });
        } else {
            attachment.setEnabled(false);
            attachmentTitle.setTextColor(getResources().getColor(R.color.m42_light_gray));
            attachmentTv.setTextColor(getResources().getColor(R.color.m42_light_gray));
            attachmentTv.setText(R.string.is_not_supported_in_multiple_selection);
        }


    }


    /**
     * Resets only article, errorType, reason and solution; category, ids, availabilities and the
     * users to inform keep their values.
     */
    public void clearData() {

        IncidentCloseDialogFragment.article = null;
        IncidentCloseDialogFragment.errorType = null;
        IncidentCloseDialogFragment.reason = null;
        IncidentCloseDialogFragment.solution = null;
        copyFromKbTv.setText(getResources().getString(R.string.not_yet_set));
        attachmentTv.setText(getResources().getString(R.string.not_yet_set));
        incidentsId = null;

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Runs once the page is removed from its manager, not when it is only replaced and kept on
        // the back stack, so the shared choices survive trips to other pages.
        clearData();
    }

    @Override
    public void onPause() {
        String text = solution.getText().toString();
        // An empty field is stored as null, the same marker clearData uses for "not set", so
        // onResume shows a blank field.
        IncidentCloseDialogFragment.solution = text.isEmpty() ? null : text;
        super.onPause();
    }

    @Override
    public void onResume() {

        nextButton.setText(getResources().getString(R.string.next));
        nextButton.setEnabled(true);

        // Takes the dialog's current ids, which the reload broadcast may have changed while this
        // page was away.
        if (IncidentCloseDialogFragment.ids != null) {
            incidentsId = IncidentCloseDialogFragment.ids;
        }

        // While an article is set, its subject is shown and its HTML solution, with the markup
        // removed, overwrites the solution field on every resume, replacing anything typed before.
        if (IncidentCloseDialogFragment.article != null) {
            copyFromKbTv.setText(IncidentCloseDialogFragment.article.getSubject());
            IncidentCloseDialogFragment.solution = Html.fromHtml(IncidentCloseDialogFragment.article.getSolution()).toString();
            solution.setText(IncidentCloseDialogFragment.solution);
        } else {
            copyFromKbTv.setText(getResources().getString(R.string.not_yet_set));
        }

        // A null solution clears the field, so text from an earlier closing does not reappear.
        if (IncidentCloseDialogFragment.solution != null) {
            solution.setText(IncidentCloseDialogFragment.solution);
        } else {
            solution.setText("");
        }
        super.onResume();
    }
}
