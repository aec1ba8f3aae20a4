/*
 * Shows the SMS ticket definitions stored for one city key as a list and hands the user's choices
 * to listener objects. loadZones reads the definition rows from the database into TicketRecord
 * objects and installs a new ZoneAdapter on the UI thread; setActiveZones highlights the rows
 * whose number matches either active zone. Tapping a row sends its number and the current key to
 * the selection listener. A long press opens a context menu whose entries go to EventDispatcher
 * and then to the menu listener. onCreateView must run before loadZones or setActiveZones, since
 * both use the list view it creates.
 */
package com.midatix.android.parkingmanijak;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.midatix.android.parkingmanijak.model.ticket.TicketRecord;
import com.midatix.android.parkingmanijak.logging.DebugLog;
import com.midatix.android.parkingmanijak.network.EventDispatcher;

import java.util.ArrayList;
import java.util.List;

public class ZoneListFragment extends Fragment {
    /**
     * Assigned only in onCreateView, so it is null until the view exists.
     */
    ListView zoneList;

    private View zoneView;
    /**
     * Compared with each row's number in getView; with the empty default, only a row whose number
     * is empty would be highlighted.
     */
    private String activeZoneOne = "";
    private String activeZoneTwo = "";
    private ZoneSelectionListener selectionListener;
    private ZoneMenuListener menuListener;
    /**
     * Read only when the context menu is built, so a change applies to the next long press.
     */
    private boolean hidePlaceChoice = false;
    /**
     * Set by loadZones and passed to both listeners; it stays null until the first load.
     */
    private String currentZoneKey = null;

    public void setActiveZones(String zoneOne, String zoneTwo) {
        this.activeZoneOne = zoneOne;
        this.activeZoneTwo = zoneTwo;

        // invalidateViews makes the list rebind its visible rows through getView, so the new
        // highlight shows without a new adapter.
        this.zoneList.invalidate();
        this.zoneList.invalidateViews();
        this.zoneList.refreshDrawableState();
    }

    public void loadZones(final String zoneKey, Boolean includeCustom) {
        this.currentZoneKey = zoneKey;

        final ArrayList<TicketRecord> records = new ArrayList<TicketRecord>();

        Cursor ticketCursor = ParkingDatabase.getInstance(ParkingManijakApp.getInstance()).getSmsDefinitionsForCity(zoneKey, includeCustom);
        // Moves the cursor before the first row, so the first moveToNext lands on row one and the
        // loop visits every row.
        ticketCursor.moveToPosition(-1);

        while (ticketCursor.moveToNext()) {
            TicketRecord newRecord = new TicketRecord();
            newRecord.setId(ticketCursor.getLong(ticketCursor.getColumnIndex("_id")));
            newRecord.setLabel(ticketCursor.getString(ticketCursor.getColumnIndex("naziv")));
            newRecord.setDescription(ticketCursor.getString(ticketCursor.getColumnIndex("opis")));
            newRecord.setIconName(ticketCursor.getString(ticketCursor.getColumnIndex("ikona")));
            newRecord.setNumber(ticketCursor.getString(ticketCursor.getColumnIndex("broj")));
            records.add(newRecord);
        }
        // The cursor can be closed here because each row's values were already copied into a
        // record.
        ticketCursor.close();

        // post runs the adapter setup on the UI thread through the list's queue; if the fragment
        // has been detached by then, getActivity is null and the list keeps its previous adapter.
        this.zoneList.post(new Runnable() {

            @Override
            public void run() {
                FragmentActivity parent = getActivity();
                if (parent != null) {
                    ZoneAdapter zoneAdapter = new ZoneAdapter(parent, records);
                    zoneList.setAdapter(zoneAdapter);
                }
            }
        });
    }

    public void setMenuListener(ZoneMenuListener l) {
        this.menuListener = l;
    }

    public void setHidePlaceChoice(boolean hide) {
        this.hidePlaceChoice = hide;
    }

    public class ZoneAdapter extends BaseAdapter {
        private List<TicketRecord> items;
        private final Context context;
        private final LayoutInflater inflater;

        public ZoneAdapter(Context context, List<TicketRecord> items) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);

            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Returns the value read from the "_id" column; onContextItemSelected receives it as
            // info.id for the edit entry.
            return items.get(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TicketRecord item = items.get(position);

            View rowView = convertView;
            // A recycled row is reused as it is, so every field below is set again on each call to
            // clear values left from another record.
            if (rowView == null) {
                rowView = inflater.inflate(R.layout.zone_list_row, null);
            }

            TextView txtNaziv = rowView.findViewById(R.id.txtNaziv);
            txtNaziv.setText(item.getLabel());

            TextView txtOpis = rowView.findViewById(R.id.txtOpis);
            txtOpis.setText(item.getDescription());

            String phoneNumber = item.getNumber();
            Button btnSMS = rowView.findViewById(R.id.btnSMS);
            btnSMS.setText(phoneNumber);

            ImageView imgIkona = rowView.findViewById(R.id.imgIkona);
            String ikona = item.getIconName();
            int rid = context.getResources().getIdentifier(ikona, "drawable", context.getPackageName());
            imgIkona.setImageResource(rid);

            // Highlight active zones
            if (item.getNumber().equalsIgnoreCase(activeZoneOne) || item.getNumber().equalsIgnoreCase(activeZoneTwo)) {
                // Both branches set text colour and background because a recycled row may still
                // carry the other style; for example, with activeZoneOne "abc", a row numbered
                // "ABC" matches, since the comparison ignores case.
                btnSMS.setTextColor(Color.BLACK);
                btnSMS.setBackgroundResource(R.drawable.sms_button_active_zone);
            } else {
                btnSMS.setTextColor(Color.WHITE);
                btnSMS.setBackgroundResource(R.drawable.sms_button);
            }

            return rowView;
        }


    }

    public void setSelectionListener(ZoneSelectionListener l) {
        this.selectionListener = l;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        DebugLog.debug("TAG", "Entered onContextItemSelected");

        // Holds the position and adapter id of the row that was long-pressed.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        // The ids match those added in onCreateContextMenu; each case returns true even without a
        // listener, so the item counts as handled, and any other id goes to the superclass.
        switch (item.getItemId()) {
            case 1:
                if (menuListener != null) {
                    // The event is dispatched only when a listener exists, and always before the
                    // listener is called.
                    EventDispatcher.getInstance().dispatchEvent("context_menu_send_sms", null);
                    menuListener.onSendSms(info.position,currentZoneKey);
                }
                return true;
            case 2:
                if (this.menuListener != null) {
                    EventDispatcher.getInstance().dispatchEvent("context_menu_choose_place", null);
                    this.menuListener.onChoosePlace();
                }
                return true;
            case 3:
                if (this.menuListener != null) {
                    EventDispatcher.getInstance().dispatchEvent("context_menu_add_definition", null);
                    this.menuListener.onAddDefinition();
                }
                return true;
            case 4:
                if (this.menuListener != null) {
                    EventDispatcher.getInstance().dispatchEvent("context_menu_edit_definition", null);
                    // Passes the record id from getItemId, not the row position that the send
                    // entry uses.
                    this.menuListener.onEditDefinition(info.id);
                }
                return true;
        }

        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Item 1 is always added; items 2 to 4 depend on the flag and preference below.
        menu.add(0, 1, 1, getString(R.string.context_menu_send_sms));

        if (!this.hidePlaceChoice) {
            menu.add(0, 2, 2, getString(R.string.context_menu_choose_place));
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // The preference defaults to false, so the add and edit entries appear only after it has
        // been set to true.
        if (prefs.getBoolean("KorisnickeDefinicijeZona", false)) {
            menu.add(0, 3, 3, getString(R.string.context_menu_add_custom_definition));
            menu.add(0, 4, 4, getString(R.string.context_menu_edit_custom_definition));
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        zoneView = inflater.inflate(R.layout.zone_list, container, false);

        zoneList = zoneView.findViewById(R.id.lsvZone);
        zoneList.setOnItemClickListener(new ZoneItemClickListener());

        // Registering makes a long press on a row call onCreateContextMenu and then
        // onContextItemSelected.
        registerForContextMenu(zoneList);

        Log.d("TAG", "Zones fragment created, parent=" + getActivity());

        return zoneView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private class ZoneItemClickListener implements
            AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            // Reads from the current adapter, so the position refers to the records from the
            // latest loadZones.
            TicketRecord selectedItem = (TicketRecord) zoneList.getAdapter()
                    .getItem(position);
            String phoneNumber = selectedItem.getNumber();
            // There is no null check here, so setSelectionListener must be called before any row
            // is tapped.
            selectionListener.onZoneSelected(phoneNumber, currentZoneKey);
        }

    }

    public interface ZoneSelectionListener {
        public void onZoneSelected(String phoneNumber,String zoneKey);
    }

    public interface ZoneMenuListener {
        public void onSendSms(int position,String cityKey);
        public void onChoosePlace();
        public void onAddDefinition();
        public void onEditDefinition(long id);
    }

}
