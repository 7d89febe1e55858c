/*
 * Lists video FileModels as RecyclerView rows showing a thumbnail, name, hh:mm:ss duration,
 * resolution and size. Tapping a row, at most once per 1000 ms across all rows, logs an
 * "AfterCallCut" analytics event and opens PlayVideo with the file's path, name and time. It then
 * reports the file to the VideoActionListener with selected and deleted both false.
 */
package app.recordings;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.calneren.videocallrecorder.FileModel;
import com.calneren.videocallrecorder.activities.PlayVideo;
import com.calneren.videocallrecorder.R;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;

public class VideoListAdapter extends RecyclerView.Adapter {

    /**
     * Created from the context in the constructor and used only for the row-click event.
     */
    FirebaseAnalytics analytics;
    Context context;
    VideoActionListener listener;
    /**
     * Starts at 0 and is shared by every row, so one accepted tap blocks taps on any row for a
     * second.
     */
    private long lastClickTime;
    /**
     * Each bind overwrites this; the click handler reads the time from the FileModel instead.
     */
    String duration = "";
    /**
     * Kept as the caller's list without an element type. Each element is cast to FileModel, so any
     * other element type fails at bind with a ClassCastException.
     */
    public ArrayList items;
    int viewType = 44;

    public interface VideoActionListener {
        void onFileAction(File file, boolean selected, boolean deleted);
    }

    public VideoListAdapter(Context context, ArrayList items, VideoActionListener listener) {
        analytics = FirebaseAnalytics.getInstance(context);
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    /**
     * Ids equal positions, so a row's id changes when rows are inserted or removed before it.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return this.viewType;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VideoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.video_item, parent, false));
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (this.items.size() != 0) {
            VideoViewHolder videoViewHolder = (VideoViewHolder) holder;
            boolean noDuration = false;
            Log.d("TAG", "onBindViewHolder: nameSize: " + this.items.size());
            FileModel fileModel = (FileModel) this.items.get(position);
            Glide.with(this.context).load(Uri.fromFile(fileModel.getFile())).diskCacheStrategy(DiskCacheStrategy.ALL).into(videoViewHolder.thumbnail);
            File file = fileModel.getFile();
            if (file.length() != 0) {
                this.duration = fileModel.getTime();
                String height = fileModel.getHeight();
                String width = fileModel.getWidth();
                String time = this.duration;
                if (time == null || time.equals("")) {
                    noDuration = true;
                }
                String durationText = "";
                if (!noDuration) {
                    long millis = Long.parseLong(this.duration);
                    // 3725000 ms formats as 01:02:05. Hours wrap at 24, and a null or empty time
                    // leaves the text blank.
                    durationText = String.format(Locale.US, "%02d:%02d:%02d", (millis / 3600000) % 24, (millis / 60000) % 60, (millis / 1000) % 60);
                }
                // Sizes use decimal units and truncation. 999 bytes shows "0 KB", and 1500000
                // bytes is 1.5 MB, shown as "2 MB" under DecimalFormat's half-even rounding.
                // 1000999 bytes gives 1.0 MB, which is not above 1, so it shows "1000 KB".
                long sizeInKb = file.length() / 1000;
                double sizeInMb = sizeInKb / 1000.0;
                DecimalFormat decimalFormat = new DecimalFormat("0");
                StringBuilder sb = new StringBuilder();
                sb.append(sizeInMb > 1.0d ? decimalFormat.format(sizeInMb) : decimalFormat.format(sizeInKb));
                sb.append(sizeInMb > 1.0d ? " MB" : " KB");
                String sizeText = sb.toString();
                videoViewHolder.durationView.setText(durationText);
                videoViewHolder.nameView.setText(file.getName());
                videoViewHolder.resolutionView.setText(String.format(Locale.US, "%s x %s", width, height));
                videoViewHolder.sizeView.setText(sizeText);
                // The tag carries the bind-time position, but the handler fetches the item by the
                // captured position; the tag value is only logged.
                videoViewHolder.itemLayout.setTag(position);
                videoViewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        // The debounce is checked first, so a dropped tap logs nothing, starts
                        // nothing and does not notify the listener.
                        if (SystemClock.elapsedRealtime() - lastClickTime >= 1000) {
                            Bundle bundle = new Bundle();
                            bundle.putString("Button", "Video Item");
                            analytics.logEvent("AfterCallCut", bundle);
                            int tagPosition = (Integer) view.getTag();
                            lastClickTime = SystemClock.elapsedRealtime();
                            // The model is read again at tap time, so the path, name and time
                            // reflect whatever sits at the bind-time position then.
                            FileModel fileModel = (FileModel) items.get(position);
                            Log.d("ASD", "Positing ---" + tagPosition + "  path--" + fileModel.getFile().getPath());
                            Intent intent = new Intent(context, PlayVideo.class);
                            intent.putExtra("path", fileModel.getFile().getPath());
                            intent.putExtra("title", fileModel.getFile().getName());
                            intent.putExtra("time", fileModel.getTime());
                            // NEW_TASK is what lets startActivity work when context is not an
                            // Activity.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                            listener.onFileAction(fileModel.getFile(), false, false);
                        }
                    }
                });
            } else {
                // A recycled holder would keep the previous row's texts and click handler.
                videoViewHolder.durationView.setText("");
                videoViewHolder.nameView.setText("");
                videoViewHolder.resolutionView.setText("");
                videoViewHolder.sizeView.setText("");
                videoViewHolder.itemLayout.setOnClickListener(null);
            }
        }
    }

    /**
     * Looks up the row's views once per inflated layout. detailsLayout is the view with id
     * playLayout, and nameView is selected so it can scroll when the layout sets marquee
     * ellipsizing.
     */
    public static class VideoViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        TextView nameView;
        TextView durationView;
        TextView resolutionView;
        TextView sizeView;
        LinearLayout detailsLayout;
        RelativeLayout itemLayout;

        public VideoViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.thumbnail);
            nameView = itemView.findViewById(R.id.fileName);
            durationView = itemView.findViewById(R.id.duration);
            resolutionView = itemView.findViewById(R.id.resolution);
            sizeView = itemView.findViewById(R.id.fileSize);
            detailsLayout = itemView.findViewById(R.id.playLayout);
            itemLayout = itemView.findViewById(R.id.itemLayout);
            nameView.setSelected(true);
        }
    }
}
