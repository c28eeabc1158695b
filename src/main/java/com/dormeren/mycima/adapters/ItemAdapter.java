/*
 * Renders a mixed list in which AdMob and Audience Network native ads share rows with Category
 * entries. Both type detection and binding of ad rows go to ItemsAdapter.AdHolder. Category rows
 * show name and picture and pass click, long click and favourite taps to ItemClickListener with
 * the holder's current position. The list is kept by reference, so its owner must notify after
 * changing it.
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
import com.dormeren.mycima.listeners.ItemClickListener;
import com.dormeren.mycima.models.Category;

import java.util.List;

/**
 * Entries of a content type, favourites or search results: a row each with its name, picture and
 * favourite mark, and the native ads mixed into the same list.
 */
public class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final List<Object> items;
    private final ItemClickListener listener;

    public ItemAdapter(Context context, List<Object> items, ItemClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Any object that is not an ad maps to NO_AD and is later cast to Category, so the list
        // may hold only Category entries besides ads.
        return ItemsAdapter.AdHolder.viewType(items.get(position));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType != ItemsAdapter.AdHolder.NO_AD)
            return ItemsAdapter.AdHolder.create(parent, viewType);
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category, parent, false)) {};
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemsAdapter.AdHolder) {
            ((ItemsAdapter.AdHolder) holder).bind(items.get(position));
            return;
        }
        // A non-ad entry of any other class throws ClassCastException here.
        Category item = (Category) items.get(position);
        ((TextView) holder.itemView.findViewById(R.id.name)).setText(item.getName());
        Glide.with(context).load(item.getPicture()).into((ImageView) holder.itemView.findViewById(R.id.image));
        holder.itemView.setOnClickListener(view -> listener.onItemClick(view, holder.getAdapterPosition()));
        holder.itemView.setOnLongClickListener(view -> {
            listener.onItemLongClick(view, holder.getAdapterPosition());
            // Returning true consumes the long press, so it does not also fire the click listener.
            return true;
        });
        // The favourite tap has its own listener on the inner view and reports the same adapter
        // position as the row click.
        holder.itemView.findViewById(R.id.favorite).setOnClickListener(view -> listener.onFavoriteClick(view, holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
