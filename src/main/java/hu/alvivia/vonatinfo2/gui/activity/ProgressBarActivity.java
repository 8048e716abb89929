/*
 * Base screen that loads a layout with a progress bar and keeps it in a protected field, hidden at
 * start, for subclasses to show.
 */
package hu.alvivia.vonatinfo2.gui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import hu.alvivia.vonatinfo2.R;

public class ProgressBarActivity extends BaseActivity{

	protected ProgressBar progressBar;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.progress_bar_activity);
		
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        // Hidden until a subclass makes it visible.
        progressBar.setVisibility(View.GONE);

        findViewById(R.id.rl_for_progressdialog);
	}
}
