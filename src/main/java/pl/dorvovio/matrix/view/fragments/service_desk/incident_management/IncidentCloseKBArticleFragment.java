/*
 * Lets the user pick a knowledge base article for an incident being closed, as a child fragment
 * that borrows the parent's back, done and search toggle controls. Tapping an article stores it in
 * IncidentCloseDialogFragment's static article field and returns to the previous page. The done
 * button, labelled remove, clears that choice instead. The article list comes from the
 * constructor, goes to the adapter at the end of onViewCreated, and is filtered by the search
 * field as its text changes.
 */
package pl.dorvovio.matrix.view.fragments.service_desk.incident_management;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyravia.m42mobile.R;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.List;

import pl.dorvovio.matrix.model.knowledge.Article;
import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.view.adapters.KnowledgeBaseSimpleAdapter;

/**
 * Built through its non-default constructor, so a framework recreation lacks the articles and
 * closes; the lint check is suppressed for that.
 */
@SuppressLint("ValidFragment")
public class IncidentCloseKBArticleFragment extends Fragment {
    private ListView articleList = null;
    private View searchBar;
    private LinearLayout back = null;
    private TextView cancel = null;
    private ImageView searchToggle = null;
    private MaterialEditText searchET = null;
    private KnowledgeBaseSimpleAdapter adapter = null;
    /**
     * Set only by the constructor and handed to the adapter. A null value in onCreate means the
     * system recreated the fragment, and it closes.
     */
    private List<Article> articles = null;

    public IncidentCloseKBArticleFragment() { }

    public IncidentCloseKBArticleFragment(List<Article> articles) {
        this.articles = articles;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system (rotation, process restore) the list has lost its entries, which are
        // not kept in its saved state: it closes back to the page that opened it.
        if (articles == null) {
            getParentFragment().getChildFragmentManager().popBackStack();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.service_desk_inc_mgmt_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        View parent = getParentFragment().getView();
        back = (LinearLayout) parent.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchToggle.setVisibility(View.GONE);
                backAction();
            }
        });
        // The parent's done button doubles as remove here. Its label is set in onResume rather
        // than here.
        cancel = (TextView) parent.findViewById(R.id.done_button);
        cancel.setTextColor(Tools.getThemeColor(getContext(), 100));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The solution is reset only when an article had been chosen. For example, with
                // article null, an existing solution stays and only article is reassigned to null.
                if (IncidentCloseDialogFragment.article != null)
                    IncidentCloseDialogFragment.solution = null;
                IncidentCloseDialogFragment.article = null;
                searchToggle.setVisibility(View.GONE);
                backAction();
            }
        });
        articleList = (ListView) view.findViewById(R.id.list);
        articleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                searchToggle.setVisibility(View.GONE);
                // The adapter's item at the tapped position becomes the chosen article, and the
                // page closes.
                IncidentCloseDialogFragment.article = adapter.getItem(position);
                backAction();
            }
        });
        searchBar = view.findViewById(R.id.searchbar);
        searchToggle = (ImageView) parent.findViewById(R.id.search_toggle);
        searchToggle.setVisibility(View.VISIBLE);
        searchToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (searchBar.getVisibility() == View.GONE) {
                    searchBar.setVisibility(View.VISIBLE);
                    Tools.showKeyboard(getActivity(), searchET);
                } else {
                    searchBar.setVisibility(View.GONE);
                    Tools.hideKeyboard(getView());
                }
            }
        });
        searchET = (MaterialEditText) view.findViewById(R.id.service_search_et);
        searchET.setPrimaryColor(Tools.getThemeColor(getActivity(), 100));
        searchET.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The adapter is created after this watcher is attached, so text changes before
                // then are ignored rather than dereferencing null.
                if (adapter != null) {
                    adapter.getFilter().filter(s);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        RelativeLayout cancelSearch = (RelativeLayout) view.findViewById(R.id.cancel_search);
        cancelSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchET.setText("");
                searchBar.setVisibility(View.GONE);
                // Unlike the toggle, cancelling also closes the keyboard. Setting the empty text
                // first refilters the list back to its full content.
                Tools.hideKeyboard(getView());
            }
        });
        // The adapter is built last, from the constructor's list, once the list view and search
        // field are in place.
        adapter = new KnowledgeBaseSimpleAdapter(getActivity(), -1, articles);
        articleList.setAdapter(adapter);
    }

    /**
     * Pops only when the parent's child back stack has an entry. The keyboard is hidden in either
     * case.
     */
    private void backAction() {
        if (getParentFragment().getChildFragmentManager().getBackStackEntryCount() > 0) {
            getParentFragment().getChildFragmentManager().popBackStack();
        }
        Tools.hideKeyboard(getView());
    }


    /**
     * Redraws the list after its articles change. The adapter is only set in onViewCreated, so
     * this must not be called before the view exists.
     */
    public void notifyAdapterToUpdate() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        // The parent's done button is shared with other pages, which set their own label. This
        // page restores its remove label each time it resumes.
        cancel.setText(getResources().getString(R.string.remove));
        super.onResume();
    }
}
