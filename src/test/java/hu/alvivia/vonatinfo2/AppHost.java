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
    /** The last intent the app handed to another app (browser, maps, ...): it has no component here. */
    private Intent handedOut;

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
            int cleared = clearedByFlags(intent, type);
            for (int i = 0; i < cleared; i++) {
                ActivityController<? extends Activity> gone = stack.pop();
                requestCodes.pop();
                if (i == 0) {
                    gone.pause().stop();
                }
                gone.destroy();
            }
            if (!stack.isEmpty() && cleared == 0) {
                stack.peek().pause().stop();
                // An activity started with FLAG_ACTIVITY_NO_HISTORY is finished once another covers it.
                if ((stack.peek().getIntent().getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0) {
                    stack.peek().get().finish();
                }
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
            finishPageLoads();
            frame(current().getWindow().getDecorView());
            sleep(20);
            boolean changed = false;
            ShadowActivity.IntentForResult started = shadowOf(current()).getNextStartedActivityForResult();
            if (started != null) {
                // Robolectric logs every start in both lists: drop its twin so it isn't started twice.
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            Intent next = started != null ? started.intent
                    : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() == null) {
                handedOut = next;
            }
            if (next != null && next.getComponent() != null) {
                launch(next, started != null ? started.requestCode : -1);
                changed = true;
            } else if (current().isFinishing()) {
                finishTop();
                changed = true;
            } else {
                changed = dropFinishedBelowTop();
            }
            // Clocks on the screen don't count as a change.
            String now = stack.isEmpty() ? "" : screen().replaceAll("[0-9]", "");
            // A request in progress shows a progress dialog, or runs on an AsyncTask (one sent
            // without a progress text shows none).
            if (changed || !now.equals(last) || dialog() instanceof android.app.ProgressDialog
                    || ((java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() > 0) {
                quiet = 0;
                last = now;
            } else {
                quiet++;
            }
        }
    }

    /** Scrolls a list on screen to the row showing this text, as a user would; true if found. */
    private static boolean reveal(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof android.widget.AbsListView) {
            android.widget.AbsListView list = (android.widget.AbsListView) view;
            for (int position = 0; list.getAdapter() != null && position < list.getAdapter().getCount(); position++) {
                View row = list.getAdapter().getView(position, null, list);
                if (find(row, text) != null) {
                    list.setSelection(position);
                    return true;
                }
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (reveal(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** What a drawing pass does for scrolling views: lets them advance their scroll (drawers). */
    private static void frame(View view) {
        view.computeScroll();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                frame(group.getChildAt(i));
            }
        }
    }

    /**
     * Taps the view showing this text (in a dialog first), or the list row holding it; "@name"
     * taps the first shown view with that id.
     */
    public void tap(String text) {
        View view = find(root(), text);
        if (view == null && reveal(root(), text)) {
            settle();
            view = find(root(), text);
        }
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

    /** The last intent the app handed to another app (a web or maps link, ...), or null. */
    public Intent handedOut() {
        return handedOut;
    }

    /** The action bar's home button: opens the drawer, or goes up. */
    public void home() {
        shadowOf(current()).clickMenuItem(android.R.id.home);
        settle();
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
        java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int k = shown.size() - 1; k >= 0; k--) {
            // a dialog of an activity under the current one (or of a finished one) is not on top
            if (shown.get(k).isShowing() && ownerIsCurrent(shown.get(k))) {
                return shown.get(k);
            }
        }
        return null;
    }

    private View root() {
        Dialog dialog = dialog();
        return dialog != null ? dialog.getWindow().getDecorView() : current().getWindow().getDecorView();
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (text.startsWith("@") && view.getId() != View.NO_ID
                && text.substring(1).equals(view.getResources().getResourceEntryName(view.getId()))) {
            return view;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            if (text.contentEquals(textView.getText()) || text.contentEquals(String.valueOf(hint(textView)))) {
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

    /** A field's hint; a field in a TextInputLayout has the layout's hint. */
    private static CharSequence hint(TextView textView) {
        for (View parent = textView; textView.getHint() == null && parent.getParent() instanceof View; ) {
            parent = (View) parent.getParent();
            if (parent instanceof android.support.design.widget.TextInputLayout) {
                return ((android.support.design.widget.TextInputLayout) parent).getHint();
            }
        }
        return textView.getHint();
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
                out.append("[").append(hint(textView) == null ? "" : hint(textView)).append(": ").append(text).append("]\n");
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

    /** Touches and holds the view showing this text (or the nearest view around it that reacts). */
    public void longTap(String text) {
        View view = find(root(), text);
        if (view == null) {
            throw new AssertionError("Nothing shows \"" + text + "\" on:\n" + screen());
        }
        while (!view.isLongClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performLongClick();
        settle();
    }

    /** Chooses this item in the spinner on screen that offers it. */
    public void choose(String item) {
        android.widget.Spinner spinner = findSpinner(root(), item);
        if (spinner == null) {
            throw new AssertionError("No choice \"" + item + "\" on:\n" + screen());
        }
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (item.contentEquals(String.valueOf(spinner.getAdapter().getItem(i)))) {
                spinner.setSelection(i);
            }
        }
        settle();
    }

    private static android.widget.Spinner findSpinner(View view, String item) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof android.widget.Spinner && ((android.widget.Spinner) view).getAdapter() != null) {
            android.widget.Spinner spinner = (android.widget.Spinner) view;
            for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
                if (item.contentEquals(String.valueOf(spinner.getAdapter().getItem(i)))) {
                    return spinner;
                }
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.widget.Spinner found = findSpinner(group.getChildAt(i), item);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Sets the date of the date dialog on screen (month 1 to 12) and confirms it. */
    public void pickDate(int year, int month, int day) {
        if (!(dialog() instanceof android.app.DatePickerDialog)) {
            throw new AssertionError("No date dialog on:\n" + screen());
        }
        android.app.DatePickerDialog dialog = (android.app.DatePickerDialog) dialog();
        dialog.updateDate(year, month - 1, day);
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /**
     * The browser of the web view on screen: reads the page it shows (from the stand-in) and
     * follows the link with this text, loading that page after the earlier ones in the web view's
     * history, so the web view's client sees it load.
     */
    public void webTap(String text) {
        android.webkit.WebView web = findWebView(current().getWindow().getDecorView());
        if (web == null) {
            throw new AssertionError("No web page on:\n" + screen());
        }
        String url = shadowOf(web).getLastLoadedUrl();
        String page = webPages.containsKey(url) ? webPages.get(url) : loadWebPage(url);
        java.util.regex.Matcher link = java.util.regex.Pattern
                .compile("<a href=\"([^\"]*)\">" + java.util.regex.Pattern.quote(text) + "</a>").matcher(page);
        if (!link.find()) {
            throw new AssertionError("No link \"" + text + "\" on " + url + ":\n" + page);
        }
        String target = java.net.URI.create(url).resolve(link.group(1).replace("&amp;", "&")).toString();
        loadWebPage(target);
        shadowOf(web).pushEntryToHistory(target);
        web.loadUrl(target);
        settle();
    }

    private static android.webkit.WebView findWebView(View view) {
        if (view instanceof android.webkit.WebView) {
            return (android.webkit.WebView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.webkit.WebView found = findWebView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Activities under the top that finished themselves (after starting the top one) go. */
    private boolean dropFinishedBelowTop() {
        boolean dropped = false;
        java.util.Iterator<ActivityController<? extends Activity>> controllers = stack.iterator();
        java.util.Iterator<Integer> codes = requestCodes.iterator();
        controllers.next();
        codes.next();
        while (controllers.hasNext()) {
            ActivityController<? extends Activity> controller = controllers.next();
            codes.next();
            if (controller.get().isFinishing()) {
                controller.destroy();
                controllers.remove();
                codes.remove();
                dropped = true;
            }
        }
        return dropped;
    }

    /**
     * How many activities from the top the intent's flags finish: NEW_TASK|CLEAR_TASK the whole
     * task; CLEAR_TOP the activity of that class on the stack and those above it (a standard
     * activity is then started anew).
     */
    private int clearedByFlags(Intent intent, Class<? extends Activity> type) {
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0 && (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            return stack.size();
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            int depth = 0;
            for (ActivityController<? extends Activity> controller : stack) {
                depth++;
                if (type.isInstance(controller.get())) {
                    return depth;
                }
            }
        }
        return 0;
    }

    /**
     * The system's part when the app's next alarm comes due: delivers it now, starting the service
     * it names, and lets the app run until it is quiet. Returns the time the alarm was set for.
     */
    public long fireNextAlarm() {
        android.app.AlarmManager alarms = (android.app.AlarmManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.ALARM_SERVICE);
        org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        if (alarm == null) {
            throw new AssertionError("No alarm is set");
        }
        try {
            alarm.operation.send();
            Intent service;
            while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                Class<? extends android.app.Service> type = Class.forName(service.getComponent().getClassName())
                        .asSubclass(android.app.Service.class);
                Robolectric.buildService(type, service).create().startCommand(0, 1).destroy();
            }
        } catch (android.app.PendingIntent.CanceledException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        settle();
        return alarm.triggerAtTime;
    }

    /** Taps the view (an icon without text) with this content description, in a dialog first. */
    public void tapIcon(String description) {
        View view = findDescribed(root(), description);
        if (view == null) {
            throw new AssertionError("No icon \"" + description + "\" on:\n" + screen());
        }
        view.performClick();
        settle();
    }

    private static View findDescribed(View view, String description) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (description.contentEquals(String.valueOf(view.getContentDescription()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findDescribed(group.getChildAt(i), description);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private final java.util.Set<android.webkit.WebView> browsed =
            java.util.Collections.newSetFromMap(new java.util.WeakHashMap<>());

    /**
     * The browser's part: a web view on screen that was asked to load a web page (http, from the
     * stand-in) gets its page loaded, first in its history, so its client sees the page start and
     * finish, now and for every later page.
     */
    private void finishPageLoads() {
        android.webkit.WebView web = findWebView(current().getWindow().getDecorView());
        if (web != null && !browsed.contains(web)) {
            String url = shadowOf(web).getLastLoadedUrl();
            if (url != null && url.startsWith("http")) {
                browsed.add(web);
                shadowOf(web).pushEntryToHistory(url);
                shadowOf(web).performSuccessfulPageLoadClientCallbacks();
                web.loadUrl(url);
            }
        }
    }

    /** Whether the dialog belongs to the current activity (or to no activity). */
    private boolean ownerIsCurrent(Dialog dialog) {
        android.content.Context context = dialog.getContext();
        while (!(context instanceof Activity) && context instanceof android.content.ContextWrapper) {
            context = ((android.content.ContextWrapper) context).getBaseContext();
        }
        return !(context instanceof Activity) || !stack.isEmpty() && context == current();
    }

    /** Sets the time of the time dialog on screen and confirms it. */
    public void pickTime(int hour, int minute) {
        if (!(dialog() instanceof android.app.TimePickerDialog)) {
            throw new AssertionError("No time dialog on:\n" + screen());
        }
        android.app.TimePickerDialog dialog = (android.app.TimePickerDialog) dialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** Taps the icon with this content description on the row (the nearest layout) showing this text. */
    public void tapIconBeside(String text, String description) {
        View view = find(root(), text);
        for (View row = view; row != null; row = row.getParent() instanceof View ? (View) row.getParent() : null) {
            View icon = findDescribed(row, description);
            if (icon != null) {
                icon.performClick();
                settle();
                return;
            }
        }
        throw new AssertionError("No icon \"" + description + "\" beside \"" + text + "\" on:\n" + screen());
    }

    /** The user waits: the app's clock moves on by this much (its timers fire), then the app settles. */
    public void waitFor(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
        settle();
    }

    /** The pages the browser loaded (once each, as a browser does), by address. */
    private final java.util.Map<String, String> webPages = new java.util.HashMap<>();

    private String loadWebPage(String url) {
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            String page = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
            webPages.put(url, page);
            return page;
        } catch (java.io.IOException e) {
            throw new AssertionError("Cannot load " + url, e);
        }
    }
}
