/*
 * Shows a list of order models in a RecyclerView, one row per list element. onCreateViewHolder
 * inflates the row layout, and InnerHolder looks up its child views once per row. onBindViewHolder
 * then copies the element's text fields into those views and starts an asynchronous Glide load of
 * its photo. The adapter stores a reference to the caller's list and does not copy it. Changes to
 * that list therefore show up only after the caller notifies the adapter.
 */
package cn.mivarex.dnb51.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import cn.mivarex.dnb51.R;
import cn.mivarex.dnb51.model.RemoteOrderModel;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.List;

public class RemoteOrderAdapter extends RecyclerView.Adapter<RemoteOrderAdapter.InnerHolder> {
    /**
     * Shared with the caller and read directly by getItemCount and every bind. Its size must not
     * change without a matching notify call.
     */
    private List<RemoteOrderModel> remoteList;
    /**
     * Passed to Glide.with, so image requests are scoped to this context.
     */
    private Context context;
    public RemoteOrderAdapter(List<RemoteOrderModel> remoteList, Context context) {
        this.remoteList = remoteList;
        this.context = context;
    }

    @NonNull
    @Override
    public InnerHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView adds the row itself. Passing the parent still
        // lets the row's layout params resolve against it.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.activity_remote_order_item, viewGroup, false);
        return new InnerHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final InnerHolder holder, int i) {
        // i is the adapter position, below getItemCount, so each get stays in range.
        holder.address.setText(remoteList.get(i).address);
        holder.status.setText(remoteList.get(i).status);
        holder.money.setText(remoteList.get(i).money);
        holder.device.setText(remoteList.get(i).device);
        holder.time.setText(remoteList.get(i).time);
        holder.price.setText(remoteList.get(i).price);
        holder.doorplate.setText(remoteList.get(i).doorplate);
        holder.remarks.setText(remoteList.get(i).remarks);

        // The image loads asynchronously, and Glide calls back on the main thread to set this
        // holder's view. The target is tied to that view, so binding the holder again cancels the
        // earlier load and clears its photo.
        Glide.with(context).load(remoteList.get(i).photo).into(new CustomViewTarget<ImageView, Drawable>(holder.photo) {
                                                                   @Override
                                                                   public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                                                       holder.photo.setImageDrawable(resource);
                                                                   }

                                                                   // A failed load leaves the image view as it is.
                                                                   @Override
                                                                   public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                                                   }

                                                                   // No placeholder is set on this request, so the
                                                                   // placeholder is null here and a cleared row shows
                                                                   // no image until its new load finishes.
                                                                   @Override
                                                                   protected void onResourceCleared(@Nullable Drawable placeholder) {
                                                                       holder.photo.setImageDrawable(placeholder);
                                                                   }
                                                               }
        );
    }

    @Override
    public int getItemCount() {
        // For an empty list no rows are shown and onBindViewHolder is never called.
        return remoteList.size();
    }

    /**
     * Caches a row's child views so that rebinding a recycled row skips the view lookups.
     */
    public static class InnerHolder extends RecyclerView.ViewHolder {
        public TextView address;
        public TextView status;
        public TextView price;
        public TextView time;
        public TextView device;
        public ImageView photo;
        public TextView money;
        public TextView doorplate;
        public TextView remarks;

        /**
         * Each id must exist in activity_remote_order_item. Otherwise the field stays null and its
         * setText in onBindViewHolder throws.
         */
        public InnerHolder(@NonNull View itemView) {
            super(itemView);
            address = itemView.findViewById(R.id.address);
            status = itemView.findViewById(R.id.status);
            money = itemView.findViewById(R.id.money);
            device = itemView.findViewById(R.id.device);
            doorplate = itemView.findViewById(R.id.doorplate);
            remarks = itemView.findViewById(R.id.remarks);
            photo = itemView.findViewById(R.id.photo);
            time = itemView.findViewById(R.id.time);

            price = itemView.findViewById(R.id.price);
        }

    }

}
