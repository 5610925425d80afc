package us.syvitro.marine.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.ActionBarContextView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ankit.musicplayer.xenon.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import us.syvitro.TestHost;

import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the browse tests: start a screen, read and tap its rows, pick from its menus. */
final class Screens {
    private Screens() {
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static final List<ActivityController<?>> started = new ArrayList<>();

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent.setClass(TestHost.app(), type));
        started.add(controller);
        T activity = controller.setup().get();
        idle();
        return activity;
    }

    /** Destroys the screens started so far: each one alive refreshes its player every few ms. */
    static void closeAll() {
        for (ActivityController<?> controller : started) {
            controller.pause().stop().destroy();
        }
        started.clear();
    }

    /** The screen's list, laid out tall enough to hold every row. */
    static RecyclerView list(Activity activity) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerview_items);
        // Twice: after a new adapter the first pass only settles the list's changes.
        for (int i = 0; i < 2; i++) {
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 4000);
        }
        return list;
    }

    /** The titles of the song rows, in list order (a row's first text). */
    static List<String> rows(Activity activity, int titleId) {
        RecyclerView list = list(activity);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = (TextView) list.getChildAt(i).findViewById(titleId);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    /** The row of the list that shows this text. */
    static View row(Activity activity, String text) {
        RecyclerView list = list(activity);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView) {
            return text.contentEquals(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the item with this title in the popup menu that shows now. */
    static void choose(String title) {
        PopupWindow popup = shadowOf(TestHost.app()).getLatestPopupWindow();
        ListView items = find(popup.getContentView(), ListView.class);
        ListAdapter menu = items.getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.getCount(); i++) {
            titles.add(menu.getItem(i).toString());
        }
        int position = titles.indexOf(title);
        if (position < 0) {
            throw new AssertionError(title + " not in " + titles);
        }
        items.performItemClick(null, position, menu.getItemId(position));
        idle();
    }

    /** The selection bar of a multi-select, or null when none shows. */
    static ActionBarContextView selectionBar(Activity activity) {
        ActionBarContextView bar = find(activity.getWindow().getDecorView(), ActionBarContextView.class);
        return bar != null && bar.isShown() ? bar : null;
    }

    /** Taps an item of the selection bar, shown on the bar or in its overflow menu. */
    static void chooseSelectionAction(Activity activity, String title) {
        View button = labelled(selectionBar(activity), title);
        if (button != null) {
            button.performClick();
            idle();
            return;
        }
        selectionBar(activity).showOverflowMenu();
        idle();
        choose(title);
    }

    private static View labelled(View view, String title) {
        if (view.isShown() && view instanceof TextView && (title.contentEquals(((TextView) view).getText())
                || title.contentEquals(String.valueOf(view.getContentDescription())))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = labelled(((ViewGroup) view).getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static List<Long> ids(long[] ids) {
        List<Long> list = new ArrayList<>();
        for (long id : ids) {
            list.add(id);
        }
        return list;
    }

    static List<Long> sortedIds(long[] queue) {
        Arrays.sort(queue);
        return ids(queue);
    }

    static List<String> sorted(List<String> list) {
        String[] array = list.toArray(new String[0]);
        Arrays.sort(array);
        return Arrays.asList(array);
    }
}
