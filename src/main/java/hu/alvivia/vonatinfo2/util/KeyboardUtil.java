/*
 * Hides or shows the on-screen keyboard through the system InputMethodManager; the hide methods
 * act at once on a window token, while showKeyboard defers its work onto the view's message queue
 * so focus is taken before the keyboard is asked for.
 */
package hu.alvivia.vonatinfo2.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import hu.alvivia.vonatinfo2.VonatInfo;

public final class KeyboardUtil {
  public static void hideKeyboard(Activity activity) {
    InputMethodManager inputManager = (InputMethodManager) activity
        .getSystemService(Context.INPUT_METHOD_SERVICE);
    // Nothing happens when no view has focus, because the window token comes from the focused
    // view.
    if (activity.getCurrentFocus() != null && inputManager != null) {
      inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
    }
  }

  public static void hideKeyboard(Context context, View view) {
    InputMethodManager inputManager = (InputMethodManager) context
        .getSystemService(Context.INPUT_METHOD_SERVICE);
    if (inputManager != null) {
      inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
  }

  public static void showKeyboard(final Context context, final View view) {
    // post runs the block later on the view's UI thread; focus is requested before showSoftInput
    // so the input method has a focused target.
    view.post(new Runnable() {
      public void run() {
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        // If the current activity cannot be reached, the failure is only logged and the keyboard
        // is still requested.
        try {
          VonatInfo.getCurrentActivity().getWindow().setSoftInputMode(5);
        } catch (Exception e) {
          Logger.logException("getActivity()", e);
        }
        InputMethodManager inputMgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMgr != null) {
          inputMgr.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
      }
    });
  }
}
