/*
 * Serves MainActivity's mixed list. ContentType entries render as item_row rows with title and
 * image, while AdMob and Audience Network native ads render through the nested AdHolder. AdHolder
 * holds the three-way type mapping, the layout choice and the SDK registration, and ItemAdapter
 * reuses it so both lists treat ads alike. Type codes from getItemViewType drive
 * onCreateViewHolder, and onBindViewHolder tells ad rows apart by holder class.
 */
package com.dormeren.mycima.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dormeren.mycima.R;
import com.dormeren.mycima.listeners.OnAppClickListener;
import com.dormeren.mycima.models.ContentType;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.util.List;

/**
 * The main screen's content types, a row each with its title and image, and the native ads mixed
 * into the same list.
 */
public class ItemsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final List<Object> items;
    private final OnAppClickListener listener;

    public ItemsAdapter(Context context, List<Object> items, OnAppClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // The view type comes from the object's class and not its position, so ads can sit
        // anywhere in the list.
        return AdHolder.viewType(items.get(position));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType != AdHolder.NO_AD)
            return AdHolder.create(parent, viewType);
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row, parent, false)) {};
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AdHolder) {
            ((AdHolder) holder).bind(items.get(position));
            return;
        }
        // Entries that are not ads must be ContentType; any other class throws ClassCastException
        // here.
        ContentType contentType = (ContentType) items.get(position);
        ((TextView) holder.itemView.findViewById(R.id.name)).setText(contentType.getTitle());
        Glide.with(context).load(contentType.getImage()).into((ImageView) holder.itemView.findViewById(R.id.image));
        holder.itemView.setOnClickListener(view -> listener.onAppClick(view, holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The row of a native ad, AdMob's or Audience Network's, showing its headline and registered
     * with its SDK. ItemAdapter uses it too.
     */
    public static class AdHolder extends RecyclerView.ViewHolder {
        /**
         * NO_AD equals 0, the value RecyclerView's default getItemViewType returns. ADMOB and FAN
         * are distinct from it.
         */
        static final int NO_AD = 0, ADMOB = 1, FAN = 2;

        AdHolder(View view) {
            super(view);
        }

        static int viewType(Object item) {
            // UnifiedNativeAd is tested first. An object of neither class gets NO_AD.
            return item instanceof UnifiedNativeAd ? ADMOB : item instanceof NativeAd ? FAN : NO_AD;
        }

        static AdHolder create(ViewGroup parent, int viewType) {
            // Any type other than ADMOB gets the ad_fan layout, so create should only receive
            // ADMOB or FAN.
            return new AdHolder(LayoutInflater.from(parent.getContext())
                    .inflate(viewType == ADMOB ? R.layout.ad_admob : R.layout.ad_fan, parent, false));
        }

        void bind(Object ad) {
            TextView headline = itemView.findViewById(R.id.headline);
            if (ad instanceof UnifiedNativeAd) {
                // The cast requires the root of ad_admob to be a UnifiedNativeAdView.
                UnifiedNativeAdView adView = (UnifiedNativeAdView) itemView;
                headline.setText(((UnifiedNativeAd) ad).getHeadline());
                // The headline view is registered before setNativeAd hands the ad to the view.
                adView.setHeadlineView(headline);
                adView.setNativeAd((UnifiedNativeAd) ad);
            } else {
                NativeAd nativeAd = (NativeAd) ad;
                headline.setText(nativeAd.getAdHeadline());
                // Registers the row and the media view of ad_fan with the ad. MainActivity calls
                // unregisterView on an ad it replaces.
                nativeAd.registerViewForInteraction(itemView, itemView.findViewById(R.id.media));
            }
        }
    }
}
