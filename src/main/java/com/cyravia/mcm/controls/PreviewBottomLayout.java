/*
 * Builds a preview of one item and shows it in the bottom sheet shared through
 * DocumentsBaseFragment, keeping the most recently created preview in a static field. The
 * constructor puts a touch listener and a state listener on that shared sheet. It then opens a
 * Realm, inflates the preview layout and gives the view to a PreviewFragmentPresenter, whose
 * onDismiss callback closes the sheet. The touch listener lets a downward drag from the top of the
 * content push the sheet down and close it. The state listener hides the action bar on phones
 * while expanded, and releases the presenter and Realm once this sheet hides.
 */
package com.cyravia.mcm.controls;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.cyravia.mcm.R;
import com.cyravia.mcm.fragments.DirectoryFragment;
import com.cyravia.mcm.fragments.DocumentsBaseFragment;
import com.cyravia.mcm.fragments.FavouritesFragment;
import com.cyravia.mcm.fragments.LocalFilesFragment;
import com.cyravia.mcm.fragments.RecentFragment;
import com.cyravia.mcm.fragments.SourcesFragment;
import com.cyravia.mcm.presenters.PreviewFragmentPresenter;
import com.cyravia.mcm.utils.Tools;
import com.cyravia.mcm.utils.realm.RealmConfig;
import com.brivivel.android.lib.common.utils.Log_OC;

import io.realm.Realm;

public class PreviewBottomLayout implements PreviewFragmentPresenter.PresenterListener {

    /**
     * Set by each newInstance call and returned by getInstance; null until the first call.
     * Replacing it does not unregister the older instance's listeners on the shared sheet.
     */
    private static PreviewBottomLayout instance = null;
    private PreviewFragmentPresenter presenter;
    private final Activity activity;
    private final DocumentsBaseFragment documentsBaseFragment;
    /**
     * Drag length in MotionEvent pixels. A shorter drag only offsets the sheet, and a release at
     * or past it dismisses.
     */
    private final int MIN_SWIPE_DISTANCE_TO_DISMISS = 64;
    /**
     * Y of the last ACTION_DOWN seen while the sheet sat at the top; ACTION_UP resets it to 0.
     */
    private float scrollStartY;
    private boolean scrollDown;
    private String fragmentType = null;
    private float moveDistance;
    /**
     * Becomes true on EXPANDED, so a later PEEKED closes the sheet instead of leaving it peeking.
     */
    private boolean canAutoDismiss;
    private Realm realm;
    public View view;

    /**
     * Set after the one automatic expand, so it happens at most once per instance; nothing resets
     * it.
     */
    private boolean isExpanded = false;
    /** Whether this instance's sheet is the one showing (the shared bottom sheet tells every listener of every sheet). */
    private boolean shown;

    /**
     * The fragment must already have an activity, because setup inflates with it and the state
     * listener casts it to AppCompatActivity. The listeners read view and presenter only when
     * events arrive, after setup has set both.
     */
    private PreviewBottomLayout(String itemId, String fragmentType) {
        documentsBaseFragment = DocumentsBaseFragment.getInstance();
        activity = documentsBaseFragment.getActivity();
        this.fragmentType = fragmentType;
        setupScrollListener();
        setup(itemId);
    }

    private PreviewBottomLayout(String itemId) {
        this(itemId, null);
    }

    /**
     * fragmentType is null when the one-argument constructor was used.
     */
    private void setupPresenter(String itemId) {
        presenter = new PreviewFragmentPresenter(activity, view, itemId, fragmentType);
        presenter.setListener(this);
    }

    private void setupScrollListener() {
        documentsBaseFragment.bottomSheet.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                BottomSheetLayout view = (BottomSheetLayout) v;
                if (view.getSheetView() != null) {
                    // Start and direction are recorded only while the sheet is not offset.
                    // Example: down at 100, move to 140 gives scrollDown true and moveDistance 40.
                    if (view.getSheetView().getY() == 0) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            scrollStartY = event.getY();
                        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                            scrollDown = scrollStartY < event.getY();
                            moveDistance = Math.abs(scrollStartY - event.getY());
                        }
                    }
                    // scrollStartY of 0 means no gesture is being tracked, because ACTION_UP
                    // resets it to 0. Releasing after a drag of 64 or more dismisses the sheet
                    // only if the sheet had begun to follow the finger.
                    if (scrollStartY > 0 && moveDistance > 0) {
                        if (event.getAction() == MotionEvent.ACTION_MOVE) {
                            if (scrollDown) {
                                moveDistance = Math.abs(scrollStartY - event.getY());
                                // The sheet moves only while the presenter's parallax content is
                                // scrolled to its top and the drag is under 64. Continuing the
                                // example: at 140 the sheet is set to y 40 and the event is
                                // consumed. At 180 the distance is 80, so the sheet stays at 40
                                // and the event passes on.
                                if (presenter.getParallax().getScrollY() == 0 && moveDistance < MIN_SWIPE_DISTANCE_TO_DISMISS) {
                                    view.getSheetView().setY(moveDistance);
                                    return true;
                                }
                            }
                        } else if (event.getAction() == MotionEvent.ACTION_UP) {
                            scrollStartY = 0;
                            scrollDown = false;
                            // Releasing at 80 with the sheet at 40 dismisses, and releasing at 40
                            // snaps it back to 0.
                            if (moveDistance < MIN_SWIPE_DISTANCE_TO_DISMISS || view.getSheetView().getY() == 0) {
                                view.getSheetView().setY(0);
                            } else {
                                dismiss();
                            }
                        }
                    }
                }
                // Returning false leaves the event to BottomSheetLayout's own handling.
                return false;
            }
        });

        documentsBaseFragment.bottomSheet.addOnSheetStateChangeListener(new BottomSheetLayout.OnSheetStateChangeListener() {
            @Override
            public void onSheetStateChanged(BottomSheetLayout.State state) {
                // The listeners of other sheets stay registered: each follows its own sheet only,
                // or one would dismiss this sheet as it peeks, or clear it as another one hides.
                if (state == BottomSheetLayout.State.HIDDEN ? !shown : documentsBaseFragment.bottomSheet.getSheetView() != view) return;
                // Updated before the branches, so the later HIDDEN event of this sheet passes the
                // check above.
                shown = state != BottomSheetLayout.State.HIDDEN;

                ActionBar supportActionBar = ((AppCompatActivity)activity).getSupportActionBar();
                if (state == BottomSheetLayout.State.EXPANDED) {
                    Log_OC.i("stan","EXPANDED");
                    canAutoDismiss = true;
                    if(!Tools.isTablet(activity) && supportActionBar != null) {
                        supportActionBar.hide();
                    }
                }
                if (state == BottomSheetLayout.State.PEEKED) {
                    Log_OC.i("stan","PEEKED");
                    // The first peek expands at once when the first child fragment is one of these
                    // three. It expects at least one child fragment, and it clears canAutoDismiss
                    // so this peek does not also close the sheet.
                    if(!isExpanded) {
                        Fragment mainFragment = documentsBaseFragment.getChildFragmentManager().getFragments().get(0);
                        if(mainFragment instanceof FavouritesFragment || mainFragment instanceof LocalFilesFragment || mainFragment instanceof RecentFragment) {
                            Log_OC.i("stan","rozwiniety na start");
                            expand();
                            isExpanded = true;
                            canAutoDismiss = false;
                        }

                    }
                    if (canAutoDismiss) {
                        if(!Tools.isTablet(activity) && supportActionBar != null) {
                            supportActionBar.show();
                        }
                        dismiss();
                    }
                    // Every peek stops the progress spinner of each DirectoryFragment held by a
                    // SourcesFragment adapter.
                    for(Fragment fragment : documentsBaseFragment.getChildFragmentManager().getFragments()) {
                        if(fragment instanceof SourcesFragment) {
                            for(Fragment dirFragment : ((SourcesFragment)fragment).getAdapter().getItems()) {
                                if(dirFragment instanceof DirectoryFragment) {
                                    ((DirectoryFragment)dirFragment).setProgressVisibility(false);
                                }
                            }
                        }
                    }
                }
                if (state == BottomSheetLayout.State.HIDDEN) {
                    Log_OC.i("stan","HIDDEN");
                    // Nothing here reopens the Realm or rebuilds the presenter; newInstance
                    // creates a fresh instance with both.
                    clear();
                    if(!Tools.isTablet(activity) && supportActionBar != null) {
                        supportActionBar.show();
                    }
                }
            }
        });
    }

    private void setup(String itemId) {
        realm = Realm.getInstance(RealmConfig.getConfig(activity));
        // The sheet is passed for layout parameters only; show() attaches the view.
        view = LayoutInflater.from(activity).inflate(R.layout.preview_bottom_sheet_layout, documentsBaseFragment.bottomSheet, false);
        setupPresenter(itemId);
    }

    private void clear() {
        presenter.clear();
        realm.close();
    }

    public static PreviewBottomLayout newInstance(String itemId) {
        instance = new PreviewBottomLayout(itemId);
        return instance;
    }

    public static PreviewBottomLayout newInstance(String itemId, String fragmentType) {
        instance = new PreviewBottomLayout(itemId, fragmentType);
        return instance;
    }

    public static PreviewBottomLayout getInstance() {
        return instance;
    }

    public void show() {
        // State changes then reach the listener with this view as the sheet view.
        documentsBaseFragment.bottomSheet.showWithSheetView(view);
    }

    public void expand() {
        documentsBaseFragment.bottomSheet.expandSheet();
    }

    /**
     * Does nothing when no sheet is showing, so repeated calls are harmless.
     */
    public void dismiss() {
        if(documentsBaseFragment.bottomSheet.isSheetShowing()) {
            documentsBaseFragment.bottomSheet.dismissSheet();
        }
    }

    public void refresh() {
        // Only re-evaluates the sheet's drawable state; the preview content is not rebuilt.
        documentsBaseFragment.bottomSheet.refreshDrawableState();
    }

    public void openFile() {
        presenter.openFile();
    }

    @Override
    public void onDismiss() {
        dismiss();
    }


}
