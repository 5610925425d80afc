package us.syvitro.scratch;

import android.os.Looper;
import android.view.View;
import com.ankit.musicplayer.xenon.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import java.time.Duration;
import us.syvitro.Start;
import us.syvitro.marine.activities.MainActivity;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScratchTest {
    @Test
    public void panel() throws Exception {
        long t0 = System.currentTimeMillis();
        MainActivity main = Start.launch();
        System.out.println("launch ms " + (System.currentTimeMillis() - t0));
        SlidingUpPanelLayout p = (SlidingUpPanelLayout) main.findViewById(R.id.sliding_layout);
        View child = p.getChildAt(1);
        System.out.println("panel h=" + p.getHeight() + " child top=" + child.getTop() + " h=" + child.getHeight() + " state=" + p.getPanelState() + " attached=" + p.isAttachedToWindow()+ " shown=" + p.isShown());
        main.getService().open(new long[]{1, 2}, 0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        System.out.println("after open state=" + p.getPanelState() + " child top=" + child.getTop());
        p.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        System.out.println("after set state=" + p.getPanelState() + " child top=" + child.getTop());
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            System.out.println("tick state=" + p.getPanelState() + " child top=" + child.getTop());
        }
        p.computeScroll();
        System.out.println("after computeScroll state=" + p.getPanelState() + " child top=" + child.getTop());
    }
}
