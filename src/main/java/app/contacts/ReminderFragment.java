/*
 * Lists the reminders stored for one contact number and lets the user add or remove them. Name and
 * number come in through the arguments set by newInstance. onViewCreated loads that number's
 * reminders from ReminderStore into a ReminderAdapter. The adapter's removal callback deletes the
 * reminder from the store and toggles the empty view. The add button opens a ReminderDialog for
 * the contact, and the public static instance gives other code a way to reach the live fragment
 * and call refreshReminders.
 */
package app.contacts;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

import app.reminder.ReminderDialog;
import com.calneren.videocallrecorder.R;

import adapters.ReminderAdapter;
import database.ReminderStore;
import listeners.ReminderListener;
import data.Reminder;

public class ReminderFragment extends Fragment {


    private LinearLayout addButton;
    private RecyclerView recyclerView;
    private LinearLayout emptyView;
    /**
     * Raw list holding whatever the store returns for the number; a null result is replaced by an
     * empty list.
     */
    public ArrayList reminders;

    public ReminderAdapter adapter;

    private ReminderStore reminderStore;

    /**
     * Replaced in onCreate by the argument values, which may be null when newInstance was given
     * null.
     */
    private String contactName = "";
    private String contactNumber = "";
    FirebaseAnalytics analytics;


    /**
     * Points to the instance on which onCreate ran most recently. Each new instance overwrites it;
     * it is cleared when that instance is destroyed.
     */
    public static ReminderFragment instance;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        instance = this;
        // The arguments outlive a rotation or a new process, as plain fields do not.
        contactName = requireArguments().getString("contactName");
        contactNumber = requireArguments().getString("contactNumber");

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared only while it still points here, so a newer instance that already took the slot
        // stays reachable.
        if (instance == this) instance = null;
    }

    /**
     * Values are stored as given, null included; onCreate reads them back from these keys.
     */
    public static ReminderFragment newInstance(String contactName, String contactNumber) {

        ReminderFragment fragment = new ReminderFragment();
        Bundle args = new Bundle();
        args.putString("contactName", contactName);
        args.putString("contactNumber", contactNumber);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_reminder, container, false);

        addButton = root.findViewById(R.id.addReminderButton);
        emptyView = root.findViewById(R.id.emptyReminderView);
        recyclerView = root.findViewById(R.id.reminderList);
        analytics = FirebaseAnalytics.getInstance(getActivity());

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        analytics = FirebaseAnalytics.getInstance(getActivity());
        Bundle bundle = new Bundle();
        bundle.putString("Page", "Reminder");
        analytics.logEvent("PageView", bundle);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A new store, list and adapter are made each time the view is rebuilt.
        reminderStore = new ReminderStore(getContext());
        reminders = new ArrayList<>();
        reminders = reminderStore.getReminders(contactNumber);
        // A null from the store becomes an empty list, so the size() checks below do not throw.
        if (reminders == null) reminders = new ArrayList<>();
        adapter = new ReminderAdapter(getContext());
        adapter.setListener(new ReminderListener() {
            @Override
            public void onReminderRemoved(Reminder reminder) {

                // Removes from the store only; the reminders field is not changed here.
                reminderStore.removeReminder(reminder);
                // After a removal, the empty view is hidden while adapter.getItemCount() is above zero and
                // shown otherwise.
                if (adapter.getItemCount() > 0) {
                    emptyView.setVisibility(View.GONE);

                } else {
                    emptyView.setVisibility(View.VISIBLE);

                }
            }
        });
        setupRecycler();
    }

    /**
     * Needs adapter and reminders from onViewCreated. Unlike refreshReminders, this toggles only
     * the empty view and leaves the list's visibility as it is.
     */
    public void setupRecycler() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));


        recyclerView.setAdapter(adapter);

        adapter.setReminders(reminders);

        if (reminders.size() > 0) {
            emptyView.setVisibility(View.GONE);

        } else {
            emptyView.setVisibility(View.VISIBLE);

        }

        addButton.setOnClickListener(view -> {
            Bundle bundle = new Bundle();
            bundle.putString("Button", "AddReminder");
            analytics.logEvent("Reminder", bundle);
            // A new dialog is built on each click for this contact's name and number.
            Dialog dialog = new ReminderDialog(getActivity(), contactName, contactNumber);
            try {
                if (!dialog.isShowing())
                    dialog.show();
            } catch (WindowManager.BadTokenException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Uses reminderStore and adapter, which exist only after onViewCreated has run, so it must not
     * be called before then.
     */
    public void refreshReminders() {
        // Re-reads the store for this number, with null becoming an empty list, and gives it to the
        // adapter. The list is shown when any reminders exist, the empty view otherwise.
        reminders = new ArrayList<>();
        reminders = reminderStore.getReminders(contactNumber);
        if (reminders == null) reminders = new ArrayList<>();
        adapter.setReminders(reminders);
        if (reminders.size() > 0) {
            // The list itself is toggled too. Example: going from 0 to 1 reminder shows the
            // recycler again after an earlier refresh hid it.
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }


    }
}
