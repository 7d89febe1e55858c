/*
 * Lets the user text a phone number, choosing one of four template messages through a radio group
 * or typing their own. newInstance puts the number into the arguments, and onCreate replaces the
 * field with the argument value. When no number is given, newInstance schedules a read of the
 * stored "number" preference one second later, writing it to both the field and the argument
 * bundle. On send, typed text is used if present, else the chosen template, and an sms: intent
 * opens with that body prefilled.
 */
package app.contacts;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;

import preferences.PreferenceStore;

import com.calneren.videocallrecorder.R;

public class MessageFragment extends Fragment {

    String phoneNumber = "";
    /**
     * A null number becomes "", so the checks below and the argument value never see null.
     */
    public static MessageFragment newInstance(String phoneNumber) {

        MessageFragment fragment = new MessageFragment();
        fragment.phoneNumber = phoneNumber;
        if(phoneNumber==null)
        {
            fragment.phoneNumber = "";

        }
        // The arguments outlive a rotation or a new process, as plain fields do not.
        Bundle args = new Bundle();
        args.putString("phoneNumber", fragment.phoneNumber);
        fragment.setArguments(args);
        // No number given: read the stored one a moment later
        if (fragment.phoneNumber.isEmpty() || fragment.phoneNumber.equals("null")) {
            // The no-argument Handler posts to the calling thread's Looper, so newInstance must be
            // called on a thread that has one. Example: newInstance(null) gives "", and 1000 ms
            // later phoneNumber holds the stored number; writing args as well lets a later
            // onCreate read the same value.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    fragment.phoneNumber = PreferenceStore.instance.getString("number");
                    args.putString("phoneNumber", fragment.phoneNumber);
                }
            }, 1000);
        }

        return fragment;
    }
    /**
     * The template picked in the radio group; it is sent only when the text box is empty.
     */
    String message = "";
    private RadioGroup radioGroup;
    private LinearLayout sendButton;
    private EditText messageInput;

    FirebaseAnalytics analytics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Overwrites the field with the argument, so a number reaches the fragment through the
        // bundle even when the fragment was recreated.
        phoneNumber = requireArguments().getString("phoneNumber");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_message, container, false);
        radioGroup = root.findViewById(R.id.templateGroup);
        sendButton = root.findViewById(R.id.sendMessageButton);
        messageInput = root.findViewById(R.id.messageInput);
        analytics = FirebaseAnalytics.getInstance(getActivity());
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        analytics = FirebaseAnalytics.getInstance(getActivity());
        Bundle bundle = new Bundle();
        bundle.putString("Page", "Message");
        analytics.logEvent("PageView", bundle);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);
        setupListeners();
    }

    public void setupListeners() {
        // Reset to the first template every time this runs, and stays so until the group reports a
        // check.
        message = getActivity().getResources().getString(R.string.messageTemplateOne);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // An id matching none of the four options leaves message unchanged.
                if (checkedId == R.id.templateOptionOne) {
                    message = getActivity().getResources().getString(R.string.messageTemplateOne);
                } else if (checkedId == R.id.templateOptionTwo) {
                    message = getActivity().getResources().getString(R.string.messageTemplateTwo);
                } else if (checkedId == R.id.templateOptionThree) {
                    message = getActivity().getResources().getString(R.string.messageTemplateThree);
                } else if (checkedId == R.id.templateOptionFour) {
                    message = getActivity().getResources().getString(R.string.messageTemplateFour);
                }
            }
        });

        sendButton.setOnClickListener(this::onSendClick);
    }

    private void onSendClick(View view) {


        // Typed text wins; an empty box falls back to the template. Example: empty input with
        // option two checked sends messageTemplateTwo.
        String messageBody = messageInput.getText().toString();
        if (TextUtils.isEmpty(messageBody)) {
            messageBody = message;
        } else {
            messageBody = messageInput.getText().toString();
        }
        sendSms(messageBody);

    }

    public void sendSms(String messageBody) {
        try {
            // The caller's number is the recipient; the body is prefilled through the sms_body
            // extra.
            Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", phoneNumber, null));
            sendIntent.putExtra("sms_body", messageBody);
            startActivity(sendIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
