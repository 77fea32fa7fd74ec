/*
 * Simulates a phone around the app under Robolectric: run turns the host.steps words into steps,
 * inserts a launch when none of launch, start, broadcast or call appears, and for each step runs
 * it, settles the looper and background work, then prints every shown window, the latest toast and
 * the posted notifications. The stack of activity controllers is the shared screen state: open
 * pushes onto it, settle pops finished activities and resumes the one beneath, and top, find and
 * pick read it. The call fields are shared by runStep, callState and settle, and the Telecom
 * shadow's static flag carries an endCall from the app into settle. Steps that touch views (tap,
 * type, menu, back) need a window already on screen, and pick needs an earlier start for a result.
 */
package com.dravivio.host;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowTelecomManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command's host: it does the phone's part and no more. The application boots as Robolectric creates
 * it (the manifest's App), then the steps in the system property host.steps run in order (README.md), and the
 * screen is printed after each and drawn to target/screen.png at the end. Run by start.sh, not by `mvn test`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp", shadows = StartHost.Telecom.class) // one screen size: the PNG's
public class StartHost {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Head is the activity on screen, since push adds at the head and peek reads it; nextStarted
     * iterates from the head, so the topmost activity's starts are checked first.
     */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /**
     * Set by nextStarted only for a start with a non-negative request code; pickContact answers
     * this request, so a pick before any such start has nothing to answer.
     */
    private ShadowActivity.IntentForResult pendingForResult;
    // the call in progress, as telephony logs it: its CallLog type (0: none), number, start and answer times
    private int callType;
    private String callNumber;
    private long callStart;
    /**
     * 0 until the first offhook of the current call, then the answer time; callState uses it for
     * the logged duration and resets it when the call goes idle.
     */
    private long answered;

    /** TelecomManager: a call the app ends goes idle, as on a phone. */
    @Implements(TelecomManager.class)
    public static class Telecom extends ShadowTelecomManager {
        /**
         * Volatile so that settle's loop on the test thread sees a write made on any other thread;
         * settle clears it once it has ended the call.
         */
        static volatile boolean ended;

        @Implementation
        @Override
        public boolean endCall() {
            ended = true;
            return true;
        }
    }

    @Test
    public void run() throws Exception {
        Device.install();
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis()); // the phone's clock shows the time
        // An empty or blank property splits to a single empty word, which the next line removes,
        // so such a run is only the inserted launch.
        List<String> args = new ArrayList<>(Arrays.asList(System.getProperty("host.steps", "").trim().split("\\s+")));
        args.removeIf(String::isEmpty);
        // Example: "grant data calls.json tap btnSearch" skips grant (1) and data with its file (2
        // more), so launch goes in at index 3, before tap.
        if (!args.contains("launch") && !args.contains("start") && !args.contains("broadcast") && !args.contains("call")) {
            // the phone's owner sets the phone up first, then taps the app's icon
            int launch = 0;
            while (launch < args.size() && (args.get(launch).equals("grant") || args.get(launch).equals("data"))) {
                launch += args.get(launch).equals("data") ? 2 : 1;
            }
            args.add(launch, "launch");
        }
        // Every word up to the next step word is a parameter of the current step, so a parameter
        // spelled like a step word starts a new step instead.
        for (int i = 0; i < args.size(); ) {
            String step = args.get(i++);
            List<String> params = new ArrayList<>();
            while (i < args.size() && !isStep(args.get(i))) {
                params.add(args.get(i++));
            }
            System.out.println("\n>>> " + step + " " + String.join(" ", params));
            runStep(step, params);
            // A wait step settles for its first parameter in milliseconds and needs that
            // parameter; every other step settles for 1500 ms.
            settle(step.equals("wait") ? Long.parseLong(params.get(0)) : 1500);
            printScreen();
        }
        writePng();
    }

    private static boolean isStep(String word) {
        return Arrays.asList("grant", "data", "launch", "start", "broadcast", "call", "tap", "type", "menu", "pick",
                "back", "wait").contains(word);
    }

    private void runStep(String step, List<String> p) throws Exception {
        switch (step) {
            case "grant":
                Device.grantAll(app);
                // Granting runs first, so the app sees its permissions held when the pending
                // request is answered below.
                ShadowActivity.PermissionsRequest asked = stack.isEmpty() ? null : shadowOf(top()).getLastRequestedPermission();
                if (asked != null) { // the system's permission dialog answers the app's pending request
                    // A new int array is all zeros, and 0 is PackageManager.PERMISSION_GRANTED, so
                    // every requested permission is reported granted.
                    top().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                            new int[asked.requestedPermissions.length]);
                }
                break;
            case "data":
                Device.load(app, p.get(0));
                break;
            case "launch":
                Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
                // The first launcher activity of the app's own package is taken; with none, get(0)
                // throws.
                ResolveInfo info = app.getPackageManager().queryIntentActivities(main, 0).get(0);
                open(new Intent(main).setClassName(app, info.activityInfo.name));
                break;
            case "start":
                // start CLASS key=value...: the first parameter is a class name in the app's
                // package, the rest become extras through withExtras.
                open(withExtras(new Intent().setClassName(app, p.get(0)), p.subList(1, p.size())));
                break;
            case "broadcast":
                Intent broadcast = withExtras(new Intent(p.get(0)), p.subList(1, p.size()));
                // Only the new-outgoing-call action opens an outgoing call record here, so a later
                // "call idle" logs it as outgoing with this start time.
                if (broadcast.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) { // the owner dials
                    callType = CallLog.Calls.OUTGOING_TYPE;
                    callNumber = broadcast.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
                    callStart = System.currentTimeMillis();
                }
                app.sendBroadcast(broadcast);
                break;
            case "call":
                // call STATE [NUMBER]: the number is optional and is null when absent.
                callState(p.get(0), p.size() > 1 ? p.get(1) : null);
                break;
            case "tap":
                find(p.get(0)).performClick();
                break;
            case "type":
                ((EditText) find(p.get(0))).setText(String.join(" ", p.subList(1, p.size())));
                break;
            case "menu":
                // The words are first matched as a row title in the topmost window's list; only if
                // no row matches is the first word used as a menu item id on the top activity.
                if (!pickMenuItem(String.join(" ", p))) {
                    shadowOf(top()).clickMenuItem(id(p.get(0)));
                }
                break;
            case "pick":
                pickContact(String.join(" ", p));
                break;
            case "back": // the back key goes to the topmost window that takes keys: a dialog or menu, else the activity
                View window = null;
                // Roots come in the window manager's list order, so the last shown focusable root
                // is kept, and that is taken as the topmost window.
                for (View root : roots()) {
                    if (root.isShown() && (((WindowManager.LayoutParams) root.getLayoutParams()).flags
                            & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) {
                        window = root;
                    }
                }
                window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                break;
            default:
                break;
        }
    }

    /** As the phone's telephony does: a call going idle is logged, then the PHONE_STATE broadcast and the listeners. */
    private void callState(String state, String number) {
        // Example: ringing sets MISSED and the start time; offhook at 10000 ms sets INCOMING and
        // answered; idle at 75500 ms logs INCOMING with (75500 - 10000) / 1000 = 65 seconds.
        // Ringing then idle logs MISSED with 0 seconds; offhook with no call open logs OUTGOING.
        long now = System.currentTimeMillis();
        // An idle with no open call opens none, so it logs nothing and only broadcasts.
        if (callType == 0 && !state.equals("idle")) {
            callType = state.equals("ringing") ? CallLog.Calls.MISSED_TYPE : CallLog.Calls.OUTGOING_TYPE;
            callNumber = number;
            callStart = now;
        }
        if (state.equals("offhook") && answered == 0) {
            answered = now;
            callType = callType == CallLog.Calls.MISSED_TYPE ? CallLog.Calls.INCOMING_TYPE : callType;
        }
        // The entry is written before the broadcast below, so receivers reacting to idle already
        // find the call in the log; the type and answer time are cleared so the next state begins
        // a new call.
        if (state.equals("idle") && callType != 0) {
            Device.addCall(app, callNumber, callType, callStart, answered == 0 ? 0 : (now - answered) / 1000, null);
            callType = 0;
            answered = 0;
        }
        // Any state word other than ringing or offhook maps to idle here, though only the exact
        // word idle closes a call above.
        String extra = state.equals("ringing") ? TelephonyManager.EXTRA_STATE_RINGING
                : state.equals("offhook") ? TelephonyManager.EXTRA_STATE_OFFHOOK : TelephonyManager.EXTRA_STATE_IDLE;
        int value = state.equals("ringing") ? TelephonyManager.CALL_STATE_RINGING
                : state.equals("offhook") ? TelephonyManager.CALL_STATE_OFFHOOK : TelephonyManager.CALL_STATE_IDLE;
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, extra);
        // The number extra is added only when a number was given, so a state without one
        // broadcasts no number.
        if (number != null) {
            intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        }
        app.sendBroadcast(intent);
        // The shadowed TelephonyManager's call state is updated after the broadcast, which is how
        // registered listeners hear of the change.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(value, number);
    }

    /** As the contacts app does: answers the pending pick with the named contact's URI. */
    private void pickContact(String name) {
        long id;
        // Exact match on display name; the first matching row's id is used, and with no match
        // moveToFirst fails and getLong throws.
        try (android.database.Cursor c = app.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{"_id"}, "display_name = ?", new String[]{name}, null)) {
            c.moveToFirst();
            id = c.getLong(0);
        }
        Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(id));
        // The result goes to the top activity for the intent nextStarted recorded, so the activity
        // that asked must still be on top.
        shadowOf(top()).receiveResult(pendingForResult.intent, Activity.RESULT_OK, new Intent().setData(uri));
    }

    /** Taps the item with that title in the topmost window's menu list, as the owner picks from a menu. */
    private boolean pickMenuItem(String title) {
        List<View> roots = roots();
        ArrayList<View> found = new ArrayList<>();
        // Only the last root, the topmost window, is searched; findViewsWithText also matches text
        // that merely contains the title, so the loop keeps exact matches only.
        roots.get(roots.size() - 1).findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
        for (View row : found) {
            if (!((TextView) row).getText().toString().equals(title)) {
                continue;
            }
            // Climbs from the matched text to the direct child of the nearest AdapterView, which
            // is the row whose position the list can report.
            while (row.getParent() instanceof View && !(row.getParent() instanceof AdapterView)) {
                row = (View) row.getParent();
            }
            if (row.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) row.getParent();
                int position = list.getPositionForView(row);
                return list.performItemClick(row, position, list.getItemIdAtPosition(position));
            }
        }
        // False when no exact title sits inside a list, which sends runStep to its menu id
        // fallback.
        return false;
    }

    private static Intent withExtras(Intent intent, List<String> extras) throws java.io.IOException {
        for (String extra : extras) {
            // Limit 2 keeps any further '=' in the value. Example: "count:int=3" puts the int 3
            // under count, and "name=Ann" puts the string "Ann". A word without '=' has no value
            // and fails on kv[1].
            String[] kv = extra.split("=", 2);
            String[] keyType = kv[0].split(":", 2);
            String type = keyType.length > 1 ? keyType[1] : "string";
            if (type.startsWith("list:")) { // key:list:CLASS=[JSON objects] or =@FILE, a Serializable ArrayList of CLASS
                // A value starting with @ names a file whose bytes are read as the JSON, decoded
                // with the platform's default charset.
                String json = kv[1].startsWith("@") ? new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(kv[1].substring(1)))) : kv[1];
                // substring(5) drops the "list:" prefix, leaving the class name.
                intent.putExtra(keyType[0], (java.io.Serializable) jsonList(type.substring(5), json));
                continue;
            }
            switch (type) {
                case "int":
                    intent.putExtra(keyType[0], Integer.parseInt(kv[1]));
                    break;
                case "long":
                    intent.putExtra(keyType[0], Long.parseLong(kv[1]));
                    break;
                case "bool":
                    intent.putExtra(keyType[0], Boolean.parseBoolean(kv[1]));
                    break;
                case "string":
                    intent.putExtra(keyType[0], kv[1]);
                    break;
                default: // key:CLASS={json}: a Serializable of that class, as another part of the app would send it
                    try {
                        // Gson builds the object from the JSON by field names; a class not on the
                        // classpath becomes an IllegalArgumentException.
                        intent.putExtra(keyType[0], (java.io.Serializable) new com.google.gson.Gson().fromJson(kv[1], Class.forName(type)));
                    } catch (ClassNotFoundException e) {
                        throw new IllegalArgumentException(e);
                    }
            }
        }
        return intent;
    }

    private static ArrayList<Object> jsonList(String className, String json) {
        ArrayList<Object> list = new ArrayList<>();
        try {
            // The JSON must be an array at the top; each element becomes one CLASS instance, in
            // order, and ArrayList itself is Serializable, so the list can go into an extra.
            for (com.google.gson.JsonElement e : com.google.gson.JsonParser.parseString(json).getAsJsonArray()) {
                list.add(new com.google.gson.Gson().fromJson(e, Class.forName(className)));
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
        return list;
    }

    private void open(Intent intent) {
        // A component class missing from the classpath is reported and skipped, so the stack and
        // screen stay as they were.
        if (activityClass(intent) == null) {
            System.out.println("... " + intent.getComponent().getClassName() + " is not in the build");
            return;
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass(intent), intent);
        stack.push(controller);
        // setup drives the new activity through create, start and resume, so it is on screen
        // before the step settles.
        controller.setup();
    }

    @SuppressWarnings("unchecked")
    private Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    private Activity top() {
        return stack.peek().get();
    }

    /** Lets the main looper and the app's background work run; opens what the app started, as the system would. */
    private void settle(long millis) throws InterruptedException {
        // The do-while makes at least one pass even for 0 ms; each pass sleeps 50 ms of real time,
        // so a run makes at most millis/50 passes and the simulated clock advances by 50 ms per
        // pass.
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50)); // the phone's clock runs
            if (Telecom.ended) { // the app ended the call
                Telecom.ended = false;
                // The app ending a call that was never answered logs it as rejected; an answered
                // or outgoing call keeps its type.
                callType = callType == CallLog.Calls.MISSED_TYPE ? CallLog.Calls.REJECTED_TYPE : callType;
                System.out.println("... the call ends");
                callState("idle", callNumber);
            }
            Intent started;
            // All starts queued so far are drained each pass; those aimed at the app's own package
            // are opened as the system would, others only printed.
            while ((started = nextStarted()) != null) {
                if (started.getComponent() != null && started.getComponent().getPackageName().equals(app.getPackageName())) {
                    System.out.println("... system opens " + started.getComponent().getClassName());
                    open(started);
                } else {
                    System.out.println("... app started " + describe(started));
                }
            }
            // Iterates over a copy because finished controllers are removed from the stack inside
            // the loop.
            for (ActivityController<? extends Activity> done : new ArrayList<>(stack)) {
                if (!done.get().isFinishing() && !done.get().isDestroyed()) {
                    continue;
                }
                // Only if the finished activity was on screen does the one beneath it get resumed.
                boolean wasTop = done == stack.peek();
                stack.remove(done);
                System.out.println("... " + done.get().getClass().getName() + " finished, result "
                        + shadowOf(done.get()).getResultCode() + " " + describe(shadowOf(done.get()).getResultIntent()));
                // Runs the remaining lifecycle callbacks in their platform order before the window
                // is dropped.
                done.pause().stop().destroy();
                // Removing the decor view takes the window out of roots(), so later printing,
                // finding and drawing no longer see it.
                if (done.get().getWindow().getDecorView().isAttachedToWindow()) { // the system takes its window away
                    done.get().getWindowManager().removeViewImmediate(done.get().getWindow().getDecorView());
                }
                if (wasTop && !stack.isEmpty()) {
                    stack.peek().resume();
                }
            }
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
    }

    private Intent nextStarted() {
        for (ActivityController<? extends Activity> c : stack) {
            // Each activity's for-result list is checked first, from the top of the stack down.
            ShadowActivity.IntentForResult forResult = shadowOf(c.get()).getNextStartedActivityForResult();
            if (forResult != null) {
                // The same start is also queued on the application's list; it is drained here so
                // it is not returned a second time.
                shadowOf(app).getNextStartedActivity(); // the same start, also listed there
                // A plain startActivity shows a negative request code, which leaves the earlier
                // pending request in place for pickContact.
                if (forResult.requestCode >= 0) {
                    pendingForResult = forResult;
                }
                return forResult.intent;
            }
        }
        Intent started = shadowOf(app).getNextStartedActivity();
        if (started != null) { // no activity was open to take it from the shared for-result list, so it is taken here
            ReflectionHelpers.callInstanceMethod(shadowOf(ShadowInstrumentation.getInstrumentation()), "getNextStartedActivityForResult");
        }
        return started;
    }

    /** An intent as the system sees it: action, data, type, component, then every extra (intents in full). */
    private static String describe(Object value) {
        if (value instanceof Intent) {
            Intent intent = (Intent) value;
            StringBuilder s = new StringBuilder("Intent {");
            // Null parts are skipped, so an intent with only a component prints just that.
            for (Object part : new Object[]{intent.getAction(), intent.getDataString(), intent.getType(),
                    intent.getComponent() == null ? null : intent.getComponent().flattenToShortString()}) {
                if (part != null) {
                    s.append(' ').append(part);
                }
            }
            Bundle extras = intent.getExtras();
            // Keys are sorted so the output is the same from run to run; extra values go back
            // through describe, so nested intents and arrays print in full.
            for (String key : extras == null ? new java.util.TreeSet<String>() : new java.util.TreeSet<>(extras.keySet())) {
                s.append(' ').append(key).append('=').append(describe(extras.get(key)));
            }
            return s.append(" }").toString();
        }
        if (value instanceof Object[]) {
            List<String> items = new ArrayList<>();
            for (Object item : (Object[]) value) {
                items.add(describe(item));
            }
            return items.toString();
        }
        return String.valueOf(value);
    }

    private int id(String name) {
        // The app's own ids are tried first, then the platform's; getIdentifier returns 0 when the
        // name is unknown.
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        return id != 0 ? id : app.getResources().getIdentifier(name, "id", "android");
    }

    /** The view with that id name, searched from the topmost window down. */
    private View find(String name) {
        // Walks from the last root backwards, so a view in a dialog wins over a view with the same
        // id in the activity beneath.
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View view = roots.get(i).findViewById(id(name));
            if (view != null) {
                return view;
            }
        }
        throw new IllegalArgumentException("no view with id " + name + " on the screen");
    }

    /** Every window's root view: activities, dialogs, overlays. */
    @SuppressWarnings("unchecked")
    private static List<View> roots() {
        try {
            // WindowManagerGlobal and its mViews list are hidden platform members, so they are
            // reached by reflection.
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object instance = global.getMethod("getInstance").invoke(null);
            Field views = global.getDeclaredField("mViews");
            views.setAccessible(true);
            // Copied so that windows added or removed later do not change a list being iterated.
            return new ArrayList<>((List<View>) views.get(instance));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private void printScreen() {
        if (!stack.isEmpty()) {
            System.out.println("screen: " + top().getClass().getName());
        }
        for (View root : roots()) {
            if (root.isShown()) {
                System.out.println("window " + root.getClass().getSimpleName());
                print(root, 1);
            }
        }
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            // Resetting after printing keeps the same toast from being printed again after the
            // next step.
            ShadowToast.reset();
        }
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Every notification still posted is printed after every step, not only the ones new since
        // the last.
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            Bundle e = n.extras;
            StringBuilder actions = new StringBuilder();
            if (n.actions != null) {
                for (Notification.Action action : n.actions) {
                    actions.append(" [").append(action.title).append(']');
                }
            }
            System.out.println("notification: " + e.getCharSequence(Notification.EXTRA_TITLE) + " | "
                    + e.getCharSequence(Notification.EXTRA_TEXT) + actions);
        }
    }

    private void print(View view, int depth) {
        // A hidden or fully transparent view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE || view.getAlpha() == 0f) {
            return;
        }
        Class<?> type = view.getClass();
        // Anonymous classes have an empty simple name, so the first named superclass is printed
        // instead.
        while (type.isAnonymousClass()) {
            type = type.getSuperclass();
        }
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < depth; i++) {
            line.append("  ");
        }
        // A resource id carries its package in the top byte, so an id with a zero top byte, such
        // as a small generated one, prints as "-" instead of being looked up.
        line.append(view.getId() > 0 && view.getId() >>> 24 != 0 ? safeName(view.getId()) : "-").append(' ')
                .append(type.getSimpleName());
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        } else if (view instanceof TextView && ((TextView) view).getHint() != null) {
            line.append(" hint \"").append(((TextView) view).getHint()).append('"');
        }
        if (view instanceof Checkable) {
            line.append(((Checkable) view).isChecked() ? " [x]" : " [ ]");
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), depth + 1);
            }
        }
    }

    private String safeName(int id) {
        try {
            // getResourceEntryName throws a NotFoundException, a RuntimeException, for an id with
            // no entry, which prints as "-".
            return app.getResources().getResourceEntryName(id);
        } catch (RuntimeException e) {
            return "-";
        }
    }

    private void writePng() throws Exception {
        List<View> roots = roots();
        if (roots.isEmpty()) {
            return;
        }
        // 480 by 800 pixels, the size the class's qualifiers set; the canvas starts black.
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(0xFF000000);
        for (View root : roots) {
            if (!root.isShown()) {
                continue;
            }
            // A full-height window is measured to exactly 800 pixels; any other window, such as a
            // dialog, may be up to 800 tall.
            boolean full = root.getLayoutParams() != null && root.getLayoutParams().height == ViewGroup.LayoutParams.MATCH_PARENT;
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, full ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST));
            // Every window is laid out from the top-left corner and drawn in list order, so later
            // windows cover earlier ones.
            root.layout(0, 0, 480, root.getMeasuredHeight());
            root.draw(canvas);
        }
        // host.png chooses the output file; without it the image goes to target/screen.png.
        String out = System.getProperty("host.png", "target/screen.png");
        try (FileOutputStream file = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, file);
        }
        System.out.println("\nscreen drawn to " + out);
    }
}
