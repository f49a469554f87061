/*
 * Show, hide and visibility check for a progress indicator.
 */
package ge.getgocha.com.lib.form;

public interface MyProgressBar {

    public boolean isVisible();

    void show();

    void hide();
}
