/*
 * RecyclerView adapter that lists image buckets between a header row and a footer row, and tracks
 * the selected bucket whose name is shown in a label inside bucketContainer. Adapter positions are
 * offset by one from list indices: position 0 is the header, the last position is the footer, and
 * position p shows bucket p-1. Clicking an unselected bucket selects it, updates the label,
 * notifies the listener and rebinds all rows; clicking the selected bucket notifies with null.
 * setBuckets replaces the list and restores the selection by its remembered index. The adapter
 * also acts as a ViewSwitcher factory for label text views.
 */
package com.LorreLio.potobase.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.LorreLio.potobase.R;
import com.LorreLio.potobase.base.PotoStore;
import com.LorreLio.potobase.entity.ImageBucket;
import com.LorreLio.potobase.entity.ImageEntity;

import com.LorreLio.potobase.utils.image.loader.ImageLoader;
import com.LorreLio.potobase.utils.display.DensityUtil;

import de.morrox.fontinator.FontTextView;
import de.morrox.fontinator.utilities.TypefaceLoader;

import java.util.ArrayList;
import java.util.List;

public class BucketAdapter extends RecyclerView.Adapter<BucketAdapter.PlaceholderViewHolder> implements ViewSwitcher.ViewFactory {
    private List<ImageBucket> buckets = new ArrayList<>();
    private LayoutInflater inflater;
    /**
     * View type ids compared in onCreateViewHolder and onBindViewHolder.
     */
    private int headerType = 0;
    private int footerType = 1;
    private int itemType = 2;

    private OnBucketSelectedListener listener;

    private ImageBucket selectedBucket;
    /**
     * A list index, not an adapter position; it stays 0 until a bucket is clicked.
     */
    private int selectedIndex;

    private Activity activity;
    private LinearLayout bucketContainer;
    private TextView currentBucketText;

    public interface OnBucketSelectedListener {
        void onBucketSelected(ImageBucket bucket);
    }

    public BucketAdapter(@NonNull Activity activity,
                         @NonNull LinearLayout bucketContainer,
                         @NonNull List<ImageBucket> buckets,
                         OnBucketSelectedListener listener) {
        this.buckets = buckets;
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.listener = listener;
        this.bucketContainer = bucketContainer;
        currentBucketText = (TextView) bucketContainer.findViewById(R.id.text_current_bucket);

        updateCurrentBucket();
    }

    /**
     * Used by the constructor: selects the first bucket, or hides the container when the list is
     * null or empty.
     */
    private void updateCurrentBucket() {
        if (buckets != null && buckets.size() > 0) {
            bucketContainer.setVisibility(View.VISIBLE);
            selectedBucket = buckets.get(0);
            currentBucketText.setText(selectedBucket.getName());
        } else {
            bucketContainer.setVisibility(View.GONE);
        }
    }

    /**
     * A negative index is clamped to 0. An index past the end hides the container and keeps the
     * previous selectedBucket; for example, with selectedIndex 3 and a new list of 2 buckets, the
     * container is hidden.
     */
    private void updateCurrentBucketAt(int index) {
        if (index < 0) {
            index = 0;
        }
        if (buckets != null && buckets.size() > index) {
            bucketContainer.setVisibility(View.VISIBLE);
            selectedBucket = buckets.get(index);
            currentBucketText.setText(selectedBucket.getName());
        } else {
            bucketContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public View makeView() {
        FontTextView textView = new FontTextView(activity, null);
        textView.setTextColor(0xffffffff);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        textView.setMaxWidth(DensityUtil.dpToPx(120f));
        textView.setFont(PotoStore.getString(R.string.font_Roboto_Regular));
        textView.setLetterSpace(1.15f);
        textView.setUpperCase(TypefaceLoader.TRANSFORM.UPPERCASE);
        textView.setTextColor(Color.BLACK);
        textView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT));
        return textView;
    }

    @Override
    public PlaceholderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        PlaceholderViewHolder holder;
        if (viewType == headerType) {
            holder = new PlaceholderViewHolder(inflater.inflate(R.layout.item_header_image_picker_bucket, parent, false));
        } else if (viewType == footerType) {
            holder = new PlaceholderViewHolder(inflater.inflate(R.layout.item_footer_image_picker_bucket, parent, false));
        } else {
            View view = inflater.inflate(R.layout.item_image_picker_bucket, parent, false);
            holder = new BucketViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final PlaceholderViewHolder holder, final int position) {
        // Only bucket rows are bound; header and footer rows show just their inflated layout.
        if (holder.getItemViewType() == itemType && holder instanceof BucketViewHolder) {
            final BucketViewHolder bucketViewHolder = (BucketViewHolder) holder;
            final ImageBucket bucket = getBucket(position);
            bucketViewHolder.titleText.setText(bucket.getName());
            bucketViewHolder.totalText.setText(Integer.toString(bucket.getCount()));
            // A thumbnail is loaded only for buckets with at least one image, using the first
            // image's file, center-cropped and without animation.
            if (bucket.getImages().size() > 0) {
                ImageLoader.with(activity).load(((ImageEntity) bucket.getImages().get(0)).getFile()).centerCrop().dontAnimate()
                        .into(bucketViewHolder.thumbImage, null);
            }

            // Selection is matched by id, so selectedBucket must already be set; the constructor
            // sets it when the list is non-empty.
            if (bucket.getId().equals(selectedBucket.getId())) {
                bucketViewHolder.titleText.setSelected(true);
                ((BucketViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position - 1 turns the adapter position into a list index; the row at
                        // position 3 is index 2.
                        selectedIndex = position - 1;
                        if (listener != null) {
                            // Null tells the listener that the current bucket was chosen again.
                            listener.onBucketSelected(null);
                        }
                    }
                });
            } else {
                bucketViewHolder.titleText.setSelected(false);
                ((BucketViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedIndex = position - 1;
                        selectedBucket = bucket;
                        currentBucketText.setText(selectedBucket.getName());
                        if (listener != null) {
                            listener.onBucketSelected(bucket);
                        }
                        // A full rebind moves the selected highlight and reassigns both kinds of
                        // click handler.
                        notifyDataSetChanged();
                    }
                });
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // For example, 3 buckets give 5 rows: 0 is the header, 1 to 3 are buckets, and 4 is the
        // footer.
        return position == 0 ? headerType : (position == getItemCount() - 1 ? footerType : itemType);
    }

    @Override
    public int getItemCount() {
        // A null list gives no rows at all, not even header and footer; an empty list gives just
        // those two.
        return buckets == null ? 0 : buckets.size() + 2;
    }

    /**
     * Takes an adapter position: position 1 returns the first bucket, and the footer position
     * returns null because the index equals the size.
     */
    public ImageBucket getBucket(int index) {
        index--;
        return buckets != null && index < buckets.size() ? buckets.get(index) : null;
    }

    /**
     * Keeps selectedIndex across the swap; with selectedIndex 2 and a new list of 4 buckets, the
     * third bucket becomes selected.
     */
    public void setBuckets(List<ImageBucket> buckets) {
        this.buckets = buckets;
        updateCurrentBucketAt(selectedIndex);

        // The listener is told about the bucket at the kept index even when the selection did not
        // change.
        if (listener != null && buckets != null && buckets.size() > selectedIndex) {
            listener.onBucketSelected(buckets.get(selectedIndex));
        }

        notifyDataSetChanged();
    }

    protected static class PlaceholderViewHolder extends RecyclerView.ViewHolder {
        public PlaceholderViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * The constructor throws if the item layout lacks the title, count or thumbnail view.
     */
    protected static class BucketViewHolder extends PlaceholderViewHolder {
        TextView titleText;
        TextView totalText;
        ImageView thumbImage;

        public BucketViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.text_bucket_title);
            totalText = (TextView) itemView.findViewById(R.id.text_bucket_total_num);
            thumbImage = (ImageView) itemView.findViewById(R.id.image_bucket_top);
            if (titleText == null || totalText == null || thumbImage == null) {
                throw new RuntimeException("null your mfker");
            }
        }
    }
}
