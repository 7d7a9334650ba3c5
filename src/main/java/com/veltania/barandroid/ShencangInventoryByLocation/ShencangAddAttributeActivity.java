/*
 * Lets the user add a new stock-status and attribute combination for one goods item, then saves it
 * as a new GoodsInfo row in the local LiteOrm database. Init builds the status spinner and calls
 * handlerGoodsInfo, which reads the StatusAttribute and GoodsInfo from the intent extras.
 * handlerGoodsInfo uses them to show only the labelled parameter rows and enabled date rows, and
 * to list the existing attributes in a fully expanded ListView. The Save button runs
 * saveStatusAttribute, which validates the input and builds an Attribute; each list row's button
 * skips that step. Both reach addStatusAttribute, which rejects duplicates, moves the checked flag
 * to the inserted row and returns to the main screen.
 */
package com.veltania.barandroid.ShencangInventoryByLocation;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.veltania.barandroid.R;
import com.veltania.barandroid.common.DataBaseUtils;
import com.veltania.barandroid.common.ScreenUtils;
import com.veltania.barandroid.common.SharedUtil;
import com.veltania.barandroid.common.SuperBaseActivity;
import com.veltania.barandroid.common.ToastUtil;
import com.veltania.barandroid.common.Tools;
import com.litesuits.orm.LiteOrm;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * INFO:新增状态属性
 */
public class ShencangAddAttributeActivity extends SuperBaseActivity {

	private Spinner spinner;
	private EditText etAttribute1, etAttribute2;
	/**
	 * Holds the existing attributes passed in through the "attributes" extra; it is replaced by
	 * StatusAttribute.getAttributes() and may then be null. Its first element supplies the date
	 * expressions checked on save.
	 */
	private List<Attribute> datas;
	private ListView listView;
	/**
	 * Supplies the eight parameter labels; when no "attributes" extra arrives it is a fresh
	 * StatusAttribute instead.
	 */
	private StatusAttribute statusAttribute;
	private StatusAttributeadapter statusAttributeadapter;
	/**
	 * Source of the fields copied into each new row; it is set only when an "attributes" extra
	 * exists, so otherwise addStatusAttribute stops with an error toast.
	 */
	private GoodsInfo selectGoodsInfo;
	private ShencangInventoryByLocationServer server;

	@Override
	public String SetTitle() {
		return "新增属性";
	}

	@Override
	public void BackTo() {
		// Reopens the main screen with padian_status set to true and finishes this one; used after
		// a successful insert and for the back key.
		Intent intent = new Intent(this, ShencangInventoryByLocationMainActivity.class);
		Bundle bundle = new Bundle();
		bundle.putBoolean("padian_status", true);
		intent.putExtras(bundle);
		startActivity(intent);
		finish();
	}

	@Override
	public int SetLayout() {
		return R.layout.activity_shencang_addattribute;
	}

	@Override
	public void Init() {
		setRightText("保存");
		setRightClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveStatusAttribute();
			}
		});

		// These labels are the spinner's only choices, and ConvertStatus maps the selected one to
		// a status code when saving.
		List<String> list = new ArrayList<String>();
		list.add(getString(R.string.text_normal));
		list.add(getString(R.string.text_imperfect));
		list.add(getString(R.string.text_damaged));
		list.add(getString(R.string.text_freeze));

		//创建一个ArrayAdapter对象
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(ShencangAddAttributeActivity.this, R.layout.spinner_style_item, list);
		adapter.setDropDownViewResource(R.layout.spinner_style_dropdown_item);
		spinner = (Spinner) findViewById(R.id.sp_status);
		spinner.setAdapter(adapter);
		datas = new ArrayList<>();
		listView = (ListView) findViewById(R.id.lv_status_attribue);
		etAttribute1 = (EditText) findViewById(R.id.et_attribut1);
		etAttribute2 = (EditText) findViewById(R.id.et_attribut2);

		handlerGoodsInfo();
	}

	private void handlerGoodsInfo(){
		//获取跳转过来的状态属性内容
		Intent intent = getIntent();
		if(intent == null){
			toast("获取数据异常");
			return;
		}
		Bundle bundle = intent.getExtras();
		if(bundle == null){
			toast("获取数据异常");
			return;
		}

		// A null goods list from the database aborts with the same error toast before the extras
		// are read.
		DataBaseUtils<GoodsInfo> baseUtils = new DataBaseUtils<>(this);
		List<GoodsInfo> goodsinfos = baseUtils.getList(GoodsInfo.class);
		if(goodsinfos == null){
			toast("获取数据异常");
			return;
		}

		statusAttribute = (StatusAttribute)(bundle.getSerializable("attributes"));
		if(statusAttribute == null){
			statusAttribute = new StatusAttribute();
		}else{
			// From here on datas may be null; the adapter branch below checks for that.
			datas = statusAttribute.getAttributes();

			selectGoodsInfo = (GoodsInfo)bundle.getSerializable("goodsinfo");
			if(selectGoodsInfo == null){
				toast("获取数据异常");
				return;
			}

			//根据内容来决定显示否
			setViewParamS(R.id.ll_param1, R.id.tv_param1, statusAttribute.getParam1());
			setViewParamS(R.id.ll_param2, R.id.tv_param2, statusAttribute.getParam2());
			setViewParamS(R.id.ll_param3, R.id.tv_param3, statusAttribute.getParam3());
			setViewParamS(R.id.ll_param4, R.id.tv_param4, statusAttribute.getParam4());
			setViewParamS(R.id.ll_param5, R.id.tv_param5, statusAttribute.getParam5());
			setViewParamS(R.id.ll_param6, R.id.tv_param6, statusAttribute.getParam6());
			setViewParamS(R.id.ll_param7, R.id.tv_param7, statusAttribute.getParam7());
			setViewParamS(R.id.ll_param8, R.id.tv_param8, statusAttribute.getParam8());

			//隐藏不需要显示的输入框
			LinearLayout ll_produceddate = (LinearLayout) findViewById(R.id.ll_produceddate);
			LinearLayout ll_expirationdate = (LinearLayout) findViewById(R.id.ll_expirationdate);
			LinearLayout ll_indate = (LinearLayout) findViewById(R.id.ll_indate);

			// A date row stays visible only when its flag is non-null and not "false"; for example
			// "true" keeps the produced-date row.
			if ("false".equals(statusAttribute.getMfgautovalue()) || statusAttribute.getMfgautovalue() == null) {
				ll_produceddate.setVisibility(View.GONE);
			}
			if ("false".equals(statusAttribute.getExpautovalue()) || statusAttribute.getExpautovalue() == null) {
				ll_expirationdate.setVisibility(View.GONE);
			}
			if ("false".equals(statusAttribute.getEwdautovalue()) || statusAttribute.getEwdautovalue() == null) {
				ll_indate.setVisibility(View.GONE);
			}

			// An adapter is attached only for a non-empty list, so
			// setListViewHeightBasedOnChildren returns early when the list is hidden.
			if (datas != null && !datas.isEmpty()) {
				listView.setAdapter(statusAttributeadapter = new StatusAttributeadapter(ShencangAddAttributeActivity.this, statusAttribute, datas));
			} else {
				listView.setVisibility(View.GONE);
			}

			setListViewHeightBasedOnChildren(listView);
			// The wrapper row copies the list's visibility, so it disappears together with an
			// empty list.
			findViewById(R.id.ll_not_empty).setVisibility(listView.getVisibility());
		}
	}

	//根据所有子项的高度设置ListView的完整高度
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		// Sums the measured height of every item: for three 100px items and a 2px divider the
		// height becomes 300 + 2×2 = 304px.
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
			// A null convertView makes the adapter inflate a fresh view for each item, so each
			// item is measured on its own.
			View listItem = listAdapter.getView(i, null, listView);
			// measure(0, 0) passes MeasureSpec UNSPECIFIED, so each item reports its natural
			// height.
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}

	/**
	 * Hides the whole row when the label is empty, the string "null" or null; otherwise it shows
	 * the label followed by a full-width colon.
	 */
	private void setViewParamS(@IdRes int view, @IdRes int textView, String param){
		if ("".equals(param) || "null".equals(param) || param == null) {
			findViewById(view).setVisibility(View.GONE);
		} else {
			TextView tv = (TextView) findViewById(textView);
			StringBuilder builder = new StringBuilder(50);
			builder.append(param).append("：");
			tv.setText(builder.toString());

			//根据名称长度重新排版
			TextPaint paint = tv.getPaint();
			Rect bounds = new Rect();
			paint.getTextBounds(builder.toString(), 0, builder.length(), bounds);
			int viewWidth = bounds.width(); //控件内容在矩形中内容 宽
			// The threshold is half the screen width: on a 1080px screen a label wider than 540px
			// stacks the row vertically, and a narrower one stays horizontal.
			int width = ScreenUtils.getScreenWidth(this) / 2;
			boolean iswidth = viewWidth > width ? true : false;

			LinearLayout layout = (LinearLayout) findViewById(view);
			layout.setOrientation(iswidth ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
		}
	}

	private void saveStatusAttribute(){
		// EmptyViewText returns true for a labelled field left blank, so the && chain stops at the
		// first missing field and shows one toast. Fields without a label are never required.
		if(!EmptyViewText(statusAttribute.getParam1(), R.id.et_attribut1)
				&&!EmptyViewText(statusAttribute.getParam2(), R.id.et_attribut2)
				&&!EmptyViewText(statusAttribute.getParam3(), R.id.et_attribut3)
				&&!EmptyViewText(statusAttribute.getParam4(), R.id.et_attribut4)
				&&!EmptyViewText(statusAttribute.getParam5(), R.id.et_attribut5)
				&&!EmptyViewText(statusAttribute.getParam6(),R.id.et_attribut6)
				&&!EmptyViewText(statusAttribute.getParam7(),R.id.et_attribut7)
				&&!EmptyViewText(statusAttribute.getParam8(),R.id.et_attribut8)){

			//保存之前先验证填写的数据是否符合格式要求
			EditText et_produceddate = (EditText)findViewById(R.id.et_produceddate);
			EditText et_expirationdate = (EditText)findViewById(R.id.et_expirationdate);
			EditText et_indate = (EditText)findViewById(R.id.et_indate);
			// Date formats are checked only against the first existing attribute's expressions;
			// with no existing attributes any date text is accepted.
			if(datas != null && !datas.isEmpty()){
				Attribute attributeNew = datas.get(0);
				if(!TextUtils.isEmpty(et_produceddate.getText().toString())){
					if(!Tools.isRegularExpression(attributeNew.getProduceddateExpression(), et_produceddate.getText().toString())){
						// A date that fails its expression is cleared and focused, and the save
						// stops, so later dates are not checked.
						et_produceddate.setText("");
						Tools.getFocus(et_produceddate);
						ToastUtil.toastCenter(this, "生产日期不符合填充表达式要求，请检查！");
						return;
					}
				}

				if(!TextUtils.isEmpty(et_expirationdate.getText().toString())){
					if(!Tools.isRegularExpression(attributeNew.getExpirationdateExpression(), et_expirationdate.getText().toString())){
						et_expirationdate.setText("");
						Tools.getFocus(et_expirationdate);
						ToastUtil.toastCenter(this, "失效日期不符合填充表达式要求，请检查！");
						return;
					}
				}

				if(!TextUtils.isEmpty(et_indate.getText().toString())){
					if(!Tools.isRegularExpression(attributeNew.getIndateExpression(), et_indate.getText().toString())){
						et_indate.setText("");
						Tools.getFocus(et_indate);
						ToastUtil.toastCenter(this, "入库日期不符合填充表达式要求，请检查！");
						return;
					}
				}
			}

			// The spinner label is stored as a two-letter code.
			String status = ConvertStatus(spinner.getSelectedItem().toString());
			Attribute attribute = new Attribute();
			attribute.setStockstatus(status);
			attribute.setAttribute1(getViewIdText(R.id.et_attribut1));
			attribute.setAttribute2(getViewIdText(R.id.et_attribut2));
			attribute.setAttribute3(getViewIdText(R.id.et_attribut3));
			attribute.setAttribute4(getViewIdText(R.id.et_attribut4));
			attribute.setAttribute5(getViewIdText(R.id.et_attribut5));
			attribute.setAttribute6(getViewIdText(R.id.et_attribut6));
			attribute.setAttribute7(getViewIdText(R.id.et_attribut7));
			attribute.setAttribute8(getViewIdText(R.id.et_attribut8));
			// The dates are stored as typed, possibly as empty strings.
			attribute.setProduceddate(et_produceddate.getText().toString());
			attribute.setExpirationdate(et_expirationdate.getText().toString());
			attribute.setIndate(et_indate.getText().toString());

			addStatusAttribute(attribute);
		}
	}

	private String getViewIdText(@IdRes int id){
		EditText editText = (EditText)findViewById(id);
		return getViewString(editText);
	}

	/**
	 * Returns true only when the label is a real value and the matching field is an empty string,
	 * toasting in that case. Empty labels always give false.
	 */
	private boolean EmptyViewText(String TextName, @IdRes int id){
		if ("".equals(TextName) || "null".equals(TextName) || TextName == null) {
			return false;
		} else {
			if (getViewIdText(id).equals("")) {
				toast("内容未填写完整，请填写！");
				return true;
			}
		}
		return false;
	}

	/**
	 * Reached from the Save button and from each list row's button. It queries all GoodsInfo rows
	 * and treats a row as a duplicate when it has the same cbarcode and isAttributeSame holds.
	 */
	private void addStatusAttribute(Attribute attribute){
		if(selectGoodsInfo == null){
			toast("获取数据异常");
			return;
		}
		DataBaseUtils<GoodsInfo> baseUtils = new DataBaseUtils<>(this);
		LiteOrm liteOrm = baseUtils.initDataBase();
		List<GoodsInfo> goodsinfos = liteOrm.query(GoodsInfo.class);
		boolean isSameBar;
		for(int i = 0; i < goodsinfos.size(); i++){

			isSameBar = goodsinfos.get(i).getCbarcode().equals(selectGoodsInfo.getCbarcode());

			// Dates are not part of the comparison, so an entry that differs from an existing row
			// only in its dates is rejected as a duplicate.
			if(isSameBar && isAttributeSame(goodsinfos.get(i), attribute)){
				toast("已存在该属性");
				return;
			}
		}

		//先取消上一次选中的状态
		for(int i = 0; i < goodsinfos.size(); i++){
			goodsinfos.get(i).setChecked(false);
		}
		liteOrm.update(goodsinfos);

		//添加记录
		liteOrm.insert(addAttribute(attribute));
		toast("新增属性成功");
		BackTo();
	}

	/**
	 * Builds the new row: it copies the identifying fields from selectGoodsInfo, the labels from
	 * statusAttribute, and the status, attribute values and dates from the given Attribute.
	 */
	private GoodsInfo addAttribute(Attribute attribute){
		GoodsInfo goodsInfo = new GoodsInfo();
		goodsInfo.setClientid(selectGoodsInfo.getClientid());
		goodsInfo.setClientname(selectGoodsInfo.getClientname());
		goodsInfo.setOuterid(selectGoodsInfo.getOuterid());
		goodsInfo.setGoodsid(selectGoodsInfo.getGoodsid());
		goodsInfo.setGoodsname(selectGoodsInfo.getGoodsname());
		goodsInfo.setUnit(selectGoodsInfo.getUnit());
		goodsInfo.setCbarcode(selectGoodsInfo.getCbarcode());
		goodsInfo.setPropname(selectGoodsInfo.getPropname());

		//获取保存的货位
		String kuwei = SharedUtil.getString(this, "kuwei");
		// The location comes from the saved "kuwei" preference; when it is absent the barcode
		// field is left unset.
		if(kuwei != null){
			goodsInfo.setBarcode(kuwei);
		}

		goodsInfo.setChecked(true);//标签为true　记录上次选择的条目
		goodsInfo.setAddinfo(true);//标签为true　记录是新增的属性
		goodsInfo.setDoneamount("0");

		//设置包装量
		if(selectGoodsInfo.getCarry() != null){
			goodsInfo.setCarry(selectGoodsInfo.getCarry());
		}

		goodsInfo.setAmount("0");
		goodsInfo.setStockinfoid(null);//新增的数据对应的id为空
		goodsInfo.setStockstatus(attribute.getStockstatus());

		goodsInfo.setParam1(statusAttribute.getParam1());
		goodsInfo.setParam2(statusAttribute.getParam2());
		goodsInfo.setParam3(statusAttribute.getParam3());
		goodsInfo.setParam4(statusAttribute.getParam4());
		goodsInfo.setParam5(statusAttribute.getParam5());
		goodsInfo.setParam6(statusAttribute.getParam6());
		goodsInfo.setParam7(statusAttribute.getParam7());
		goodsInfo.setParam8(statusAttribute.getParam8());

		goodsInfo.setAttr1(attribute.getAttribute1());
		goodsInfo.setAttr2(attribute.getAttribute2());
		goodsInfo.setAttr3(attribute.getAttribute3());
		goodsInfo.setAttr4(attribute.getAttribute4());
		goodsInfo.setAttr5(attribute.getAttribute5());
		goodsInfo.setAttr6(attribute.getAttribute6());
		goodsInfo.setAttr7(attribute.getAttribute7());
		goodsInfo.setAttr8(attribute.getAttribute8());

		goodsInfo.setProduceddate(attribute.getProduceddate());
		goodsInfo.setExpirationdate(attribute.getExpirationdate());
		goodsInfo.setIndate(attribute.getIndate());

		return goodsInfo;
	}

	/**
	 * Matches only the stock status and the eight attribute values; the status is compared with
	 * plain equals and each attribute with isValueSame.
	 */
	public boolean isAttributeSame(GoodsInfo goodsInfo, Attribute attribute2){
		return  goodsInfo.getStockstatus().equals(attribute2.getStockstatus())
				&& isValueSame(goodsInfo.getAttr1(), attribute2.getAttribute1())
				&& isValueSame(goodsInfo.getAttr2(), attribute2.getAttribute2())
				&& isValueSame(goodsInfo.getAttr3(), attribute2.getAttribute3())
				&& isValueSame(goodsInfo.getAttr4(), attribute2.getAttribute4())
				&& isValueSame(goodsInfo.getAttr5(), attribute2.getAttribute5())
				&& isValueSame(goodsInfo.getAttr6(), attribute2.getAttribute6())
				&& isValueSame(goodsInfo.getAttr7(), attribute2.getAttribute7())
				&& isValueSame(goodsInfo.getAttr8(),attribute2.getAttribute8());
	}

	private boolean isValueSame(String value, String value2){
		// Treats null as different from the empty string but treats "" and "null" as equal to each
		// other. For example, null vs null gives true, null vs "" gives false, "" vs "null" gives
		// true, and "a" vs "a" gives true.
		boolean valueIsEmpty = value == null ? true : false;
		boolean value2IsEmpty = value2 == null ? true : false;
		if(valueIsEmpty && value2IsEmpty){
			return true;
		}

		if((value != null && value2IsEmpty) || (valueIsEmpty && value2 != null)){
			return false;
		}

		// Both values are non-null here, because every null case returned above.
		if(!value.equals(value2)){
			boolean valueboolean = (value.equals("") || value.equals("null")) ? true : false;
			boolean value2boolean = (value2.equals("") || value2.equals("null")) ? true : false;
			if(valueboolean && value2boolean){
				return true;
			}else{
				return false;
			}
		}
		return true;
	}

	/**
	 * Maps a spinner label to its status code; a label that matches none of the branches gives an
	 * empty string.
	 */
	public String ConvertStatus(String str) {
		String newReason = "";
		if (str.equals(getString(R.string.text_freeze))) {
			newReason = "DJ";
		} else if (str.equals(getString(R.string.text_damaged))) {
			newReason = "PS";
		} else if (str.equals(getString(R.string.text_imperfect))) {
			newReason = "CC";
		} else if (str.equals(getString(R.string.text_normal))) {
			newReason = "ZC";
		} else if (str.equals(getString(R.string.text_zj))) {
			newReason = "ZJ";
		} else if (str.equals(getString(R.string.text_th))) {
			newReason = "TH";
		}
		return newReason;
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-press event (repeat count 0) triggers BackTo and is consumed; key
		// repeats fall through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			BackTo();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Shows one row per existing Attribute, with labels taken from the shared StatusAttribute;
	 * each row's button adds that attribute again for the selected goods.
	 */
	public class StatusAttributeadapter extends CommonAdapter<Attribute> {

		private StatusAttribute statusAttribute;
		private List<Attribute> attributes;
		public StatusAttributeadapter(Context context, StatusAttribute statusAttribute, List<Attribute> datas) {
			super(context, R.layout.layout_shencang_addattribute, datas);
			this.statusAttribute = statusAttribute;
			this.attributes = datas;
		}

		@Override
		protected void convert(ViewHolder holder, Attribute attribute, final int postion) {

			StringBuilder builder = new StringBuilder(50);
			// ConvertStatus here resolves to the adapter's own method, which maps a code back to
			// its label; a null or unknown code shows as an empty status.
			builder.append("状态：").append(ConvertStatus(attribute.getStockstatus()));
			holder.setText(R.id.tv_show_status, builder.toString());

			handlerInfo(holder, R.id.tv_param11, statusAttribute.getParam1(), attribute.getAttribute1());
			handlerInfo(holder, R.id.tv_param22, statusAttribute.getParam2(), attribute.getAttribute2());
			handlerInfo(holder, R.id.tv_param33, statusAttribute.getParam3(), attribute.getAttribute3());
			handlerInfo(holder, R.id.tv_param44, statusAttribute.getParam4(), attribute.getAttribute4());
			handlerInfo(holder, R.id.tv_param55, statusAttribute.getParam5(), attribute.getAttribute5());
			handlerInfo(holder, R.id.tv_param66, statusAttribute.getParam6(), attribute.getAttribute6());
			handlerInfo(holder, R.id.tv_param77, statusAttribute.getParam7(), attribute.getAttribute7());
			handlerInfo(holder, R.id.tv_param88, statusAttribute.getParam8(), attribute.getAttribute8());

			// The date lines use fixed labels, so handlerInfo always shows them and sets them
			// visible. That also re-shows date views a recycled row had hidden.
			handlerInfo(holder, R.id.tv_produceddate, "生产日期", attribute.getProduceddate());
			handlerInfo(holder, R.id.tv_expirationdate, "失效日期", attribute.getExpirationdate());
			handlerInfo(holder, R.id.tv_indate, "入库日期", attribute.getIndate());

			//根据不填充设置决定是否显示日期
			if ("false".equals(datas.get(postion).getProduceddateValue())) {
				holder.setVisible(R.id.tv_produceddate, false);
			}
			if ("false".equals(datas.get(postion).getExpirationdateValue())) {
				holder.setVisible(R.id.tv_expirationdate, false);
			}
			if ("false".equals(datas.get(postion).getIndateValue())) {
				holder.setVisible(R.id.tv_indate, false);
			}

			//新增属性条目
			holder.setOnClickListener(R.id.bt_add_attribute, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					addStatusAttribute(attributes.get(postion));
				}
			});
		}

		/**
		 * Hides the view when the label is null, empty or "null"; otherwise it shows
		 * "label：value", with a null or "null" value shown as empty, so label "Size" and value
		 * null give "Size：".
		 */
		public void handlerInfo(ViewHolder holder, @IdRes int id, String param1, String attribute1) {
			if (param1 == null || param1.equals("") || param1.equals("null")) {
				holder.setVisible(id, false);
			} else {
				attribute1 = attribute1 == null || attribute1.equals("null") ? "" : attribute1;
				StringBuilder builder = new StringBuilder(50);
				builder.append(param1).append("：").append(attribute1);
				holder.setText(id, builder.toString());
				holder.setVisible(id, true);
			}
		}

		/**
		 * Reverse of the activity's ConvertStatus: turns a stored code back into its label, giving
		 * an empty string for null or unknown codes.
		 */
		public String ConvertStatus(String status) {
			String statusStr = "";
			if(status == null){
				return statusStr;
			}

			if (status.equals("DJ")) {
				statusStr = getString(R.string.text_freeze);
			} else if (status.equals("PS")) {
				statusStr = getString(R.string.text_damaged);
			} else if (status.equals("CC")) {
				statusStr = getString(R.string.text_imperfect);
			} else if (status.equals("ZC")) {
				statusStr = getString(R.string.text_normal);
			} else if (status.equals("ZJ")) {
				statusStr = getString(R.string.text_zj);
			} else if (status.equals("TH")) {
				statusStr = getString(R.string.text_th);
			}
			return statusStr;
		}
	}

}
