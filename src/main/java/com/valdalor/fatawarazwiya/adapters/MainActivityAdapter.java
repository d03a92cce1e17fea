/*
 * Shows a list of FatwaDTO entries as rows built from main_list_items, with a Hindi title, an Urdu
 * title in a bundled font, and a thumbnail loaded by Glide from the entry's image URL. Entries
 * whose PDF URL is exactly "ADD" are bound with the Urdu title hidden. The Context comes in
 * through the constructor and is kept in a static field, and onBindViewHolder reads it for assets
 * and image loading.
 */
package com.valdalor.fatawarazwiya.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.valdalor.fatawarazwiya.R;
import com.valdalor.fatawarazwiya.beans.FatwaDTO;

import java.util.List;

/**
 * Main home page adapter
 */
public class MainActivityAdapter extends RecyclerView.Adapter<MainActivityAdapter.ViewHolder> {
    /**
     * Static, so each new adapter overwrites the context that every existing adapter instance then
     * uses when binding.
     */
    static Context context;
    private List<FatwaDTO> itemsData;

    /**
     * The list reference is kept as passed, so later changes to that list show up here once the
     * adapter is notified.
     */
    public MainActivityAdapter(List<FatwaDTO> itemsData, Context context) {
        this.itemsData = itemsData;
        MainActivityAdapter.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // With a null root, the inflated row's own layout_* attributes get no parent to resolve
        // against.
        View itemLayoutView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.main_list_items, null);

        ViewHolder viewHolder = new ViewHolder(itemLayoutView);


        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {

        holder.hindiTitleTV.setText(itemsData.get(position).getMTitleNames());
        holder.urduTitleTV.setText(itemsData.get(position).getMUrduTitles());

        // The typeface is created from the asset again on every bind, not cached between rows.
        Typeface tf=Typeface.createFromAsset(context.getAssets(),"fonts/pdms.ttf");
        holder.urduTitleTV.setTypeface(tf);

        // Ad entries show no Urdu title; recycled holders must get it back
        if (itemsData.get(position).getMPDFUrls().equals("ADD")) {
            holder.urduTitleTV.setVisibility(View.GONE);
        } else {
            holder.urduTitleTV.setVisibility(View.VISIBLE);
        }

        // The application context ties the Glide request to the app's lifecycle rather than to one
        // screen's.
        Glide.with(context.getApplicationContext())
                .load(itemsData.get(position).getMTitleImgUrls())
                .into(holder.bookThumbnailIV);

    }


    @Override
    public int getItemCount() {
        return itemsData.size();
    }


    public static class ViewHolder extends RecyclerView.ViewHolder{
        public TextView hindiTitleTV;
        public TextView urduTitleTV;
        public ImageView bookThumbnailIV;

        /**
         * Views are looked up once per inflated row and reused each time the holder is rebound.
         */
        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            bookThumbnailIV = itemLayoutView.findViewById(R.id.bookThumbnailIV);
            urduTitleTV = itemLayoutView.findViewById(R.id.urduTitleTV);
            hindiTitleTV = itemLayoutView.findViewById(R.id.hindiTitleTV);
        }
    }


}
