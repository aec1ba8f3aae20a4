/*
 * Stores the app's parking data in SQLite: per-city SMS definitions, city locations, zone polygons
 * with their points, and saved vehicle plates. A shared instance opens the database through the
 * inner helper. On creation the helper builds the schema and loads a bundled JSON set. On upgrade
 * it migrates one version at a time. It reloads the set when the data language tag changes, and
 * then checks the API for newer change sets unless a completed check is under a day old. Changed
 * places are downloaded one after another on callbacks, each replaced in its own transaction,
 * while preferences hold the data version, language tag and last update time.
 */
package com.midatix.android.parkingmanijak;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.midatix.android.parkingmanijak.api.ParkingApiClient;
import com.midatix.android.parkingmanijak.model.ParkingArea;
import com.midatix.android.parkingmanijak.model.ParkingPlace;
import com.midatix.android.parkingmanijak.model.ParkingZone;
import com.midatix.android.parkingmanijak.model.GeoPoint;
import com.midatix.android.parkingmanijak.model.response.ChangeSetResponse;
import com.midatix.android.parkingmanijak.model.response.PlacesResponse;
import com.midatix.android.parkingmanijak.logging.ApiUrls;
import com.midatix.android.parkingmanijak.logging.DebugLog;
import com.midatix.android.parkingmanijak.logging.LocaleHelper;
import com.midatix.android.parkingmanijak.network.EventDispatcher;
import com.midatix.android.parkingmanijak.network.HttpClient;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;
import java.util.Locale;

public class ParkingDatabase {
    /**
     * The shared instance handed out by getInstance; release closes it and sets it back to null.
     */
    private static ParkingDatabase instance;
    private final Context context;
    private DatabaseHelper dbHelper;
    private SQLiteDatabase database;
    /**
     * Set by open and cleared by close; getInstance builds a fresh instance whenever this is
     * false, so it never returns one that has been closed.
     */
    private boolean ready = false;

    /**
     * Owns the schema and the data set: SQLiteOpenHelper calls onCreate or onUpgrade and then
     * onOpen when the outer class asks for the writable database, and onOpen starts the update
     * chain.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        /**
         * Count of places written during the current update run; reset in startUpdate and compared
         * with the list size to decide when the run is complete.
         */
        private int updatedPlaces = 0;
        /**
         * Newest change-set number reported by the API; set in the change-set callback and read
         * later by startUpdate and by the last updatePlace call, which stores it as the local
         * version.
         */
        private int latestVersion = 0;
        private Context context;
        private ParkingApiClient apiClient;

        private int rawResId;
        private String localeTag;

        /**
         * The resource id and tag are chosen by the outer constructor; the schema version passed
         * to the superclass decides whether onUpgrade runs for an existing file.
         */
        DatabaseHelper(Context context, String dbFileName, int rawResId, String localeTag) {
            super(context, dbFileName, null, 96);
            this.context = context;

            this.rawResId = rawResId;
            this.localeTag = localeTag;

            apiClient = new ParkingApiClient();
        }

        // Removes the definitions that come from the data set (tip 99); user definitions stay.
        private void deleteDataSetDefinitions(SQLiteDatabase db) {
            db.delete("sms_definicije", "tip=99", null);
        }

        private void deleteLocations(SQLiteDatabase db) {
            db.delete("gradovi_lokacije", null, null);
        }

        private void deletePolygons(SQLiteDatabase db) {
            db.delete("poly_tacke", null, null);
            db.delete("poly", null, null);
        }

        private void deleteLocation(SQLiteDatabase db, String city) {
            db.delete("gradovi_lokacije", "naziv=?", new String[]{String.valueOf(city)});
        }

        /**
         * Removes the city's polygons together with their points.
         */
        private void deletePolygonsByCity(SQLiteDatabase db, String city) {
            // Points hold only poly_id with no foreign key, so each polygon's points must be
            // deleted by id before the polygons themselves.
            Cursor c = db.query(true, "poly", new String[]{"_id", "naziv", "grad"}, "grad= ?", new String[]{String.valueOf(city)}, null, null, null, null);
            if (c == null) {
                return;
            }

            while (c.moveToNext()) {
                long id = c.getLong(c.getColumnIndex("_id"));
                db.delete("poly_tacke", "poly_id=" + id, null);
            }
            c.close();
            db.delete("poly", "grad=?", new String[]{String.valueOf(city)});
        }

        /**
         * Removes the city's data-set definitions (tip 99); user definitions stay.
         */
        private void deleteSmsDefinitionsByCity(SQLiteDatabase db, String city) {
            db.delete("sms_definicije", "grad=? AND tip=99", new String[]{String.valueOf(city)});
        }

        /**
         * Parses the bundled JSON resource chosen for the locale and writes every place: one
         * location row, one data-set definition per zone and one polygon per area with its points.
         * Callers wrap it in a transaction so a failure part way leaves no partial data. The
         * radius is rounded to whole kilometres, e.g. 2.6 becomes 3 and 2.4 becomes 2.
         */
        private void loadInitialData(SQLiteDatabase db) {
            Gson gson = new GsonBuilder().create();

            PlacesResponse resp = gson.fromJson(ApiUrls.readRawResource(context, rawResId), PlacesResponse.class);

            for (ParkingPlace place : resp.getPlaces()) {
                insertLocation(db, place.getName(), place.getLat(), place.getLon(), (int)Math.round(place.getRadiusKm()));

                for (ParkingZone zone : place.getParkingZones()) {
                    insertSmsDefinition(db, zone.getName(), zone.getDescription(), zone.getSmsNumber(), zone.getIconName(), place.getName());
                }

                for (ParkingArea area : place.getAreas()) {
                    long polyId = insertPolygon(db, area.getName(), place.getName(), area.getActivate1(), area.getActivate1());

                    for (GeoPoint point : area.getPoints()) {
                        insertPolygonPoint(db, polyId, point.getLat(), point.getLon());
                    }
                }
            }

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();

            // Records the bundled set's change-set number so the API check asks only for change
            // sets newer than what was just loaded.
            editor.putInt("data_change_set_version", resp.getChangeSetLatest());

            editor.apply();
        }

        /**
         * Data-set definitions are tagged 99, unlike the public insertSmsDefinition which writes
         * 0, so data reloads can delete them without touching user entries.
         */
        private void insertSmsDefinition(SQLiteDatabase db, String name, String desc, String number, String icon, String cityName) {
            ContentValues values = new ContentValues();

            values.put("naziv", name);
            values.put("opis", desc);
            values.put("broj", number);
            values.put("ikona", icon);
            values.put("grad", cityName);
            values.put("tip", 99);

            db.insert("sms_definicije", null, values);
        }

        private void insertLocation(SQLiteDatabase db, String name, Double lat, Double lon, Integer distkm) {
            ContentValues values = new ContentValues();

            values.put("naziv", name);
            values.put("lat", lat);
            values.put("lon", lon);
            values.put("distkm", distkm);

            db.insert("gradovi_lokacije", null, values);
        }

        /**
         * Returns the new row id, or -1 if the insert fails; the id becomes poly_id for the
         * polygon's points.
         */
        private long insertPolygon(SQLiteDatabase db, String name, String city, String number1, String number2) {
            ContentValues values = new ContentValues();

            values.put("naziv", name);
            values.put("grad", city);
            values.put("sms_1", number1);
            values.put("sms_2", number2);

            return db.insert("poly", null, values);
        }

        private void insertPolygonPoint(SQLiteDatabase db, long id, Double lat, Double lon) {
            ContentValues values = new ContentValues();

            values.put("poly_id", id);
            values.put("lat", lat);
            values.put("lon", lon);

            db.insert("poly_tacke", null, values);
        }

        /**
         * Used only by the schema migration to carry plates out of preferences; the vehicle and
         * description columns are not null, so empty strings are written.
         */
        private void insertVehicle(SQLiteDatabase db, Integer slot, String licencePlate, Integer signType) {
            ContentValues values = new ContentValues();
            values.put("slot", slot);
            values.put("oznaka", licencePlate);
            values.put("tip", signType);
            values.put("vozilo", "");
            values.put("vozilo_opis", "");
            db.insert("vozila_tablice", null, values);
        }

        /**
         * Deletes data-set definitions, all locations and all polygons, then loads the bundled set
         * again, all in one transaction. If anything throws before setTransactionSuccessful,
         * endTransaction rolls it all back and the old data stays. User definitions (tip other
         * than 99) and vehicles are kept.
         */
        private void resetData(SQLiteDatabase db) {
            db.beginTransaction();

            try {
                deleteDataSetDefinitions(db);
                deleteLocations(db);
                deletePolygons(db);
                loadInitialData(db);

                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        /**
         * Starts the network update chain and returns at once; later work happens in callbacks. It
         * fetches the latest change-set number, compares it with the local version and, if newer,
         * hands off to startUpdate.
         */
        private void updateDataFromApi(final SQLiteDatabase db) {
            Log.d("DBAdapter", "invoked::updateDataFromAPI()");

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            long lastUpdate = prefs.getLong("update_complete_timestamp", 0);
            final long currentTime = System.currentTimeMillis();
            // One day in milliseconds is 86,400,000; with no stored timestamp lastUpdate is 0, so
            // the threshold is long past and the check runs.
            long updateThreshold = lastUpdate + (1000L * 60L * 60L * 24L);

            // Do not check for updates if last one was performed less than 24h ago.
            if (!(updateThreshold < currentTime)) {
                return;
            }

            Log.d("DBAdapter", "Actually running data update now.");
            EventDispatcher.getInstance().dispatchEvent("data_update_check", null);

            apiClient.getLatestChangeSet(new Callback() {
                @Override
                public void onResponse(Call call, Response response) {
                    String jsonResponse = HttpClient.getResponseBody(response);
                    if (jsonResponse == null) return;

                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                    Gson gson = new GsonBuilder().create();
                    ChangeSetResponse resp;
                    int currentChangeSet;

                    try {
                        resp = gson.fromJson(jsonResponse, ChangeSetResponse.class);
                        latestVersion = resp.getChangeSetLatest();
                        // -1 stands for no recorded version, so any change set from the API counts
                        // as newer; loadInitialData normally stores a real one.
                        currentChangeSet = prefs.getInt("data_change_set_version",-1);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }

                    Log.d("DBAdapter", String.format("Local data set version: %d; API data set version: %d", currentChangeSet, latestVersion));

                    // For example local 5 and API 8 triggers an update of change sets 6 to 8; if
                    // equal or older, only the timestamp is written, which delays the next check
                    // by a day.
                    if (latestVersion > currentChangeSet) {
                        Bundle data = new Bundle();
                        data.putString("current_change_set", String.valueOf(currentChangeSet));
                        data.putString("latest_change_set", String.valueOf(latestVersion));
                        EventDispatcher.getInstance().dispatchEvent("data_update_needed", data);

                        startUpdate(db, currentChangeSet);
                    } else {
                        SharedPreferences.Editor editor = prefs.edit();

                        editor.putLong("update_complete_timestamp", System.currentTimeMillis());
                        editor.apply();
                    }
                }

                // On a network error nothing is written, so the timestamp stays old and the next
                // open checks again.
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                }
            });
        }

        /**
         * Downloads one place of the change set and replaces its rows, then requests the next
         * position from inside the callback, so places are fetched one after another; the list
         * entry supplies only the place id. If a download or parse fails the chain stops, and the
         * version and timestamp stay unchanged, so the next run repeats the same change sets.
         */
        private void updatePlace(final SQLiteDatabase db, final JsonArray places, final int position) {
            Gson gson = new GsonBuilder()
                    .create();

            final ParkingPlace placeMeta = gson.fromJson(places.get(position), ParkingPlace.class);
            final long placeId = placeMeta.getPlaceId();

            Log.d("DBAdapter", String.format("In for updating place: %s id: %d ...", placeMeta.getName(), placeMeta.getPlaceId()));

            apiClient.getPlaceData(placeId, new Callback() {
                @Override
                public void onResponse(Call call, Response response) {
                    String jsonResponse = HttpClient.getResponseBody(response);
                    if (jsonResponse == null) return;

                    Gson gson = new GsonBuilder().create();
                    ParkingPlace place;

                    try {
                        place = gson.fromJson(jsonResponse, ParkingPlace.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }

                    Log.d("DBAdapter", String.format("Data downloaded, now updating place: %s ...", place.getName()));
                    // The database may have been closed while the request was in flight; writing
                    // to it then would throw.
                    if (!db.isOpen()) return;

                    db.beginTransaction();

                    try {
                        String placeName = place.getName();

                        // Old rows for this place name are removed first so the place's location,
                        // definitions and polygons are fully replaced rather than merged.
                        deleteLocation(db, placeName);
                        deleteSmsDefinitionsByCity(db, placeName);
                        deletePolygonsByCity(db, placeName);

                        insertLocation(db, place.getName(), place.getLat(), place.getLon(), (int)Math.round(place.getRadiusKm()));

                        for (ParkingZone zone : place.getParkingZones()) {
                            insertSmsDefinition(db, zone.getName(), zone.getDescription(), zone.getSmsNumber(), zone.getIconName(), placeName);
                        }
                        for (ParkingArea area : place.getAreas()) {
                            long polyId = insertPolygon(db, area.getName(), placeName, area.getActivate1(), area.getActivate1());

                            for (GeoPoint point : area.getPoints()) {
                                insertPolygonPoint(db, polyId, point.getLat(), point.getLon());
                            }
                        }

                        db.setTransactionSuccessful();
                        updatedPlaces++;

                        // With three places, positions 0 and 1 request the next one here, and only
                        // position 2 takes the completion branch.
                        if (position + 1 < places.size()) {
                            updatePlace(db, places, position + 1);
                        } else if (updatedPlaces == places.size()) {
                            Log.d("DBAdapter", String.format("Local data set successfully updated to version: %d", latestVersion));
                            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                            SharedPreferences.Editor editor = prefs.edit();

                            // The version and timestamp are written only now, after the last
                            // place, so a run that stops half way is repeated from the old
                            // version.
                            editor.putInt("data_change_set_version", latestVersion);
                            editor.putLong("update_complete_timestamp", System.currentTimeMillis());
                            editor.apply();

                            Bundle data = new Bundle();
                            data.putString("to_change_set", String.valueOf(latestVersion));
                            data.putString("places_updated", String.valueOf(updatedPlaces));
                            EventDispatcher.getInstance().dispatchEvent("data_update_success", data);
                        }
                    } finally {
                        db.endTransaction();
                    }
                }
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                }
            });
        }

        /**
         * Asks for the places changed from the change set after the local one up to latestVersion,
         * which the change-set callback has just set. The response must be a JSON array, or the
         * run ends with nothing changed.
         */
        private void startUpdate(final SQLiteDatabase db, int currentChangeSet) {
            apiClient.getChangeSetPlaces(currentChangeSet + 1, latestVersion, new Callback() {
                @Override
                public void onResponse(Call call, Response response) {
                    String jsonResponse = HttpClient.getResponseBody(response);
                    if (jsonResponse == null) return;

                    Gson gson = new GsonBuilder().create();
                    JsonArray places;

                    try {
                        JsonElement changeSetData = gson.fromJson(jsonResponse, JsonElement.class);
                        places = changeSetData.getAsJsonArray();
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }

                    // Reset before each run so a count left from an earlier, interrupted run
                    // cannot make the completion check pass early.
                    updatedPlaces = 0;
                    updatePlace(db, places, 0);
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                }
            });
        }

        /**
         * Applies the changes that introduced one schema version; versions without a case do
         * nothing. onUpgrade calls it for each version in order, so a database several versions
         * behind gets every step it missed.
         */
        private void migrateSchema(SQLiteDatabase db, int schemaVersion) {
            switch (schemaVersion) {
                case 10:
                    String DATABASE_CREATE_LOKACIJE = "CREATE TABLE gradovi_lokacije (_id integer primary key autoincrement," +
                            " naziv text not null, lat float not null, lon float not null," +
                            " distkm integer not null);";
                    db.execSQL(DATABASE_CREATE_LOKACIJE);
                    break;
                // Creates the vehicles table and moves up to three plates from preferences into
                // slots 1 to 3, with type 2 when no type was saved. Blank or whitespace-only
                // plates are skipped.
                case 53:
                    db.execSQL("CREATE TABLE vozila_tablice(_id integer primary key autoincrement, slot integer not null, oznaka text not null, tip integer not null, vozilo text not null, vozilo_opis text not null);");

                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

                    String registracija1s = prefs.getString("Registracija", "");
                    Integer registracija1t = prefs.getInt("Registracija_Type", 2);
                    if (registracija1s.trim().length() > 0) {
                        insertVehicle(db, 1, registracija1s, registracija1t);
                    }

                    String registracija2s = prefs.getString("Registracija2", "");
                    Integer registracija2t = prefs.getInt("Registracija2_Type", 2);
                    if (registracija2s.trim().length() > 0) {
                        insertVehicle(db, 2, registracija2s, registracija2t);
                    }

                    String registracija3s = prefs.getString("Registracija3", "");
                    Integer registracija3t = prefs.getInt("Registracija3_Type", 2);
                    if (registracija3s.trim().length() > 0) {
                        insertVehicle(db, 3, registracija3s, registracija3t);
                    }
                    break;
                case 60:
                    String DATABASE_CREATE_POLY = "CREATE TABLE poly(_id integer primary key autoincrement, naziv text not null, grad text not null, sms_1 text not null, sms_2 text not null);";
                    db.execSQL(DATABASE_CREATE_POLY);

                    String DATABASE_CREATE_POLY_TACKE = "CREATE TABLE poly_tacke( poly_id integer not null, lat float not null, lon float not null);";
                    db.execSQL(DATABASE_CREATE_POLY_TACKE);
                    break;
                // If any user definition (tip not 99) exists, the KorisnickeDefinicijeZona
                // preference is set to true; commit writes it synchronously before the upgrade
                // continues.
                case 65:
                    Cursor c = db.query("sms_definicije", new String[]{"_id"}, "tip<>99", null, null, null, "tip DESC");
                    Integer customCount = c.getCount();
                    c.close();

                    if (customCount > 0) {
                        SharedPreferences sPrefs = PreferenceManager.getDefaultSharedPreferences(context);
                        SharedPreferences.Editor editor = sPrefs.edit();

                        editor.putBoolean("KorisnickeDefinicijeZona", true);
                        editor.commit();
                    }
                    break;
            }
        }

        /**
         * Builds every table at the current schema and loads the bundled set in one transaction,
         * so a failed load leaves empty tables rather than half-filled ones.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            String DATABASE_CREATE_DEFINICIJE = "CREATE TABLE sms_definicije (_id integer primary key autoincrement," +
                    " naziv text not null, opis text not null, broj text not null, ikona text not null," +
                    " grad text not null, tip integer not null);";

            db.execSQL(DATABASE_CREATE_DEFINICIJE);

            String DATABASE_CREATE_LOKACIJE = "CREATE TABLE gradovi_lokacije (_id integer primary key autoincrement," +
                    " naziv text not null, lat float not null, lon float not null," +
                    " distkm integer not null);";

            db.execSQL(DATABASE_CREATE_LOKACIJE);

            String DATABASE_CREATE_REGISTRACIJE = "CREATE TABLE vozila_tablice(_id integer primary key autoincrement, slot integer not null, oznaka text not null, tip integer not null, vozilo text not null, vozilo_opis text not null);";
            db.execSQL(DATABASE_CREATE_REGISTRACIJE);

            String DATABASE_CREATE_POLY = "CREATE TABLE poly(_id integer primary key autoincrement, naziv text not null, grad text not null, sms_1 text not null, sms_2 text not null);";
            db.execSQL(DATABASE_CREATE_POLY);

            String DATABASE_CREATE_POLY_TACKE = "CREATE TABLE poly_tacke( poly_id integer not null, lat float not null, lon float not null);";
            db.execSQL(DATABASE_CREATE_POLY_TACKE);

            db.beginTransaction();

            try {
                loadInitialData(db);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        /**
         * Runs on every open, after onCreate or onUpgrade. The collation locale is set so COLLATE
         * LOCALIZED sorts names by Serbian rules. Any exception is caught and printed so a failed
         * reload or update check does not stop the database from opening.
         */
        @Override
        public void onOpen(SQLiteDatabase db) {
            Log.d("DBAdapter", "invoked::onOpen()");

            try {
                db.setLocale(new Locale("sr", "RS"));

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                String currentLocale = prefs.getString("data_locale", "not-set");

                // On a first run the stored tag is the default, which never equals "sr" or "en",
                // so the data set is reloaded and the tag saved; after that a reload happens only
                // when the chosen tag changes.
                if (!localeTag.equalsIgnoreCase(currentLocale)) {
                    resetData(db);

                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("data_locale", localeTag);
                    editor.apply();
                }

                updateDataFromApi(db);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        /**
         * Migrates one version at a time from oldVersion + 1 to newVersion, e.g. 52 to 96 runs
         * steps 53 to 96, of which 53, 60 and 65 do work; the data set is then reloaded in full.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            DebugLog.warning("DBAdapter", "Upgrading database from version " + oldVersion + " to " + newVersion + ".");
            for (int schemaVersion = oldVersion + 1; schemaVersion <= newVersion; schemaVersion++) {
                migrateSchema(db, schemaVersion);
            }

            resetData(db);
        }
    }

    /**
     * Picks the bundled data set and its tag: "sr" for South Slavic locales, "en" for all others.
     * The database file is not opened here; open does that.
     */
    public ParkingDatabase(Context ctx) {
        context = ctx;

        String localeTag;
        int rawResId;

        if (LocaleHelper.isSouthSlavicLocale()) {
            rawResId = R.raw.initial_data_set_sr;
            localeTag = "sr";
        } else {
            localeTag = "en";
            rawResId = R.raw.initial_data_set_en;
        }

        dbHelper = new DatabaseHelper(ctx, "parkingm.db", rawResId, localeTag);
    }

    /**
     * Closes the shared instance and drops it, so the next getInstance builds and opens a new one.
     */
    public static void release() {
        if (instance != null) {
            instance.close();
            instance = null;
        }
    }

    /**
     * Returns the shared instance, creating and opening a new one when none exists or the current
     * one has been closed. Opening can run onCreate, onUpgrade and onOpen on the calling thread.
     */
    public static ParkingDatabase getInstance(Context c) {
        if (instance == null || !instance.isReady()) {
            instance = new ParkingDatabase(c);
            instance.open();
        }

        return instance;
    }

    public void close() {
        dbHelper.close();
        ready = false;
    }

    /**
     * Deletes by id whatever the type, so data-set rows can be removed too; returns true when a
     * row was deleted.
     */
    public boolean deleteSmsDefinition(long idDefinicije) {
        return database.delete("sms_definicije", "_id=" + idDefinicije, null) > 0;
    }

    public Cursor getSmsDefinitionsByCity(String cityName) {
        return database.query("sms_definicije",
                new String[]{"_id", "naziv", "opis", "broj", "ikona", "grad", "tip"},
                "grad=?",
                new String[]{String.valueOf(cityName)}, null, null, "tip DESC");
    }

    /**
     * With includeCustom false only data-set rows (tip 99) are returned; with true it matches
     * getSmsDefinitionsByCity. tip DESC puts data-set rows before user rows written by
     * insertSmsDefinition, which have tip 0.
     */
    public Cursor getSmsDefinitionsForCity(String cityName, Boolean includeCustom) {
        String customWhere = "";

        if (!includeCustom) {
            customWhere = " AND tip=99";
        }

        return database.query("sms_definicije",
                new String[]{"_id", "naziv", "opis", "broj", "ikona", "grad", "tip"},
                "grad=?" + customWhere,
                new String[]{String.valueOf(cityName)}, null, null, "tip DESC");
    }

    public Cursor getLocations() {
        return database.query("gradovi_lokacije", new String[]{"_id", "naziv",
                "lat", "lon", "distkm"}, null, null,
                null, null, "naziv COLLATE LOCALIZED");
    }

    /**
     * Grouping by grad gives one row per city that has any definition; the _id column comes from
     * an arbitrary row in each group.
     */
    public Cursor getCities() {
        return database.query("sms_definicije", new String[]{"grad", "_id"}, null, null, "grad", null, "grad COLLATE LOCALIZED");
    }

    public Cursor getVehicles() {
        return database.query("vozila_tablice", new String[]{"slot", "oznaka", "tip", "vozilo", "vozilo_opis"}, null, null, null, null, "slot ASC");
    }

    /**
     * Reports whether the definition's tip differs from 99, that is, whether it did not come from
     * the data set; the cursor is closed on every path through the try block.
     */
    public boolean isCustomDefinition(long idDefinicije) {
        Cursor c = database.query(true, "sms_definicije", new String[]{"_id", "naziv",
                        "opis", "broj", "ikona", "grad", "tip"}, "_id="
                        + idDefinicije, null,
                null, null, null, null);

        if (c == null) {
            c.close();
            return false;
        }

        try {
            c.moveToFirst();
            int idx = c.getColumnIndex("tip");
            int result = c.getInt(idx);

            return result != 99;
        } finally {
            c.close();
        }
    }

    /**
     * Returns a cursor already moved to the matching row; the caller reads it directly and must
     * close it. With no match it is empty.
     */
    public Cursor getSmsDefinition(long idDefinicije) {
        Cursor c = database.query(true, "sms_definicije", new String[]{"_id", "naziv",
                        "opis", "broj", "ikona", "grad", "tip"}, "_id="
                        + idDefinicije, null,
                null, null, null, null);

        if (c != null) {
            c.moveToFirst();
        }

        return c;
    }

    public Cursor getVehicle(int slot) {
        Cursor c = database.query(true, "vozila_tablice", new String[]{"slot", "oznaka",
                        "tip", "vozilo_opis", "vozilo"}, "slot="
                        + slot, null,
                null, null, null, null
        );

        if (c != null) {
            c.moveToFirst();
        }

        return c;
    }

    public Cursor getPolygons(String cityName) {
        return database.query("poly", new String[]{"_id", "naziv", "sms_1", "sms_2"}, "grad=?", new String[]{String.valueOf(cityName)}, null, null, "_id ASC");
    }

    public Cursor getPolygonPoints(Long idPolygon) {
        return database.query("poly_tacke", new String[]{"lat", "lon"}, "poly_id=" + idPolygon, null, null, null, null);
    }

    /**
     * Returns a single row with the bounding box of the polygon's points; with no points every
     * column is null.
     */
    public Cursor getPolygonBounds(Long idPolygon) {
        String query = "SELECT " +
                "  MAX(lat) AS MAX_LAT, " +
                "  MIN(lat) AS MIN_LAT, " +
                "  MAX(lon) AS MAX_LON, " +
                "  MIN(lon) AS MIN_LON" +
                " FROM " +
                "   poly_tacke" +
                " WHERE " +
                "  poly_id = " + idPolygon;

        return database.rawQuery(query, null);
    }

    /**
     * Same grouping as getCities but copied into an array sized from the row count, one entry per
     * distinct city in localized order.
     */
    public CharSequence[] getCityNames() {
        Cursor c = database.query("sms_definicije", new String[]{"grad"}, null, null, "grad", null, "grad COLLATE LOCALIZED");
        CharSequence[] cities = new CharSequence[c.getCount()];

        int pos = 0;

        while (c.moveToNext()) {
            cities[pos++] = c.getString(0);
        }

        c.close();

        return cities;
    }

    /**
     * User definitions get tip 0, which keeps them out of every delete that targets tip 99.
     * Returns the new row id, or -1 on failure.
     */
    public long insertSmsDefinition(String title, String description, String number, String icon, String cityName) {
        ContentValues values = new ContentValues();

        values.put("naziv", title);
        values.put("opis", description);
        values.put("broj", number);
        values.put("ikona", icon);
        values.put("grad", cityName);
        values.put("tip", 0);

        return database.insert("sms_definicije", null, values);
    }

    public boolean isReady() {
        return ready;
    }

    public ParkingDatabase open() {
        database = dbHelper.getWritableDatabase();
        ready = true;

        return this;
    }

    /**
     * tip is not touched, so an edited row keeps its data-set or user type; returns true when a
     * row was changed.
     */
    public boolean updateSmsDefinition(long idDefinicije, String title, String description, String number, String icon, String cityName) {
        ContentValues values = new ContentValues();

        values.put("naziv", title);
        values.put("opis", description);
        values.put("broj", number);
        values.put("ikona", icon);
        values.put("grad", cityName);

        return database.update("sms_definicije", values, "_id=" + idDefinicije, null) > 0;
    }

    /**
     * Replaces the slot's row: the old one is deleted first, and an empty plate leaves the slot
     * with no row, which clears it.
     */
    public void saveVehicle(Integer slot, String licencePlate, Integer signType) {
        database.delete("vozila_tablice", "slot=" + slot, null);

        if (licencePlate.length() > 0) {
            ContentValues values = new ContentValues();
            values.put("slot", slot);
            values.put("oznaka", licencePlate);
            values.put("tip", signType);
            values.put("vozilo", "");
            values.put("vozilo_opis", "");
            database.insert("vozila_tablice", null, values);
        }
    }
}
