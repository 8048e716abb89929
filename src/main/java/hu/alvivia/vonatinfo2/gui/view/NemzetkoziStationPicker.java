/*
 * A tappable station field: the button shows the chosen station's name and a list of that
 * station's modalities, and a tap launches the station search screen for a result. The station id
 * and the button text together form the value stored through DbCodeTag, as "id~name". setStation,
 * updateStation and reset each write the id and text, then rebuild the modality list and content
 * description. setStation also changes the button colour and shows the optional description
 * button.
 */
package hu.alvivia.vonatinfo2.gui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import android.support.v7.widget.RecyclerView;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.data.store.ModalityRepository;
import hu.alvivia.vonatinfo2.tag.DbCodeTag;
import hu.alvivia.vonatinfo2.util.Analytics2;
import hu.alvivia.vonatinfo2.util.ModalityUtils;
import hu.alvivia.vonatinfo2.gui.activity.search_station.NemzetkoziSearchStationActivity;
import hu.alvivia.vonatinfo2.gui.view.descript.DescriptImageButton;

import java.util.List;

public class NemzetkoziStationPicker extends LinearLayout implements View.OnClickListener, DbCodeTag {

    protected String stationId = null;
    private Context context;
    private DescriptImageButton descriptButton = null;
    private boolean dynamic = false;
    private boolean noAsterisk = false;
    protected Button valueButton;

    protected RecyclerView modalityRecycler;

    public NemzetkoziStationPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, giving full width and content height.
        LayoutParams params = new LayoutParams(-1, -2);
        this.setLayoutParams(params);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.component_stationpicker, this, true);

        valueButton = findViewById(R.id.value_button);
        valueButton.setOnClickListener(this);

        modalityRecycler = findViewById(R.id.modalityRecyclerView);

        setGravity(Gravity.CENTER_VERTICAL);
    }

    public void setBackgroundLighter(boolean isLighter) {
        if (isLighter) {
            // The lighter shade marks an empty picker, because setStation passes true only when
            // the id is null.
            valueButton.setBackgroundColor(context.getResources().getColor(R.color.c_blue_lightER));
        } else {
            valueButton.setBackgroundColor(context.getResources().getColor(R.color.c_blue_light));
        }
    }

    @Override
    public void onClick(View v) {
        // The context is cast to Activity to start the search for a result with request code 123,
        // so the cast fails unless this view lives in an Activity. The view's own id is passed
        // along as EXTRA_CALLER_ID.
        Intent intent = new Intent(context, NemzetkoziSearchStationActivity.class);
        intent.putExtra(NemzetkoziSearchStationActivity.EXTRA_SESSION_VALUE, VonatInfo.getSessionToken());
        intent.putExtra(NemzetkoziSearchStationActivity.EXTRA_CALLER_ID, getId());
        intent.putExtra(NemzetkoziSearchStationActivity.EXTRA_NO_ASTERISK, noAsterisk);

        // Logs FROM or TO depending on which prompt string the hint begins with; a hint matching
        // neither logs nothing.
        if (valueButton.getHint().toString().startsWith(getResources().getString(R.string.departure_with_question_mark))) {
            Analytics2.logEvent("FROM");
        }

        if (valueButton.getHint().toString().startsWith(getResources().getString(R.string.to_with_question_mark))) {
            Analytics2.logEvent("TO");
        }

        ((Activity) context).startActivityForResult(intent, 123);
    }

    public final void setStation(String stationId, String stationName) {
        this.stationId = stationId;
        this.valueButton.setText(stationName);
        if (descriptButton != null) {
            descriptButton.setVisibility(View.VISIBLE);
        }
        setBackgroundLighter(stationId == null);
        setModalityParams(valueButton);
    }

    private void setModalityParams(Button button) {
        // The current stationId, which is null after reset, selects the modalities. When there are
        // any, their description is appended to the station name after "; " for screen readers.
        final List<String> modalityList = ModalityRepository.getStationModalities(stationId);
        if (ModalityUtils.hasModalities(modalityList)) {
            this.modalityRecycler.setVisibility(VISIBLE);
            ModalityUtils.showModalities(this.modalityRecycler, modalityList);
            String mods = ModalityUtils.describeModalities(modalityList);
            button.setContentDescription(button.getText().toString() + "; " + mods);
        } else {
            this.modalityRecycler.setVisibility(GONE);
            button.setContentDescription(button.getText().toString());
        }
    }

    public void setDynamic(boolean dynamic) {
        this.dynamic = dynamic;
    }

    public String getStationId() {
        return this.stationId;
    }

    public String getStationName() {
        // Appending "" turns the button's CharSequence into a String.
        return this.valueButton.getText() + "";
    }

    public final void updateStation(String stationId, String stationName) {
        this.stationId = stationId;
        this.valueButton.setText(stationName);
        setModalityParams(valueButton);
    }

    @Override
    public final void reset() {
        // The modality display is refreshed with a null id, which is passed to ModalityRepository
        // like any other id.
        this.stationId = null;
        this.valueButton.setText("");
        setModalityParams(valueButton);
    }

    public void setVisible(boolean visible) {
        if (visible)
            setVisibility(View.VISIBLE);
        else
            setVisibility(View.GONE);
    }

    // ****************************** DbCodeTag

    public String getValue() {
        // Example: id "123" and name "Budapest" give "123~Budapest", while a null id gives "null~"
        // followed by the name.
        return this.stationId + "~" + this.valueButton.getText();
    }

    @Override
    public void setValue(String value) {
        String[] valueParts;
        if (value == null)
            return;
        // split drops trailing empty parts, so "123~" yields one part, and a name containing "~"
        // yields three. Both are ignored, because exactly two parts are required.
        valueParts = value.split("~");
        if (valueParts.length == 2)
            updateStation(valueParts[0], valueParts[1]);
    }

    @Override
    public String getTagAsDbCode() {
        // With no tag set, this yields the text "null".
        return getTag() + "";
    }

    public void setHint(String paramString) {
        if (paramString != null)
            this.valueButton.setHint(paramString);
        else
            this.valueButton.setHint("");
    }

    public void setNoNeedAsterisk(boolean notNeedAsterisk) {
        // This is sent to the search screen as EXTRA_NO_ASTERISK on the next tap.
        this.noAsterisk = notNeedAsterisk;
    }

}
