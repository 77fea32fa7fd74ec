/*
 * Stands in for the phone's contacts and call-log providers and its permission state, for
 * Robolectric tests and a file loader. install must run first: it registers the two in-memory
 * providers on their real authorities, sets an Android ID and adds a mail activity that takes
 * shared text. addContact, addCall and load then write through the app's content resolver, and
 * each insert notifies observers so that loaders watching those URIs reload. The providers turn
 * the content URI path into SQL over their own tables and add the caller's selection, arguments
 * and sort order to that SQL unchanged.
 */
package com.dravivio.host;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.Settings;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone's own parts that Robolectric lacks, for tests and the start command: the contacts and call-log
 * providers (over an in-memory SQLite database, taking the app's selections as they are) and the owner's grants.
 */
public final class Device {
    /**
     * Mime types stored in the data table's mimetype column; the Contacts provider uses them to
     * tell phone rows from e-mail rows.
     */
    static final String PHONE = ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE;
    static final String EMAIL = ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE;

    private Device() {
    }

    /** Registers the contacts and call-log providers with the app's content resolver, and the phone's mail app. */
    public static void install() {
        // Each call creates a fresh provider, and onCreate gives it an empty in-memory database,
        // so every install starts with no contacts and no calls.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(Calls.class, CallLog.AUTHORITY);
        // a phone has an Android ID; Robolectric leaves it unset
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
                "3f5a9c27e1d04b86");
        // the phone's mail app, which takes shared text
        ComponentName mail = new ComponentName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");
        // Matches ACTION_SEND with text/plain in the default category, so intents that share text
        // resolve to this activity.
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            send.addDataType("text/plain");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            // The mime type is a constant, so a failure here is rethrown unchecked.
            throw new IllegalStateException(e);
        }
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(mail);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(mail, send);
    }

    /** Grants every permission the manifest asks for, and drawing over other apps. */
    public static void grantAll(Application app) throws PackageManager.NameNotFoundException {
        // Reads the permissions the app's manifest requests and grants all of them at once.
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
        ShadowSettings.setCanDrawOverlays(true);
    }

    /** Adds a contact with a mobile number (and an e-mail when given); returns the contact's id. */
    public static long addContact(Application app, String name, String number, String email) {
        ContentValues values = new ContentValues();
        values.put("display_name", name);
        values.put("mimetype", PHONE);
        values.put("data1", number);
        values.put("data2", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
        // The returned URI names the new phone data row.
        Uri row = app.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
        if (email != null) {
            // The same ContentValues are reused, so the e-mail row keeps display_name and the
            // provider files it under the same contact.
            values.put("mimetype", EMAIL);
            values.put("data1", email);
            values.put("data2", ContactsContract.CommonDataKinds.Email.TYPE_HOME);
            app.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
        }
        // Querying data/<id> takes the numeric-id branch of Contacts.query and returns that row's
        // contact_id, which is the id this method returns.
        try (Cursor c = app.getContentResolver().query(row, new String[]{"contact_id"}, null, null, null)) {
            c.moveToFirst();
            return c.getLong(0);
        }
    }

    /** Writes a call to the call log, as the phone does when a call ends. */
    public static Uri addCall(Application app, String number, int type, long date, long durationSeconds, String cachedName) {
        ContentValues values = new ContentValues();
        values.put(CallLog.Calls.NUMBER, number);
        values.put(CallLog.Calls.TYPE, type);
        values.put(CallLog.Calls.DATE, date);
        values.put(CallLog.Calls.DURATION, durationSeconds);
        values.put(CallLog.Calls.CACHED_NAME, cachedName);
        // The provider's insert notifies CallLog.Calls.CONTENT_URI, so an open call-log cursor
        // learns of the new call.
        return app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
    }

    /**
     * Fills contacts and the call log from a file, one row a line:
     * {@code contact,Name,+number[,email]} or {@code call,+number,incoming|outgoing|missed,minutesAgo,seconds[,cachedName]}.
     */
    public static void load(Application app, String file) throws IOException {
        for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
            // The -1 limit keeps trailing empty fields, so an empty last field is kept and then
            // turned into null.
            String[] f = line.trim().split(",", -1);
            // Lines that start with any other word, blank lines included, are skipped.
            if (f[0].equals("contact")) {
                addContact(app, f[1], f[2], f.length > 3 && !f[3].isEmpty() ? f[3] : null);
            } else if (f[0].equals("call")) {
                // Any type word other than incoming or outgoing counts as missed.
                int type = f[2].equals("incoming") ? CallLog.Calls.INCOMING_TYPE
                        : f[2].equals("outgoing") ? CallLog.Calls.OUTGOING_TYPE : CallLog.Calls.MISSED_TYPE;
                // Minutes ago become an absolute date: 5 gives the current time minus 300000 ms.
                long date = System.currentTimeMillis() - Long.parseLong(f[3]) * 60_000L;
                addCall(app, f[1], type, date, Long.parseLong(f[4]), f.length > 5 && !f[5].isEmpty() ? f[5] : null);
            }
        }
    }

    /** Digits only, one number ending with the other, as the phone's lookup compares them. */
    static boolean sameNumber(String a, String b) {
        // For example, "+1 201-555-0122" and "2015550122" give 12015550122 and 2015550122; the
        // first ends with the second, so they match.
        String x = a == null ? "" : a.replaceAll("[^0-9]", "");
        String y = b == null ? "" : b.replaceAll("[^0-9]", "");
        // An empty side never matches, since any string ends with the empty string.
        if (x.isEmpty() || y.isEmpty()) {
            return false;
        }
        return x.endsWith(y) || y.endsWith(x);
    }

    /** The contacts provider: one data table; contacts and phone lookups are views over it. */
    public static class Contacts extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory database that lasts only as long as this provider.
            db = SQLiteDatabase.create(null);
            // One wide data table holds every kind of row, told apart by mimetype, with the
            // generic data1 and data2 columns plus phone columns filled in for phone rows.
            db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
                    + " raw_contact_id INTEGER, lookup TEXT, display_name TEXT, display_name_alt TEXT, sort_key TEXT,"
                    + " mimetype TEXT, data1 TEXT, data2 INTEGER, data3 TEXT, number TEXT, normalized_number TEXT,"
                    + " type INTEGER, label TEXT, photo_id INTEGER, photo_uri TEXT, photo_thumb_uri TEXT,"
                    + " has_phone_number INTEGER, in_visible_group INTEGER DEFAULT 1, starred INTEGER DEFAULT 0,"
                    + " times_contacted INTEGER DEFAULT 0, last_time_contacted INTEGER DEFAULT 0,"
                    + " is_primary INTEGER DEFAULT 0, is_super_primary INTEGER DEFAULT 0, account_type TEXT,"
                    + " account_name TEXT, data_version INTEGER DEFAULT 0, display_name_primary TEXT)");
            // The contacts view has one row per contact_id, exposed as _id; its ungrouped columns
            // come from whichever row SQLite picks in each group.
            db.execSQL("CREATE VIEW contacts AS SELECT contact_id AS _id, lookup, display_name, display_name_primary,"
                    + " display_name_alt, sort_key, photo_id, photo_uri, photo_thumb_uri, has_phone_number,"
                    + " in_visible_group, starred, times_contacted, last_time_contacted FROM data GROUP BY contact_id");
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            ContentValues row = new ContentValues(values);
            String name = row.getAsString("display_name");
            Long contact = null;
            // Rows are grouped into contacts by exact display name, so a second insert with the
            // same name joins the first one's contact.
            try (Cursor c = db.rawQuery("SELECT contact_id FROM data WHERE display_name = ?", new String[]{name})) {
                if (c.moveToFirst()) {
                    contact = c.getLong(0);
                }
            }
            if (contact == null) {
                // New contacts are numbered from 1: with no rows MAX is NULL, IFNULL makes it 0,
                // so the first id is 1.
                contact = 1 + db.compileStatement("SELECT IFNULL(MAX(contact_id), 0) FROM data").simpleQueryForLong();
            }
            row.put("contact_id", contact);
            row.put("raw_contact_id", contact);
            // The lookup key, raw id, primary name and sort key are derived from the contact id
            // and name, so queries for those columns find values.
            row.put("lookup", "lookup-" + contact);
            row.put("display_name_primary", name);
            row.put("sort_key", name);
            row.put("has_phone_number", 1);
            if (PHONE.equals(row.getAsString("mimetype"))) {
                row.put("number", row.getAsString("data1"));
                // Keeps only digits and plus signs, so "+1 201-555-0122" becomes "+12015550122".
                row.put("normalized_number", row.getAsString("data1").replaceAll("[^0-9+]", ""));
                row.put("type", row.getAsInteger("data2"));
            }
            long id = db.insert("data", null, row);
            // Notifies the whole authority, which is the URI every query cursor registers, so any
            // open contacts cursor reloads.
            getContext().getContentResolver().notifyChange(ContactsContract.AUTHORITY_URI, null);
            return ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, id);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            List<String> path = uri.getPathSegments();
            String table = "data";
            List<String> where = new ArrayList<>();
            List<String> bound = new ArrayList<>();
            String[] columns = projection;
            String first = path.isEmpty() ? "" : path.get(0);
            // Any URI ending in photo gets an empty cursor with the requested columns.
            if (!path.isEmpty() && path.get(path.size() - 1).equals("photo")) {
                return new android.database.MatrixCursor(projection); // no contact has a photo
            }
            if (first.equals("phone_lookup")) {
                // PhoneLookup rows: the contact's id as _id, the phone rows whose number matches
                StringBuilder ids = new StringBuilder("0");
                try (Cursor c = db.rawQuery("SELECT _id, number FROM data WHERE mimetype = ?", new String[]{PHONE})) {
                    while (c.moveToNext()) {
                        // path.get(1) is the number being looked up; matching uses sameNumber in
                        // Java instead of SQL, so formatting differences do not matter.
                        if (sameNumber(c.getString(1), path.get(1))) {
                            ids.append(',').append(c.getLong(0));
                        }
                    }
                }
                where.add("_id IN (" + ids + ")");
                // A PhoneLookup row's _id is the contact id, so _id in the projection is rewritten
                // to contact_id.
                columns = aliasId(projection);
            } else if (first.equals("contacts")) {
                table = "contacts";
                // A trailing numeric segment selects a single contact.
                if (path.size() > 1 && path.get(path.size() - 1).matches("\\d+")) {
                    where.add("_id = ?");
                    bound.add(path.get(path.size() - 1));
                }
            } else if (first.equals("data")) {
                String kind = path.size() > 1 ? path.get(1) : "";
                // phones and emails limit the rows by mimetype; any other second segment, such as
                // a row id, leaves every kind in.
                if (kind.equals("phones")) {
                    where.add("mimetype = ?");
                    bound.add(PHONE);
                } else if (kind.equals("emails")) {
                    where.add("mimetype = ?");
                    bound.add(EMAIL);
                }
                // A filter segment matches its text anywhere in the name or in data1, with the
                // text placed inside the LIKE pattern as given.
                if (path.size() > 2 && path.get(2).equals("filter") && path.size() > 3) {
                    where.add("(display_name LIKE ? OR data1 LIKE ?)");
                    bound.add("%" + path.get(3) + "%");
                    bound.add("%" + path.get(3) + "%");
                } else if (path.get(path.size() - 1).matches("\\d+")) {
                    where.add("_id = ?");
                    bound.add(path.get(path.size() - 1));
                }
            }
            // The caller's selection comes last in the WHERE clause, so its arguments are appended
            // after the path's values, which keeps the positional ? bindings in line.
            if (selection != null && !selection.trim().isEmpty()) {
                where.add("(" + selection + ")");
                if (args != null) {
                    for (String arg : args) {
                        bound.add(arg);
                    }
                }
            }
            // The projection and sort order go into the SQL as given, and a null projection
            // selects every column.
            String sql = "SELECT " + (columns == null ? "*" : String.join(", ", columns)) + " FROM " + table
                    + (where.isEmpty() ? "" : " WHERE " + String.join(" AND ", where))
                    + (sortOrder == null || sortOrder.isEmpty() ? "" : " ORDER BY " + sortOrder);
            Cursor cursor = db.rawQuery(sql, bound.toArray(new String[0]));
            // Registered on the authority URI so that the notifyChange in insert reaches this
            // cursor.
            cursor.setNotificationUri(getContext().getContentResolver(), ContactsContract.AUTHORITY_URI);
            return cursor;
        }

        /**
         * For a null projection, supplies the PhoneLookup columns with contact_id as _id;
         * otherwise copies the projection and rewrites only entries that are exactly _id.
         */
        private static String[] aliasId(String[] projection) {
            if (projection == null) {
                return new String[]{"contact_id AS _id", "display_name", "number", "type", "label", "photo_uri",
                        "photo_thumb_uri", "lookup", "normalized_number"};
            }
            String[] aliased = projection.clone();
            for (int i = 0; i < aliased.length; i++) {
                if (aliased[i].equals("_id")) {
                    aliased[i] = "contact_id AS _id";
                }
            }
            return aliased;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The call-log provider: the calls table with CallLog.Calls' columns; an insert notifies observers. */
    public static class Calls extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            // Column names follow CallLog.Calls, so the app's projections and selections run
            // against this table unchanged.
            db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, date INTEGER,"
                    + " duration INTEGER, type INTEGER, new INTEGER DEFAULT 1, name TEXT, numbertype INTEGER,"
                    + " numberlabel TEXT, countryiso TEXT, voicemail_uri TEXT, is_read INTEGER DEFAULT 0,"
                    + " geocoded_location TEXT, lookup_uri TEXT, matched_number TEXT, normalized_number TEXT,"
                    + " photo_id INTEGER DEFAULT 0, photo_uri TEXT, formatted_number TEXT, presentation INTEGER DEFAULT 1,"
                    + " features INTEGER DEFAULT 0, data_usage INTEGER, transcription TEXT,"
                    + " subscription_component_name TEXT, subscription_id TEXT, phone_account_address TEXT,"
                    + " last_modified INTEGER, post_dial_digits TEXT DEFAULT '', via_number TEXT DEFAULT '')");
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Values go in as given; columns left out take their defaults, such as new = 1 and
            // is_read = 0.
            long id = db.insert("calls", null, values);
            // Every cursor from query registers this same URI, so each of them is told of the
            // insert.
            getContext().getContentResolver().notifyChange(CallLog.Calls.CONTENT_URI, null);
            return ContentUris.withAppendedId(CallLog.Calls.CONTENT_URI, id);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            List<String> path = uri.getPathSegments();
            String where = selection;
            // calls/<id> narrows the query to that row, ANDed with any selection; the segment is
            // parsed back into a number before it goes into the SQL.
            if (path.size() > 1 && path.get(1).matches("\\d+")) {
                where = "_id = " + Long.parseLong(path.get(1)) + (selection == null ? "" : " AND (" + selection + ")");
            }
            // An optional limit query parameter becomes the SQL LIMIT; when it is absent the value
            // is null and no limit applies.
            String limit = uri.getQueryParameter("limit");
            Cursor cursor = db.query("calls", projection, where, args, null, null, sortOrder, limit);
            cursor.setNotificationUri(getContext().getContentResolver(), CallLog.Calls.CONTENT_URI);
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            int rows = db.delete("calls", selection, args);
            // Deletes notify the same URI as inserts, so observers are told of removals too.
            getContext().getContentResolver().notifyChange(CallLog.Calls.CONTENT_URI, null);
            return rows;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return db.update("calls", values, selection, args);
        }
    }
}
