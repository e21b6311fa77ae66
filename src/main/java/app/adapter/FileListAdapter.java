/*
 * Binds a list of folder and file records to a RecyclerView, picking a folder row or a file row
 * for each record from its folder flag. Each bind wires click, more-button and checkbox handlers
 * to private methods here. Those methods check the login state and forward to the one
 * FileActionListener given to setListener. The records list is shared with the caller: the
 * checkbox handler writes each record's checked flag back into it. Each record's checkbox-type
 * flag switches its row between multi-select and normal mode, and the adapter type string decides
 * whether folder rows offer a more button.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.file.FileTypeChecker;
import toast.ToastUtils;

import com.bumptech.glide.Glide;
import com.fenvonix.fastprint.R;
import com.fenvonix.fastprint.bean.response.FolderInfoBean;
import com.fenvonix.fastprint.manager.MyState;
import com.fenvonix.fastprint.manager.UserStatus;

import java.util.List;

public class FileListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final List<FolderInfoBean.DataBean.RecordsBean> records;
    public final Context context;
    /**
     * View type for folder records; every other record gets 102, which onCreateViewHolder sends to
     * the file layout through its else branch.
     */
    public final int folderViewType = 101;
    /**
     * Binding compares this with "cloud_adapter_type" and "my_folder_adapter_type". Any other
     * value shows the folder more button outside checkbox mode but gives it no click handler.
     */
    public final String adapterType;

    /**
     * Null until setListener is called; every forwarding method checks for null, so events before
     * then are dropped.
     */
    public FileActionListener listener;

    /**
     * Defaults to cloud mode, in which folder rows never show the more button, whatever the
     * record's checkbox flag.
     */
    public FileListAdapter(List<FolderInfoBean.DataBean.RecordsBean> records, Context context) {
        this.records = records;
        this.context = context;
        this.adapterType = "cloud_adapter_type";
    }

    public FileListAdapter(List<FolderInfoBean.DataBean.RecordsBean> records, Context context, String adapterType) {
        this.records = records;
        this.context = context;
        this.adapterType = adapterType;
    }

    @Override
    public int getItemViewType(int position) {
        // A record whose folder flag is set gets the folder layout; all others get 102.
        if (records.get(position).getIsFolder()) {
            return folderViewType;
        }
        return 102;
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        //修改文件名,绑定事件等
        if (holder instanceof FolderViewHolder) {
            // A null or empty name leaves whatever text the recycled row showed before.
            String folderName = records.get(position).getFileName();
            if (!TextUtils.isEmpty(folderName)) {
                ((FolderViewHolder) holder).name.setText(folderName);
            }
            ((FolderViewHolder) holder).container.setOnClickListener(view -> onItemClicked(position, holder, view));
            // Cloud type hides the more button and sets no click handler; my-folder type shows it
            // and routes taps to onMoreClicked.
            if (adapterType.equals("cloud_adapter_type")) {
                // 更多按钮不显示
                ((FolderViewHolder) holder).moreButton.setVisibility(View.GONE);
            } else if (adapterType.equals("my_folder_adapter_type")) {
                //展示更多按钮
                ((FolderViewHolder) holder).moreButton.setVisibility(View.VISIBLE);
                ((FolderViewHolder) holder).moreButton.setOnClickListener(view -> onMoreClicked(position, view));
            }
            // Checkbox mode overrides the choice above for every type. Outside it, only non-cloud
            // adapters show the button. Example: a my-folder row whose isCheckboxType() is true
            // ends hidden, though the branch above made it visible.
            if (records.get(position).isCheckboxType()) {
                ((FolderViewHolder) holder).moreButton.setVisibility(View.GONE);
            } else if (!adapterType.equals("cloud_adapter_type")) {
                ((FolderViewHolder) holder).moreButton.setVisibility(View.VISIBLE);
            }
        } else if (holder instanceof FileViewHolder) {
            String fileName = records.get(position).getFileName();
            String filetype = records.get(position).getFileType();
            // Name and icon are set only when both file name and file type are non-empty;
            // otherwise the recycled row keeps its previous name and icon.
            if (!TextUtils.isEmpty(fileName)) {
                if (!TextUtils.isEmpty(filetype)) {
                    ((FileViewHolder) holder).name.setText(fileName);
                    // The icon resource is looked up from the type string and loaded through Glide
                    // into the row's ImageView.
                    int iconId = FileTypeChecker.getIconRes(filetype);
                    Glide.with(context).load(iconId).into(((FileViewHolder) holder).icon);
                }
            }
            ((FileViewHolder) holder).checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                onCheckedChanged(position, buttonView, isChecked);
            });

            ((FileViewHolder) holder).container.setOnClickListener(view -> onFileClicked(position, holder, view));

            ((FileViewHolder) holder).moreButton.setOnClickListener(view -> onActionClicked(position, view));

            // In checkbox mode the checkbox takes the place of the more button; otherwise the more
            // button shows and the checkbox is hidden.
            if (records.get(position).isCheckboxType()) {
                ((FileViewHolder) holder).checkBox.setVisibility(View.VISIBLE);
                ((FileViewHolder) holder).moreButton.setVisibility(View.GONE);
            } else {
                ((FileViewHolder) holder).checkBox.setVisibility(View.GONE);
                ((FileViewHolder) holder).moreButton.setVisibility(View.VISIBLE);
            }
            ((FileViewHolder) holder).checkBox.setChecked(records.get(position).isChecked());
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder = null;
        // 101 inflates the folder layout; any other view type inflates the file layout.
        if (viewType == folderViewType) {
            // attachToRoot is false because RecyclerView adds the row itself; the parent only
            // supplies layout params.
            View v = LayoutInflater.from(context).inflate(R.layout.item_folder, parent, false);
            viewHolder = new FolderViewHolder(v);
        } else {
            View v = LayoutInflater.from(context).inflate(R.layout.item_file, parent, false);
            viewHolder = new FileViewHolder(v);
        }
        return viewHolder;
    }

    /**
     * File-row more button: a logged-out user gets the login toast and the listener is not called;
     * otherwise onMoreClick gets the position.
     */
    private void onActionClicked(int position, View view) {

        if (UserStatus.getInstance().getMyState() == MyState.NOT_LOGGED_IN) {
            ToastUtils.show(context.getString(R.string.need_login));
        } else {
            if (listener != null) {
                listener.onMoreClick(position);
            }

        }
    }

    /**
     * File-row tap: in checkbox mode it toggles the checkbox, which fires onCheckedChanged through
     * the listener set at bind. Otherwise it reports an item click with the whole row view.
     */
    private void onFileClicked(int position, RecyclerView.ViewHolder holder, View view) {

        //处于多选状态
        if (records.get(position).isCheckboxType()) {
            ((FileViewHolder) holder).checkBox.toggle();
        } else {
            if (listener != null) {
                listener.onItemClick(holder.itemView, position);
            }
        }
    }

    /**
     * Stores the new state in the shared record before the login check, so the list keeps the
     * selection even when a logged-out user sees the toast instead of a callback. Example: an
     * unchecked record is ticked, true differs from false, the record becomes checked, then the
     * login branch runs.
     */
    private void onCheckedChanged(int position, CompoundButton buttonView, boolean isChecked) {
        // Binding shows the record's own state: no change to report.
        if (records.get(position).isChecked() == isChecked) return;
        records.get(position).setChecked(isChecked);
        if (UserStatus.getInstance().getMyState() == MyState.NOT_LOGGED_IN) {
            ToastUtils.show(context.getString(R.string.need_login));
        } else {
            if (listener != null) {
                listener.onCheckChange(buttonView, isChecked, position);
            }

        }
    }

    /**
     * Folder-row counterpart of onActionClicked, with the same login check and the same
     * onMoreClick callback.
     */
    private void onMoreClicked(int position, View view) {

        if (UserStatus.getInstance().getMyState() == MyState.NOT_LOGGED_IN) {
            ToastUtils.show(context.getString(R.string.need_login));
        } else {
            if (listener != null) {
                listener.onMoreClick(position);
            }

        }
    }

    /**
     * Folder-row tap: ignored in checkbox mode, since folder rows have no checkbox to toggle;
     * otherwise it reports an item click with the row view.
     */
    private void onItemClicked(int position, RecyclerView.ViewHolder holder, View view) {
        if (records.get(position).isCheckboxType()) {
            //多选模式下不触发打开文件
        } else {
            if (listener != null) {
                listener.onItemClick(holder.itemView, position);
            }
        }

    }

    public void setListener(FileActionListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks from this adapter; each carries the position captured when the row was bound.
     */
    public interface FileActionListener {
        void onItemClick(View view, int position);

        void onCheckChange(CompoundButton buttonView, boolean isChecked, int position);

        void onMoreClick(int position);
    }

    /**
     * Looks up the folder row's three views once at creation, so binding does not repeat
     * findViewById.
     */
    public static class FolderViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public LinearLayout container;
        public ImageView moreButton;

        public FolderViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_folder_name);
            container = itemView.findViewById(R.id.file_container);
            moreButton = itemView.findViewById(R.id.file_more_button);


        }
    }

    /**
     * Looks up the file row's five views once; binding calls methods on every one of them without
     * null checks, so item_file must contain all five ids.
     */
    public static class FileViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView name;
        public ImageView moreButton;
        public LinearLayout container;
        public CheckBox checkBox;

        public FileViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.img_icon);
            name = itemView.findViewById(R.id.tv_file_name);
            moreButton = itemView.findViewById(R.id.file_more_button);
            container = itemView.findViewById(R.id.file_container);
            checkBox = itemView.findViewById(R.id.checkBox_file);

        }
    }
}
