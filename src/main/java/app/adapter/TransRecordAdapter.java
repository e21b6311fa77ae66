/*
 * Binds transfer records to item_trans_record rows. The sign of the amount and the person shown
 * come from comparing each record's source phone with the phone given at construction.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvonix.fastprint.R;
import com.fenvonix.fastprint.bean.response.TransRecordBean;

import java.util.List;

/**
 * Transfer records: one sent from the user's own phone shows "-" and whom it went to; one
 * received shows "+" and whom it came from.
 */
public class TransRecordAdapter extends RecyclerView.Adapter<TransRecordAdapter.RecordHolder> {

    /**
     * Compared with each record's source phone to tell a sent record from a received one.
     */
    private final String mobile;
    /**
     * Held as given, not copied; a change to this list shows only after the adapter is notified.
     */
    private final List<TransRecordBean.Data.Record> records;

    public TransRecordAdapter(String mobile, List<TransRecordBean.Data.Record> records) {
        this.mobile = mobile;
        this.records = records;
    }

    @Override
    public RecordHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_trans_record, parent, false);
        return new RecordHolder(view);
    }

    @Override
    public void onBindViewHolder(RecordHolder holder, int position) {
        TransRecordBean.Data.Record record = records.get(position);
        // An exact string match: a source phone that differs in any character, spacing included,
        // is shown as received.
        if (record.getSourcePhone().equals(mobile)) {
            holder.titleText.setText("转让给 " + record.getTargetNick() + "（" + record.getTargetPhone() + "）");
            holder.amountText.setText(String.format("-%s", record.getMoney()));
        } else {
            holder.titleText.setText("来自 " + record.getSourceNick() + "（" + record.getSourcePhone() + "）");
            holder.amountText.setText(String.format("+%s", record.getMoney()));
        }
        // A time in the form yyyy-MM-ddTHH:mm:ss is shown with a space in place of the T; every
        // other T in the string is replaced as well.
        holder.timeText.setText(record.getCreateTime().replace("T", " "));
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    /**
     * Looks up the three text views once per inflated row, so binding does no view search.
     */
    public static class RecordHolder extends RecyclerView.ViewHolder {

        public TextView titleText;
        public TextView timeText;
        public TextView amountText;

        public RecordHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.tv_title);
            timeText = itemView.findViewById(R.id.tv_time);
            amountText = itemView.findViewById(R.id.tv_amount);
        }
    }
}
