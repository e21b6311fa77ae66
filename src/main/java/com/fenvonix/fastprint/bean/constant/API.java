/*
 * Builds every server address the app uses as static strings, all worked out once when the class
 * is initialized. isDebug picks a test or a release pair of bases: BASIC_URL for the business
 * endpoints and BASIC_DOC for the upload endpoints. Each base passes through server(), which lets
 * the fastprint.server system property swap the scheme, host and port while keeping the path. The
 * endpoint constants then append fixed paths to those bases, so the bases must be declared above
 * every constant that uses them. The web page addresses skip the bases and pass their own full
 * URLs through server().
 */
package com.fenvonix.fastprint.bean.constant;

import androidx.annotation.Keep;

/**
 * Keep tells the Android build's code shrinker to leave this class and its members in place and
 * unrenamed, so they are not dropped when they are reached only by name.
 */
@Keep
public class API {

    /**
     * A compile-time constant, so javac copies its value into every class that reads it, and
     * changing it means recompiling those classes. It picks only the two bases below; the WEB_
     * addresses ignore it.
     */
    public static final boolean isDebug = false;

    /**
     * Test pair: both bases sit on port 9880, with the business base one path segment deeper. In
     * both pairs BASIC_DOC plus "/biz" equals BASIC_URL, which is why the upload constants below
     * can append "/biz" or "/doc" to BASIC_DOC to reach either service root.
     */
    private static final String DEBUG_BASIC_URL = "https://test.printservice.example:9880/biz";
    private static final String DEBUG_BASIC_DOC = "https://test.printservice.example:9880";
    private static final String RELEASE_BASIC_URL = "https://app.printservice.example/api/biz";
    private static final String RELEASE_BASIC_DOC = "https://app.printservice.example/api";
    /**
     * Not a compile-time constant because it comes from a method call. Every constant built from
     * it is therefore worked out here, at class initialization, and read from this class at
     * runtime rather than copied into callers. It must stay above its users, because Java
     * initializes static fields in textual order.
     */
    private static final String BASIC_URL = server(isDebug ? DEBUG_BASIC_URL : RELEASE_BASIC_URL);
    private static final String BASIC_DOC = server(isDebug ? DEBUG_BASIC_DOC : RELEASE_BASIC_DOC);

    /**
     * Returns url with its scheme, host and port replaced by the system property fastprint.server
     * (e.g. http://127.0.0.1:8080) when that is set, else url unchanged. Read once, when this class
     * loads.
     */
    private static String server(String url) {
        // Reads a JVM system property. It must be set before anything first touches this class,
        // since every field is worked out during that first initialization.
        String base = System.getProperty("fastprint.server");
        // Null or empty means no override, and the address is returned exactly as given.
        if (base == null || base.isEmpty()) return url;
        int pathStart = url.indexOf('/', url.indexOf("://") + 3);
        return base.replaceAll("/+$", "") + (pathStart < 0 ? "" : url.substring(pathStart));
    }

    /**
     * 响应标识
     */
    public static final String Authorization = "Authorization";
    /**
     * Compile-time int constants, so their values are copied into the classes that use them. 401
     * equals the HTTP Unauthorized status.
     */
    public static final int TOKEN_EXPIRE = 401;
    /**
     * A different value from TOKEN_EXPIRE, so anything treating both as expiry must test each one.
     */
    public static final int RESPONSE_TOKEN_EXPIRE = 222;

    /**
     * web 打开链接
     */
    public static final String WEB_PRINT_TRICK = server("https://app.printservice.example:9889/coupon");

    public static final String WEB_ONLINE_SERVICE = server("https://app.printservice.example:9889/faqs");

    /**
     * With an override the port 9889 is replaced too, so the override must point at whatever
     * serves these page paths as well.
     */
    public static final String WEB_UNSUBSCRIBE = server("https://app.printservice.example:9889/user/delete");

    public static final String WEB_SUGGEST = server("https://app.printservice.example:9889/suggest");
    public static final String WEB_CONSUMPTION_DETAILS = server("https://app.printservice.example:9889/walletLog");
    public static final String WEB_ADDRESS = server("https://app.printservice.example:9889/address");


    /**
     * These share one redirect path and differ only in the type query value. The query string
     * stays intact because it is appended after BASIC_URL has already passed through server().
     */
    public static final String COMPUTER_VIDEO_URL = BASIC_URL + "/app/web/redirect?type=1";
    public static final String COMPUTER_EXCEL_URL = BASIC_URL + "/app/web/redirect?type=103";

    public static final String USER_AGREEMENT = BASIC_URL + "/app/web/redirect?type=201";
    public static final String PRIVACY_AGREEMENT = BASIC_URL + "/app/web/redirect?type=203";
    public static final String TICKET_AGREEMENT = BASIC_URL + "/app/web/redirect?type=202";
    /**
     * 检查文件服务器是否已存在文件
     */
    public static final String CHECK_MD5 = BASIC_DOC + "/doc"
            + "/app/upload/uploadFile/md5";


    /**
     * 上传文件
     */
    public static final String UPLOAD_FILE =
            BASIC_DOC + "/doc" + "/app/upload/uploadFile";
    /**
     * 上传文件，这个只有图片能打印
     */
    public static final String UPLOAD_IMAGE_FILE =
            BASIC_DOC + "/biz" + "/app/upload/image/print";

    /**
     * 上传pdf文件用于打印
     */
    public static final String UPLOAD_PDF_FILE =
            BASIC_DOC + "/biz" + "/app/upload/pdf/print";

    /**
     * 上传已经存在m5的文件到服务器
     */
    public static final String UPLOAD_MD5_FILE =
            BASIC_DOC + "/biz" + "/app/upload/uploadFile/md5";

    /**
     * 获取OSS相关信息，用于OSS上传
     */
    public static final String UPLOAD_OSS_Info =
            BASIC_DOC + "/biz" + "/app/oss/info";
    /**
     * 上传OSS文件
     */
    public static final String UPLOAD_OSS_FILE =
            BASIC_DOC + "/doc" + "/app/upload/pdf/print/oss";

    /**
     * 上传文件，PDF使用
     */
    public static final String UPLOAD_OSS_FILE_PDF =
            BASIC_DOC + "/biz" + "/app/upload/pdf/print/oss";


    /**
     * 发送验证码
     */
    public static final String SEND_VERIFICATION_CODE = BASIC_URL
            + "/app/mobile/code/";

    /**
     * 验证码登陆
     */
    public static final String VERIFICATION_CODE_LOGIN = BASIC_URL
            + "/app/mobile/oauth/code";

    /**
     * 用户oauth认证
     */
    public static final String MOBILE_OAUTH = BASIC_URL
            + "/app/mobile/oauth";

    /**
     * 获取用户信息
     */
    public static final String USER_INFO = BASIC_URL
            + "/app/user/info";

    /**
     * 分页查询-我的消息分页列表
     */
    public static final String MESSAGE_PAGE_LIST = BASIC_URL
            + "/app/userMessage/page";

    /**
     * 查询-消息详情
     */
    public static final String MESSAGE_DETAILS = BASIC_URL
            + "/app/userMessage/info";

    /**
     * 全部已读
     */
    public static final String MESSAGE_ALL_READ = BASIC_URL
            + "/app/userMessage/readAll";

    /**
     * 上传头像
     */
    public static final String UPLOAD_AVATAR = BASIC_URL
            + "/app/upload/image/avatar";
    /**
     * 上传身份证
     */
    public static final String UPLOAD_ID_CARD = BASIC_URL
            + "/app/upload/image/idcard";

    /**
     * 获取设备列表
     */
    public static final String GET_DEVICE_LIST = BASIC_URL
            + "/app/machine/list";

    /**
     * 获取钱包信息
     */
    public static final String GET_WALLET_INFO = BASIC_URL
            + "/app/wallet/info";

    /**
     * 获取钱包规格
     */
    public static final String GET_WALLET_SPACE = BASIC_URL
            + "/app/wallet/specs";

    /**
     * 余额充值
     */
    public static final String GET_WALLET_RECHARGE = BASIC_URL
            + "/app/wallet/recharge";

    /**
     * 交易记录分页列表
     */
    public static final String GET_WALLET_LIST = BASIC_URL
            + "/app/wallet/page";
    /**
     * 订单查询-充值状态查询
     */
    public static final String RECHARGE_STATUS = BASIC_URL
            + "/app/wallet/recharge/status";

    /**
     * 修改用户（昵称、头像、城市 是否公开城市）
     */
    public static final String APP_USER_EDIT = BASIC_URL
            + "/app/user/edit";
    /**
     * 获取用户的红包
     */
    public static final String GET_TICKET_INFO = BASIC_URL
            + "/app/coupon/info";
    /**
     * 领取红包
     */
    public static final String GET_TICKET = BASIC_URL
            + "/app/coupon/acceptCoupon";

    /**
     * 从没使用过【快点打印】领取红包
     */
    public static final String FROM_NO_GET_TICKET = BASIC_URL
            + "/app/coupon/getCouponByEnjoy";
    /**
     * 根据图片识别身份证
     */
    public static final String GET_ID_CARD_BY_IMG = BASIC_URL
            + "/app/user/getidCardByImg";
    /**
     * 分页查询学校列表
     */
    public static final String GET_SCHOOL_LIST = BASIC_URL
            + "/app/user/schools";
    /**
     * 上传学生证
     */
    public static final String UPLOAD_STUDENT_IMG = BASIC_URL
            + "/app/upload/image/student";
    /**
     * 进行学生认证
     */
    public static final String AUTH_EDUCATION = BASIC_URL
            + "/app/user/eduauth";
    /**
     * 获取广场页
     */
    public static final String SQUARE = BASIC_URL
            + "/app/square";
    /**
     * 个人相关模块
     */


    //找印云文件
    public static final String Query_CLOULD_FILE = BASIC_URL
            + "/app/cloudFile/page";
    //从云文件到单次打印info
    public static final String ENJOY_FILE = BASIC_URL
            + "/app/cloudFile/enjoyFile";

    //文件加入到列表中
    public static final String ADD_PRINTS = BASIC_URL
            + "/app/printlog/add/json";
    //获取我的文件夹列表
    public static final String GET_USER_FOLDER = BASIC_URL
            + "/app/userFile/page";
    //创建文件夹
    public static final String CREATE_FOLDER = BASIC_URL
            + "/app/userFile/saveFolder";
    //分页查询视频教程列表
    public static final String VIDEO_URL = BASIC_URL
            + "/app/video";
    /**
     * Extends the VIDEO_URL path with "/list", giving .../app/video/list under BASIC_URL.
     */
    public static final String VIDEO_URL_LIST = BASIC_URL
            + "/app/video/list";
    /**
     * Same /list pattern as above, under /app/course.
     */
    public static final String COURSE_URL_LIST = BASIC_URL
            + "/app/course/list";
    /**
     * Same /list pattern under /app/web, the path prefix that the redirect constants near the top
     * also use.
     */
    public static final String WEB_LIST = BASIC_URL
            + "/app/web/list";

    /**
     * 获取余用户文件
     */
    public static final String GET_USER_FILE = BASIC_URL
            + "/app/userFile/page";
    /**
     * 重命名
     */
    public static final String RENAME_FILE = BASIC_URL
            + "/app/userFile/updateName";
    /**
     * 放入回收站
     */
    public static final String DELETE_FILE = BASIC_URL
            + "/app/userFile/delete";
    /**
     * 从回收站彻底删除
     */
    public static final String REMOVE_FILE = BASIC_URL
            + "/app/userFile/remove";


    /**
     * 获取打印任务列表
     */
    public static final String WAITING_PRINT_LIST = BASIC_URL
            + "/app/printlog/page";

    /**
     * 获取打印规则
     */
    public static final String PRINT_RULE = BASIC_URL
            + "/app/area/regionRules";


    /**
     * 打印设置 去支付
     */
    public static final String PRINT_SETTING_PAY = BASIC_URL
            + "/app/printlog/pay";

    /**
     * 打印单条
     */
    public static final String BEGIN_PRINT = BASIC_URL
            + "/app/printlog/print";

    /**
     * 打印多条
     */
    public static final String BEGIN_PRINT_LIST = BASIC_URL
            + "/app/printlog/print/logs";
    /**
     * 多条打印前 判断是否还为打印状态
     */
    public static final String BEGIN_PRINT_Check = BASIC_URL
            + "/app/printlog/print/check";

    /**
     * 删除打印任务
     */
    public static final String DELETE_PRINT = BASIC_URL
            + "/app/printlog/delete";

    /**
     * 云文件分享到单次打印 与上面的ENJOY_FILE相同
     */
    public static final String SHARE_FILE_TO_CLOUD = BASIC_URL
            + "/app/cloudFile/enjoyFile";

    /**
     * 打印分享内容 保存到我的文件夹
     */
    public static final String PRINT_FILE_ADD_TO_MY_FOLDER = BASIC_URL
            + "/app/userFile/savelogFile";

    /**
     * 合并支付
     */
    public static final String ARRAY_MERGE_PAY = BASIC_URL
            + "/app/printlog/pay/logs";

    /**
     * 分页查询已打印的任务记录
     */
    public static final String PRINTED_LIST = BASIC_URL
            + "/app/printlog/page/printed";

    /**
     * 再次打印
     */
    public static final String PRINT_AGAIN = BASIC_URL
            + "/app/printlog/addAgainPrintLog";

    /**
     * 保存用户报告的打印问题
     */
    public static final String SUBMIT_PROBLEM = BASIC_URL
            + "/app/printlog/addFailure";

    /**
     * 批量删除已打印 的任务
     */
    public static final String DELETE_PRINTED_LIST = BASIC_URL
            + "/app/printlog/delete/logs";
    /**
     * 修改手机号
     */
    public static final String BIND_NEW_PHONE = BASIC_URL
            + "/app/user/bindingMobile";
    /**
     * 手机版本
     */
    public static final String CHECK_VERSION = BASIC_URL
            + "/version/app";

    /**
     * 统一下单
     */
    public static final String WALLET_ORDER_INFO = BASIC_URL
            + "/app/wallet/orderInfo";

    /**
     * 第三方支付结果查询
     */
    public static final String THIRD_PAY_RESULT_QUERY = BASIC_URL
            + "/app/printlog/pay/status";
    /**
     * 刷新Token
     */
    public static final String REFRESH_TOKEN = BASIC_URL
            + "/auth/mobile/refresh";
    /**
     * 转账使用的搜索
     */
    public static final String USER_SEARCH = BASIC_URL
            + "/app/user/search";
    /**
     * 钱包转账
     */
    public static final String WALLET_TRANSFER = BASIC_URL
            + "/app/wallet/transfer";

    /**
     * 钱包转账记录
     */
    public static final String TRANS_RECORD = BASIC_URL
            + "/app/wallet/transfer/page";

    /**
     * 获取当前所在定位地址信息
     */
    public static final String GET_AREA_Info = BASIC_URL
            + "/app/area/info";

    /**
     * 获取上次最近选择的打印机信息 采用地址和打印机id
     */
    public static final String GET_AREA_Last = BASIC_URL
            + "/app/area/last";

    /**
     * 获取选择打印机信息
     */
    public static final String GET_AREA_Code = BASIC_URL
            + "/app/area/find";

    /**
     * 上传截图，常用在反馈问题上
     */
    public static final String IMAGE_REPORT = BASIC_URL
            + "/app/upload/image/report";

    /**
     * 获取截图后，进行图片上传反馈服务器
     */
    public static final String REPORT_ERROR = BASIC_URL
            + "/app/printlog/addFailure";

    /**
     * 获取截图后，进行图片上传反馈服务器,点击取消传入的问题
     */
    public static final String CANCEL_REPORT = BASIC_URL
            + "/app/printlog/failure/cancel";

}
