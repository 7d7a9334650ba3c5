/*
 * Shows the packing orders received through the intent, lets the user select one unfinished order,
 * and forwards it to the XJ or BJ packing screen chosen by packingWay. initData puts completed
 * orders first in pOrderList, builds one selection flag per order in group_selected, and shows
 * done/total progress. If required extras are missing, it redirects to MainFuncActivity, and
 * onCreate stops before wiring the buttons and the adapter. Adapter renders each order as a group
 * row with a select icon and a single child row of details; in BJ mode that row merges matching
 * tasks into a per-basket amount summary. Back navigation returns to the list screen named by the
 * from extra.
 */
package com.veltania.barandroid.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltania.barandroid.ExitApplication;
import com.veltania.barandroid.R;
import com.veltania.barandroid.common.RedirectUtil;
import com.veltania.barandroid.common.StringFormatUtil;
import com.veltania.barandroid.common.ToastUtil;
import com.veltania.barandroid.model.Tasks4BJXJPacking;
import com.veltania.barandroid.model.packingOrder4;
import com.veltania.barandroid.onclick.MultipleClickProcess;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang3.SerializationUtils;

/**
 * packing订单预览界面
 *
 */
public class PreviewActivity extends Activity {
    private String task_packing_name, packingWay, from, isTaskName;
    private ExpandableListView expandableListViewTasks;
    private RelativeLayout back_to;
    private TextView progress;
    private Button next_ok;
    private Adapter adapter;
    private ArrayList<packingOrder4> pOrderList;
    /**
     * One flag per entry of pOrderList in its reordered order; at most one is true, because the
     * select handler clears all the others.
     */
    private boolean[] group_selected;
    /**
     * Index of the order last switched on; it is not reset on deselect, so next_ok checks
     * group_selected[item_i] to see whether that order is still selected.
     */
    int item_i;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_preview);
        ExitApplication.getInstance().addActivity(this);
        initView();
        initData();
        // A null array means initData found missing extras and has already redirected, so the
        // buttons and adapter are not set up.
        if (group_selected == null) {
            return;
        }
        initMainBtns();
        adapter = new Adapter(this, pOrderList);
        expandableListViewTasks.setAdapter(adapter);
    }

    /**
     * 初始化控件
     */
    private void initView() {
        back_to = (RelativeLayout) findViewById(R.id.back_to);
        expandableListViewTasks = (ExpandableListView) findViewById(R.id.expandableListViewTasks);
        expandableListViewTasks.setGroupIndicator(null);
        progress = (TextView) findViewById(R.id.progress);
        next_ok = (Button) findViewById(R.id.next_ok);
    }

    private void initData() {
        Intent intent = getIntent();
        // The unchecked cast relies on the sender putting an ArrayList of packingOrder4 under this
        // key.
        pOrderList = (ArrayList<packingOrder4>) intent.getSerializableExtra("pOrderList");
        task_packing_name = intent.getStringExtra("task_packing_name");
        isTaskName = intent.getStringExtra("isTaskName");
        packingWay = intent.getStringExtra("packingWay");
        from = intent.getStringExtra("from");
        if (pOrderList != null && isTaskName != null && packingWay != null) {
            ArrayList<packingOrder4> tklist1 = new ArrayList<packingOrder4>();
            ArrayList<packingOrder4> tklist2 = new ArrayList<packingOrder4>();
            // Stable split: completed orders keep their relative order and move ahead of
            // unfinished ones, e.g. [A open, B done, C open] becomes [B, A, C]; this is done in
            // place on the list that is later forwarded.
            for (packingOrder4 t : pOrderList) {
                if (t.isCompleted()) {
                    tklist1.add(t);
                } else {
                    tklist2.add(t);
                }
            }
            pOrderList.clear();
            pOrderList.addAll(tklist1);
            pOrderList.addAll(tklist2);
            // c sums finished quantity and m the total: a completed order adds its full amount to
            // c, and an unfinished one adds each task's doneamount. Example: order A done with
            // amount 5 and order B open with amount 4 and tasks done 1 and 2 give c = 8 and m = 9.
            BigDecimal m = new BigDecimal("0.0");
            BigDecimal c = new BigDecimal("0.0");
            group_selected = new boolean[pOrderList.size()];
            for (int i = 0; i < pOrderList.size(); i++) {
                packingOrder4 porder = pOrderList.get(i);
                group_selected[i] = false;
                // Each order must have at least one task here and in the adapter, since get(0) is
                // called; amounts must parse as BigDecimal.
                System.out.println(porder.getOuterid() + ":" + porder.getTasks().get(0).getCarry() + ":" + porder.getAmount());
                BigDecimal amount = new BigDecimal(porder.getAmount());
                System.out.println(porder.getOuterid() + ":" + amount);
                if (porder.isCompleted()) {
                    c = c.add(amount);
                } else {
                    for (Tasks4BJXJPacking task : porder.getTasks()) {
                        c = c.add(new BigDecimal(task.getDoneamount()));
                    }
                }
                m = m.add(amount);
            }
            // stripTrailingZeros plus toPlainString turns 8.0 into "8" and keeps 10 as "10" rather
            // than "1E+1", giving "8/9"; the done part and R.color.orange are passed to
            // StringFormatUtil to style that part.
            StringFormatUtil spanStr = new StringFormatUtil(this, c.stripTrailingZeros().toPlainString() + "/" + m.stripTrailingZeros().toPlainString(), c.stripTrailingZeros().toPlainString(), R.color.orange);
            progress.setText(spanStr.fillColor());
        } else {
            // A missing pOrderList, isTaskName or packingWay leaves group_selected null and sends
            // the user back to MainFuncActivity.
            ToastUtil.toastCenter(this,getString(R.string.transmitDataError));
            RedirectUtil.redirect(this, MainFuncActivity.class, true);
        }
    }

    private void initMainBtns() {
        //返回
        back_to.setOnClickListener(new MultipleClickProcess() {
            @Override
            public void onLockClick(View v) {
                onBackPressed();
            }
        });
        //下一步
        next_ok.setOnClickListener(new MultipleClickProcess() {
            @Override
            public void onLockClick(View view) {
                // True only while the order at item_i is still selected; otherwise the user is
                // asked to select an order.
                if (group_selected[item_i]) {
                    Map<String,Object> data = new HashMap<String, Object>();
                    // The reordered list and the selected index are forwarded together, so the
                    // index refers to this list's order.
                    data.put("pOrderList", pOrderList);
                    data.put("select", item_i);
                    data.put("from", from);
                    data.put("task_packing_name",task_packing_name);
                    data.put("isTaskName",isTaskName);
                    data.put("outstockIds", getIntent().getStringExtra("outstockIds"));
                    if(getIntent().getSerializableExtra("op_m")!=null){
                        data.put("op_m", (ArrayList)getIntent().getSerializableExtra("op_m"));
                    }
                    if(getIntent().getSerializableExtra("op_m")!=null) {
                        data.put("op_m", (ArrayList) getIntent().getSerializableExtra("op_m"));
                    }
                    // packingWay values other than "xj" and "bj" leave the user on this screen.
                    if (packingWay.equals("xj")) {
                        RedirectUtil.redirect(PreviewActivity.this, PackingXJActivity.class, data, true);
                    } else if (packingWay.equals("bj")) {
                        RedirectUtil.redirect(PreviewActivity.this, PackingBJActivity.class, data, true);
                    }
                } else {
                    ToastUtil.toastCenter(PreviewActivity.this, getString(R.string.toast_select_packing_order));
                }
            }
        });
    }

    /**
     * 返回重写
     */
    @Override
    public void onBackPressed() {
        Intent intent = getIntent();
        Map<String,Object> data = new HashMap<String, Object>();
        data.put("packingWay", packingWay);
        // from picks the return screen: "r" goes to PackingOrderListActivity, "z" to
        // DefinedPackingOrderActivity and "t" to TruckPackingOrderListActivity; any other value
        // does nothing.
        if (from.equals("r")) {
            data.put("task_packing_name",task_packing_name);
            data.put("isTaskName",isTaskName);
            RedirectUtil.redirect(PreviewActivity.this, PackingOrderListActivity.class, data, true);
        } else if (from.equals("z")) {
            if(getIntent().getSerializableExtra("op_m")!=null) {
                data.put("op_m", (ArrayList) getIntent().getSerializableExtra("op_m"));
            }
            RedirectUtil.redirect(PreviewActivity.this, DefinedPackingOrderActivity.class, data, true);
        } else if (from.equals("t")) {
            data.put("task_packing_name",task_packing_name);
            data.put("isTaskName",isTaskName);
            if(getIntent().getSerializableExtra("op_m")!=null) {
                data.put("op_m", (ArrayList) getIntent().getSerializableExtra("op_m"));
            } else {
                // Without op_m, an id extra is forwarded whenever a task name came in.
                if(intent.getStringExtra("task_packing_name")!=null){
                    System.out.println("11111111"+intent.getStringExtra("task_packing_name"));
                    data.put("id",getIntent().getStringExtra("id"));
                }
            }
            RedirectUtil.redirect(PreviewActivity.this, TruckPackingOrderListActivity.class, data, true);
        }
    }


    /**
     * Each group is one order and has exactly one child showing the same order's details, so
     * getGroup and getChild return the same object.
     */
    class Adapter extends BaseExpandableListAdapter {
        private Context context;
        private ArrayList<packingOrder4> list_pOrder;
        private LayoutInflater minflater;

        public Adapter(Context context, ArrayList<packingOrder4> list_pOrder) {
            this.context = context;
            this.list_pOrder = list_pOrder;
            minflater = LayoutInflater.from(context);
        }

        @Override
        public int getGroupCount() {
            return list_pOrder.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return 1;
        }

        @Override
        public packingOrder4 getGroup(int groupPosition) {
            return list_pOrder.get(groupPosition);
        }

        @Override
        public packingOrder4 getChild(int groupPosition, int childPosition) {
            return list_pOrder.get(groupPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
            final int gp = groupPosition;
            View view;
            packingOrder4 pOrder = list_pOrder.get(groupPosition);
            // Header fields come from the order's first task only.
            Tasks4BJXJPacking task = pOrder.getTasks().get(0);
            if (convertView != null) {
                view = convertView;
            } else {
                view = minflater.inflate(R.layout.packing_tasks_list_fitem, null);
            }
            final ImageView f_select = (ImageView) view.findViewById(R.id.f_select);
            System.out.println(pOrder.getAmount() + "#" + pOrder.getDoneamount());
            TextView fromitemcode = (TextView) view.findViewById(R.id.fromitemcode);
            TextView outerid = (TextView) view.findViewById(R.id.outerid);
            TextView cbarcode = (TextView) view.findViewById(R.id.cbarcode);
            TextView amount = (TextView) view.findViewById(R.id.amount);
            ImageView f_itemimage = (ImageView) view.findViewById(R.id.f_itemimage);

            fromitemcode.setText(task.getFromitemcode());
            outerid.setText(task.getOuterid());
            cbarcode.setText(task.getCbarcode());
            // Completed orders get a disabled select icon, so clicks on it do not select them, and
            // their amount is shown greyed.
            if (pOrder.isCompleted()) {
                f_select.setEnabled(false);
                amount.setTextColor(Color.parseColor("#B2C4D7"));
            } else {
                f_select.setEnabled(true);
                amount.setTextColor(Color.parseColor("#009A3E"));
            }
            // Shows the remaining quantity as amount minus doneamount in double arithmetic, e.g.
            // "5" and "1.5" give "3.5", while "5" and "1" give "4.0".
            amount.setText(String.valueOf(Double.valueOf(pOrder.getAmount()) - Double.valueOf(pOrder.getDoneamount())));

            if (isExpanded) {
                f_itemimage.setBackgroundResource(R.drawable.arrow_up);
                view.setBackgroundColor(Color.parseColor("#EFEFEF"));
            } else {
                f_itemimage.setBackgroundResource(R.drawable.arrow_down);
                view.setBackgroundColor(Color.parseColor("#ffffff"));
            }

            // The icon is redrawn from group_selected on every call, since convertView may be a
            // recycled row from another order.
            if (group_selected[groupPosition]) {
                f_select.setBackgroundResource(R.drawable.select_on);
            } else {
                f_select.setBackgroundResource(R.drawable.select_off);
            }

            // Exclusive toggle: tapping the selected order clears it, while tapping another
            // selects it, records item_i and clears every other flag; notifyDataSetChanged then
            // redraws all icons.
            f_select.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (int i = 0; i < group_selected.length; i++) {
                        if (i == gp) {
                            if (group_selected[i]) {
                                group_selected[i] = false;
                            } else {
                                group_selected[i] = true;
                                item_i = i;
                            }
                        } else {
                            group_selected[i] = false;
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            });

            return view;
        }

        @Override
        public View getChildView(int groupPosition,
                                 int childPosition, boolean isLastChild, View convertView,
                                 ViewGroup parent) {
            View view;
            packingOrder4 pOrder = list_pOrder.get(groupPosition);
            Tasks4BJXJPacking task = pOrder.getTasks().get(0);
            if (convertView != null) {
                view = convertView;
            } else {
                view = minflater.inflate(R.layout.packing_tasks_list_ctiem, null);
            }
            final ImageView view1 = (ImageView) view.findViewById(R.id.f_select);
            view.setBackgroundColor(Color.parseColor("#EFEFEF"));
            TextView shortname = (TextView) view.findViewById(R.id.shortname);
            TextView pres = (TextView) view.findViewById(R.id.pres);
            TextView attr1 = (TextView) view.findViewById(R.id.attr1);
            TextView produced_date = (TextView) view.findViewById(R.id.produced_date);
            TextView expiration_date = (TextView) view.findViewById(R.id.expiration_date);
            TextView in_date = (TextView) view.findViewById(R.id.in_date);
            LinearLayout numberAndAmount_l = (LinearLayout) view.findViewById(R.id.numberAndAmount_l);
            // XJ mode hides the basket breakdown; other modes list merged tasks as basket-(amount)
            // pieces joined with no separator, e.g. "1-(2)3-(6)".
            if (packingWay.equals("xj")) {
                numberAndAmount_l.setVisibility(View.GONE);
            } else {
                numberAndAmount_l.setVisibility(View.VISIBLE);
                TextView numberAndAmount = (TextView) view.findViewById(R.id.numberAndAmount);
                StringBuffer numberText = new StringBuffer("");
                ArrayList<Tasks4BJXJPacking> tasksForShow = new ArrayList<Tasks4BJXJPacking>();
                ArrayList<Tasks4BJXJPacking> tasks_sel = pOrder.getTasks();
                // This sorts the order's own task list in place, so the order inside pOrderList
                // itself is reordered and is later forwarded as reordered. The merge below works
                // on copies, so the forwarded tasks keep their own amounts and dispatch codes.
                Collections.sort(tasks_sel, new SortByBasket());
                // Cloning through Java serialization needs the task class to be Serializable;
                // below, the original list is read only for its size.
                tasks_sel = SerializationUtils.clone(tasks_sel);
                // Pairwise merge on the copies: each later task matching task i on dispatch code,
                // outer id, item code, the three dates and attr1 to attr8 has its amount added
                // into task i and its dispatch code set to "empty". Every compared getter must
                // return non-null, since equals is called on it.
                for (int i = 0; i < pOrder.getTasks().size(); i++) {
                    Tasks4BJXJPacking template = tasks_sel.get(i);
                    for (int j = i + 1; j < tasks_sel.size(); j++) {
                        if (tasks_sel.get(i).getDispatchcode().equals(tasks_sel.get(j).getDispatchcode())
                                && tasks_sel.get(i).getOuterid().equals(tasks_sel.get(j).getOuterid())
                                && tasks_sel.get(i).getFromitemcode().equals(tasks_sel.get(j).getFromitemcode())
                                && tasks_sel.get(i).getExpirationdate().equals(tasks_sel.get(j).getExpirationdate())
                                && tasks_sel.get(i).getIndate().equals(tasks_sel.get(j).getIndate())
                                && tasks_sel.get(i).getProduceddate().equals(tasks_sel.get(j).getProduceddate())
                                && tasks_sel.get(i).getAttr1().equals(tasks_sel.get(j).getAttr1())
                                && tasks_sel.get(i).getAttr2().equals(tasks_sel.get(j).getAttr2())
                                && tasks_sel.get(i).getAttr3().equals(tasks_sel.get(j).getAttr3())
                                && tasks_sel.get(i).getAttr4().equals(tasks_sel.get(j).getAttr4())
                                && tasks_sel.get(i).getAttr5().equals(tasks_sel.get(j).getAttr5())
                                && tasks_sel.get(i).getAttr6().equals(tasks_sel.get(j).getAttr6())
                                && tasks_sel.get(i).getAttr7().equals(tasks_sel.get(j).getAttr7())
                                && tasks_sel.get(i).getAttr8().equals(tasks_sel.get(j).getAttr8())
                                ) {
                            // Amounts are summed as BigDecimal and stored back as plain text, e.g.
                            // "1.5" plus "2" becomes "3.5".
                            template.setAmount(new BigDecimal(template.getAmount()).add(new BigDecimal(tasks_sel.get(j).getAmount())).toPlainString());
                            tasks_sel.get(j).setDispatchcode("empty");
                        }
                    }
                    // Every task is added here, including ones already marked, which the iterator
                    // pass drops. Example: three identical tasks with amounts 1, 2 and 3 end as
                    // one entry of 6; the second also absorbs the third, but it carries the
                    // "empty" mark and is removed.
                    tasksForShow.add(template);
                }
                // Removal goes through the iterator, since removing from the list inside a
                // for-each would throw ConcurrentModificationException.
                Iterator<Tasks4BJXJPacking> iterator = tasksForShow.iterator();
                while (iterator.hasNext()) {
                    if (iterator.next().getDispatchcode().equals("empty")) {
                        iterator.remove();
                    }
                }
                for (Tasks4BJXJPacking ctask : tasksForShow) {
                    numberText.append(ctask.getBasket() + "-(" + ctask.getAmount() + ")");
                }
                numberAndAmount.setText(numberText.toString());
            }

            pres.setText(task.getPres());
            // A literal "null" string is treated as absent, and attr1 is left unset.
            if (!task.getAttr1().equals("null"))
                attr1.setText(task.getAttr1());
            produced_date.setText(task.getProduceddate());
            expiration_date.setText(task.getExpirationdate());
            in_date.setText(task.getIndate());
            shortname.setText(task.getShortname());
            return view;
        }

        /**
         * Child rows are display-only; selection happens through the group's icon.
         */
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }
    }

    /**
     * Orders tasks ascending by basket parsed as an integer, so "10" sorts after "9"; every basket
     * must parse with Integer.valueOf.
     */
    class SortByBasket implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            Tasks4BJXJPacking s1 = (Tasks4BJXJPacking) o1;
            Tasks4BJXJPacking s2 = (Tasks4BJXJPacking) o2;
            return Integer.valueOf(s1.getBasket()) > Integer.valueOf(s2.getBasket()) ? 1 : -1;
        }
    }
}
