/*
 * Lists recorded video files as RecyclerView rows and wires up each row's actions.
 * onBindViewHolder fills a row from its FileModel and attaches handlers that play the file in
 * PlayVideo, open TrimVideoActivity, share through a FileProvider chooser, delete after a
 * confirmation dialog, or select the row through a checkbox. Selection lives in each FileModel's
 * checked flag and in selectedItems, whose size is pushed to MainActivity.setCountText, and each
 * select, deselect or delete is reported to the FileActionListener. The play, preview, trim and
 * share handlers share one 1000 ms debounce, and the selection, playback and delete paths cast
 * activity to MainActivity or use its static fields, so the adapter needs that host.
 */
package app.recordings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.calneren.videocallrecorder.FileModel;
import com.calneren.videocallrecorder.R;
import com.calneren.videocallrecorder.ColorIds;
import com.calneren.videocallrecorder.activities.MainActivity;
import com.calneren.videocallrecorder.activities.PlayVideo;
import com.calneren.videocallrecorder.activities.TrimVideoActivity;

import notification.util.AppConstants;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

public class RecordingsAdapter extends RecyclerView.Adapter {

    /**
     * Receives (file, true, false) from selectItem, (file, false, false) from deselectItem and
     * (file, false, true) from deleteFile.
     */
    FileActionListener listener;
    Activity activity;

    /**
     * Written by the preview and play handlers just before playFile reads it.
     */
    File selectedFile;

    /**
     * Shared by preview, play, trim and share: a click less than 1000 ms after the last accepted
     * one is dropped, whichever row it came from.
     */
    private long lastClickTime;
    /**
     * Every row bind overwrites this, so it holds the right row's value only when a click handler
     * sets it just before playFile.
     */
    String duration = "";
    private boolean selectionMode;
    /**
     * The constructor keeps the caller's list itself, so replaceItems and deleteFile change that
     * list too.
     */
    public ArrayList<FileModel> items;
    /**
     * FileModels added by selectItem and removed by deselectItem; its size is the count that
     * MainActivity shows.
     */
    public ArrayList<FileModel> selectedItems;

    /**
     * Returned for every position, so all rows share one holder type and one layout.
     */
    int viewType = 44;

    public interface FileActionListener {
        void onFileAction(File file, boolean selected, boolean deleted);
    }

    public RecordingsAdapter(Activity activity,ArrayList items, FileActionListener listener) {
        this.activity = activity;

        this.items = items;
        this.listener = listener;
        if (this.selectedItems != null) {
            this.selectedItems.clear();
            this.selectedItems = null;
        }
        // Each adapter starts with an empty selection.
        this.selectedItems = new ArrayList();
    }

    /**
     * Zero-length files are ignored; otherwise the file and the row's duration are stored even
     * when the debounce then drops the click.
     */
    private void onPreviewClick(File file, String time,View v) {
        if (file.length() != 0) {
            selectedFile = file;
            duration = time;
            if (SystemClock.elapsedRealtime() - lastClickTime >= 1000) {
                lastClickTime = SystemClock.elapsedRealtime();
                playFile();
            }
        }
    }

    /**
     * Follows the same path as onPreviewClick, but is reached from the play area instead of the
     * thumbnail.
     */
    private void onPlayClick(File file, String time,View v) {
        Log.d("ASD", "Ert Clicked--");
        if (file.length() != 0) {
            selectedFile = file;
            duration = time;
            if (SystemClock.elapsedRealtime() - lastClickTime >= 1000) {
                lastClickTime = SystemClock.elapsedRealtime();
                playFile();
            }
        }
    }

    private static void dismissDialog(Dialog dialog,View v) {
        dialog.dismiss();
    }

    /**
     * The listener hears of the deletion before the row leaves items. The position used is the one
     * captured when the row was bound, and MainActivity.emptyLayout is made visible once the last
     * row is gone.
     */
    private void deleteFile( File file, int position,Dialog bottomSheetDialog,View v) {
        listener.onFileAction(file, false, true);
        items.remove(position);
        activity.runOnUiThread(this::notifyDataSetChanged);

        if (items.size() == 0) {
            MainActivity.emptyLayout.setVisibility(View.VISIBLE);
        }
        bottomSheetDialog.dismiss();
    }

    /**
     * Rows whose file is zero bytes get no dialog. Otherwise a dialog titled with the file name
     * offers cancel, which only closes it, and confirm, which runs deleteFile for this position.
     */
    private void showOptions(int position, View view ) {
        
        File file = this.items.get(position).getFile();
        if (file.length() != 0) {
            Dialog bottomSheetDialog = new Dialog(view.getContext());
            bottomSheetDialog.setCancelable(true);
            // Window features must be requested before
            // setContentView.
            bottomSheetDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A transparent window, so only the dialog layout's own background shows.
            bottomSheetDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            bottomSheetDialog.setContentView(R.layout.delete_dialog);
            AppCompatTextView titleView = bottomSheetDialog.findViewById(R.id.dialogTitle);
            titleView.setText(file.getName());
            AppCompatTextView cancelDelete = bottomSheetDialog.findViewById(R.id.cancelButton);
            AppCompatTextView confirmDelete = bottomSheetDialog.findViewById(R.id.confirmButton);
            cancelDelete.setOnClickListener((v)->{
                dismissDialog(bottomSheetDialog,v);
            });
            confirmDelete.setOnClickListener((v)->{
                deleteFile(file, position, bottomSheetDialog,v);
            });

            bottomSheetDialog.show();
        }
    }

    private void trimFile(File videoFile, String videoTime,View v) {
        // This is set before the debounce check, so even a dropped click sets it.
        MainActivity.idle = true;
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        // Durations are in milliseconds: "4001" opens TrimVideoActivity with path, duration and
        // name extras, while "4000" or "3500" shows the too-short toast. A zero-length file or an
        // empty time shows the invalid-video toast instead.
        if (videoFile.length() == 0 || videoTime.equals("")) {
            AppConstants.showLongToast(this.activity, this.activity.getString(R.string.invalidVideo));
        } else if (Long.parseLong(videoTime) > 4000) {
            Intent intent = new Intent(this.activity, TrimVideoActivity.class);
            intent.putExtra("path", videoFile.getPath());
            intent.putExtra("duration", videoTime);
            intent.putExtra("name", videoFile.getName());
            this.activity.startActivity(intent);
        } else {
            AppConstants.showLongToast(this.activity, this.activity.getString(R.string.videoTooShort));
        }
    }

    private void shareFile(int position, File file,View v) {
        // This is set before the debounce check, so even a dropped share click clears it.
        MainActivity.readyToRecord = false;
        if (SystemClock.elapsedRealtime() - lastClickTime >= 1000) {
            lastClickTime = SystemClock.elapsedRealtime();
            File fileToBeShared = items.get(position).getFile();
            if (fileToBeShared != null) {
                if (fileToBeShared.length() != 0) {
                    // The authority is the package name plus ".provider", which must match a
                    // FileProvider the app declares; the stream is typed video/mp4 and carries the
                    // file name as its text.
                    Uri fileUri = FileProvider.getUriForFile(this.activity, this.activity.getPackageName() + ".provider", file);
                    Intent sendIntent = new Intent("android.intent.action.SEND");
                    sendIntent.putExtra("android.intent.extra.SUBJECT", this.activity.getString(R.string.shareSubject));
                    sendIntent.putExtra("android.intent.extra.TEXT", fileToBeShared.getName());
                    sendIntent.setType("video/mp4");
                    sendIntent.putExtra("android.intent.extra.STREAM", fileUri);
                    // This lets the receiving app
                    // read the content URI.
                    sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    this.activity.startActivity(Intent.createChooser(sendIntent, "Share via"));
                }
            }
        }
    }

    private void onSelectionChanged(RecordingViewHolder holder, FileModel fileModel, int position, CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            selectItem(holder, fileModel, position);
        } else {
            deselectItem(holder, fileModel, position);
        }
    }

    /**
     * Clearing MainActivity.allSelected makes later binds follow each FileModel's own flag instead
     * of checking every row. The row's play, share and trim controls are enabled again and tinted
     * back with selectionBackground.
     */
    private void deselectItem(RecyclerView.ViewHolder holder, FileModel fileModel, int position) {
        ((MainActivity) activity).allSelected = false;
        RecordingViewHolder _holder = (RecordingViewHolder) holder;
        fileModel.setChecked(false);
        selectedItems.remove(fileModel);
        listener.onFileAction(fileModel.getFile(), false,false);
        _holder.playLayout.setEnabled(true);
        _holder.itemLayout.setSelected(false);
        _holder.selectLayout.setSelected(false);
        _holder.shareButton.setColorFilter(ContextCompat.getColor(activity, ColorIds.selectionBackground), PorterDuff.Mode.SRC_IN);
        _holder.shareButton.setEnabled(true);
        _holder.trimButton.setColorFilter(ContextCompat.getColor(activity, ColorIds.selectionBackground), PorterDuff.Mode.SRC_IN);
        _holder.trimButton.setEnabled(true);
        selectionMode = false;
        Log.d("TAG", "selectedFilesList4Delete:false = " + selectedItems.size());
        ((MainActivity) activity).setCountText(selectedItems.size());
    }

    /**
     * A checked row disables play, share and trim so that none of them can launch while the row is
     * selected.
     */
    private void selectItem(RecyclerView.ViewHolder holder, FileModel fileModel, int position) {
        RecordingViewHolder _holder = (RecordingViewHolder) holder;
        _holder.playLayout.setEnabled(false);
        _holder.itemLayout.setSelected(true);
        _holder.selectLayout.setSelected(true);
        _holder.shareButton.setColorFilter(ContextCompat.getColor(activity, ColorIds.selectionTint));
        _holder.shareButton.setEnabled(false);
        _holder.trimButton.setColorFilter(ContextCompat.getColor(activity, ColorIds.selectionTint));
        _holder.trimButton.setEnabled(false);
        Log.d("TAG", "Uri: " + fileModel.getFile());
        // Only an unchecked model is added, so a row that is already checked is not added again;
        // the listener call and the count update below still run every time.
        if (!items.get(position).isChecked()) {
            fileModel.setChecked(true);
            selectedItems.add(fileModel);
        }
        listener.onFileAction(fileModel.getFile(), true,false);
        Log.d("TAG", "selectedFilesList4Delete:true = " + selectedItems.size());
        ((MainActivity)activity).setCountText(selectedItems.size());

    }

    /**
     * Besides opening PlayVideo with path, title and time extras, playback ends any selection. It
     * hides MainActivity's delete and select-all buttons, unchecks every FileModel and empties
     * selectedItems before the rows redraw.
     */
    private void playFile() {
        Intent intent = new Intent(activity , PlayVideo.class);
        intent.putExtra("path",selectedFile.getPath());
        intent.putExtra("title",selectedFile.getName());
        intent.putExtra("time", duration);
        activity.startActivity(intent);
        ((MainActivity) activity).deleteButton.setVisibility(View.GONE);
        ((MainActivity) activity).selectAllButton.setVisibility(View.GONE);
        Iterator iterator = items.iterator();
        while (iterator.hasNext()) {
            ((FileModel) iterator.next()).setChecked(false);
        }
        if (selectedItems != null) {
            selectedItems.clear();
            activity.runOnUiThread(this::notifyDataSetChanged);
        }
    }

    /**
     * Posts the redraw to the UI thread, so it can be called from any thread.
     */
    public void refreshList() {
        activity.runOnUiThread(this::notifyDataSetChanged);
    }

    /**
     * true puts every item into selectedItems and shows that count; false empties it and shows 0.
     * The FileModels' checked flags are left unchanged, and rebinding rows read
     * MainActivity.allSelected, not this flag.
     */
    public void setSelectionMode(boolean isChecked) {
        this.selectionMode = isChecked;
        Log.d("TAG", "updateCheckboxes: " + selectionMode);
        activity.runOnUiThread(this::notifyDataSetChanged);
        if (selectionMode) {
            selectedItems.clear();
            selectedItems.addAll(items);
            ((MainActivity) activity).setCountText(selectedItems.size());
        } else {
            selectedItems.clear();
            ((MainActivity) activity).setCountText(0);
        }
        Log.d("TAG", "updateCheckboxes: "+selectedItems.size());
    }

    /**
     * Refills the same list object in place and redraws at once, so it must run on the UI thread.
     * arrayList must not be items itself, because clear would empty it before the copy.
     */
    public void replaceItems(ArrayList arrayList) {
        items.clear();
        items.addAll(arrayList);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }



    @Override
    public int getItemViewType(int position) {
        return this.viewType;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recording_item, parent, false);
        return new RecordingViewHolder(view);
    }


    /**
     * Does nothing when items is empty. Otherwise it fills the row from the FileModel at position,
     * and every handler attached here keeps that bind-time position and file.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (items.size() != 0) {
            RecordingViewHolder _holder = (RecordingViewHolder) holder;
            boolean durationMissing = false;

            Log.d("TAG", "onBindViewHolder: nameSize: " + this.items.size());

            FileModel fileModel = items.get(position);

            Glide.with(activity).load(Uri.fromFile(fileModel.getFile())).diskCacheStrategy(DiskCacheStrategy.ALL).into(_holder.thumbnail);

            File file = fileModel.getFile();

            if (file.length() != 0) {
                duration = fileModel.getTime();
                String height = fileModel.getHeight();
                String width = fileModel.getWidth();

                String durationText = "";

                // A missing duration leaves the duration text blank.
                if (duration == null || duration.equals("")) {
                    durationMissing = true;
                }


                if (!durationMissing) {
                    long millis = Long.parseLong(duration);
                    // The millisecond time is split into hours, minutes and seconds: 3725000 gives
                    // 01:02:05. Hours wrap at 24, so 90000000 (25 h) shows 01:00:00.
                    durationText = String.format(Locale.US, "%02d:%02d:%02d", (millis / 3600000) % 24, (millis / 60000) % 60, (millis / 1000) % 60);
                }
                // Sizes use decimal units and truncation. 2500000 bytes is 2500 KB and 2.5 MB,
                // shown as "2 MB" because DecimalFormat "0" rounds half to even. 1000999 bytes
                // gives exactly 1.0 MB, which is not above 1, so it shows "1000 KB".
                long fileSizeInKB = file.length() / 1000;
                double fileSizeInMB = (fileSizeInKB / 1000.0);

                DecimalFormat df = new DecimalFormat("0");
                String fileSizeText = fileSizeInMB > 1 ? df.format(fileSizeInMB) : df.format(fileSizeInKB);
                fileSizeText += fileSizeInMB > 1 ? " MB" : " KB";

                _holder.durationView.setText(durationText);
                _holder.nameView.setText(file.getName());
                // A null width or height prints as "null".
                _holder.resolutionView.setText(String.format(Locale.US, "%s x %s", width, height));
                _holder.sizeView.setText(fileSizeText);

                // Snapshots this row's duration so the play and trim clicks use it, not the shared
                // field that later binds overwrite.
                String rowDuration = duration;


                _holder.thumbnail.setOnClickListener((v)->{
                    onPreviewClick(file, rowDuration, v);
                });
                _holder.playLayout.setOnClickListener((v)->{
                    onPlayClick(file, rowDuration, v);
                });
                _holder.optionsButton.setOnClickListener((v)->{
                    showOptions(position, v);
                });
                _holder.trimButton.setOnClickListener((v)->{
                    trimFile(file, rowDuration, v);
                });
                _holder.shareButton.setOnClickListener((v)->{
                    shareFile(position, file, v);
                });


            } else {
                // A recycled holder would keep the previous row's texts and actions.
                _holder.durationView.setText("");
                _holder.nameView.setText("");
                _holder.resolutionView.setText("");
                _holder.sizeView.setText("");
                _holder.thumbnail.setOnClickListener(null);
                _holder.playLayout.setOnClickListener(null);
                _holder.optionsButton.setOnClickListener(null);
                _holder.trimButton.setOnClickListener(null);
                _holder.shareButton.setOnClickListener(null);
            }
            // The listener is attached before the setChecked calls below. So when a recycled
            // checkbox's state differs from this row's, setChecked runs selectItem or deselectItem
            // for this row and sets its buttons and tints.
            _holder.selectCheckBox.setOnCheckedChangeListener((v, b)->{
                onSelectionChanged(_holder, fileModel, position, v, b);
            });
           
            // While MainActivity.allSelected is set, every bound row is checked whatever its
            // FileModel flag says.
            if (((MainActivity) activity).allSelected) {
                _holder.selectCheckBox.setChecked(true);
            } else {
                _holder.selectCheckBox.setChecked(items.get(position).isChecked());
            }
        }
    }

    /**
     * Looks up the row's views once per inflated layout so that later binds reuse them.
     */
    public static class RecordingViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        ImageView optionsButton;
        ImageView shareButton;
        ImageView trimButton;
        TextView nameView;
        TextView durationView;
        TextView resolutionView;
        TextView sizeView;
        LinearLayout playLayout;
        RelativeLayout itemLayout;
        LinearLayout selectLayout;
        CheckBox selectCheckBox;

        public RecordingViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.thumbnail);
            optionsButton = itemView.findViewById(R.id.optionsButton);
            shareButton = itemView.findViewById(R.id.shareButton);
            trimButton = itemView.findViewById(R.id.trimButton);
            nameView = itemView.findViewById(R.id.fileName);
            durationView = itemView.findViewById(R.id.duration);
            resolutionView = itemView.findViewById(R.id.resolution);
            sizeView = itemView.findViewById(R.id.fileSize);
            playLayout = itemView.findViewById(R.id.playLayout);
            itemLayout = itemView.findViewById(R.id.itemLayout);
            selectLayout = itemView.findViewById(R.id.selectLayout);
            selectCheckBox = itemView.findViewById(R.id.selectCheckBox);
            // Selecting the name view lets it scroll when the layout gives it marquee ellipsizing.
            nameView.setSelected(true);
        }
    }
}
