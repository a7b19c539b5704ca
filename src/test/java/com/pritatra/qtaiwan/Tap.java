package com.pritatra.qtaiwan;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.pritatra.qtaiwan.http.GSHTTPAsyncResquest;
import com.pritatra.qtaiwan.parentcontrollers.GSActivity;
import com.pritatra.qtaiwan.parentcontrollers.GSFragment;

/**
 * What a user's finger does on the main screen, for the browsing tests: tap a list or grid item by
 * its title, press back, dismiss an alert.
 */
final class Tap {

    /** The fragment the main screen shows now. */
    static GSFragment shown() {
        return ((GSActivity) Host.top()).visibleFragment();
    }

    /** Waits until the fragment shown is of the type (and the app takes taps again), then returns it. */
    static <T extends GSFragment> T waitFor(Class<T> type) {
        Host.until(type.getSimpleName(), () -> type.isInstance(shown()) && GSHTTPAsyncResquest.isCanLoading());
        return type.cast(shown());
    }

    /** Taps the list or grid item that shows the title. */
    static void item(String title) {
        View label = find(Host.top().getWindow().getDecorView(), title);
        if (label == null) {
            throw new AssertionError("no item \"" + title + "\" on " + Host.texts(Host.top().getWindow().getDecorView()));
        }
        View view = label;
        while (!(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        AdapterView<?> list = (AdapterView<?>) view.getParent();
        int position = list.getPositionForView(view);
        list.performItemClick(view, position, list.getItemIdAtPosition(position));
    }

    /** The visible text view below the view that shows exactly the text. */
    private static TextView find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Presses the device's back key. */
    static void back() {
        Host.top().onBackPressed();
        Host.step(100);
    }

    /** Presses OK on the alert that shows. */
    static void ok() {
        ((AlertDialog) Host.dialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        Host.step(100);
    }
}
