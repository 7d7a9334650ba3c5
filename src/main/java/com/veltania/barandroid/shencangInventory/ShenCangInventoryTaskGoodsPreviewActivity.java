/*
 * Shows the goods of one inventory task in an expandable list, with a count of items that have a
 * recorded done amount, and lets the user pick one item to continue. onCreate reads the task list,
 * name, id and barcode from the launching Intent, fills the progress text, styles the submit
 * button, and hands the list and button to the adapter. Both submit and back lead to
 * ShenCangInventoryTaskBarcodeDetailActivity through RedirectUtil, carrying the task name, id and
 * list. Submit adds the chosen item and its barcode, while back passes the barcode the screen was
 * opened with.
 */
package com.veltania.barandroid.shencangInventory;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltania.barandroid.R;
import com.veltania.barandroid.adapter.ShenCangInventoryTaskGoodsPreviewAdapter;
import com.veltania.barandroid.common.RedirectUtil;
import com.veltania.barandroid.common.ToastUtil;
import com.veltania.barandroid.model.Taskdetail;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 盘点任务界面
 */
public class ShenCangInventoryTaskGoodsPreviewActivity extends Activity {
    /**
     * The same list instance goes to the adapter and is forwarded on submit and back; the submit
     * handler reads each item's isSelect flag from it at tap time.
     */
    private List<Taskdetail> taskdetailList;
    private String taskName;
    private String taskid;
    /**
     * Used only when going back, since submit sends the selected item's barcode instead.
     */
    private String cbarcode;
    private RelativeLayout back;
    private TextView progress;
    private ExpandableListView listView;
    private Button submit;
    private ShenCangInventoryTaskGoodsPreviewAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_inventory_task_goods_preview_shencang);

        back = findViewById(R.id.back);
        progress = findViewById(R.id.progress);
        listView = findViewById(R.id.listView);
        submit = findViewById(R.id.submit);

        Intent intent = getIntent();
        // If the extra is absent the list is null and the guarded block below is skipped.
        taskdetailList = (List<Taskdetail>) intent.getSerializableExtra("taskdetailList");
        taskName = intent.getStringExtra("taskName");
        taskid = intent.getStringExtra("taskid");
        cbarcode = intent.getStringExtra("cbarcode");

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Without all three extras the screen shows no list and submit gets no click handler;
        // cbarcode is not required here.
        if (taskdetailList != null && taskName != null && taskid != null) {
            progress.setText(getProgress(taskdetailList));

            // The button state is set once here from the incoming flags.
            initButton(taskdetailList);

            listView.setGroupIndicator(null);
            adapter = new ShenCangInventoryTaskGoodsPreviewAdapter(this, taskdetailList, submit);
            listView.setAdapter(adapter);

            submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Taskdetail selectTaskdetail = getSelectTaskdetail(taskdetailList);
                    // No item is flagged, so a centered toast asks the user to choose one and
                    // nothing is forwarded.
                    if (selectTaskdetail == null) {
                        ToastUtil.toastCenter(ShenCangInventoryTaskGoodsPreviewActivity.this, "请选择一个商品");
                    } else {
                        Map<String, Object> field = new HashMap<>();
                        field.put("taskName", taskName);
                        field.put("taskdetailList", taskdetailList);
                        field.put("selectTaskdetail", selectTaskdetail);
                        field.put("taskid", taskid);
                        field.put("cbarcode", selectTaskdetail.getCbarcode());

                        RedirectUtil.redirect(ShenCangInventoryTaskGoodsPreviewActivity.this, ShenCangInventoryTaskBarcodeDetailActivity.class, field, true);
                    }
                }
            });
        }
    }

    /**
     * Does not call super, so back never just closes this screen; it always redirects to the
     * barcode detail screen with the original cbarcode, which is null if the Intent lacked it.
     */
    @Override
    public void onBackPressed() {
        Map<String, Object> field = new HashMap<>();

        field.put("taskName", taskName);
        field.put("taskid", taskid);
        field.put("taskdetailList", taskdetailList);
        field.put("cbarcode", cbarcode);

        RedirectUtil.redirect(ShenCangInventoryTaskGoodsPreviewActivity.this, ShenCangInventoryTaskBarcodeDetailActivity.class, field, true);
    }

    /**
     * Scans every item and keeps overwriting the result, so when several are flagged the last one
     * in list order wins; returns null when none is flagged or the list is empty.
     */
    private Taskdetail getSelectTaskdetail(List<Taskdetail> askdetailList) {
        Taskdetail selectTaskDetail = null;
        if (taskdetailList != null && !taskdetailList.isEmpty()) {
            for (int i = 0; i < taskdetailList.size(); i++) {
                Taskdetail taskdetail = taskdetailList.get(i);
                if (taskdetail.getIsSelect()) {
                    selectTaskDetail = taskdetail;
                }
            }
        }

        return selectTaskDetail;
    }


    /**
     * Submit is styled as active and made clickable only when at least one item is flagged; the
     * scan stops at the first match, otherwise the gray style is used and clicks are disabled.
     */
    @SuppressLint("NewApi")
    private void initButton(List<Taskdetail> taskdetailList) {

        if (taskdetailList != null) {
            boolean flag = false;

            for (int i = 0; i < taskdetailList.size(); i++) {
                Taskdetail taskdetail = taskdetailList.get(i);

                if (taskdetail.getIsSelect()) {
                    flag = true;
                    break;
                }
            }

            if (flag) {
                submit.setBackground(getResources().getDrawable(R.drawable.corner_background_button_mian));
                submit.setClickable(true);
            } else {
                submit.setBackground(getResources().getDrawable(R.drawable.corner_background_button_gray));
                submit.setClickable(false);
            }
        }
    }

    /**
     * Counts items whose done amount is neither null, empty nor "0" against the list size; for
     * done amounts "0", "" and "2" the result is "1/3". Returns an empty string for a null list.
     */
    private String getProgress(List<Taskdetail> taskdetailList) {
        String progress = "";
        if (taskdetailList != null) {
            int curr = 0;
            int total = taskdetailList.size();

            for (int i = 0; i < taskdetailList.size(); i++) {
                Taskdetail taskdetail = taskdetailList.get(i);

                System.out.println("进度                     " + taskdetail.getDoneamount());

                if (!"0".equals(taskdetail.getDoneamount()) && !TextUtils.isEmpty(taskdetail.getDoneamount())) {
                    curr++;
                }
            }

            progress = curr + "/" + total;
        }

        return progress;
    }
}
