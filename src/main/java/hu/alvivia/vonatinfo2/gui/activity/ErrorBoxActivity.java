/*
 * Shows an error text on its own screen, with an OK button that closes it. The static showError
 * methods build that text from a message plus a stack trace, or for an OutOfMemoryError a
 * localized memory notice, and start this activity with it as an intent extra.
 */
package hu.alvivia.vonatinfo2.gui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import hu.alvivia.vonatinfo2.R;

public class ErrorBoxActivity extends BaseActivity
{
    private final static String TAG = ErrorBoxActivity.class.getSimpleName();

    /**
     * Extra key under which showError passes the text; if the extra is missing, "NULL" is shown
     * instead.
     */
    private static final String EXTRA_MSG = TAG + ".intent_extra_msg";


    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_error_box );
        setTitle( getString( R.string.error ) );
        String msg = getIntent().getStringExtra( EXTRA_MSG );
        if ( msg == null )
        {
            msg = "NULL";
        }
        TextView msgTextView = (TextView)findViewById( R.id.message );
        msgTextView.setText( msg );
        Button ok = (Button)findViewById( R.id.ok_button );
        ok.setOnClickListener( new View.OnClickListener()
        {
            @Override public void onClick( View v )
            {
                finish();
            }
        } );
    }

    public static void showError( Context context, String msg, Exception e )
    {
        Intent intent = new Intent( context, ErrorBoxActivity.class );
        // FLAG_ACTIVITY_NEW_TASK lets the activity be started from a Context that is not an
        // Activity; CLEAR_TOP closes any activities above an existing ErrorBoxActivity in the
        // task.
        intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
        intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
        intent.addFlags( Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED );
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append( msg );
        if ( e != null )
        {
            for ( StackTraceElement element : e.getStackTrace() )
            {
                // Each frame is split before its "(" and followed by a blank line, so
                // a.B.c(B.java:10) shows as a.B.c with (B.java:10) on the next line. The msg comes
                // first with no separator; a null msg is appended as "null".
                stringBuilder.append( element.toString().replace( "(", "\n(" ) ).append( "\n\n" );
            }
        }
        intent.putExtra( EXTRA_MSG, stringBuilder.toString() );
        context.startActivity( intent );
    }

    public static void showError( Context context, String msg, Error e )
    {
        Intent intent = new Intent( context, ErrorBoxActivity.class );
        intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
        intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
        intent.addFlags( Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED );
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append( msg );
        if ( e != null )
        {
            // An OutOfMemoryError gets a memory notice on a new line instead of its stack trace;
            // other errors get the same frame layout as the Exception overload.
            if ( e instanceof OutOfMemoryError )
            {
                stringBuilder
                        .append( "\n" + context.getResources()
                                               .getString( R.string.ticket_memory_error ) );
            }
            else
            {
                for ( StackTraceElement element : e.getStackTrace() )
                {
                    stringBuilder.append( element.toString().replace( "(", "\n(" ) )
                                 .append( "\n\n" );
                }
            }
        }
        intent.putExtra( EXTRA_MSG, stringBuilder.toString() );
        context.startActivity( intent );
    }
}
