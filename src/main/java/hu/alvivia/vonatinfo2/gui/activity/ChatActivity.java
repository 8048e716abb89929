/*
 * Shows the chat of one train: it loads the message history for the selected train, polls for new
 * messages every 20 seconds while resumed, and posts typed messages. All network work goes through
 * RequestManager, and results come back through the RequestCallback methods. onResult replaces the
 * list contents and stores the nickname, while onDone handles the follow-ups: it clears the input,
 * reloads after a send, and runs the captcha login dialog. Login is a loop of CaptchaRequest,
 * dialog and SetChatLoginRequest, with a fresh captcha after each failed attempt. The field
 * messages holds the last list received and is shared, under the ChatActivity class lock, between
 * the refresh task and result handling.
 */
package hu.alvivia.vonatinfo2.gui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.callback.ApiRequest;
import hu.alvivia.vonatinfo2.callback.RequestCallback;
import hu.alvivia.vonatinfo2.callback.RequestManager;
import hu.alvivia.vonatinfo2.request.CaptchaRequest;
import hu.alvivia.vonatinfo2.request.ChatMessagesRequest;
import hu.alvivia.vonatinfo2.request.SetChatLoginRequest;
import hu.alvivia.vonatinfo2.request.SetChatMessageRequest;
import hu.alvivia.vonatinfo2.gui.adapter.listAdapter.AlertListAdapter;
import hu.alvivia.vonatinfo2.gui.view.ResizeHandlerListView;
import hu.alvivia.vonatinfo2.gui.view.descript.DescriptImageButton;
import hu.alvivia.vonatinfo2.gui.view.picker.TrainPicker;
import hu.alvivia.vonatinfo2.model.Params;
import hu.alvivia.vonatinfo2.util.DialogHelper;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Chat
 */
public class ChatActivity extends BaseActivity
        implements
        RequestCallback,
        ResizeHandlerListView.OnResizeListener
{
    public final static String TAG = ChatActivity.class.getSimpleName();

    /**
     * Name of the private preferences file where the nickname from a successful login is stored
     * under the key "nickname".
     */
    public final static String PREF_NAME = TAG + "_sharPrefName";

    // View -------------------------------------------------------------------------------------//
    EditText messageInput;

    /**
     * Holds the selected train; its train number is what every send, refresh and login request is
     * made for.
     */
    TrainPicker trainPicker;

    private String trainDate;
    private String trainId;
    private String trainNumber;
    /**
     * Last message list received from a ChatMessagesRequest; null until the first result arrives,
     * and copied before being handed to a new request.
     */
    private List<Params> messages = null;
    private ResizeHandlerListView messageList;
    private AlertListAdapter messageAdapter;
    private SharedPreferences preferences;

    /**
     * True between onResume and onPause; the refresh task stops rescheduling itself once it is
     * false.
     */
    private boolean isActive = false;
    /**
     * Set when a new train is chosen so the next loaded list jumps to its last message; cleared
     * after that one jump.
     */
    private boolean scrollToBottom = true;

    private final Handler  handler      = new Handler();
    /**
     * Polling loop: each run posts itself again after 20000 ms, but only while the activity is
     * active and a train number is picked. With no network it skips the request but still
     * reschedules. If no train is selected the chain stops until the next onResume posts it again.
     */
    private       Runnable refreshTask  = new Runnable()
                                        {
                                            @Override
                                            public final void run()
                                            {
                                                synchronized ( ChatActivity.class )
                                                {
                                                    if ( isActive )
                                                    {
                                                        if ( trainPicker.getTrainNumber() != null )
                                                        {
                                                            // atBottom is true only when the list has child
                                                            // views, the last visible position is the adapter's
                                                            // last item, and that item's bottom edge lies within
                                                            // the list height. For example, with 30 items it
                                                            // needs position 29 to be visible and fully shown.
                                                            // The flag is passed as the request's third
                                                            // argument.
                                                            if ( RequestManager.getInstance()
                                                                               .isNetworkAvailable() )
                                                            {
                                                                // Only scroll to bottom if
                                                                // already at bottom.
                                                                boolean atBottom =
                                                                        messageList
                                                                                .getChildCount()
                                                                        > 0 && messageList
                                                                                .getLastVisiblePosition()
                                                                        == messageList.getAdapter()
                                                                                      .getCount()
                                                                                - 1 && messageList
                                                                                .getChildAt(messageList.getChildCount() - 1)
                                                                                .getBottom() <= messageList
                                                                                .getHeight();
                                                                // The request gets a copy of the current list rather
                                                                // than the field itself, which onResult later
                                                                // replaces.
                                                                List<Params> tmpMessages = new ArrayList<Params>();
                                                                if ( messages != null )
                                                                {
                                                                    tmpMessages.addAll( messages );
                                                                }
                                                                ChatMessagesRequest req =
                                                                        new ChatMessagesRequest( tmpMessages,
                                                                                                 trainPicker
                                                                                                         .getTrainNumber(),
                                                                                                 atBottom );
                                                                // Passes null where the user-triggered requests pass
                                                                // a progress message string.
                                                                RequestManager.getInstance()
                                                                              .execute( req, null );
                                                            }
                                                            handler
                                                                    .postDelayed( refreshTask, 20000L );
                                                        }
                                                    }
                                                }
                                            }
                                        };

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_chat );
        setTitle( getString( R.string.chat_title ) );
        setupActionBar();

        preferences = getSharedPreferences( PREF_NAME, Context.MODE_PRIVATE );

        // Get TrainPicker.
        trainPicker = (TrainPicker)findViewById( R.id.train_picker );
        trainPicker.setShowChat( true );

        // Get the train data from the intent, if it is present
        Intent intent = getIntent();
        boolean dataFail = false;
        // The extras are read into fields under different names: EXTRA_TRAIN_ID into trainNumber,
        // EXTRA_TRAIN_NAME into trainDate and EXTRA_TRAIN_NUMBER into trainId.
        trainNumber = intent.getStringExtra( VonatInfo.EXTRA_TRAIN_ID );
        trainDate = intent.getStringExtra( VonatInfo.EXTRA_TRAIN_NAME );
        trainId = intent.getStringExtra( VonatInfo.EXTRA_TRAIN_NUMBER );
        // Because == binds tighter than |=, the branch runs only when all three extras are present
        // and trainId is not empty. If any extra is missing, the picker stays unset and no history
        // is loaded.
        if ( dataFail |= ( trainNumber == null || trainDate == null || trainId == null ||
                           trainId.equals( "" ) ) == false )
        {
            // Set the picker.
            trainPicker.selectTrain( trainNumber, trainDate, trainId );

            // The one-argument form loads a train's history, here and after a train is picked in
            // onActivityResult; the refresh paths use the three-argument form, which carries the
            // current list.
            ChatMessagesRequest req = new ChatMessagesRequest( trainId );
            RequestManager.getInstance()
                          .execute( req, getString( R.string.downloading_previous_messages ) );
        }

        messageInput = (EditText)findViewById( R.id.new_message_edit_text );

        messageList = (ResizeHandlerListView)findViewById( R.id.message_list );
        messageList.setOnResizeListener( this );

        // The adapter starts on a new, empty local list; the field messages stays null until
        // onResult fills the adapter.
        List<Params> messages = new ArrayList<Params>();

        messageAdapter = new AlertListAdapter( this, messages );

        messageList.setAdapter( messageAdapter );
        messageList.setSelection( messageList.getCount() - 1 );

        DescriptImageButton sendButton = (DescriptImageButton)findViewById( R.id.send_button );
        sendButton.setOnClickListener( new View.OnClickListener()
        {
            public void onClick( View v )
            {
                // Concatenating with "" turns the Editable into a String; empty input sends
                // nothing.
                String msg = messageInput.getText() + "";
                if ( msg.length() > 0 )
                {
                    // Backslashes are removed, then JSONObject.quote escapes the text and the
                    // surrounding quotes are cut off, leaving a JSON-escaped body. For example,
                    // input say "hi" becomes say \"hi\", and a\b becomes ab.
                    String quotedMsg = JSONObject.quote( msg.replace( "\\", "" ) );
                    quotedMsg = quotedMsg.substring( 1, quotedMsg.length() - 1 );
                    // Sent for the picker's current train number; the input is cleared only in
                    // onDone, when the request reports sent.
                    SetChatMessageRequest req = new SetChatMessageRequest( quotedMsg,
                                                                           trainPicker.getTrainNumber() );
                    RequestManager.getInstance()
                                  .execute( req, getString( R.string.sending_message ) );
                }
            }
        } );
    }

    @Override
    public void onResume()
    {
        // Set before posting so that the first run of the refresh task, 20 seconds later, sees the
        // activity as active.
        isActive = true;
        handler.postDelayed( refreshTask, 20000L );
        super.onResume();
    }

    @Override
    public void onPause()
    {
        // Takes the same lock as the refresh task and onResult, so clearing isActive and removing
        // the pending run happen as one step relative to them.
        synchronized ( ChatActivity.class )
        {
            isActive = false;
            handler.removeCallbacks( refreshTask );
        }
        super.onPause();
    }

    @Override
    protected void onRestart()
    {
        // invalidateOptionsMenu makes Android call onCreateOptionsMenu again, so loginItem refers
        // to the rebuilt menu after the activity comes back.
        invalidateOptionsMenu();
        super.onRestart();
    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu )
    {
        getMenuInflater().inflate( R.menu.chat_activity_actions,
                                   menu );
        // Keep a reference to the login action.
        loginItem = menu.findItem( R.id.action_login );
        return super.onCreateOptionsMenu( menu );
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
        // Handle presses on the options menu items
        if ( false == ( drawerToggle != null && drawerToggle.onOptionsItemSelected( item ) ) )
        {
            // Reached only when drawerToggle is null or did not consume the press; a consumed
            // press returns true at the end.
            int id = item.getItemId();
            if ( id == R.id.action_login )
            {
                // Login needs a selected train; without one an error dialog is shown instead of
                // fetching a captcha.
                if ( trainPicker.getTrainId() == null )
                {
                    DialogHelper.showIconDialog( null, getString( R.string.error ),
                                                 getString( R.string.select_train ), this );
                }
                else
                {
                    // Starts the login flow; the captcha arrives in onDone, which opens the login
                    // dialog.
                    CaptchaRequest req = new CaptchaRequest();
                    RequestManager.getInstance()
                                  .execute( req, getString( R.string.prepare_for_login ) );
                }
                return true;
            }
            else if ( id == R.id.action_help )
            {
                DialogHelper.showIconDialog( R.drawable.ic_action_about,
                                             getString( R.string.title_chat ),
                                             getString( R.string.report_offensive_msg_help ),
                                             this );
                return true;
            }
            return super.onOptionsItemSelected( item );
        }
        return true;
    }

    @Override
    public void onResize( ListView listView )
    {
        // Whenever the list reports a resize it selects the last item, so the newest message stays
        // in view.
        listView.setSelection( listView.getCount() - 1 );
    }

    @Override
    public void onResult( ApiRequest a, boolean ok )
    {
        // Null, failed or unsuccessful requests change nothing here.
        if ( a != null && ok && a.isSuccess() )
        {
            if ( a instanceof ChatMessagesRequest )
            {
                final ChatMessagesRequest r = (ChatMessagesRequest)a;
                synchronized ( ChatActivity.class )
                {
                    // The adapter is cleared and refilled with the full list from the response,
                    // not appended to, under the lock the refresh task uses to copy messages. If
                    // the response holds no list, the adapter stays empty.
                    messageAdapter.clear();
                    messages = r.messages;
                    if ( messages != null )
                    {
                        messageAdapter.addAll( messages );

                        // Jumps to the last message when the request's initial flag is set or
                        // after a train change; otherwise the scroll position is left as it is.
                        if ( r.initial || scrollToBottom )
                        {
                            messageList.setSelection( messageList.getCount() - 1 );
                            scrollToBottom = false;
                        }
                    }
                }
            }
            else if ( a instanceof SetChatLoginRequest )
            {
                SetChatLoginRequest r = (SetChatLoginRequest)a;
                // A successful login stores the entered username so the next login dialog is
                // prefilled with it; apply writes it in the background.
                if ( r.loggedIn )
                {
                    String nickname = r.username;
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString( "nickname", nickname );
                    editor.apply();
                }
            }
        }
    }

    @Override
    public void onFailure( ApiRequest a, String statusMsg )
    {
        // A failed send with status "error" and an "H" result of "400" or "401" starts the captcha
        // login flow instead of failing silently.
        if ( a instanceof SetChatMessageRequest && "error".equals( statusMsg ) )
        {
            if ( a.hasResult( "H", "400" ) || a.hasResult( "H", "401" ) )
            {
                CaptchaRequest req = new CaptchaRequest();
                RequestManager.getInstance()
                              .execute( req, getString( R.string.prepare_for_login ) );
            }
        }
    }

    @Override
    public void onDone( ApiRequest a, boolean ok )
    {
        // Any null, failed or unsuccessful request ends here with no follow-up.
        if ( a == null || !ok || !a.isSuccess() )
        {
            return;
        }
        if ( a instanceof SetChatMessageRequest )
        {
            SetChatMessageRequest r = (SetChatMessageRequest)a;
            // The typed text is kept when the send was not accepted, so the user does not lose it.
            if ( r.sent )
            {
                messageInput.setText( "" );
            }
            else
            {
                DialogHelper.showIconDialog( null,
                                             getString( R.string.error ),
                                             getString( R.string.send_message_failed ),
                                             this );
            }
            // Automatically update list of messages.
            List<Params> tmpMessages = new ArrayList<Params>();
            // The reload runs after every successful send request, accepted or not. It starts from
            // a copy of the current list and passes true as the third argument.
            if ( messages != null )
            {
                tmpMessages.addAll( messages );
            }
            ChatMessagesRequest req = new ChatMessagesRequest( tmpMessages,
                                                               trainPicker.getTrainNumber(), true );
            RequestManager.getInstance()
                          .execute( req, getString( R.string.downloading_new_messages ) );
        }
        else if ( a instanceof CaptchaRequest )
        {
            final CaptchaRequest captchaRequest = (CaptchaRequest)a;

            AlertDialog.Builder builder = new AlertDialog.Builder( this );
            builder.setTitle( R.string.title_login );

            LayoutInflater inflater = this.getLayoutInflater();
            View loginView = inflater.inflate( R.layout.dialog_chat_login,
                                               null );

            ImageView imageView = (ImageView)loginView.findViewById( R.id.mav_icon );
            // The captcha bitmap from the request fills the dialog's image view, and the user
            // types its answer into the result field.
            imageView.setImageBitmap( captchaRequest.captchaImage );

            final TextView nameView = (TextView)loginView.findViewById( R.id.name );

            // Prefills the name with the nickname stored by the last successful login, or with
            // empty text if there is none.
            String nickname = preferences.getString( "nickname", null );
            if ( nickname == null )
            {
                nickname = "";
            }

            nameView.setText( nickname );

            final TextView resultView = (TextView)loginView.findViewById( R.id.result );

            builder.setView( loginView );

            builder.setPositiveButton( R.string.send, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick( DialogInterface dialog, int id )
                {
                    // Username and captcha answer are read when Send is pressed; the outcome comes
                    // back to onResult and onDone as a SetChatLoginRequest.
                    String username = nameView.getText() + "";
                    String captcha = resultView.getText() + "";
                    SetChatLoginRequest req = new SetChatLoginRequest( username, captcha,
                                                                       trainPicker
                                                                               .getTrainNumber() );
                    RequestManager.getInstance()
                                  .execute( req, getString( R.string.signing_in ) );
                }
            } );

            // Cancel only closes the dialog; no request is made.
            builder.setNegativeButton( R.string.cancel, null );
            builder.show();
        }
        else if ( a instanceof SetChatLoginRequest )
        {
            SetChatLoginRequest r = (SetChatLoginRequest)a;
            // A failed login fetches a new captcha, which reopens the dialog, so the flow repeats
            // until a login succeeds or the user cancels.
            if ( !r.loggedIn )
            {
                // Get new captcha code
                CaptchaRequest req = new CaptchaRequest();
                RequestManager.getInstance()
                              .execute( req, getString( R.string.prepare_for_login ) );
            }
        }
    }

    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        if ( resultCode == RESULT_OK )
        {
            switch ( requestCode )
            {
                case 124: // TrainPicker

                    // Get the train data from the intent, if it is present
                    String trainId = data.getStringExtra( VonatInfo.EXTRA_TRAIN_ID );
                    String identifier = data.getStringExtra( VonatInfo.EXTRA_TRAIN_NAME );
                    String trainNumber = data.getStringExtra( VonatInfo.EXTRA_TRAIN_NUMBER );
                    trainPicker.selectTrain( trainId, identifier, trainNumber );

                    // A new non-empty train number sets scrollToBottom and loads that train's
                    // history; the refresh task then polls it through trainPicker.
                    if ( trainNumber != null && trainNumber.equals( "" ) == false )
                    {
                        scrollToBottom = true;
                        ChatMessagesRequest req = new ChatMessagesRequest( trainNumber );
                        RequestManager.getInstance()
                                      .execute( req, getString( R.string.downloading_previous_messages ) );
                    }
                    break;
                default:
                    super.onActivityResult( requestCode, resultCode, data );
            }
        }
        else
        {
            // Leaving the picker without a result while no train is selected closes the chat,
            // since there is nothing to show without a train.
            if ( requestCode == 124 &&
                 trainPicker.getTrainId() == null )
            {
                finish();
            }
            else
            {
                super.onActivityResult( requestCode, resultCode, data );
            }
        }
    }
}
