/*
 * Renders message records through the BaseQuickAdapter library, which inflates item_message for
 * each row and calls convert with its item. Implementing LoadMoreModule opts into that library's
 * load-more paging. Type 1 messages get the system title and icon, every other type gets the push
 * title and icon, and an unread status shows a red dot.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.fenvonix.fastprint.R;
import com.fenvonix.fastprint.bean.response.MessageListBean;

import app.util.StringUtils;

import java.util.List;

public class MessageListAdapter extends BaseQuickAdapter<MessageListBean.DataBean.RecordsBean, BaseViewHolder> implements LoadMoreModule {

    public final Context context;

    public MessageListAdapter(Context context, List<MessageListBean.DataBean.RecordsBean> data) {
        super(R.layout.item_message, data);
        this.context = context;
    }

    @Override
    public void convert(BaseViewHolder holder, MessageListBean.DataBean.RecordsBean item) {

        // Any type other than 1, including 0 or unknown values, goes to the push-notification
        // branch.
        if (item.getType() == 1) {
            holder.setText(R.id.msg_title, "系统消息")
                    .setText(R.id.msg_time, StringUtils.truncate(item.getCreateTime()))
                    .setText(R.id.msg_content, item.getContent());

            Glide.with(context).load(R.drawable.message_icon).into((ImageView) holder.getView(R.id.msg_icon));
        } else {
            holder.setText(R.id.msg_title, "推送通知")
                    .setText(R.id.msg_time, StringUtils.truncate(item.getCreateTime()))
                    .setText(R.id.msg_content, item.getContent());
            Glide.with(context).load(R.drawable.message_public_icon).into((ImageView) holder.getView(R.id.msg_icon));
        }

        //0为未读
        if (item.getStatus() == 0) {
            // Only status 0 counts as unread; both branches set visibility, so a recycled row
            // never keeps the previous item's dot.
            holder.getView(R.id.msg_red_point).setVisibility(View.VISIBLE);
        } else {
            holder.getView(R.id.msg_red_point).setVisibility(View.GONE);
        }


    }
}
