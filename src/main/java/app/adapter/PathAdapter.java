/*
 * Renders a list of path segments, one text view per folder record, and reports which segment was
 * tapped by its position.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvonix.fastprint.R;
import com.fenvonix.fastprint.bean.response.FolderInfoBean;

import java.util.List;

/**
 * 文件路径适配器
 */
public class PathAdapter extends RecyclerView.Adapter<PathAdapter.PathViewHolder> {

    /**
     * Held by reference; the caller's list is read on every bind and count.
     */
    public final List<FolderInfoBean.DataBean.RecordsBean> records;
    public final Context context;
    public OnPathClickListener listener;

    public PathAdapter(List<FolderInfoBean.DataBean.RecordsBean> records, Context context) {
        this.records = records;
        this.context = context;
    }

    @Override
    public PathViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_folder_path, parent, false);
        return new PathViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PathViewHolder holder, final int position) {
        FolderInfoBean.DataBean.RecordsBean bean = records.get(position);
        // Only a segment named exactly 我的收藏 is shown without a prefix; any other name, such as
        // Docs, is shown as " / Docs".
        if (bean.getFileName().equals("我的收藏")){
            holder.pathText.setText(bean.getFileName());
        }else{
            holder.pathText.setText(" / " + bean.getFileName());
        }

        // 设置单击事件
        holder.pathText.setOnClickListener(v -> {
            if (listener != null) {
                listener.onPathClick(position);
            }
        });
    }
    @Override
    public int getItemCount() {
        return records.size();
    }

    public void setListener(OnPathClickListener listener) {
        this.listener = listener;
    }
    /**
     * Receives the adapter position of the tapped segment.
     */
    public interface OnPathClickListener {
        void onPathClick(int position);
    }
    public class PathViewHolder extends RecyclerView.ViewHolder {

        public TextView pathText;

        public PathViewHolder(View itemView) {
            super(itemView);
            pathText = itemView.findViewById(R.id.tv_path);
        }
    }
}
