/*
 * Stand-in for uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence (MaterialShowcaseView),
 * which the package registry does not serve. It is not the real library: it is written from the
 * app's callers. It shows its items one at a time, each after the config's delay, the next once
 * the one before is dismissed. How many items have been dismissed is kept in SharedPreferences
 * under the activity's class name, so a sequence started again goes on where it stopped (and
 * shows nothing once all were seen) until MaterialShowcaseView.resetAll.
 */
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class MaterialShowcaseSequence {

    private final Activity activity;
    private final String sequenceId;
    private final List<MaterialShowcaseView> items = new ArrayList<>();
    private ShowcaseConfig config = new ShowcaseConfig();

    public MaterialShowcaseSequence(Activity activity) {
        this.activity = activity;
        this.sequenceId = activity.getClass().getName();
    }

    public void addSequenceItem(MaterialShowcaseView item) {
        items.add(item);
    }

    public void setConfig(ShowcaseConfig config) {
        this.config = config;
    }

    public void start() {
        showItem(prefs().getInt(sequenceId, 0));
    }

    private void showItem(final int index) {
        if (index >= items.size()) {
            return;
        }
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                items.get(index).show(activity, new Runnable() {
                    @Override
                    public void run() {
                        prefs().edit().putInt(sequenceId, index + 1).apply();
                        showItem(index + 1);
                    }
                });
            }
        }, config.delay);
    }

    private SharedPreferences prefs() {
        return MaterialShowcaseView.prefs(activity);
    }
}
