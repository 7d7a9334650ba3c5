/*
 * Drives the put-away (locating) screen as an expandable list in which each GetPositionInfo is one
 * group with exactly one child. The group row shows a summary with a selection checkbox, and the
 * child row holds the editors: a stock-status popup, a location-rule popup, a position text field
 * and a submit button. Each editor writes into the row object, then starts a server call whose
 * reply comes back to one of three Handlers. Those handlers have no row reference of their own;
 * they act on the shared fields info, currentPosition and loadingDialog, which each action sets
 * before its request. Because those fields are single values, a second action before the first
 * reply arrives redirects the handling to the newer row.
 */
package com.veltania.barandroid.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.veltania.barandroid.R;
import com.veltania.barandroid.common.Loading;
import com.veltania.barandroid.common.ToastUtil;
import com.veltania.barandroid.common.Tools;
import com.veltania.barandroid.model.GetPositionInfo;
import com.veltania.barandroid.server.CheckReWhitemPositionServer;
import com.veltania.barandroid.server.UpdateInstockreceServer;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 定位操作中展示货单记录的可展开列表适配器
 */
public class GetPositionAdapter extends BaseExpandableListAdapter {
	/**
	 * Used for string resources, toasts and the loading dialog, and passed as the first argument
	 * to every server call made here.
	 */
	private Context context;
	/**
	 * Held by reference. Group n and its child both display pinfoList[n], and edits in the child
	 * are written straight into that element.
	 */
	private List<GetPositionInfo> pinfoList;
	/**
	 * Rule names offered in the rule popup. A picked name is looked up in ruleMap to get the rule
	 * id sent to the server, so a name with no key in ruleMap sends null.
	 */
	private List<String> listSpinner;
	private Map<String, String> ruleMap;
	private LayoutInflater mInflater;
	// 全选复选框
	private CheckBox selectAll;
	// popwindow弹出窗、Spinner、String
	private ListView listRule, listStatus;
	/**
	 * The popup lists, their adapters and both popups are reassigned on every getChildView call,
	 * so these fields always hold the widgets of the most recently built child row.
	 */
	private ArrayAdapter<String> listRuleAdapter;
	private ArrayAdapter<String> listStatusAdapter;
	private PopupWindow popupWindow, popupWindow4Status;
	private List<String> listSpinner4Status;
	// 获得焦点的位置
	private EditText currentPosition;
	// 校验成功后的结果
	private String succeedResult;
	// 存放选中的货位规则
	private String recordRule;
	// 获取的信息
	private GetPositionInfo info;

	// 校验完毕返回结果并且处理结果
	private Handler checkHandler = new Handler() {
		// Handles the reply to the position check that submit starts, reading info and
		// currentPosition as submit left them.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Code 19 means the check passed, and msg.obj holds the checked position. That
			// position is sent on as the status update, together with the row's current rule id
			// and stock status. The loading dialog stays open until updateHandler closes it.
			case 19:
				succeedResult = msg.obj.toString();
				UpdateInstockreceServer updateServer = new UpdateInstockreceServer();
				updateServer.GetUpdateInstockrece(context, updateHandler,
						info.getInstockreceid(), succeedResult, info.getRuleid(),
						info.getStockstatus());
				break;
			// Code 3 means the check failed, and msg.obj holds the message to show the user.
			case 3:
				// 移除加载框
				Tools.removeLoadingDialog(loadingDialog);
				String failrealResult = msg.obj.toString();
				ToastUtil.toastCenter(context, failrealResult);
				// 数据刷新
				notifyDataSetChanged();
				// Clearing the field fires its TextWatcher, which also empties the row's
				// whitemname. With an empty field, the next submit skips the check.
				currentPosition.setText("");
				// 重新获取焦点
				Tools.getFocus(currentPosition);
				break;
			}
		}
	};
	// 提交时的加载框
	private AlertDialog loadingDialog;
	// 更新货物入库状态的结果
	private Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs before the switch, so the dialog is closed for every reply code, including
			// codes not handled below.
			Tools.removeLoadingDialog(loadingDialog);
			switch (msg.what) {
			// Code 0 means success, and msg.obj is a map. Its ruleid and whitemid replace the
			// values on info only when they are non-null and non-empty; otherwise the old values
			// stay.
			case 0:
				Map<String, String> data = (Map<String, String>) msg.obj;
				String ruleid = data.get("ruleid");
				String whitemid = data.get("whitemid");
				if (ruleid != null && !ruleid.equals("")) {
					info.setRuleid(ruleid);
				}
				if (whitemid != null && !whitemid.equals("")) {
					info.setWhitemid(whitemid);
				}
				ToastUtil.toastCenter(context, "定位库位校验成功");
				break;
			// Code 3 means failure: only a toast is shown, and info is left unchanged.
			case 3:
				ToastUtil.toastCenter(context, "定位库位校验失败");
				break;
			}
		}
	};
	// 货位规则定位
	private Handler updateHandler2 = new Handler() {
		// Handles replies exactly as updateHandler does; picks made in the rule popup send their
		// replies here.
		@Override
		public void handleMessage(Message msg) {
			Tools.removeLoadingDialog(loadingDialog);
			switch (msg.what) {
			case 0:
				Map<String, String> data = (Map<String, String>) msg.obj;
				String ruleid = data.get("ruleid");
				String whitemid = data.get("whitemid");
				if (ruleid != null && !ruleid.equals("")) {
					info.setRuleid(ruleid);
				}
				if (whitemid != null && !whitemid.equals("")) {
					info.setWhitemid(whitemid);
				}
				ToastUtil.toastCenter(context, "定位库位校验成功");
				break;
			case 3:
				ToastUtil.toastCenter(context, "定位库位校验失败");
				break;
			}
		}
	};

	/***
	 * 构造方法
	 * 
	 * @param context
	 * @param pinfoList
	 */
	public GetPositionAdapter(Context context, List<GetPositionInfo> pinfoList,
			List<String> listSpinner, CheckBox selectAll,
			Map<String, String> ruleMap) {
		// selectAll is the caller's select-all checkbox. Group rows can only clear it, never check
		// it.
		this.context = context;
		this.selectAll = selectAll;
		this.pinfoList = pinfoList;
		this.listSpinner = listSpinner;
		this.ruleMap = ruleMap;
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getGroupCount() {
		return pinfoList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Each row has exactly one child, the detail editor, so getChild returns the group's own
		// element and childPosition is always 0.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return pinfoList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// 每组只有一个子项，子项数据即该组的数据
		return pinfoList.get(groupPosition);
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
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		final GetPositionInfo pinfo = pinfoList.get(groupPosition);
		// A new view is inflated on every call instead of reusing convertView, so a row's checkbox
		// and click listener always match the pinfo bound to it.
		convertView = mInflater.inflate(R.layout.get_position_listview_item,
				null);
		TextView GoodsName = (TextView) convertView
				.findViewById(R.id.GoodsName);
		TextView BusinessNum = (TextView) convertView
				.findViewById(R.id.BusinessNum);
		TextView Sum = (TextView) convertView.findViewById(R.id.Sum);
		final ImageView Arrows = (ImageView) convertView
				.findViewById(R.id.Arrows);
		TextView Recestatus = (TextView) convertView
				.findViewById(R.id.recestatus);
		// 复选框
		final CheckBox select = (CheckBox) convertView
				.findViewById(R.id.select);
		// 货物名称
		GoodsName.setText(pinfo.getShortname());
		// 箱码
		BusinessNum.setText(pinfo.getCbarcode());
		Recestatus.setText(pinfo.getRecestatus());
		// The box is only set when the item is selected; otherwise it keeps the layout's initial
		// state.
		if (pinfo.getIsSelect()) {
			select.setChecked(pinfo.getIsSelect());
		}
		// Drawing any unchecked row clears the shared select-all box.
		if (!select.isChecked()) {
			selectAll.setChecked(false);
		}
		Sum.setText(pinfo.getAmount());
		// 收货单状态
		if ("200".equals(pinfo.getRecestatus())) {
			// This overwrites the raw status set a few lines above. Only code "200" gets a label;
			// any other value is shown raw.
			Recestatus.setText("待定位");
		} else {
			Recestatus.setText(pinfo.getRecestatus());
		}
		// 复选框监听
		select.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 切换选中状态
				if (pinfo.getIsSelect()) {
					// Toggles the flag on the item itself. notifyDataSetChanged then redraws every
					// row, so the select-all rule above is applied again.
					pinfo.setIsSelect(false);
				} else {
					pinfo.setIsSelect(true);
				}
				notifyDataSetChanged();

			}
		});
		// 箭头旋转
		if (isExpanded) {
			// An expanded group gets the same grey background as its child row, so the pair reads
			// as one block.
			Arrows.setBackgroundResource(R.drawable.arrow_up);
			convertView.setBackgroundColor(Color.parseColor("#EFEFEF"));
		} else
			Arrows.setBackgroundResource(R.drawable.arrow_down);

		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		final GetPositionInfo pinfo = pinfoList.get(groupPosition);
		convertView = mInflater.inflate(
				R.layout.get_position_listview_childitem, null);
		// 设置背景颜色
		convertView.setBackgroundColor(Color.parseColor("#EFEFEF"));
		TextView articleNumber = (TextView) convertView
				.findViewById(R.id.articleNumber);
		TextView size = (TextView) convertView.findViewById(R.id.size);
		TextView color = (TextView) convertView.findViewById(R.id.color);
		LinearLayout articleNumberLayout = (LinearLayout) convertView
				.findViewById(R.id.articleNumberLayout);
		LinearLayout sizeLayout = (LinearLayout) convertView
				.findViewById(R.id.sizeLayout);
		LinearLayout colorLayout = (LinearLayout) convertView
				.findViewById(R.id.colorLayout);
		TextView LPN = (TextView) convertView.findViewById(R.id.LPN);
		final TextView Status = (TextView) convertView
				.findViewById(R.id.status);
		final TextView rule = (TextView) convertView.findViewById(R.id.rule);
		final EditText position = (EditText) convertView
				.findViewById(R.id.position);
		// 状态弹出框
		View contentView4Status = mInflater.inflate(
				R.layout.popwindow_status, null);
		// The status popup, its list and its adapter are built anew for each child row and stored
		// in the shared fields.
		listStatus = (ListView) contentView4Status
				.findViewById(R.id.listview_status);
		popupWindow4Status = new PopupWindow(contentView4Status,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow4Status.setBackgroundDrawable(new BitmapDrawable());
		popupWindow4Status.setFocusable(true);
		popupWindow4Status.setAnimationStyle(R.style.animation);

		// Four choices are offered. ZJ and TH, handled below, only appear when the item already
		// carries them.
		listSpinner4Status = new LinkedList<String>();
		listSpinner4Status.add(context.getString(R.string.text_normal));
		listSpinner4Status.add(context.getString(R.string.text_damaged));
		listSpinner4Status.add(context.getString(R.string.text_imperfect));
		listSpinner4Status.add(context.getString(R.string.text_freeze));

		listStatusAdapter = new ArrayAdapter<String>(context,
				android.R.layout.simple_list_item_1, listSpinner4Status);
		listStatus.setAdapter(listStatusAdapter);
		// Sets the raw code first; the mapping further down replaces it with a label.
		Status.setText(pinfo.getStockstatus());
		Status.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sizes the popup list to the status field's current width so the dropdown lines
				// up under it.
				int statusWidth = Status.getWidth();
				ViewGroup.LayoutParams params = listStatus.getLayoutParams();
				params.width = statusWidth;
				listStatus.setLayoutParams(params);
				popupWindow4Status.showAsDropDown(Status);
			}
		});
		listStatus.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Turns the picked label back into a stock-status code, for example the
				// R.string.text_damaged label into "PS".
				String statusName = listSpinner4Status.get(position);
				Status.setText(statusName);
				popupWindow4Status.dismiss();
				// 状态更新
				info = pinfo;
				statusName = Status.getText().toString();
				// Stays empty if the label matches none of the known strings; the empty code is
				// then stored and sent.
				String stockstatus = "";
				// 货物状态
				if (statusName.equals(context.getString(R.string.text_normal))) {
					stockstatus = "ZC";
				} else if (statusName.equals(context
						.getString(R.string.text_damaged))) {
					stockstatus = "PS";
				} else if (statusName.equals(context
						.getString(R.string.text_imperfect))) {
					stockstatus = "CC";
				} else if (statusName.equals(context
						.getString(R.string.text_freeze))) {
					stockstatus = "DJ";
				}else if(statusName.equals(context
						.getString(R.string.text_zj))){
					stockstatus = "ZJ";
				}
				else if(statusName.equals(context
						.getString(R.string.text_th))){
					stockstatus = "TH";
				}
				// The code is stored on the row before the request, so the row keeps it even when
				// the reply is code 3.
				info.setStockstatus(stockstatus);
				System.out.println(stockstatus);
				UpdateInstockreceServer updateServer = new UpdateInstockreceServer();
				// An empty position is sent. The reply goes to updateHandler, which updates info,
				// and info was set to this row just above.
				updateServer.GetUpdateInstockrece(context, updateHandler,
						pinfo.getInstockreceid(), "", pinfo.getRuleid(),
						stockstatus);
			}
		});
		TextView Calculate = (TextView) convertView
				.findViewById(R.id.calculate);
		final Button submit = (Button) convertView.findViewById(R.id.submit);

		// PopWindow布局文件
		View contentView = mInflater.inflate(R.layout.popwindow_rule, null);
		// 显示PopWindow的控件
		listRule = (ListView) contentView.findViewById(R.id.listview_rule);
		// The rule popup is rebuilt for each child row in the same way as the status popup.
		popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(true);
		popupWindow.setAnimationStyle(R.style.animation);
		// Shows the stored position; the TextWatcher added below keeps the stored value in step
		// with edits.
		position.setText(pinfo.getWhitemname());
		listRuleAdapter = new ArrayAdapter<String>(context,
				android.R.layout.simple_list_item_1, listSpinner);
		listRule.setAdapter(listRuleAdapter);
		// 状态为1时显示货号、尺码、颜色，否则隐藏
		if ("1".equals(pinfo.getStatus())) {
			// Status "1" shows article number, size and color. Any other value, including null,
			// hides all three rows.
			articleNumber.setText(pinfo.getArticleNumber());
			size.setText(pinfo.getSize());
			color.setText(pinfo.getColor());
		} else {
			articleNumberLayout.setVisibility(View.GONE);
			sizeLayout.setVisibility(View.GONE);
			colorLayout.setVisibility(View.GONE);
		}
		// Shows the stored rule name; the rule popup's item handler below replaces it with the
		// picked name.
		rule.setText(pinfo.getRulename());

		rule.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sizes the rule list to the rule field's width before showing the dropdown
				// beneath it.
				int ruleWidth = rule.getWidth();
				ViewGroup.LayoutParams params = listRule.getLayoutParams();
				params.width = ruleWidth;
				listRule.setLayoutParams(params);
				popupWindow.showAsDropDown(rule);
			}
		});
		listRule.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The picked name is written both to the view and to the row, so it survives a
				// redraw.
				String ruleName = listSpinner.get(position);
				rule.setText(ruleName);
				pinfo.setRulename(ruleName);
				popupWindow.dismiss();
				info = pinfo;
				// Looks up the rule id by display name. A name missing from ruleMap gives null,
				// which is stored on the row and sent.
				String ruleID = ruleMap.get(ruleName);
				info.setRuleid(ruleID);
				UpdateInstockreceServer updateServer = new UpdateInstockreceServer();
				updateServer.GetUpdateInstockrece(context, updateHandler2,
						pinfo.getInstockreceid(), "", ruleID, pinfo.getStockstatus());
			}

		});
		// 获取焦点
		Tools.getFocus(position);
		// 将位置信息存入对象中
		position.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Each edit is copied to the row at once. That keeps the value when the row is
				// rebuilt, and it is the value submit sends to the check.
				pinfo.setWhitemname(s.toString());
			}
		});

		// 货物状态更新
		if ("ZC".equals(pinfo.getStockstatus())) {
			// Maps stored codes to labels, for example "CC" to the R.string.text_imperfect text.
			// An unrecognized code is shown as it is.
			Status.setText(context.getString(R.string.text_normal));
		} else if ("CC".equals(pinfo.getStockstatus())) {
			Status.setText(context.getString(R.string.text_imperfect));
		} else if ("PS".equals(pinfo.getStockstatus())) {
			Status.setText(context.getString(R.string.text_damaged));
		} else if ("DJ".equals(pinfo.getStockstatus())) {
			Status.setText(context.getString(R.string.text_freeze));
		}else if ("ZJ".equals(pinfo.getStockstatus())) {
			Status.setText(context.getString(R.string.text_zj));
		}else if ("TH".equals(pinfo.getStockstatus())) {
			Status.setText(context.getString(R.string.text_th));
		} else {
			Status.setText(pinfo.getStockstatus());
		}
		LPN.setText(pinfo.getContainerno());
		// The calculated-amount field shows amounttxj as the server supplied it.
		Calculate.setText(pinfo.getAmounttxj());
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog opens before either server call and is closed by whichever handler
				// receives the reply.
				loadingDialog = Loading.alertDialogCenter(context);
				recordRule = rule.getText().toString();
				// info and currentPosition must be set before the request, because the handlers
				// act on these fields rather than on a row of their own.
				info = pinfo;
				currentPosition = position;
				// 直接定位
				if (TextUtils.isEmpty(position.getText().toString())) {
					// With an empty position the check is skipped, and the status update is sent
					// directly with an empty position.
					UpdateInstockreceServer updateServer = new UpdateInstockreceServer();
					updateServer.GetUpdateInstockrece(context, updateHandler,
							pinfo.getInstockreceid(), "", pinfo.getRuleid(),
							pinfo.getStockstatus());
					return;
				}
				// With a non-empty position, the typed value and the rule name currently shown
				// (not its id) are checked first. Only a code-19 reply goes on to the update.
				CheckReWhitemPositionServer checkServer = new CheckReWhitemPositionServer();
				checkServer.checkReWhitem(context, checkHandler, pinfo,
						pinfo.getWhitemname(), rule.getText().toString());

			}
		});

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Child rows must be selectable so their editors can take clicks and focus.
		return true;
	}
}
