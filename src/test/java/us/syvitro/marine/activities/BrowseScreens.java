/*
 * Shared steps for the Robolectric browse tests. Before each test the sample library is loaded and
 * a service stub is bound from the test host. start opens a screen and records its controller in a
 * static list. idle drains the main looper, then keeps polling while any recorded FragmentActivity
 * still has running loaders, so rows exist before rows, row or find read them. list forces a tall
 * layout of the recycler; choose and chooseSelectionAction drive popup menus and the selection bar
 * by their visible titles. closeAll tears down every recorded screen after each test.
 */
package us.syvitro.marine.activities;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.ActionBarContextView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ankit.musicplayer.xenon.R;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import us.syvitro.TestHost;
import us.syvitro.marine.service.IMusicService;

import static org.robolectric.Shadows.shadowOf;

/** Base of the browse tests: the library and service, and the steps that start screens, read rows and pick menu items. */
@RunWith(RobolectricTestRunner.class)
abstract class BrowseScreens {
    /** Ids the sample library's genre and playlist get, in the order SampleTracks inserts them. */
    static final long JAZZ = 2, ROAD_TRIP = 1;
    /**
     * Controllers of every screen started since the last clear. The field is static so the static
     * helpers idle and loading can reach it. It is emptied by closeAll, or by start when the
     * application changes.
     */
    private static final List<ActivityController<?>> started = new ArrayList<>();
    /**
     * The application the entries of started belong to; start compares it by identity with
     * TestHost.app().
     */
    private static Application startedIn;
    IMusicService service;

    @Before
    public void setUpLibrary() {
        // Loads the sample library whose ids and titles the subclasses' assertions use.
        TestHost.library();
        // Calls the host service's onBind directly and wraps the binder, so tests reach the
        // service without a real connection.
        service = IMusicService.Stub.asInterface(TestHost.service().onBind(new Intent()));
    }

    /** Destroys the screens: each one alive refreshes its player often. */
    @After
    public void closeAll() {
        // Idles first, so that pending loader results and posted work land before the screens go
        // away.
        idle();
        // The list is copied and cleared before the loop, so it is already empty if a teardown
        // step throws. A test may also call closeAll itself; the @After call then finds nothing
        // left to destroy.
        List<ActivityController<?>> open = new ArrayList<>(started);
        started.clear();
        for (ActivityController<?> controller : open) {
            controller.pause().stop().destroy();
        }
    }

    static void idle() {
        // Runs all work due within one second of simulated time. The loop then waits up to 300
        // times 10 ms, about 3 s of real time, idling after each sleep so results the loaders
        // posted get delivered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Loaders deliver from background threads.
        for (int i = 0; i < 300 && loading(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt fails the test rather than being swallowed.
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static boolean loading() {
        for (ActivityController<?> controller : started) {
            // Only FragmentActivity screens are checked for a support loader manager; any other
            // activity counts as not loading.
            if (controller.get() instanceof FragmentActivity
                    && ((FragmentActivity) controller.get()).getSupportLoaderManager().hasRunningLoaders()) {
                return true;
            }
        }
        return false;
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // The first call of a run, with startedIn still null, also takes this branch.
        if (startedIn != TestHost.app()) {
            // Those of an earlier test went with its application.
            started.clear();
            startedIn = TestHost.app();
        }
        // setClass points the caller's intent at the screen type, so callers pass only extras. The
        // intent object itself is changed.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent.setClass(TestHost.app(), type));
        started.add(controller);
        // setup runs create, start, post-create, resume and visible, so the screen is fully shown
        // before idle waits on its loaders.
        controller.setup();
        idle();
        return controller.get();
    }

    static RecyclerView list(Activity activity) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerview_items);
        // Tall enough for every row; twice, as a new adapter settles in the first pass.
        for (int i = 0; i < 2; i++) {
            // Fixed bounds of 480 by 4000 pixels. Rows beyond 4000 pixels are not laid out, so
            // rows and row would not see them.
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 4000);
        }
        return list;
    }

    static List<String> rows(Activity activity, int titleId) {
        RecyclerView list = list(activity);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Children without a view of this id, such as the header, are skipped, so the result
            // holds only titles.
            TextView title = (TextView) list.getChildAt(i).findViewById(titleId);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    static View row(Activity activity, String text) {
        View view = find(list(activity), TextView.class, text);
        // Climbs from the matching text view up to the recycler's direct child, so clicks go to
        // the whole row view.
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** The first shown view of the type, with this text or description unless text is null. */
    static <T extends View> T find(View view, Class<T> type, String text) {
        // The search is depth-first, with children in order. A view that is not shown never
        // matches; since isShown checks every ancestor, nothing under a hidden view matches
        // either. Text is compared only when given, so callers looking for non-text types pass
        // null.
        if (view.isShown() && type.isInstance(view) && (text == null || text.contentEquals(((TextView) view).getText())
                || text.equals(String.valueOf(view.getContentDescription())))) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static void choose(String title) {
        // Takes the first shown ListView inside the application's most recent popup window, which
        // holds the open menu's rows.
        ListView items = find(shadowOf(TestHost.app()).getLatestPopupWindow().getContentView(), ListView.class, null);
        ListAdapter menu = items.getAdapter();
        for (int i = 0; i < menu.getCount(); i++) {
            // Compares the title with each item's toString. The first equal item is clicked; no
            // match fails the test.
            if (title.equals(menu.getItem(i).toString())) {
                // The view argument is null: the click reaches the list's item click listener with
                // only the position and id.
                items.performItemClick(null, i, menu.getItemId(i));
                idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    static ActionBarContextView selectionBar(Activity activity) {
        // Returns null when no action mode bar is shown; tests use this to check that the bar has
        // closed.
        return find(activity.getWindow().getDecorView(), ActionBarContextView.class, null);
    }

    /** Taps an action of the selection bar, shown on it or in its overflow. */
    static void chooseSelectionAction(Activity activity, String title) {
        // Actions on the bar match by text or content description. When neither matches, the
        // overflow is opened as a popup, and choose searches it.
        TextView button = find(selectionBar(activity), TextView.class, title);
        if (button == null) {
            selectionBar(activity).showOverflowMenu();
            idle();
            choose(title);
            return;
        }
        button.performClick();
        idle();
    }

    static long[] sorted(long[] ids) {
        // Sorts the given array in place and returns it, so queues can be compared regardless of
        // order, duplicates included.
        Arrays.sort(ids);
        return ids;
    }
}
