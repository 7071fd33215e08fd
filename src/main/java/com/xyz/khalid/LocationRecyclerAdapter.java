/*
 * Binds each RecyclerView row to the server at that position in the lists it is given. It keeps
 * those lists by reference, so the rows follow later changes to them once the adapter is notified.
 * A click goes back to the caller as the row's position, through OnItemListener.
 */
package com.xyz.khalid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/** One row per server: its flag, its name, and marks for reward and paid servers. */
public class LocationRecyclerAdapter extends RecyclerView.Adapter<LocationRecyclerAdapter.ViewHolder> {

    public interface OnItemListener {
        void OnItemClick(int position);
    }

    private final Context context;
    private final ArrayList<String> names;
    private final ArrayList<String> flags;
    private final ArrayList<String> rewards;
    private final ArrayList<String> paid;
    private final OnItemListener listener;

    public LocationRecyclerAdapter(Context context, ArrayList<String> names, ArrayList<String> flags,
                                   ArrayList<String> rewards, ArrayList<String> paid, OnItemListener listener) {
        this.context = context;
        this.names = names;
        this.flags = flags;
        this.rewards = rewards;
        this.paid = paid;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.location_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.name.setText(names.get(position));
        // The flag is looked up by name in DataManager.Server_NameS, not taken from the flags list
        // held here. An unknown name gives the default flag, and when two servers share a name the
        // first one's flag is used.
        holder.flag.setImageResource(SubMainAct.getLocationFlag(names.get(position)));
        // Only the exact string "true" shows the mark; "false", any other text or null hides it.
        holder.reward.setVisibility("true".equals(rewards.get(position)) ? View.VISIBLE : View.GONE);
        holder.paid.setVisibility("true".equals(paid.get(position)) ? View.VISIBLE : View.GONE);
        // The position is read when the click happens, not when the row was bound, so a row that
        // has moved since reports where it is now.
        holder.itemView.setOnClickListener(view -> listener.OnItemClick(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        // The shortest list sets the count. If parsing stopped partway, with three IPs but only
        // two names, two rows are shown and no list is read past its end.
        return Math.min(names.size(), Math.min(flags.size(), Math.min(rewards.size(), paid.size())));
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView flag;
        final TextView name;
        final TextView reward;
        final TextView paid;

        ViewHolder(View view) {
            super(view);
            flag = view.findViewById(R.id.item_flag);
            name = view.findViewById(R.id.item_name);
            reward = view.findViewById(R.id.item_reward);
            paid = view.findViewById(R.id.item_paid);
        }
    }
}
