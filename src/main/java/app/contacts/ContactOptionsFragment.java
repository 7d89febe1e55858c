/*
 * Shows one contact's name, or a placeholder, above a set of options. Each option logs a
 * "MoreOption" analytics event and then opens another app with an intent: the contact editor
 * prefilled with the number, an SMS screen, a mail composer, a calendar event editor or a web
 * search for the number. onCreate reads the contact values from the arguments and onCreateView
 * binds the views. onViewCreated then sets visibility and wires the clicks, so the views must
 * exist before setupClickListeners runs. The settings option only calls openCallSettings on a
 * listener given through setListener, and does nothing beyond logging while none is set.
 */
package app.contacts;

import common.CallSettingsListener;

import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

import com.calneren.videocallrecorder.R;

public class ContactOptionsFragment extends Fragment {

    private ImageView avatarView;
    private TextView nameView;
    private LinearLayout addContactButton;
    private LinearLayout messageButton;
    private LinearLayout mailButton;
    private LinearLayout calendarButton;
    private LinearLayout webButton;
    private LinearLayout settingsButton;
    FirebaseAnalytics analytics;
    CallSettingsListener listener;

    /**
     * These defaults hold only until onCreate, which replaces each with the argument value;
     * Bundle.getString yields null for a missing key, so each may end up null.
     */
    private String contactId = "";
    private String contactNumber = "";
    private String contactName = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requireArguments throws IllegalStateException when the fragment was created without an
        // arguments bundle, so whoever creates it must supply one.
        contactId = requireArguments().getString("contactID");
        contactName = requireArguments().getString("contactName");
        contactNumber = requireArguments().getString("contactNumber");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_more_options, container, false);

        avatarView = root.findViewById(R.id.contactAvatar);
        nameView = root.findViewById(R.id.contactNameText);
        addContactButton = root.findViewById(R.id.addContactOption);
        messageButton = root.findViewById(R.id.messageOption);
        mailButton = root.findViewById(R.id.sendMailOption);
        calendarButton = root.findViewById(R.id.calendarOption);
        webButton = root.findViewById(R.id.webSearchOption);
        settingsButton = root.findViewById(R.id.callSettingsOption);
        // Fetched here so the click handlers, wired later in onViewCreated, always find an
        // instance.
        analytics = FirebaseAnalytics.getInstance(getActivity());
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetched again on every resume, then one PageView with Page=MoreOption is logged, so each
        // return to this screen counts once.
        analytics = FirebaseAnalytics.getInstance(getActivity());
        Bundle bundle = new Bundle();
        bundle.putString("Page", "MoreOption");
        analytics.logEvent("PageView", bundle);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Any non-empty name hides the add option, shows the name and leaves the avatar view
        // untouched. With no name, the add option, default avatar and placeholder name are shown.
        if (!TextUtils.isEmpty(contactName)) {
            addContactButton.setVisibility(View.GONE);
            nameView.setText(contactName);
        } else {
            addContactButton.setVisibility(View.VISIBLE);
            avatarView.setImageResource(R.drawable.default_avatar);

                nameView.setText(requireContext().getString(R.string.noContactName));
        }
        setupClickListeners();
    }

    /**
     * Every handler first logs "MoreOption" with its own Button label; that label is the only
     * thing telling the options apart in analytics.
     */
    private void setupClickListeners() {
        addContactButton.setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            bundle.putString("Button", "Add Contact");
            analytics.logEvent("MoreOption", bundle);
            // Insert.ACTION on the contacts URI opens the system contact editor, which prefills
            // itself from the rows passed in the DATA extra.
            Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION, ContactsContract.Contacts.CONTENT_URI);

            ArrayList<ContentValues> list = new ArrayList<ContentValues>();
            // One data row of phone MIME type carries the number; no name row is added, so the
            // editor starts with only the phone field filled.
            ContentValues contactRow = new ContentValues();
            contactRow.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
            contactRow.put(ContactsContract.CommonDataKinds.Phone.NUMBER, contactNumber);
            list.add(contactRow);

            // Asks the contacts editor to close itself once the save completes, returning the user
            // to this screen.
            intent.putExtra("finishActivityOnSaveCompleted",true);
            intent.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, list);

            startActivity(intent);

        });

        messageButton.setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            bundle.putString("Button", "Message");
            analytics.logEvent("MoreOption", bundle);
            try {
                // Same sms: intent as the message screen, to the contact's number with an empty
                // body.
                Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", contactNumber, null));
                sendIntent.putExtra("sms_body", "");
                startActivity(sendIntent);
            } catch (Exception e) {
                try {
                    e.printStackTrace();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }

            }
        });
        mailButton.setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            bundle.putString("Button", "Send Mail");
            analytics.logEvent("MoreOption", bundle);
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
            // With no address, subject or body given, the composer opens empty.
            emailIntent.setData(Uri.parse("mailto:")); // only email apps should handle this
            emailIntent.putExtra(Intent.EXTRA_EMAIL, "");
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
            // Only ActivityNotFoundException is caught here; in that case a short toast with the
            // noMailApp string is shown instead.
            try {
                startActivity(emailIntent);
            }catch (ActivityNotFoundException e)
            {
                Toast.makeText(getContext(), getActivity().getResources().getString(R.string.noMailApp), Toast.LENGTH_SHORT).show();

            }
        });
        calendarButton.setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            bundle.putString("Button", "Calendar");
            analytics.logEvent("MoreOption", bundle);
            try {
                // ACTION_EDIT with the calendar event item type opens an event editor with no
                // title, time or attendee filled in.
                Intent calendarIntent = new Intent(Intent.ACTION_EDIT);
                calendarIntent.setType("vnd.android.cursor.item/event");
                // The flags start the editor in a new task and document and keep it out of the
                // back stack history once the user leaves it.
                calendarIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);

                // Started through getContext(), which is null once the fragment is detached; the
                // NullPointerException that follows falls into the catch below and is printed.
                getContext().startActivity(calendarIntent);

            } catch (Exception e) {
                try {
                    e.printStackTrace();
                } catch (ActivityNotFoundException | NullPointerException e2) {
                    e2.printStackTrace();
                }
            }
        });
        webButton.setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            bundle.putString("Button", "Web");
            analytics.logEvent("MoreOption", bundle);
            try {
                // The number itself is the search query; any failure to start a search app is
                // printed and ignored.
                Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
                intent.putExtra(SearchManager.QUERY, contactNumber);
                startActivity(intent);

            } catch (Exception e) {
                e.printStackTrace();
            }

        });

        settingsButton.setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            bundle.putString("Button", "Call Information Settings");
            analytics.logEvent("MoreOption", bundle);
            // Before setListener is called the click only logs the event.
            if (listener != null)
                listener.openCallSettings();
        });
    }

    /**
     * A plain field, not part of the arguments, so a fragment recreated by the system has no
     * listener until this is called again.
     */
    public void setListener(CallSettingsListener listener) {
        this.listener = listener;
    }
}
