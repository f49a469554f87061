/*
 * Wraps the progress_circle view of an Activity so callers can show, hide and query it without
 * checking whether the view exists.
 */
package ge.getgocha.com.lib.form;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;

import ge.getgocha.com.R;

public class MyCustomProgressBar implements MyProgressBar {

    private ProgressBar progressBar;

    /**
     * For a non-Activity context or a failed lookup the bar stays null; every method then does
     * nothing, and isVisible returns false.
     */
    public MyCustomProgressBar(Context c) {

        try {
            if(c instanceof Activity)
            {
                progressBar = ((Activity) c).findViewById(R.id.progress_circle);

            }
        }
        catch(Exception e){}
    }

    public boolean isVisible()
    {
        return progressBar != null && progressBar.getVisibility() == View.VISIBLE;
    }

    public void show()
    {
        if(progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    public void hide()
    {
        if(progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    public ProgressBar getProgressBar()
    {
        return progressBar;
    }
}
