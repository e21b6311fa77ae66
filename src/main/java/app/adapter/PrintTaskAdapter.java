/*
 * Lists print tasks, turning each record's status and orderStatus pair into a status line, a
 * coloured payment label and an action button, alongside the file icon, page count, creation time
 * and, for paid orders, a price summary. In selection mode, set per record by isCheckboxType, the
 * buttons give way to unchecked, checked or transfer icons. The adapter-wide status field limits
 * which rows may be ticked. Action, print and row taps go to one PrintTaskListener by bind-time
 * position. Ticks pass through updateCheckState, which swaps the icons and reports the requested
 * state to the listener without writing it into the record.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvonix.fastprint.R;
import com.fenvonix.fastprint.bean.constant.Constant;
import com.fenvonix.fastprint.bean.response.WaitingPrintBean;
import com.fenvonix.fastprint.manager.DeviceInfoManager;

import java.text.MessageFormat;
import java.util.List;

public class PrintTaskAdapter extends RecyclerView.Adapter<PrintTaskAdapter.PrintTaskViewHolder> implements View.OnClickListener {

    public final List<WaitingPrintBean.DataBean.RecordsBean> records;
    public final Context context;
    public PrintTaskListener listener;
    /**
     * Selection filter shared by onBindViewHolder and updateCheckState: 0 lets any row be ticked,
     * 1 only rows with orderStatus 0, and 2 only rows with orderStatus 1. Any other value lets no
     * unticked row be ticked, and in selection mode such rows show the transfer icon instead of
     * the unchecked one.
     */
    public Integer status = 0;

    public PrintTaskAdapter(Context context, List<WaitingPrintBean.DataBean.RecordsBean> records) {
        this.context = context;
        this.records = records;
    }

    @Override
    public PrintTaskViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_print_task, parent, false);
        return new PrintTaskViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PrintTaskViewHolder holder, final int position) {
        // 设置文件名称
        if (!TextUtils.isEmpty(records.get(position).getFileName())) {
            holder.titleText.setText(records.get(position).getFileName());
        }

        // 设置文件图标
        if (Constant.wordFileType.contains(records.get(position).getFileType())){
            holder.fileIcon.setImageResource(R.drawable.ic_doc);
        } else if (Constant.excelFileType.contains(records.get(position).getFileType())) {
            holder.fileIcon.setImageResource(R.drawable.ic_xls);
        } else if (Constant.pptFileType.contains(records.get(position).getFileType())) {
            holder.fileIcon.setImageResource(R.drawable.ic_ppt);
        } else if (Constant.imageFileType.contains(records.get(position).getFileType())) {
            holder.fileIcon.setImageResource(R.drawable.ic_jpeg);
        } else {
            holder.fileIcon.setImageResource(R.drawable.ic_pdf);
        }

        // Zero still prints, so 12 becomes 共12页 and 0 becomes 共0页; MessageFormat applies the
        // locale's digit grouping to large counts, and a negative count clears the text.
        if (records.get(position).getFilePage() >= 0) {
            holder.pageCountText.setText(MessageFormat.format("共{0}页", records.get(position).getFilePage()));
        } else {
            holder.pageCountText.setText("");
        }

        // 设置文件创建时间
        if (!TextUtils.isEmpty(records.get(position).getCreateTime())) {
            // Turns an ISO-style timestamp's T separator into a space; an empty value keeps the
            // previous text.
            holder.createTimeText.setText(records.get(position).getCreateTime().replace("T", " "));
        }

        // 设置文件价格显示
        if (records.get(position).getOrderStatus() == 1) {
            StringBuffer sb = new StringBuffer();
            // The a6_photo rule replaces both the colour word and the rule name with one fixed
            // label.
            if (records.get(position).getRuleCode().equals("a6_photo")){
                sb.append("全彩照片冲印");
            }
            else{
                sb.append(records.get(position).getIsColor() == 0 ? "黑白 " : "彩色 ");
                sb.append(records.get(position).getRuleName());
            }
            // A single copy, or a count below one, adds no copy count.
            if (records.get(position).getCopies() > 1) {
                sb.append(" " + records.get(position).getCopies() + "份");
            }
            sb.append(" ¥" + records.get(position).getRealPay());
            // Positive ids map to one payment label, 0, -1 and -2 to three others, and any other
            // negative value adds no payment method.
            if (records.get(position).getEnterpriseId() > 0) {
                sb.append(" 企业支付");
            } else if (records.get(position).getEnterpriseId() == 0) {
                sb.append(" 余额支付");
            } else if (records.get(position).getEnterpriseId() == -1) {
                sb.append(" 支付宝支付");
            } else if (records.get(position).getEnterpriseId() == -2) {
                sb.append(" 微信支付");
            }
            holder.priceText.setText(sb.toString());
        } else {
            holder.priceText.setText("");
        }

        // 如果是未设置打印

        if (records.get(position).getStatus() == 0 && records.get(position).getOrderStatus() == 0) {
            holder.statusText.setText("");
            holder.priceStatusText.setText("未设置");
            holder.priceStatusText.setTextColor(context.getResources().getColor(R.color.red_status_1));

            holder.actionButton.setVisibility(View.VISIBLE);
            holder.actionButton.setText("设置");

            // 如果是未打印
        } else if (records.get(position).getStatus() == 0 && records.get(position).getOrderStatus() == 1) {
            holder.statusText.setText("请前往任意打印终端，扫码打印");
            holder.priceStatusText.setTextColor(context.getResources().getColor(R.color.green_status_2));
            holder.priceStatusText.setText("已付款");
            holder.actionButton.setVisibility(View.VISIBLE);
            holder.actionButton.setText("扫码打印");
            // When DeviceInfoManager holds a device, the button text and status line switch to the
            // connected terminal and its code; otherwise the scan prompt set just above stays.
            if (DeviceInfoManager.getInstance().getDeviceInfoBean() != null){
                holder.actionButton.setText("立即打印");
                holder.statusText.setText("已连接闪印终端：" + DeviceInfoManager.getInstance().getDeviceInfoBean().getCode());
            }
            // 如果是传输中
        } else if (records.get(position).getStatus() == 2 && records.get(position).getOrderStatus() == 1) {
            holder.statusText.setText("");
            holder.priceStatusText.setTextColor(context.getResources().getColor(2131099968));
            holder.actionButton.setVisibility(View.GONE);
            holder.priceStatusText.setText("传输中");
            // 如果是部分打印
        } else if (records.get(position).getStatus() == 3 && records.get(position).getOrderStatus() == 1) {
            holder.statusText.setText("请前往任意打印终端，扫码打印");
            holder.priceStatusText.setTextColor(context.getResources().getColor(R.color.green_status_2));
            holder.priceStatusText.setText("部分打印");
            holder.actionButton.setVisibility(View.VISIBLE);
            holder.actionButton.setText("扫码打印");
            if (DeviceInfoManager.getInstance().getDeviceInfoBean() != null){
                holder.actionButton.setText("立即打印");
                holder.statusText.setText("已连接闪印终端：" + DeviceInfoManager.getInstance().getDeviceInfoBean().getCode());
            }
        } else {
            holder.statusText.setText("");
            holder.priceStatusText.setText("");
            holder.actionButton.setText("");
        }

        // All three icons are reset first because holders are recycled and at most one of them is
        // shown below.
        holder.uncheckedIcon.setVisibility(View.GONE);
        holder.checkedIcon.setVisibility(View.GONE);
        holder.transferIcon.setVisibility(View.GONE);
        // Selection mode hides the status text and both buttons; a ticked row shows the checked
        // icon even while transferring.
        if (records.get(position).isCheckboxType()) {
            holder.statusText.setText("");
            holder.actionButton.setVisibility(View.GONE);
            holder.printButton.setVisibility(View.GONE);
            if (records.get(position).isChecked()) {
                holder.checkedIcon.setVisibility(View.VISIBLE);
            } else if (records.get(position).getStatus() == 2 && records.get(position).getOrderStatus() == 1) {
                holder.transferIcon.setVisibility(View.VISIBLE);
            } else {
                // Mirrors the checks in updateCheckState, so the icon shown matches whether a tap
                // could tick the row; for example, status 1 with orderStatus 1 shows the transfer
                // icon.
                if (status == 0){
                    holder.uncheckedIcon.setVisibility(View.VISIBLE);
                }else if(status == 1 && records.get(position).getOrderStatus() == 0){
                    holder.uncheckedIcon.setVisibility(View.VISIBLE);
                }else if(status == 2 && records.get(position).getOrderStatus() == 1){
                    holder.uncheckedIcon.setVisibility(View.VISIBLE);
                }else{
                    holder.transferIcon.setVisibility(View.VISIBLE);
                }
            }

        } else {
            // Outside selection mode, this visibility overrides the branches above: the button is
            // hidden only for status 2 and is shown otherwise, even when its text was blanked.
            if (records.get(position).getStatus() == 2) {
                holder.actionButton.setVisibility(View.GONE);
            } else {
                holder.actionButton.setVisibility(View.VISIBLE);
            }
            holder.printButton.setVisibility(View.VISIBLE);
        }

        // orderStatus 0 goes to onSetupClick, and orderStatus 1 with status 0 or 3 goes to
        // onScanClick; any other combination does nothing.
        holder.actionButton.setOnClickListener(v -> {
            // The size check covers a list that has shrunk since this row was bound, because the
            // position is captured at bind time.
            if (listener != null && records.size() > position) {
                if (records.get(position).getOrderStatus() == 0) {
                    listener.onSetupClick(position);
                }
                if (records.get(position).getOrderStatus() == 1) {
                    if (records.get(position).getStatus() == 0 || records.get(position).getStatus() == 3) {
                        listener.onScanClick(position);
                    }
                }
            }
        });

        holder.printButton.setOnClickListener(v -> {
            handlePrintClick(position, v);
        });

        // The unchecked and checked icons both route to updateCheckState, which decides the
        // direction from the record's current flag.
        holder.uncheckedIcon.setOnClickListener(v -> {
            handleUncheckClick(position, holder, v);
        });

        holder.checkedIcon.setOnClickListener(v -> {
            handleCheckClick(position, holder, v);
        });

        // A row tap ticks in selection mode and otherwise goes to onRowClick.
        holder.itemView.setOnClickListener(v -> {
            handleRowClick(position, holder, v);
        });
    }

    private void handleUncheckClick(int position, PrintTaskViewHolder holder, View v) {
        updateCheckState(position, holder);
    }

    private void handleCheckClick(int position, PrintTaskViewHolder holder, View v) {
        updateCheckState(position, holder);
    }

    private void handleRowClick(int position, PrintTaskViewHolder holder, View v) {
        // Any exception from the lookup or the callbacks is printed and swallowed, so a row tap
        // never ends in an uncaught exception.
        try {
            if (records.get(position).isCheckboxType()) {
                updateCheckState(position, holder);
            } else {
                if (listener != null) {
                    listener.onRowClick(position);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Swaps the two icons and reports the requested state but leaves the record's checked flag as
     * it is; the listener gets the new value. Unticking is allowed for any row. Ticking follows
     * the status filter, so status 2 with orderStatus 0 does nothing.
     */
    public final void updateCheckState(Integer pos, PrintTaskViewHolder holder) {
        WaitingPrintBean.DataBean.RecordsBean recordsBean = records.get(pos);
        if (records.get(pos).isChecked()) {
            listener.onCheckedChange(pos, false);
            holder.uncheckedIcon.setVisibility(View.VISIBLE);
            holder.checkedIcon.setVisibility(View.GONE);
        } else if (status == 0){
            holder.uncheckedIcon.setVisibility(View.GONE);
            holder.checkedIcon.setVisibility(View.VISIBLE);
            listener.onCheckedChange(pos , true);
        }else if(status == 1 && recordsBean.getOrderStatus() == 0){
            holder.uncheckedIcon.setVisibility(View.GONE);
            holder.checkedIcon.setVisibility(View.VISIBLE);
            listener.onCheckedChange(pos , true);
        }else if(status == 2 && recordsBean.getOrderStatus() == 1){
            holder.uncheckedIcon.setVisibility(View.GONE);
            holder.checkedIcon.setVisibility(View.VISIBLE);
            listener.onCheckedChange(pos , true);
        }
    }

    /**
     * Reports the print tap by bind-time position when a listener is set.
     */
    private void handlePrintClick(int position, View v) {
        if (listener != null) {
            listener.onPrintClick(position);
        }
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    public void setListener(PrintTaskListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Resolves the row's twelve views once per inflation for reuse on each bind.
     */
    public static class PrintTaskViewHolder extends RecyclerView.ViewHolder {

        public TextView titleText;
        public TextView pageCountText;

        public TextView priceStatusText;
        public TextView createTimeText;
        public TextView actionButton;
        public TextView statusText;
        public TextView printButton;
        public TextView priceText;
        public ImageView fileIcon;
        public ImageView uncheckedIcon;
        public ImageView checkedIcon;
        public ImageView transferIcon;

        public PrintTaskViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.tv_title);
            fileIcon = itemView.findViewById(R.id.iv_icon);
            pageCountText = itemView.findViewById(R.id.tv_page_count);
            createTimeText = itemView.findViewById(R.id.tv_create_time);
            priceStatusText = itemView.findViewById(R.id.tv_price_status);
            actionButton = itemView.findViewById(R.id.tv_action);
            printButton = itemView.findViewById(R.id.tv_print);
            priceText = itemView.findViewById(R.id.tv_price);
            statusText = itemView.findViewById(R.id.tv_status);
            uncheckedIcon = itemView.findViewById(R.id.iv_unchecked);
            checkedIcon = itemView.findViewById(R.id.iv_checked);
            transferIcon = itemView.findViewById(R.id.iv_transfer);
        }
    }

    /**
     * onCheckedChange carries the requested state, onSetupClick fires for unset orders and
     * onScanClick for paid orders with status 0 or 3.
     */
    public interface PrintTaskListener {
        void onRowClick(int position);
        void onCheckedChange(int position, boolean isChecked);
        void onPrintClick(int position);
        void onSetupClick(int position);
        void onScanClick(int position);
    }
}
