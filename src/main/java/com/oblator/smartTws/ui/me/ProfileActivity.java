/*
 * Shows and edits the user's profile (portrait, nickname, sex, birthday, height and weight) and
 * writes it to the local user store through UserDataOperator. onCreate chooses the UserInfo to
 * edit, either from the intent extras or from HyUserUtil.loginUser. initView then binds the views,
 * and updateUserInfo copies the stored values into the fields, turning height and weight into
 * display units. Clicks and popups change only the fields. Leaving through back or iv_back calls
 * saveChange, which converts the fields back to metric, stores the user and commits it through
 * DataRequestHelper. With isFirstSet the tv_sure button is shown, and save() stores the profile
 * before MainActivity is opened.
 */
package com.oblator.smartTws.ui.me;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.oblator.smartTws.BaseActivity;
import com.oblator.smartTws.Exit;
import com.oblator.smartTws.HyLog;
import com.oblator.smartTws.MainActivity;
import com.oblator.smartTws.R;
import com.oblator.smartTws.database.UserDataOperator;
import com.oblator.smartTws.database.UserInfo;
import com.oblator.smartTws.http.DataRequestHelper;
import com.oblator.smartTws.utils.GlideEngine;
import com.oblator.smartTws.utils.HyUserUtil;
import com.oblator.smartTws.utils.SharePreferencesUtil;
import com.oblator.smartTws.utils.UnitUtil;
import com.oblator.smartTws.view.pop.BirthPopup;
import com.oblator.smartTws.view.pop.HeightPopup;
import com.oblator.smartTws.view.pop.SelectListener;
import com.oblator.smartTws.view.pop.WeightPopup;
import com.luck.picture.lib.PictureSelectionModel;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.OnSelectListener;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.callback.RequestCallback;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class ProfileActivity extends BaseActivity implements View.OnClickListener {

    private AppCompatImageView iv_back;
    private AppCompatImageView iv_person;
    private EditText et_name;
    private AppCompatImageView iv_male;
    private AppCompatImageView iv_female;
    private TextView tv_birth_value;
    private TextView tv_height_value;
    private TextView tv_weight_value;
    private TextView tv_sure;
    /**
     * Created in initView. save, saveChange and the sign-out dialog all write through this
     * instance.
     */
    private UserDataOperator mUserDataOperator;
    /**
     * These defaults stay in place until updateUserInfo overwrites them from the loaded user. The
     * job, industry and country values are written out by save and saveChange exactly as given
     * here.
     */
    private String userPortraitUrl = "";
    private String userName = "";
    private int userSex = 1;
    /**
     * After updateUserInfo, height and weight are held in display units: inches or pounds when the
     * matching metric flag is off. save and saveChange convert them back.
     */
    private int userHeight = 170;
    private int userWeight = 60;
    private String userBirthday = "2000-01-01";
    private String userJobKey = "Other";
    private String userIndustries = "Other";
    private String userCountry = "China";
    private UserInfo user = null;
    /**
     * Set in onCreate before initView runs, because initView reads it to decide whether tv_sure is
     * hidden.
     */
    private boolean isFirstSet = false;
    private boolean isRegister = false;
    private boolean isJump = false;
    /**
     * Nothing in this class resets it, so saveChange does its work at most once per activity
     * instance, even if both iv_back and back fire.
     */
    private boolean isSaving = false;

    /**
     * Must run after onCreate has set isFirstSet. Every clickable view routes to onClick here.
     */
    private void initView() {
        iv_back = findViewById(R.id.iv_back);
        iv_person = findViewById(R.id.iv_person);
        et_name = findViewById(R.id.et_name);
        iv_male = findViewById(R.id.iv_male);
        iv_female = findViewById(R.id.iv_female);
        tv_birth_value = findViewById(R.id.tv_birth_value);
        tv_height_value = findViewById(R.id.tv_height_value);
        tv_weight_value = findViewById(R.id.tv_weight_value);
        // This view comes from com.oblator.tws.R, unlike the others. The onClick case must use the
        // same id class or the button goes unhandled.
        tv_sure = findViewById(com.oblator.tws.R.id.tv_sure);
        iv_back.setOnClickListener(this);
        iv_person.setOnClickListener(this);
        iv_male.setOnClickListener(this);
        iv_female.setOnClickListener(this);
        tv_birth_value.setOnClickListener(this);
        tv_height_value.setOnClickListener(this);
        tv_weight_value.setOnClickListener(this);
        tv_sure.setOnClickListener(this);
        // Outside first-time setup the tv_sure button is removed from the layout.
        if (!isFirstSet) {
            tv_sure.setVisibility(View.GONE);
        }
        mUserDataOperator = new UserDataOperator(this);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        // First-time setup. With no userAccount extra, a fixed placeholder account is used and
        // isJump is set; with an account, isRegister is set.
        if (getIntent().getBooleanExtra("isFirstSet", false)) {
            String userAccount = getIntent().getStringExtra("userAccount");
            HyLog.e("userAccount : " + userAccount);
            if (userAccount == null) {
                isJump = true;
                user = new UserInfo("000000000");
            } else {
                isRegister = true;
                user = new UserInfo(getIntent().getStringExtra("userAccount"));
            }
            isFirstSet = true;
            if (mUserDataOperator != null) {
                UserInfo userInfo = mUserDataOperator.getLoginUser();
                if (userInfo != null) {
                    HyUserUtil.setLoginUser(userInfo);
                }
            }
        } else {
            // Editing an existing profile means starting from the logged-in user. If there is
            // none, a new UserInfo is built from the extra, whose account may be null.
            HyLog.e("userAccount : " + HyUserUtil.loginUser);
            isFirstSet = false;
            user = HyUserUtil.loginUser;
            if (user == null) {
                user = new UserInfo(getIntent().getStringExtra("userAccount"));
            }
        }
        // The order matters: the flags must be set before initView, and updateUserInfo writes into
        // views that initView binds.
        initView();
        updateUserInfo();
    }

    @Override
    protected void onDestroy() {
        HyLog.e("profileac ondestroy");
        super.onDestroy();
    }

    /**
     * Stores the fields with height and weight converted to cm/kg and an untrimmed name. The login
     * user is replaced even if insertUser returns false.
     */
    private void save() {
        user.setUserAccount(user.getUserAccount());
        user.setUserNikeName(et_name.getText().toString());
        user.setUserSex(userSex);
        user.setUserBirthday(userBirthday);
        user.setUserHeight(UnitUtil.unit_length_Metric ? userHeight : UnitUtil.inchToCm(userHeight));
        // The conversion goes only into the UserInfo. userHeight and userWeight keep their display
        // units here, unlike in saveChange.
        user.setUserWeight(UnitUtil.unit_weight_Metric ? userWeight : Math.round(UnitUtil.poundToKg(userWeight)));
        user.setUserJob(userJobKey);
        user.setUserIndustries(userIndustries);
        user.setUserCountry(userCountry);
        user.setUserWeight(UnitUtil.unit_weight_Metric ? userWeight : Math.round(UnitUtil.poundToKg(userWeight)));
        user.setUserPortraitUrl(userPortraitUrl);
        boolean result = mUserDataOperator.insertUser(user);
        HyUserUtil.setLoginUser(user);
        HyLog.e("insertUser " + user + " , result : " + result);
    }

    /**
     * Saves the profile when the screen is left by back or iv_back. It converts the display-unit
     * fields to metric in place, stores the user, and replaces the login user only if insertUser
     * succeeds. Any exception is printed and swallowed, so the screen still closes.
     */
    private void saveChange() {
        if (isSaving) {
            return;
        }
        isSaving = true;
        try {
            if (user != null) {
                if (!UnitUtil.unit_length_Metric) {
                    // Inches to centimetres, rounded. For example, 67 in becomes about 170.18,
                    // which is saved as 170.
                    this.userHeight = UnitUtil.inchToCm(this.userHeight);
                }
                // Pounds to kilograms, rounded. For example, 132 lbs is about 59.9 kg and is
                // stored as 60.
                if (!UnitUtil.unit_weight_Metric) {
                    this.userWeight = Math.round(UnitUtil.poundToKg(this.userWeight));
                }
                user.setUserAccount(user.getUserAccount());
                // Unlike save(), this path trims the nickname.
                user.setUserNikeName(et_name.getText().toString().trim());
                user.setUserSex(userSex);
                user.setUserBirthday(userBirthday);
                user.setUserHeight(this.userHeight);
                user.setUserWeight(this.userWeight);
                user.setUserJob(userJobKey);
                user.setUserIndustries(userIndustries);
                user.setUserCountry(userCountry);
                user.setUserWeight(this.userWeight);
                user.setUserPortraitUrl(userPortraitUrl);
                boolean result = mUserDataOperator.insertUser(user);
                HyLog.e("insertUser user : " + user.toString());
                if (result) {
                    HyUserUtil.setLoginUser(user);
                }
                HyLog.e(" result = " + result);
                // The commit is requested whether or not the local insert succeeded.
                DataRequestHelper.getInstance(this).commitUserinfo();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Highlights one of the two sex buttons from userSex. A value of 1 highlights male, and any
     * other value highlights female. Called on load and after each sex click.
     */
    private void sex() {
        HyLog.e("sex " + userSex);
        if (userSex == 1) {
            iv_male.setBackgroundResource(R.drawable.bg_blue_circle_10dp);
            // setColorFilter receives the resolved colour of the resource.
            iv_male.setColorFilter(ContextCompat.getColor(this, R.color.color_on_primary));
            iv_female.setBackgroundResource(R.drawable.bg_circle_white_stroke);
            iv_female.setColorFilter(ContextCompat.getColor(this, R.color.color_on_background));
        } else {
            iv_male.setBackgroundResource(R.drawable.bg_circle_white_stroke);
            iv_male.setColorFilter(ContextCompat.getColor(this, R.color.color_on_background));
            iv_female.setBackgroundResource(R.drawable.circle_background_filled_36dp);
            iv_female.setColorFilter(ContextCompat.getColor(this, R.color.color_on_primary));
        }
    }

    /**
     * Loads the stored profile into the fields and views, converting metric storage to display
     * units. For example, 170 cm shows as 67 inch (rounded), and 60 kg shows as 132 lbs
     * (rounded).
     */
    private void updateUserInfo() {
        if (user != null) {
            HyLog.e("updateUserInfo : " + user.toString());
            userPortraitUrl = user.getUserPortraitUrl();
            // The portrait is loaded only when a URL or path is stored. Otherwise iv_person keeps
            // its layout image, and a failed load shows the gray person icon.
            if (!StringUtils.isEmpty(userPortraitUrl)) {
                Glide.with(this).load(userPortraitUrl).apply(RequestOptions.bitmapTransform(new CircleCrop())).error(R.drawable.ic_person_gray_24dp).into(iv_person);
            }
            String name = user.getUserNikeName();
            // A null nickname leaves the edit text unchanged.
            if (name != null) {
                et_name.setText(name);
            }
            userSex = user.getUserSex();
            sex();
            userHeight = user.getUserHeight();
            userWeight = user.getUserWeight();

            String height = userHeight + " " + getString(R.string.cm);
            String weight = userWeight + " " + getString(R.string.kg);
            // Converts the fields themselves, not just the text. The height and weight popups and
            // saveChange depend on these fields being in display units.
            if (!UnitUtil.unit_length_Metric) {
                userHeight = UnitUtil.cmToInch(userHeight);
            }
            if (!UnitUtil.unit_weight_Metric) {
                userWeight = Math.round(UnitUtil.kgToPound(userWeight));
            }
            height = userHeight + " " + getString(UnitUtil.unit_length_Metric ? R.string.cm : R.string.inch);
            weight = userWeight + " " + (UnitUtil.unit_weight_Metric ? getString(R.string.kg) : getString(R.string.lbs));
            tv_height_value.setText(height);
            tv_weight_value.setText(weight);
            userBirthday = user.getUserBirthday();
            tv_birth_value.setText(userBirthday);
        } else {
            HyLog.e("updateUserInfo user null ");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Request code 188 must match selector.forResult(188) in the iv_person branch.
            if (requestCode == 188 && data != null) {
                List<LocalMedia> result = PictureSelector.obtainMultipleResult(data);
                if (result.get(0).isCut()) {
                    userPortraitUrl = result.get(0).getCutPath();
                    Glide.with(this).load(userPortraitUrl).apply(RequestOptions.bitmapTransform(new CircleCrop())).error(R.drawable.ic_person_gray_24dp).into(iv_person);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        saveChange();
        super.onBackPressed();

    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case com.oblator.tws.R.id.tv_sure:
                // The name check uses the untrimmed length, so a name made only of spaces passes.
                // save() runs before MainActivity starts and this screen finishes.
                if (isFirstSet) {
                    if (et_name.getText().length() > 0) {
                        save();
                        startActivity(new Intent(ProfileActivity.this, MainActivity.class));
                        finish();
                    } else {
                        Toast.makeText(this, getString(R.string.please_input_nickname), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Signing out from this screen first asks for confirmation.
                    if (HyUserUtil.isLogin()) {
                        new XPopup.Builder(this).asConfirm(getString(R.string.sign_out)
                                , ""
                                , getString(R.string.cancel)
                                , getString(R.string.sure)
                                , new OnConfirmListener() {
                                    @Override
                                    public void onConfirm() {
                                        // Reads the account from HyUserUtil.loginUser before the
                                        // login user is cleared below. The UserInfo carrying only
                                        // that account is marked logged out and passed to
                                        // updateUserInfo with 609. The stored user is then deleted
                                        // and the register time reset before the screen finishes
                                        // and Exit.localChange runs.
                                        UserInfo userInfo = new UserInfo(HyUserUtil.loginUser.getUserAccount());
                                        userInfo.setLoginState(false);
                                        mUserDataOperator.updateUserInfo(userInfo, 609);
                                        mUserDataOperator.deleteUser(userInfo.getUserAccount());
                                        HyUserUtil.setLoginUser(null);
                                        SharePreferencesUtil.getSharedPreferences(ProfileActivity.this).setRegisterTime(0L);
                                        finish();
                                        Exit.getInstance().localChange();
                                    }
                                }, new OnCancelListener() {
                                    @Override
                                    public void onCancel() {
                                    }
                                }, false).show();
                    } else {
                        // Without a login, tv_sure simply saves and closes.
                        save();
                        finish();
                    }
                }
                break;
            case R.id.tv_birth_value:
                HyLog.e("onclick tv_birth_value 2");
                XPopup.Builder birthBuilder = new XPopup.Builder(ProfileActivity.this);
                BirthPopup birthPopup = new BirthPopup(ProfileActivity.this);
                birthBuilder.asCustom(birthPopup);
                birthPopup.setData(userBirthday);
                // The text chosen in the popup becomes userBirthday exactly as given and is shown
                // as is.
                birthPopup.setData(userBirthday).setOnSelectListener(new OnSelectListener() {
                    @Override
                    public void onSelect(int position, String text) {
                        userBirthday = text;
                        tv_birth_value.setText(text);
                    }
                });
                birthPopup.show();
                break;
            case R.id.tv_height_value:
                XPopup.Builder heightBuilder = new XPopup.Builder(ProfileActivity.this);
                HeightPopup heightPopup = new HeightPopup(ProfileActivity.this);
                heightBuilder.asCustom(heightPopup);
                // The popup is seeded with userHeight in current display units.
                heightPopup.setData(0, userHeight, 67, false).setOnSelectListener(new SelectListener() {
                    @Override
                    public void onselect(String result) {

                    }

                    @Override
                    public void onselect(Integer result) {
                        userHeight = result;
                        if (UnitUtil.unit_length_Metric) {
                            tv_height_value.setText(userHeight + getString(R.string.cm));
                        } else {
                            // Imperial heights are shown as feet and inches, while userHeight
                            // keeps the total in inches. For example, 67 shows as 5 foot 7 inch.
                            tv_height_value.setText(result / 12 + getString(R.string.foot) + result % 12 + getString(R.string.inch));
                        }

                    }
                });
                heightPopup.show();
                break;
            case R.id.tv_weight_value:
                XPopup.Builder weightBuilder = new XPopup.Builder(ProfileActivity.this);
                WeightPopup weightPopup = new WeightPopup(ProfileActivity.this);
                weightBuilder.asCustom(weightPopup);
                weightPopup.setData(0, userWeight);
                weightPopup.setOnSelectListener(new SelectListener() {
                    @Override
                    public void onselect(String result) {

                    }

                    @Override
                    public void onselect(Integer result) {
                        // This branch tests the weight flag. The value is kept in display units;
                        // saveChange converts it to kilograms.
                        if (UnitUtil.unit_weight_Metric) {
                            userWeight = result;
                            tv_weight_value.setText(result + getString(R.string.kg));
                        } else {
                            userWeight = result;
                            tv_weight_value.setText(result + getString(R.string.lbs));
                        }
                    }
                });
                weightPopup.show();
                break;
            case R.id.iv_male:
                // 1 is the value sex() treats as male; 0 selects female.
                userSex = 1;
                sex();
                break;
            case R.id.iv_female:
                userSex = 0;
                sex();
                break;
            case R.id.iv_back:
                // Same saving path as onBackPressed, followed by an explicit finish.
                saveChange();
                finish();
                break;
            case R.id.iv_person:
                List<String> permissionList = new ArrayList<>();
                permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                permissionList.add(Manifest.permission.CAMERA);
                // The callback opens the picker whatever allGranted reports.
                PermissionX.init(ProfileActivity.this).permissions(permissionList).request(new RequestCallback() {
                    @Override
                    public void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {
                        // open the image picker; the picked image comes back in onActivityResult with request code 188
                        PictureSelectionModel selector = PictureSelector.create(ProfileActivity.this).openGallery(PictureMimeType.ofImage());
                        // One image only, with camera capture allowed. The image is cropped to a
                        // square (1:1) in a circular dimmed frame, then compressed, so
                        // onActivityResult can rely on a crop path.
                        selector.maxSelectNum(1);
                        selector.imageSpanCount(4);
                        selector.isPreviewImage(true);
                        selector.imageEngine(GlideEngine.Companion.createGlideEngine());
                        selector.isCamera(true);
                        selector.isEnableCrop(true);
                        selector.isCompress(true);
                        selector.withAspectRatio(1, 1);
                        selector.freeStyleCropEnabled(true);
                        selector.circleDimmedLayer(true);
                        selector.scaleEnabled(true);
                        selector.showCropFrame(false);
                        selector.showCropGrid(false);
                        selector.rotateEnabled(true);
                        selector.forResult(188);
                    }
                });
                break;
        }
    }
}
