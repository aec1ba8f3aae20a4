/*
 * Stand-in for Firebase's init provider (not served): declared in the manifest, it is created
 * before the Application on a device and keeps the application Context for
 * FirebaseRemoteConfig.getInstance().
 */
package com.google.firebase.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class FirebaseInitProvider extends ContentProvider {
    private static Context applicationContext;

    /**
     * The application Context this provider was created with. Hosts that create manifest providers
     * only after Application.onCreate, if at all (Robolectric), get the process's current
     * Application instead; null when there is none.
     */
    public static synchronized Context appContext() {
        if (applicationContext != null) {
            return applicationContext;
        }
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    /**
     * Only keeps the Context. Firebase's provider initializes the default FirebaseApp here, and
     * its attachInfo rejects a placeholder provider authority; this class does neither.
     */
    @Override
    public boolean onCreate() {
        synchronized (FirebaseInitProvider.class) {
            applicationContext = getContext().getApplicationContext();
        }
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
