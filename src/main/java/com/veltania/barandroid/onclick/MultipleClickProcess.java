/*
 * Wraps a click listener so that, after one accepted click, further clicks are dropped for a set
 * time (800 ms unless the constructor is given another value); subclasses put their handling in
 * onLockClick.
 */
package com.veltania.barandroid.onclick;

import android.view.View;

public abstract class MultipleClickProcess implements View.OnClickListener {
    //false 限制点击 ; true 正常点击
    private boolean flag = true;
    //时间
    private long time = 800;

    public MultipleClickProcess() {
        super();
    }

    public MultipleClickProcess(long time) {
        super();
        this.time = time;
    }

    private class TimeThread extends Thread {
        public void run() {
            try {
                Thread.sleep(time);
                flag = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public abstract void onLockClick(View v);

    private synchronized void setFlag() {
        flag = false;
    }

    @Override
    public void onClick(View v) {
        // Example with the default 800 ms: a click at 0 ms runs onLockClick, one at 500 ms is
        // dropped, and one at 900 ms runs again, once the timer thread has reset flag.
        if (flag) {
            setFlag();
            new TimeThread().start();
            onLockClick(v);
        }
    }
}
