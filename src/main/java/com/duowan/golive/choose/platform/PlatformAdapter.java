/*
 * Shows platform icons and marks the ones whose name equals selectedPlatform with a visible check
 * icon and a purple stroke background; all others get an invisible check and a transparent
 * background. The selection starts from the PLATFORM_NAME preference and changes through
 * setSelectedPlatform, and each change rebinds every item. Icon clicks reach the listener only
 * while the adapter is enabled and a listener is set.
 */
package com.duowan.golive.choose.platform;

import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.duowan.golive.R;
import com.duowan.golive.common.utils.CommonPrefs;

import java.util.List;

public class PlatformAdapter extends RecyclerView.Adapter<PlatformAdapter.PlatformViewHolder> {
    private List<PlatformItem> platforms;
    private PlatformItemClickListener listener;
    private boolean enabled = true;
    private String selectedPlatform;

    @Override
    public void onBindViewHolder(@NonNull PlatformViewHolder holder, int position) {
        bindPlatformHolder(holder, position);
    }

    @Override
    public @NonNull PlatformViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createPlatformHolder(parent, viewType);
    }

    public PlatformAdapter(List<PlatformItem> platforms) {
        this.platforms = platforms;
        // Null when nothing was saved; then no item name equals it and none is marked.
        selectedPlatform = CommonPrefs.getInstance().getString("PLATFORM_NAME", null);

    }

    public @NonNull PlatformViewHolder createPlatformHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_platform, parent, false);
        return new PlatformViewHolder(view);
    }

    public void bindPlatformHolder(PlatformViewHolder holder, int position) {
        PlatformItem item = platforms.get(position);

        holder.platformIcon.setImageResource(item.getIconRes());
        // Only the icon is clickable, not the whole row. The position is read at click time with
        // getAdapterPosition, so it follows later moves of the item.
        holder.platformIcon.setOnClickListener(view -> {
            if (listener != null && enabled) {
                listener.onItemClick(holder.itemView, holder.getAdapterPosition());
            }
        });

        // The preference is read again on every bind: while it is null or empty, no item is marked
        // even if setSelectedPlatform set a name. Example: with the preference set and
        // selectedPlatform equal to item B's name, only B shows the check and the stroke.
        if (!TextUtils.isEmpty(CommonPrefs.getInstance().getString("PLATFORM_NAME", null))) {
            holder.checkIcon.setVisibility(item.getName().equals(selectedPlatform) ? View.VISIBLE : View.INVISIBLE);
            holder.rootLayout.setBackgroundResource(item.getName().equals(selectedPlatform) ?
                    R.drawable.shape_purple_stroke_four
                    : R.drawable.shape_transparent_four);
        } else {
            holder.checkIcon.setVisibility(View.INVISIBLE);
            holder.rootLayout.setBackgroundResource(R.drawable.shape_transparent_four);
        }
    }

    @Override
    public int getItemCount() {
        return platforms == null ? 0 : platforms.size();
    }

    /**
     * Rebinds all items; the click handler reads enabled when a click happens, so clicks stop or
     * resume at once.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        notifyDataSetChanged();
    }

    public void setListener(PlatformItemClickListener listener) {
        this.listener = listener;
    }

    public interface PlatformItemClickListener {
        void onItemClick(View rootView, int position);
    }

    public class PlatformViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        ImageView checkIcon, platformIcon;
        ConstraintLayout rootLayout;

        public PlatformViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            checkIcon = rootView.findViewById(R.id.iv_check_platform);
            platformIcon = rootView.findViewById(R.id.iv_select_platform);
            rootLayout = rootView.findViewById(R.id.cl_platform_root);
        }
    }

    /**
     * Changes only what is marked on screen, not the stored preference.
     */
    public void setSelectedPlatform(String platform) {
        this.selectedPlatform = platform;
        notifyDataSetChanged();
    }
}
