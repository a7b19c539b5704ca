package com.pritatra.qtaiwan;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.pritatra.qtaiwan.http.GSHTTPAsyncResquest;
import com.pritatra.qtaiwan.manager.GSAppInfo;
import com.pritatra.qtaiwan.parentcontrollers.GSActivity;
import com.pritatra.qtaiwan.parentcontrollers.GSFragment;

import java.util.List;

/** A user's taps on the main screen, for the favorite, message and news tests. */
final class Taps {

    /** The fragment the main screen shows. */
    static GSFragment shown() {
        return ((GSActivity) Host.top()).visibleFragment();
    }

    /** Waits until a fragment of this type shows. */
    static <T extends GSFragment> T until(Class<T> type) {
        Host.until(type.getSimpleName(), () -> type.isInstance(shown()) && shown().getView() != null);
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

    /** Taps the item of the page on screen with this title, once the app takes taps again. */
    static void item(String title) {
        List<GSAppInfo> items = GSAppDelegate.sharedApplication().dataSourceObject.appInfos;
        for (int i = 0; i < items.size(); i++) {
            if (title.equals(items.get(i).iconTitle)) {
                row(i);
                return;
            }
        }
        throw new AssertionError("no item " + title);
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
