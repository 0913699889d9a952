/*
 * Stand-in for uk.co.deanwild.materialshowcaseview.IShowcaseListener (MaterialShowcaseView),
 * which the package registry does not serve. It is not the real library: it is written from the
 * app's callers.
 */
package uk.co.deanwild.materialshowcaseview;

public interface IShowcaseListener {

    /** Called once the showcase is over the activity. */
    void onShowcaseDisplayed(MaterialShowcaseView showcaseView);

    /** Called once the showcase has been dismissed and taken off the activity. */
    void onShowcaseDismissed(MaterialShowcaseView showcaseView);
}
