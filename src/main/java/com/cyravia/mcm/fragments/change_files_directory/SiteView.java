/*
 * Lists the sites that are managed, belong to an active user and are not of the SILVERSYNC type,
 * in a vertical RecyclerView backed by SiteDirectoryAdapter. The dialog fragment given to the
 * constructor is handed on to that adapter. onCreateView inflates the layout, then initControls
 * finds the views before setupControls queries Realm and builds the adapter, so that order must
 * hold.
 */
package com.cyravia.mcm.fragments.change_files_directory;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cyravia.mcm.R;
import com.cyravia.mcm.adapters.change_files_directory.SiteDirectoryAdapter;
import com.cyravia.mcm.model.Item;
import com.cyravia.mcm.model.Site;
import com.cyravia.mcm.utils.realm.RealmConfig;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;

import java.util.List;

public class SiteView extends Fragment {
    private RecyclerView localFiles_recyclerView;
    private SiteDirectoryAdapter adapter;
    private View progress;
    private LinearLayoutManager mLayoutManager;
    private ImageView localFilesErrorImage_imageView;
    private RelativeLayout localFilesErrorWrapper_relativeLayout;
    private DirectoryDialogFragment directoryDialogFragment;

    /**
     * The dialog fragment reaches SiteDirectoryAdapter unchanged; the no-arg constructor below
     * leaves it null.
     */
    public SiteView(DirectoryDialogFragment directoryDialogFragment) {
        this.directoryDialogFragment = directoryDialogFragment;
    }

    public SiteView() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewFragment = inflater.inflate(R.layout.document_navigate, container, false);
        initControls(viewFragment);
        setupControls();
        getFiles();
        return viewFragment;
    }

    protected void initControls(View viewFragment) {
        localFiles_recyclerView = (RecyclerView) viewFragment.findViewById(R.id.directory_recyclerView);
        progress = viewFragment.findViewById(R.id.progress_layout);
        localFilesErrorImage_imageView = (ImageView) viewFragment.findViewById(R.id.localFilesErrorImage_imageView);
        localFilesErrorWrapper_relativeLayout = (RelativeLayout) viewFragment.findViewById(R.id.localFilesErrorWrapper_relativeLayout);
    }

    protected void setupControls() {
        mLayoutManager = new LinearLayoutManager(getActivity());
        localFiles_recyclerView.setLayoutManager(mLayoutManager);
        // The set of sites is fixed when the adapter is built, because getLocalFiles returns a
        // copied list.
        adapter = new SiteDirectoryAdapter(directoryDialogFragment, getLocalFiles());
        localFiles_recyclerView.setAdapter(adapter);
    }

    /**
     * Filters on the linked user's active flag through the "user.active" field path. It then
     * copies the live results into a standalone RealmList, so later inserts or deletions in Realm
     * do not change the list handed to the adapter. A query with no matches yields an empty list.
     */
    private RealmList<Site> getLocalFiles() {
        Realm realm = Realm.getInstance(RealmConfig.getConfig(getActivity()));
        RealmResults<Site> result = realm.where(Site.class)
                .equalTo("user.active", true)
                .equalTo("managed", true)
                .notEqualTo("type", Site.Type.SILVERSYNC.getValue())
                .findAll();
        RealmList<Site> sites = new RealmList<>();
        sites.addAll(result.subList(0, result.size()));
        return sites;
    }

    private List<Site> getFiles() {
        Realm realm = Realm.getInstance(RealmConfig.getConfig(getActivity()));
        return realm.allObjects(Site.class);
    }

    private List<Item> getFiles(Site site) {
        Realm realm = Realm.getInstance(RealmConfig.getConfig(getActivity()));
        Site result = realm.allObjects(Site.class).where().equalTo("id", site.getId()).findFirst();
        return result.getItems();
    }
}
