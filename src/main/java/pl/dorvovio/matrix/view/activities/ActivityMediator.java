/*
 * Keeps one shared slot for an Activity: callers store it with setActivity and read it back with
 * getActivity through the lazily created instance.
 */
package pl.dorvovio.matrix.view.activities;

import android.app.Activity;

public class ActivityMediator {

    /**
     * Null until setActivity runs, so getActivity can return null.
     */
    private Activity currentShownActivity = null;

    private static ActivityMediator instanceOfMediator = null;
    private ActivityMediator () {

    }

    public static ActivityMediator getInstance() {
        return instanceOfMediator==null? (instanceOfMediator=new ActivityMediator()) : instanceOfMediator;
    }

    public void setActivity (Activity currentUsedActivity) {
        this.currentShownActivity = currentUsedActivity;
    }

    public Activity getActivity () {
        return this.currentShownActivity;
    }
}
