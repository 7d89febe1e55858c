/*
 * A Robolectric test that hosts ContactOptionsFragment for a number with no saved contact, then
 * clicks each option and checks the intent it starts or the callback it fires.
 */
package app.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.calneren.videocallrecorder.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ContactOptionsFragmentTest {

    @Test
    public void anUnknownCallerCanBeAddedMessagedAndSearched() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        // Created through the fragment factory, then given its listener and arguments before it is
        // attached.
        ContactOptionsFragment fragment = (ContactOptionsFragment) activity.getSupportFragmentManager().getFragmentFactory()
                .instantiate(activity.getClassLoader(), ContactOptionsFragment.class.getName());
        // A one-element array, because the lambda can change captured state only through an
        // effectively final reference.
        boolean[] settingsOpened = {false};
        fragment.setListener(() -> settingsOpened[0] = true);
        Bundle args = new Bundle();
        args.putString("contactNumber", "5551234");
        fragment.setArguments(args);
        // commitNow runs the transaction at once, so requireView works on the next line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        View root = fragment.requireView();
        assertEquals(activity.getString(R.string.noContactName), ((TextView) root.findViewById(R.id.contactNameText)).getText().toString());

        root.findViewById(R.id.addContactOption).performClick();
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContactsContract.Intents.Insert.ACTION, add.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI, add.getData());
        // The extra that tells the contacts editor to close once the contact is saved.
        assertTrue(add.getBooleanExtra("finishActivityOnSaveCompleted", false));
        ArrayList<ContentValues> rows = add.getParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA);
        // The number travels as the first data row, typed as a phone entry.
        assertEquals("5551234", rows.get(0).getAsString(ContactsContract.CommonDataKinds.Phone.NUMBER));
        assertEquals(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, rows.get(0).getAsString(ContactsContract.Data.MIMETYPE));

        root.findViewById(R.id.messageOption).performClick();
        // Each click starts one activity, and getNextStartedActivity consumes them in order.
        assertEquals("sms:5551234", shadowOf(activity).getNextStartedActivity().getDataString());
        root.findViewById(R.id.webSearchOption).performClick();
        assertEquals("5551234", shadowOf(activity).getNextStartedActivity().getStringExtra(SearchManager.QUERY));
        root.findViewById(R.id.callSettingsOption).performClick();
        // Proves that the settings option calls the listener given to setListener.
        assertTrue(settingsOpened[0]);
    }
}
