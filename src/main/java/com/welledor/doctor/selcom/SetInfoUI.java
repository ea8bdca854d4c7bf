/*
 * Edits one profile value, picked by a type code in the launch intent, and hands it back to the
 * caller with result code 17. startWindow packs the type, the current value and an allow-empty
 * flag into the intent, and initWidgetAciotns reads them back. It then shows one of three inputs:
 * the two sex rows, a date picker capped at the present moment, or a text box. Tapping a sex row
 * returns at once, while the other inputs wait for the top-right button, which runs save. Each way
 * out goes through confirm, which sets a display name and a stored value and then calls back().
 */
package com.welledor.doctor.selcom;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welledor.doctor.BaseComActivity;
import com.welledor.doctor.R;
import com.welledor.doctor.bean.ENums;
import com.welledor.doctor.common.utils.AgeUtil;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 设置单项信息：3性别、4出生日期、5个人简介、6个人擅长、7模板名称
 * 返回 ResNameKey(显示的文字) 与 ResValueKey(性别为"0"/"1"，出生日期为"yyyy-MM-dd"，其余同文字)
 */
public class SetInfoUI extends BaseComActivity implements View.OnClickListener {

    // -----返回参数------
    public static final int resultCode = 17;
    /**
     * Keys the caller reads from the result intent; for sex, ResValueKey carries the enum ordinal
     * as a string, not the character.
     */
    public static final String ResNameKey = "resName";
    public static final String ResValueKey = "resValue";

    // -------启动参数-----
    private static final String typeKey = "type";
    private static final String valueKey = "value";
    private static final String canEmptyKey = "canEmpty";

    // -------类型------
    public static final int typeSex = 3;
    public static final int typeBirthday = 4;
    public static final int typeIntroduce = 5;
    public static final int typeSkillDesc = 6;
    public static final int typeTemplateName = 7;

    TextView tvTitle;
    ImageView btnBack;
    Button btnSave;
    EditText etContent;
    LinearLayout llySex;
    RelativeLayout rlMale;
    RelativeLayout rlFemale;
    ImageView ivMale;
    ImageView ivFemale;
    DatePicker dpBirthday;

    /**
     * Stays 0 when the intent has no type, which matches no case and falls into the text-box
     * branch with a blank title.
     */
    private int type = 0;
    private boolean canEmpty = false;
    private String title = "";

    /**
     * @param type     类型
     * @param value    当前值(性别为"男"/"女"，出生日期为"yyyy-MM-dd")
     * @param canEmpty 文字是否允许为空
     */
    public static void startWindow(Activity context, int type, String value, boolean canEmpty, int requestCode) {
        Intent intent = new Intent(context, SetInfoUI.class);
        intent.putExtra(typeKey, type);
        intent.putExtra(valueKey, value);
        intent.putExtra(canEmptyKey, canEmpty);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_set_info;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        tvTitle = getTextView(R.id.toptitlebar_tv_title);
        btnBack = getImageView(R.id.toptitlebar_btn_back);
        btnSave = getButton(R.id.toptitlebar_btn_right);
        etContent = getEditText(R.id.et_setinfo_content);
        llySex = getLinearLayout(R.id.lly_setinfo_sex);
        rlMale = getRelativeLayout(R.id.rl_setinfo_male);
        rlFemale = getRelativeLayout(R.id.rl_setinfo_female);
        ivMale = getImageView(R.id.iv_setinfo_male);
        ivFemale = getImageView(R.id.iv_setinfo_female);
        dpBirthday = findViewById(R.id.dp_setinfo_birthday);

        btnSave.setText("确定");
        btnBack.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        rlMale.setOnClickListener(this);
        rlFemale.setOnClickListener(this);
    }

    @Override
    protected void initWidgetAciotns() {
        Intent intent = getIntent();
        // A missing type extra gives 0, so the screen shows a plain text box with an empty title
        // and hint "请输入".
        type = intent.getIntExtra(typeKey, 0);
        canEmpty = intent.getBooleanExtra(canEmptyKey, false);
        String value = intent.getStringExtra(valueKey);
        // A null value becomes "" so that setText, setSelection(value.length()) and parseDate
        // below all get a string.
        if (value == null) {
            value = "";
        }

        if (type == typeSex) {
            title = "性别";
            // 点选即返回，不需要确定按钮
            llySex.setVisibility(View.VISIBLE);
            // The value is compared with each enum's toString, so anything else, such as "" or
            // "0", leaves both ticks unselected.
            boolean female = ENums.ESex.女.toString().equals(value);
            boolean male = ENums.ESex.男.toString().equals(value);
            ivMale.setImageResource(male ? R.drawable.gou_select : R.drawable.gou_unselect);
            ivFemale.setImageResource(female ? R.drawable.gou_select : R.drawable.gou_unselect);
        } else if (type == typeBirthday) {
            title = "出生日期";
            dpBirthday.setVisibility(View.VISIBLE);
            btnSave.setVisibility(View.VISIBLE);
            // Keeps the picker from offering a birthday later than the current time.
            dpBirthday.setMaxDate(System.currentTimeMillis());
            // When parsing fails, the picker keeps its own starting date.
            Calendar birthday = parseDate(value);
            if (birthday != null) {
                dpBirthday.updateDate(birthday.get(Calendar.YEAR), birthday.get(Calendar.MONTH),
                        birthday.get(Calendar.DAY_OF_MONTH));
            }
        } else {
            if (type == typeIntroduce) {
                title = "个人简介";
                etContent.setMinLines(5);
            } else if (type == typeSkillDesc) {
                title = "个人擅长";
                etContent.setMinLines(5);
            } else if (type == typeTemplateName) {
                title = "模板名称";
                etContent.setSingleLine(true);
            }
            etContent.setVisibility(View.VISIBLE);
            etContent.setHint("请输入" + title);
            etContent.setText(value);
            // Puts the cursor after the prefilled text.
            etContent.setSelection(value.length());
            btnSave.setVisibility(View.VISIBLE);
        }
        tvTitle.setText(title);
    }

    /**
     * 解析 yyyy-MM-dd 或 yyyyMMdd，不对返回null
     */
    private Calendar parseDate(String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        // The pattern is chosen by whether a '-' is present: "1990-05-06" uses yyyy-MM-dd and
        // "19900506" uses yyyyMMdd. Non-lenient parsing makes "1990-02-30" throw and return null
        // instead of rolling over to March.
        SimpleDateFormat format = new SimpleDateFormat(value.contains("-") ? "yyyy-MM-dd" : "yyyyMMdd", Locale.CHINA);
        format.setLenient(false);
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(format.parse(value.trim()));
            return calendar;
        } catch (ParseException e) {
            return null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toptitlebar_btn_back:
                back();
                break;
            case R.id.toptitlebar_btn_right:
                save();
                break;
            case R.id.rl_setinfo_male:
                // The returned value is the ordinal text of the sex enum, and the name is its
                // character.
                confirm(ENums.ESex.男.toString(), ENums.ESex.男.ordinal() + "");
                break;
            case R.id.rl_setinfo_female:
                confirm(ENums.ESex.女.toString(), ENums.ESex.女.ordinal() + "");
                break;
        }
    }

    private void save() {
        if (type == typeBirthday) {
            // DatePicker months count from 0, hence the +1: a year of 1990, month 4 and day 6 give
            // "1990-05-06", and AgeUtil turns that into the displayed name.
            String date = String.format(Locale.CHINA, "%04d-%02d-%02d", dpBirthday.getYear(),
                    dpBirthday.getMonth() + 1, dpBirthday.getDayOfMonth());
            // 显示年龄，值为日期
            confirm(AgeUtil.getAge(date), date);
            return;
        }
        // The text is trimmed, so with canEmpty false an input of only spaces counts as empty: a
        // toast is shown and the screen stays open.
        String text = etContent.getText().toString().trim();
        if (!canEmpty && TextUtils.isEmpty(text)) {
            ToastUtil.showMessage("请输入" + title);
            return;
        }
        // For text types the display name and the stored value are the same string.
        confirm(text, text);
    }

    private void confirm(String name, String value) {
        Intent intent = new Intent();
        intent.putExtra(ResNameKey, name);
        intent.putExtra(ResValueKey, value);
        // The result code is always 17, whatever request code the caller used.
        setResult(resultCode, intent);
        back();
    }
}
