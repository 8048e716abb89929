package hu.alvivia.vonatinfo2.gui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import hu.alvivia.vonatinfo2.AppResources.Ids;
import hu.alvivia.vonatinfo2.AppResources.Layouts;

/**
 * A base screen with a progress bar. The bar starts hidden until code shows it.
 */
public class ProgressBarActivity extends BaseActivity{

	protected ProgressBar progressBar;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Layouts.progress_bar_activity);
		
		progressBar = (ProgressBar) findViewById(Ids.progress_bar);
        progressBar.setVisibility(View.GONE);

        findViewById(Ids.rl_for_progressdialog);
	}
}
