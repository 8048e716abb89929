/*
 * A button that starts a train search screen and displays the train later handed to selectTrain,
 * keeping that train's id and number. The search is always asked to record itself as historical
 * and is told whether to show chat. The result goes to the hosting Activity under request code
 * 124, and selectTrain is how a chosen train is put into this view.
 */
package hu.alvivia.vonatinfo2.gui.view.picker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.gui.activity.SearchTrainActivity;

public class TrainPicker extends LinearLayout implements View.OnClickListener {
    private Button tb;
    private String trainId= null;
    private String trainNumber= null;
    private Context context;
    private boolean showChat = false;

    private TrainPicker(Context context, AttributeSet attrs, byte empty){
        super(context, attrs);
        this.setGravity(Gravity.CENTER_VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.component_trainpicker, this, true);
        tb = (Button)findViewById(R.id.button_value);
        // Sets the button to fill its parent in both directions with weight 1.
        tb.setLayoutParams(new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1));
        tb.setOnClickListener(this);
        this.context = context;
    }

    public TrainPicker(Context context, AttributeSet attrs) {
        this(context, attrs, (byte)0);
    }

    @Override
    public void onClick(View v) {
        // The context must be an Activity, or the cast before startActivityForResult fails with a
        // ClassCastException.
        Intent intent = new Intent(context, SearchTrainActivity.class);
        // This flag is sent as true on every click.
        intent.putExtra(SearchTrainActivity.EXTRA_SET_AS_HISTORICAL, true);
        if (showChat) {
            intent.putExtra(SearchTrainActivity.EXTRA_SHOW_CHAT, true);
        } else {
            intent.putExtra(SearchTrainActivity.EXTRA_SHOW_CHAT, false);
        }
        ((Activity)context).startActivityForResult(intent, 124);
    }

    public final void selectTrain(String id, String name, String trainNumber) {
        trainId= id;
        // Id "99999" shows the chat main-room string instead of name, so getTrainName then returns
        // that string; a null id shows name.
        if (trainId != null && trainId.equals("99999")) {
            tb.setText(R.string.chat_mainroom);
        } else {
            tb.setText(name);
        }
        // The number is stored as given, even for that id.
        this.trainNumber = trainNumber;
    }

    public String getTrainId(){
        return trainId;
    }

    public String getTrainName(){
        return""+tb.getText();
    }

    public String getTrainNumber() {
        return trainNumber;
    }

    public void setShowChat(boolean showChat) {
        this.showChat = showChat;
    }
}
