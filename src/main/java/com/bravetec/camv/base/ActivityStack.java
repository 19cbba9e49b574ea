package com.bravetec.camv.base;

import android.app.Activity;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Keeps the registered activities so that they can all be finished at once.
 */

public class ActivityStack {
    /**
     * Finishing activities are dropped whenever a new activity is added.
     * The list is not synchronized.
     */
    private List<Activity> activities = new LinkedList<>();
    private static ActivityStack instance;

    private ActivityStack() {

    }

    public static synchronized ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        if (activity != null) {
            for (Iterator<Activity> it = activities.iterator(); it.hasNext(); ) {
                Activity old = it.next();
                if (old == null || old.isFinishing()) {
                    it.remove();
                }
            }
            activities.add(activity);
        }
    }

    /**
     * Clears the list even if a finish() call throws.
     */
    public void finishAll() {
        try {
            for (Activity activity : activities) {
                if (activity != null){
                    activity.finish();
                }
            }
        } catch ( Exception e){
            e.printStackTrace();
        } finally{
            activities.clear();
        }
    }
}
