/*
 * Watches responses on an OkHttp chain and, when a non-file request comes back with status 222,
 * renews the access token and resends the request. The request always goes out first, and only its
 * answer decides whether to refresh. A lock plus a second header check lets one thread refresh
 * while threads that waited see the new token and go straight to the resend. The refresh posts the
 * stored refresh token on a separate client, stores the returned tokens through TokenManager and
 * swallows any failure, so the caller then gets the original 222 response.
 */
package com.fenvonix.fastprint.manager.token

import android.text.TextUtils
import android.util.Log
import com.google.gson.Gson
import com.fenvonix.fastprint.bean.constant.API
import com.fenvonix.fastprint.bean.response.VerificationLoginBean
import com.fenvonix.fastprint.manager.TokenManager
import app.util.Logger
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

class RefreshTokenInterceptor : Interceptor {

    companion object {
        /**
         * The constant TAG.
         */
        private const val TAG: String = "refresh_token"
    }

    /**
     * Shared by every call through this instance, so at most one refresh runs at a time.
     */
    private val lock = Any()

    interface RefreshTokenCallBack {
        fun onFail(response: Response): Response?

        fun onSuccess()
    }

    /**
     * Exact URLs kept out of refresh handling, besides any URL containing the sse phone check.
     */
    private val fileRequestUrls = ArrayList<String>()

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {

        val request = chain.request()
        val response = chain.proceed(request)
        try {
            val url = request.url.toString()

            Log.d(TAG, "拦截url=$url")
            // An empty URL counts as a normal request; file transfers and the sse phone check get
            // their response back untouched.
            if (TextUtils.isEmpty(url) || !isFileRequest(url)) {
                //非上传/下载文件类的请求

                if (response.code == 222) {
                    //用户未登录不需要发起刷新请求

                    if (!TextUtils.isEmpty(TokenManager.getInstance().getBearerToKen()) && TokenManager.getInstance().getBearerToKen() == request.header("Authorization")) {

                        synchronized(lock) {
                            // Checked again under the lock: if another thread already refreshed,
                            // the stored token no longer matches this request's header and no
                            // second refresh is made.
                            if (!TextUtils.isEmpty(TokenManager.getInstance().getBearerToKen()) && TokenManager.getInstance().getBearerToKen() == request.header("Authorization")) {
                                refreshToken(object : RefreshTokenCallBack {
                                    override fun onFail(response: Response): Response? {
                                        Logger.debug(TAG, "refresh token fail-------")
                                        return response
                                    }

                                    override fun onSuccess() {
                                        Logger.debug(TAG, "refresh token success and retry request------")
                                    }


                                })
                            }


                        }
                    }
                    // Reached after a successful refresh, since the stored token now differs from
                    // the header, or when the request carried an older token or none; e.g. header
                    // "Bearer a" with stored "Bearer b" resends with "Bearer b". If the refresh
                    // failed the token is unchanged and the 222 response falls through.
                    if (!TextUtils.isEmpty(TokenManager.getInstance().getBearerToKen()) && TokenManager.getInstance().getBearerToKen() != request.header("Authorization")) {
                        //之前请求并没有携带token
                        val tokenRefreshRequest: Request = request.newBuilder().header("Authorization", TokenManager.getInstance().getBearerToKen()).build()
                        // OkHttp refuses a second request while the first answer is still open
                        response.close()
                        return chain.proceed(tokenRefreshRequest)
                    }


                }

                Logger.debug(TAG, "token is effective------")
            } else {
                Log.d(TAG, "是上传或者下载文件，不处理=$url")
            }
        } catch (e: Exception) {
            // Any exception here is logged and the original response is still returned.
            Log.e(TAG, "网络异常时会触发crash")
        }


        return response
    }


    /**
     * Is file request boolean.
     *
     * @param url the url
     * @return the boolean
     */
    private fun isFileRequest(url: String): Boolean {
        return fileRequestUrls.contains(url) || url.contains("sse/check?phone=")
    }


    /**
     * Refresh token.
     *
     * @param back the back
     */
    private fun refreshToken(back: RefreshTokenCallBack) {
        // Builds its own fresh client, so the refresh call does not pass through this interceptor;
        // an empty refresh token, a network error or an unparsable body all end in the catch
        // below, leaving the stored tokens as they were.
        try {
            val refreshToken = TokenManager.getInstance().getRefreshToken()
            if (TextUtils.isEmpty(refreshToken)) {
                throw RefreshTokenFailException("refreshToken is empty,please first login")
            }

            val formBody: FormBody = FormBody.Builder().add("refreshToken", refreshToken).build()
            val url: String = API.REFRESH_TOKEN
            val request: Request = Request.Builder().url(url).post(formBody).build()

            val okHttpClient: OkHttpClient = OkHttpClient.Builder().build()
            val response: Response = okHttpClient.newCall(request).execute()

            val result: String? = response.body?.string()
            val verificationLoginBean: VerificationLoginBean = Gson().fromJson(result, VerificationLoginBean::class.java)

            // Code 0 stores the token type, access token and refresh token; 222 and every other
            // code only report failure to the callback.
            when (verificationLoginBean.getCode()) {
                0 -> {
                    TokenManager.getInstance().update(
                        verificationLoginBean.getData().getToken_type(),
                        verificationLoginBean.getData().getAccess_token(),
                        verificationLoginBean.getData().getRefresh_token()
                    )
                    back.onSuccess()
                }

                222 -> {
                    Logger.error(TAG, "token be overdue,go to login！")
                    back.onFail(response)
                }

                else -> {
                    response.newBuilder().code(401).build()
                    back.onFail(response)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
