/*
 * Shows the screen recording state after a call, lets the user start, stop, pause, resume or exit
 * the recording, and lists the saved recordings. The view first takes its state from the static
 * ScreenRecordService.isRecording flag. After that, a local receiver on "UpdateOverlayIcon"
 * updates the text and icons from each "RecordingStarted" extra and keeps that value in
 * recordingState, which onOverlayClicked reads to choose its action. Commands go out either as
 * broadcasts to NotificationReceiver carrying a "button" extra, or by starting TransparentActivity
 * or MainActivity. The receiver is registered in onCreateView and removed in onDestroyView.
 */
package com.calneren.videocallrecorder.callerInfo;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.calneren.videocallrecorder.DrawableIds;
import com.calneren.videocallrecorder.FileModel;
import com.calneren.videocallrecorder.HBrecorder.NotificationReceiver;
import com.calneren.videocallrecorder.HBrecorder.ScreenRecordService;
import com.calneren.videocallrecorder.R;
import com.calneren.videocallrecorder.activities.MainActivity;
import com.calneren.videocallrecorder.activities.TransparentActivity;

import java.io.File;
import java.util.ArrayList;

import app.recordings.VideoListAdapter;

import files.FileUtils;

import notification.util.AppConstants;

public class AfterCallVideoFragment extends Fragment {


    /**
     * Last state word received by the receiver ("Start", "Pause", "Resume", "Stop" or any other
     * string sent). It stays null until the first broadcast arrives, and onOverlayClicked treats
     * null as "not started".
     */
    private String recordingState;
    FirebaseAnalytics firebaseAnalytics;
    BroadcastReceiver updateReceiver;
    SharedPreferences preferences;
    Context context;
    Intent startIntent;
    TextView statusText;
    ImageView overlayIcon;
    ImageView pauseIcon;
    ImageView startIcon;
    final int requestCode = 121;
    String[] permissions;
    File recordingDir;
    ArrayList fileList = new ArrayList();
    RecyclerView recyclerView;

    VideoListAdapter adapter;

    public AfterCallVideoFragment() {

    }




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Every click handler, getSavedFiles and onDestroyView use this host context. The
        // class-name checks compare its simple name with "MainActivity" to decide whether
        // MainActivity must be opened.
        context = getContext();


        // Must be set before getSavedFiles is called further down, because getSavedFiles reads
        // this field rather than its own argument.
        preferences = context.getSharedPreferences("SharedPreference", Context.MODE_PRIVATE);

        View view = inflater.inflate(R.layout.after_call_video_layout, container, false);

        recordingDir = new File(FileUtils.getRecordingPath(context));

        firebaseAnalytics = FirebaseAnalytics.getInstance(context);

        recyclerView = view.findViewById(R.id.recyclerView);
        pauseIcon = view.findViewById(R.id.pauseIcon);
        overlayIcon = view.findViewById(R.id.overlayIcon);
        startIcon = view.findViewById(R.id.startIcon);
        statusText = view.findViewById(R.id.statusText);


        // The receiver only reports changes that happen after it is registered, so the starting
        // icons come from the static flag. This gives two layouts: recording shows the pause icon,
        // and idle shows the start icon.
        if (ScreenRecordService.isRecording) {
            startIcon.setVisibility(View.GONE);
            statusText.setText(context.getResources().getString(R.string.stringIdRecording));
            pauseIcon.setVisibility(View.VISIBLE);

            overlayIcon.setImageResource(DrawableIds.recordingStatus);
        } else {
            statusText.setText(context.getResources().getString(R.string.stringIdNotRecording));

            startIcon.setVisibility(View.VISIBLE);
            pauseIcon.setVisibility(View.GONE);

            overlayIcon.setImageResource(DrawableIds.iconRecordOn);

        }

        // Maps each known state word to status text and icon visibility. A word matching no case
        // leaves the view as it was.
        updateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Stored so a later tap on the start icon can choose between resume, pause and
                // start in onOverlayClicked.
                recordingState = intent.getStringExtra("RecordingStarted");
                Log.e("6666", recordingState + " fff");
                Log.d("ButtonOverlay", " onReceiveButtonChange : " + recordingState);

                switch (recordingState) {
                    case "Start":
                        statusText.setText(context.getResources().getString(R.string.stringIdRecording));
                        pauseIcon.setVisibility(View.VISIBLE);
                        startIcon.setVisibility(View.GONE);
                        break;
                    // While paused, the start icon shows the record-off image. A tap on it sees
                    // state "Pause" and sends "Resume".
                    case "Pause":
                        statusText.setText(context.getResources().getString(R.string.stringIdPaused));
                        startIcon.setImageResource(DrawableIds.iconRecordOff);
                        pauseIcon.setVisibility(View.GONE);
                        startIcon.setVisibility(View.VISIBLE);
                        break;
                    case "Resume":
                        statusText.setText(context.getResources().getString(R.string.stringIdRecording));
                        // After a resume the pause icon stays hidden, and the start icon shows
                        // the pause image instead. A tap on it then reaches onOverlayClicked with
                        // state "Resume", which sends "Pause".
                        startIcon.setImageResource(DrawableIds.pauseButton);
                        break;
                    // Looks like the paused layout but with the not-recording text. With state
                    // "Stop", a tap on the start icon takes the start branch of onOverlayClicked
                    // instead of resume.
                    case "Stop":
                        statusText.setText(context.getResources().getString(R.string.stringIdNotRecording));
                        startIcon.setImageResource(DrawableIds.iconRecordOff);
                        pauseIcon.setVisibility(View.GONE);
                        startIcon.setVisibility(View.VISIBLE);

                        break;
                }
            }
        };

        // LocalBroadcastManager delivers only broadcasts sent through it inside this process. The
        // matching unregister is in onDestroyView, so each view creation registers exactly one
        // receiver.
        LocalBroadcastManager.getInstance(context).registerReceiver(updateReceiver, new IntentFilter("UpdateOverlayIcon"));

        pauseIcon.setOnClickListener(v -> onPauseClicked(v));

        startIcon.setOnClickListener(v -> onOverlayClicked(v));

        // Built once and reused by the start/stop button. The NEW_TASK flag lets the activity
        // start from a context that is not an activity.
        startIntent = new Intent(context, TransparentActivity.class);
        startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startIntent.putExtra("button", "Start_Action");


        view.findViewById(R.id.startStopButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle params = new Bundle();
                params.putString("Button", "Start Stop");
                firebaseAnalytics.logEvent("AfterCallCut", params);


                // Only RECORD_AUDIO is checked. Without it the button shows a toast and neither
                // starts nor stops anything.
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(context, context.getResources().getString(R.string.stringIdAudioPermission), Toast.LENGTH_SHORT).show();
                } else {


                    // While recording, the button sends "Stop" to NotificationReceiver. Unless the
                    // host already is MainActivity, it then opens MainActivity in a cleared task.
                    if (ScreenRecordService.isRecording) {

                        Intent intent = new Intent(context, NotificationReceiver.class);
                        intent.putExtra("button", "Stop");
                        context.sendBroadcast(intent);
                        if (!context.getClass().getSimpleName().equals("MainActivity")) {
                            Intent mainIntent = new Intent(context, MainActivity.class);
                            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            context.startActivity(mainIntent);
                        }
                    } else {
                        // When idle, recording starts through TransparentActivity with the
                        // "Start_Action" extra.
                        context.startActivity(startIntent);
                    }

                }
            }
        });

        view.findViewById(R.id.exitButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle params = new Bundle();
                params.putString("Button", "Exit");
                firebaseAnalytics.logEvent("AfterCallCut", params);
                Intent exitIntent = new Intent(context, NotificationReceiver.class);

                exitIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // The exit command differs by state: "Exit" while recording and "Exit_Action" when
                // idle, so the receiver can tell the two cases apart.
                if (ScreenRecordService.isRecording) {
                    exitIntent.putExtra("button", "Exit");
                } else {
                    exitIntent.putExtra("button", "Exit_Action");
                }
                context.sendBroadcast(exitIntent);

            }
        });

        // Hidden by default. The list becomes visible only when saved entries exist.
        recyclerView.setVisibility(View.GONE);

        ArrayList<FileModel> fileList = getSavedFiles(context);

        // getSavedFiles returns an empty list when the key is absent. The null check also covers
        // Gson, which returns null for empty JSON text.
        if (fileList == null || fileList.size()<=0) {
            recyclerView.setVisibility(View.GONE);
        } else {
            recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));


            recyclerView.setVisibility(View.VISIBLE);
            // The list is parsed a second time for the adapter. The listener body is empty, so
            // file actions reported by the adapter cause no change here.
            adapter = new VideoListAdapter(context, getSavedFiles(context), new VideoListAdapter.VideoActionListener() {
                @Override
                public void onFileAction(File file, boolean actionType, boolean isDeleted) {

                }
            });

            recyclerView.setAdapter(adapter);
        }

        permissions = new String[]{
                Manifest.permission.RECORD_AUDIO
        };
        return view;

    }


    /**
     * Acts only while recording: it swaps the pause icon for the start icon, broadcasts "Pause"
     * and shows a toast. recordingState is not changed here; it changes only when the "Pause"
     * broadcast comes back through the receiver.
     */
    private void onPauseClicked(View view) {
        Bundle params = new Bundle();
        params.putString("Button", "Pause");

        firebaseAnalytics.logEvent("AfterCallCut", params);


        if (ScreenRecordService.isRecording) {

            startIcon.setVisibility(View.VISIBLE);
            pauseIcon.setVisibility(View.GONE);

            Intent intent = new Intent(context, NotificationReceiver.class);
            intent.putExtra("button", "Pause");
            context.sendBroadcast(intent);

            AppConstants.showShortToast(context,context.getString(R.string.stringIdPausedToast));
        }

    }


    /**
     * Chooses an action from recordingState. Null shows a toast, "Pause" sends "Resume", and
     * "Resume" sends "Pause". Any other word, such as "Start" or "Stop", leads to starting a
     * recording through the host checks below.
     */
    private void onOverlayClicked(View view) {
        Log.d("TAG", "startOverlay");

        Bundle params = new Bundle();


        String state = recordingState;
        if (state == null) {
            Toast.makeText(context, "Recording not started yet", Toast.LENGTH_SHORT).show();
        } else {


            if (state.equals("Pause")) {
                params.putString("Button", "Resume");
                firebaseAnalytics.logEvent("AfterCallCut", params);
                Log.d("TAG", "PAUSE ");
                Intent intent = new Intent(context, NotificationReceiver.class);
                intent.putExtra("button", "Resume");
                context.sendBroadcast(intent);
            } else if (recordingState.equals("Resume")) {
                params.putString("Button", "Pause");
                firebaseAnalytics.logEvent("AfterCallCut", params);
                Log.d("TAG", "RESUME ");
                Intent intent = new Intent(context, NotificationReceiver.class);
                intent.putExtra("button", "Pause");
                context.sendBroadcast(intent);
            } else {
                Log.d("TAG", " setTouchListener : name " + context.getClass().getSimpleName());

                // When idle and hosted outside MainActivity, the code opens MainActivity in a
                // cleared task and then asks it for record permission with the flags true and
                // false.
                if (!context.getClass().getSimpleName().equals("MainActivity") && !ScreenRecordService.isRecording) {
                    Log.d("TAG", "if 1 ");
                    Intent intent = new Intent(context, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(intent);

                    MainActivity.getRecordPermission(context, true, false);
                } else {
                    Log.d("TAG", "context  : " + context.getClass().getSimpleName());
                    Log.d("TAG", "isRecording  : " + ScreenRecordService.isRecording);
                    // Reached when the host is MainActivity or a recording is running. In that
                    // case the tap opens TransparentActivity with "Start_Action", the same request
                    // the start/stop button sends.
                    if (context.getClass().getSimpleName().equals("MainActivity") || ScreenRecordService.isRecording) {
                        Log.d("TAG", "last");
                        Intent intent = new Intent(context, TransparentActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        intent.putExtra("button", "Start_Action");
                        context.startActivity(intent);
                    } else {

                        Log.d("TAG", "if 2 ");
                        Intent intent = new Intent(context, MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("started_from", "buttonOverlay");
                        context.startActivity(intent);

                        MainActivity.getRecordPermission(context, true, false);
                    }
                }
            }
        }

    }


    /**
     * Reads the JSON list stored under AppConstants.videoListKey and returns an empty list when
     * nothing is stored. Each element is decoded with MainActivity.FileModelTypeAdapter, and the
     * TypeToken supplies the ArrayList<FileModel> element type to Gson.
     */
    public ArrayList getSavedFiles(Context context) {
        String json = preferences.getString(AppConstants.videoListKey, null);
        if (json == null) {
            return new ArrayList();
        }
        Gson gson = new GsonBuilder().registerTypeAdapter(FileModel.class, new MainActivity.FileModelTypeAdapter()).create();
        return gson.fromJson(json, new TypeToken<ArrayList<FileModel>>() {
        }.getType());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // Any exception from unregistering is caught and printed, so view teardown still
            // finishes.
            LocalBroadcastManager.getInstance(context).unregisterReceiver(updateReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e("6666", "onDestroyView");

    }
}
