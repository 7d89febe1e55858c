/*
 * Owns one ImageView added to the WindowManager as an overlay. show adds it, the local receiver
 * removes it or redraws its icon, and a click forwards a start or stop request. The start-or-stop
 * choice and the icon both come from ScreenRecordService.isRecording at the moment of use, so the
 * button keeps no recording state of its own.
 */
package overlay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.calneren.videocallrecorder.HBrecorder.NotificationReceiver;
import com.calneren.videocallrecorder.HBrecorder.ScreenRecordService;
import com.calneren.videocallrecorder.R;

/**
 * The record bubble, drawn over other apps at the right edge of the screen. A tap starts a
 * recording through NotificationReceiver (capture consent first) or stops the running one. It
 * follows "UpdateOverlayIcon" and leaves the screen on "HideFloatingButton".
 */
public class FloatingButton {

    /**
     * The application context, so the window, the receiver and the click intents do not keep an
     * activity alive.
     */
    private final Context context;
    private final WindowManager windowManager;
    private final ImageView button;
    private final WindowManager.LayoutParams params;

    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every action other than HideFloatingButton, that is UpdateOverlayIcon, only redraws
            // the icon; the parent check stops removeView from throwing for a view that is not
            // attached.
            if (intent.getAction().equals("HideFloatingButton")) {
                if (button.getParent() != null) {
                    windowManager.removeView(button);
                }
            } else {
                updateIcon();
            }
        }
    };

    public FloatingButton(Context context) {
        this.context = context.getApplicationContext();
        windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        button = new ImageView(this.context);
        button.setContentDescription(this.context.getString(R.string.app_name));
        button.setOnClickListener(v -> {
            Intent intent = new Intent(this.context, NotificationReceiver.class);
            intent.putExtra("button", ScreenRecordService.isRecording ? "Stop" : "Start_Action");
            // An explicit broadcast sent through the system, not through LocalBroadcastManager,
            // addressed to NotificationReceiver.
            this.context.sendBroadcast(intent);
        });
        // TYPE_APPLICATION_OVERLAY replaces TYPE_PHONE from Android O onward; FLAG_NOT_FOCUSABLE
        // leaves keys and focus with the app underneath, so the bubble takes only touches.
        params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        IntentFilter filter = new IntentFilter("UpdateOverlayIcon");
        filter.addAction("HideFloatingButton");
        LocalBroadcastManager.getInstance(this.context).registerReceiver(stateReceiver, filter);
    }

    private void updateIcon() {
        button.setImageResource(ScreenRecordService.isRecording ? R.drawable.stop_button : R.drawable.icon_record_on);
    }

    /**
     * Puts the bubble on screen if it is not there and drawing over other apps is still allowed.
     */
    public void show() {
        updateIcon();
        // Checking getParent first prevents a second addView of the same view, which WindowManager
        // rejects; without the overlay permission nothing is added.
        if (button.getParent() == null && Settings.canDrawOverlays(context)) {
            windowManager.addView(button, params);
        }
    }

    public void refresh() {
        show();
    }

    /**
     * Brings the bubble back when another screen opens, unless the user closed it with Exit.
     */
    public void load() {
        // A static flag on ScreenRecordService, so the Exit choice holds for every FloatingButton
        // instance.
        if (!ScreenRecordService.hideFloatingButton) {
            show();
        }
    }

    public void showAd() {
        load();
    }
}
