package pl.dorvovio.matrix.view.fragments.support;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.cyravia.m42mobile.R;
import com.cyravia.m42mobile.next.Manifest;
import com.cyravia.mcm.controls.matierialdialogs.MaterialDialog;
import com.cyravia.mcm.controls.matierialdialogs.MaterialDialogCompat;

import io.realm.Realm;

import pl.dorvovio.matrix.dataManagement.accountManagement.AccountsService;
import pl.dorvovio.matrix.model.supportArea.mapper.IncidentMapper;
import pl.dorvovio.matrix.model.supportArea.realmModel.Incident;
import pl.dorvovio.matrix.services.support.GetIncidentById;
import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.view.activities.support.SupportDetailActivity;
import pl.dorvovio.matrix.view.adapters.SupportDetailPagerAdapter;
import pl.dorvovio.matrix.view.controls.NetworkConnectionHelper;
import pl.dorvovio.matrix.view.controls.SlidingTabLayout;

/**
 * One support ticket in three tabs (details, attachments, journal) with the actions its owner may
 * take: rate and reopen a closed ticket, withdraw an open one. Commenting is the journal page's
 * button. The ticket is re-read whenever one of those actions reports back.
 */
public class SupportDetailFragment extends Fragment {

    public static final int PAGE_DETAILS = 0;
    public static final int PAGE_ATTACHMENTS = 1;

    /**
     * Tag under which AttachmentPageFragment adds its AttachmentsFragment to this fragment's
     * child manager.
     */
    private static final String ATTACHMENTS_TAG = "AttachmentPageFragment";

    private static final String DOWNLOAD_ELEMENT = "downloadElement";
    private static final String DOWNLOAD_ELEMENT_ID = "downloadElementId";
    private static final String REFRESH_COMPLETED = "REFRESH_ONCE_INCIDENT_COMPLETED";

    /**
     * The page shown; SupportDetailActivity reads it on back to check unsaved attachments.
     */
    public int currentPage = PAGE_DETAILS;

    /**
     * True once the last checkAttachmentIsSaved call has nothing left to ask the user.
     */
    public boolean checkAttachmentIsSavedResultComplete = true;

    private String incidentId = null;
    private Incident incident = null;
    private boolean rateHidden = false;

    private ViewPager pager = null;
    private SlidingTabLayout tabs = null;
    private Button rateButton = null;
    private Button reopenButton = null;
    private Button withdrawButton = null;
    private BroadcastReceiver receiver = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        incidentId = (String) getArguments().getSerializable(SupportDetailActivity.MODEL_ITEM);
        loadIncident();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.support_detail_fragment, container, false);

        rateButton = (Button) view.findViewById(R.id.support_rate);
        reopenButton = (Button) view.findViewById(R.id.support_reopen);
        withdrawButton = (Button) view.findViewById(R.id.support_withdraw);

        if (incident == null) {
            // The ticket is no longer stored (e.g. removed by a refresh); there is nothing to show.
            getActivity().finish();
            return view;
        }

        String[] titles = new String[]{
                getString(R.string.details_tab),
                getString(R.string.sup_attachments),
                getString(R.string.sup_journal_tab)};

        pager = (ViewPager) view.findViewById(R.id.viewpager);
        pager.setAdapter(new SupportDetailPagerAdapter(getChildFragmentManager(), getActivity(), incidentId, titles));
        pager.setOffscreenPageLimit(titles.length - 1);

        tabs = (SlidingTabLayout) view.findViewById(R.id.sliding_tabs);
        tabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return Tools.getThemeColor(getActivity(), 100);
            }
        });
        tabs.setDistributeEvenly(true);
        tabs.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                int previous = currentPage;
                currentPage = position;
                // Leaving the attachments page asks about changes not yet sent to the server.
                if (previous == PAGE_ATTACHMENTS && position != PAGE_ATTACHMENTS) {
                    checkAttachmentIsSaved(false);
                }
            }
        });
        tabs.setViewPager(pager);

        initActions();
        updateActions();
        registerReceiver();
        return view;
    }

    private void loadIncident() {
        Realm realm = Realm.getDefaultInstance();
        incident = IncidentMapper.mapIncident(realm.where(Incident.class).equalTo("objectId", incidentId).findFirst());
        realm.close();
    }

    private void initActions() {
        final int theme = com.cyravia.mcm.R.style.MyDialogTheme;
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkConnectionHelper.checkConnection(getActivity(), true)) {
                    SupportRateDialog dialog = new SupportRateDialog(getActivity(), SupportDetailFragment.this, R.layout.support_rate_dialog, incident, theme);
                    dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    dialog.show();
                }
            }
        });
        reopenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkConnectionHelper.checkConnection(getActivity(), true)) {
                    SupportReopenDialog dialog = new SupportReopenDialog(getActivity(), R.layout.support_reopen_dialog, incidentId, theme);
                    dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    dialog.show();
                }
            }
        });
        withdrawButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkConnectionHelper.checkConnection(getActivity(), true)) {
                    SupportWithdrawDialog dialog = new SupportWithdrawDialog(getActivity(), R.layout.support_withdraw_dialog, incidentId, theme);
                    dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    dialog.show();
                }
            }
        });
    }

    /**
     * Only the ticket's own user acts on it: an open ticket can be withdrawn, a closed one
     * reopened, and rated while the server still allows it.
     */
    private void updateActions() {
        if (incident == null || rateButton == null) {
            return;
        }
        boolean own = AccountsService.setCurrentUser().getUserId().equals(incident.getUser());
        boolean open = incident.isOpen();

        withdrawButton.setVisibility(own && open ? View.VISIBLE : View.GONE);
        reopenButton.setVisibility(own && !open ? View.VISIBLE : View.GONE);
        rateButton.setVisibility(own && !open && incident.isAllowRate() && !rateHidden ? View.VISIBLE : View.GONE);
    }

    /**
     * Called by SupportRateDialog once the rating was sent; a ticket is rated once.
     */
    public void hideRate() {
        rateHidden = true;
        if (rateButton != null) {
            rateButton.setVisibility(View.GONE);
        }
    }

    /**
     * Asks whether changed attachments should be saved before the attachments page is left. When
     * close is true the activity is closed once the user has answered. The answer comes later, so
     * checkAttachmentIsSavedResultComplete stays false until then and the activity keeps back
     * pressed on hold.
     */
    public void checkAttachmentIsSaved(final boolean close) {
        final AttachmentsFragment attachments = (AttachmentsFragment) getChildFragmentManager().findFragmentByTag(ATTACHMENTS_TAG);
        if (attachments == null || !attachments.hasUnsavedChanges()) {
            checkAttachmentIsSavedResultComplete = true;
            return;
        }
        checkAttachmentIsSavedResultComplete = false;

        MaterialDialogCompat.Builder builder = new MaterialDialogCompat.Builder(getActivity());
        builder.setTitle(R.string.sup_save_attachments);
        builder.setMessage(R.string.sup_unsaved_attachments);
        builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                attachments.saveChanges();
                finishAttachmentCheck(close);
            }
        });
        builder.setNegativeButton(R.string.sup_discard, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                attachments.discardChanges();
                finishAttachmentCheck(close);
            }
        });
        MaterialDialog dialog = builder.show();
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Dismissing the question keeps the changes and stays on the screen.
                finishAttachmentCheck(false);
            }
        });
    }

    private void finishAttachmentCheck(boolean close) {
        checkAttachmentIsSavedResultComplete = true;
        if (getActivity() instanceof SupportDetailActivity) {
            SupportDetailActivity activity = (SupportDetailActivity) getActivity();
            activity.closeActivity = true;
            if (close) {
                activity.onBackPressed();
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The mail item is handled by SupportDetailActivity.
        inflater.inflate(R.menu.support_detail_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(DOWNLOAD_ELEMENT);
        filter.addAction(SupportOpenIncidentFragment.DOWNLOAD_LIST);
        filter.addAction(SupportOpenIncidentFragment.DOWNLOAD_FINISHED);
        filter.addAction(REFRESH_COMPLETED);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (DOWNLOAD_ELEMENT.equals(action)) {
                    // Rated, commented or withdrawn: fetch this ticket again.
                    if (incidentId.equals(intent.getStringExtra(DOWNLOAD_ELEMENT_ID))) {
                        refreshFromServer();
                    }
                } else if (SupportOpenIncidentFragment.DOWNLOAD_LIST.equals(action)) {
                    // Reopened: the lists reload, and so does this ticket.
                    refreshFromServer();
                } else {
                    // A list download or this ticket's download has finished: show what is
                    // stored now.
                    loadIncident();
                    updateActions();
                }
            }
        };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(receiver, filter, Manifest.permission.DYNAMIC_RECEIVER_NOT_EXPORTED, null);
        }
    }

    private void refreshFromServer() {
        if (getActivity() != null && NetworkConnectionHelper.checkConnection(getActivity(), false)) {
            GetIncidentById task = new GetIncidentById(getActivity(), incidentId, true);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public void onDestroyView() {
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
            receiver = null;
        }
        super.onDestroyView();
    }
}
