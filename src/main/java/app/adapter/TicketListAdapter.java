/*
 * Lists tickets as a description, a coupon-count line and a claim button, inflating item_ticket
 * with the parent's context. Only the claim button gets a click handler. Its tap goes to an
 * optional TicketItemListener with the bind-time position and the button view. setListener may be
 * called at any time; handlers read the field when tapped.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvonix.fastprint.R;
import com.fenvonix.fastprint.bean.response.TicketInfoBean;

import java.text.MessageFormat;
import java.util.List;

public class TicketListAdapter extends RecyclerView.Adapter<TicketListAdapter.TicketViewHolder> {
    public final List<TicketInfoBean.DataBean.ListBean> tickets;
    public TicketItemListener listener;

    public TicketListAdapter(Context context, List<TicketInfoBean.DataBean.ListBean> tickets) {
        this.tickets = tickets;
    }

    @Override
    public TicketViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ticket, parent, false);
        return new TicketViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(TicketViewHolder holder, int position) {
        holder.description.setText(tickets.get(position).getDescription());
        // MessageFormat formats the count with the default locale's grouping, so 1000 coupons can
        // read as "获得免费打印券1,000张".
        holder.couponCount.setText(MessageFormat.format("获得免费打印券{0}张", tickets.get(position).getCouponNum()));
        // The lambda captures the bind-time position, so the index reported is the one the row had
        // when last bound.
        holder.claimButton.setOnClickListener(v -> onItemClick(holder, position, v));
    }

    @Override
    public int getItemCount() {
        return tickets.size();
    }

    public static class TicketViewHolder extends RecyclerView.ViewHolder {
        public TextView couponCount;
        public TextView description;
        public TextView claimButton;

        public TicketViewHolder(View itemView) {
            super(itemView);
            couponCount = itemView.findViewById(R.id.content_count);
            description = itemView.findViewById(R.id.content_reason);
            claimButton = itemView.findViewById(R.id.claim_button);
        }
    }

    public interface TicketItemListener{
        void onItemClick(View view ,int position);
    }

    /**
     * Does nothing when no listener has been set; the view passed on is the claim button, the same
     * view that was tapped.
     */
    private void onItemClick(TicketViewHolder holder, int position, View v) {
        if (listener != null){
            listener.onItemClick(holder.claimButton, position);
        }
    }

    public void setListener(TicketItemListener listener){
        this.listener = listener;
    }
}
