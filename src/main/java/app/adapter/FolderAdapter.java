/*
 * Shows folder and file records in a RecyclerView, giving folders and files separate layouts by
 * view type and binding a name, a type icon and either a checkbox or an arrow on each row. Row
 * taps, arrow taps and checkbox changes all go to one optional FolderListener, using the position
 * captured when the row was bound. A checkbox change is written into the record before the
 * listener hears of it. When filteredRecords is set, the row controls are hidden and each folder's
 * icon shows whether its id is absent from that list.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvonix.fastprint.R;
import com.fenvonix.fastprint.bean.constant.Constant;
import com.fenvonix.fastprint.bean.response.FolderInfoBean;

import java.util.List;

/**
 * 文件夹列表适配器
 */
public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.FolderViewHolder> {

    /**
     * Held by reference, not copied, so getItemCount and every bind read the caller's list
     * directly.
     */
    public final List<FolderInfoBean.DataBean.RecordsBean> records;
    public final Context context;
    /**
     * Optional: each callback site checks for null first, so rows bind and react to taps without
     * one.
     */
    public FolderListener listener;

    /**
     * Null by default, which keeps the normal row controls; once set, onBindViewHolder hides the
     * checkbox and arrow on every row and picks folder icons by id membership.
     */
    public List<FolderInfoBean.DataBean.RecordsBean> filteredRecords;
    /**
     * Fixed at 101 for folders; getItemViewType returns 102 for every other record, and
     * onCreateViewHolder treats any value but 101 as a file.
     */
    public final int folderViewType;

    public FolderAdapter(List<FolderInfoBean.DataBean.RecordsBean> records, Context context) {
        folderViewType = 101;
        this.records = records;
        this.context = context;

    }
    @Override
    public FolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        // Both layouts are wrapped in FolderViewHolder, so onBindViewHolder reaches the same
        // fields for folders and files.
        if (viewType == folderViewType) {
            view = LayoutInflater.from(context).inflate(R.layout.item_folder, parent, false);
            return new FolderViewHolder(view);
        }
        view = LayoutInflater.from(context).inflate(R.layout.item_file, parent, false);
        return new FolderViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // Decided per record, so RecyclerView keeps folder holders and file holders in separate
        // pools and reuses a holder only for a row of the same kind.
        if (records.get(position).getIsFolder()) {
            return folderViewType;
        }
        return 102;
    }

    @Override
    public void onBindViewHolder(FolderViewHolder holder, final int position) {
        // 设置文件名称
        String fileName = records.get(position).getFileName();
        // An empty or null name leaves the text untouched, so a recycled holder keeps the previous
        // row's name.
        if (!TextUtils.isEmpty(fileName)) {
            holder.nameText.setText(fileName);
            Log.d("CollectViewHolder", "onBindViewHolder：" + fileName);
        }
        // The type checks run in order, so a type found in more than one Constant set takes the
        // first match, and a type in none of them falls through to ic_pdf.
        if (getItemViewType(position) != folderViewType) {

            // 按文件类型设置图标
            String fileType = records.get(position).getFileType();
            // An empty or null type skips the icon update entirely, unlike an unknown type, which
            // still gets the fallback.
            if (!TextUtils.isEmpty(fileType)){
                if (Constant.wordFileType.contains(fileType)) {
                    holder.icon.setImageResource(R.drawable.ic_doc);
                } else if (Constant.excelFileType.contains(fileType)) {
                    holder.icon.setImageResource(R.drawable.ic_xls);
                } else if (Constant.pptFileType.contains(fileType)) {
                    holder.icon.setImageResource(R.drawable.ic_ppt);
                } else if (Constant.imageFileType.contains(fileType)) {
                    holder.icon.setImageResource(R.drawable.ic_jpeg);
                } else {
                    holder.icon.setImageResource(R.drawable.ic_pdf);
                }
            }
        }

        // Attached before the setChecked call further down, so that call also reaches this lambda;
        // the record is updated before the listener runs, so the listener reads the new state from
        // records.
        holder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // setChecked below shows the record's own state: no change to report.
            if (records.get(position).isChecked() == isChecked) return;
            records.get(position).setChecked(isChecked);
            if (null != listener) {
                listener.onItemCheckChanged(buttonView, isChecked, position);
            }
        });

        // In checkbox mode, a tap toggles the box, and the change listener above then updates the
        // record and notifies the listener; otherwise the whole item view goes to onItemClick.
        holder.container.setOnClickListener(v -> {
            if (records.get(position).isCheckboxType()) {
                holder.checkBox.toggle();
            } else {
                if (listener != null) {
                    listener.onItemClick(holder.itemView, position);
                }
            }
        });

        holder.arrowIcon.setOnClickListener(v -> {
            if (listener != null) {
                listener.onMoreClick(position);
            }
        });

        // The checkbox and the arrow are never both visible here; the filter block below may still
        // hide both.
        if (records.get(position).isCheckboxType()) {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.arrowIcon.setVisibility(View.GONE);
        } else {
            holder.checkBox.setVisibility(View.GONE);
            holder.arrowIcon.setVisibility(View.VISIBLE);
        }
        // Runs on every bind, including rows whose box is hidden, so a recycled holder never keeps
        // another row's tick.
        holder.checkBox.setChecked(records.get(position).isChecked());

        // 设置了过滤列表时，只显示文件夹的选中状态
        if (filteredRecords != null) {
            holder.checkBox.setVisibility(View.GONE);
            holder.arrowIcon.setVisibility(View.GONE);
            // File rows under a filter keep their type icon and simply lose their controls.
            if (getItemViewType(position) == folderViewType) {

                // Starts true and turns false at the first filteredRecords entry with the same id.
                // A folder is therefore marked chosen only when its id is absent, and with an
                // empty filter list every folder shows as chosen.
                boolean isChecked = true;
                for (int i = 0; i < filteredRecords.size(); i++) {
                    if (filteredRecords.get(i).getId() == records.get(position).getId()) {
                        isChecked = false;
                        break;
                    }
                }
                if (isChecked) {
                    holder.icon.setImageResource(R.drawable.ic_folder_choose);
                } else {
                    holder.icon.setImageResource(R.drawable.ic_folder_unchose);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // Counts records, not filteredRecords, so setting a filter never shortens the list.
        return records.size();
    }

    public void setListener(FolderListener listener) {
        this.listener = listener;
    }

    /**
     * Every callback receives the position captured when the row was last bound.
     */
    public interface FolderListener {
        void onItemClick(View v, int position);

        void onMoreClick(int position);

        void onItemCheckChanged(CompoundButton buttonView, boolean isChecked, int position);
    }

    public static class FolderViewHolder extends RecyclerView.ViewHolder {

        public ImageView icon;
        public TextView nameText;
        public ImageView arrowIcon;
        public LinearLayout container;
        public CheckBox checkBox;
        public TextView pathText;

        public FolderViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_icon);
            nameText = itemView.findViewById(R.id.tv_title);
            arrowIcon = itemView.findViewById(R.id.iv_arrow);
            container = itemView.findViewById(R.id.ll_container);
            checkBox = itemView.findViewById(R.id.checkbox);
            pathText = itemView.findViewById(R.id.tv_time);
        }
    }
}
