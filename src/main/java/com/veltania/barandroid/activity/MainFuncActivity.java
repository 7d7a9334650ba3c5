/*
 * Shows the main menu after login and sends each tile to another activity. onCreate starts an
 * update check and reads the warehouse name from the launching intent. It then calls initTitle,
 * initView, initData and initMainBtns in that order. initView must run first because the later
 * steps use the views it looks up. Many tile handlers start their target and then finish this
 * activity, so the menu is rebuilt when the user comes back; a scroll listener keeps the offset in
 * the static Constants.coordinatesX and coordinatesY so the new instance can scroll back to it.
 */
package com.veltania.barandroid.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltania.barandroid.ExitApplication;
import com.veltania.barandroid.R;
import com.veltania.barandroid.ShencangInventoryByLocation.ShencangInventoryByLocationActivity;
import com.veltania.barandroid.adapter.MainFunctionAdapter;
import com.veltania.barandroid.common.Constants;
import com.veltania.barandroid.common.LoginSetInfoUtil;
import com.veltania.barandroid.common.ObservableScrollView;
import com.veltania.barandroid.common.RedirectUtil;
import com.veltania.barandroid.common.ToastUtil;
import com.veltania.barandroid.common.UpgradeManager;
import com.veltania.barandroid.layout.LineGridView;
import com.veltania.barandroid.model.MainFunctionTitle;
import com.veltania.barandroid.onclick.MultipleClickProcess;
import com.veltania.barandroid.shencangInventory.ShenCangInventoryTaskActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 主入口类，里面有拣货，出入库，等一系列操作
 */
public class MainFuncActivity extends Activity {
    /**
     * Kept in a field so the confirm and cancel listeners built inside LogOut can cancel the
     * dialog; each LogOut call replaces it with a new instance.
     */
    private AlertDialog alertDialog;
    private RelativeLayout logout;
    /**
     * Set in onCreate to the mf_1 string followed by the stored "accountName" value.
     */
    private TextView job_number;
    private LinearLayout main_counting;
    private LinearLayout main_goods_receipts;
    private LinearLayout main_goods_receipts_no_instock;
    private LinearLayout main_goods_location;
    private LinearLayout main_goods_onshelf;

    private LinearLayout replenish_stock;

    private LinearLayout container_goods_onshelf;
    private LinearLayout main_quick_warehousing;
    private LinearLayout main_goods_move;
    private LinearLayout main_location_move;
    private LinearLayout whitem_move;
    private LinearLayout withdraw_move;
    private LinearLayout main_task_picking;
    private LinearLayout main_task_picking_cn;
    private LinearLayout main_defined_picking;
    private LinearLayout pickup_trunk_picking;
    private LinearLayout main_goods_inventory;
    private LinearLayout main_location_inventory;
    private LinearLayout inventory_task;
    private LinearLayout ll_print_setting;
    /**
     * Its scroll listener writes the current offset into Constants, so a rebuilt menu can return
     * to the same spot.
     */
    private ObservableScrollView scrollView;

    private TextView warehouse;

    /**
     * Read from the "warehouseName" intent extra; it is null when the launching intent has no such
     * extra, and then initData shows the stored "whname" value instead.
     */
    private String warehouseName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; Android rejects requestWindowFeature once content has
        // been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Runs before the layout is set; each onCreate, including every rebuild of the menu,
        // starts a new check.
        checkUpdate();// 检查更新
        setContentView(R.layout.activity_main_func);

        // Read before initData runs, because initData chooses between this value and the stored
        // name.
        warehouseName = getIntent().getStringExtra("warehouseName");

        ExitApplication.getInstance().addActivity(this);

        // The init calls depend on their order: initView assigns the view fields that initData,
        // the job_number line below and initMainBtns dereference, so calling any of those first
        // would throw a NullPointerException.
        initTitle();
        initView();
        initData();
        job_number.setText(getString(R.string.mf_1)+LoginSetInfoUtil.getSharedP(this, "accountName"));
        initMainBtns();
        // The scroll is posted rather than run directly so it happens after the scroll view has
        // been laid out; before layout there is no content height to scroll within. initView posts
        // the same scroll, so two runnables with the same coordinates are queued.
        if(!TextUtils.isEmpty(String.valueOf(Constants.coordinatesX)) &&
                !TextUtils.isEmpty(String.valueOf(Constants.coordinatesY))){
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.smoothScrollTo(Constants.coordinatesX,Constants.coordinatesY);
                }
            });
        }
    }

    /**
     * Builds the six-tile grid at the top. The list position is the only link between a tile and
     * its target, so the order of the list.add calls must match the case numbers in the click
     * switch. For example, the tile built from mf_5 is added fourth, lands at position 3 and opens
     * GoodsExamineBatchActivity.
     */
    public void initTitle(){
        LineGridView lgvWarehouse = (LineGridView)findViewById(R.id.lgv_main_warehouse);

        List<MainFunctionTitle> list=new ArrayList<>();
        MainFunctionTitle title1=new MainFunctionTitle(R.drawable.bt4,getString(R.string.mf_2),false);
        MainFunctionTitle title2=new MainFunctionTitle(R.drawable.ic_countpacakage,getString(R.string.mf_3),false);
        MainFunctionTitle title3=new MainFunctionTitle(R.drawable.warehouse,getString(R.string.mf_4),false);
        MainFunctionTitle title4=new MainFunctionTitle(R.drawable.ic_batch_examine,getString(R.string.mf_5),false);
        MainFunctionTitle title5=new MainFunctionTitle(R.drawable.bt4,getString(R.string.mf_6),false);
        MainFunctionTitle title6=new MainFunctionTitle(R.drawable.bt4,getString(R.string.mf_7),false);
        list.add(title1);
        list.add(title2);
        list.add(title3);
        list.add(title4);
        list.add(title5);
        list.add(title6);
        // The adapter gets the list in insertion order, and that order sets each tile's position
        // in the grid.
        MainFunctionAdapter main=new MainFunctionAdapter(this,list);
        lgvWarehouse.setAdapter(main);

        lgvWarehouse.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A position outside 0 to 5 matches no case and does nothing; with six items every
                // tile has a case.
                switch (position){
                    case 0:
                        RedirectUtil.redirect(MainFuncActivity.this, GoodsExamineActivity.class, true);
                        break;
                    case 1:
                        RedirectUtil.redirect(MainFuncActivity.this, CountPackageActivity.class, true);
                        break;
                    case 2:
                        RedirectUtil.redirect(MainFuncActivity.this, WarehouseActivity.class, true);
                        break;
                    case 3:
                        RedirectUtil.redirect(MainFuncActivity.this, GoodsExamineBatchActivity.class, true);
                        // Prints to standard output only; no behaviour depends on it.
                        System.out.println("进入批量验货");
                        break;
                    case 4:
                        RedirectUtil.redirect(MainFuncActivity.this, GoodsExamineExtractActivity.class, true);
                        System.out.println("进入抽货检验");
                        break;
                    case 5:
                        RedirectUtil.redirect(MainFuncActivity.this, BindItemCodeActivity.class, true);
                        System.out.println("进入绑定编码");
                        break;
                }
            }
        });
    }

    /**
     * Looks up each tile view once and stores it in a field. If an id is missing from
     * activity_main_func, findViewById returns null and the failure only shows later, as a
     * NullPointerException in initMainBtns.
     */
    public void initView() {
        logout = (RelativeLayout) findViewById(R.id.logout);
        job_number = (TextView) findViewById(R.id.job_number);
        main_counting = (LinearLayout) findViewById(R.id.main_counting);


        main_goods_receipts = (LinearLayout) findViewById(R.id.main_goods_receipts);
        main_goods_receipts_no_instock=(LinearLayout)findViewById(R.id.main_goods_receipts_no_instock);

        main_goods_location = (LinearLayout) findViewById(R.id.main_goods_location);
        main_goods_onshelf = (LinearLayout) findViewById(R.id.main_goods_onshelf);
        replenish_stock  = (LinearLayout) findViewById(R.id.replenish_stock);
        container_goods_onshelf = (LinearLayout) findViewById(R.id.container_goods_onshelf);
        main_quick_warehousing = (LinearLayout) findViewById(R.id.quick_warehousing);
        main_goods_move = (LinearLayout) findViewById(R.id.main_goods_move);
        main_location_move = (LinearLayout) findViewById(R.id.main_location_move);
        whitem_move = (LinearLayout) findViewById(R.id.whitem_move);
        withdraw_move = (LinearLayout) findViewById(R.id.withdraw_move);
        main_task_picking = (LinearLayout) findViewById(R.id.main_task_picking);
        main_task_picking_cn = (LinearLayout) findViewById(R.id.main_task_cnjgjh);
        main_defined_picking = (LinearLayout) findViewById(R.id.main_defined_picking);
        pickup_trunk_picking = (LinearLayout) findViewById(R.id.pickup_trunk_picking);
        inventory_task = (LinearLayout) findViewById(R.id.inventory_task);
        main_goods_inventory = (LinearLayout) findViewById(R.id.main_goods_inventory);
        main_location_inventory = (LinearLayout) findViewById(R.id.main_location_inventory);
        ll_print_setting = (LinearLayout) findViewById(R.id.ll_print_setting);

        scrollView= (ObservableScrollView) findViewById(R.id.ScrollView);
        warehouse= (TextView) findViewById(R.id.warehouseName);

        // These two tiles are wired here directly, are not kept in fields, and use a plain
        // OnClickListener.
        findViewById(R.id.goods_maintain).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RedirectUtil.redirect(MainFuncActivity.this, GoodsMaintainActivity.class, true);
            }
        });

        findViewById(R.id.rl_inventory_query).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RedirectUtil.redirect(MainFuncActivity.this, InventoryQueryActivity.class, true);
            }
        });
        // Same posted restore as in onCreate, using the offset last saved in Constants by the
        // scroll listener.
        if(!TextUtils.isEmpty(String.valueOf(Constants.coordinatesX)) &&
                !TextUtils.isEmpty(String.valueOf(Constants.coordinatesY))){
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.smoothScrollTo(Constants.coordinatesX,Constants.coordinatesY);
                }
            });
        }
    }

    /**
     * Prefers the name passed by the launching activity. Only a null extra triggers the fallback,
     * so an empty string passed in is shown as it is.
     */
    public void initData() {
        if (warehouseName == null) {
            warehouse.setText(LoginSetInfoUtil.getSharedP(this, "whname"));
        } else {
            warehouse.setText(warehouseName);
        }
    }

    /**
     * Attaches a handler to each tile using two styles of navigation. One calls
     * RedirectUtil.redirect with a boolean flag; the other builds an Intent, starts it and calls
     * finish(), which takes this menu off the back stack. Most handlers extend
     * MultipleClickProcess and override onLockClick. The no-instock receipt, goods inventory,
     * location inventory and print setting tiles use a plain View.OnClickListener instead.
     */
    private void initMainBtns() {
        logout.setOnClickListener(new MultipleClickProcess() {
            @Override
            public void onLockClick(View v) {
                LogOut();
            }
        });
        main_counting.setOnClickListener(new MultipleClickProcess() {
            @Override
            public void onLockClick(View v) {
                // This is the only redirect in the file that passes false; every other
                // RedirectUtil.redirect call passes true.
                RedirectUtil.redirect(MainFuncActivity.this, CountInstockActivity.class, false);
            }
        });
        main_goods_receipts.setOnClickListener(new MultipleClickProcess() {
            @Override
            public void onLockClick(View v) {
                RedirectUtil.redirect(MainFuncActivity.this, GoodsReceiptMainActivity.class, true);
            }
        });
        main_goods_receipts_no_instock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RedirectUtil.redirect(MainFuncActivity.this, NoInstockReceiveSelectUserActivity.class, true);
            }
        });
        main_goods_location.setOnClickListener(new MultipleClickProcess() {
            @Override
            public void onLockClick(View v) {
                // Finishing right after startActivity means that coming back needs a new instance,
                // which onCreate scrolls back to the saved offset.
                Intent intent = new Intent(MainFuncActivity.this, GetLocationActivity.class);
                startActivity(intent);
                finish();
            }
        });
        main_goods_onshelf.setOnClickListener(new MultipleClickProcess() {
            @Override
            public void onLockClick(View v) {
                Intent intent = new Intent(MainFuncActivity.this, GetShelfListActivity.class);
                startActivity(intent);
                finish();
            }
        });
        container_goods_onshelf.setOnClickListener(new MultipleClickProcess() {
            @Override
            public void onLockClick(View v) {
                Intent intent = new Intent(MainFuncActivity.this, GetContainerShelfListActivity.class);
                startActivity(intent);
                finish();
            }
        });
        main_quick_warehousing.setOnClickListener(new MultipleClickProcess() {
            @Override
            public void onLockClick(View v) {
                Intent intent = new Intent(MainFuncActivity.this, QuickWarehousingActivity.class);
                startActivity(intent);
                finish();
            }
        });
        main_goods_move.setOnClickListener(new MultipleClickProcess() {
            @Override
            public void onLockClick(View v) {
                Intent intent = new Intent(MainFuncActivity.this, MoveByGoodsActivity.class);
                startActivity(intent);
                finish();
            }
        });
        main_location_move.setOnClickListener(new MultipleClickProcess() {
            @Override
            public void onLockClick(View v) {
                Intent intent = new Intent(MainFuncActivity.this, MoveByLocationActivity.class);
                startActivity(intent);
                finish();
            }
        });
        whitem_move.setOnClickListener(new MultipleClickProcess() {
            @Override
            public void onLockClick(View v) {
                Intent intent = new Intent(MainFuncActivity.this, MoveByWhitemAndGoodsActivity.class);
                startActivity(intent);
                finish();
            }
        });
        withdraw_move.setOnClickListener(new MultipleClickProcess() {
            @Override
            public void onLockClick(View v) {
                Intent intent = new Intent(MainFuncActivity.this, WithdrawLocationMoveActivity.class);
                startActivity(intent);
                finish();
            }
        });
        replenish_stock.setOnClickListener(new MultipleClickProcess() {
            @Override
            public void onLockClick(View v) {
                Intent intent = new Intent(MainFuncActivity.this, SelectReplenishMenuActivity.class);
                startActivity(intent);
                finish();
            }
        });
        main_task_picking.setOnClickListener(new MultipleClickProcess() {
            @Override
            public void onLockClick(View v) {
                RedirectUtil.redirect(MainFuncActivity.this, TaskPackingActivity.class, true);
            }
        });
        main_defined_picking.setOnClickListener(new MultipleClickProcess() {
            @Override
            public void onLockClick(View v) {
                RedirectUtil.redirect(MainFuncActivity.this, DefinedPackingOrderActivity.class, true);
            }
        });
        pickup_trunk_picking.setOnClickListener(new MultipleClickProcess() {
            @Override
            public void onLockClick(View v) {
                RedirectUtil.redirect(MainFuncActivity.this, PickUpTruckPackingActivity.class, true);
            }
        });

        main_task_picking_cn.setOnClickListener(new MultipleClickProcess() {
            @Override
            public void onLockClick(View v) {
                RedirectUtil.redirect(MainFuncActivity.this, TaskPackingCnActivity.class, true);
            }
        });


        inventory_task.setOnClickListener(new MultipleClickProcess() {
            @Override
            public void onLockClick(View v) {
                RedirectUtil.redirect(MainFuncActivity.this, ShenCangInventoryTaskActivity.class, true);
            }
        });
        main_goods_inventory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainFuncActivity.this, InventoryByGoodsActivity.class);
                startActivity(intent);
                finish();
            }
        });
        main_location_inventory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainFuncActivity.this,ShencangInventoryByLocationActivity.class);
                startActivity(intent);
                finish();
            }
        });
        ll_print_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(MainFuncActivity.this,PrintingSettingActivity.class);
                startActivity(intent);
                finish();
            }
        });

        // Writes every scroll position into static fields shared across instances. onCreate and
        // initView read them when the menu is rebuilt after one of the handlers that call
        // finish().
        scrollView.setOnScollChangedListener(new ObservableScrollView.OnScollChangedListener() {
            @Override
            public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
                Constants.coordinatesX=x;
                Constants.coordinatesY=y;
            }
        });
    }

    /**
     * Overrides back without calling super, so back never closes the menu directly and opens the
     * logout dialog instead.
     */
    @Override
    public void onBackPressed() {
        LogOut();
    }

    /**
     * 退出系统
     */
    public void LogOut() {
        // The window content is replaced with logoutsetdialog after show(), so the EditText passed
        // to setView is replaced. The submit and cancel views can only be found through the window
        // once that layout is in place.
        alertDialog = new AlertDialog.Builder(this).create();
        EditText exitEdit = new EditText(this);
        alertDialog.setView(exitEdit);
        alertDialog.show();

        Window window = alertDialog.getWindow();
        RelativeLayout submit_logout;
        RelativeLayout cancel_logout;
        window.setContentView(R.layout.logoutsetdialog);
        // Pins the dialog to the bottom edge at full width and full opacity, and dims the activity
        // behind it with a dim amount of 0.4.
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = 1.0f;
        lp.dimAmount = 0.4f;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);

        // These casts assume logoutsetdialog defines both ids as RelativeLayout; a missing id
        // gives null, and the setOnClickListener calls below would then throw.
        submit_logout = (RelativeLayout) window.findViewById(R.id.submit_logout);
        cancel_logout = (RelativeLayout) window.findViewById(R.id.cancel_logout);

        // Passes an empty string with each of five keys to saveUserInfo, calls Constants.logout,
        // opens LoginMainActivity and finishes this activity. The "whname" key that initData reads
        // is not one of those five.
        submit_logout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ToastUtil.toastCenter(MainFuncActivity.this,"退出成功");
                LoginSetInfoUtil.saveUserInfo(MainFuncActivity.this, "", "psd");
                LoginSetInfoUtil.saveUserInfo(MainFuncActivity.this, "", "bqxl");
                LoginSetInfoUtil.saveUserInfo(MainFuncActivity.this, "", "accountName");
                LoginSetInfoUtil.saveUserInfo(MainFuncActivity.this, "", "warehouseid");
                LoginSetInfoUtil.saveUserInfo(MainFuncActivity.this, "", "url");
                Constants.logout(MainFuncActivity.this);
                Intent intent = new Intent(MainFuncActivity.this, LoginMainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                alertDialog.cancel();
            }
        });
        // Cancel only closes the dialog and leaves the stored values and this activity as they
        // are.
        cancel_logout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                alertDialog.cancel();
            }
        });
    }

    /**
     * Inflates main_func into the options menu; returning true lets the menu be shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_func, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a new UpgradeManager on every call. Since onCreate calls this, every rebuild of the
     * menu runs another update check, including a return from a tile that called finish().
     */
    private void checkUpdate() {
        UpgradeManager upgrader = new UpgradeManager(this);
        upgrader.checkUpdate();
    }

}
