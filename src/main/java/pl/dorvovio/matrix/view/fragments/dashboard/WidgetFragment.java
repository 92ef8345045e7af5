/*
 * A dashboard tile that holds one widget fragment as its child and adds it into widget_content
 * from onViewCreated. The owner sets the fragment, listener, title and service desk flag before
 * the tile is attached. These values live only in fields, not in arguments. refresh passes the
 * call on to the listener only when the child's view exists.
 */
package pl.dorvovio.matrix.view.fragments.dashboard;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyravia.m42mobile.R;

/**
 * Frame of one dashboard tile: the title, an options link (hidden until the widget shows it), an
 * error line and, below them, the widget fragment itself as a child. The widgets read title,
 * options and error from this fragment's view when they create their own, so the child is added
 * only once this view exists.
 */
public class WidgetFragment extends Fragment {

    /**
     * Implemented by every widget: refresh downloads its data again, redraw shows the data already
     * loaded.
     */
    public interface WidgetInterface {
        void refresh();

        void redraw();
    }

    private Fragment fragment;
    private WidgetInterface widgetListener;
    private String title;
    /**
     * The flag is kept only so that widgets can read it through getIsServiceDesk; this class does
     * not use it.
     */
    private boolean isServiceDesk;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dashboard_widget_fragment, container, false);
        TextView titleView = (TextView) view.findViewById(R.id.title);
        // The title has to be set before the view is created, because a later setTitle does not
        // change the text already shown.
        titleView.setText(title);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentManager fm = getChildFragmentManager();
        // The id check stops a re-created view from adding a second child while the child manager
        // still holds one. replace also removes anything else already in that container.
        if (fragment != null && fm.findFragmentById(R.id.widget_content) == null) {
            fm.beginTransaction().replace(R.id.widget_content, fragment).commitAllowingStateLoss();
        }
    }

    /**
     * Asks the widget to download its data again; a widget whose view is not there yet is left
     * alone, it loads when its view is created.
     */
    public void refresh() {
        // All three conditions must hold. Otherwise nothing happens, and no refresh broadcast
        // follows from this tile.
        if (widgetListener != null && fragment != null && fragment.getView() != null) {
            widgetListener.refresh();
        }
    }

    public Fragment getFragment() {
        return fragment;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setWidgetListener(WidgetInterface widgetListener) {
        this.widgetListener = widgetListener;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean getIsServiceDesk() {
        return isServiceDesk;
    }

    public void setIsServiceDesk(boolean isServiceDesk) {
        this.isServiceDesk = isServiceDesk;
    }
}
