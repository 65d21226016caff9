/*
 * Shows a list of step strings in a RecyclerView, one TextView row per step; addData swaps the
 * whole list and redraws every row.
 */
package io.dalnenex.uniplugin_im.live.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import uni.dcloud.io.uniplugin_module.R;

/**
 * The framework steps of one catalog row, one step per row.
 */
public class FrameworkAdapter extends RecyclerView.Adapter<FrameworkAdapter.ViewHolder> {

    private final List<String> data = new ArrayList<>();

    /**
     * Replaces the shown steps, since CategoryAdapter calls this on every bind of a recycled row.
     */
    public void addData(List<String> steps) {
        // Clearing first keeps the steps of an earlier bind from showing alongside the new ones.
        data.clear();
        data.addAll(steps);
        // A full refresh, since the old and new lists have no relation the adapter could compare.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item_framework, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.tvStep.setText(data.get(position));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvStep;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            // Looked up once per holder, so each bind only sets the text.
            tvStep = itemView.findViewById(R.id.tvStep);
        }
    }
}
