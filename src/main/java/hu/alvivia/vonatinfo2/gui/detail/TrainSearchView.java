/*
 * Shows a filterable train list and, when enabled, a chat row that opens ChatActivity. The
 * constructor sets padding and layout, then setupViews inflates the layout and registers this view
 * as the filter's text watcher. setupViews then calls populateAdapter, which builds a fresh
 * SearchTrainAllAdapter over favourite and historical trains from TrainDao and attaches it to the
 * list. Every text change calls populateAdapter again, so a new adapter replaces the old one. That
 * adapter is then cleared and refilled from a name search, or from favourites and history when the
 * text is empty.
 */
package hu.alvivia.vonatinfo2.gui.detail;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.b.dao.TrainDao;
import hu.alvivia.vonatinfo2.model.TrainRecord;
import hu.alvivia.vonatinfo2.gui.activity.ChatActivity;
import hu.alvivia.vonatinfo2.gui.adapter.listAdapter.SearchTrainAllAdapter;
import hu.alvivia.vonatinfo2.gui.view.ClearableEditText;
import hu.alvivia.vonatinfo2.util.KeyboardUtil;

import java.util.List;

/**
 * Train search view with embedded chat entry point.
 */
public final class TrainSearchView extends LinearLayout implements TextWatcher {

    private boolean chatRoomEnabled;
    private SearchTrainAllAdapter trainAdapter;
    private TextView headerText;
    private ListView trainsList;
    private Context context;

    public TrainSearchView(Context context, boolean chatRoomEnabled) {
        super(context);
        this.context = context;
        float scale = getResources().getDisplayMetrics().density;
        int dpAsPixels = (int) (5 * scale + 0.5f);
        setPadding(dpAsPixels, dpAsPixels, dpAsPixels, dpAsPixels);
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(ContextCompat.getColor(context, R.color.c_white));

        this.chatRoomEnabled = chatRoomEnabled;
        // chatRoomEnabled and context must be set before setupViews. It reads the flag to show or
        // hide the chat row and uses the context for inflation and the adapter.
        setupViews();
    }

    public void setupViews() {
        LayoutInflater.from(context).inflate(R.layout.search_train_all, this, true);
        ((ClearableEditText) findViewById(R.id.filter)).setHint(R.string.search);
        ((ClearableEditText) findViewById(R.id.filter)).getEditText().addTextChangedListener(this);
        headerText = (TextView) findViewById(R.id.header_text);
        trainsList = (ListView) findViewById(R.id.trains_list);
        LinearLayout chatroomParent = (LinearLayout) findViewById(R.id.chatroom_parent);
        populateAdapter(false);

        if (chatRoomEnabled) {
            // The click starts ChatActivity with both the train id and the train number set to
            // "99999", and the main chat room string as the train name.
            findViewById(R.id.chatroom).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View paramAnonymousView) {
                    Intent intent = new Intent(context, ChatActivity.class);
                    intent.putExtra(VonatInfo.EXTRA_TRAIN_ID, "99999");
                    intent.putExtra(VonatInfo.EXTRA_TRAIN_NAME, context.getString(R.string.chat_mainroom));
                    intent.putExtra(VonatInfo.EXTRA_TRAIN_NUMBER, "99999");
                    context.startActivity(intent);
                }
            });
            chatroomParent.setVisibility(VISIBLE);
        } else {
            // Without chat, the whole chat row container is removed from the layout rather than
            // just disabled.
            chatroomParent.setVisibility(GONE);
        }

    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Builds and attaches a brand-new adapter over favourites and history on every edit.
        // Because searching is true, it skips the focus and keyboard handling done on the first
        // fill.
        populateAdapter(true);

        // Non-empty text searches TrainDao by the full text. Empty text reloads favourites and
        // history.
        List<TrainRecord> list = editable.length() > 0 ? TrainDao.searchByName(editable.toString()) : TrainDao.fetchFavoriteOrHistoricalTrains();

        // The fresh adapter's starting favourites are dropped here, so only the rows fetched above
        // remain after the loop.
        trainAdapter.clear();
        trainAdapter.notifyDataSetChanged();

        for (TrainRecord trainRecord : list) {
            trainAdapter.add(trainRecord);
        }

        // favouriteMode is true only for empty text, and the header text is shown in exactly that
        // case.
        trainAdapter.favouriteMode = (editable.length() == 0);

        if (trainAdapter.favouriteMode) {
            headerText.setVisibility(VISIBLE);
        } else {
            headerText.setVisibility(GONE);
        }

        // The adds and the mode change above are followed by this notify so the list redraws with
        // the new rows.
        trainAdapter.notifyDataSetChanged();
    }

    private void populateAdapter(boolean searching) {
        List<TrainRecord> list = TrainDao.fetchFavoriteOrHistoricalTrains();
        trainAdapter = new SearchTrainAllAdapter(context, list);
        trainsList.setAdapter(trainAdapter);

        // Focus and keyboard handling run only when searching is false, as in the call from
        // setupViews. With stored trains, focus goes to the hidden view and the keyboard closes;
        // with none, the filter text is cleared.
        if (!searching) {
            if (list.size() != 0) {
                findViewById(R.id.passenger_hidden_view).requestFocus();
                KeyboardUtil.hideKeyboard(context, headerText);
            } else {
                ((ClearableEditText) findViewById(R.id.filter)).clearText();
            }
        }
    }
}
