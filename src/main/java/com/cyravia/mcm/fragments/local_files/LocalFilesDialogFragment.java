/*
 * Lists the downloaded items that are not folders and hands them, with the destination, to
 * DialogLocalFilesAdapter, which handles the choice of a row. The list is read synchronously while
 * the view is built. So the progress layout is hidden right away, and either the list or the
 * empty-state image is shown, never both. The destination arrives only through the one-argument
 * constructor and is not put into the arguments. An instance made with the empty constructor
 * therefore always shows the empty state.
 */
package com.cyravia.mcm.fragments.local_files;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.cyravia.mcm.R;
import com.cyravia.mcm.adapters.DialogLocalFilesAdapter;
import com.cyravia.mcm.fragments.LocalFilesFragment;
import com.cyravia.mcm.model.Item;

import io.realm.RealmObject;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

/**
 * Picker of a local file (an offline copy) to upload into a folder or the root of a source. The
 * destination is the Item or Site given; choosing a row sends the "uploadLocalFile" broadcast that
 * the Sources tab carries out.
 */
@SuppressLint("ValidFragment")
public class LocalFilesDialogFragment extends DialogFragment {
    /**
     * An Item or a Site; null when the empty constructor was used.
     */
    private RealmObject destination;
    private RecyclerView localFilesRecyclerView;
    private View progress;
    private ImageView errorImage;
    private View errorWrapper;

    /**
     * Leaves destination null, which onCreateView treats the same as having no files.
     */
    public LocalFilesDialogFragment() {
    }

    /**
     * @param destination the Item of the target folder, or the Site for its root
     */
    public LocalFilesDialogFragment(RealmObject destination) {
        this.destination = destination;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.M42_DialogFragment);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Sets the enter and exit animation by changing the window's layout attributes in place.
        dialog.getWindow().getAttributes().windowAnimations = R.style.M42_DialogFragment_animation;
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.local_files_dialog_fragment, container, false);
        localFilesRecyclerView = (RecyclerView) view.findViewById(R.id.directory_recyclerView);
        progress = view.findViewById(R.id.progress_layout);
        errorImage = (ImageView) view.findViewById(R.id.localFilesErrorImage_imageView);
        errorWrapper = view.findViewById(R.id.localFilesErrorWrapper_relativeLayout);
        view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The files are read in this method without waiting, so the progress layout is never
        // shown.
        progress.setVisibility(View.GONE);
        List<Item> files = getLocalFiles();
        // Without a destination there is nowhere to upload to, so the same empty state as for no
        // files is shown.
        if (files.isEmpty() || destination == null) {
            errorWrapper.setVisibility(View.VISIBLE);
            localFilesRecyclerView.setVisibility(View.GONE);
            // Glide loads the folder drawable into the error image, scaled with fitCenter.
            Glide.with(getActivity()).load(R.drawable.folder_open).fitCenter().into(errorImage);
        } else {
            errorWrapper.setVisibility(View.GONE);
            localFilesRecyclerView.setVisibility(View.VISIBLE);
            localFilesRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            // The adapter receives this fragment and the destination along with the filtered list.
            localFilesRecyclerView.setAdapter(new DialogLocalFilesAdapter(this, files, destination));
        }
        return view;
    }

    /**
     * The downloaded files of the active user, folders left out.
     */
    private List<Item> getLocalFiles() {
        RealmResults<Item> results = LocalFilesFragment.getLocalFiles(getActivity());
        List<Item> files = new ArrayList<>();
        // The RealmResults are copied into a plain list holding only items whose folder flag is
        // false; for example, three results of which one is a folder give a list of two.
        for (Item item : results) {
            if (!item.isFolderFlag()) {
                files.add(item);
            }
        }
        return files;
    }
}
