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

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.tag.DbCodeTag;
import hu.alvivia.vonatinfo2.gui.activity.SearchStationActivity;
import hu.alvivia.vonatinfo2.gui.view.descript.DescriptImageButton;

/**
 * Station button that opens station search for a result. Its value is kept as "id~name".
 */
public class StationPicker extends LinearLayout implements View.OnClickListener, DbCodeTag {
    private Button valueButton;
    public String stationId = null;
    private Context context;
    private DescriptImageButton deleteButton = null;
    public boolean dynamic = false;
    private boolean noNeedAsterisk = false;

    // Multiple StationPickers may exists on the UI simultaneously and shouldn't interfere with each other.
    // When a caller instantiates the 'activity search stations' and retrieves its response, it must know which StationPicker to fill.
    // A caller can also set the ID itself via setUnicId.
    private static int instanceCounter = 0;
    private int uniqueId = 0;

    public StationPicker(Context context, AttributeSet attrs){
        super(context, attrs);
        // Ids come from a process-wide counter and start at 1. Ids set through setUnicId are not
        // checked against it.
        this.uniqueId = nextUniqueId();

        this.context = context;
        this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));

        LayoutInflater.from(context).inflate(R.layout.component_stationpicker, this, true);

        valueButton = (Button)findViewById(R.id.value_button);
        valueButton.setOnClickListener(this);

        this.setGravity(Gravity.CENTER_VERTICAL);
    }

    public StationPicker(Context context){
        this(context, null);
    }


    public void setBackgroundLighter(boolean mode){
        if(mode){
            valueButton.setBackgroundColor(context.getResources().getColor(R.color.c_blue_lightER));
        }
        else valueButton.setBackgroundColor(context.getResources().getColor(R.color.c_blue_light));
    }

    /**
     * Synchronized so pickers built on different threads never share an id.
     */
    private static synchronized int nextUniqueId() {
        instanceCounter++;
        return instanceCounter;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(context, SearchStationActivity.class);
        // Every picker uses request code 123, so only this id tells the result's target. The
        // context must be an Activity or the cast throws.
        intent.putExtra(SearchStationActivity.EXTRA_CALLER_ID, getUniqueId());

        intent.putExtra(SearchStationActivity.EXTRA_NO_ASTERISK, noNeedAsterisk);

        ((Activity)context).startActivityForResult(intent, 123);
    }

    public final void setStation(String id, String name) {
        stationId = id;
        valueButton.setText(name);
        // The delete button exists only after initDeleteButton.
        if(deleteButton != null) {
            deleteButton.setVisibility(View.VISIBLE);
        }
        // The lighter background marks a picker with no station id.
        this.setBackgroundLighter(id==null);
    }

    public void setDynamic(boolean dynamic) {
        this.dynamic = dynamic;
    }

    public final void initDeleteButton() {
        deleteButton = (DescriptImageButton) findViewById(R.id.delete_button);
        deleteButton.setVisibility(View.GONE);
        // The tag lets a shared handler find which picker to clear.
        deleteButton.setTag(this);
    }

    public String getStationId(){
        return stationId;
    }

    public String getStationName(){
        return ""+valueButton.getText();
    }

    /**
     *  Determine which instance has launched a serch activity.
     * @return caller's ID.
     */
    public int getUniqueId() {
        return uniqueId;
    }

    /**
     * If a caller prefers one and know the exact ID, then can set it externaly.
     * @param uniqueId
    */
    public void setUnicId(int uniqueId) {
        this.uniqueId = uniqueId;
    }

    /*
     * Sets the station without touching the delete button or the background. */
    public final void setStationSilently(String id, String name) {
        stationId = id;
        valueButton.setText(name);

    }

    @Override
    public final void reset() {
        // The delete button and background are left as they are.
        stationId= null;
        valueButton.setText("");
    };

    public void setVisible(boolean show){
        if(show){
            this.setVisibility(View.VISIBLE);
        } else {
            this.setVisibility(View.GONE);
        }
    }

    public String getValue() {
        // A null id is written as the text "null", and setValue reads it back as null.
        return "" + stationId + "~" + valueButton.getText();
    }

    @Override
    public void setValue(String value) {
        if (value != null) {
            // Anything other than exactly two parts leaves the picker unchanged. For example "12~"
            // splits to one part, and so does a name containing "~".
            String[] parts = value.split("~");
            if (parts.length == 2) {
                setStationSilently("null".equals(parts[0]) ? null : parts[0], parts[1]);
            }
        }
    }

    @Override
    public String getTagAsDbCode() {
        return "" + this.getTag();
    }

    public void setHint(String hint) {
        if (hint != null) {
            valueButton.setHint(hint);
        } else {
            valueButton.setHint("");
        }
    }

    public void setNoNeedAsterisk(boolean noNeedAsterisk) {
        this.noNeedAsterisk = noNeedAsterisk;
    }
}
