/*
 * Robolectric tests of MessageFragment that check which text it sends and to which number. They
 * also check where the number comes from when none is passed or the activity is recreated. Each
 * send is read back as the sms: intent of the next started activity.
 */
package app.contacts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.fragment.app.FragmentActivity;

import com.calneren.videocallrecorder.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import preferences.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class MessageFragmentTest {

    private FragmentActivity activity;

    @Before
    public void setUp() {
        // Clears the singleton, so each test builds its store over that test's fresh preferences.
        PreferenceStore.instance = null;
        activity = Robolectric.setupActivity(FragmentActivity.class);
    }

    private View show(MessageFragment fragment) {
        // commitNow attaches the fragment synchronously, so the view exists when this returns.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment.requireView();
    }

    @Test
    public void sendsTheChosenTemplateOrTypedTextToTheCallersNumber() {
        View root = show(MessageFragment.newInstance("5551234"));

        ((RadioButton) root.findViewById(R.id.templateOptionThree)).setChecked(true);
        // With template three checked and nothing typed, the body is that template's text.
        root.findViewById(R.id.sendMessageButton).performClick();
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("sms:5551234", sms.getDataString());
        assertEquals(activity.getString(R.string.messageTemplateThree), sms.getStringExtra("sms_body"));

        ((EditText) root.findViewById(R.id.messageInput)).setText("See you at 6");
        // Typed text now takes precedence over the template that is still checked.
        root.findViewById(R.id.sendMessageButton).performClick();
        assertEquals("See you at 6", shadowOf(activity).getNextStartedActivity().getStringExtra("sms_body"));
    }

    @Test
    public void withoutANumberTheStoredOneIsUsedASecondLater() {
        // Stored under "number" before the fragment is created, and no number is passed to
        // newInstance.
        PreferenceStore.getInstance(activity).putString("number", "5559876");
        MessageFragment fragment = MessageFragment.newInstance(null);
        // Advancing the main looper by one second runs any task posted with that delay, before the
        // view is shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View root = show(fragment);

        root.findViewById(R.id.sendMessageButton).performClick();
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals("sms:5559876", sms.getDataString());
        // No template was chosen, so the first one is the default body.
        assertEquals(activity.getString(R.string.messageTemplateOne), sms.getStringExtra("sms_body"));
    }

    @Test
    public void afterARotationTheMessageStillGoesToTheCallersNumber() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        controller.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, MessageFragment.newInstance("5551234")).commitNow();
        // recreate destroys and rebuilds the activity as a rotation does; the fragment comes back
        // from saved state, so the number must survive there.
        controller.recreate();
        FragmentActivity rotated = controller.get();

        rotated.getSupportFragmentManager().findFragmentById(android.R.id.content).requireView()
                .findViewById(R.id.sendMessageButton).performClick();
        assertEquals("sms:5551234", shadowOf(rotated).getNextStartedActivity().getDataString());
    }
}
