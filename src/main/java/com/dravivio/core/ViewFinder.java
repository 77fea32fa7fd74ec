package com.dravivio.core;

import android.app.Activity;
import android.view.View;

import androidx.annotation.IdRes;

/**
 * Looks up the views of an activity, failing loudly when one is missing.
 */
public class ViewFinder {

    private final Activity activity;

    private ViewFinder(Activity activity) {
        this.activity = activity;
    }

    public static ViewFinder of(Activity activity) {
        return new ViewFinder(activity);
    }

    public View requireView(@IdRes int id) {
        View view = activity.findViewById(id);
        if (view == null) {
            // getResourceName() throws a NotFoundException itself when id names no resource, so
            // this message appears only for real ids.
            throw new IllegalStateException("view not found: " + activity.getResources().getResourceName(id));
        }
        return view;
    }
}
