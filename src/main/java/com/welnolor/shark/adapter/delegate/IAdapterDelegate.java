/*
 * Declares the two calls every message delegate implements: building a row holder for a view type,
 * then binding the item at a position into that holder.
 */
package com.welnolor.shark.adapter.delegate;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public interface IAdapterDelegate<T> {

    @NonNull
    RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

    void onBindViewHolder(@NonNull T items, int position, @NonNull RecyclerView.ViewHolder holder, int viewType);
}
