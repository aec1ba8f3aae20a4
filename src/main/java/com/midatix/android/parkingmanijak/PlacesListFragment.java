/*
 * Shows cities from ParkingDatabase.getCities in a single-choice list and passes the text of a
 * tapped row to a PlaceSelectionListener. onCreateView inflates once and returns the same root
 * view on later calls, so the list and its cursor are loaded only the first time, and the cursor
 * stays open until onDestroy. selectPlace runs its own query to find a name's position and checks
 * that row.
 */
package com.midatix.android.parkingmanijak;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * Fragment that can be used to select a place from list
 */
public class PlacesListFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Must be set through setListener before a row is tapped, since onItemClick calls it without a
     * null check.
     */
    private PlaceSelectionListener listener;
    private ListView listView;
    private Cursor cursor;
    private View rootView;

    /**
     * The cursor stays referenced by the adapter for as long as the list shows it, and is closed
     * when the fragment is destroyed.
     */
    public void loadPlaces() {
        cursor = ParkingDatabase.getInstance(ParkingManijakApp.getAppContext()).getCities();

        // The grad column fills the txtNaziv text view of each places_list_row through
        // CursorViewBinder.
        PlacesCursorAdapter cursorAdapter =
                new PlacesCursorAdapter(getActivity(),
                        R.layout.places_list_row, cursor,
                        new String[] {
                            "grad",
                            "_id"},
                new int[] { R.id.txtNaziv});
        listView.setAdapter(cursorAdapter);
    }

    /**
     * Compares column 0 case-insensitively; the last matching row wins and no match leaves
     * position 0, so the first row is checked; for example, rows A, B, C and name "b" give
     * position 1. It relies on getCities returning rows in the same order as the cursor shown by
     * the adapter.
     */
    public void selectPlace(String cityName){

        Cursor c = ParkingDatabase.getInstance(ParkingManijakApp.getAppContext()).getCities();

        // On an empty cursor isAfterLast is already true, so the loop is skipped and position 0 is
        // used.
        c.moveToFirst();

        int selPos = 0;
        int count = 0;
        while (!c.isAfterLast()) {


            if (c.getString(0).equalsIgnoreCase(cityName)) {
                selPos = count;
            }

            c.moveToNext();
            count++;
        }

        c.close();

        // setItemChecked marks the row in single-choice mode; setSelection scrolls it into view.
        listView.setItemChecked(selPos, true);
        listView.setSelection(selPos);

    }

    public void setListener(PlaceSelectionListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        // The name comes from the row's text view, not from the cursor, so it is the text the user
        // saw.
        TextView txtNaziv = view.findViewById(R.id.txtNaziv);

        listener.onPlaceSelected(txtNaziv.getText().toString());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Reusing the root view keeps the list, adapter and cursor instead of querying again.
        if (rootView != null) { return rootView;}

        rootView = inflater.inflate(R.layout.places_list, container, false);
        listView = rootView.findViewById(R.id.lsvPlaces);
        listView.setOnItemClickListener(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        loadPlaces();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closed in onDestroy rather than with the view, since the root view and its adapter are
        // reused across view recreation.
        if (cursor != null) {
            cursor.close();
        }
    }

    public interface PlaceSelectionListener
    {
        void onPlaceSelected(String place);
    }


    public class CursorViewBinder implements SimpleCursorAdapter.ViewBinder {

        /**
         * Returning false for a non-TextView lets SimpleCursorAdapter fall back to its own binding
         * for that view.
         */
        public boolean setViewValue(View view, Cursor cursor, int columnIndex) {

                if (view instanceof TextView) {
                    ((TextView)view).setText(cursor.getString(columnIndex));
                    return true;
                }
                return false;
        }

    }

    /**
     * Adapter whose only change is to install CursorViewBinder for every row.
     */
    private class PlacesCursorAdapter extends SimpleCursorAdapter {

        public PlacesCursorAdapter(Context context, int layout, Cursor c,
                                    String[] from, int[] to) {
            super(context, layout, c, from, to);
            setViewBinder(new CursorViewBinder());
        }
    }
}
