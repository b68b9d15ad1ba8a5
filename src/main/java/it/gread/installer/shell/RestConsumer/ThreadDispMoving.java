/*
 * Blinks an icon in a TextView by calling Functions.ColorIcon with true and then false, each for
 * 500 ms, until stopThread is called. It then leaves the icon in the state the caller chose. The
 * loop runs on its own thread, and every view change is posted with runOnUiThread.
 */
package it.gread.installer.shell.RestConsumer;

import android.app.Activity;
import android.util.Log;
import android.widget.TextView;

import it.gread.installer.shell.Utils.Functions;

public class ThreadDispMoving  extends Thread{
    Activity activity;
    TextView textView;
    /**
     * Written by stopThread from another thread and read by the loop, which checks it only once
     * per full one-second cycle.
     */
    boolean stop;

    /**
     * The final icon state, applied by stopThread and again after the loop ends. For example,
     * stopThread(true) leaves ColorIcon called with true.
     */
    boolean yellow;
    public ThreadDispMoving(Activity activity_,TextView textView_){
        activity=activity_;
        textView=textView_;
        stop = false;
    }
    @Override
    public void run() {
        try{
            while (!stop) {
                this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (textView != null)
                            Functions.ColorIcon(activity, textView, true);
                    }
                });
                // An interrupt during sleep is only logged, so it shortens that wait but does not
                // end the loop.
                try {
                   sleep(500);
                }catch (Exception e){Log.d("BLINCERR",e.toString());}
                this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (textView != null)
                            Functions.ColorIcon(activity, textView, false);
                    }
                });
                try {
                    sleep(500);
                }catch (Exception e){Log.d("BLINCERR",e.toString());}
            }
            // Re-applies the final state after the loop exits. This covers a blink step that was
            // posted after stopThread had already set the icon.
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (textView != null)
                        Functions.ColorIcon(activity, textView, yellow);
                }
            });
        }catch (Exception e){Log.d("BLINCERR",e.toString());}
    }
    /**
     * yellow is set before stop, so the loop sees the chosen state once it exits. The state is
     * also applied at once, without waiting for the current cycle to finish.
     */
    public void stopThread(boolean toYellow){
        yellow=toYellow;
        stop = true;
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (textView != null)
                    Functions.ColorIcon(activity, textView, yellow);
            }
        });
    }
}
