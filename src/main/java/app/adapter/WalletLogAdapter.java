/*
 * Renders wallet log records, turning each record's sourceType into a title and a signed, coloured
 * amount, then showing the record's time and the balance after the change. Row taps go to an
 * optional listener with the position captured at bind time.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvonix.fastprint.R;
import com.fenvonix.fastprint.bean.response.WalletListBean;

import java.util.List;

/**
 * 钱包明细列表适配器
 */
public class WalletLogAdapter extends RecyclerView.Adapter<WalletLogAdapter.WalletLogViewHolder> {

    /**
     * Held by reference; each bind and count reads the caller's list.
     */
    public final List<WalletListBean.DataBean.RecordsBean> records;
    public final Context context;
    public OnLogClickListener listener;

    public WalletLogAdapter(Context context, List<WalletListBean.DataBean.RecordsBean> records) {
        this.context = context;
        this.records = records;
    }

    @Override
    public WalletLogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(2131558569, parent, false);
        return new WalletLogViewHolder(view);
    }

    @Override
    public void onBindViewHolder(WalletLogViewHolder holder, final int position) {
        // sourceType 1, 3 and 5 are credits shown with "+", and 2 and 4 are debits shown with "-".
        // Any other value empties both.
        if (records.get(position).getSourceType() == 1) {
            holder.titleText.setText("余额充值");
            holder.amountText.setText(String.format("+%s", records.get(position).getNum()));
            holder.amountText.setTextColor(context.getResources().getColor(2131099902));
        } else if (records.get(position).getSourceType() == 2) {
            holder.titleText.setText("打印支付");
            holder.amountText.setText(String.format("-%s", records.get(position).getNum()));
            holder.amountText.setTextColor(context.getResources().getColor(R.color.black));
        } else if (records.get(position).getSourceType() == 3) {
            holder.titleText.setText("打印退款");
            holder.amountText.setText(String.format("+%s", records.get(position).getNum()));
            holder.amountText.setTextColor(context.getResources().getColor(2131099902));
        } else if (records.get(position).getSourceType() == 4) {
            holder.titleText.setText("余额减少");
            holder.amountText.setText(String.format("-%s", records.get(position).getNum()));
            holder.amountText.setTextColor(context.getResources().getColor(R.color.black));
        } else if (records.get(position).getSourceType() == 5) {
            holder.titleText.setText("余额新增");
            holder.amountText.setText(String.format("+%s", records.get(position).getNum()));
            holder.amountText.setTextColor(context.getResources().getColor(2131099902));
        } else {
            holder.titleText.setText("");
            holder.amountText.setText("");
        }
        // An ISO-style T separator becomes a space before display.
        holder.timeText.setText(records.get(position).getCreateTime().replace("T", " "));
        // The post-change balance is shown as is, so an afterMoney of 20 reads "余额 20".
        holder.balanceText.setText(String.format("余额 %s", records.get(position).getAfterMoney()));

        // The tap is ignored when no listener is set.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onLogClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    public void setListener(OnLogClickListener listener) {
        this.listener = listener;
    }

    public interface OnLogClickListener {
        void onLogClick(int position);
    }

    public static class WalletLogViewHolder extends RecyclerView.ViewHolder {

        public TextView titleText;
        public TextView timeText;
        public TextView amountText;
        public TextView balanceText;

        /**
         * Looks up the four text views once per inflation so each bind can reuse them.
         */
        public WalletLogViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(2131363108);
            timeText = itemView.findViewById(2131363106);
            amountText = itemView.findViewById(2131363058);
            balanceText = itemView.findViewById(2131363110);
        }
    }
}
