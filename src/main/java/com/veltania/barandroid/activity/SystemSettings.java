/*
 * Settings screen with a language spinner, a keyboard-mode switch and a logout row. On creation it
 * reads the saved language from the "userInfo" preferences to preselect the spinner, and it draws
 * the switch from the shared Constants.slipButtonStatus flag. Picking a language applies its
 * locale to the resources, relaunches this screen in a cleared task and stores the choice under
 * "language". The switch flips the flag that SuperBaseActivity reads when a screen is created.
 * Back and logout both open LoginMainActivity and finish this screen.
 */
package com.veltania.barandroid.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.veltania.barandroid.R;
import com.veltania.barandroid.common.Constants;

import java.util.Locale;

/**
 * <p>系统设置页面</p>
 */
public class SystemSettings extends Activity {
	
    private Spinner languageSpinner;
    private TextView back;
    private RelativeLayout logout;

    private ImageView myBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
        setContentView(R.layout.system_settings_activity);
        myBtn=(ImageView)findViewById(R.id.slipBtn);
        back = (TextView) findViewById(R.id.back);
        logout=(RelativeLayout)findViewById(R.id.logout);
        languageSpinner = (Spinner)findViewById(R.id.spinner_language);
        SharedPreferences share = getApplicationContext().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        // With no saved value the default is a single space, which, like any value other than
        // "English", selects position 0.
        String initLGA = share.getString("language"," ");


        if(initLGA.equals("English")){
            // Position 1 is taken to be the English entry and position 0 the Chinese one.
            languageSpinner.setSelection(1,true);
        }else{
            languageSpinner.setSelection(0,true);
        }
        if(Constants.slipButtonStatus){
            myBtn.setImageResource(R.drawable.slip_bg_on);

        }else{
            myBtn.setImageResource(R.drawable.slip_bg_off);
        }

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SystemSettings.this, LoginMainActivity.class);
                startActivity(intent);
                finish();
            }
        });

        languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The item text must be exactly "中文" or "English" to pick a locale; any other text
                // falls back to the device default.
                String language = parent.getItemAtPosition(position).toString();
                switchLanguage(language);

                // This still runs after switchLanguage returns, because finish and startActivity
                // only schedule their work.
                saveLanguageOp(language,getApplicationContext());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });

myBtn.setOnClickListener(new View.OnClickListener(){
    @Override
    public void onClick(View view){
        if(Constants.slipButtonStatus){
            myBtn.setImageResource(R.drawable.slip_bg_off);
            // The flag is static and shared, so screens built on SuperBaseActivity that open after
            // this use the system keyboard again.
            Constants.slipButtonStatus=false;
            System.out.println("关闭了");
            System.out.println(Constants.slipButtonStatus);
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Turning the mode off also hides any keyboard that is open right now.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);//强制隐藏键盘

        }else{
            myBtn.setImageResource(R.drawable.slip_bg_on);
            Constants.slipButtonStatus=true;
            System.out.println("打开了");
            System.out.println(Constants.slipButtonStatus);

        }
    }
});

    }

    @Override
    public void onBackPressed() {//监听手机返回键
        // The back key goes to the login screen, not to the previous screen.
        Intent intent = new Intent(SystemSettings.this, LoginMainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * 切换语言
     * @param language
     */
    private void switchLanguage(String language){
        Resources resources=getResources(); //获取资源对象
        Configuration config=resources.getConfiguration(); //获取设置对象
        DisplayMetrics dm = resources.getDisplayMetrics();
        if (language.equals("中文")){
            config.locale = Locale.SIMPLIFIED_CHINESE; //简体中文
        }else if(language.equals("English")){
            config.locale = Locale.ENGLISH; //英文
        }else{
            config.locale = Locale.getDefault();//获取系统默认的语言
        }
        // updateConfiguration changes these resources in place, but views already on screen keep
        // their old text, so the screen is relaunched to reload them.
        resources.updateConfiguration(config,dm);
        //重新拉起自身切换语言
        this.finish();
        Intent it = new Intent(this , SystemSettings.class);
        // CLEAR_TASK with NEW_TASK removes every activity in the task, so none built with the old
        // locale stays behind the relaunched screen.
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(it);
    }



    /**
     * 保存语言
     * @param language
     * @param context
     */
    private void saveLanguageOp(String language,Context context) {
        try{
            SharedPreferences prfs = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prfs.edit();
            editor.putString("language", language);
            // commit writes synchronously and returns a success flag, which is ignored here; an
            // exception is only logged.
            editor.commit();

        }catch (Exception e){
            Log.i("saveLanguageOp","saveLanguageOp error");
            e.printStackTrace();
        }
    }
}
