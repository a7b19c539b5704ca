package com.pritatra.qtaiwan;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.pritatra.qtaiwan.http.GSHTTPAsyncResquest;
import com.pritatra.qtaiwan.parentcontrollers.GSActivity;
import com.pritatra.qtaiwan.parentcontrollers.GSFragment;

/** What a user's finger does on the main screen: tap an item, a row, a bar item or a tab, press back, answer an alert. */
final class Taps {

    /** The fragment the main screen shows. */
    static GSFragment shown() {
        return ((GSActivity) Host.top()).visibleFragment();
    }

    /** Waits until a fragment of this type shows (and the app takes taps again). */
    static <T extends GSFragment> T until(Class<T> type) {
        Host.until(type.getSimpleName(), () -> type.isInstance(shown()) && shown().getView() != null
                && GSHTTPAsyncResquest.isCanLoading());
        return type.cast(shown());
    }

    /** The list or grid of the fragment on screen. */
    static AdapterView<?> list() {
        return find(shown().getView());
    }

    private static AdapterView<?> find(View view) {
        if (view instanceof AdapterView) return (AdapterView<?>) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                AdapterView<?> found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the item of the list on screen that shows the title, once the app takes taps again. */
    static void item(String title) {
        View view = label(list(), title);
        if (view == null) {
            throw new AssertionError("no item \"" + title + "\" on " + Host.texts(Host.top().getWindow().getDecorView()));
        }
        while (!(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        row(list().getPositionForView(view));
    }

    /** The visible text view below the view that shows exactly the text. */
    private static TextView label(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = label(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the row (or cell) at this position of the list on screen. */
    static void row(int position) {
        Host.until("the app to take taps", GSHTTPAsyncResquest::isCanLoading);
        AdapterView<?> list = list();
        list.performItemClick(rowView(position), position, list.getItemIdAtPosition(position));
        Host.step(100);
    }

    /** The laid out view of the row at this position. */
    static View rowView(int position) {
        Host.step(10);
        AdapterView<?> list = list();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Taps a navigation bar item, then waits out its click limit. */
    static void navigation(int id) {
        Host.top().findViewById(id).performClick();
        Host.step(1100);
    }

    /** Taps a tab of the tab bar. */
    static void tab(int id) {
        Host.top().findViewById(id).performClick();
        Host.step(100);
    }

    /** Presses the device's back key. */
    static void back() {
        Host.top().onBackPressed();
        Host.step(100);
    }

    /** Presses OK on the alert that shows. */
    static void ok() {
        ((AlertDialog) Host.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.step(100);
    }

    /** The alert on top, with its message. */
    static AlertDialog alert(String message) {
        Host.until("the alert " + message, () -> Host.dialog() instanceof AlertDialog
                && Host.texts(Host.dialog().getWindow().getDecorView()).contains(message));
        return (AlertDialog) Host.dialog();
    }

    /** Taps a button of the alert that shows this message. */
    static void answer(String message, int button) {
        alert(message).getButton(button).performClick();
        Host.step(100);
    }
}
