/*
 * Displays a list of Order entries in a RecyclerView and passes row taps to an optional listener
 * with the row's position and order id. Each bind copies five text fields into the holder and
 * stores that position and id on it. The click listener is set once when the holder is built and
 * reads those stored values when tapped, so a recycled holder reports whichever order it was last
 * bound to.
 */
package cn.mivarex.dnb51.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.mivarex.dnb51.R;
import cn.mivarex.dnb51.model.Order;

import java.util.List;

public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.InnerHolder> {

    private List<Order> orderList;
    /**
     * Null until setOnItemClickListener is called.
     */
    private OnItemClickListener onItemClickListener;

    public OrderAdapter(List<Order> data){
        orderList = data;
    }

    @NonNull
    @Override
    public InnerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with a null root, so the row gets no layout params from the parent.
        View view = View.inflate(parent.getContext(), R.layout.activity_order_adapter,null);
        return new InnerHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull InnerHolder holder, int position) {
        holder.orderId.setText(orderList.get(position).orderId);
        holder.device.setText(orderList.get(position).device);
        holder.fault.setText(orderList.get(position).fault);
        holder.address.setText(orderList.get(position).address);
        holder.appointment.setText(orderList.get(position).appointment);
        // Saved for the click listener set in the holder constructor, which cannot see the list
        // itself.
        holder.OrderId = orderList.get(position).orderId;
        holder.Position = position;
    }

    @Override
    public int getItemCount() {
        // A null list shows zero rows instead of throwing.
        if(orderList!=null){
            return orderList.size();
        }
        return 0;
    }

    public class InnerHolder extends RecyclerView.ViewHolder {
        private TextView orderId,device,fault,appointment,address;
        private int Position;
        private String OrderId;
        public InnerHolder(@NonNull View itemView) {
            super(itemView);

            orderId = itemView.findViewById(R.id.orderId);
            device = itemView.findViewById(R.id.device);
            fault = itemView.findViewById(R.id.fault);
            appointment = itemView.findViewById(R.id.appointment);
            address = itemView.findViewById(R.id.address);

            // The listener field is read at tap time, so a listener set after the rows exist still
            // receives taps; while it is null, taps are ignored.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onItemClickListener!=null){
                        onItemClickListener.onItemClick(Position,OrderId);
                    }
                }
            });
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Receives the adapter position and the order id of the tapped row.
     */
    public interface OnItemClickListener{
        void onItemClick(int position,String orderId);
    }
}
