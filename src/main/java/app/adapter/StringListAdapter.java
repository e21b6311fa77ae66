/*
 * Shows a list of plain strings, one per row, and reports taps on a row's text to an optional
 * listener by position.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvonix.fastprint.R;

import java.util.List;

public class StringListAdapter extends RecyclerView.Adapter<StringListAdapter.TextViewHolder> {
    /**
     * Held by reference, so the caller's list is what each bind and count reads.
     */
    public final List<String> items;
    public OnItemClickListener listener;
    public interface OnItemClickListener{
        void onItemClick(View v, int position);
    }

    public StringListAdapter(List<String> items) {
        this.items = items;
    }

    @Override
    public TextViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_text, parent, false);
        return new TextViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TextViewHolder holder, final int position) {
        holder.textView.setText(items.get(position));
        // Only a tap on the text view counts; the listener receives the row's itemView and the
        // bind-time position, and taps are ignored while no listener is set.
        holder.textView.setOnClickListener(v -> {
            if (listener != null){
                listener.onItemClick(holder.itemView,position);
            }
        });

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        this.listener = listener;
    }

    public static class TextViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;

        public TextViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.text_item);
        }
    }
}
