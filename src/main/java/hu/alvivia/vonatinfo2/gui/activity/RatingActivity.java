/*
 * Collects a journey rating: one star bar per criterion read from RatingDao, a free-text comment
 * and a train chosen with TrainPicker. The bars and ratingItems are built in the same loop, so
 * index i of each list refers to the same criterion. The rate button turns non-zero bars into
 * id/value pairs and sends a SetRatingRequest. onDone then opens the start page stored in
 * preferences. Initial train selection, star values and comment text can come from intent extras.
 */
package hu.alvivia.vonatinfo2.gui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.callback.ApiRequest;
import hu.alvivia.vonatinfo2.callback.RequestCallback;
import hu.alvivia.vonatinfo2.callback.RequestManager;
import hu.alvivia.vonatinfo2.request.SetRatingRequest;
import hu.alvivia.vonatinfo2.b.dao.RatingDao;
import hu.alvivia.vonatinfo2.gui.view.ClearableEditText;
import hu.alvivia.vonatinfo2.gui.view.picker.TrainPicker;
import hu.alvivia.vonatinfo2.model.IdValuePair;
import hu.alvivia.vonatinfo2.model.RatingCriteria;
import hu.alvivia.vonatinfo2.util.AppPrefs;
import hu.alvivia.vonatinfo2.util.DialogHelper;

import java.util.ArrayList;
import java.util.List;

public class RatingActivity extends BaseActivity implements RequestCallback {
  public static final String TAG = "RatingActivity";
  /**
   * The restore keys are the prefix plus a bar index, such as "RatingActivity.rating.2" for the
   * third criterion.
   */
  private static final String RATING_PREFIX = TAG + ".rating.";
  private static final String RATING_TEXT_KEY = TAG + ".ratingText";
  List<RatingBar> ratingBars;
  List<RatingCriteria> ratingItems;
  ClearableEditText ratingText;
  TrainPicker trainPicker;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_rating);
    setTitle(getString(R.string.rate_journey_title));
    setupActionBar();

    Button rateButton = (Button) findViewById(R.id.rate_button);
    rateButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        List<IdValuePair> ratings = new ArrayList<IdValuePair>();
        boolean goodRating = false;
        // A rating counts as valid if the comment is non-empty or at least one bar is above zero.
        if (("" + ratingText.getText()).length() > 0) {
          goodRating = true;
        }

        int i = 0;
        // Only bars above zero are sent, and each value is cast to int, which is exact because the
        // step size is 1. For example, bars 0, 4 and 2 produce two pairs: second criterion 4 and
        // third criterion 2.
        for(RatingCriteria criteria: ratingItems) {
          if (ratingBars.get(i) != null && ratingBars.get(i).getRating() > 0) {
            ratings.add(new IdValuePair(criteria.getId(), (int) ratingBars.get(i).getRating()));
            goodRating = true;
          }
          i++;
        }
        hideKeyboard();

        if (!goodRating){
          DialogHelper.showIconDialog(null, getString(R.string.error_incorrect_rating), getString(R.string.error_msg), RatingActivity.this);
          return;

        }
        SetRatingRequest ratingRequest = new SetRatingRequest(ratings, "" + ratingText.getText(), "" + trainPicker.getTrainId());
        RequestManager.getInstance().execute(ratingRequest, getString(R.string.sending_data));
      }
    });

    ratingBars = new ArrayList<RatingBar>();

    LinearLayout layoutDynamic = (LinearLayout) findViewById(R.id.layout_dynamic);
    ratingText = (ClearableEditText) findViewById(R.id.text_rating);
    ratingText.setHint(R.string.written_rating);
    trainPicker = (TrainPicker) findViewById(R.id.picker_train);
    trainPicker.setShowChat(false);

    String trainId = getIntent().getStringExtra(VonatInfo.EXTRA_TRAIN_ID);
    String trainName = getIntent().getStringExtra(VonatInfo.EXTRA_TRAIN_NAME);
    String trainNumber = getIntent().getStringExtra(VonatInfo.EXTRA_TRAIN_NUMBER);
    // A train is preselected only when both the id and the name are present. The number may be
    // null.
    if (trainId != null && trainName != null){
      trainPicker.selectTrain(trainId, trainName, trainNumber);
    }

    // Get questions from DB
    ratingItems = RatingDao.fetchAll2();

    for(RatingCriteria criteria: ratingItems) {
      TextView title = new TextView(this);
      title.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
      title.setTypeface(null, Typeface.BOLD);
      title.setText(criteria.getName());
      layoutDynamic.addView(title);

      TextView description = new TextView(this);
      description.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
      description.setText(criteria.getDescription());
      layoutDynamic.addView(description);

      RatingBar ratingBar = new RatingBar(this);
      ratingBar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
      ratingBar.setNumStars(5);
      ratingBar.setRating(0);
      ratingBar.setStepSize(1);

      // Layers 0, 1 and 2 of the bar's drawable each get a blue tint.
      LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
      stars.getDrawable(0).setColorFilter(ContextCompat.getColor(this, R.color.c_blue_light), PorterDuff.Mode.SRC_ATOP);
      stars.getDrawable(1).setColorFilter(ContextCompat.getColor(this, R.color.c_blue_lightER), PorterDuff.Mode.SRC_ATOP);
      stars.getDrawable(2).setColorFilter(ContextCompat.getColor(this, R.color.c_blue), PorterDuff.Mode.SRC_ATOP);

      layoutDynamic.addView(ratingBar);
      ratingBars.add(ratingBar);
    }

    // Must run after the loop, because it addresses bars by index.
    restoreRatings();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only a successful result with request code 124 is treated as a picked train. It updates the
    // picker from the result's extras, and every other result goes to the superclass.
    if (resultCode == RESULT_OK && requestCode == 124) {

      String trainId = data.getStringExtra(VonatInfo.EXTRA_TRAIN_ID);
      String trainName = data.getStringExtra(VonatInfo.EXTRA_TRAIN_NAME);
      String trainNumber = data.getStringExtra(VonatInfo.EXTRA_TRAIN_NUMBER);

      trainPicker.selectTrain(trainId, trainName, trainNumber);

    } else {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }


  @Override
  public final void onResult(ApiRequest request, boolean success) {
  }

  @Override
  public final void onFailure(ApiRequest request, String message) {
  }

  @Override
  public final void onDone(ApiRequest request, boolean success) {
    if (request != null && success && request instanceof SetRatingRequest && ((SetRatingRequest) request).success) {
      SharedPreferences sharedPrefs = getSharedPreferences(AppPrefs.prefFileName, 0);
      // The start page defaults to 1: a value of 2 opens MapActivity, 0 opens MainActivity on tab
      // 0, and any other value opens MainActivity on tab 1.
      int startPageId = sharedPrefs.getInt(AppPrefs.startPageIdKey, 1);
      Intent intent;
      if (startPageId == 2) {
        intent = new Intent(RatingActivity.this, MapActivity.class);
      } else if (startPageId == 0) {
        intent = new Intent(RatingActivity.this, MainActivity.class);
        intent.putExtra(MainActivity.selectedTabIndexExtra, 0);
      } else {
        intent = new Intent(RatingActivity.this, MainActivity.class);
        intent.putExtra(MainActivity.selectedTabIndexExtra, 1);
      }

      startActivity(intent);
    }
  }

  private void restoreRatings() {

    for (int i = 0; i < ratingBars.size(); ++i) {
      // -1 means no saved value, so that bar keeps its initial rating of 0.
      int rating = getIntent().getIntExtra(RATING_PREFIX + i, -1);
      if (rating != -1 && ratingBars.get(i) != null) {
        ratingBars.get(i).setRating(rating);
      }
    }

    String ratingTextValue = getIntent().getStringExtra(RATING_TEXT_KEY);
    if (ratingTextValue != null) {
      ratingText.getEditText().setText(ratingTextValue);
    }
  }
}
