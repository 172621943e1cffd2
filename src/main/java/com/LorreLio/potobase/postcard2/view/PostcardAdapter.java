/*
 * Shows the view model's poster covers, one per cell, using Picasso. Each cover is resized to half
 * the screen width, centre-cropped and decoded as RGB_565, which takes two bytes per pixel. The
 * count and covers come from the view model by position. A tap first makes that poster the view
 * model's current one, then calls the listener, so the listener can read the chosen poster from
 * the view model.
 */
package com.LorreLio.potobase.postcard2.view;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.PotoApplication;
import com.LorreLio.potobase.postcard2.viewmodel.PostcardListViewModel;
import com.LorreLio.potobase.utils.ScreenUtils;
import com.LorreLio.potobase.utils.click.DebouncedClickListener;
import com.squareup.picasso.Picasso;

/**
 * The covers of all posters. A tap makes the poster the view model's current one, then tells the
 * listener.
 */
public class PostcardAdapter extends RecyclerView.Adapter<PostcardAdapter.CardHolder> {
    public interface OnItemClickListener {
        void onItemClick(View parent, int position);
    }

    private final PostcardListViewModel viewModel;
    private OnItemClickListener listener;

    public PostcardAdapter(PostcardListViewModel viewModel) {
        this.viewModel = viewModel;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public CardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final CardHolder holder = new CardHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_card_item, parent, false));
        // The listener is attached once per holder, and the position is read at tap time, so it
        // stays right after items move.
        holder.card.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                int position = holder.getAdapterPosition();
                // getAdapterPosition is -1 while the holder's data is out of date or being
                // removed, and such taps are ignored. Without a listener, the current id is not
                // changed either.
                if (position >= 0 && listener != null) {
                    viewModel.setCurentId(viewModel.getIdInAll(position));
                    listener.onItemClick(v, position);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(CardHolder holder, int position) {
        String cover = viewModel.coverUriAtIndex(position);
        if (!cover.startsWith("http")) {
            cover = "file://" + cover;
        }
        // A 1080 px wide screen gives 540 x 540 px covers.
        int size = ScreenUtils.getScreenWidth() / 2;
        Picasso.with(PotoApplication.getInstance()).load(cover).config(Bitmap.Config.RGB_565)
                .resize(size, size).centerCrop().placeholder(R.drawable.blank).into(holder.image);
    }

    @Override
    public int getItemCount() {
        return viewModel.posterCount();
    }

    static class CardHolder extends RecyclerView.ViewHolder {
        final View card;
        final ImageView image;

        CardHolder(View itemView) {
            super(itemView);
            // The click target is this inner card view, not the whole item.
            card = itemView.findViewById(R.id.cardview_bg);
            image = (ImageView) itemView.findViewById(R.id.imageView);
        }
    }
}
