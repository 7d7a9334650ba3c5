/*
 * Keeps one process-wide list of activities in the order callers add them, behind a lazily created
 * singleton; getListActivity returns the live list field, so every caller reads and changes the
 * same list.
 */
package com.veltania.barandroid;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录已打开的 Activity，按打开顺序保存（最后一个为当前界面）
 */
public class ExitApplication {

    private static ExitApplication instance;

    private List<Activity> listActivity = new ArrayList<Activity>();

    private ExitApplication() {
    }

    public static synchronized ExitApplication getInstance() {
        if (instance == null) {
            instance = new ExitApplication();
        }
        return instance;
    }

    /**
     * 添加 Activity
     */
    public void addActivity(Activity activity) {
        listActivity.add(activity);
    }

    public List<Activity> getListActivity() {
        return listActivity;
    }
}
