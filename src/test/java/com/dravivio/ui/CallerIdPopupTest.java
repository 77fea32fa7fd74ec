package com.dravivio.ui;

import android.content.Context;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.dravivio.R;
import com.dravivio.data.model.others.CallInfoTransferModel;
import com.dravivio.ui.caller_id.CallerIdPopup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CallerIdPopupTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final CallInfoTransferModel caller = new CallInfoTransferModel("+4915112345678", "Erika Muster", "Germany", null);
    private CallerIdPopup popup;

    @Before
    public void setUp() {
        ShadowSettings.setCanDrawOverlays(true);
        popup = new CallerIdPopup(app);
        popup.init();
    }

    private List<View> windows() {
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        return wm.getViews();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static void touch(View v, int action, float y) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, y, 0));
    }

    @Test
    public void showsCallerDragsVerticallyAndClosesAfterTimeout() {
        popup.displayPopup(caller);
        idle();
        assertEquals(1, windows().size());
        View root = windows().get(0);
        assertEquals("Erika Muster", ((TextView) root.findViewById(R.id.callerName)).getText().toString());
        assertEquals("+4915112345678", ((TextView) root.findViewById(R.id.callerPhone)).getText().toString());
        assertEquals("Germany", ((TextView) root.findViewById(R.id.callerCountry)).getText().toString());

        touch(root, MotionEvent.ACTION_DOWN, 400);
        touch(root, MotionEvent.ACTION_MOVE, 460);
        assertEquals(60, ((WindowManager.LayoutParams) root.getLayoutParams()).y);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(popup.getPopup_dismiss_timeout()));
        assertTrue(windows().isEmpty());
    }

    @Test
    public void withoutOverlayPermissionNothingIsShown() {
        ShadowSettings.setCanDrawOverlays(false);
        popup.displayPopup(caller);
        idle();
        assertTrue(windows().isEmpty());
    }

    @Test
    public void closeButtonRemovesThePopup() {
        popup.displayPopup(caller);
        idle();
        windows().get(0).findViewById(R.id.callerIdCloseBtn).performClick();
        assertTrue(windows().isEmpty());
    }
}
