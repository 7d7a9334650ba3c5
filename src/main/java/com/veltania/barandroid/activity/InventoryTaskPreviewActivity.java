/*
 * Shows the inventory tasks passed in the "taskdetailList" extra as an expandable list, with a
 * header giving the first task's barcode and a finished/total count. Each group row is one
 * Taskdetail, and its single child row shows more fields of that same task. Tapping a row's select
 * icon toggles that row and clears all others, using the group_selected flags and the item_i
 * index, which the adapter and the next button share. The next button and the back path both start
 * InventoryTaskDetailActivity with the whole list. When the selected task is finished, the next
 * button also passes the tasks that match it. The screen closes itself after either path.
 */
package com.veltania.barandroid.activity;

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

public class InventoryTaskPreviewActivity extends Activity {
	private TextView barcode_;//罐子條碼
	private RelativeLayout back_to;//返回
	private TextView progress;//罐子盘点进度
    private ExpandableListView expandableListViewTask;
    private Adapter adapter;
    /**
     * One flag per task, indexed like the group positions. Java starts every entry false, and the
     * select-icon listener keeps at most one entry true.
     */
    private boolean[] group_selected;
    private Button ok_next;
    /**
     * Together with finishedCount, this is computed once in initData and is not recounted when
     * selections change.
     */
    private int totalCount=0;//项目总数
    private int finishedCount=0;//完成数
    private ArrayList<Taskdetail> list_tasks_;//该罐子的所有项目
    /**
     * Set only when a group is switched on. Deselecting leaves the old index in place, so the next
     * button must also check group_selected[item_i] before trusting it. Its default is 0.
     */
    int item_i;//被选中的项目的坐标
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_inventory_task_preview);
		ExitApplication.getInstance().addActivity(this);
		// initView must run before initData, because initData writes into the views that initView
		// looks up.
		initView();
		initData();
		initMainBtns();
	}
	
	/**
	 * 初始化
	 */
	private void initView(){
		barcode_ = (TextView) findViewById(R.id.barcode_);
		back_to = (RelativeLayout) findViewById(R.id.back_to);
		progress = (TextView) findViewById(R.id.progress);
		expandableListViewTask = (ExpandableListView) findViewById(R.id.expandableListViewTask);
		// Hides the built-in expand indicator; getGroupView draws its own arrow_up or arrow_down
		// image instead.
		expandableListViewTask.setGroupIndicator(null);
		ok_next = (Button) findViewById(R.id.ok_next);
	}
	
	/**
	 * 填充界面数据
	 */
	private void initData() {
        // Unchecked cast: the sender is expected to put an ArrayList of Taskdetail under this key.
        list_tasks_=(ArrayList<Taskdetail>) getIntent().getSerializableExtra("taskdetailList");//接收前面的数据
        adapter = new Adapter(InventoryTaskPreviewActivity.this, list_tasks_);
        expandableListViewTask.setAdapter(adapter);
        group_selected=new boolean[list_tasks_.size()];
        totalCount=list_tasks_.size();//项目总数
        // Counts tasks whose getFinish() is true. For example, 5 tasks with 2 finished show "2/5".
        for( int i = 0; i < list_tasks_.size();i++ ){//未選中
        	group_selected[i]=false;
        	if (list_tasks_.get(i).getFinish()) {
				finishedCount++;//完成数
			}
        }
        progress.setText(finishedCount+"/"+totalCount);
        // The header barcode comes from the first task, so this screen needs at least one task in
        // the list.
        barcode_.setText(list_tasks_.get(0).getBarcode());
	}
	
	/**
	 * 控件点击事件
	 */
	private void initMainBtns() {
		//返回
		back_to.setOnClickListener(new MultipleClickProcess() {
			@Override
			public void onLockClick(View v) {
				onBackPressed();
			}
		});
		//前往
		ok_next.setOnClickListener(new MultipleClickProcess() {
			@Override
			public void onLockClick(View v) {
				// This is true only while a group is currently selected. If the user deselected
				// the last group they picked, item_i still points at it but its flag is false, so
				// the toast is shown instead.
				if(group_selected[item_i]){//存在选中项
					if(list_tasks_.get(item_i).getFinish()){//完成
						Bundle bundle = new Bundle();
						bundle.putSerializable("taskdetailList", list_tasks_);
						String barcode_s=list_tasks_.get(item_i).getBarcode();
						Intent intent = new Intent(InventoryTaskPreviewActivity.this,InventoryTaskDetailActivity.class);
						String cbarcode_s=list_tasks_.get(item_i).getCbarcode();
						// Collects every task whose barcode and cbarcode both equal the selected
						// task's, including the selected task itself. For example, if three tasks
						// share barcode B and two of them have cbarcode C, task_p holds those two.
						ArrayList<Taskdetail> tasks_p=new ArrayList<Taskdetail>();
						for (Taskdetail t_s : list_tasks_) {
							if(t_s.getBarcode().equals(barcode_s)&&t_s.getCbarcode().equals(cbarcode_s)){//条码和商品条码一致
								tasks_p.add(t_s);
							}
						}
						bundle.putSerializable("task_p", tasks_p);//传递项目参数
						intent.putExtras(bundle);
						startActivity(intent);
						// Closes this preview so that the detail screen replaces it rather than
						// sitting on top of it.
						finish();
					}else{//未完成,跳入盘点界面
						// An unfinished selection takes the same route as back: the full list
						// only, with no "task_p" extra.
						onBackPressed();
					}
				}else{
				    ToastUtil.toastCenter(InventoryTaskPreviewActivity.this, InventoryTaskPreviewActivity.this.getString(R.string.itp_1));
				}
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		// Does not call super. Instead it reopens the detail screen with the full task list and
		// then finishes, so leaving this screen always leads back there.
		Bundle bundle = new Bundle();
		bundle.putSerializable("taskdetailList", list_tasks_);
		Intent intent = new Intent(InventoryTaskPreviewActivity.this,InventoryTaskDetailActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
		finish();
	}
    /**
     * Each group is one Taskdetail from the list passed in, and every group has exactly one child
     * that renders further fields of that same task.
     */
    class Adapter extends BaseExpandableListAdapter {
        private Context context;
        private LayoutInflater minflater;
        private ArrayList<Taskdetail> list_tasks;
        public Adapter( Context context,ArrayList<Taskdetail> list_tasks ){
            this.context = context;
            this.list_tasks = list_tasks;
            minflater = LayoutInflater.from( context );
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
            // The child is the same object as its group, because the child row only adds detail
            // for that task.
            return list_tasks.get(groupPosition);
        }
        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }
        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // With one child per group, this id is always 0. Group ids are the positions, which
            // matches hasStableIds returning true.
            return childPosition;
        }
        @Override
        public boolean hasStableIds() {
            return true;
        }
        @Override
        public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
    		// A final copy of the position, so that the click listener created below can tell
    		// which group it belongs to.
    		final int gp=groupPosition;
	    	final Taskdetail task = list_tasks.get(groupPosition);
	    	View view=null;
	    	// Reuses a recycled row when one is available. The child views are still looked up
	    	// again on every call.
	    	if( convertView != null ){
	    		view = convertView;
	    	} else {
	    		view = minflater.inflate( R.layout.inventory_tasks_list_fitem, null );
	    	}
	        final ImageView f_select = (ImageView) view.findViewById(R.id.f_select);
	        TextView cbarcode = (TextView) view.findViewById(R.id.cbarcode);
	        TextView goodsname = (TextView) view.findViewById(R.id.goodsname);
	        TextView amount=(TextView) view.findViewById(R.id.amount);
	        TextView doneamount=(TextView) view.findViewById(R.id.doneamount);
	        TextView ispdadd=(TextView) view.findViewById(R.id.ispdadd);
	        ImageView f_itemimage = (ImageView) view.findViewById(R.id.f_itemimage);
	        cbarcode.setText(task.getCbarcode());
	        goodsname.setText(task.getGoodsname());
	        cbarcode.setText(task.getCbarcode());
	        LinearLayout layout = (LinearLayout) view.findViewById(R.id.attr8_t);
	        // When ispdadd is "1", the planned amount shows as 0 and the ispdadd marker is shown.
	        // Otherwise the marker is hidden and the task's amount is shown.
	        if(task.getIspdadd().equals("1")){
	        	amount.setText("0");
	        	ispdadd.setVisibility(View.VISIBLE);
	        }else{
	        	ispdadd.setVisibility(View.GONE);
	        	amount.setText(task.getAmount());
	        }
	        doneamount.setText(task.getDoneamount());
	        // Expanded groups get the same grey as their child row, and collapsed groups are
	        // white.
	        if( isExpanded ){
	        	f_itemimage.setBackgroundResource(R.drawable.arrow_up);
	        	view.setBackgroundColor(Color.parseColor("#EFEFEF"));
	        }else{
	        	f_itemimage.setBackgroundResource(R.drawable.arrow_down);
	        	view.setBackgroundColor(Color.parseColor("#ffffff"));
	        }
			// The icon is set again on every bind, because recycled rows may still show another
			// group's icon state.
			if(group_selected[groupPosition]){
			    f_select.setBackgroundResource(R.drawable.select_on);
			}else{
			    f_select.setBackgroundResource(R.drawable.select_off);
			}
			// Toggles the clicked group and clears every other flag, so that at most one group
			// stays selected. item_i changes only when a group is switched on.
			// notifyDataSetChanged redraws every row's icon.
			f_select.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    System.out.println("进来了");
                    for(int i = 0; i < group_selected.length; i++){
                        if(i == gp){
                            if(group_selected[i]){
                                System.out.println("变f");
                                group_selected[i] = false;
                            }else{
                                System.out.println("变t");
                                group_selected[i] =true;
                                item_i=i;
                            }
                        }else{
                            group_selected[i] = false;
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            });
	        return view;
        }
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,ViewGroup parent) {
        	final Taskdetail task = list_tasks.get( groupPosition );
        	View view=null;
            if( convertView != null ){
            	view = convertView;
        	} else {
        		view = minflater.inflate( R.layout.inventory_tasks_list_citem, null );
        	}
            ImageView view1 = (ImageView) view.findViewById(R.id.f_select);
            // Grey background, to match the expanded group row above it.
            view.setBackgroundColor(Color.parseColor("#EFEFEF"));
            TextView stockstatus = (TextView) view.findViewById(R.id.stockstatus);
            TextView de_amount = (TextView) view.findViewById(R.id.de_amount);
            TextView outerid = (TextView) view.findViewById(R.id.outerid);
            TextView propname = (TextView) view.findViewById(R.id.propname);
            TextView clientname = (TextView) view.findViewById(R.id.clientname);
            LinearLayout arrt1_ = (LinearLayout) view.findViewById(R.id.arrt1_);
            TextView attr1 = (TextView) view.findViewById(R.id.attr1);
            LinearLayout arrt2_ = (LinearLayout) view.findViewById(R.id.arrt2_);
            TextView attr2 = (TextView) view.findViewById(R.id.attr2);
            LinearLayout arrt3_ = (LinearLayout) view.findViewById(R.id.arrt3_);
            TextView attr3 = (TextView) view.findViewById(R.id.attr3);
            LinearLayout arrt4_ = (LinearLayout) view.findViewById(R.id.arrt4_);
            TextView attr4 = (TextView) view.findViewById(R.id.attr4);
            LinearLayout arrt5_ = (LinearLayout) view.findViewById(R.id.arrt5_);
            TextView attr5 = (TextView) view.findViewById(R.id.attr5);
            LinearLayout arrt6_ = (LinearLayout) view.findViewById(R.id.arrt6_);
            TextView attr6 = (TextView) view.findViewById(R.id.attr6);
            LinearLayout arrt7_ = (LinearLayout) view.findViewById(R.id.arrt7_);
            TextView attr7 = (TextView) view.findViewById(R.id.attr7);
            LinearLayout arrt8_ = (LinearLayout) view.findViewById(R.id.arrt8_);
            TextView attr8 = (TextView) view.findViewById(R.id.attr8);
            
	        // Maps the known stock status codes to string resources. Any other code leaves the
	        // text as it was.
	        if( task.getStockstatus().equals("DJ") ){
	        	stockstatus.setText( getString(R.string.text_freeze) );
	        } else if( task.getStockstatus().equals("PS") ){
	        	stockstatus.setText( getString(R.string.text_damaged) );
	        } else if( task.getStockstatus().equals("CC") ){
	        	stockstatus.setText( getString(R.string.text_imperfect) );
	        } else if( task.getStockstatus().equals("ZC") ){
	        	stockstatus.setText( getString(R.string.text_normal) );
	        } else if( task.getStockstatus().equals("ZJ") ){
	        	stockstatus.setText( getString(R.string.text_zj) );
	        } else if( task.getStockstatus().equals("TH") ){
	        	stockstatus.setText( getString(R.string.text_th) );
	        }
            // For a finished task, when ispdadd is "1" the done amount is shown as it is.
            // Otherwise the row shows the absolute difference between the amount and the done
            // amount: amount 10 and done 7 gives 3, and done 12 gives 2. Integer.valueOf throws
            // NumberFormatException if either value is not an integer.
            if( task.getFinish() ){
            	if(task.getIspdadd().equals("1")){
            		de_amount.setText( task.getDoneamount() );
            	}else{
                    de_amount.setText( ""+ Math.abs(Integer.valueOf(task.getAmount()) - Integer.valueOf( task.getDoneamount() ) ) );
            	}
            }else{
                // Unfinished tasks have no difference yet, so a placeholder is shown.
                de_amount.setText("--");
            }
            outerid.setText( task.getOuterid() );
            propname.setText( task.getPropname() );
            clientname.setText (task.getClientname() );
            // Each attribute row is hidden when its value is empty, null, or the literal text
            // "null", and is shown with the value otherwise. All eight attributes follow this same
            // rule.
            if( TextUtils.isEmpty( task.getAttr1() ) || task.getAttr1().equals("null")  ){
            	arrt1_.setVisibility( View.GONE );
            }else{
            	arrt1_.setVisibility( View.VISIBLE );
            	attr1.setText( task.getAttr1() );
            }
            if( TextUtils.isEmpty( task.getAttr2() )  || task.getAttr2().equals("null") ){
            	arrt2_.setVisibility( View.GONE );
            }else{
            	arrt2_.setVisibility( View.VISIBLE );
            	attr2.setText( task.getAttr2() );
            }
            if( TextUtils.isEmpty( task.getAttr3() )|| task.getAttr3().equals("null")  ){
            	arrt3_.setVisibility( View.GONE );
            }else{
            	arrt3_.setVisibility( View.VISIBLE );
            	attr3.setText( task.getAttr3() );
            }
            if( TextUtils.isEmpty( task.getAttr4() ) || task.getAttr4().equals("null")  ){
            	arrt4_.setVisibility( View.GONE );
            }else{
            	arrt4_.setVisibility( View.VISIBLE );
            	attr4.setText( task.getAttr4() );
            }
            if( TextUtils.isEmpty( task.getAttr5() ) || task.getAttr5().equals("null")  ){
            	arrt5_.setVisibility( View.GONE );
            }else{
            	arrt5_.setVisibility( View.VISIBLE );
            	attr5.setText( task.getAttr5() );
            }
            if( TextUtils.isEmpty( task.getAttr6() ) || task.getAttr6().equals("null")  ){
            	arrt6_.setVisibility( View.GONE );
            }else{
            	arrt6_.setVisibility( View.VISIBLE );
            	attr6.setText( task.getAttr6() );
            }
            if( TextUtils.isEmpty( task.getAttr7() ) || task.getAttr7().equals("null")  ){
            	arrt7_.setVisibility( View.GONE );
            }else{
            	arrt7_.setVisibility( View.VISIBLE );
            	attr7.setText( task.getAttr7() );
            }
            if( TextUtils.isEmpty( task.getAttr8() ) || task.getAttr8().equals("null")  ){
            	arrt8_.setVisibility( View.GONE );
            }else{
            	arrt8_.setVisibility( View.VISIBLE );
            	attr8.setText( task.getAttr8() );
            }
            return view;
        }
        @Override
        public boolean isChildSelectable(int groupPosition,int childPosition) {
        	// Child rows cannot be selected. Selection happens only through the icon on the group
        	// row.
        	return false;
        }
    }
}
