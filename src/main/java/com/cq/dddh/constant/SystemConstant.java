/*
 * Holds the app's configuration strings and fixed codes. The base server addresses come from JVM
 * system properties, with built-in defaults, and can be reassigned. The nested URL interface joins
 * those bases with paths to give one full address per endpoint. It computes these strings once,
 * when URL is first initialized. The other members are compile-time constants: share text, map and
 * search codes, choice arrays for vehicles, goods and units, district and town names, and city IDs
 * and names.
 */
package com.cq.dddh.constant;

public class SystemConstant
{
    public static final String IFLYTEK_APPID = "YOUR_IFLYTEK_APPID";

    /**
     * Non-final and read from the system property dddh.http_web at class initialization, with the
     * default used when the property is unset; unlike the final constants, which javac inlines
     * into callers, other code can reassign it.
     */
    public static String HTTP_WEB_TRUE = System.getProperty("dddh.http_web", "http://203.0.113.10:8088/APP/");

    /**
     * Takes the value HTTP_WEB_TRUE holds at class initialization; assigning HTTP_WEB later leaves
     * HTTP_WEB_TRUE unchanged, so the original address stays readable.
     */
    public static String HTTP_WEB = HTTP_WEB_TRUE;

    /**
     * Full address of the config document, read from dddh.http_config; it is not the same value as
     * URL.HTTP_CONFIG, which is built from HTTP_HEAD.
     */
    public static String HTTP_CONFIG = System.getProperty("dddh.http_config", "http://203.0.113.10:8088/APP/doc/Dispatch.json");
    /**
     * Base for all but two URL entries, read from dddh.http_head; the default ends in a slash, so
     * each endpoint name is appended without one.
     */
    public static String HTTP_HEAD = System.getProperty("dddh.http_head", "http://www.logistics.example/");

    // 分享信息
    public static final String SEND_MESSAGE = "邀请你加入示例物流同城配送平台，android版：http://www.logistics.example/download/app.apk \n"
            + "iphone版：https://itunes.apple.com/us/app/example-app/id1000000000?l=zh&ls=1&mt=8";

    public static final String DOWNLOAD_APP = "http://www.logistics.example/download/downloadapp.html";

     /* 地图的跳转搜索类型 */
    public static final int CAR_MAP = 4001;
    /**
     * COMPANY_MAP through ADDRESS_MAP continue CAR_MAP's run of codes, 4002 to 4007; as
     * compile-time constants they can serve as switch case labels.
     */
    public static final int COMPANY_MAP = 4002;
    public static final int GAS_MAP = 4003;
    public static final int BANK_MAP = 4004;
    public static final int STOP_MAP = 4005;
    public static final int REPAIR_MAP = 4006;
    public static final int ADDRESS_MAP = 4007;

    /* 跳转搜索类型 */
    public static final int SEARCH_TYPE_COMPANY = 1;
    /**
     * Search codes 1 and 2 do not overlap the 4001 to 4007 map codes.
     */
    public static final int SEARCH_TYPE_GOODSINFO = 2;


    public static final String EXTRA_BUNDLE = "launchBundle";

    // 车辆信息
    public static final String[] CAR_TYPES =
    { "车辆不限", "2轮摩托车", "3轮摩托车", "小汽车", "面包车", "小型货车", "中型货车", "大型货车" };

    /**
     * Twelve labels with the catch-all 其他 at index 11; in CAR_TYPES above, index 0 is the
     * no-restriction choice and real vehicle types sit at 1 to 7.
     */
    public static final String[] GOODS_TYPES =
    { "普货", "冻货", "泡货", "重货", "超重", "重泡货", "食品", "动物", "设备", "危险品", "特殊物品", "其他" };

    /**
     * Ten unit labels, indices 0 to 9, with 其他 last.
     */
    public static final String[] GOODS_UNIT =
    { "吨", "立方米", "件", "台", "套", "个", "桶", "盒", "公斤", "其他" };

    /**
     * MST_TYPE_0 to MST_TYPE_7 each equal their own suffix digit.
     */
    public static final int MST_TYPE_0 = 0;
    public static final int MST_TYPE_1 = 1;
    public static final int MST_TYPE_2 = 2;
    public static final int MST_TYPE_3 = 3;
    public static final int MST_TYPE_4 = 4;
    public static final int MST_TYPE_5 = 5;
    public static final int MST_TYPE_6 = 6;
    public static final int MST_TYPE_7 = 7;

    // 重庆地区的区和镇
    public static final String[] COUNTRYS =
    { "沙坪坝区", "九龙坡区", "江北区" };

    /**
     * One row per COUNTRYS entry in the same order: TOWNS[1] holds the five towns listed for 九龙坡区,
     * while rows 0 and 2 hold three, so loops must use TOWNS[i].length.
     */
    public static final String[][] TOWNS =
    { { "小龙坎", "汉渝路", "天星桥" }, { "石桥铺", "杨家坪", "黄桷坪", "巴山", "白市驿" },
            { "观音桥", "黄泥磅", "华新街" } };

    // 加油卡客服
    public static final String OILCARD_REPORT_LOSS_PHONE = "00000000000";

    // service类型
    public static final String SERVER_TYPE_1 = "server";
    public static final String SERVER_TYPE_2 = "local";

    // 城市ID
    public static final int CITY_PEK_ID = 110100;// 北京
    /**
     * Each ID here pairs with the city name constant of the same suffix below, for example
     * CITY_CKG_ID with CITY_CKG.
     */
    public static final int CITY_TAN_ID = 120100;// 天津
    public static final int CITY_SHA_ID = 310100;// 上海
    public static final int CITY_CKG_ID = 500100;// 重庆

    // 城市名称
    public static final String CITY_PEK = "北京";
    public static final String CITY_TAN = "天津";
    public static final String CITY_SHA = "上海";
    public static final String CITY_CKG = "重庆";

    /**
     * HTTP URL集合
     */
    public interface URL
    {
        /**
         * Interface fields are implicitly static final, but HTTP_HEAD and HTTP_WEB are not
         * constant expressions, so these strings are joined when URL is first initialized and
         * reassigning the bases after that has no effect here. Inside URL, this name hides the
         * outer HTTP_CONFIG and gives HTTP_HEAD plus Dispatch.json.
         */
        public static final String HTTP_CONFIG = HTTP_HEAD + "Dispatch.json";

        /**
         * One of only two entries built on HTTP_WEB rather than HTTP_HEAD, so changing HTTP_WEB
         * before URL initializes moves just this one and QUERY_USER_SALE_DETAIL.
         */
        public static final String QUERY_CAR_SOURCE = HTTP_WEB + "/car/queryMyCarInfo.do";

        public static final String QUERY_USER_SALE_DETAIL = HTTP_WEB + "user/queryUserTransaction.do";

        /**
         * Most endpoints are usvr.fcgi- followed by an action name on HTTP_HEAD; upload endpoints
         * use the Upload- prefix instead.
         */
        public static final String QUERY_GOODS_SOURCE = HTTP_HEAD + "usvr.fcgi-getGoodsInfo";

        public static final String LOGIN_URL = HTTP_HEAD + "usvr.fcgi-login";

        public static final String GET_REGCODE_URL = HTTP_HEAD + "usvr.fcgi-getRegistCode";

        public static final String REGISTUSER_URL = HTTP_HEAD + "usvr.fcgi-registUser";

        public static final String FORGET_PASSWORD = HTTP_HEAD + "usvr.fcgi-getPassword";

        public static final String FIND_GOODSTYPE = HTTP_HEAD + "usvr.fcgi-getGoodsType";

        public static final String SEND_GOODS_URL = HTTP_HEAD + "Upload-releaseGoodsInfo";

        public static final String UPLOAD_SFZ_URL = HTTP_HEAD + "Upload-annexSFZ";

        public static final String UPLOAD_HEAD_URL = HTTP_HEAD + "Upload-annexHeader";

        public static final String DOWNLOAD_ADIMAGE = HTTP_HEAD + "usvr.fcgi-getAdvertisementImage";

        public static final String QUERY_USER = HTTP_HEAD + "usvr.fcgi-getMyUserInfo";

        public static final String QUERY_MYCAR = HTTP_HEAD + "usvr.fcgi-queryMyCarInfo";

        public static final String ADD_MYCAR = HTTP_HEAD + "Upload-addCar";

        public static final String UPLOAD_CAR_ANNEX = HTTP_HEAD + "Upload-annexCar";

        public static final String QUERY_NEARCAR = HTTP_HEAD + "usvr.fcgi-getNearCarInfo";

        public static final String QUERY_GOODS_STATUS = HTTP_HEAD + "usvr.fcgi-getGoodsInfoStatus";

        public static final String OFFER_PRICE = HTTP_HEAD + "usvr.fcgi-offerPrice";

        public static final String QUERY_MY_RELEASE_GOODSINFO = HTTP_HEAD + "usvr.fcgi-getMyReleaseGoodsInfo";

        public static final String QUERY_MY_SURE_GOODSINFO = HTTP_HEAD + "usvr.fcgi-getMySureGoodsInfo";

        public static final String QUERY_MY_CARRY_GOODSINFO = HTTP_HEAD + "usvr.fcgi-getMyCarryGoodsInfo";

        public static final String GET_OFFER_PRICE = HTTP_HEAD + "usvr.fcgi-getOfferPrice";

        public static final String QUERY_MY_MESSAGE = HTTP_HEAD + "usvr.fcgi-queryMyMessage";

        public static final String QUERY_NEAR_GOODSINFO = HTTP_HEAD + "usvr.fcgi-getNearGoodsInfo";

        public static final String FIND_GOODSINFO = HTTP_HEAD + "usvr.fcgi-findGoodsInfoById";

        public static final String UPLOAD_CAR_PHOTO = HTTP_HEAD + "Upload-updateCarPhoto";

        public static final String UPDATE_PASSWORD = HTTP_HEAD + "usvr.fcgi-updatePassword";

        /**
         * Resolves to the same address as DOWNLOAD_ADIMAGE.
         */
        public static final String LOAD_ADVERIMG = HTTP_HEAD + "usvr.fcgi-getAdvertisementImage";

        public static final String QUERY_NEARUSER = HTTP_HEAD + "usvr.fcgi-getNearUser";

        public static final String QUERY_OWNER_CAR = HTTP_HEAD + "usvr.fcgi-findCarInfoByPhone";

        public static final String SURE_CARRY = HTTP_HEAD + "usvr.fcgi-sureCarry";

        /**
         * Same address as QUERY_MY_MESSAGE.
         */
        public static final String QUERY_MESSAGE = HTTP_HEAD + "usvr.fcgi-queryMyMessage";

        public static final String ADD_GOODS_COMMENT = HTTP_HEAD + "usvr.fcgi-goodsComment";

        public static final String QUERY_USERINFO = HTTP_HEAD + "usvr.fcgi-queryUserInfo";

        public static final String CANCEL_GOODSINFO = HTTP_HEAD + "usvr.fcgi-cancelGoodsInfo";

        public static final String UPLOAD_ANNEX_COMPANY = HTTP_HEAD + "Upload-annexCompany";

        public static final String UPLOAD_ANNEX_COMANY_LOGO = HTTP_HEAD + "Upload-annexCompanyLogo";

        public static final String UPDATE_MY_COMPANY = HTTP_HEAD + "usvr.fcgi-updateMyCompany";

        public static final String QUERY_MY_COMANPY = HTTP_HEAD + "usvr.fcgi-queryMyCompany";

        public static final String ADD_LINELIST = HTTP_HEAD + "usvr.fcgi-addLineList";

        public static final String QUERY_COMPANY = HTTP_HEAD + "usvr.fcgi-queryCompany";

        public static final String QUERY_COMPANY_BY_LINE = HTTP_HEAD + "usvr.fcgi-queryCompanyByLine";

        public static final String OILCARD_ORDERFORM = HTTP_HEAD + "usvr.fcgi-oilCardOrderForm";

        public static final String GET_OIL_PRICE = HTTP_HEAD + "usvr.fcgi-getOilPrice";

        public static final String SHARE_FRIENDS = HTTP_HEAD + "usvr.fcgi-spreadUser";

        public static final String QUERY_MY_OIL_ORDERFORM = HTTP_HEAD + "usvr.fcgi-queryMyOilOrderform";

        /**
         * Uses getMySpread; GAIN_FRIENDS further down uses getMySpreadList, a different endpoint.
         */
        public static final String INVITED_RECORD = HTTP_HEAD + "usvr.fcgi-getMySpread";

        public static final String RSA_SIGN = HTTP_HEAD + "usvr.fcgi-rsasign";

        // 获得绑定加油卡信息接口
        public static final String GET_MY_OILCARD = HTTP_HEAD + "usvr.fcgi-getMyOilCard";

        // 获得加油卡种类的接口
        public static final String GET_OILCARD_TYPE = HTTP_HEAD + "usvr.fcgi-getOilCardType";

        // 绑定加油卡接口
        public static final String BIND_OILCARD = HTTP_HEAD + "usvr.fcgi-bindOilCard";

        // 解绑加油卡接口
        public static final String DEL_OILCARD = HTTP_HEAD + "usvr.fcgi-delOilCard";

        // 查询车辆类型接口
        public static final String QUERY_CARTYPE = HTTP_HEAD + "usvr.fcgi-getCarType";

        public static final String ADD_POINT = HTTP_HEAD + "usvr.fcgi-addCompanyPoint";

        // 获得推荐收益好友
        public static final String GAIN_FRIENDS = HTTP_HEAD + "usvr.fcgi-getMySpreadList";

        // 积分账户
        public static final String INTEGRAL_DETAIL = HTTP_HEAD + "usvr.fcgi-getMyMoneyList";

        public static final String GET_LINELIST = HTTP_HEAD + "usvr.fcgi-getLineList";

        // 首次分享接口
        public static final String FIRSTTIME_SHARE = HTTP_HEAD + "usvr.fcgi-spread";
    }
}
