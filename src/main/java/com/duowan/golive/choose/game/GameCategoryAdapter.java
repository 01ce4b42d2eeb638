package com.duowan.golive.choose.game;

import android.databinding.DataBindingUtil;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.duowan.golive.R;
import com.duowan.golive.databinding.ItemSelectGameBinding;
import com.duowan.golive.data.model.GameCategory;

import java.util.List;

/**
 * Single-choice grid. The choice lives in each GameCategory's check flag, and a click unchecks
 * every other category. selectedHolder tracks the holder of the checked category.
 */
public class GameCategoryAdapter extends RecyclerView.Adapter<GameCategoryAdapter.GameViewHolder> {

    private List<GameCategory> categories;
    private GameItemClickListener listener;
    public GameViewHolder selectedHolder;

    @Override
    public void onBindViewHolder(@NonNull GameViewHolder holder, int position) {
        bindGameHolder(holder, position);
    }

    @Override
    public @NonNull GameViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createGameHolder(parent, viewType);
    }

    public GameCategoryAdapter(List<GameCategory> categories) {
        this.categories = categories;
    }

    public @NonNull GameViewHolder createGameHolder(@NonNull ViewGroup parent, int viewType) {
        ItemSelectGameBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), R.layout.item_select_game, parent, false);
        GameViewHolder holder = new GameViewHolder(binding.getRoot());
        holder.setBinding(binding);
        return holder;
    }

    public void bindGameHolder(GameViewHolder holder, int position) {
        GameCategory category = categories.get(position);
        holder.getBinding().setCategory(category);
        // Applies the new category at once, so a recycled holder does not show the previous item
        // for a frame.
        holder.getBinding().executePendingBindings();

        // Remembers the holder of the checked category. After recycling it may hold a different
        // category.
        if (category.isCheck()) {
            selectedHolder = holder;
        }

        holder.itemView.setOnClickListener(view -> {
            // The previous item is cleared before the new one is checked, so clicking the checked
            // item keeps it checked. Every category of the list is unchecked, since the holder of
            // the previous one may since be bound to another category.
            for (GameCategory checked : categories) {
                checked.setCheck(false);
            }
            category.setCheck(true);
            selectedHolder = holder;
            // listener is not null-checked, so setListener must be called before any click. The
            // position passed is the one captured at bind time.
            listener.onItemClick(view, position);
        });
    }

    @Override
    public int getItemCount() {
        return categories == null ? 0 : categories.size();
    }


    public static class GameViewHolder extends RecyclerView.ViewHolder {
        public ItemSelectGameBinding binding;

        public void setBinding(ItemSelectGameBinding binding) {
            this.binding = binding;
        }

        public ItemSelectGameBinding getBinding() {
            return binding;
        }

        public GameViewHolder(View rootView) {
            super(rootView);
        }
    }

    public void setListener(GameItemClickListener listener) {
        this.listener = listener;
    }

    public interface GameItemClickListener {
        void onItemClick(View rootView, int position);
    }

}
