/*
 * Defines the shared action strings and the integer request and result codes that screens use when
 * they hand work and data to each other. Every member is a compile-time constant, so both sides of
 * a hand-off must be built against the same values.
 */
package com.fenrato.fenrato.constants;

/** 
 * 与界面跳转相关定义的类
 */
public class ActionString {


    /**
     * An action string is matched by its exact text, so the sender and the receiver must both use
     * this constant rather than a retyped copy.
     */
    public static final String img_upload_action = "com.fenrato.fenrato.img.upload.action.action";

    public static final String user_img_upload_action = "com.fenrato.fenrato.user.img.upload.action.action";

    public static final String img_upload_progress_action = "com.fenrato.fenrato.img.upload.progress.action.action";

    //Tab切换时发送的Action
    public static final String main_tab_change_action = "com.fenrato.fenrato.main.tab.change.action";

    //灵感分类被点击发送的Action
    public static final String inspiration_cate_result_action = "com.fenrato.fenrato.inspiration.cate_result.action";


    //跳转城市界面的源和目标请求码
    public static final int CITYCHOOSE_REQUEST_CODE = 3;
    /**
     * Codes come in pairs, one pair per hand-off. For every pair below 9 the result code is the
     * request code plus one, as with 3 and 4 here.
     */
    public static final int CITYCHOOSE_RESULT_CODE = 4;

    public static final int BROWSEIMG_REQUEST_CODE = 5;
    public static final int BROWSEIMG_RESULT_CODE = 6;



    //跳转搜索界面的源和目标请求码
    public static final int SEARCH_REQUEST_CODE = 1;
    public static final int SEARCH_RESULT_CODE = 2;

    //修改用户信息的界面跳转请求码
    public static final int MODIFY_FIELD_REQUEST_CODE = 7;
    public static final int MODIFY_FIELD_RESULT_CODE = 8;


    //选择装修风格的源和目标请求码
    public static final int CHOOSE_DECORATED_STYLE_REQUEST_CODE = 10;
    /**
     * From here on the order flips, and the result code is one less than its request code, as with
     * 10 and 9. Together the 24 codes fill 1 through 24 with no repeats, so a new pair stays
     * distinct if it takes 25 and 26.
     */
    public static final int CHOOSE_DECORATED_STYLE_RESULT_CODE = 9;

    //选择设计师身份的源和目标请求码
    public static final int ChooseDesignerType_REQUEST_CODE = 12;
    public static final int ChooseDesignerType_RESULT_CODE = 11;

    //选择收费范围的源和目标请求码
    public static final int RangeOfCharge_REQUEST_CODE = 14;
    public static final int RangeOfCharge_RESULT_CODE = 13;

    //选择服务范围的源和目标请求码
    public static final int RangeOfService_REQUEST_CODE = 16;
    public static final int RangeOfService_RESULT_CODE = 15;

    //编辑相簿的源和目标请求码
    public static final int AlbumColEdit_REQUEST_CODE = 18;
    public static final int AlbumColEdit_RESULT_CODE  = 17;

    //创建购物清单的源和目标请求码
    public static final int Create_Buylist_REQUEST_CODE = 20;
    public static final int Create_Buylist_RESULT_CODE  = 19;


    public static final int Collection_Diaries_REQUEST_CODE = 22;

    public static final int Collection_Diaries_RESULT_CODE  = 21;


    //浏览相簿图片的源和目标请求码
    public static final int Album_pic_browse_REQUEST_CODE = 24;

    public static final int Album_pic_browse_RESULT_CODE  = 23;


    //选择城市界面执行成功后接收数据的的Action
    public static final String choose_city_result_action = "com.fenrato.fenrato.choose.city.result.action";

}
