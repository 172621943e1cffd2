/*
 * Shows two horizontal pickers, one of watermark templates and one of colours, and broadcasts the
 * combined choice. A tap on either list updates the shared selection fields `selectedTemplate` and
 * `selectedColor`, rebinds that list so the mark moves, and posts a `WatermarkChoice` holding both
 * current values on the `RxBus`. Templates are numbered from one, but colours are plain array
 * indices. Anything that listens through `observeChoices` gets each choice on the main thread.
 */
package com.LorreLio.potobase.postcard2.view;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.WatermarkResources;
import com.LorreLio.potobase.shop.purchase.PurchaseManager;
import com.LorreLio.potobase.shop.view.StoreMaterialDetailActivity;
import com.LorreLio.potobase.utils.bus.RxBus;
import com.LorreLio.potobase.widget.recyclerview.WrapContentLinearLayoutManager;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PosterWatermarkFragment extends com.LorreLio.potobase.base.BaseFragment {
    private RecyclerView.Adapter templateAdapter;
    private RecyclerView.Adapter colorAdapter;

    /**
     * One-based template number, so it matches row position + 1; it starts at 2, which marks the
     * second row.
     */
    private int selectedTemplate;
    /**
     * Index into `colors`, not a colour value; it starts at 0, the first entry.
     */
    private int selectedColor;
    /**
     * Gives both the colour list's length and the value sent in each `WatermarkChoice`, so adding
     * an entry adds a swatch and a choosable colour.
     */
    private int[] colors;

    public PosterWatermarkFragment() {
        super();
        selectedTemplate = 2;
        selectedColor = 0;
        colors = new int[]{0xffffffff, 0xff4a4a4a, 0xff161616, 0xffffa85f, 0xffff94bf,
                0xffff719a, 0xffff5f7c, 0xffff5757, 0xffff815f, 0xffff9668,
                0xffffae4f, 0xffffd026, 0xffffed49, 0xfff0ff85, 0xffbafd89,
                0xff89fd8c, 0xff7bffd1, 0xff93ffff, 0xff9ae9fe, 0xff95dcff,
                0xff88c9ff, 0xff98a1ff, 0xffd3b3fc, 0xffe1a1ff, 0xffdd57b1};
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_poster_watermark_pick, container, false);
        {
            RecyclerView rvTemplatePicker = findView(view, R.id.templete_picker);
            rvTemplatePicker.setLayoutManager(new WrapContentLinearLayoutManager(getActivity(),
                    OrientationHelper.HORIZONTAL, false));
            templateAdapter = new TemplatePickerAdapter();
            rvTemplatePicker.setAdapter(templateAdapter);
        }

        {
            RecyclerView rvColorPicker = findView(view, R.id.color_picker);
            rvColorPicker.setLayoutManager(new WrapContentLinearLayoutManager(getActivity(),
                    OrientationHelper.HORIZONTAL, false));
            colorAdapter = new ColorPickerAdapter();
            rvColorPicker.setAdapter(colorAdapter);
        }
        return view;
    }

    /**
     * Lists one swatch per entry of `colors` and keeps the selection in the outer fragment's
     * `selectedColor`.
     */
    private class ColorPickerAdapter extends RecyclerView.Adapter {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_poster_watermark_color_picker, parent, false);
            final ColorViewHolder holder = new ColorViewHolder(v);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // `getAdapterPosition` is -1 while the holder is unbound or the data is
                    // changing, so this check keeps `colors[selectedColor]` in range.
                    if (holder.getAdapterPosition() >= 0 && holder.getAdapterPosition() < getItemCount()) {
                        selectedColor = holder.getAdapterPosition();
                        // The whole list is rebound so the old swatch hides its mark and the new
                        // one shows it.
                        colorAdapter.notifyDataSetChanged();
                        // Broadcast the current template and color choice
                        RxBus.getInstance().post(new WatermarkChoice(selectedTemplate, colors[selectedColor]));
                    }
                }
            });
            holder.colorSwatch = findView(v, R.id.color);
            holder.selectedMark = findView(v, R.id.chosen);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ColorViewHolder colorHolder = (ColorViewHolder) holder;
            // The swatch's background must be a `GradientDrawable` from the item layout, or this
            // cast throws; `setColor` recolours that drawable for the bound row.
            GradientDrawable gradientDrawable = (GradientDrawable) colorHolder.colorSwatch.getBackground();
            gradientDrawable.setColor(colors[position]);
            if (position == selectedColor) {
                colorHolder.selectedMark.setVisibility(View.VISIBLE);

            } else {
                colorHolder.selectedMark.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return colors.length;
        }
    }

    /**
     * Lists the template images and keeps the selection in `selectedTemplate` as a one-based
     * number.
     */
    private class TemplatePickerAdapter extends RecyclerView.Adapter {
        /**
         * Read once when the adapter is built; its length is the row count, and each entry is the
         * image for that row.
         */
        private int[] templateIds = WatermarkResources.getWatermarkResIds();

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_poster_watermark_template_picker, parent, false);
            final TemplateViewHolder holder = new TemplateViewHolder(v);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Template numbers are one-based
                    int index = holder.getAdapterPosition() + 1;
                    // `index` is 0 only when the holder has no adapter position (-1); in that
                    // case, unless a purchase is recorded, the store detail screen opens and the
                    // selection stays as it is.
                    if (index == 0 && !PurchaseManager.isPurchased()) {
                        StoreMaterialDetailActivity.start(getActivity(), -10086, "Design");
                    } else {
                        // Otherwise the one-based number is stored, the list is rebound to move
                        // the check mark, and the choice is posted together with the current
                        // colour value.
                        selectedTemplate = index;
                        templateAdapter.notifyDataSetChanged();
                        RxBus.getInstance().post(new WatermarkChoice(selectedTemplate, colors[selectedColor]));
                    }
                }
            });
            holder.templateImage = findView(v, R.id.img_template);
            holder.checkMark = findView(v, R.id.img_chosen);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Guards against a negative position before it is used to index `templateIds`.
            if (position < 0) {
                return;
            }
            int resId = templateIds[position];
            ((TemplateViewHolder) holder).templateImage.setImageResource(resId);
            // Row positions are zero-based and `selectedTemplate` is one-based; for example, with
            // `selectedTemplate` 2 the row at position 1 shows the check.
            if (position + 1 == selectedTemplate) {
                ((TemplateViewHolder) holder).checkMark.setVisibility(View.VISIBLE);
            } else {
                ((TemplateViewHolder) holder).checkMark.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return templateIds.length;
        }
    }

    private class ColorViewHolder extends RecyclerView.ViewHolder {
        View colorSwatch;
        View selectedMark;

        ColorViewHolder(View itemView) {
            super(itemView);

        }
    }

    private class TemplateViewHolder extends RecyclerView.ViewHolder {
        ImageView templateImage;
        ImageView checkMark;

        TemplateViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Event carried on the `RxBus`: `templateIndex` is the one-based template number, and
     * `colorValue` is the colour value taken from `colors`, not its index.
     */
    public static class WatermarkChoice {
        public int templateIndex;
        public int colorValue;

        WatermarkChoice(int index, int color) {
            templateIndex = index;
            colorValue = color;
        }
    }

    /**
     * Each call builds a new chain that filters the bus for `WatermarkChoice` events, subscribes
     * on the io scheduler and delivers on the main thread, so a subscriber can update views
     * directly.
     */
    public static Observable<WatermarkChoice> observeChoices() {
        return RxBus.getInstance()
                .toObservable(WatermarkChoice.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
