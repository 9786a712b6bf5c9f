/*
 * Displays a list of MapPoi entries in a RecyclerView, one row per entry from the activity_map_poi
 * layout, with its name and address shown as text.
 */
package cn.mivarex.dnb51.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.mivarex.dnb51.R;
import cn.mivarex.dnb51.model.MapPoi;

import java.util.List;

public class MapPoiAdapter extends RecyclerView.Adapter<MapPoiAdapter.MapPoiViewHolder>{

    /**
     * Kept by reference, so the caller can change it and then notify the adapter.
     */
    private List<MapPoi> poi;

    public MapPoiAdapter(List<MapPoi> poi) {
        this.poi = poi;
    }

    @NonNull
    @Override
    public MapPoiViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent only supplies
        // layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_map_poi,parent,false);
        return new MapPoiViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MapPoiViewHolder holder, int position) {
        holder.name.setText(poi.get(position).name);
        holder.address.setText(poi.get(position).address);
    }

    @Override
    public int getItemCount() {
        return poi.size();
    }

    class MapPoiViewHolder extends RecyclerView.ViewHolder{

        private TextView name,address;

        public MapPoiViewHolder(@NonNull View itemView) {
            super(itemView);

            name = itemView.findViewById(R.id.name);
            address = itemView.findViewById(R.id.address);
        }
    }
}
