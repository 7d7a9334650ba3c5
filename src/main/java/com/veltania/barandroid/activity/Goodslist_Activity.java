/*
 * Lists the goods lines of one receiving order that still have a positive waiting amount, lets the
 * user search them by code and pick one, and hands the picked line to the screen named by the
 * "key" intent extra. onCreate reads the order code and client id from shared storage, builds the
 * views and requests the first page through GetInstockShopMessageListServer. Searches go through
 * GetInstockShopMessageServer. Both servers report to the same Handler, which fills the listgoods
 * array that the inner Adapter renders. Paging, refresh and search all change listgoods and
 * select_index, which the adapter reads when drawing rows.
 */
package com.veltania.barandroid.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltania.barandroid.ExitApplication;
import com.veltania.barandroid.R;
import com.veltania.barandroid.common.MyHandler;
import com.veltania.barandroid.common.OnSingleKeyEnterListener;
import com.veltania.barandroid.common.RedirectUtil;
import com.veltania.barandroid.common.SharedUtil;
import com.veltania.barandroid.common.ToastUtil;
import com.veltania.barandroid.layout.SpinnerSelect;
import com.veltania.barandroid.model.InstockDetail;
import com.veltania.barandroid.onclick.MultipleClickProcess;
import com.veltania.barandroid.server.GetInstockShopMessageListServer;
import com.veltania.barandroid.server.GetInstockShopMessageServer;
import com.veltania.barandroid.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商品列表
 */
public class Goodslist_Activity extends Activity implements XListView.IXListViewListener {

    private TextView select_type;
    private EditText edit_code_number;
    private RelativeLayout back_to, set_receiptslist;
    private XListView listView;
    private Button next;
    private LinearLayout mainLayout;
    /**
     * The single adapter instance. It is created on the first non-empty result and after that only
     * notified, since it holds the same listgoods reference as the activity.
     */
    private Adapter adapter;
    private SpinnerSelect spinnerSelect;
    private GetInstockShopMessageServer selectgoodsServer;
    private GetInstockShopMessageListServer getInstockServer;
    /**
     * Simple name of the calling screen, read from the intent. back(), nextActivity() and
     * initMainBtns() compare it against two activity names to choose where to go.
     */
    private String key;
    private List<String> types;
    private boolean f = false;
    private String f_cbarcode = null;
    /**
     * Rows shown in the list. The Adapter keeps a reference to this same object, so clear() and
     * add() here change what it displays once notifyDataSetChanged runs.
     */
    private ArrayList<InstockDetail> listgoods = new ArrayList<InstockDetail>();
    //查询字段：cbarcode、outerid 或 industryattr1
    private String isSelectGoodsbar = "cbarcode";
    /**
     * Paging window sent to the list server: first is the row offset and limit the page size.
     * onRefresh sets first to 0 and onLoadMore adds 15, so successive pages ask for offsets 0, 15,
     * 30.
     */
    private int first = 0, limit = 15;
    private int select_index = -1;//选中的位置
    private boolean isEditSelect = false;//是否为输入框查询的结果

    /********************此处添加服装专属的变量**********************/
    private String fromcode, clientid;
    /**
     * Opened on the BarandroidInfo file in onCreate; only the "status" flag is read from it here.
     */
    private SharedPreferences preferences;
    //是否是服装版
    private boolean status;
    /********************此处添加服装专属的变量**********************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_goodslist_);

        ExitApplication.getInstance().addActivity(this);
        preferences = getSharedPreferences("BarandroidInfo",
                Context.MODE_PRIVATE);

        // When never stored, status defaults to false, which hides the type selector and the extra
        // detail block in each row.
        status = preferences.getBoolean("status",
                false);

        //获取服装：单号和客户id
        fromcode = SharedUtil.getString(this, "GoodsReceive/fromcode");
        clientid = SharedUtil.getString(this, "GoodsReceive/clientid");

        //打印
        System.out.println("单号为：" + fromcode + ";客户id为：" + clientid);

        //获取上一个页面，或者当前页面
        key = getIntent().getStringExtra("key");
        // With no order code there is nothing to list, so the user is told and sent back. onCreate
        // still continues afterwards and runs the view setup and the first request.
        if (TextUtils.isEmpty(fromcode)) {
            ToastUtil.toastCenter(this, getString(R.string.gl_1));
            onBackPressed();
        }
        initView();
        initMainBtns();
        //获取更多的入库详细
        getInstocklistData();
    }

    /**
     * 初始化各个控件
     */
    private void initView() {
        select_type = (TextView) findViewById(R.id.select_type);
        // The selector stays INVISIBLE rather than GONE when hidden, so its layout space is kept.
        select_type
                .setVisibility(status ? View.VISIBLE : View.INVISIBLE);

        types = new ArrayList<String>();
        types.add(getString(R.string.goodsbarcode));
        types.add(getString(R.string.grf_7));
        select_type.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dropdown is twice the selector's current width, so a 120 px selector gives a
                // 240 px popup. spinnerClickListener handles the pick.
                spinnerSelect = new SpinnerSelect(Goodslist_Activity.this,
                        v.getWidth() * 2, types, spinnerClickListener);
                spinnerSelect.showAsDropDown(v);
            }
        });
        edit_code_number = (EditText) findViewById(R.id.edit_code_number);
        edit_code_number.setOnKeyListener(new OnSingleKeyEnterListener() {

            @Override
            public boolean onKeyEnter(View v, int keyCode, KeyEvent event) {
                // An Enter on an empty field reloads the full list from offset 0. Any text runs a
                // search by the currently chosen field.
                if (TextUtils.isEmpty(edit_code_number.getText().toString())) {
                    onRefresh();
                } else {
                    // This flag tells the handler to replace the list with the search result
                    // instead of appending to it. The handler clears the flag when the result
                    // arrives, even an empty one.
                    isEditSelect = true;
                    select(edit_code_number.getText().toString());
                }
                return false;
            }
        });
        set_receiptslist = (RelativeLayout) findViewById(R.id.set_receiptslist);
        back_to = (RelativeLayout) findViewById(R.id.back_to);
        listView = (XListView) findViewById(R.id.expandableListViewGoods);
        // Pull-to-refresh and load-more call back into this activity through IXListViewListener,
        // that is onRefresh and onLoadMore.
        listView.setXListViewListener(this);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);

        next = (Button) findViewById(R.id.ok_next);
        mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
    }

    //查询类型下拉框点击事件
    private OnClickListener spinnerClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Chooses which field the search matches. Text equal to the barcode label selects
            // cbarcode and text equal to the merchant-code label selects outerid. Any other text
            // falls through to industryattr1. Each branch also updates the hint and the label
            // shown.
            String text = ((TextView) v).getText().toString().trim();
            String showText;
            if (getString(R.string.goodsbarcode).equals(text)) {
                isSelectGoodsbar = "cbarcode";
                showText = getString(R.string.goodsbarcode);
                edit_code_number.setHint(getString(R.string.inputGoodsBarcode));
            } else if (getString(R.string.text_merchant_code).equals(text)) {
                isSelectGoodsbar = "outerid";
                showText = getString(R.string.text_merchant_code);
                edit_code_number
                        .setHint(getString(R.string.activity_goodspecify_text_5));
            } else {
                isSelectGoodsbar = "industryattr1";
                showText = getString(R.string.goodsNo);
                edit_code_number
                        .setHint(getString(R.string.inputGoodsNo));
            }
            select_type.setText(showText);
            // spinnerSelect is assigned when the selector is tapped, and this listener only runs
            // from that popup, so it is set by the time this line runs.
            spinnerSelect.dismiss();
        }
    };

    /**
     * 获取入库单的商品列表
     */
    public void getInstocklistData() {
        @SuppressWarnings("unused")
        String code = edit_code_number.getText().toString().trim();
        // Created lazily and reused for every page.
        if (getInstockServer == null)
            getInstockServer = new GetInstockShopMessageListServer();
        getInstockServer.getInstockShopMessageList(this, handle, first, limit,
                fromcode, clientid);
    }

    //处理返回数据的handler
    private Handler handle = new MyHandler() {
        public void Message(Message msg) {
            // Runs first so the list's refresh and load-more indicators stop whatever the message
            // type is, including errors.
            stopRefreshLoadMore();
            // Scheduled on every message, so the input is cleared and refocused after each reply,
            // ready for the next scan or entry.
            EditFocusabl();
            switch (msg.what) {
                case 19:
                    @SuppressWarnings("unchecked")
                    ArrayList<InstockDetail> backData = (ArrayList<InstockDetail>) msg.obj;
                    // An empty or missing result keeps the current rows and shows a toast.
                    // Clearing the search flag here means a later page result appends again.
                    if (backData == null || backData.size() == 0) {
                        ToastUtil.toastCenter(Goodslist_Activity.this, getString(R.string.grf_1));
                        isEditSelect = false;
                        return;
                    }
                    // A search result replaces the list and resets the selection, because the old
                    // positions no longer point at the same rows. Load-more is disabled while a
                    // search result is shown.
                    if (isEditSelect) {
                        listgoods.clear();
                        select_index = -1;
                        isEditSelect = false;
                        setFooter(false);
                    } else {
                        // A short page means the server has no more rows: a page of 9 hides
                        // load-more, while a full page of 15 keeps it. The count is taken before
                        // the filter below.
                        if (backData.size() < 15) {
                            setFooter(false);
                        } else {
                            setFooter(true);
                        }
                    }

                    // Only lines still waiting to be received are kept. A row whose waiting amount
                    // is 0 or less is skipped, so a full page can add fewer than 15 rows.
                    for (InstockDetail data : backData) {
                        Double wamount = Double.valueOf(data.getWaitamount());
                        if (wamount > 0)
                            listgoods.add(data);
                    }
                    if (adapter == null) {
                        adapter = new Adapter(Goodslist_Activity.this,
                                listgoods);
                        listView.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                    break;
                // Replies 21 and 3 show the server's text, or the fallback string when none was
                // sent. They leave the list, the paging offset and the search flag as they were.
                case 21:
                    ToastUtil.toastCenter(Goodslist_Activity.this,
                            msg.obj == null ? getString(R.string.grf_1) : msg
                                    .obj.toString());
                    break;
                case 3:
                    ToastUtil.toastCenter(Goodslist_Activity.this,
                            msg.obj == null ? getString(R.string.grf_1) : msg
                                    .obj.toString());
                    break;
            }
        }

    };

    /**
     * 保持编辑框的焦点
     */
    public void EditFocusabl() {
        // Delayed by 300 ms so the reset runs after the current reply has been handled.
        // setText("") also clears the text that was just searched.
        edit_code_number.postDelayed(new Runnable() {
            public void run() {
                edit_code_number.setFocusable(true);
                edit_code_number.setFocusableInTouchMode(true);
                edit_code_number.requestFocus();

                edit_code_number.setText("");
            }
        }, 300);
    }

    /**
     * 初始化按钮
     */
    private void initMainBtns() {
        back_to.setOnClickListener(new MultipleClickProcess() {
            @Override
            public void onLockClick(View v) {
                back();
            }
        });
        // When called from QuickWarehousingDetailActivity the settings entry is hidden, though its
        // click listener is still attached below.
        if (key.equals("QuickWarehousingDetailActivity")) {
            set_receiptslist.setVisibility(View.INVISIBLE);
        }
        set_receiptslist.setOnClickListener(new MultipleClickProcess() {
            @Override
            public void onLockClick(View v) {
                Map<String, Object> data = new HashMap<String, Object>();
                // The key is forwarded so the settings screen knows the original caller.
                data.put("key", key);
                RedirectUtil.redirect(Goodslist_Activity.this,
                        GoodsList_SetActivity.class, data, true);
            }
        });
        next.setOnClickListener(new MultipleClickProcess() {
            @Override
            public void onLockClick(View v) {
                // Both checks are needed: -1 means nothing is picked, and the size check covers an
                // index left over from a list that has since shrunk.
                if (select_index != -1 && select_index < listgoods.size()) {
                    Map<String, Object> data = new HashMap<String, Object>();
                    // The whole selected InstockDetail object goes under "F_cbarcode", not just
                    // its barcode string.
                    data.put("F_cbarcode", listgoods.get(select_index));
                    nextActivity(data);
                } else {
                    ToastUtil.toastCenter(Goodslist_Activity.this, getString(R.string.gl_2));
                }
            }
        });
        mainLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping empty space in the main layout dismisses the soft keyboard.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });
    }

    private void nextActivity(Map<String, Object> data) {
        // Only the two known callers are handled; any other key leaves the user on this screen.
        if (key.equals("GoodsReceiptfindActivity")) {
            RedirectUtil.redirect(this, GoodsReceiptfindActivity.class, data,
                    true);
        } else if (key.equals("QuickWarehousingDetailActivity")) {
            RedirectUtil.redirect(this, QuickWarehousingDetailActivity.class,
                    data, true);
        }
    }

    private void back() {
        if (key.equals("GoodsReceiptfindActivity")) {
            RedirectUtil.redirect(this, GoodsReceiptfindActivity.class, true);
        } else if (key.equals("QuickWarehousingDetailActivity")) {
            RedirectUtil.redirect(this, QuickWarehousingDetailActivity.class,
                    true);
        }
    }

    /**
     * 根据条件，查询商品
     *
     * @param cbarcode 查询的编码
     */
    public void select(String cbarcode) {
        if (selectgoodsServer == null)
            selectgoodsServer = new GetInstockShopMessageServer();
        selectgoodsServer.getInstockShopMessage(this, handle, fromcode,
                cbarcode, isSelectGoodsbar);
    }

    @Override
    public void onBackPressed() {
        // The system back key goes through back() instead of finishing the activity directly, so
        // the user returns to the screen named by key.
        back();
    }

    @Override
    public void onRefresh() {
        // A refresh restarts paging at offset 0, empties the rows and drops the selection before
        // the new first page arrives. Notifying at once makes the list show empty in the meantime.
        first = 0;
        listgoods.clear();
        select_index = -1;
        if (adapter != null)
            adapter.notifyDataSetChanged();
        getInstocklistData();
    }

    @Override
    public void onLoadMore() {
        // Advances by the fixed page size of 15. The handler appends the result because
        // isEditSelect is false outside a search.
        first = first + 15;
        getInstocklistData();
    }

    /**
     * 停止刷新和加载更多
     */
    public void stopRefreshLoadMore() {
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    /**
     * 设置FooterView
     */
    public void setFooter(boolean isShow) {
        // The XListView footer is the load-more trigger. Hiding it stops further paging until a
        // later full page of 15 turns it back on.
        listView.setPullLoadEnable(isShow);
    }


    /**
     * Renders listgoods rows with a reusable ViewHolder. Selection is read from the outer
     * activity's select_index, and the expanded state is read from each row view.
     */
    class Adapter extends BaseAdapter {

        private LayoutInflater minflater;
        /**
         * Same list object as the activity's field, not a copy.
         */
        private ArrayList<InstockDetail> listgoods;
        private Context context;

        public Adapter(Context context, ArrayList<InstockDetail> listgoods) {
            this.context = context;
            this.listgoods = listgoods;
            this.minflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return listgoods.size();
        }

        @Override
        public Object getItem(int position) {
            return listgoods.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, so ids change when rows are refreshed or replaced by
            // a search.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Final copy of the position for the click listeners created below.
            final int gp = position;
            InstockDetail instockdetail = listgoods.get(position);
            ViewHolder holder;
            // Children are inflated and looked up only for a new row. Recycled rows reuse the
            // holder stored in the view's tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = minflater.inflate(R.layout.recivegoods_preview_item, null);
                convertView.setBackgroundColor(Color.parseColor("#EFEFEF"));
                holder.f_item = (LinearLayout) convertView.findViewById(R.id.f_item);
                holder.gname = (TextView) convertView.findViewById(R.id.gname);
                holder.cbarcode = (TextView) convertView.findViewById(R.id.cbarcode);
                holder.waitamount = (TextView) convertView.findViewById(R.id.waitamount);
                holder.f_itemimage = (ImageView) convertView.findViewById(R.id.f_itemimage);
                holder.citem = (LinearLayout) convertView.findViewById(R.id.citem);
                holder.f_select = (ImageView) convertView.findViewById(R.id.f_select);
                /***************************以下添加服装的条码所需的详细信息，仅在服装版本中显示***************************/
                holder.pres = (TextView) convertView.findViewById(R.id.pres);
                holder.outerid = (TextView) convertView.findViewById(R.id.outerid);
                holder.planamount = (TextView) convertView.findViewById(R.id.planamount);

                holder.ll_show_xiefu = (LinearLayout) convertView.findViewById(R.id.ll_show_xiefu);
                // The clothing-specific block shows only when status is true. status does not
                // change after onCreate, so setting it once at inflate time also covers recycled
                // rows.
                holder.ll_show_xiefu
                        .setVisibility(status ? View.VISIBLE : View.GONE);

                holder.tv_huohao = (TextView) convertView.findViewById(R.id.tv_huohao);
                holder.tv_size = (TextView) convertView.findViewById(R.id.tv_size);
                holder.tv_color = (TextView) convertView.findViewById(R.id.tv_color);
                /***************************以上添加服装的条码所需的详细信息，仅在服装版本中显示***************************/
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // 将数据设置在界面上
            holder.gname.setText(instockdetail.getGname());
            holder.cbarcode.setText(instockdetail.getCbarcode());
            // Shown as the waiting amount followed by waittxj in parentheses, so 12 and 3 give
            // "12(3)". The planned amount below uses the same form.
            holder.waitamount.setText(instockdetail.getWaitamount()
                    + "(" + instockdetail.getWaittxj() + ")");

            holder.pres.setText(instockdetail.getPres());
            holder.outerid.setText(instockdetail.getOuterid());
            holder.planamount.setText(instockdetail.getPlanamount()
                    + "(" + instockdetail.getPlantxj() + ")");

            /***************************以下添加服装的条码所需的详细信息，仅在服装版本中显示***************************/
            holder.tv_huohao.setText(instockdetail.getIndustryattr1());
            holder.tv_size.setText(instockdetail.getIndustryattr2());
            holder.tv_color.setText(instockdetail.getIndustryattr3());
            /***************************以上添加服装的条码所需的详细信息，仅在服装版本中显示***************************/

            if (holder.citem.getVisibility() == View.VISIBLE) {
                holder.f_itemimage.setBackgroundResource(R.drawable.arrow_up);
                convertView.setBackgroundColor(Color.parseColor("#EFEFEF"));
            } else {
                holder.f_itemimage.setBackgroundResource(R.drawable.arrow_down);
                convertView.setBackgroundColor(Color.parseColor("#FFFFFF"));
            }

            // Only the row whose position equals select_index shows the selected icon, so at most
            // one row is marked.
            if (select_index == gp) {
                holder.f_select.setBackgroundResource(R.drawable.select_on);
            } else {
                holder.f_select.setBackgroundResource(R.drawable.select_off);
            }

            final LinearLayout view_c = holder.citem;
            holder.f_item.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Toggles the detail section, then redraws so the arrow and background above
                    // are refreshed.
                    view_c.setVisibility(view_c.getVisibility() == View.VISIBLE ? View.GONE
                            : View.VISIBLE);
                    notifyDataSetChanged();
                }
            });

            holder.f_select.setOnClickListener(new MultipleClickProcess() {

                @Override
                public void onLockClick(View v) {
                    // Tapping the selected row clears the selection, and tapping another row moves
                    // it there. With select_index 2, tapping row 2 gives -1 and tapping row 4
                    // gives 4.
                    if (select_index == gp) {
                        select_index = -1;
                    } else {
                        select_index = gp;
                    }
                    adapter.notifyDataSetChanged();
                }
            });
            return convertView;
        }

    }

    /**
     * Caches the child view lookups for one row and is stored in that row's tag.
     */
    public class ViewHolder {
        LinearLayout f_item, citem, ll_show_xiefu;
        TextView outerid, planamount, pres, gname, cbarcode, waitamount, tv_huohao, tv_size, tv_color;
        ImageView f_select, f_itemimage;
    }

}
