/*
 * Shows a square page made of an image banner and a three-column grid of entries, both filled from
 * one authorized GET request keyed by the device's region. loadSquare sends the request, and its
 * callback refills bannerList and squareList in place; the banner adapter and SquareListAdapter
 * read those lists by position. onResume compares the current region with areaId to decide whether
 * to load again. Tapping a banner or grid entry opens a web page with a bundle whose extras depend
 * on the entry's type. Requests are tagged with the fragment so onDestroy can cancel them.
 */
package app.folder;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapter.SquareListAdapter;

import com.bumptech.glide.Glide;
import com.fenvonix.fastprint.R;
import com.fenvonix.fastprint.basic.BaseFragment;
import com.fenvonix.fastprint.bean.constant.API;
import com.fenvonix.fastprint.bean.response.SquareBean;
import com.fenvonix.fastprint.manager.DeviceInfoManager;
import com.fenvonix.fastprint.manager.TokenManager;
import com.fenvonix.fastprint.manager.UserInfoManager;
import com.fenvonix.fastprint.ui.activity.CommonWebViewActivity;
import com.fenvonix.fastprint.ui.activity.MainActivity;
import com.fenvonix.lib_base.gson.GsonHelper;
import com.youth.banner.Banner;
import com.youth.banner.adapter.BannerImageAdapter;
import com.youth.banner.holder.BannerImageHolder;
import com.youth.banner.indicator.CircleIndicator;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import toast.ToastUtils;
import okhttp3.Call;

public class SquareFragment extends BaseFragment<MainActivity>
{
    /**
     * Its spinner is stopped in both the error and the success callback, so every load turns it
     * off however it ends.
     */
    public SwipeRefreshLayout refreshLayout;
    public Banner bannerView;
    /**
     * Passed to the banner adapter in setupBanner; onBannerClick reads entries from it by the
     * clicked position.
     */
    public final List<SquareBean.DataBean.BannerBean> bannerList = new ArrayList<SquareBean.DataBean.BannerBean>();
    public SquareListAdapter squareAdapter;
    /**
     * Handed to SquareListAdapter in initView, and onSquareItemClick reads it by position, so it
     * is only cleared and refilled in place.
     */
    public final List<SquareBean.DataBean.ListBean> squareList = new ArrayList<>();
    /**
     * Region id the current data was requested for. Null means no region has been recorded yet,
     * and onResume stores "" when it loads without a known region.
     */
    public String areaId = null;
    
    public final void loadSquare() {
        String regionId;
        // The region is read from the device info singleton on every call. When the area or its id
        // is missing, regionId stays null and areaId keeps its old value.
        if (DeviceInfoManager.getInstance().getAreaInfoBean() != null && DeviceInfoManager.getInstance().getAreaInfoBean().getId() != null) {
            regionId = DeviceInfoManager.getInstance().getAreaInfoBean().getId() + "";
        }
        else {
            regionId = null;
        }
        if (regionId != null) {
            this.areaId = regionId;
        }
        // Tagged with this fragment so that cancelTag in onDestroy can drop the request.
        OkHttpUtils.get().url(API.SQUARE).tag(this).addHeader("Authorization", TokenManager.getInstance().getBearerToKen()).addParams("regionId", regionId).build().execute(new StringCallback() {
            public void onError(final Call call, final Exception ex, final int id) {
                try {
                    refreshLayout.setRefreshing(false);
                    // getString needs the fragment to be attached; if it throws, the catch
                    // swallows it and prints the network exception instead.
                    ToastUtils.show(getString(R.string.net_error_tip));
                }
                catch (Exception innerEx) {
                    ex.printStackTrace();
                }
            }
            
            @SuppressLint("NotifyDataSetChanged")
            public void onResponse(final String response, final int id) {
                try {
                    refreshLayout.setRefreshing(false);
                    // A parse failure or a missing data object ends in the catch below and leaves
                    // both lists as they were.
                    final SquareBean squareBean = GsonHelper.parse(response, SquareBean.class);
                    if (squareBean.getCode() == 0) {
                        // A missing or empty banner list keeps the previous banners on screen;
                        // only a non-empty one replaces them and rebuilds the adapter.
                        if (squareBean.getData().getBanner() != null && squareBean.getData().getBanner().size() > 0) {
                            bannerList.clear();
                            bannerList.addAll(squareBean.getData().getBanner());
                            setupBanner();
                        }
                        // Unlike the banner, an empty list does clear the grid; only a null list
                        // keeps the old entries.
                        if (squareBean.getData().getList() != null) {
                            squareList.clear();
                            squareList.addAll(squareBean.getData().getList());
                            squareAdapter.notifyDataSetChanged();
                        }
                    }
                    else if (squareBean.getCode() == 401) {
                        logout();
                    }
                    else {
                        ToastUtils.show(squareBean.getMsg());
                    }
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }
    
    @SuppressLint("AutoDispose")
    public final void onRefresh() {
        Log.d("location", "-----------1 :");
        this.loadSquare();
    }
    
    /**
     * position indexes squareList, so it must come from the adapter bound to that list.
     */
    private void onSquareItemClick(final View view, final int position) {
        final Bundle bundle = new Bundle();
        final String homePage = this.squareList.get(position).getHomePage();
        final String type = this.squareList.get(position).getType();
        // Entries without a home page do nothing on tap. Type "1" passes both the access token and
        // the phone number to the page, type "2" passes only the phone, and any other type passes
        // just the url and the type.
        if (!TextUtils.isEmpty(homePage)) {
            bundle.putString("url", homePage);
            if (type.equals("1")) {
                bundle.putString("token", TokenManager.getInstance().getAccessToken());
                bundle.putString("phone", UserInfoManager.getInstance().getMobile());
            }
            else if (type.equals("2")) {
                bundle.putString("phone", UserInfoManager.getInstance().getMobile());
            }
            bundle.putString("type", type);
            this.openActivityWithExtras(CommonWebViewActivity.class, bundle);
        }
    }
    
    /**
     * Opens a fixed payment page in the common web view, with no token or phone extras.
     */
    private void onPayClick(final View view) {
        final Bundle bundle = new Bundle();
        bundle.putString("url", "http://school.example/pay/pay/index.html");
        this.openActivityWithExtras(CommonWebViewActivity.class, bundle);
    }
    
    /**
     * Builds a new adapter over bannerList each time a non-empty banner set arrives, and ties the
     * banner's lifecycle to this fragment.
     */
    public final void setupBanner() {
        this.bannerView.setAdapter(new BannerImageAdapter<SquareBean.DataBean.BannerBean>(this.bannerList) {
            // Follows the same extras rule as onSquareItemClick: an empty url ignores the tap,
            // type "1" adds token and phone, and type "2" adds only the phone.
            private void onBannerClick(final int position, final View view) {
                final Bundle bundle = new Bundle();
                final String url = bannerList.get(position).getUrl();
                if (!TextUtils.isEmpty(url)) {
                    bundle.putString("url", url);
                    final String type = bannerList.get(position).getType();
                    if (type.equals("1")) {
                        bundle.putString("token", TokenManager.getInstance().getAccessToken());
                        bundle.putString("phone", UserInfoManager.getInstance().getMobile());
                    }
                    else if (type.equals("2")) {
                        bundle.putString("phone", UserInfoManager.getInstance().getMobile());
                    }
                    bundle.putString("type", type);
                    SquareFragment.this.openActivityWithExtras(CommonWebViewActivity.class, bundle);
                }
            }

            @Override
            public void onBindView(final BannerImageHolder bannerImageHolder, final SquareBean.DataBean.BannerBean bannerBean, final int position, final int size) {
                Glide.with(bannerImageHolder.itemView).load(bannerBean.getImg()).into(bannerImageHolder.imageView);
                // The listener is set again on every bind, so a click uses the position of the
                // banner item now shown.
                bannerImageHolder.imageView.setOnClickListener(view -> onBannerClick(position, view));
            }
        }).addBannerLifecycleObserver(SquareFragment.this).setIndicator(new CircleIndicator(this.getContext()));
    }
    
    @Override
    public int getLayoutId() {
        return R.layout.fragment_square;
    }
    
    @Override
    public void initData() {
        this.onRefresh();
    }
    
    @Override
    public void initView() {
        this.bannerView = this.findViewById(R.id.banner_view);
        final RecyclerView recyclerView = this.findViewById(R.id.recycler_view);
        (this.refreshLayout = this.findViewById(R.id.refresh_layout)).setColorSchemeResources(R.color.colorAccent);
        this.refreshLayout.post(() -> this.startRefreshing());
        this.refreshLayout.setOnRefreshListener(() -> this.onRefresh());
        this.squareAdapter = new SquareListAdapter(this.getContext(), this.squareList);
        recyclerView.setLayoutManager(new GridLayoutManager(this.getContext(), 3));
        recyclerView.setAdapter(this.squareAdapter);
        this.squareAdapter.setListener((v, position) -> onSquareItemClick(v, position));
        this.findViewById(R.id.fm_square_top_layout).setOnClickListener(v -> onPayClick(v));
    }
    
    @Override
    public void onDestroy() {
        // Cancels any pending square request so its callback does not touch views after the
        // fragment is destroyed.
        OkHttpUtils.getInstance().cancelTag(this);
        super.onDestroy();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        String regionId;
        if (DeviceInfoManager.getInstance().getAreaInfoBean() != null && DeviceInfoManager.getInstance().getAreaInfoBean().getId() != null) {
            regionId = DeviceInfoManager.getInstance().getAreaInfoBean().getId() + "";
        }
        else {
            regionId = null;
        }
        final String lastAreaId = this.areaId;
        // On the first resume, areaId becomes the current region when one is known and non-empty,
        // otherwise "", and data is loaded. For example, with no area info, areaId is set to ""
        // and one load runs.
        if (lastAreaId == null) {
            this.areaId = "";
            if (regionId != null && !"".equals(regionId)) {
                this.areaId = regionId;
            }
            this.loadSquare();
        }
        else if (regionId != null && !lastAreaId.equals(regionId)) {
            this.areaId = regionId;
            this.loadSquare();
        }
    }
    
    /**
     * Fetches again for outside callers without turning the refresh spinner on.
     */
    public void reload() {
        this.loadSquare();
    }
    
    private void startRefreshing() {
        this.refreshLayout.setRefreshing(true);
    }
}
