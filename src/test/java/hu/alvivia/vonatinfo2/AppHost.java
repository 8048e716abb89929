package hu.alvivia.vonatinfo2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The host's part for running the app under Robolectric: it starts the activities the app starts
 * (keeping a back stack and handing results back), runs the main looper and the app's clock while
 * the background requests finish, and lets a caller tap, type, go back and read the screen.
 */
public final class AppHost {

    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /** The request code each activity on the stack was started with (-1: no result wanted). */
    private final Deque<Integer> requestCodes = new ArrayDeque<>();

    /** Starts the launcher activity and lets the app run until it is quiet. */
    public Activity start() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        launch(launch, -1);
        settle();
        return current();
    }

    public Activity current() {
        return stack.peek().get();
    }

    /** The activity on top, after the app became quiet, if it is of the given class. */
    public <T extends Activity> T current(Class<T> type) {
        return type.cast(current());
    }

    private void launch(Intent intent, int requestCode) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            if (!stack.isEmpty()) {
                stack.peek().pause().stop();
            }
            requestCodes.push(requestCode);
            stack.push(Robolectric.buildActivity(type, intent).setup());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void finishTop() {
        ActivityController<? extends Activity> top = stack.pop();
        int requestCode = requestCodes.pop();
        ShadowActivity finished = shadowOf(top.get());
        top.pause().stop().destroy();
        if (!stack.isEmpty()) {
            ActivityController<? extends Activity> previous = stack.peek();
            if (requestCode >= 0) {
                shadowOf(previous.get()).receiveResult(top.getIntent(), finished.getResultCode(), finished.getResultIntent());
            }
            previous.restart().resume();
        }
    }

    /**
     * Runs the app (main looper, the app's clock, background requests) until for a while nothing
     * new is started or finished and the screen stays the same.
     */
    public void settle() {
        String last = "";
        int quiet = 0;
        for (int i = 0; i < 600 && quiet < 15 && !stack.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            sleep(20);
            boolean changed = false;
            ShadowActivity.IntentForResult started = shadowOf(current()).getNextStartedActivityForResult();
            Intent next = started != null ? started.intent
                    : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                launch(next, started != null ? started.requestCode : -1);
                changed = true;
            } else if (current().isFinishing()) {
                finishTop();
                changed = true;
            }
            String now = stack.isEmpty() ? "" : screen();
            // A request in progress shows a progress dialog.
            if (changed || !now.equals(last) || dialog() instanceof android.app.ProgressDialog) {
                quiet = 0;
                last = now;
            } else {
                quiet++;
            }
        }
    }

    /** Taps the view showing this text (in a dialog first), or the list row holding it. */
    public void tap(String text) {
        View view = find(root(), text);
        if (view == null) {
            throw new AssertionError("Nothing shows \"" + text + "\" on:\n" + screen());
        }
        View row = view;
        while (row.getParent() instanceof View && !(row.getParent() instanceof AdapterView)) {
            if (row.isClickable()) {
                break;
            }
            row = (View) row.getParent();
        }
        if (!row.isClickable() && row.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) row.getParent();
            int position = list.getPositionForView(row);
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
        } else {
            row.performClick();
        }
        settle();
    }

    /** Types into the text field with this hint or current text. */
    public void type(String field, String text) {
        View view = find(root(), field);
        if (!(view instanceof EditText)) {
            throw new AssertionError("No text field \"" + field + "\" on:\n" + screen());
        }
        ((EditText) view).setText(text);
        settle();
    }

    /** Chooses an item of the action bar menu by its title. */
    public void menu(String title) {
        android.view.Menu menu = shadowOf(current()).getOptionsMenu();
        for (int i = 0; menu != null && i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (title.contentEquals(String.valueOf(item.getTitle()))) {
                shadowOf(current()).clickMenuItem(item.getItemId());
                settle();
                return;
            }
        }
        throw new AssertionError("No menu item \"" + title + "\"");
    }

    public void back() {
        Dialog dialog = dialog();
        if (dialog != null) {
            dialog.dismiss();
        } else {
            current().onBackPressed();
        }
        settle();
    }

    /** A shown dialog, if any. */
    public Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private View root() {
        Dialog dialog = dialog();
        return dialog != null ? dialog.getWindow().getDecorView() : current().getWindow().getDecorView();
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            if (text.contentEquals(textView.getText()) || text.contentEquals(String.valueOf(textView.getHint()))) {
                return view;
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** What the screen shows: the title, then the texts of the visible views; a dialog over it. */
    public String screen() {
        StringBuilder out = new StringBuilder();
        out.append("== ").append(current().getClass().getSimpleName()).append(": ").append(current().getTitle()).append('\n');
        texts(current().getWindow().getDecorView(), out);
        Dialog dialog = dialog();
        if (dialog != null) {
            out.append("-- dialog ").append(dialog.getClass().getSimpleName()).append(" --\n");
            texts(dialog.getWindow().getDecorView(), out);
        }
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            String text = textView.getText().toString().trim();
            if (view instanceof EditText) {
                out.append("[").append(textView.getHint() == null ? "" : textView.getHint()).append(": ").append(text).append("]\n");
            } else if (view instanceof CompoundButton) {
                out.append(((CompoundButton) view).isChecked() ? "[x] " : "[ ] ").append(text).append('\n');
            } else if (!text.isEmpty()) {
                out.append(text.replace('\n', ' ')).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
