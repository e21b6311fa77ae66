/*
 * Shows square entries as a Glide-loaded logo plus a name, inflating one square_item row per list
 * element. A row tap goes to an optional SquareItemListener with the position captured at bind
 * time. The view passed along is the name TextView, not the tapped row.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fenvonix.fastprint.R;
import com.fenvonix.fastprint.bean.response.SquareBean;

import java.util.List;

public class SquareListAdapter extends RecyclerView.Adapter<SquareListAdapter.SquareViewHolder> {
    public final Context context;
    public final List<SquareBean.DataBean.ListBean> items;
    public SquareItemListener listener;

    public SquareListAdapter(Context context, List<SquareBean.DataBean.ListBean> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public SquareViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.square_item, parent, false);
        return new SquareViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(SquareViewHolder holder, int position) {
        // Glide requests whatever getLogo returns and puts the result into the logo view,
        // replacing the image a recycled row held.
        Glide.with(context).load(items.get(position).getLogo())
                .into(holder.logo);
        holder.name.setText(items.get(position).getName());
        // The lambda captures the bind-time position, so the reported index is the one the row had
        // when last bound.
        holder.itemView.setOnClickListener(v-> onItemClick(holder, position, v));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class SquareViewHolder extends RecyclerView.ViewHolder {
        public ImageView logo;
        public TextView name;
        public SquareViewHolder(View itemView) {
            super(itemView);
            logo = itemView.findViewById(R.id.square_icon);
            name = itemView.findViewById(R.id.square_name);
        }
    }

    public interface SquareItemListener{
        void onItemClick(View view, int position);
    }

    /**
     * Does nothing when no listener has been set.
     */
    private void onItemClick(SquareViewHolder holder, int position, View v) {
        if (listener != null){
            listener.onItemClick(holder.name, position);
        }
    }

    public void setListener(SquareItemListener listener){
        this.listener = listener;
    }
}
