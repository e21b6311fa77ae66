/*
 * Collects a phone number, checks it locally and looks up the matching user before moving on to
 * the transfer screen. The balance arrives in the amount extra and is passed unchanged to
 * TransBalanceActivity2, along with the found user's id, nickname, picture and mobile. The
 * toolbar's right text opens the transfer records. Network and parse failures offer a retry that
 * repeats the same search, shown through the HintLayout this activity supplies for HintView.
 */
package com.fenvonix.fastprint.ui.activity

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.EditText
import androidx.appcompat.widget.AppCompatButton
import app.util.PhoneValidator
import com.fenvonix.fastprint.R
import com.fenvonix.fastprint.basic.BaseActivity
import com.fenvonix.fastprint.bean.constant.API
import com.fenvonix.fastprint.bean.response.UserSearchBean
import com.fenvonix.fastprint.manager.TokenManager
import com.fenvonix.fastprint.manager.UserInfoManager
import com.fenvonix.fastprint.widget.toolbar.MyToolbar
import com.fenvonix.lib_base.gson.GsonHelper
import com.fenvonix.lib_base.status.HintLayout
import com.zhy.http.okhttp.OkHttpUtils
import com.zhy.http.okhttp.callback.StringCallback
import hint.HintView
import com.hjq.toast.Toaster
import okhttp3.Call
import listener.ToolbarClickListener

class TransBalanceActivity : BaseActivity(), HintView {

    /**
     * Filled in initViews from the amount extra and only forwarded, never changed here.
     */
    private var balance = 0.0

    override fun initViews() {
        findViewById<MyToolbar>(R.id.mToolbar)!!
            .resetLeftIcon()
            .setTitle("转让给他人")
            .setRightText("转让记录")
            .setDefaultBarColor()
            .setListener(object : ToolbarClickListener() {
                override fun onLeftClick() {
                    super.onLeftClick()
                    finish()
                }
                override fun onRightClick() {
                    super.onRightClick()
                    openActivity(TransRecordActivity::class.java)
                }
            })

        // Defaults to 0.0 when there are no extras, and getDouble also gives 0.0 when the key is
        // missing.
        balance = intent.extras?.getDouble("amount") ?: 0.0
        findViewById<AppCompatButton>(R.id.mBtnTransBalance)!!.setOnClickListener {
            val account = findViewById<EditText>(R.id.mEtAccount)!!.text.toString()
            // The checks run in order: empty, then format, then the user's own number. Each one
            // stops the click with its own toast, and only a number passing all three is searched.
            if (account.isEmpty()) {
                Toaster.show("请输入手机号！")
                return@setOnClickListener
            }
            val isValid = PhoneValidator.isValidPhone(account)
            if (!isValid) {
                Toaster.show("请输入正确的手机号！")
                return@setOnClickListener
            }
            if (account == UserInfoManager.getInstance().mobile) {
                Toaster.show("余额不能转让给本人！")
                return@setOnClickListener
            }

            searchUser(account)
        }
    }


    override fun getLayoutId(): Int = R.layout.activity_trans_balance

    override fun initData() { }

    /**
     * Posts the phone number with the bearer token. A zero code opens the next screen, and any
     * other code only shows msg.
     */
    private fun searchUser(account: String) {
        showLoading(getString(R.string.loading))
        OkHttpUtils.post().url(API.USER_SEARCH)
            .addHeader("Authorization", TokenManager.getInstance().bearerToKen)
            .addParams("phone", account)
            .build()
            .execute(object : StringCallback() {
                override fun onError(call: Call, e: Exception, id: Int) {
                    dismissLoading()
                    Toaster.show(getString(R.string.network_error))
                    // The retry action captures the same account, so retrying repeats the
                    // identical search.
                    showRetry(View.OnClickListener { searchUser(account) })
                }

                override fun onResponse(response: String, id: Int) {
                    try {
                        dismissLoading()
                        val bean = GsonHelper.parse(response, UserSearchBean::class.java)
                        if (bean.code == 0) {
                            val uuid = bean.data.uuid
                            openActivityWithBundle(TransBalanceActivity2::class.java, Bundle().apply {
                                putInt("id", uuid)
                                putString("name", bean.data.nickname)
                                putString("picture", bean.data.userImg)
                                putString("phone", bean.data.mobile)
                                Log.d("test","当前持有K币：" + balance)
                                putDouble("amount", balance)
                            })
                        }
                        else {
                            Toaster.show(bean.msg)
                        }
                    }
                    catch (e: Exception) {
                        e.printStackTrace()
                        showRetry { searchUser(account) }
                    }
                }
            })
    }

    /**
     * The non-null assertion means the layout must contain mHintLayout, or this call throws.
     */
    override fun getHintLayout(): HintLayout = findViewById(R.id.mHintLayout)!!

    /**
     * The qualified super call picks BaseActivity's implementation for both loading methods.
     */
    override fun showLoading() = super<BaseActivity>.showLoading()

    override fun hideLoading() = super<BaseActivity>.hideLoading()

}
