/*
 * Stand-in for com.google.android.gms.maps.SupportMapFragment of Google Play services maps, which no registry
 * serves: a support Fragment whose view is an empty frame (no map is drawn). getMapAsync hands the fragment's one
 * GoogleMap to the callback on the main thread once the view exists.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> mPendingCallbacks = new ArrayList<OnMapReadyCallback>();
    private GoogleMap mMap;
    private boolean mViewCreated;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout mapView = new FrameLayout(inflater.getContext());
        mapView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mViewCreated = true;
        if (mMap == null) {
            mMap = new GoogleMap();
        }
        deliverPending();
        return mapView;
    }

    @Override
    public void onDestroyView() {
        mViewCreated = false;
        super.onDestroyView();
    }

    /**
     * Any thread may call this here, while Play services requires the main thread.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        synchronized (mPendingCallbacks) {
            mPendingCallbacks.add(callback);
        }
        if (mViewCreated) {
            deliverPending();
        }
    }

    private void deliverPending() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                List<OnMapReadyCallback> callbacks;
                synchronized (mPendingCallbacks) {
                    if (!mViewCreated || mPendingCallbacks.isEmpty()) {
                        return;
                    }
                    callbacks = new ArrayList<OnMapReadyCallback>(mPendingCallbacks);
                    mPendingCallbacks.clear();
                }
                for (OnMapReadyCallback callback : callbacks) {
                    callback.onMapReady(mMap);
                }
            }
        });
    }
}
