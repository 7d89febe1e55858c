/*
 * Lists languages in a RecyclerView and checks the radio button of the row whose position equals
 * the static selectedIndex. Tapping a row stores that row's position as the selection, rebinds
 * every row so that only the new row stays checked, and then reports the position to the click
 * listener.
 */
package app.recordings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calneren.videocallrecorder.R;
import com.calneren.videocallrecorder.models.LanguageModel;

import java.util.ArrayList;

import qh.OnItemClickListener;

/**
 * Language rows: flag, name and native name, with the row at selectedIndex marked. A tap marks
 * that row, then tells the listener.
 */
public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.ViewHolder> {

    /**
     * Static, so every LanguageAdapter shares it and it keeps its value after this adapter is
     * gone; it starts at 0, which marks the first row.
     */
    public static int selectedIndex;
    private final Context context;
    private final ArrayList<LanguageModel> languages;
    private final OnItemClickListener listener;
    private final int itemLayout;

    public LanguageAdapter(Context context, ArrayList<LanguageModel> languages, OnItemClickListener listener, int itemLayout) {
        this.context = context;
        this.languages = languages;
        this.listener = listener;
        this.itemLayout = itemLayout;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The caller picks the layout, and it must hold the four views that ViewHolder looks up.
        return new ViewHolder(LayoutInflater.from(context).inflate(itemLayout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        LanguageModel language = languages.get(position);
        holder.flag.setImageResource(language.getmLanguageFlag());
        holder.name.setText(language.getmLanguageName());
        holder.nameInText.setText(language.getmLanguageNameInText());
        holder.selected.setChecked(position == selectedIndex);
        holder.itemView.setOnClickListener(v -> {
            // Read from the holder when tapped, since the position passed to onBindViewHolder can
            // be stale once the list has changed.
            selectedIndex = holder.getAdapterPosition();
            // Rebinds all rows so the previously selected row's radio button is unchecked.
            notifyDataSetChanged();
            listener.onItemClick(v, selectedIndex);
        });
    }

    @Override
    public int getItemCount() {
        return languages.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView flag;
        final TextView name;
        final TextView nameInText;
        final RadioButton selected;

        ViewHolder(View itemView) {
            super(itemView);
            flag = itemView.findViewById(R.id.languageFlag);
            name = itemView.findViewById(R.id.languageName);
            nameInText = itemView.findViewById(R.id.languageNameInText);
            selected = itemView.findViewById(R.id.languageSelected);
        }
    }
}
