/*
 * Lets the user transfer part of their K-coin balance to another user. initViews reads the target
 * user and the current balance from the launching intent's extras and fills the header views. It
 * also wires the confirm button, which checks the typed amount against the balance before calling
 * transfer. transfer posts the amount and target id with the bearer token. On success it shows a
 * tip dialog and opens WalletActivity a second later, a 401 logs out, and any other code toasts
 * the server message.
 */
package com.fenvonix.fastprint.ui.activity

import android.text.TextUtils

import com.bumptech.glide.Glide
import com.fenvonix.fastprint.R
import com.fenvonix.fastprint.basic.BaseActivity
import com.fenvonix.fastprint.bean.constant.API
import com.fenvonix.fastprint.bean.response.BaseStringBean
import com.fenvonix.fastprint.manager.TokenManager
import com.fenvonix.lib_base.gson.GsonHelper
import com.zhy.http.okhttp.OkHttpUtils
import com.zhy.http.okhttp.callback.StringCallback

import app.file.DecimalInputFilter

import dialog.DialogHelper

import toast.ToastUtils

import kotlinx.android.synthetic.main.activity_trans_balance2.*

import okhttp3.Call

import listener.ToolbarClickListener

import java.math.BigDecimal

class TransBalanceActivity2 : BaseActivity() {

    /**
     * Filled from the "id" extra and sent as targetId; it stays null only when the intent carries
     * no extras.
     */
    private var targetUserId: Int? = null
    private var picture: String? = null
    private var phone: String? = null
    private var name: String? = null
    /**
     * Balance passed in as "amount"; both the fill-all shortcut and the confirm check work from
     * it.
     */
    private var balance: Double = 0.0

    override fun getLayoutId(): Int = R.layout.activity_trans_balance2

    override fun initViews() {
        mToolbar.resetLeftIcon()
            .setTitle("转让给他人")
            .setDefaultBarColor()
            .setListener(object : ToolbarClickListener() {
                override fun onLeftClick() {
                    super.onLeftClick()
                    finish()
                }
            })
        mEtCount.filters = arrayOf(DecimalInputFilter())
        // Bundle.getInt returns 0 for a missing key, so a bundle without "id" yields 0 rather than
        // null.
        targetUserId = intent.extras?.getInt("id")
        picture = intent.extras?.getString("picture")
        phone = intent.extras?.getString("phone")
        name = intent.extras?.getString("name")
        balance = intent.extras?.getDouble("amount") ?: 0.0
        // Without a picture extra the app's guide image is shown instead.
        Glide.with(this)
            .load(picture ?: R.mipmap.app_guide1)
            .into(mImgAvatar)
        mTvName.text = if (TextUtils.isEmpty(name)) {
            "未设置"
        } else {
            name
        }
        mTvNumber.text = phone
        val text = "当前持有K币：" + balance + " 个"
        mTvCurrentBalance.text = text
        mTvAllBalance.setOnClickListener {
            // toLong drops the fraction, so a balance of 12.7 fills in "12", which then passes the
            // whole-number check on confirm.
            mEtCount.setText(balance.toLong().toString())
        }
        mBtnConfirm.setOnClickListener {
            // Built from the Double's string form, so 10.0 becomes exactly 10.0 rather than a
            // binary approximation.
            val currentBalance = BigDecimal(balance.toString())
            val enteredAmount = mEtCount.text.toString()
            if (enteredAmount.isEmpty()) {
                ToastUtils.showToast("请输入转让金额！")
                return@setOnClickListener
            }
            // amounts with a decimal point are not submitted
            if (enteredAmount.contains(".")) {
                return@setOnClickListener
            }
            val transferAmount = BigDecimal(mEtCount.text.toString())
            // compareTo returns 1 only when the amount is larger, so an equal amount is allowed.
            // With a balance of 10.0, "10" goes to transfer while "11" shows the not-enough toast.
            if (transferAmount.compareTo(currentBalance) != 1) {
                transfer(transferAmount)
            } else {
                ToastUtils.showToast("当前K币不足！")
            }
        }
    }

    private fun transfer(transferAmount: BigDecimal) {
        // The loading indicator stays up until onResponse or onError dismisses it.
        showLoading(resources.getString(R.string.being_requested))
        OkHttpUtils.post()
            .url(API.WALLET_TRANSFER)
            .addHeader("Authorization", TokenManager.getInstance().bearerToKen)
            .addParams("money", transferAmount.toString())
            .addParams("targetId", targetUserId.toString())
            .build()
            .execute(object : StringCallback() {
                override fun onResponse(response: String?, id: Int) {
                    dismissLoading()
                    try {
                        val baseStrBean: BaseStringBean = GsonHelper.parse(response, BaseStringBean::class.java)
                        when (baseStrBean.code) {
                            0 -> {
                                DialogHelper.DialogBuilder(this@TransBalanceActivity2)
                                    .setIcon(DialogHelper.TipIcon)
                                    .setCancelable(false)
                                    .setMessage("转让成功")
                                    .show()
                                postDelayed({
                                    // The delayed task can run after the user has left, so
                                    // navigation only happens while this activity is still alive.
                                    if (!isFinishing && !isDestroyed) {
                                        startActivityAnimated(WalletActivity::class.java)
                                    }
                                }, 1000L)
                            }
                            // A 401 code is treated as an expired session.
                            401 -> {
                                logout()
                            }
                            else -> {
                                ToastUtils.showToast(baseStrBean.msg)
                            }
                        }
                    } catch (e: java.lang.Exception) {
                        // A body that fails to parse is only logged; loading was already dismissed
                        // above.
                        e.printStackTrace()
                    }
                }

                override fun onError(
                    call: Call?,
                    e: java.lang.Exception?,
                    id: Int
                ) {
                    dismissLoading()
                    // Nothing clears the entered amount here, so the user can retry with the same
                    // input.
                    ToastUtils.showToast(resources.getString(R.string.check_network))
                }
            })
    }

    override fun initData() {
    }
}
