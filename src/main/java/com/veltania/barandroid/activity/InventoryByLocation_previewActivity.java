/*
 * Shows a preview of inventory-count task details received by intent, lets the user mark exactly
 * one row, and hands that choice to InventoryByLocation_mainActivity. onCreate runs initView,
 * initData and initMainBtns in that order, because loading data fills the views and the buttons
 * read the state that loading creates. The inner Adapter shows each task as a group with one child
 * row of details. It shares group_selected and item_i with the activity's ok_next handler. Both
 * Back and ok_next restart the main activity with the full list and the creatTask flag, then
 * finish this screen.
 */
package com.veltania.barandroid.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.veltania.barandroid.common.ToastUtil;
import com.veltania.barandroid.model.Taskdetail;
import com.veltania.barandroid.onclick.MultipleClickProcess;

import java.util.ArrayList;

/**
 * 盘点预览界面
 */
public class InventoryByLocation_previewActivity extends Activity {

	/**
	 * Becomes "t" when the list arrives as "taskdetailList", otherwise copies the "creatTask"
	 * extra; it keeps "f" only when neither list extra is present, and is forwarded unchanged on
	 * Back and on next.
	 */
	private String creatTask = "f";// 判断是否需要创建任务
	

	private ExpandableListView expandableListViewTask;

	private TextView progress;
	private TextView barcode_;
	private Button ok_next;

	private RelativeLayout back_to;
	private ArrayList<Taskdetail> list_tasks_; // 关联任务

	private Adapter adapter;

	/**
	 * One flag per task; the click handler clears all other flags, so at most one is true. It
	 * stays null when no list arrived, which ok_next checks.
	 */
	private boolean[] group_selected;// 判断条目选中状态
	
	/**
	 * Total task count, used as the denominator of the progress text.
	 */
	private int m=0;
	
	/**
	 * Index of the row most recently switched on, 0 by default. ok_next acts on it only while
	 * group_selected[item_i] is still true, so unticking that row blocks next.
	 */
	int item_i; 
    /**
     * Count of tasks whose finish flag is set, computed once in initData; with 5 tasks of which 2
     * are finished, progress reads "2/5".
     */
    private int c = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, or Android throws when the window feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_inventory_by_location_preview_activity);
		ExitApplication.getInstance().addActivity(this);

		initView();
		initData();
		initMainBtns();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		back_to = (RelativeLayout) findViewById(R.id.back_to);// 返回
		progress = (TextView) findViewById(R.id.progress);// 进度

		barcode_ = (TextView) findViewById(R.id.barcode_);
		
		expandableListViewTask = (ExpandableListView) findViewById(R.id.expandableListViewTask);

		// Hides the default group indicator; each group row draws its own arrow in f_itemimage
		// instead.
		expandableListViewTask.setGroupIndicator(null);

		ok_next = (Button) findViewById(R.id.ok_next);
	}

	/**
	 * 初始化数据
	 */
	@SuppressWarnings("unchecked")
	private void initData() {
		Intent intent = getIntent();

		// With neither extra present, only a toast appears: list_tasks_, the adapter and
		// group_selected stay null, and ok_next then falls into its toast branch.
		if (intent.getSerializableExtra("taskdetailList_main") == null
				&& intent.getSerializableExtra("taskdetailList") == null) {
			ToastUtil.toastCenter(InventoryByLocation_previewActivity.this, getString(R.string.iblp_1));
		} else {
			// "taskdetailList" wins when both extras are present and forces creatTask to "t".
			if (intent.getSerializableExtra("taskdetailList") != null) {
				list_tasks_ = (ArrayList<Taskdetail>) intent
						.getSerializableExtra("taskdetailList");
				creatTask = "t";

			} else {
				list_tasks_ = (ArrayList<Taskdetail>) intent
						.getSerializableExtra("taskdetailList_main");
				// getStringExtra returns null when the extra is absent, so creatTask can become
				// null on this path.
				creatTask = intent.getStringExtra("creatTask");
			}

			adapter = new Adapter(this, list_tasks_);
			expandableListViewTask.setAdapter(adapter);
			// Sized to the list because getGroupView indexes it by group position.
			group_selected = new boolean[list_tasks_.size()];

			m=list_tasks_.size();
			for (int i = 0; i < list_tasks_.size(); i++) {
				group_selected[i] = false;
				if(list_tasks_.get(i).getFinish()) {
					c++;
				}
			}
			progress.setText(c + "/" +m+"");

			// Shows the first task's barcode; an empty list leaves it unset.
			if (!list_tasks_.isEmpty()) {
				barcode_.setText(list_tasks_.get(0).getBarcode());
			}

		}

	}

	/**
	 * 初始化main里的各种button
	 */
	private void initMainBtns() {

		// 返回按钮 处理事件
		back_to.setOnClickListener(new MultipleClickProcess() {

			@Override
			public void onLockClick(View v) {
				onBackPressed();
			}
		});

		ok_next.setOnClickListener(new MultipleClickProcess() {

			@Override
			public void onLockClick(View v) {
				// Proceeds only when the remembered row is still marked; with no list, or with
				// nothing ticked, the toast is shown instead.
				if (group_selected != null && group_selected[item_i]) {
					
					Bundle bundle = new Bundle();
					bundle.putSerializable("taskdetailList_p",list_tasks_);
					Intent intent = new Intent(
							InventoryByLocation_previewActivity.this,
							InventoryByLocation_mainActivity.class);
					String barcode_s = list_tasks_.get(item_i).getBarcode();
					String cbarcode_s = list_tasks_.get(item_i).getCbarcode();
					// Collects every task with the same barcode and cbarcode as the chosen one,
					// the chosen one included; with rows (A,X), (A,Y), (A,X) and row 0 chosen,
					// tasks_p holds two entries.
					ArrayList<Taskdetail> tasks_p = new ArrayList<Taskdetail>();
					for(Taskdetail t_s : list_tasks_) {
						if(t_s.getBarcode().equals(barcode_s) && t_s.getCbarcode().equals(cbarcode_s)) {
							tasks_p.add(t_s);
						}
					}
					bundle.putSerializable("task_p",tasks_p);
					
					System.out.println(tasks_p.size()+"预览");
					
					intent.putExtra("creatTask", creatTask);
					intent.putExtras(bundle);
					startActivity(intent);
					// Finishing removes the preview from the back stack, so Back in the main
					// screen does not return here.
					finish();
				} else {
					ToastUtil.toastCenter(InventoryByLocation_previewActivity.this,
							getString(R.string.itp_1));
				}
				
			}
		});

	}

	/**
	 * Each task is a group, and its single child is the same task, shown with its detailed
	 * attributes.
	 */
	class Adapter extends BaseExpandableListAdapter {

		private Context context;
		private ArrayList<Taskdetail> list_tasks;
		private LayoutInflater minflater;

	

		public Adapter(Context context, ArrayList<Taskdetail> list_tasks) {
			this.context = context;
			this.list_tasks = list_tasks;
			minflater = LayoutInflater.from(context);
		}

		@Override
		public int getGroupCount() {
			return list_tasks.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return 1;
		}

		@Override
		public Taskdetail getGroup(int groupPosition) {
			return list_tasks.get(groupPosition);
		}

		@Override
		public Taskdetail getChild(int groupPosition, int childPosition) {
			// The child is the group's own task; childPosition is ignored because there is only
			// one child.
			return list_tasks.get(groupPosition);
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

		@SuppressLint("InflateParams")
		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			final int gp = groupPosition;
			final Taskdetail task = list_tasks.get(groupPosition);
			View view = convertView;
			// Recycled views keep their earlier content, so every text, visibility and background
			// below is set again on each bind.
			if (view == null) {
				view = minflater.inflate(R.layout.inventory_tasks_list_fitem,
						null);
			}

			final ImageView f_select = (ImageView) view.findViewById(R.id.f_select);

			TextView cbarcode = (TextView) view.findViewById(R.id.cbarcode);
			TextView goodsname = (TextView) view.findViewById(R.id.goodsname);
			TextView amount = (TextView) view.findViewById(R.id.amount);
			TextView doneamount = (TextView) view.findViewById(R.id.doneamount);
			TextView ispdadd = (TextView) view.findViewById(R.id.ispdadd);

			final ImageView f_itemimage = (ImageView) view.findViewById(R.id.f_itemimage);

			// 数据绑定
			cbarcode.setText(task.getCbarcode());
			goodsname.setText(task.getGoodsname());
			cbarcode.setText(task.getCbarcode());

			// For rows flagged "1" the expected amount is shown as 0 and the marker is made
			// visible. Both branches set visibility so a recycled row does not keep the marker.
			if(task.getIspdadd().equals("1")) {
				amount.setText("0");
				ispdadd.setVisibility(View.VISIBLE);
			}else {
				ispdadd.setVisibility(View.INVISIBLE);
				amount.setText(task.getAmount());
			}

			doneamount.setText(task.getDoneamount());

			// Expanded groups get the up arrow and the same grey as the child rows, so the group
			// and its detail read as one block.
			if (isExpanded) {
				f_itemimage.setBackgroundResource(R.drawable.arrow_up);
				view.setBackgroundColor(Color.parseColor("#EFEFEF"));

			} else {
				f_itemimage.setBackgroundResource(R.drawable.arrow_down);
				view.setBackgroundColor(Color.parseColor("#ffffff"));


			}
			if (group_selected[groupPosition]) {
				f_select.setBackgroundResource(R.drawable.select_on);
			} else {
				f_select.setBackgroundResource(R.drawable.select_off);
			}

			// A new listener is attached on each bind and captures gp, so it always toggles the
			// row this view is currently showing.
			f_select.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					System.out.println("进来了");
					// Single-choice toggle. Flags [t,f,f] and a tap on row 2 give [f,f,t] with
					// item_i=2. A second tap on row 2 gives all false with item_i still 2, which
					// ok_next then rejects.
					for (int i = 0; i < group_selected.length; i++) {
						if (i == gp) {
							if (group_selected[i]) {
								System.out.println("变f");
								group_selected[i] = false;
							} else {
								System.out.println("变t");
								group_selected[i] = true;
								item_i = i;
							}
						} else {
							group_selected[i] = false;
						}
					}

					// Rebinds the visible groups so every row's select icon matches the updated
					// flags.
					adapter.notifyDataSetChanged();// 通知变化

				}
			});

			return view;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {

			Taskdetail task = list_tasks.get(groupPosition);
			View view = convertView;
			if (view == null) {
				view = minflater.inflate(R.layout.inventory_tasks_list_citem,
						null);
			}
			ImageView view1 = (ImageView) view.findViewById(R.id.f_select);

			view.setBackgroundColor(Color.parseColor("#EFEFEF"));

			TextView stockstatus = (TextView) view
					.findViewById(R.id.stockstatus); // 商品状态

			TextView de_amount = (TextView) view
					.findViewById(R.id.de_amount); // 差异数量

			TextView outerid = (TextView) view.findViewById(R.id.outerid); // 批次号

			TextView propname = (TextView) view.findViewById(R.id.propname); // 属性

			TextView clientname = (TextView) view.findViewById(R.id.clientname); // 货主

			LinearLayout arrt1_ = (LinearLayout) view
					.findViewById(R.id.arrt1_);
			TextView attr1 = (TextView) view.findViewById(R.id.attr1);// 自定义1

			LinearLayout arrt2_ = (LinearLayout) view
					.findViewById(R.id.arrt2_);
			TextView attr2 = (TextView) view.findViewById(R.id.attr2);// 自定义2

			LinearLayout arrt3_ = (LinearLayout) view
					.findViewById(R.id.arrt3_);
			TextView attr3 = (TextView) view.findViewById(R.id.attr3);// 自定义3

			LinearLayout arrt4_ = (LinearLayout) view
					.findViewById(R.id.arrt4_);
			TextView attr4 = (TextView) view.findViewById(R.id.attr4);// 自定义4

			LinearLayout arrt5_ = (LinearLayout) view
					.findViewById(R.id.arrt5_);
			TextView attr5 = (TextView) view.findViewById(R.id.attr5);// 自定义5

			LinearLayout arrt6_ = (LinearLayout) view
					.findViewById(R.id.arrt6_);
			TextView attr6 = (TextView) view.findViewById(R.id.attr6);// 自定义6

			LinearLayout arrt7_ = (LinearLayout) view
					.findViewById(R.id.arrt7_);
			TextView attr7 = (TextView) view.findViewById(R.id.attr7);// 自定义7

			LinearLayout arrt8_ = (LinearLayout) view
					.findViewById(R.id.arrt8_);
			TextView attr8 = (TextView) view.findViewById(R.id.attr8);// 自定义8

			// 生产日期
			LinearLayout produceddate_ = (LinearLayout) view
					.findViewById(R.id.produceddate_);
			TextView produceddate = (TextView) view
					.findViewById(R.id.produceddate);

			// 有效日期
			LinearLayout expirationdate_ = (LinearLayout) view
					.findViewById(R.id.expirationdate_);
			TextView expirationdate = (TextView) view
					.findViewById(R.id.expirationdate);

			// 入库日期
			LinearLayout indate_ = (LinearLayout) view
					.findViewById(R.id.indate_);
			TextView indate = (TextView) view.findViewById(R.id.indate);

			// 数据绑定
			// 商品状况   DJ：冻结库存 PS：残品库存 CC：次品库存 ZC：正常库存 ZJ:直接入库(归还) TH：退货入库
			if (task.getStockstatus().equals("DJ")) {
				stockstatus.setText(getString(R.string.text_freeze));
			} else if (task.getStockstatus().equals("PS")) {
				stockstatus.setText(getString(R.string.text_damaged));
			} else if (task.getStockstatus().equals("CC")) {
				stockstatus.setText(getString(R.string.text_imperfect));
			} else if (task.getStockstatus().equals("ZC")) {
				stockstatus.setText(getString(R.string.text_normal));
			} else if (task.getStockstatus().equals("ZJ")) {
				stockstatus.setText(getString(R.string.text_zj));
			} else if (task.getStockstatus().equals("TH")) {
				stockstatus.setText(getString(R.string.text_th));
			}

			// 差异数量
			// Math.abs 取绝对值
			if(task.getFinish()) {
				if(task.getIspdadd().equals("1")) {
					de_amount.setText(task.getDoneamount());
				}else {
					de_amount.setText(Math.abs(Integer.valueOf(task.getAmount()) - Integer.valueOf(task.getDoneamount()))+"");
				}
			}else {
				de_amount.setText("--");
			}

			outerid.setText(task.getOuterid());
			propname.setText(task.getPropname());
			clientname.setText(task.getClientname());

			// Each optional field is hidden when it is empty or holds the literal text "null", and
			// shown and filled otherwise; the same pattern repeats through indate.
			if (TextUtils.isEmpty(task.getAttr1()) || task.getAttr1().equals("null")) {
				arrt1_.setVisibility(View.GONE);
			} else {
				arrt1_.setVisibility(View.VISIBLE);
				attr1.setText(task.getAttr1());
			}
			if (TextUtils.isEmpty(task.getAttr2()) || task.getAttr2().equals("null")) {
				arrt2_.setVisibility(View.GONE);
			} else {
				arrt2_.setVisibility(View.VISIBLE);
				attr2.setText(task.getAttr2());
			}
			if (TextUtils.isEmpty(task.getAttr3()) || task.getAttr3().equals("null")) {
				arrt3_.setVisibility(View.GONE);
			} else {
				arrt3_.setVisibility(View.VISIBLE);
				attr3.setText(task.getAttr3());
			}
			if (TextUtils.isEmpty(task.getAttr4()) || task.getAttr4().equals("null")) {
				arrt4_.setVisibility(View.GONE);
			} else {
				arrt4_.setVisibility(View.VISIBLE);
				attr4.setText(task.getAttr4());
			}
			if (TextUtils.isEmpty(task.getAttr5()) || task.getAttr5().equals("null")) {
				arrt5_.setVisibility(View.GONE);
			} else {
				arrt5_.setVisibility(View.VISIBLE);
				attr5.setText(task.getAttr5());
			}
			if (TextUtils.isEmpty(task.getAttr6()) || task.getAttr6().equals("null")) {
				arrt6_.setVisibility(View.GONE);
			} else {
				arrt6_.setVisibility(View.VISIBLE);
				attr6.setText(task.getAttr6());
			}
			if (TextUtils.isEmpty(task.getAttr7()) || task.getAttr7().equals("null")) {
				arrt7_.setVisibility(View.GONE);
			} else {
				arrt7_.setVisibility(View.VISIBLE);
				attr7.setText(task.getAttr7());
			}
			if (TextUtils.isEmpty(task.getAttr8()) || task.getAttr8().equals("null")) {
				arrt8_.setVisibility(View.GONE);
			} else {
				arrt8_.setVisibility(View.VISIBLE);
				attr8.setText(task.getAttr8());
			}
			if (TextUtils.isEmpty(task.getProduceddate()) || task.getProduceddate().equals("null")) {
				produceddate_.setVisibility(View.GONE);
			} else {
				produceddate_.setVisibility(View.VISIBLE);
				produceddate.setText(task.getProduceddate());
			}
			if (TextUtils.isEmpty(task.getExpirationdate()) || task.getExpirationdate().equals("null")) {
				expirationdate_.setVisibility(View.GONE);
			} else {
				expirationdate_.setVisibility(View.VISIBLE);
				expirationdate.setText(task.getExpirationdate());
			}
			if (TextUtils.isEmpty(task.getIndate()) || task.getIndate().equals("null")) {
				indate_.setVisibility(View.GONE);
			} else {
				indate_.setVisibility(View.VISIBLE);
				indate.setText(task.getIndate());
			}

			return view;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Child rows cannot be selected; selection happens only through the f_select icon in
			// the group row.
			return false;
		}

	}

	@Override
	public void onBackPressed() {
		Bundle bundle = new Bundle();
		bundle.putSerializable("taskdetailList_p",list_tasks_);
		Intent intent_b = new Intent(
				InventoryByLocation_previewActivity.this,
				InventoryByLocation_mainActivity.class);
		intent_b.putExtras(bundle);
		intent_b.putExtra("creatTask", creatTask);
		startActivity(intent_b);// 跳转到盘点界面
		finish();
	}
}
