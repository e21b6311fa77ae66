/*
 * Binds print-history records to item_printed rows. Each row shows name, type icon, page count and
 * time, and for status 0 a detail line of colour mode, rule, copies, price and payment method.
 * Each bind derives a row state from the status and print time: status -1 is processing, and
 * status 1 is ready, offering a fault report if printed under five minutes ago and a reprint
 * otherwise. In checkbox mode the action buttons hide and a checked, unchecked or processing icon
 * shows instead. Clicks go to private handlers that forward to the PrintedActionListener.
 * toggleCheck only flips the icons and reports the new state, leaving the record to the listener.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvonix.fastprint.R;
import com.fenvonix.fastprint.bean.constant.Constant;
import com.fenvonix.fastprint.bean.response.PrintedBean;

import app.util.StringUtils;

import java.text.MessageFormat;
import java.util.List;

public class PrintedListAdapter extends RecyclerView.Adapter<PrintedListAdapter.PrintedViewHolder> {

    public final Context context;
    public final List<PrintedBean.DataBean.RecordsBean> records;
    public PrintedActionListener listener;

    /**
     * Row states computed during binding and handed to onStateChanged through the state button.
     */
    public static int stateReady = 1;
    public static int stateProcessing = 2;
    public static int stateNormal = 3;

    public PrintedListAdapter(Context context, List<PrintedBean.DataBean.RecordsBean> records) {
        this.records = records;
        this.context = context;
    }

    @Override
    public PrintedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_printed, parent, false);
        return new PrintedViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PrintedViewHolder holder, int position) {

        PrintedBean.DataBean.RecordsBean item = records.get(position);
        //给UI组件填充数据
        if (!TextUtils.isEmpty(item.getFileName())) {
            holder.name.setText(item.getFileName());
        }

        // Sets are tried in order word, excel, ppt, image; a type in none of them gets the unknown
        // icon.
        if (Constant.wordFileType.contains(item.getFileType())) {
            holder.icon.setImageResource(R.drawable.icon_word_file);
        } else if (Constant.excelFileType.contains(item.getFileType())) {
            holder.icon.setImageResource(R.drawable.icon_excel_file);
        } else if (Constant.pptFileType.contains(item.getFileType())) {
            holder.icon.setImageResource(R.drawable.icon_ppt_file);
        } else if (Constant.imageFileType.contains(item.getFileType())) {
            holder.icon.setImageResource(R.drawable.icon_image_file);
        } else {
            holder.icon.setImageResource(R.drawable.icon_unknow_file);
        }

        if (item.getFilePage() >= 0) {
            // MessageFormat uses the default locale's number grouping, so 1200 pages can show as
            // "共1,200页". Negative counts leave this text empty.
            holder.pageCount.setText(MessageFormat.format("共{0}页", item.getFilePage()));
        } else {
            holder.pageCount.setText("");
        }

        if (!TextUtils.isEmpty(item.getCreateTime())) {
            // Every "T" becomes a space, so a timestamp with T between date and time displays with
            // a space there instead.
            holder.createTime.setText(item.getCreateTime().replace("T", " "));
        }

        // The detail line is built only for status 0; every other status clears it. Example:
        // isColor 1, copies 2, enterpriseId -1 gives "彩色 " then the rule name, " 2份", " ¥" with
        // the real pay, and " 支付宝支付". A copy count of 1 adds no count.
        if (item.getStatus() == 0) {
            StringBuffer detail = new StringBuffer();
            detail.append(item.getIsColor() == 0 ? "黑白 " : "彩色 ");
            detail.append(item.getRuleName());

            if (item.getCopies() > 1) {
                detail.append(" " + item.getCopies() + "份");
            }
            detail.append(" ¥" + item.getRealPay());

            //支付方式 -2 微信支付 -1 支付宝支付 0 余额支付 大于0 企业支付
            if (item.getEnterpriseId() > 0) {
                detail.append(" 企业支付");
            } else if (item.getEnterpriseId() == 0) {
                detail.append(" 余额支付");
            } else if (item.getEnterpriseId() == -1) {
                detail.append(" 支付宝支付");
            } else if (item.getEnterpriseId() == -2) {
                detail.append(" 微信支付");
            }

            holder.detail.setText(detail.toString());
        } else {
            holder.detail.setText("");
        }
        // Reset on every bind so a recycled row shows no leftover hint.
        holder.printTimeText.setText("");
        //打印后5分钟内显示申报过程
        long time = 0L;
        // time stays 0 when the print time is null, empty or fails to parse. That makes the
        // five-minute test below false for any current clock. The test compares it with epoch
        // seconds, so parseTimestamp's result is treated as seconds.
        if (item.getPrintTime() != null && item.getPrintTime() != "") {
            try {
                time = StringUtils.parseTimestamp(item.getPrintTime());
            } catch (Exception e) {
                Log.e("timeStrToData", "打印时间转换出错");
            }
        }


        // Statuses other than -1 and 1 keep stateNormal and clear the status text, action text and
        // action background.
        int itemState = stateNormal;
        if (item.getStatus() == -1) {
            Log.i("test", "后台处理中");
            itemState = stateProcessing;
            holder.statusText.setText("后台处理中");
            holder.statusText.setTextColor(context.getResources().getColor(R.color.message_title_color));
            holder.actionButton.setText("再次打印");
            holder.actionButton.setBackgroundResource(R.drawable.background_green);
        } else if (item.getStatus() == 1) {
            //判断当前时间与打印时间的时间差
            if (System.currentTimeMillis() / 1000 - time < 5 * 60) {
                // Reached when fewer than 300 seconds have passed since the print time. Example:
                // printed at t and bound at t+120 s gives 120 < 300, so the row offers the fault
                // report. The test runs only on bind, so the row switches to reprint only when it
                // is rebound after t+300.
                Log.i("test", "五分钟内 故障上报");
                holder.statusText.setText("可申报");
                holder.statusText.setTextColor(context.getResources().getColor(R.color.text_hint_color));

                itemState = stateReady;
                holder.actionButton.setText("故障申报");
                holder.actionButton.setBackgroundResource(R.drawable.background_orange);
            } else {
                Log.i("test", "正常打印 显示再次打印");
                holder.statusText.setText("已打印");
                holder.statusText.setTextColor(context.getResources().getColor(R.color.text_hint_color));
                //已打印状态下可以按再次打印
                itemState = stateReady;
                holder.actionButton.setText("再次打印");
                holder.actionButton.setBackgroundResource(R.drawable.background_green);
            }

        } else {
            holder.statusText.setText("");
            holder.actionButton.setText("");
            // Resource id 0 removes any background a recycled row had.
            holder.actionButton.setBackgroundResource(0);
        }
        // All three selection icons start hidden so only the one chosen below is visible on a
        // recycled row.
        holder.uncheckedIcon.setVisibility(View.GONE);
        holder.checkedIcon.setVisibility(View.GONE);
        holder.processingIcon.setVisibility(View.GONE);

        //如果整行已经打开了 checkbox 那么就隐藏更多按钮
        if (item.isCheckboxType()) {
            // In checkbox mode a processing row shows the processing icon instead of a selection
            // icon; other rows show checked or unchecked from the record's flag.
            holder.printTimeText.setText("");
            holder.actionButton.setVisibility(View.GONE);
            holder.stateButton.setVisibility(View.GONE);

            if (itemState == stateProcessing) {
                holder.processingIcon.setVisibility(View.VISIBLE);
            } else {
                if (item.isChecked()) {
                    //现在已经被选择
                    holder.checkedIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.uncheckedIcon.setVisibility(View.VISIBLE);
                }
            }


        } else {
            holder.actionButton.setVisibility(View.VISIBLE);
            holder.stateButton.setVisibility(View.VISIBLE);
        }
        //绑定事件
        holder.actionButton.setOnClickListener(view -> onActionClick(holder, position, view));
        // Copied into a local because the lambda needs an effectively final value; it fixes the
        // state computed in this bind.
        int clickState = itemState;
        holder.stateButton.setOnClickListener(view -> onStateClick(position, clickState, view));
        holder.uncheckedIcon.setOnClickListener(view -> onUncheckedIconClick(position, holder, view));
        holder.checkedIcon.setOnClickListener(view -> onCheckedIconClick(position, holder, view));
        // The row handler captures the record itself, while the other handlers capture only the
        // position.
        holder.itemView.setOnClickListener(view -> onRowClick(item, position, holder, view));

    }

    private void onCheckedIconClick(int position, PrintedViewHolder holder, View view) {
        toggleCheck(position, holder);
    }

    private void onUncheckedIconClick(int position, PrintedViewHolder holder, View view) {
        toggleCheck(position, holder);
    }

    /**
     * Any exception from the listener or toggleCheck is caught and printed, so it does not
     * propagate out of the click.
     */
    private void onRowClick(PrintedBean.DataBean.RecordsBean item, int position, PrintedViewHolder holder, View view) {
        try {
            if (item.isCheckboxType()) {
                toggleCheck(position, holder);
            } else {
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Passes on the state computed at bind time, not a fresh one.
     */
    private void onStateClick(int position, int state, View view) {
        if (listener != null) {
            listener.onStateChanged(position, state);
        }
    }

    /**
     * Picks the callback from the button's current text, which binding sets to the reprint or
     * fault-report label; the empty label of other statuses calls neither.
     */
    private void onActionClick(PrintedViewHolder viewHolder, int position, View view) {
        if (listener != null) {
            if (viewHolder.actionButton.getText() == "再次打印") {
                listener.onReprintClick(position);
            }

            if (viewHolder.actionButton.getText() == "故障申报") {
                listener.onReportClick(position);
            }
        }

    }

    @Override
    public int getItemCount() {

        return records.size();
    }

    public void setListener(PrintedActionListener listener) {
        this.listener = listener;
    }

    /**
     * Reads the record's checked flag but does not change it, so the flag moves only if the
     * listener updates it. Until then, a second tap reports the same direction again. listener is
     * used without a null check, so setListener must come first.
     */
    public final void toggleCheck(Integer position, PrintedViewHolder holder) {
        if (records.get(position).isChecked()) {
            //切换为false
            listener.onCheckChange(position, false);
            holder.uncheckedIcon.setVisibility(View.VISIBLE);
            holder.checkedIcon.setVisibility(View.GONE);
        } else {
            //切换为true
            holder.uncheckedIcon.setVisibility(View.GONE);
            holder.checkedIcon.setVisibility(View.VISIBLE);
            listener.onCheckChange(position, true);
        }
    }

    /**
     * Looks up the twelve row views once when the holder is created.
     */
    public static class PrintedViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public ImageView icon;
        public TextView pageCount;
        public TextView createTime;
        public TextView statusText;
        public TextView actionButton;
        public TextView stateButton;
        public TextView detail;
        public TextView printTimeText;
        public ImageView uncheckedIcon;
        public ImageView checkedIcon;
        public ImageView processingIcon;

        public PrintedViewHolder(View item) {
            super(item);
            name = item.findViewById(R.id.tv_file_name);
            icon = item.findViewById(R.id.img_icon);
            pageCount = item.findViewById(R.id.printed_page_count);
            createTime = item.findViewById(R.id.printed_item_create_time);
            statusText = item.findViewById(R.id.printed_item_status_text);
            actionButton = item.findViewById(R.id.printed_reset_print);
            stateButton = item.findViewById(R.id.printed_item_state);
            detail = item.findViewById(R.id.printed_item_detail);
            printTimeText = item.findViewById(R.id.finish_hint);
            uncheckedIcon = item.findViewById(R.id.printed_rowcheck_icon);
            checkedIcon = item.findViewById(R.id.printed_rowselected_icon);
            processingIcon = item.findViewById(R.id.printed_rowincheck_icon);

        }
    }

    /**
     * Events from printed rows; onStateChanged receives one of the three state constants computed
     * at bind.
     */
    public interface PrintedActionListener {
        void onItemClick(int position);

        void onCheckChange(int position, boolean isChecked);

        void onReprintClick(int position);

        void onStateChanged(int position, int itemState);

        void onReportClick(int position);
    }
}
