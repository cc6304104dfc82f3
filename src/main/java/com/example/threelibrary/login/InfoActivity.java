/*
 * Shows and edits the stored user profile (nickname, sex, birthday and avatar) and sends the
 * changes to the server. onCreate fills the views from the saved "userinfo" object and, unless the
 * device is flagged as old Android, starts fetching an upload token in the background. Tapping the
 * avatar opens a single-image picker. onActivityResult then uploads the chosen file with that
 * token and keeps the returned key in avatarKey. Tapping send calls submitInfo, which sends the
 * form plus any new avatar key, saves the returned profile, broadcasts a change event and closes
 * the screen.
 */
package com.example.threelibrary.login;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.allen.library.SuperTextView;
import com.example.threelibrary.BaseActivity;
import com.example.threelibrary.R;
import com.example.threelibrary.model.QiniuBean;
import com.example.threelibrary.model.ResultBean;
import com.example.threelibrary.model.SuperBean;
import com.example.threelibrary.model.UserInfo;
import com.example.threelibrary.util.AppNavigator;
import com.example.threelibrary.util.JsonPrefs;
import com.example.threelibrary.util.MessageBean;
import com.example.threelibrary.util.ResultParser;
import com.example.threelibrary.util.StringUtils;
import com.example.threelibrary.util.TrStatic;
import com.gyf.immersionbar.ImmersionBar;
import com.luck.picture.lib.entity.LocalMedia;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import androidx.core.content.ContextCompat;
import com.luck.picture.lib.PictureSelector;

/**
 * One onClick handles every view registered in initViews and tells them apart by view id.
 */
public class InfoActivity extends BaseActivity implements View.OnClickListener {


    private TextView nicknameText;
    private Spinner sexSpinner;
    private TextView birthdayText;
    private ImageView avatarImage;
    private SuperTextView myCunView;

    /**
     * This stays empty until an upload completes on this screen. submitInfo sends an avatar only
     * when it is non-empty, so otherwise the server's avatar is not touched.
     */
    private String avatarKey = "";
    private String avatarUrl;
    /**
     * fetchQiniuToken fills this asynchronously. It is null until that response arrives, or if the
     * response has no data; an avatar pick then fetches a new token instead of uploading.
     */
    private String qiniuToken;
    private String selectedImagePath;

    /**
     * Created only on devices the helper does not flag as old Android.
     */
    private UploadManager uploadManager;
    private String storagePath;

    private ViewGroup sendContainer;
    /**
     * Holds the last profile that showUserInfo read from preferences.
     */
    private UserInfo userInfo;

    //私有方法
    private void checkPermission() {

        //检查存储权限是否被授权，未授权则申请
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            Log.d("mama", "权限");
            // This uses request code 2. The picker below opens right away and does not wait for
            // the user's answer to this request.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
        }

        //打开图片选择
        TrStatic.pickImageSingle(thisActivity);

    }


    //重写事件
    @Override
    public void doEvent(MessageBean messageBean) {
        // Reloads the views when an event has code 10005 and carries the "myinfoChange" message.
        if (messageBean.getCode() == 10005 && messageBean.getMessage() == "myinfoChange") {
            showUserInfo();//刷新用户信息
        }
        super.doEvent(messageBean);
    }

    //回调
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // 188 is the request code this screen handles as the image picker's result.
            case 188:
                // 图片选择结果回调
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                // This is checked before resultCode, so a pick that returns no selection shows the
                // error toast whatever the result code is.
                if (selectList == null || selectList.size() == 0) {

                    TrStatic.showToast("头像选择错误");
                    return;
                }
                if (resultCode == RESULT_OK) {



                    // Prefers the compressed copy and falls back to the original path when the
                    // picker made no compressed file.
                    if (StringUtils.isBlank(selectList.get(0).getCompressPath())) {

                        selectedImagePath = selectList.get(0).getPath();
                    } else {
                        selectedImagePath = selectList.get(0).getCompressPath();
                    }
                    loading.show();
                    // The token from onCreate may not have arrived yet. The user sees a network
                    // toast and a new token is requested, so the next pick can upload.
                    if (qiniuToken == null || qiniuToken.equals("")) { //token获取失败
                        TrStatic.showToastWithContext(this, "网络异常");
                        loading.dismiss();
                        fetchQiniuToken();
                        return;
                    }
                    // The object key for the upload, built by the helper from the platform id and
                    // the prefix "h".
                    String imgUrl = TrStatic.buildUniqueName(TrStatic.platformId, "h"); //七牛云上传的名字
                    uploadManager.put(selectedImagePath, imgUrl, this.qiniuToken, new UpCompletionHandler() {
                        @Override
                        public void complete(String s, ResponseInfo responseInfo, JSONObject jsonObject) {
                            // Only the key is kept for submitInfo. The full URL is used just to
                            // refresh the preview.
                            avatarKey = jsonObject.optString("key");
                            avatarUrl = TrStatic.imageBaseUrl + jsonObject.optString("key"); //从图床加载
                            TrStatic.loadImageDefault(avatarImage, avatarUrl);
                            loading.dismiss();

                        }
                    }, null);
                }
                break;

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    //点击事件
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        if (v.getId() == R.id.daySelect) {

            //设置初始日期

            DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {
                    // 将选择的日期显示到TextView中，月份从0开始，需要+1
                    birthdayText.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                }
            };
            // The month argument is zero-based, so the picker always opens at 2 February 1990, not
            // at the date already in the birthday text.
            DatePickerDialog dialog = new DatePickerDialog(this, 0, onDateSetListener, 1990, 1, 2);
            dialog.show();

        } else if (v.getId() == R.id.nickname) {
            //点击昵称不做处理
        } else if (v.getId() == R.id.send) {
            submitInfo();
        } else if (v.getId() == R.id.header) {
            // Avatar taps go through the permission check, which then opens the picker.
            checkPermission();

        } else if (v.getId() == R.id.my_cun) {
            // The church screen opens only when TrStatic.checkLogin(true) returns true.
            if (TrStatic.checkLogin(true)) {
                AppNavigator.openChurch(null);
            }

        }

    }

    //重写方法
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_info);
        hasEvenBus = true;
        Minit(this);
        initViews();
        // On devices flagged as old, no upload manager or token is prepared, so avatar upload is
        // not set up.
        if (TrStatic.isOldAndroid()) {
            TrStatic.showToast("你的手机版本低于android5.0，将不能更新头像");

        } else {
            Configuration config = new Configuration.Builder().build();
            storagePath = Environment.getExternalStorageDirectory().getPath();
            String FileImagePath = storagePath + "/" + "temp.png";
            uploadManager = TrStatic.createUploadManager();
            // The token request starts here so it can arrive while the user is still filling in
            // the form.
            fetchQiniuToken();

        }
        // This runs on every create, outside the upload branch, so the form is filled even on old
        // Android.
        showUserInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    //自定义方法

    //提交资料
    public void submitInfo() {
        RequestParams params
                = TrStatic.buildRequestParams("/userinfo");
        // Falls back to "-1" when no user is stored; see getUuid.
        params.addQueryStringParameter("uuid", getUuid());
        params.addQueryStringParameter("nickname", nicknameText.getText().toString());
        // Sex is sent as the spinner position, the same index that showUserInfo restores from
        // getSex().
        params.addQueryStringParameter("sex", sexSpinner.getSelectedItemPosition() + "");
        // Sends the text as shown. For example, picking 2 February 1990 gives monthOfYear 1, which
        // becomes "1990-2-2" with no zero padding.
        params.addQueryStringParameter("birthday", birthdayText.getText() + "");
        if (!avatarKey.isEmpty()) {
            params.addQueryStringParameter("avatar", avatarKey);
        }
        // Dismissed in onFinished, which runs after success, error or cancel alike.
        loading.show();
        x.http().get(params, new Callback.CacheCallback<String>() {
            @Override
            public int hashCode() {
                TrStatic.logDebug("4");
                return super.hashCode();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                TrStatic.logDebug("5");
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                TrStatic.logDebug("3");
            }

            @Override
            public void onFinished() {
                TrStatic.logDebug("6");
                loading.dismiss();
            }

            @Override
            public boolean onCache(String result) {
                TrStatic.logDebug("1");
                // Returning false means the cached copy is not taken as the answer, so the request
                // still goes to the network.
                return false;
            }

            @Override
            public void onSuccess(String result) {
                ResultBean resultBean = ResultParser.parseBean(result, UserInfo.class);
                // Type code 1 is the success case. Any other code shows the server message and
                // leaves the screen open.
                if (resultBean.getTypeCode() == 1) {
                    // Other screens listening for this message can reload the profile.
                    EventBus.getDefault().post(new MessageBean("myinfoChange"));
                    UserInfo userInfo = (UserInfo) resultBean.getData();
                    // Replaces the stored profile with the server's copy, which showUserInfo and
                    // getUuid read.
                    JsonPrefs.putObject(thisActivity, "userinfo", userInfo);
                    TrStatic.showToastWithContext(thisActivity, "修改成功");
                    finish();
                } else {
                    TrStatic.showMessageDialog(resultBean.getMsg());
                }
            }
        });
    }

    public void fetchQiniuToken() {

        RequestParams params
                = TrStatic.buildRequestParams(TrStatic.apiBaseUrl + "/qiniuToken");
        params.addQueryStringParameter("asyn", "1");
        x.http().get(params, new Callback.CacheCallback<String>() {
            @Override
            public int hashCode() {
                Log.d("tbtbtb", "错误3");
                return super.hashCode();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Log.d("tbtbtb", "错误1");
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.d("tbtbtb", "错误4" + ex);
            }

            @Override
            public void onFinished() {
                Log.d("tbtbtb", "完成");
            }

            @Override
            public boolean onCache(String result) {
                //响应中含上传token，不写入日志
                Log.d("tbtbtb", "错误5");
                return false;
            }

            @Override
            public void onSuccess(String result) {

                ResultBean<QiniuBean> resultBean = ResultParser.parseBean(result, QiniuBean.class);
                QiniuBean qiniuBean = resultBean.getData();
                // A missing data object leaves qiniuToken as it was, so a later pick fetches the
                // token again.
                if (qiniuBean == null) {
                    return;
                }
                // The value is stored only after passing through the helper together with this
                // request's params. The upload code reads it from this field.
                qiniuToken = TrStatic.decryptResponse(params, qiniuBean.getToken());
            }
        });

    }

    //我的用户id
    public String getUuid() {
        UserInfo userInfo = JsonPrefs.getObject(thisActivity, "userinfo", UserInfo.class);
        if (userInfo != null && userInfo.getUuid() != null) {
            return userInfo.getUuid();
        } else return "-1";
    }


    public void showUserInfo() {
        // Reads the profile saved by login or submitInfo. If nothing is stored, the views keep
        // their layout defaults.
        userInfo = JsonPrefs.getObject(this, "userinfo", UserInfo.class);
        if (userInfo == null) {
            return;
        }
        if (userInfo.getNickname() == null || userInfo.getNickname().isEmpty()) {
            nicknameText.setText("");
        } else {
            nicknameText.setText(userInfo.getNickname());

        }

        // getSex() is used directly as the spinner position, so it has to fall within the
        // spinner's item range.
        sexSpinner.setSelection(userInfo.getSex());
        birthdayText.setText(userInfo.getBirthday());
        TrStatic.loadImageDefault(avatarImage, userInfo.getAvatar());
        // Only the first entry's name is shown. A null or empty list leaves the right-hand text
        // unchanged.
        if (TrStatic.getCunList() != null && TrStatic.getCunList().size() > 0) {
            myCunView.setRightString(TrStatic.getCunList().get(0).getName());
        }

    }

    public void initViews() {
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.main)
                .init();
        // The birthday text is the view with id daySelect, which is also the id that onClick uses
        // to open the date picker.
        birthdayText = (TextView) findViewById(R.id.daySelect);
        nicknameText = (TextView) findViewById(R.id.nickname);
        TextView btn = (TextView) findViewById(R.id.birthday);
        sexSpinner = (Spinner) findViewById(R.id.sp);
        // The send control is a container rather than a button. Its click reaches onClick through
        // its id.
        sendContainer = (ViewGroup) findViewById(R.id.send);
        avatarImage = (ImageView) findViewById(R.id.header);
        myCunView = (SuperTextView) findViewById(R.id.my_cun);
        birthdayText.setOnClickListener(this);
        nicknameText.setOnClickListener(this);
        sendContainer.setOnClickListener(this);
        avatarImage.setOnClickListener(this);
        myCunView.setOnClickListener(this);
    }

}
