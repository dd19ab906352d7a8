/*
 * Drives the resident service and its overlay windows end to end under Robolectric. Each test
 * starts the service, finds the floating button and the panel among the window manager's views,
 * then acts through clicks, seek bars, synthetic touches, notification actions and service
 * requests. It asserts on texts, visibility, stored settings, clipboard, toasts and logs. The
 * overlay singleton is reset around each test, and findWindows must run again after any rebuild
 * because the old view references no longer belong to the overlay.
 */
package com.obdeto.app.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.amazon.device.ads.AdLayout;
import com.andcreate.app.iv_calculator.R;
import com.google.android.gms.ads.AdView;
import com.obdeto.app.MainActivity;
import com.obdeto.app.model.PokemonStats;
import com.obdeto.app.service.ResidentService;
import com.obdeto.app.util.PokemonRepository;
import com.obdeto.app.util.SettingsStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.util.List;

/**
 * What the overlay does, driven through the service and the overlay's own views.
 */
@RunWith(RobolectricTestRunner.class)
public class IvCalculatorOverlayTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private ServiceController<ResidentService> service;
    private View panel;
    private ImageView button;

    @Before
    @After
    public void clearOverlaySingleton() throws Exception {
        // Reflection clears the static instance field before and after each test, so no overlay or
        // its state carries over between tests.
        Field instance = IvCalculatorOverlay.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private void startService(Intent intent) {
        // The intent may be null. Creating the service and running one start command put the
        // overlay windows in place for findWindows to pick up.
        service = Robolectric.buildService(ResidentService.class, intent).create().startCommand(0, 1);
        findWindows();
    }

    private List<View> windows() {
        WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        // The shadow exposes the views currently added to the window manager.
        return ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
    }

    private void findWindows() {
        for (View window : windows()) {
            // The floating button is taken to be the ImageView window, and the panel is the window
            // holding scroll_view.
            if (window instanceof ImageView) {
                button = (ImageView) window;
            } else if (window.findViewById(R.id.scroll_view) != null) {
                panel = window;
            }
        }
    }

    private void idle() {
        // Runs work posted to the main looper, such as pending-intent delivery, before the next
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T view(int id) {
        // The cast is unchecked, so the caller's declared type must match the view class behind
        // the id, or a ClassCastException occurs at the assignment.
        return (T) panel.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void touch(int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        // Builds a fresh event, with down time equal to event time and no meta state, and sends it
        // straight to the button's touch handling.
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private void tapButton() {
        // Down and up differ by only 2 and 3 pixels, little enough to count as a tap, which
        // toggles the panel.
        touch(MotionEvent.ACTION_DOWN, 10, 200);
        touch(MotionEvent.ACTION_UP, 12, 203);
        idle();
    }

    private WindowManager.LayoutParams buttonParams() {
        return (WindowManager.LayoutParams) button.getLayoutParams();
    }

    /** Selects the creature through the name grid's own cell. */
    private void choosePokemon(int index) {
        // Opening the selector first and then clicking a cell built by the adapter itself runs the
        // same listener path as a real tap.
        view(R.id.pokemon_name_button).performClick();
        GridView grid = view(R.id.pokemon_name_gridview);
        grid.getAdapter().getView(index, null, grid).performClick();
    }

    /** Sets trainer level 20 and creature level 20, CP 561 and HP 57 on Bulbasaur. */
    private void enterBulbasaurAtLevel20() {
        ((Spinner) view(R.id.trainer_level_spinner)).setSelection(19);
        ((SeekBar) view(R.id.pokemon_level_seekbar)).setProgress(38);
        ((SeekBar) view(R.id.cp_seekbar)).setProgress(561 - 478);
        ((SeekBar) view(R.id.hp_seekbar)).setProgress(57 - 53);
    }

    @Test
    public void mainActivityStartsServiceWithNotificationAndOverlay() throws Exception {
        // Overlay permission is granted, so MainActivity takes the service branch.
        ShadowSettings.setCanDrawOverlays(true);
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The activity finishes in onCreate and leaves only the service intent behind, which the
        // test then starts by hand.
        assertTrue(activity.isFinishing());
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(ResidentService.class.getName(), started.getComponent().getClassName());
        startService(started);

        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("IV Calculator is running", notification.extras.getString(Notification.EXTRA_TITLE));
        // The notification has three actions in the order Show, Hide, Quit; other tests index them
        // as 0, 1 and 2.
        assertEquals(3, notification.actions.length);
        assertEquals("Show", notification.actions[0].title);
        assertEquals("Hide", notification.actions[1].title);
        assertEquals("Quit", notification.actions[2].title);
        // Tapping the notification body relaunches MainActivity.
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        assertTrue(windows().contains(panel) && windows().contains(button));
        assertEquals(View.VISIBLE, button.getVisibility());
        // At first only the floating button shows; the panel waits for a tap.
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals("Bulbasaur ▼", text(R.id.pokemon_name_button));
        assertEquals("Bulbasaur", text(R.id.current_pokemon_name_view));
        // Spinner position 4 is trainer level 5, the default when none is saved.
        assertEquals(4, ((Spinner) view(R.id.trainer_level_spinner)).getSelectedItemPosition());
    }

    @Test
    public void mainActivityAsksForOverlayPermissionFirst() {
        ShadowSettings.setCanDrawOverlays(false);
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent asked = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.getAction());
        assertEquals("package:" + app.getPackageName(), asked.getDataString());
        // Without permission, no service is started.
        assertNull(shadowOf(activity).getNextStartedService());
    }

    @Test
    public void floatingButtonTogglesPanelAndDragSnapsToSavedEdge() {
        startService(null);
        // The first tap shows the panel and the second hides it.
        tapButton();
        assertEquals(View.VISIBLE, panel.getVisibility());
        tapButton();
        assertEquals(View.GONE, panel.getVisibility());

        touch(MotionEvent.ACTION_DOWN, 10, 200);
        touch(MotionEvent.ACTION_MOVE, 250, 300);
        // While dragging, the button moves by the finger's offset from the down point, 250 − 10
        // and 300 − 200, starting from 0, 0.
        assertEquals(240, buttonParams().x);
        assertEquals(100, buttonParams().y);
        touch(MotionEvent.ACTION_UP, 250, 300);
        // Releasing after a real drag does not toggle the panel.
        assertEquals(View.GONE, panel.getVisibility());
        Point display = new Point();
        ((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(display);
        int rightEdge = display.x - button.getWidth();
        // The drop snaps x to the right edge, which is the display width minus the button width,
        // and that position, with y at 100, is saved.
        assertEquals(rightEdge, buttonParams().x);
        assertEquals(new Point(rightEdge, 100), SettingsStore.loadOverlayPosition(app));

        // Back to the left half: snaps to 0.
        touch(MotionEvent.ACTION_DOWN, 250, 300);
        touch(MotionEvent.ACTION_MOVE, 100, 300);
        touch(MotionEvent.ACTION_UP, 100, 300);
        assertEquals(0, buttonParams().x);

        ResidentService.requestUpdate(app);
        idle();
        findWindows();
        // The rebuilt button starts from the saved position.
        assertEquals(new Point(0, 100), new Point(buttonParams().x, buttonParams().y));
    }

    @Test
    public void notificationActionsAndServiceRequests() throws Exception {
        startService(null);
        Notification.Action[] actions = shadowOf(service.get()).getLastForegroundNotification().actions;
        tapButton();
        // Hide (action 1), sent while the panel is open, hides both windows.
        actions[1].actionIntent.send();
        idle();
        assertEquals(View.GONE, button.getVisibility());
        assertEquals(View.GONE, panel.getVisibility());
        // Show (action 0) brings back only the button; the panel stays closed.
        actions[0].actionIntent.send();
        idle();
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals(View.GONE, panel.getVisibility());

        View oldPanel = panel;
        // requestUpdate replaces the overlay, leaving two windows but a new panel object, so the
        // references are refreshed with findWindows.
        ResidentService.requestUpdate(app);
        idle();
        findWindows();
        assertEquals(2, windows().size());
        assertNotSame(oldPanel, panel);

        // Quit (action 2) removes both windows and the service stops itself; destroying it then
        // removes the foreground notification.
        actions[2].actionIntent.send();
        idle();
        assertTrue(windows().isEmpty());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        assertTrue(shadowOf(service.get()).isForegroundStopped());
        assertTrue(shadowOf(service.get()).getNotificationShouldRemoved());
        // requestStop reaches the same receiver.
        startService(null);
        // A new service, built after the previous one was destroyed, handles requestStop the same
        // way.
        ResidentService.requestStop(app);
        idle();
        assertTrue(windows().isEmpty());
    }

    @Test
    public void nameGridSelectsAndCancels() {
        startService(null);
        tapButton();
        View selectLayout = view(R.id.pokemon_name_select_layout);
        GridView grid = view(R.id.pokemon_name_gridview);
        // The grid has 151 cells, one per CSV row.
        assertEquals(151, grid.getAdapter().getCount());

        // Index 24 is Pikachu (124/108/70). Choosing it closes the grid and updates both name
        // labels. At level 4.5 its CP range is 80 to 106, and the shown value is their midpoint,
        // 93.
        choosePokemon(24);
        assertEquals("Pikachu ▼", text(R.id.pokemon_name_button));
        assertEquals("Pikachu", text(R.id.current_pokemon_name_view));
        assertEquals(View.GONE, selectLayout.getVisibility());
        // Pikachu at level 4.5 (trainer level 5's starting level).
        assertEquals("CP 93 (80 - 106)", text(R.id.cp_textview));

        view(R.id.pokemon_name_button).performClick();
        assertEquals(View.VISIBLE, selectLayout.getVisibility());
        // Cancel closes the grid without changing the selection.
        view(R.id.pokemon_name_select_cancel_button).performClick();
        assertEquals(View.GONE, selectLayout.getVisibility());
        assertEquals("Pikachu", text(R.id.current_pokemon_name_view));

        PokemonStats pikachu = PokemonRepository.getPokemon(app, 24);
        assertEquals(124, pikachu.getBaseAttack());
        assertEquals(108, pikachu.getBaseDefense());
        assertEquals(70, pikachu.getBaseStamina());
    }

    @Test
    public void trainerLevelIsSavedRestoredAndBoundsTheLevelBar() {
        startService(null);
        Spinner spinner = view(R.id.trainer_level_spinner);
        // There are 40 trainer levels, at positions 0 to 39.
        assertEquals(40, spinner.getAdapter().getCount());
        SeekBar levelBar = view(R.id.pokemon_level_seekbar);
        // Trainer level 5: levels 1.0 to 6.5.
        assertEquals(11, levelBar.getMax());

        // Progress counts half levels from 1.0, so the bar's max is 2 × (cap − 1): 11 for a cap of
        // 6.5 and 41 for 21.5 with trainer level 20.
        spinner.setSelection(19);
        // The selection is saved as soon as it changes, as the spinner position plus 1.
        assertEquals(20, SettingsStore.loadTrainerLevel(app));
        assertEquals(41, levelBar.getMax());
        levelBar.setProgress(levelBar.getMax());
        assertEquals("Level 21.5", text(R.id.pokemon_level_textview));
        levelBar.setProgress(0);
        assertEquals("Level 1.0", text(R.id.pokemon_level_textview));
        // At trainer level 40 the cap is 40.0 rather than 41.5, so the max is 78.
        spinner.setSelection(39);
        assertEquals(78, levelBar.getMax());

        spinner.setSelection(19);
        ResidentService.requestUpdate(app);
        idle();
        findWindows();
        // The rebuilt overlay restores the saved trainer level into its spinner.
        assertEquals(19, ((Spinner) view(R.id.trainer_level_spinner)).getSelectedItemPosition());
    }

    @Test
    public void levelCpAndHpBarsAndButtons() {
        startService(null);
        enterBulbasaurAtLevel20();
        // Progress 38 on the level bar means 1.0 + 38 / 2 = 20.0, and CP and HP progress count up
        // from the range minimums 478 and 53. The helper sets trainer level 20 first because
        // trainer level 5 caps the bar at 11.
        assertEquals("Level 20.0", text(R.id.pokemon_level_textview));
        assertEquals("CP 561 (478 - 612)", text(R.id.cp_textview));
        assertEquals("HP 57 (53 - 62)", text(R.id.hp_textview));

        view(R.id.pokemon_level_plus_button).performClick();
        // One plus step is half a level.
        assertEquals("Level 20.5", text(R.id.pokemon_level_textview));
        // A new level puts CP and HP in the middle of the new range.
        assertEquals("CP 558 (490 - 627)", text(R.id.cp_textview));
        // The midpoint rounds down: (490 + 627) / 2 = 558.5 gives 558, and (54 + 63) / 2 = 58.5
        // gives 58.
        assertEquals("HP 58 (54 - 63)", text(R.id.hp_textview));
        view(R.id.pokemon_level_minus_button).performClick();
        assertEquals("Level 20.0", text(R.id.pokemon_level_textview));

        view(R.id.cp_plus_button).performClick();
        // Going back to 20.0 reset CP to (478 + 612) / 2 = 545, so one plus step reads 546 and two
        // minus steps then read 544.
        assertEquals("CP 546 (478 - 612)", text(R.id.cp_textview));
        view(R.id.cp_minus_button).performClick();
        view(R.id.cp_minus_button).performClick();
        assertEquals("CP 544 (478 - 612)", text(R.id.cp_textview));
        view(R.id.hp_plus_button).performClick();
        // HP likewise restarts at (53 + 62) / 2 = 57, then goes to 58, then to 56.
        assertEquals("HP 58 (53 - 62)", text(R.id.hp_textview));
        view(R.id.hp_minus_button).performClick();
        view(R.id.hp_minus_button).performClick();
        assertEquals("HP 56 (53 - 62)", text(R.id.hp_textview));
    }

    @Test
    public void calculateShowsPatternsAndCopies() {
        startService(null);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Nothing calculated yet: an empty score copies nothing.
        view(R.id.iv_score_value).performClick();
        assertFalse(clipboard.hasPrimaryClip());
        assertEquals(0, ShadowToast.shownToastCount());

        enterBulbasaurAtLevel20();
        view(R.id.iv_calculate_button).performClick();
        assertEquals(View.VISIBLE, view(R.id.iv_result_layout).getVisibility());
        // The six patterns total 25 to 30 out of 45, and 25 / 45 and 30 / 45 truncate to 55 and 66
        // percent.
        assertEquals("25-30/45", text(R.id.iv_score_value));
        assertEquals("55-66%", text(R.id.iv_score_percent_value));
        ViewGroup rows = view(R.id.iv_pattern_layout);
        assertEquals(6, rows.getChildCount());
        TextView second = (TextView) rows.getChildAt(1);
        // Rows follow calcIvPatterns order; with stamina fixed at 7 they run by attack, so the
        // second row is 10/12/7.
        assertEquals("ATK 10 / DEF 12 / STA 7", second.getText().toString());
        // The calculation writes an iv_calculate event under AnalyticsLogger's log tag.
        assertTrue(ShadowLog.getLogsForTag("AnalyticsLogger").get(0).msg.contains("iv_calculate"));

        second.performClick();
        // A row click copies the compact attack/defense/stamina form and shows it in a toast.
        assertEquals("10/12/7", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied 10/12/7", ShadowToast.getTextOfLatestToast());
        view(R.id.iv_score_value).performClick();
        // The score and percent labels each copy their own text.
        assertEquals("25-30/45", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        view(R.id.iv_score_percent_value).performClick();
        assertEquals("Copied 55-66%", ShadowToast.getTextOfLatestToast());

        // HP 53 needs stamina 0, which no CP at the top of the range allows.
        ((SeekBar) view(R.id.cp_seekbar)).setProgress(612 - 478);
        ((SeekBar) view(R.id.hp_seekbar)).setProgress(0);
        view(R.id.iv_calculate_button).performClick();
        // When nothing matches, the result area is set to INVISIBLE, which keeps its space, and a
        // toast is shown instead.
        assertEquals(View.INVISIBLE, view(R.id.iv_result_layout).getVisibility());
        assertEquals("No IV pattern gives this CP and HP", ShadowToast.getTextOfLatestToast());

        // Level 1: HP 10.
        ((SeekBar) view(R.id.pokemon_level_seekbar)).setProgress(0);
        // At level 1 Bulbasaur's HP is 10 for every stamina, so HP cannot narrow the stamina and
        // the overlay asks for a power-up instead.
        view(R.id.iv_calculate_button).performClick();
        assertEquals("Power it up once, then calculate again", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void adSlotFallsBackToAdMobAndClosingDestroysIt() throws Exception {
        startService(null);
        // The slot holds the Amazon ad; the AdMob view is the alternative shown in its place.
        View slot = view(R.id.amazon_ad_layout);
        AdView adView = view(R.id.admob_ad_view);
        tapButton();
        // On opening, the Amazon slot is hidden and the AdMob view shown; closing the panel hides
        // AdMob again.
        assertEquals(View.GONE, slot.getVisibility());
        assertEquals(View.VISIBLE, adView.getVisibility());
        tapButton();
        assertEquals(View.GONE, adView.getVisibility());

        // An opened AdMob ad closes the panel.
        tapButton();
        // Firing the listener's onAdOpened directly simulates the ad being opened.
        adView.getAdListener().onAdOpened();
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(View.GONE, adView.getVisibility());

        // Rebuilding the overlay with its ads loaded lets the new panel load its own AdView.
        tapButton();
        // The overlay is rebuilt while the panel is open. The tap after findWindows opens the new
        // panel, whose AdMob view shows.
        ResidentService.requestUpdate(app);
        idle();
        findWindows();
        tapButton();
        assertEquals(View.VISIBLE, view(R.id.admob_ad_view).getVisibility());

        // Hiding the open panel and opening it again destroys the first Amazon ad.
        View firstAd = ((ViewGroup) view(R.id.amazon_ad_layout)).getChildAt(0);
        // Hide then Show closes the panel and brings back only the button. The next tap opens the
        // panel again, after which the first Amazon ad is expected to be destroyed.
        Notification.Action[] actions = shadowOf(service.get()).getLastForegroundNotification().actions;
        actions[1].actionIntent.send();
        actions[0].actionIntent.send();
        idle();
        tapButton();
        Field listener = AdLayout.class.getDeclaredField("listener");
        listener.setAccessible(true);
        // A null listener field on the first AdLayout is the sign, checked here, that it was
        // destroyed.
        assertNull(listener.get(firstAd));
    }

    @Test
    public void levelArcTurnsItsSecondLineByTheLevel() {
        final float[] turned = {Float.NaN};
        final int[] lines = {0};
        // The Canvas subclass records the last rotation and counts lines, asserting that each line
        // runs from x 50 to x 500 on a 1000 × 500 bitmap.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1000, 500, Bitmap.Config.ARGB_8888)) {
            @Override
            public void rotate(float degrees) {
                turned[0] = degrees;
                super.rotate(degrees);
            }

            @Override
            public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
                lines[0]++;
                assertEquals(50.0f, startX, 0.01f);
                assertEquals(500.0f, stopX, 0.01f);
                super.drawLine(startX, startY, stopX, stopY, paint);
            }
        };
        // With trainer level 20, setAngle(21.5f) is expected to turn the second line by the full
        // 180 degrees, matching the 21.5 cap seen on the level bar.
        LevelArcView arc = new LevelArcView(app, 20);
        // layout gives the view its 1000 × 500 size before drawing.
        arc.layout(0, 0, 1000, 500);
        arc.setAngle(21.5f);
        arc.draw(canvas);
        assertEquals(2, lines[0]);
        assertEquals(180.0f, turned[0], 0.01f);
    }
}
