/*
 * Binds each AppLink in the given list to an item_app cell, showing its name and the system
 * default app icon for every entry. Clicks report the holder's current adapter position to the
 * listener, which resolves it against the same list. The list is kept by reference, so changes
 * made by its owner show up after a notify.
 */
package com.dormeren.mycima.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dormeren.mycima.R;
import com.dormeren.mycima.listeners.OnAppClickListener;
import com.dormeren.mycima.models.AppLink;

import java.util.List;

/**
 * The developer's other apps, a grid cell each with its name and an app picture.
 */
public class AppsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final List<AppLink> apps;
    private final OnAppClickListener listener;

    public AppsAdapter(Context context, List<AppLink> apps, OnAppClickListener listener) {
        this.context = context;
        this.apps = apps;
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // An anonymous ViewHolder subclass is enough, because binding looks its views up on
        // itemView each time.
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_app, parent, false)) {};
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView.findViewById(R.id.name)).setText(apps.get(position).getName());
        ((ImageView) holder.itemView.findViewById(R.id.image)).setImageResource(android.R.drawable.sym_def_app_icon);
        // The position is read at click time, so it reflects earlier moves. It is
        // RecyclerView.NO_POSITION (-1) while a layout is pending.
        holder.itemView.setOnClickListener(view -> listener.onAppClick(view, holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }
}
