/*
 * Binds a list of row titles into item_row views for a RecyclerView, with every row showing its
 * own title beside the one shared picture, which Glide loads into it. Taps go to an
 * OnAppClickListener together with the row's position. The caller owns the names list and the
 * listener, and the adapter only reads them, so its item count always follows the size of that
 * list.
 */
package com.dormeren.mycima.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dormeren.mycima.R;
import com.dormeren.mycima.listeners.OnAppClickListener;

import java.util.List;

/**
 * Seasons of a series, or episodes of a season: a row each with its name and the series picture.
 */
public class SeasonAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final List<String> names;
    private final String pictureUrl;
    private final OnAppClickListener listener;

    public SeasonAdapter(Context context, List<String> names, String pictureUrl, OnAppClickListener listener) {
        this.context = context;
        this.names = names;
        this.pictureUrl = pictureUrl;
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is needed. No view
        // references are cached, so each bind looks up the name and image views again.
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_row, parent, false)) {};
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView.findViewById(R.id.name)).setText(names.get(position));
        Glide.with(context).load(pictureUrl).into((ImageView) holder.itemView.findViewById(R.id.image));
        // The position is read when the tap happens, not captured at bind time, so it is the
        // holder's current adapter position; the listener uses it to index its own lists.
        holder.itemView.setOnClickListener(view -> listener.onAppClick(view, holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return names.size();
    }
}
