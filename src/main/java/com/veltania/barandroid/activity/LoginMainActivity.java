/*
 * Runs the login screen: it checks the typed user name and password, builds the service URL from
 * the stored server settings, sends the login request and reacts to the reply through handler. The
 * warehouse list in the reply decides the next step: none shows a message, one is taken directly,
 * and several open a picker dialog. The chosen warehouse is stored and sent through
 * updateDefaultWarehouseServer, and its reply on updateHandler opens MainFuncActivity. Server
 * settings are edited in a second dialog and kept through LoginSetInfoUtil. getURL reads them back
 * from storage, not from the fields, so it must run after they are saved.
 */
package com.veltania.barandroid.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.veltania.barandroid.ExitApplication;
import com.veltania.barandroid.R;
import com.veltania.barandroid.adapter.SelectWarehouseAdapter;
import com.veltania.barandroid.common.AppUtils;
import com.veltania.barandroid.common.Constants;
import com.veltania.barandroid.common.Loading;
import com.veltania.barandroid.common.LoginSetInfoUtil;
import com.veltania.barandroid.common.MyHandler;
import com.veltania.barandroid.common.MySharedPreferences;
import com.veltania.barandroid.common.PrintConfigUtil;
import com.veltania.barandroid.common.ToastUtil;
import com.veltania.barandroid.common.Tools;
import com.veltania.barandroid.layout.KeyboardView;
import com.veltania.barandroid.model.Warehouseinfo;
import com.veltania.barandroid.server.LoginServer;
import com.veltania.barandroid.server.updateDefaultWarehouseServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

/**
 * 登录模块的activity
 *
 */
public class LoginMainActivity extends Activity {

    private EditText username;
    private EditText userpsd;
    /**
     * These four fields are assigned only when loginsetInitial opens the settings dialog, so they
     * are null until then.
     */
    private EditText loginsetIp;// 设置内存载入值
    private EditText loginsetPort;
    private EditText loginsetCid;
    private EditText loginsetPath;
    private Button login;
    private TextView settings;
    private TextView loginset;
    private String name;
    private String psd;

    private updateDefaultWarehouseServer updateServer;//用于更新默认库
    private LoginServer server;
    private KeyboardView keyboard;
    private LinearLayout mainLayout;
    /**
     * A new mask is created before each server request, and both handlers pass it to
     * Tools.removeLoadingDialog before anything else, so every reply clears the mask of the
     * request that produced it.
     */
    private AlertDialog loadingDialog;// 遮罩
    private AlertDialog alertDialog;// 登录设置
    private Dialog WarehouseDialog;//选择仓库弹框
    private SelectWarehouseAdapter adapter;
    private List<SoapObject> objList;
    /**
     * Parsed from objList on each login reply. The picker's confirm button indexes into this list
     * with the position found in the list the dialog shows; the two stay aligned because
     * selectWarehouseDialog is always given this same list.
     */
    private List<Warehouseinfo> WarehouseList;//仓库数据列表

    private MySharedPreferences.SharedPreferencesUtil sharedPreferencesUtil;

    /**
     * Written just before the default-warehouse update is sent and read by updateHandler when it
     * starts MainFuncActivity, so it must be set before that request goes out.
     */
    private String warehouseName;//用于仓库名的缓存

    /**
     * Set by the picker's confirm button; index only points at a real choice when isSelected is
     * true.
     */
    private int index;//选中仓库在列表中的下标
    private boolean isSelected = false;//用于判断是否选中

    /**
     * Preference key whose stored value defaults to true when absent, so a fresh install counts as
     * a first start.
     */
    String IS_FIRST_START = "is_first_start";//首次启动标记
    private boolean isFirst;

    /**
     * 广播设置PDA按键状态
     */
    private void Shield() {
        Intent intent = new Intent("com.android.service_settings");
        intent.putExtra("pda_key_home", "on");
        intent.putExtra("pda_key_menu", "on");
        intent.putExtra("pda_key_back", "on");
        sendBroadcast(intent);
    }

    private String changeXMLtoString(int id) {
        return getResources().getString(id);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        sharedPreferencesUtil = MySharedPreferences.SharedPreferencesUtil.getInstance(this);
        isFirst = (boolean) sharedPreferencesUtil.getData(IS_FIRST_START, true);

        String ip = LoginSetInfoUtil.getIp(this);
        String port = LoginSetInfoUtil.getPort(this);
        String id = LoginSetInfoUtil.getCid(this);
        String path = LoginSetInfoUtil.getPath(this);
        // On the first start the flag is cleared at once and the path is forced to "wms"; later
        // starts keep the stored path. All four settings are then written back so later reads see
        // the defaulted path.
        if (isFirst == true) {
            sharedPreferencesUtil.saveData(IS_FIRST_START, false);
            path = "wms";
        } else {
            path = LoginSetInfoUtil.getPath(this);
        }
        LoginSetInfoUtil.saveUserInfo(this, ip, port, id, path);

        super.onCreate(savedInstanceState);
        // The locale must change before setContentView, or the layout would be inflated with the
        // old language's strings.
        switchLanguage(getApplicationContext());
        Shield();
        // Window features must be requested before any content is set, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_login_main);
        ExitApplication.getInstance().addActivity(this);
        // 控件初始化
        username = (EditText) findViewById(R.id.username_edit);
        userpsd = (EditText) findViewById(R.id.userpsd_edit);
        settings = (TextView) findViewById(R.id.settings);
        keyboard = (KeyboardView) findViewById(R.id.keyboard);

        server = new LoginServer();
        login = (Button) findViewById(R.id.login);
        mainLayout = (LinearLayout) findViewById(R.id.mainLayout);

        name = LoginSetInfoUtil.getName(this);// 从内存中读取上次的用户名
        username.setText(name);
        // TextUtils.isEmpty also covers null, which keeps name.length() from throwing. The
        // selection puts the cursor after the remembered name.
        if (!TextUtils.isEmpty(name)) {// 用户名选中状态
            username.setSelection(name.length());
        }
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                         name = username.getText().toString();
                         psd = userpsd.getText().toString();
                        // Input made only of spaces is rejected here, but the untrimmed text is
                        // what gets saved and sent.
                        if (name.trim().isEmpty()) {
                            ToastUtil.toastCenter(LoginMainActivity.this,
                                    getString(R.string.activity_login_main_text_1));
                            return;
                        }
                        if (psd.trim().isEmpty()) {
                            ToastUtil.toastCenter(LoginMainActivity.this, getResources().getString(R.string.forget_password_alert));
                            return;
                        }
                        // The credentials are stored before the settings check, so they are kept
                        // even when getURL reports missing settings and no request is sent.
                        LoginSetInfoUtil.saveUserInfo(LoginMainActivity.this, name, "name");
                        LoginSetInfoUtil.saveUserInfo(LoginMainActivity.this, psd, "psd");
                        // getURL both validates the stored settings and saves the built URL. The
                        // login request goes out only when it returns true, and its reply arrives
                        // on handler.
                        boolean isComplete = getURL();
                        if (isComplete) {
                            loadingDialog = Loading.alertDialogCenter(LoginMainActivity.this);
                            server.LoginByUserName(LoginMainActivity.this, handler,
                                    name, psd, LoginSetInfoUtil.getCid(LoginMainActivity.this));
                        }


            }
        });
        loginset = (TextView) findViewById(R.id.loginset);
        loginset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                loginsetInitial();
            }
        });
        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginMainActivity.this,
                        SystemSettings.class);
                startActivity(intent);
                // finish removes the login screen, so pressing back in SystemSettings does not
                // return here.
                finish();
            }
        });

        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the background hides both the system soft keyboard and the custom
                // KeyboardView.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0); // 强制隐藏键盘
                // 点击空白处隐藏
                keyboard.setVisibility(View.GONE);
            }
        });

        // The flag is read once at creation. Returning false from the touch listeners lets the
        // EditText still take focus and place the cursor after the custom keyboard is shown.
        if (Constants.slipButtonStatus) {
            username.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    keyboard.setVisibility(View.VISIBLE);
                    return false;
                }
            });
            userpsd.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    keyboard.setVisibility(View.VISIBLE);
                    return false;
                }
            });

        }

        showVersion();


    }

    @Override
    public void onBackPressed() {
        finish();
    }

    // 登录设置
    private void loginsetInitial() {
        alertDialog = new AlertDialog.Builder(this).create();
        // An AlertDialog without an input view blocks the soft keyboard from its window. Setting a
        // throwaway EditText keeps it allowed for the fields of the custom layout.
        alertDialog.setView(new EditText(this));
        alertDialog.show();
        Window window = alertDialog.getWindow();
        // 设置窗口的内容页面,loginsetdialog.xml文件中定义view内容
        window.setContentView(R.layout.loginsetdialog);
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = 1.0f; // 透明度
        lp.dimAmount = 0.4f; // 黑暗度
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;

        window.setAttributes(lp);
        loginsetIp = (EditText) window.findViewById(R.id.editText1);
        loginsetPort = (EditText) window.findViewById(R.id.editText2);
        loginsetCid = (EditText) window.findViewById(R.id.editText3);
        loginsetPath = (EditText) window.findViewById(R.id.editText4);
        String strip = LoginSetInfoUtil.getIp(this);
        String strport = LoginSetInfoUtil.getPort(this);
        String strcid = LoginSetInfoUtil.getCid(this);

        // Each stored value is checked for null before being copied into its field; the path is
        // set without a check.
        if (strip != null) {
            loginsetIp.setText(strip.toCharArray(), 0, strip.length());
        }
        if (strport != null) {
            loginsetPort.setText(strport.toCharArray(), 0, strport.length());
        }
        if (strcid != null) {
            loginsetCid.setText(strcid.toCharArray(), 0, strcid.length());
        }
        loginsetPath.setText(LoginSetInfoUtil.getPath(this));
        Button submit = (Button) window.findViewById(R.id.submit);

        Button cancel = (Button) window.findViewById(R.id.cancel);
        // 登录设置保存按钮
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strip = loginsetIp.getText().toString();
                String strport = loginsetPort.getText().toString();
                String strcid = loginsetCid.getText().toString();
                String strpath = loginsetPath.getText().toString();
                // Checks run in this order: ip, port, port range, cid. The first failure shows its
                // message and returns, leaving the dialog open for correction.
                if (strip.trim().isEmpty()) {
                    ToastUtil.toastCenter(LoginMainActivity.this, getString(R.string.lm_3));
                    return;
                }

                if (strport.trim().isEmpty()) {
                    ToastUtil.toastCenter(LoginMainActivity.this, getString(R.string.lm_4));
                    return;
                }

                int portNum;
                // "8080" parses to 8080 and passes. "70000" fails the range test, and "abc"
                // becomes Integer.MAX_VALUE and fails the same test; in both cases the port field
                // is then cleared.
                try {
                    portNum = Integer.parseInt(strport.trim());
                } catch (NumberFormatException e) {
                    portNum = Integer.MAX_VALUE;
                }
                if (portNum > 65535) {

                    ToastUtil.toastCenter(LoginMainActivity.this, getString(R.string.lm_5));
                    loginsetPort.setText("");
                    return;
                }
                if (strcid.trim().isEmpty()) {
                    ToastUtil.toastCenter(LoginMainActivity.this, getString(R.string.lm_6));
                    return;
                } else {
                    // An empty path is stored as an empty string, which getURL treats as having no
                    // path segment.
                    if (loginsetPath.getText() != null && !loginsetPath.getText().toString().equals("")) {
                        LoginSetInfoUtil.saveUserInfo(LoginMainActivity.this, strip, strport, strcid, strpath);
                    } else {
                        LoginSetInfoUtil.saveUserInfo(LoginMainActivity.this, strip, strport, strcid, "");
                    }

                    // Rebuilds and saves the URL from the values just stored. Its result is not
                    // checked because ip, port and cid were already verified above.
                    getURL();
                    alertDialog.dismiss();
                }

            }

        });
        // 登录设置取消按钮
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }


    /**
     * 主线程处理UI变更
     */
    private Handler handler = new MyHandler() {

        @Override
        public void Message(Message msg) {

            // This runs for every reply, whatever its code, so the mask opened in the login click
            // handler never stays up.
            Tools.removeLoadingDialog(loadingDialog);
            switch (msg.what) {
                // Codes 3 and 64 show the text carried in msg.obj; codes 21 and 65 show fixed
                // strings; any other code only clears the mask.
                case 3:
                    ToastUtil.toastCenter(LoginMainActivity.this,msg.obj.toString());
                    break;

                //登陆成功
                case 17:
                    // A Map with "objList", "bqxl" and "accountName" is expected here. A wrong
                    // type, a missing list or a bad row throws into the catch below, which shows
                    // lm_setting_error instead.
                    try {
                        @SuppressWarnings("unchecked")
                        Map<String, Object> userinfo = (Map<String, Object>) msg.obj;
                        objList = (List<SoapObject>) userinfo.get("objList");
                        WarehouseList = parseData(objList);
                        // With zero warehouses the user stays on this screen. With exactly one,
                        // its name and id are stored and the default-warehouse update is sent for
                        // index 0 without asking. With two or more, the picker dialog decides.
                        if (WarehouseList.size() == 0) {
                            ToastUtil.toastCenter(LoginMainActivity.this, getString(R.string.lm_1));
                        } else if (WarehouseList.size() == 1) {
                            //仓库数量为1，直接登陆
                            LoginSetInfoUtil.saveUserInfo(LoginMainActivity.this, WarehouseList.get(0).getWhname(), "whname");
                            LoginSetInfoUtil.saveUserInfo(LoginMainActivity.this, WarehouseList.get(0).getWarehouseid(), "warehouseid");
                            PrintConfigUtil.saveWareHouseID(WarehouseList.get(0).getWarehouseid(), LoginMainActivity.this);
                            System.out.println("选中的warehousid为" + PrintConfigUtil.loadWareHouseID(LoginMainActivity.this));
                            warehouseName = WarehouseList.get(0).getWhname();
                            updateServer = new updateDefaultWarehouseServer();
                            updateServer.updateDefaultWarehouse(LoginMainActivity.this, updateHandler, WarehouseList, 0);
                        } else {
                            //仓库数量大于等于2，弹出对话框选择默认仓库
                            selectWarehouseDialog(WarehouseList);
                        }
                        // These two values are saved after the branch, whatever the warehouse
                        // count, including zero.
                        LoginSetInfoUtil.saveUserInfo(LoginMainActivity.this,(String) userinfo.get("bqxl"),"bqxl");
                        LoginSetInfoUtil.saveUserInfo(LoginMainActivity.this,(String) userinfo.get("accountName"),"accountName");
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.toastCenter(LoginMainActivity.this,getString(R.string.lm_setting_error));
                    }
                    break;
                case 21:
                    ToastUtil.toastCenter(LoginMainActivity.this,getString(R.string.lm_setting_error));

                    break;
                case 64:
                    ToastUtil.toastCenter(LoginMainActivity.this, msg.obj.toString());

                    break;
                case 65:
                    ToastUtil.toastCenter(LoginMainActivity.this, getString(R.string.lm_2));

                    break;
                default:
                    break;
            }
        }
    };
    /**
     * 用于更新默认库
     */
    private Handler updateHandler=new MyHandler() {
        @Override
        public void Message(Message msg) {

            // Reply handler for updateDefaultWarehouseServer. It also closes the mask first, which
            // matters after the picker's confirm button opened a new one.
            Tools.removeLoadingDialog(loadingDialog);

            switch (msg.what) {
                case 3:
                    ToastUtil.toastCenter(LoginMainActivity.this,getString(R.string.lm_setting_error));
                 break;

                case 21:
                    ToastUtil.toastCenter(LoginMainActivity.this,msg.obj.toString());
                    break;

                // Only this code leaves the login screen. It starts MainFuncActivity with the name
                // cached in warehouseName and finishes this activity; codes not listed are
                // ignored.
                case 17:
                ToastUtil.toastCenter(LoginMainActivity.this,msg.obj.toString());
                Intent intent = new Intent(LoginMainActivity.this, MainFuncActivity.class);
                intent.putExtra("warehouseName", warehouseName);
                startActivity(intent);
                finish();
                break;
            }

        }
    };

    /**
     * 用于解析返回的仓库数据
     * @param datas
     * @return
     */
    public List<Warehouseinfo> parseData(List<SoapObject> datas) {
        // Builds one Warehouseinfo per SOAP row from its warehouseid, whname, staffid and
        // isdefault properties. An empty input gives an empty list.
        Warehouseinfo warehousemodel;
        List<Warehouseinfo> list = new ArrayList<Warehouseinfo>();
        for (SoapObject object : datas) {
            warehousemodel = new Warehouseinfo();
            warehousemodel.setWarehouseid(object.getProperty("warehouseid").toString());
            warehousemodel.setWhname(object.getProperty("whname").toString());
            warehousemodel.setStaffid(object.getProperty("staffid").toString());
            // This is saved once per row, so after the loop the stored staff id is the one from
            // the last row.
            PrintConfigUtil.saveStaffID(object.getProperty("staffid").toString(), LoginMainActivity.this);
            warehousemodel.setIsdefault(object.getProperty("isdefault").toString());

            // Rows whose isdefault is "1" start out selected. With rows marked "0" and "1", the
            // second is preselected, and the picker's confirm button works without a tap.
            if("1".equals(warehousemodel.getIsdefault())) {
                warehousemodel.setIsSelect(true);
            }else {
                warehousemodel.setIsSelect(false);
            }

            list.add(warehousemodel);
        }
        return list;
    }

    /**
     * 仓库选择对话框
     */
    private void selectWarehouseDialog(final List<Warehouseinfo> list) {
        WarehouseDialog = new AlertDialog.Builder(LoginMainActivity.this).create();
        // As in the settings dialog, the custom content is set after show() so the dialog's own
        // layout does not replace it.
        WarehouseDialog.show();
        Window window = WarehouseDialog.getWindow();
        // 设置窗口的内容页面,dialog_select_warehouseid.xml文件中定义view内容
        window.setContentView(R.layout.dialog_select_warehouseid);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = 1.0f; // 透明度
        lp.dimAmount = 0.4f; // 黑暗度
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);

        final ListView listview = (ListView) window.findViewById(R.id.clientlist);
        Button submit = (Button) window.findViewById(R.id.submit);
        Button cancel = (Button) window.findViewById(R.id.cancel);
        adapter = new SelectWarehouseAdapter(LoginMainActivity.this, list);
        listview.setAdapter(adapter);//适配器初始化
        //listview的点击管理
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // 点击后item状态切换
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).setIsSelect(false);
                }
                list.get(position).setIsSelect(true);
                listview.setAdapter(adapter);//重新定义适配器
            }
        });

        //仓库选择确认按钮
        submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                // The scan stops at the first selected row, so index names the earliest flagged
                // warehouse.
                for(int i=0;i<list.size();i++){

                    if (list.get(i).getIsSelect()) {

                        isSelected = true;
                        index = i;
                        break;
                    }
                }
                // With a choice made, its name and id are stored, a mask is opened, the update is
                // sent with the chosen index and the picker closes. Its reply arrives on
                // updateHandler. Without a choice, the message lm_7 is shown and the picker stays
                // open.
                if (isSelected) {
                    LoginSetInfoUtil.saveUserInfo(LoginMainActivity.this, WarehouseList.get(index).getWhname(), "whname");
                    LoginSetInfoUtil.saveUserInfo(LoginMainActivity.this, WarehouseList.get(index).getWarehouseid(), "warehouseid");
                    PrintConfigUtil.saveWareHouseID(WarehouseList.get(index).getWarehouseid(), LoginMainActivity.this);
                    System.out.println("选中的warehousid为" + PrintConfigUtil.loadWareHouseID(LoginMainActivity.this));
                    loadingDialog = Loading.alertDialogCenter(LoginMainActivity.this);
                    warehouseName = list.get(index).getWhname();
                    updateServer = new updateDefaultWarehouseServer();
                    updateServer.updateDefaultWarehouse(LoginMainActivity.this, updateHandler, list, index);
                    WarehouseDialog.dismiss();
                } else {
                    ToastUtil.toastCenter(LoginMainActivity.this, getString(R.string.lm_7));
                }

            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WarehouseDialog.dismiss();
            }
        });


    }

    /**
     * 显示版本号
     */
    private void showVersion() {
        // 50 is only the starting capacity; the text is the lm_version label, a full-width colon,
        // then the version name from AppUtils.
        StringBuilder builder = new StringBuilder(50);
        builder.append(getString(R.string.lm_version)).append("：").append(AppUtils.getVersionName(this));
        TextView version = (TextView) findViewById(R.id.version);
        version.setText(builder.toString());
    }

    /**
     * 根据登录设置拼接并保存服务地址URL
     *
     * @return 设置完整时返回true
     */
    private boolean getURL() {
        // Reads the stored settings and checks ip, port and cid in that order. The first one that
        // is null or blank shows its message and the method returns false without saving a URL.
        // The path is optional.
        boolean isComplete = false;
        String strip;
        String strport;
        String strcid;
        String strpath;
        strip = LoginSetInfoUtil.getIp(this);
        strport = LoginSetInfoUtil.getPort(this);
        strcid = LoginSetInfoUtil.getCid(this);
        strpath = LoginSetInfoUtil.getPath(this);
        String WEBURL;

        if (strip == null || "".equals(strip.trim())) {
            ToastUtil.toastCenter(LoginMainActivity.this, getString(R.string.lm_8));

        } else if (strport == null || "".equals(strport.trim())) {
            ToastUtil.toastCenter(LoginMainActivity.this, getString(R.string.lm_9));

        } else if (strcid == null || "".equals(strcid.trim())) {
            ToastUtil.toastCenter(LoginMainActivity.this, getString(R.string.lm_10));


        } else {
            isComplete = true;
            if (strip.contains("https://")) {
                WEBURL = new String("");
                String[] suffixs = strip.split("//");
                WEBURL += suffixs[suffixs.length - 1];
                WEBURL += ":" + strport;
            } else if (strip.contains("http://")) {
                WEBURL = new String("");
                WEBURL = strip + ":" + strport;
                if (strpath == null || strpath.equals("")) {
                    WEBURL += "/" + "cxf/webWarehouseQYB?wsdl";
                } else {
                    WEBURL += "/" + strpath + "/cxf/webWarehouseQYB?wsdl";
                }
            } else {
                WEBURL = new String("http://");
                WEBURL += strip + ":" + strport;
                if (strpath == null || strpath.equals("")) {
                    WEBURL += "/" + "cxf/webWarehouseQYB?wsdl";
                } else {
                    WEBURL += "/" + strpath + "/cxf/webWarehouseQYB?wsdl";
                }
            }
            // The URL is saved under the key "url" only when all three required settings are
            // present.
            LoginSetInfoUtil.saveUserInfo(this, WEBURL, "url");//将配好的URL保存起来
        }
        return isComplete;
    }

    private void changeDefaultLanguage(Context context) {
    }

    private void switchLanguage(Context context) {
        // Mode 0 opens "userInfo" as a private preferences file. The default " " matches neither
        // language, so with no saved choice the else branch keeps the device default locale.
        SharedPreferences preferences = context.getSharedPreferences("userInfo",
                0);
        String saveLanguageOp = preferences.getString("language", " ");
        Log.i("saveLanguageOp", saveLanguageOp);
        // 创建系统资源属性
        Resources resources = getResources();
        // 创建资源配置
        Configuration config = resources.getConfiguration();

        // 创建当前系统显示尺寸
        DisplayMetrics dm = resources.getDisplayMetrics();

        // 选择语言
        if (saveLanguageOp.equals("中文")) {
            config.locale = Locale.SIMPLIFIED_CHINESE;
        } else if (saveLanguageOp.equals("English")) {
            config.locale = Locale.ENGLISH;
        } else {
            // 创建默认语言
            config.locale = Locale.getDefault();

        }


        // 根据配置更换资源
        resources.updateConfiguration(config, dm);

    }
}
