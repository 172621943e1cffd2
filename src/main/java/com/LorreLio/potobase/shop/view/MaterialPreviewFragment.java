package com.LorreLio.potobase.shop.view;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.BaseFragment;
import com.LorreLio.potobase.base.PotoApplication;
import com.LorreLio.potobase.utils.ScreenUtils;
import com.LorreLio.potobase.widget.recyclerview.WrapContentGridLayoutManager;
import com.squareup.picasso.Picasso;

import java.util.List;

public class MaterialPreviewFragment extends BaseFragment {
    /**
     * Read once at construction from the application resources, and used only to turn the label
     * style's 44dp top padding into pixels.
     */
    private final float density = PotoApplication.getInstance().getResources().getDisplayMetrics().density;
    private int columnCount = 1;
    /**
     * Raw pixel gap used in the cell width formula, fixed at 22 by the constructor.
     */
    private final int itemSpacing;
    private List<String> imagePaths;
    private RecyclerView recyclerView;
    private String style;

    public MaterialPreviewFragment() {
        itemSpacing = 22;
    }

    /**
     * The list is kept by reference and read at bind time, so it must be set before the grid is
     * shown; a null list gives zero items through getItemCount.
     */
    public void setImagePaths(@NonNull List<String> paths) {
        this.imagePaths = paths;
    }

    public void setColumnCount(int count) {
        this.columnCount = count;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shop_material_detail, container, false);
        this.recyclerView = findView(view, R.id.recycle_view);
        // Clamps a zero or negative count so it never reaches the layout manager or the width
        // division below.
        if (this.columnCount < 1) this.columnCount = 1;
        this.recyclerView.setLayoutManager(new WrapContentGridLayoutManager(getActivity(), this.columnCount));
        RecyclerView.Adapter adapter = new RecyclerView.Adapter() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // Each cell is a bare ImageView made in code with no layout params;
                // ImageViewHolder casts it back.
                ImageView v = new ImageView(getActivity());
                return new ImageViewHolder(v);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                String path = imagePaths.get(position);
                ImageView v = ((ImageViewHolder) holder).imageView;
                // Example: a 1080-pixel screen with 3 columns gives (1080 - 22*5) / 3 = 323 pixels
                // per cell. A single column keeps the full screen width and gets no top padding.
                int layoutWidth = ScreenUtils.getScreenWidth();
                if (columnCount > 1) {
                    v.setPadding(0, 56, 0, 0);
                    layoutWidth = (layoutWidth - itemSpacing * (columnCount + 2)) / columnCount;
                }
                if (path.startsWith("resId://")) {
                    v.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    // The resource id is the decimal text after the last slash; a non-numeric
                    // suffix makes Integer.valueOf throw NumberFormatException.
                    v.setImageResource(Integer.valueOf(path.substring(path.lastIndexOf("/") + 1)));
                    v.setMinimumWidth(layoutWidth);
                    // The minimum height uses the list's current height minus its bottom padding,
                    // so it depends on the RecyclerView having been laid out already.
                    v.setMinimumHeight(recyclerView.getHeight() - recyclerView.getPaddingBottom());
                } else {
                    // Anything not starting with "http" is treated as a local file path and turned
                    // into a file URI for Picasso.
                    if (!path.startsWith("http")) {
                        path = "file://" + path;
                    }
                    if (style != null && style.equals("label")) {
                        // Narrows the image to 60% of the cell: 323 becomes 193 after truncation.
                        // The 44dp padding replaces the 56-pixel padding set above.
                        layoutWidth *= 0.6;
                        v.setPadding(0, (int) (44 * density), 0, 0);
                    }
                    // A height of 0 makes Picasso keep the aspect ratio while scaling to the
                    // width; RGB_565 uses half the memory per pixel of ARGB_8888.
                    Picasso.with(PotoApplication.getInstance()).load(path).config(Bitmap.Config.RGB_565).resize(layoutWidth,
                            0).into(v);
                }
            }

            @Override
            public int getItemCount() {
                return imagePaths != null ? imagePaths.size() : 0;
            }
        };
        this.recyclerView.setAdapter(adapter);
        return view;
    }

    private class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public ImageViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView;
        }
    }
}
