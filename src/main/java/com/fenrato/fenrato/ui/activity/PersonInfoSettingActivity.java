/*
 * Shows and edits the signed-in user's profile settings. onInit parses a JSON profile passed in
 * the launching intent into fields, binds them to the views, and wires each row to an action. Text
 * fields are edited in FieldModifyActivity, which returns through onActivityResult. Gender and
 * city are chosen in wheel popups, and QQ and WeChat are typed inline. Each change is sent to the
 * server by its own AsyModifyField task carrying only the changed key. A new avatar is previewed
 * at once and then sent by AsyImgUpload, and gender and avatar are also saved locally through
 * UserDataService and UserData.
 */
package com.fenrato.fenrato.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnerel.download.DisplayUtil;
import com.fenrato.fenrato.R;
import com.fenrato.fenrato.constants.GlobalFlag;
import com.fenrato.fenrato.db.UserData;
import com.fenrato.fenrato.db.service.UserDataService;
import com.fenrato.fenrato.net.service.CommunityJsonService;
import com.fenrato.fenrato.net.service.UploadFileService;
import com.fenrato.fenrato.net.service.UserJsonService;
import com.fenrato.fenrato.ui.view.PopupOneWheel;
import com.fenrato.fenrato.ui.view.PopupTwoWheel;
import com.fenrato.fenrato.utils.IntentUtil;
import com.fenrato.fenrato.utils.LogUtil;
import com.fenrato.fenrato.utils.NetworkUtil;
import com.fenrato.fenrato.utils.StringUtil;
import com.fenrato.fenrato.utils.TakePicUtil;
import com.fenrato.fenrato.utils.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人设置
 */
public class PersonInfoSettingActivity extends BaseActivity implements View.OnClickListener, PopupOneWheel.ResultListener {
    private static final String TAG = "PersonInfoSettingActivity";
    private ImageView user_head_img;

    private TextView nick_text, gender_textview, city_text;
    private TextView real_name_text;
    private TextView introductor_text;
    private TextView email_auth_text;
    private TextView phone_auth_text;
    private View root;
    /**
     * Province names in the order the server returned them, filled by AsyLoadData. popuCity shows
     * nothing while this or mCityItem2 is still null.
     */
    private String[] mCityItem1;
    /**
     * Maps each province name from mCityItem1 to its city_list array. A repeated name keeps only
     * the last list.
     */
    private Map<String, JSONArray> mCityItem2;
    private EditText qq_auth_text, weixin_auth_text;
    private ImageView weixin_bind_img, qq_space_bind_img, weibo_bind_img;
    private TextView qq_bind_text, weixin_text, weibo_text;


    /**
     * Stays null when the extra is missing, empty or not valid JSON, and then every profile field
     * keeps its default.
     */
    private JSONObject settings_user_infoObj;

    private String settings_user_infoStr;
    private String face, nick, mobile, email, qq, bio, real_name;
    private String gender, genderName;
    private int genderValue;
    private int email_auth, mobile_auth, letter_allow;
    private String city_id, location;

    /**
     * Ids of bound third-party accounts, read with optInt in setContent. Only 1, 2 and 3 change
     * the display.
     */
    private JSONArray oauth_info;
    private String weixin, gender_text;
    /**
     * Created on first use by chooseGender and reused for later gender picks.
     */
    private PopupOneWheel mPopupOneWheel;
    /**
     * Created lazily by modifyUserHead, and also read in onActivityResult for request codes 1 and
     * 2.
     */
    private TakePicUtil mTakePic;
    private UserJsonService mUserJsonService ;
    private UserDataService mUserDataService;
    private CommunityJsonService mCommunityJsonService;

    @Override
    protected void onInit(Bundle savedInstanceState) {
        super.onInit(savedInstanceState);
        setContentView(R.layout.person_info_setting);
        // The services must exist before any task runs. initView must run before setContent,
        // because setContent writes into the views initView looks up.
        mUserJsonService  = new UserJsonService(mActivity);
        mUserDataService = new UserDataService(mActivity);
        mCommunityJsonService = new CommunityJsonService(mActivity);
        initParams();
        initView();
        setContent();
    }

    private void initParams() {
        Bundle mBundle = getIntent().getExtras();
        if (mBundle != null) {
            // The profile arrives as a JSON string under this extra key, not as a parsed object.
            settings_user_infoStr = mBundle.getString("settings_user_infoObj");
            if (StringUtil.checkStr(settings_user_infoStr)) {
                try {
                    // A parse failure is only logged, so the screen still opens with the layout's
                    // default texts.
                    settings_user_infoObj = new JSONObject(settings_user_infoStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (settings_user_infoObj != null) {
                initFielValue();
            }
        }
    }

    private void initFielValue() {
        // optString yields an empty string for missing keys, and the checkStr tests in setContent
        // then skip that view.
        face = settings_user_infoObj.optString("face");//用户头像
        nick = settings_user_infoObj.optString("nick");//用户昵称
        real_name = settings_user_infoObj.optString("real_name");
        gender_text = settings_user_infoObj.optString("gender_text");
        location = settings_user_infoObj.optString("location");
        city_id = settings_user_infoObj.optString("city_id");
        bio = settings_user_infoObj.optString("bio");
        // Also copied into static UserData, so onResume and the verify rows in onClick compare
        // against the same values.
        email = UserData.email = settings_user_infoObj.optString("email");
        mobile = UserData.userPhone = settings_user_infoObj.optString("mobile");
        qq = settings_user_infoObj.optString("qq");
        weixin = settings_user_infoObj.optString("weixin");
        // optInt yields 0 when the key is absent.
        email_auth = settings_user_infoObj.optInt("email_auth");
        mobile_auth = settings_user_infoObj.optInt("mobile_auth");
        letter_allow = settings_user_infoObj.optInt("letter_allow");
        oauth_info = settings_user_infoObj.optJSONArray("oauth_info");

    }


    private void initView() {
        setLeftBtnBg(R.drawable.back_selected, this);
        setCentreTextView("个人设置");
        hideRightBtn();
        findViewById(R.id.email_auth_rl).setOnClickListener(this);
        findViewById(R.id.user_head_rl).setOnClickListener(this);
        findViewById(R.id.nick_rl).setOnClickListener(this);
        findViewById(R.id.pwd_set_rl).setOnClickListener(this);
        findViewById(R.id.my_erweima_rl).setOnClickListener(this);
        findViewById(R.id.real_name_rl).setOnClickListener(this);
        findViewById(R.id.introductor_rl).setOnClickListener(this);
        findViewById(R.id.gender_rl).setOnClickListener(this);
        findViewById(R.id.city_rl).setOnClickListener(this);

        user_head_img = (ImageView) findViewById(R.id.user_head_img);
        nick_text = (TextView) findViewById(R.id.nick_text);//呢称
        introductor_text = (TextView) findViewById(R.id.introductor_text);
        real_name_text = (TextView) findViewById(R.id.real_name_text);
        root = findViewById(R.id.root);
        gender_textview = (TextView) findViewById(R.id.gender_textview);
        city_text = (TextView) findViewById(R.id.city_text);
        email_auth_text = (TextView) findViewById(R.id.email_auth_text);
        phone_auth_text = (TextView) findViewById(R.id.phone_auth_text);
        qq_auth_text = (EditText) findViewById(R.id.qq_auth_text);
        weixin_auth_text = (EditText) findViewById(R.id.weixin_auth_text);
        findViewById(R.id.phone_auth_rl).setOnClickListener(this);
        weibo_bind_img = (ImageView) findViewById(R.id.weibo_bind_img);
        weixin_bind_img = (ImageView) findViewById(R.id.weixin_bind_img);
        qq_space_bind_img = (ImageView) findViewById(R.id.qq_space_bind_img);
        qq_bind_text = (TextView) findViewById(R.id.qq_bind_text);
        weixin_text = (TextView) findViewById(R.id.weixin_text);
        weibo_text = (TextView) findViewById(R.id.weibo_text);
        // Pressing Done on the keyboard saves the QQ value at once. There is no separate edit
        // screen for this field.
        qq_auth_text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) v.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    String content = qq_auth_text.getText().toString();
                    Map<String, String> paramMaps = new HashMap<>();
                    // Sends a map holding only the qq key, so the server request changes just this
                    // field. An empty box is sent as an empty string.
                    paramMaps.put("qq", content + "");
                    new AsyModifyField("", paramMaps).execute();
                    // Returning true consumes Done. Every other IME action returns false and keeps
                    // its default handling.
                    handled = true;
                }
                return handled;
            }
        });
        // Same save-on-Done flow as the QQ box, but sending the weixin key.
        weixin_auth_text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) v.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    String content = weixin_auth_text.getText().toString();
                    Map<String, String> paramMaps = new HashMap<>();
                    paramMaps.put("weixin", content + "");
                    new AsyModifyField("", paramMaps).execute();
                    handled = true;
                }
                return handled;
            }
        });
    }

    private void setContent() {
        if (StringUtil.checkStr(face)) {
            // Appending the current time gives each visit a different avatar URL. An empty face is
            // left as is, and loadImg then shows the default head picture.
            face += "?time=" + System.currentTimeMillis();
        }
        mImgLoad.loadImg(user_head_img, face, R.drawable.head_pic_default);
        if (StringUtil.checkStr(nick)) {
            nick_text.setText(nick);//昵称
        }
        if (StringUtil.checkStr(gender_text)) {
            gender_textview.setText(gender_text);//性别
        }
        if (StringUtil.checkStr(location)) {
            city_text.setText(location);//城市
        }
        if (StringUtil.checkStr(real_name)) {
            real_name_text.setText(real_name);//真实姓名
        }
        if (StringUtil.checkStr(bio)) {
            introductor_text.setText(bio);//个人简介
        }
        if (StringUtil.checkStr(email)) {
            email_auth_text.setText(email + "  已验证");//邮箱认证
        }
        if (StringUtil.checkStr(mobile)) {
            phone_auth_text.setText(mobile + "  已验证");//手机认证
        }
        if (StringUtil.checkStr(qq)) {
            qq_auth_text.setText(qq + "");//qq认证
        }
        if (StringUtil.checkStr(weixin)) {
            weixin_auth_text.setText(weixin + "");//weixin认证
        }
        // Each entry is a binding-type id. For example [1,3] selects the Weibo and QQ icons,
        // clears the Weibo label and shows the QQ number.
        if (oauth_info != null && oauth_info.length() > 0) {
            for (int i = 0; i < oauth_info.length(); i++) {
                int oauthType = oauth_info.optInt(i);//1=>微博,2=>微信,3=>qq,
                if (1 == oauthType) {
                    weibo_bind_img.setSelected(true);
                    weibo_text.setText("");
                } else if (2 == oauthType) {
                    weixin_bind_img.setSelected(true);
                    weixin_text.setText(weixin + "");
                } else if (3 == oauthType) {
                    qq_space_bind_img.setSelected(true);
                    qq_bind_text.setText(qq + "");
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftImg://返回按钮
                finish();
                break;
            case R.id.user_head_rl://修改头像
                modifyUserHead();
                break;
            case R.id.nick_rl://昵称
                // Nickname, real name and intro all open FieldModifyActivity with request code 7.
                // field_type (5, 6 or 8) tells onActivityResult and showViewData which field came
                // back.
                Intent mIntent = new Intent(mActivity, FieldModifyActivity.class);
                mIntent.putExtra("fieldname", "昵称");
                mIntent.putExtra("field_type", 5);
                mIntent.putExtra("edittext_value", nick_text.getText().toString());
                mActivity.startActivityForResult(mIntent, 7);
                break;
            case R.id.pwd_set_rl://修改密码
                IntentUtil.activityForward(mActivity, PwdSettingActivity.class, null, false);
                break;
            case R.id.my_erweima_rl://我的二维码名片
                IntentUtil.activityForward(mActivity, MyQrcodeActivity.class, null, false);
                break;
            case R.id.real_name_rl://真实姓名
                Intent real_name_intent = new Intent(mActivity, FieldModifyActivity.class);
                real_name_intent.putExtra("fieldname", "真实姓名");
                real_name_intent.putExtra("field_type", 6);
                real_name_intent.putExtra("edittext_value", real_name_text.getText().toString());
                mActivity.startActivityForResult(real_name_intent, 7);
                break;
            case R.id.gender_rl:
                chooseGender();//性别
                break;
            case R.id.city_rl:
                // The city list is fetched before every popup. popuCity only runs after
                // AsyLoadData finishes.
                new AsyLoadData("").execute();
                break;
            case R.id.introductor_rl://个人介绍
                Intent intro_intent = new Intent(mActivity, FieldModifyActivity.class);
                intro_intent.putExtra("fieldname", "个人介绍");
                intro_intent.putExtra("field_type", 8);
                intro_intent.putExtra("edittext_value", introductor_text.getText().toString());
                mActivity.startActivityForResult(intro_intent, 7);
                break;
            case R.id.email_auth_rl:
                // Opens the verification screen only when there is neither a known email nor a
                // UserData.email_auth value. Once either is set, the row does nothing.
                if (!StringUtil.checkStr(email) && !StringUtil.checkStr(UserData.email_auth)) {
                    IntentUtil.activityForward(mActivity, VerifyEmailActivity.class, null, false);
                }
                break;
            case R.id.phone_auth_rl://手机认证
                if (!StringUtil.checkStr(mobile) && !StringUtil.checkStr(UserData.mobile_auth)) {
                    IntentUtil.activityForward(mActivity, VerifyPhoneNumActivity.class, null, false);
                }
                break;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shows an email placed in UserData after this screen loaded its extras. This only happens
        // when the email loaded from the extras was empty.
        if (!StringUtil.checkStr(email) && StringUtil.checkStr(UserData.email)) {
            email_auth_text.setText(UserData.email + "  已验证");//邮箱认证
        }
        if (!StringUtil.checkStr(mobile) && StringUtil.checkStr(UserData.userPhone)) {
            phone_auth_text.setText(UserData.userPhone + "  已验证");//手机认证
        }
    }

    /**
     * 选择性别
     */
    private void chooseGender() {
        // The popup is reused, but its items are rebuilt each time so they are always the same two
        // entries.
        if (mPopupOneWheel == null) {
            mPopupOneWheel = new PopupOneWheel(mActivity);
        }
        ArrayList<JSONObject> item1obj = new ArrayList<>();
        String[] genderStr = {"帅哥", "美女"};
        for (int i = 0; i < genderStr.length; i++) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("name", genderStr[i]);
                // Values start at 1. The first label maps to 1 and the second to 2, and result
                // sends this number as the gender.
                obj.put("value", i + 1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            item1obj.add(obj);
        }
        mPopupOneWheel.setParams(item1obj);
        // The pick is delivered to this activity's result(JSONObject).
        mPopupOneWheel.setResultListener(this);
        mPopupOneWheel.showPopupWindow(root);

    }

    /**
     * 修改头像
     */
    private void modifyUserHead() {
        if (mTakePic == null) {
            mTakePic = new TakePicUtil(mActivity);
        }
        // The crop width and height are both set to this value, giving a square avatar.
        int headW = DisplayUtil
                .dipToPixel(mActivity.getResources().getDimension(R.dimen.head_big_size));
        mTakePic.setWH(headW, headW);
        // Limits the picker to one image. The chosen picture comes back in onActivityResult as
        // request code 1 for the album or 2 for the camera.
        mTakePic.setChooseMore(false);
        mTakePic.ShowPickDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.d("refreshData", "onActivityResult==requestCode is " + requestCode + ",resultCode is " + resultCode + ",RESULT_OK is " + RESULT_OK + ",data is " + data);
        // Set for every result, including cancelled ones, so the person centre reloads whenever
        // this screen got any result.
        GlobalFlag.need_refresh_person_centre = true;
        // Result code 8 carries an edited text field back from FieldModifyActivity. The branch
        // reads data without a null check, so it expects an intent to be attached.
        if (resultCode == 8) {
            int fieldType = data.getIntExtra("field_type", -1);
            String fieldvalue = data.getStringExtra("fieldvalue");
            showViewData(fieldType, fieldvalue);
        } else {
            switch (requestCode) {
                case 1://从相册获取
                    // Unlike the camera case, this branch does not check resultCode before reading
                    // the picked image.
                    String pathFromPic = mTakePic.getBitmapFromPic2(data);
                    LogUtil.d(TAG, "从相册获取==pathFromPic is " + pathFromPic);
                    showPicImg(pathFromPic);
                    break;
                case 2://从拍照获取
                    // A cancelled camera capture leaves the avatar unchanged.
                    if (resultCode != RESULT_OK) {
                        break;
                    }
                    String pathFromTakePic = mTakePic.getBitmapPath2(data);
                    LogUtil.d(TAG, "从拍照获取==pathFromTakePic is " + pathFromTakePic);
                    showPicImg(pathFromTakePic);
                    break;
                case 5://删除图片结果
                    LogUtil.d(TAG, "onActivityResult()==data is " + data);
                    if (data != null) {
                        String imgurl = data.getStringExtra("localimgpath");
                        LogUtil.d(TAG, "删除图片==onActivityResult()==imgurl is " + imgurl);
                    }
                    break;
                default:
                    break;
            }
            // Forwarded to BaseActivity only for results that are not code 8.
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    private void showViewData(int fieldType, String fieldvalue) {
        // An empty edited value is ignored. The label and the server value are then both left as
        // they were.
        if (StringUtil.checkStr(fieldvalue)) {
            Map<String, String> paramMaps = new HashMap<>();
            switch (fieldType) {
                case 5://昵称
                    // The label updates before the request runs. It keeps the new text even if the
                    // server later reports failure.
                    nick_text.setText(fieldvalue + "");
                    paramMaps.put("nick", fieldvalue);
                    new AsyModifyField("", paramMaps).execute();
                    break;
                case 6://真实姓名
                    real_name_text.setText(fieldvalue + "");
                    paramMaps.put("real_name", fieldvalue);
                    new AsyModifyField("", paramMaps).execute();
                    break;
                case 8://个人简介
                    introductor_text.setText(fieldvalue + "");
                    paramMaps.put("bio", fieldvalue);
                    new AsyModifyField("", paramMaps).execute();
                    break;
                default:
                    break;
            }
        }
    }

    private void showPicImg(String imgPath) {
        LogUtil.d(TAG, "showPicImg()==imgPath is " + imgPath);
        if (StringUtil.checkStr(imgPath)) {
            // The full file is decoded as a local preview, so the new face appears whether or not
            // the upload that follows succeeds.
            user_head_img.setImageBitmap(BitmapFactory.decodeFile(imgPath));
            uploadPic(imgPath);
        }
    }

    private void uploadPic(String imgPath) {
        if (StringUtil.checkStr(imgPath)) {
            File file = new File(imgPath);
            // A path to a missing file is skipped without any message.
            if (file.exists()) {
                boolean network = NetworkUtil.isConnected(mActivity);
                // When offline, a toast is shown and nothing is uploaded.
                if (!network) {
                    ToastUtil.showToast(mActivity, R.string.network_exception, true);
                    return;
                }
                new AsyImgUpload("正在上传头像...").execute(imgPath);
            }
        }
    }

    @Override
    public void result(JSONObject obj) {
        if (obj != null) {
            // obj is one of the items built in chooseGender, holding a display name and a value of
            // 1 or 2.
            genderName = obj.optString("name");
            gender_textview.setText(genderName + "");//性别
            genderValue = obj.optInt("value");
            // The display name is what gets kept locally, in UserData and through UserDataService.
            UserData.user_gender = genderName;
            Map<String, String> paramMap = new HashMap<>();
            paramMap.put("user_gender", genderName);
            mUserDataService.saveData(paramMap);
            Map<String, String> paramMaps = new HashMap<>();
            // The server receives the number as text. Picking the second item sends gender=2.
            paramMaps.put("gender", genderValue + "");
            new AsyModifyField("", paramMaps).execute();

        }

    }

    //上传头像并处理返回结果
    private class AsyImgUpload extends MyAsyncTask {

        protected AsyImgUpload(String title) {
            super(title);
        }


        /**
         * Created fresh for each upload in doInBackground.
         */
        UploadFileService service;

        @Override
        protected Object doInBackground(Object... params) {
            String imgpath = (String) params[0];
            service = new UploadFileService(mActivity);
            // Runs off the UI thread. onPostExecute gets the parsed JSON reply, or null when the
            // upload returned nothing.
            return service.uploadHeadPic(imgpath);
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            JSONObject jsonObject = (JSONObject) result;
            LogUtil.d(TAG, "上传头像==jsonObject is " + jsonObject);
            // Checks from the outside in: no reply, then no data object, then no upload object,
            // then an empty pic. Each failure shows a toast, except a missing data object whose
            // errstr is empty, which shows nothing.
            if (jsonObject == null) {
                ToastUtil.showToast(mActivity, 0, "上传失败", true);
            } else {
                JSONObject dataObj = jsonObject.optJSONObject("data");
                if (dataObj == null) {
                    String errstr = jsonObject.optString("errstr");
                    if (StringUtil.checkStr(errstr)) {
                        ToastUtil.showToast(mActivity, 0, errstr + "", true);
                    }
                } else {
                    JSONObject settings_user_face_upload = dataObj.optJSONObject("settings_user_face_upload");
                    if (settings_user_face_upload == null) {
                        ToastUtil.showToast(mActivity, 0, "上传失败", true);
                    } else {
                        String pic = settings_user_face_upload.optString("pic");
                        if (StringUtil.checkStr(pic)) {
                            ToastUtil.showToast(mActivity, 0, "上传成功", true);
                            // The server's pic value replaces the cached avatar in memory and in
                            // local storage. The preview shown in showPicImg is kept.
                            UserData.user_head = pic;
                            Map<String, String> paramMap = new HashMap<>();
                            paramMap.put("user_head", pic);
                            mUserDataService.saveData(paramMap);
                        } else {
                            ToastUtil.showToast(mActivity, 0, "上传失败", true);
                        }
                    }
                }
            }

        }

    }


    PopupTwoWheel popupTwoWheel;

    private void popuCity() {//城市选择弹框
        if (mCityItem1 != null && mCityItem2 != null) {
            if (popupTwoWheel == null) {
                popupTwoWheel = new PopupTwoWheel(mActivity);
            }
            // A fresh listener is set on every call. It accepts a pick only when both names are
            // non-empty and the type matches the 1 passed to setType.
            popupTwoWheel.setResultListener(new PopupTwoWheel.ResultListener() {
                @Override
                public void result(String data1, String data2, String data2_id, int type) {
                    if (StringUtil.checkStr(data1) && StringUtil.checkStr(data2) && type == 1) {
                        // Shows province and city joined by a space, for example "A B". Only the
                        // city id from data2_id is stored and sent to the server.
                        city_text.setText(data1 + " " + data2);//城市设置
                        city_id = data2_id;
                        Map<String, String> paramMaps = new HashMap<>();
                        paramMaps.put("city_id", city_id);
                        new AsyModifyField("", paramMaps).execute();

                    }
                }
            });
            popupTwoWheel.setType(1);
            popupTwoWheel.setParams(mCityItem1, mCityItem2);
            popupTwoWheel.showPopupWindow(findViewById(R.id.root));
        }

    }


    private class AsyLoadData extends MyAsyncTask {

        protected AsyLoadData(String title) {
            super(title);
        }

        @Override
        protected Object doInBackground(Object... params) {
            ArrayList<JSONObject> config_city_list;
            // First tries the cached list. If that gives null or an empty list, it asks again with
            // caching turned off.
            mCommunityJsonService.setNeedCach(true);
            config_city_list = mCommunityJsonService.getConfig_city_list();
            if (config_city_list == null || config_city_list.size() <= 0) {
                mCommunityJsonService.setNeedCach(false);
                config_city_list = mCommunityJsonService.getConfig_city_list();

            }

            return config_city_list;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            ArrayList<JSONObject> config_city_list = null;
            // A null list returns with no popup and no message. A non-null empty list still opens
            // the popup, with empty arrays.
            if (result != null) {
                config_city_list = (ArrayList<JSONObject>) result;
                mCityItem1 = new String[config_city_list.size()];
                mCityItem2 = new HashMap<>();
                // Index i of mCityItem1 and the key used in mCityItem2 are the same name, which is
                // how the two wheels are paired.
                for (int i = 0; i < config_city_list.size(); i++) {
                    JSONObject item1 = config_city_list.get(i);
                    String name = item1.optString("name");
                    String value = item1.optString("value");
                    JSONArray city_list = item1.optJSONArray("city_list");
                    mCityItem1[i] = name;
                    mCityItem2.put(name, city_list);
                }
                popuCity();
            } else {
                return;
            }
        }
    }


    private class AsyModifyField extends MyAsyncTask {
        /**
         * Holds only the keys being changed. Each caller puts exactly one entry here.
         */
        Map<String, String> paramMaps;

        protected AsyModifyField(String title, Map<String, String> paramMaps) {
            super(title);
            this.paramMaps = paramMaps;
        }

        @Override
        protected Object doInBackground(Object... params) {
            // The empty title passed by every caller is handed to MyAsyncTask, and the map is sent
            // to the profile-modify request.
            return mUserJsonService.settings_user_basic_info_modify(paramMaps);
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            JSONObject mJsonObj = null;
            // A null result shows no toast at all. Otherwise, a data object in the reply counts as
            // success and its absence as failure.
            if (result != null) {
                mJsonObj = (JSONObject) result;
                JSONObject data = mJsonObj.optJSONObject("data");
                if(data!=null){
                    ToastUtil.showToast(mActivity,0,"设置成功",true);
                }else{
                    ToastUtil.showToast(mActivity,0,"设置失败",true);
                }
            }

        }
    }
}
