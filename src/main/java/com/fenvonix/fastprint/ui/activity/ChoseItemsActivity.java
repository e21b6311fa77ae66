/*
 * Lets the user pick either a province, from a bundled string array, or a school in a given
 * province, fetched from the server. The choice is sent back as a sticky EventBus event before the
 * activity closes. The intent's type extra selects the mode; school mode also reads a province
 * extra and shows a search box whose text filters the fetched list. items is the single list shown
 * by the adapter, so every load or filter rewrites it in place and then notifies the adapter.
 */
package com.fenvonix.fastprint.ui.activity;

import org.greenrobot.eventbus.EventBus;

import android.annotation.SuppressLint;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvonix.fastprint.R;
import com.fenvonix.fastprint.basic.BaseActivity;
import com.fenvonix.fastprint.bean.constant.API;
import com.fenvonix.fastprint.bean.message.ChoseItemEvent;
import com.fenvonix.fastprint.bean.response.SchoolListBean;
import com.fenvonix.fastprint.manager.TokenManager;
import com.fenvonix.fastprint.widget.toolbar.MyToolbar;
import com.fenvonix.lib_base.gson.GsonHelper;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import app.adapter.StringListAdapter;

import click.ClickDispatcher;

import app.file.ListFilterUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Call;

import listener.ToolbarClickListener;

import toast.ToastUtils;

public class ChoseItemsActivity extends BaseActivity implements StringListAdapter.OnItemClickListener {

    // 省/大学
    public MyToolbar toolbar;                  // 顶部工具栏控件
    public EditText searchInput;               // 搜索输入框
    public LinearLayout filterLayout;          // 过滤布局容器
    /**
     * This stays empty when the intent lacks extras; any value other than province_type is treated
     * as school mode.
     */
    public String type = "";                   // 数据类型（省份/学校）
    public String province;                    // 省份名称
    /**
     * Cleared and refilled in place by each load and filter, after which the adapter is notified.
     */
    public final List<String> items = new ArrayList<>(); // 数据列表
    public StringListAdapter adapter;          // 列表适配器
    /**
     * This stays null in province mode and until a school request succeeds; the search filter
     * always starts from this full list, not from items.
     */
    public SchoolListBean schoolList;          // 学校列表数据

    @Override
    public void initData() {
        // 检查Bundle中是否携带类型参数
        if (getIntent().getExtras() == null) return;
        type = getIntent().getExtras().getString("type");
        if (TextUtils.isEmpty(type)) return;

        String title = "";
        // 判断类型：省份或学校
        if (type.equals("province_type")) {
            filterLayout.setVisibility(View.GONE);
            loadProvinces();
            title = "省份";
        } else {
            province = getIntent().getExtras().getString("province");
            filterLayout.setVisibility(View.VISIBLE);
            loadSchools();
            title = "学校";
        }

        // 设置工具栏标题及返回事件
        toolbar.resetLeftIcon().setTitle(title).setDefaultBarColor()
                .setListener(new ToolbarClickListener() {
                    @Override
                    public void onLeftClick() {
                        finish();
                    }
                });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_chose_items;
    }

    @Override
    public void initViews() {
        // 初始化控件
        toolbar = findViewById(R.id.toolbar);
        searchInput = findViewById(R.id.login_account_et);
        TextView clearSearch = findViewById(R.id.choose_data_clear);
        filterLayout = findViewById(R.id.filter_layout);
        RecyclerView recyclerView = findViewById(R.id.login_recycler);

        // 搜索清空按钮点击事件
        clearSearch.setOnClickListener(v -> clearSearch(v));

        // 初始化适配器
        adapter = new StringListAdapter(items);
        adapter.setOnItemClickListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(ChoseItemsActivity.this));
        recyclerView.setAdapter(adapter);

        // 搜索框文本变化监听
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    // 非空字符串时执行过滤逻辑
                    if (editable.toString().length() > 0) {
                        List<String> targetList = ListFilterUtils.Filter.filter(schoolList.getData(), editable.toString());
                        items.clear();
                        items.addAll(targetList);
                    } else {
                        // 清空过滤结果并重新加载数据
                        items.clear();
                        items.addAll(schoolList.getData());
                    }
                    adapter.notifyDataSetChanged(); // 刷新列表
                } catch (Exception e) {
                    e.printStackTrace(); // 异常处理
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        ClickDispatcher.dispatch(this, view);
    }

    @Override
    public void onItemClick(View view, int position) {
        // 点击列表项时发送事件并关闭页面
        if (type.equals("province_type")) {
            // postSticky keeps the last event of this type stored, so a subscriber that registers
            // after this activity finishes still receives it.
            EventBus.getDefault().postSticky(new ChoseItemEvent("province_type", items.get(position)));
        } else {
            EventBus.getDefault().postSticky(new ChoseItemEvent("school_type", items.get(position)));
        }
        finish(); // 关闭当前Activity
    }

    @Override
    public void onDestroy() {
        OkHttpUtils.getInstance().cancelTag(this); // 取消网络请求
        super.onDestroy();
    }

    // 加载省份数据
    @SuppressLint("NotifyDataSetChanged")
    public final void loadProvinces() {
        items.clear();
        // Province mode works offline: the names come from the provinces array resource, with no
        // request.
        items.addAll(Arrays.asList(getResources().getStringArray(R.array.provinces)));
        adapter.notifyDataSetChanged(); // 刷新列表
    }

    // 加载学校数据
    public final void loadSchools() {
        showLoading(getString(R.string.waiting_txt));
        // The request carries the bearer token and the province extra, and is tagged with this
        // activity so onDestroy can cancel it.
        OkHttpUtils.get().url(API.GET_SCHOOL_LIST).tag(this).addHeader("Authorization", TokenManager.getInstance().getBearerToKen())
                .addParams("province", province).build().execute(new StringCallback() {
            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onResponse(String response, int id) {
                dismissLoading();
                schoolList = GsonHelper.parse(response, SchoolListBean.class);

                // 根据响应码处理不同逻辑
                if (schoolList.getCode() == 0) {
                    // A success with null or empty data leaves the list unchanged, so the screen
                    // shows no schools and no message.
                    if (schoolList.getData() != null && schoolList.getData().size() > 0) {
                        // 加载学校数据并刷新列表
                        items.clear();
                        items.addAll(schoolList.getData());
                        adapter.notifyDataSetChanged();
                    }
                } else if (schoolList.getCode() == 401) {
                    // Code 401 is treated as an expired token and handed to logout.
                    logout(); // 令牌过期，执行登出操作
                } else {
                    ToastUtils.show(schoolList.getMsg());
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                dismissLoading();
                // Network failures show the generic error string, and schoolList keeps its
                // previous value.
                ToastUtils.show(getString(R.string.err_msg));
            }
        });
    }

    // 清空搜索框内容
    private void clearSearch(View view) {
        searchInput.setText("");
    }
}
