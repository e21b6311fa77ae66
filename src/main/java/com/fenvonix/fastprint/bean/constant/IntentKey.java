/*
 * Gathers the string keys under which values are stored and looked up, so both sides share one
 * literal. All are compile-time constants, so their values are copied into each class that uses
 * them, and a change means recompiling those classes. Every value is distinct; a new key must not
 * reuse an existing value, or two entries would overwrite each other.
 */
package com.fenvonix.fastprint.bean.constant;

public class IntentKey {
    public final static String WEBVIEW_OPEN_SCANNER = "Webview_open_scanner";
    public final static String STATUS = "status";
    public final static String SEX = "sex";
    public final static String FILE_TYPE = "file_type";
    public final static String FILE_URL = "file_url";

    /**
     * The value "qrcode" does not follow the constant name, so code reading the raw string must
     * use "qrcode".
     */
    public final static String RQ_CODE = "qrcode";

    public final static String COMING = "coming_in";
    public final static String BALANCE = "balance";
    public final static String CITY = "city";
    public final static String REMARK = "remark";
    public final static String ARRAY = "array_list";

    public final static String TIME = "time";
    public final static String BEAN = "object_bean";
    public final static String OTHER = "other";
    public final static String AGE = "age";
    public final static String IS_COLOR = "is_color";
    public final static String START_PAGE = "start_page";
    public final static String END_PAGE = "end_page";
    public final static String FILE_PAGE = "file_page";

    public final static String CODE = "code";
    public final static String TEXT = "text";
    public final static String ADDRESS = "address";
    public final static String AREA = "area";
    public final static String PROVINCE = "province";
    public final static String PHONE = "phone";
    /**
     * Stored under "picture", not "image".
     */
    public final static String IMAGE = "picture";
    public final static String VIDEO = "video";
    public final static String TOKEN = "token";
    public final static String ID = "id";
    public final static String FILE = "file";
    public final static String DESCRIBE = "describe";
    public final static String PATH = "path";
    /**
     * "id_s" differs from ID's "id", so a single id and a list of ids can be stored side by side.
     */
    public final static String IDS = "id_s";
    public final static String FILE_NAME = "file_name";
    public final static String FILE_STORAGE_ID = "file_storage_id";
    public final static String URL = "url";
    public final static String MD5 = "md5";
    public final static String TYPE = "type";
    public final static String INDEX = "index";
    public final static String PAGE_SIZE = "page_size";
    public final static String NAME = "name";
    public final static String ORDER = "order";
    public final static String TITLE = "title";
    /**
     * Four payment-channel keys, each mapped to its own lowercase name.
     */
    public final static String WE_XIN_APPLICATION = "we_xin_application";
    public final static String ALI_PAY = "ali_pay";
    public final static String WECHAT_PAY = "wechat_pay";
    public final static String UNION_PAY = "union_pay";
    public final static String BALANCE_PAY = "balance_pay";
    public final static String PASSWORD = "password";
    public final static String CONSTELLATION = "constellation";
    /**
     * Stored under "long_size", not "size".
     */
    public final static String SIZE = "long_size";
    public final static String AGREE_AGREEMENT = "agree_agreement";
    public final static String AGREE_Location = "agree_location";
    public final static String AGREE_Camera = "agree_camera";
    public final static String AGREE_Ad_Show = "agree_ad_show";
    public final static String PARENT_ID = "parentid";
    public final static String POSITION = "position";
    /**
     * The only upper-case value; lookups are case-sensitive, so "rule_code" would not find it.
     */
    public final static String RULE_CODE = "RULE_CODE";
    public final static String RULE_NAME = "rule_name";
    public final static String AMOUNT = "amount";
    public final static String BINDED = "binded";
    public final static String AFTER_MONEY = "after_money";
    public final static String NUM = "num";
    public final static String COUNT = "count";
    /**
     * Both refresh keys use "code" in their values although their names say record. The setting
     * variant only adds a suffix, so the two stay separate keys.
     */
    public final static String REFRESH_RECORD = "refresh_code";
    public final static String REFRESH_RECORD_SETTING = "refresh_code_setting";
    public final static String VOICE = "voice";
    public final static String VIP = "vip";
}
