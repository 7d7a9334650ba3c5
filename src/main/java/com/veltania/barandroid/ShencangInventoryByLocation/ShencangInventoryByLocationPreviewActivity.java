/*
 * Shows the goods saved for one location so the user can compare counted and expected amounts and
 * pick a single item to take back to the counting screen. handlerGoodsInfo loads the list from
 * DataBaseUtils, fills the barcode and progress headers and builds SpecificAdapter. The adapter's
 * position-to-checked map allows one selection at a time and enables the button through
 * changButton. The button copies that selection into the items' checked flags, saves the list and
 * opens ShencangInventoryByLocationMainActivity with padian_status true; Back does the same
 * without changing the flags.
 */
package com.veltania.barandroid.ShencangInventoryByLocation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.veltania.barandroid.R;
import com.veltania.barandroid.common.DataBaseUtils;
import com.veltania.barandroid.common.SuperBaseActivity;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class ShencangInventoryByLocationPreviewActivity extends SuperBaseActivity {

	private Button btPandian;
	private ListView lvPandianSpecific;
	private TextView tvBarcode;
	private TextView tvProgress;
	/**
	 * Loaded in handlerGoodsInfo and passed to the adapter as the same list; both exit paths save
	 * this list back through DataBaseUtils.
	 */
	private List<GoodsInfo> goodsinfos;
	private SpecificAdapter specificAdapter;

	/**
	 * Saves the list with its checked flags as they were loaded and opens the counting screen with
	 * padian_status true, the same extra the button sends.
	 */
	@Override
	public void BackTo() {
		DataBaseUtils<GoodsInfo> baseUtils = new DataBaseUtils<>(this);
		baseUtils.saveList(GoodsInfo.class, goodsinfos);
		Intent intent = new Intent(this, ShencangInventoryByLocationMainActivity.class);
		Bundle bundle = new Bundle();
		bundle.putBoolean("padian_status", true);
		intent.putExtras(bundle);
		startActivity(intent);
		finish();
	}

	@Override
	public int SetLayout() {
		return R.layout.activity_shencang_inventory_bylocation_preview;
	}

	@Override
	public void Init() {
		// btPandian must be looked up before handlerGoodsInfo builds SpecificAdapter, because the
		// adapter's constructor calls changButton for any item that is already checked.
		btPandian = (Button) findViewById(R.id.bt_pandian);
		btPandian.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toShencangInventoryByLocationMainActivity(goodsinfos);

			}
		});

		lvPandianSpecific = (ListView) findViewById(R.id.lv_pandian_specific);
		tvBarcode = (TextView) findViewById(R.id.tv_barcode);
		tvProgress = (TextView) findViewById(R.id.tv_progress);
		handlerGoodsInfo();
	}

	/**
	 * Stops with a toast if the Intent or the stored list is null. Otherwise the first item's
	 * barcode fills the barcode header, and the progress header shows getProgress over the list
	 * size, e.g. 3/10 when three of ten items have a counted amount of at least 1.
	 */
	private void handlerGoodsInfo() {
		Intent intent = getIntent();
		if (intent == null) {
			toast("获取数据异常");
			return;
		}
		intent.getExtras();
		if (intent == null) {
			toast("获取数据异常");
			return;
		}
		DataBaseUtils<GoodsInfo> baseUtils = new DataBaseUtils<>(this);
		goodsinfos = baseUtils.getList(GoodsInfo.class);
		if (goodsinfos == null) {
			toast("获取数据异常");
			return;
		}

		StringBuilder builder = new StringBuilder(50);
		GoodsInfo goodsInfo = goodsinfos.get(0);
		builder.append("库位条码: ").append(goodsInfo.getBarcode());
		tvBarcode.setText(builder.toString());

		builder.delete(0, builder.length());
		builder.append("盘点总进度: ").append(getProgress()).append("/").append(goodsinfos.size());
		tvProgress.setText(builder.toString());

		specificAdapter = new SpecificAdapter(this, goodsinfos);
		lvPandianSpecific.setAdapter(specificAdapter);

	}

	/**
	 * Rebuilds the checked flags from the adapter's map. initListData clears every flag, then only
	 * the first position marked true is set; a map {0:false, 1:true} checks item 1. The whole list
	 * is then saved and the counting screen opened.
	 */
	private void toShencangInventoryByLocationMainActivity(List<GoodsInfo> goodsinfos) {
		initListData();
		Map<Integer, Boolean> map = specificAdapter.getMap();
		for (int i = 0; i < map.size(); i++) {
			if (map.get(i)) {
				goodsinfos.get(i).setChecked(true);
				break;
			}
		}
		DataBaseUtils<GoodsInfo> baseUtils = new DataBaseUtils<>(ShencangInventoryByLocationPreviewActivity.this);
		baseUtils.saveList(GoodsInfo.class, goodsinfos);
		Intent intent = new Intent(ShencangInventoryByLocationPreviewActivity.this, ShencangInventoryByLocationMainActivity.class);
		Bundle bundle = new Bundle();
		bundle.putBoolean("padian_status", true);
		intent.putExtras(bundle);
		startActivity(intent);
		finish();
	}

	private void initListData() {
		for (int i = 0; i < goodsinfos.size(); i++) {
			GoodsInfo goodsInfo = goodsinfos.get(i);
			goodsInfo.setChecked(false);
		}
	}

	/**
	 * Empty, missing or "null" counted amounts are skipped; any other value must parse as a
	 * BigDecimal, or the count throws.
	 */
	private int getProgress() {
		int progress = 0;
		for (int i = 0; i < goodsinfos.size(); i++) {
			GoodsInfo goodsInfo = goodsinfos.get(i);
			if (!StringUtils.isNotEmpty(goodsInfo.getDoneamount()) || "null".equals(goodsInfo.getDoneamount())) {
				continue;
			}
			// Counts only amounts of at least 1, so "0.5" is left out while "1" and "2.00" each
			// add one.
			if (new BigDecimal(goodsInfo.getDoneamount()).doubleValue() >= 1) {
				progress++;
			}
		}
		return progress;
	}

	/**
	 * Besides the items, keeps a map from list position to checked state and preIndex. preIndex is
	 * the last position clicked, or at construction the last item loaded as checked; -1 means none
	 * yet.
	 */
	public class SpecificAdapter extends CommonAdapter<GoodsInfo> {
		private List<GoodsInfo> datas;
		private Map<Integer, Boolean> map;
		private int preIndex = -1;

		public SpecificAdapter(Context context, List<GoodsInfo> datas) {
			super(context, R.layout.layout_pandian_specific, datas);
			this.datas = datas;
			map = new HashMap<>();
			for (int i = 0; i < datas.size(); i++) {
				boolean ischecked = datas.get(i).isChecked();
				map.put(i, ischecked);
				if (ischecked) {
					preIndex = i;
					changButton(ischecked);
				}
			}
		}

		public List<GoodsInfo> getDatas() {
			return datas;
		}

		public void setDatas(List<GoodsInfo> datas) {
			this.datas = datas;
		}

		public Map<Integer, Boolean> getMap() {
			return map;
		}

		public void setMap(Map<Integer, Boolean> map) {
			this.map = map;
		}

		@Override
		protected void convert(ViewHolder holder, GoodsInfo goodsInfo, final int positon) {

			holder.setText(R.id.tv_goodsbar, goodsInfo.getCbarcode());
			holder.setText(R.id.tv_goodsname, goodsInfo.getGoodsname());
			holder.setText(R.id.tv_goods_status, ConvertStatus(goodsInfo.getStockstatus()));

			StringBuilder builder = new StringBuilder(50);
			builder.append("商家编码: ").append(goodsInfo.getOuterid());
			holder.setText(R.id.tv_goods_outerid, builder.toString());

			builder.delete(0, builder.length());
			builder.append("规       格: ").append(goodsInfo.getPropname());
			holder.setText(R.id.tv_propname, builder.toString());

			builder.delete(0, builder.length());
			builder.append("所属顾客: ").append(goodsInfo.getClientname());
			holder.setText(R.id.tv_clientname, builder.toString());

			builder.delete(0, builder.length());
			builder.append("所属顾客: ").append(goodsInfo.getClientname());

			// 预期数量
			BigDecimal amount = new BigDecimal(goodsInfo.getAmount());
			// When carry is above 1, the expected amount is shown divided by carry at DECIMAL64
			// precision: amount "24" with carry 12 shows 2. The server code multiplies the counted
			// amount by carry in the same case.
			if (goodsInfo.getCarry() != null && goodsInfo.getCarry() > 1)
				amount = new BigDecimal(goodsInfo.getAmount()).divide(new BigDecimal(goodsInfo.getCarry()), MathContext.DECIMAL64);
			holder.setText(R.id.tv_amount, String.valueOf(amount));

            // 真实数量
            BigDecimal doneamount;
            // A missing, empty or "null" counted amount is treated as 0. Any zero value, including
            // "0.00", shows an empty field because compareTo ignores scale. The difference is
            // still computed: counted 3 against expected 2 shows 1, and nothing counted against 2
            // shows -2.
            if (StringUtils.isNotEmpty(goodsInfo.getDoneamount()) && !"null".equals(goodsInfo.getDoneamount())) {
                doneamount = new BigDecimal(goodsInfo.getDoneamount());
            } else {
                doneamount = new BigDecimal("0");
            }
            holder.setText(R.id.tv_doneamount, BigDecimal.ZERO.compareTo(doneamount) == 0 ? "" : String.valueOf(doneamount));

            //差异量
			holder.setText(R.id.tv_de_amount,String.valueOf(doneamount.subtract(amount)));

			// Each label comes from getParamN and its value from getAttrN; handlerView hides the
			// row when the value is null, empty or "null", and otherwise shows label and value
			// joined by a full-width colon.
			handlerView((TextView) holder.getView(R.id.tv_param1), goodsInfo.getParam1(), goodsInfo.getAttr1());
			handlerView((TextView) holder.getView(R.id.tv_param2), goodsInfo.getParam2(), goodsInfo.getAttr2());
			handlerView((TextView) holder.getView(R.id.tv_param3), goodsInfo.getParam3(), goodsInfo.getAttr3());
			handlerView((TextView) holder.getView(R.id.tv_param4), goodsInfo.getParam4(), goodsInfo.getAttr4());
			handlerView((TextView) holder.getView(R.id.tv_param5), goodsInfo.getParam5(), goodsInfo.getAttr5());
			handlerView((TextView) holder.getView(R.id.tv_param6), goodsInfo.getParam6(), goodsInfo.getAttr6());
			handlerView((TextView) holder.getView(R.id.tv_param7), goodsInfo.getParam7(), goodsInfo.getAttr7());
			handlerView((TextView) holder.getView(R.id.tv_param8), goodsInfo.getParam8(), goodsInfo.getAttr8());

			handlerView((TextView) holder.getView(R.id.produceddate), "生产日期", goodsInfo.getProduceddate());
			handlerView((TextView) holder.getView(R.id.expirationdate), "失效日期", goodsInfo.getExpirationdate());
			handlerView((TextView) holder.getView(R.id.indate), "入库日期", goodsInfo.getIndate());

			final LinearLayout llShow = (LinearLayout) holder.getView(R.id.ll_show);
			// cb_show reads "(新增)" only for added items, and clicking it shows or hides that row's
			// ll_show block.
			holder.setText(R.id.cb_show, goodsInfo.isAddinfo() ? "(新增)" : "");
			holder.setOnClickListener(R.id.cb_show, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					boolean isChecked = ((CheckBox) v).isChecked();
					llShow.setVisibility(isChecked ? View.VISIBLE : View.GONE);
				}
			});

			CheckBox cbselectAttribute = (CheckBox) holder.getView(R.id.cb_select_attribute);
			// The checkbox is set from the map on every bind, so rows redrawn by
			// notifyDataSetChanged reflect the current single selection.
			cbselectAttribute.setChecked(map.get(positon));
			holder.setOnClickListener(R.id.cb_select_attribute, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					final GoodsInfo info = datas.get(positon);
					// Single selection: with item 2 selected (preIndex 2), checking item 5 sets 5
					// true and 2 false, enables the button and makes preIndex 5. Unchecking item 5
					// then sets it false and disables the button. On the first click, preIndex
					// becomes the clicked row, so no other row is cleared.
					if (preIndex == -1) {
						preIndex = positon;
					}
					boolean isChecked = ((CheckBox) v).isChecked();
					map.put(positon, isChecked);
					changButton(isChecked);
					// 单选：取消上一次选中的项
					if (preIndex != positon)
						map.put(preIndex, false);
					notifyDataSetChanged();
					preIndex = positon;
				}
			});

		}

		public void handlerView(TextView textView, String paramDesc, String paramValue) {
			if (paramValue == null || "".equals(paramValue) || "null".equals(paramValue)) {
				textView.setVisibility(View.GONE);
				return;
			}
			textView.setVisibility(View.VISIBLE);
			StringBuilder builder = new StringBuilder(50);
			builder.append(paramDesc).append("：").append(paramValue);
			textView.setText(builder.toString());
		}

		/**
		 * Maps the six stock status codes to string resources; any other code gives an empty
		 * string.
		 */
		public String ConvertStatus(String statuson) {
			String status = "";
			if (statuson.equals("DJ")) {
				status = getString(R.string.text_freeze);
			} else if (statuson.equals("PS")) {
				status = getString(R.string.text_damaged);
			} else if (statuson.equals("CC")) {
				status = getString(R.string.text_imperfect);
			} else if (statuson.equals("ZC")) {
				status = getString(R.string.text_normal);
			} else if (statuson.equals("ZJ")) {
				status = getString(R.string.text_zj);
			} else if (statuson.equals("TH")) {
				status = getString(R.string.text_th);
			}
			return status;
		}
	}

	/**
	 * The button is enabled and blue only while an item is checked; otherwise it is disabled and
	 * gray.
	 */
	public void changButton(boolean ischecked) {
		btPandian.setEnabled(ischecked);
		btPandian.setBackgroundResource(ischecked ? R.drawable.blue_shape : R.drawable.gray_shape);
	}

	// 响应物理返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 是否触发按键为back键
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
		// As on the scan screen, only the first Back press acts, here saving the list and
		// returning to the counting screen.
		BackTo();
		return true;
		}
		// 如果不是back键正常响应
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public String SetTitle() {
		return "盘点详情预览";
	}

}
