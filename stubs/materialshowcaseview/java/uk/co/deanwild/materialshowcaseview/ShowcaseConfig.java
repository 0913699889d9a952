/*
 * Stand-in for uk.co.deanwild.materialshowcaseview.ShowcaseConfig (MaterialShowcaseView), which
 * the package registry does not serve. It is not the real library: it is written from the app's
 * callers, and holds only the delay before each item of a sequence is shown.
 */
package uk.co.deanwild.materialshowcaseview;

public class ShowcaseConfig {

    long delay;

    /** The delay in milliseconds before each item of a sequence is shown. */
    public void setDelay(long delay) {
        this.delay = delay;
    }
}
