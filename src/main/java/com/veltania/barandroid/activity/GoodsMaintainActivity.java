/*
 * Shows a paged, pull-to-refresh list of goods records fetched from a server, filtered by a chosen
 * client and a scanned or typed code, and lets the user tick rows to delete them or to open
 * exactly one for editing. onRefresh and onLoadMore set the paging offset and call requestData
 * with one of two handlers, which pass the XML reply to LoadingData; LoadingData appends rows to
 * the one list behind the adapter and decides whether more pages may be pulled. Row checkboxes
 * keep checkedGoodsMaintains in step with each item's checked flag, and ChangButton recolours the
 * action buttons from its size. The filter is written to the "info" preferences only when leaving
 * for the edit screen, and Onclear wipes those preferences on Back or stop unless that edit path
 * ran.
 */
package com.veltania.barandroid.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltania.barandroid.R;
import com.veltania.barandroid.common.Loading;
import com.veltania.barandroid.common.MyHandler;
import com.veltania.barandroid.common.OnSingleKeyEnterListener;
import com.veltania.barandroid.common.RedirectUtil;
import com.veltania.barandroid.common.ToastUtil;
import com.veltania.barandroid.common.commonPullXml;
import com.veltania.barandroid.layout.SpinnerPopupWindow;
import com.veltania.barandroid.layout.SpinnerPopupWindow.ResponseData;
import com.veltania.barandroid.layout.SpinnerSelect;
import com.veltania.barandroid.model.GoodsMaintain;
import com.veltania.barandroid.server.ServerGoodsMaintain;
import com.veltania.barandroid.xlistview.XListView;
import com.veltania.barandroid.xlistview.XListView.IXListViewListener;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("deprecation")
@SuppressLint("ResourceAsColor")
public class GoodsMaintainActivity extends SuperBaseActivity implements
		OnClickListener, IXListViewListener {
	/**
	 * start is the row offset sent to the server and page counts the pages already requested, so
	 * onLoadMore derives the next offset from page before incrementing it.
	 */
	private int start;
	private int page;
	// 每页数据为10条
	private int length = 10;
	// 选中的集合
	private Map<Integer, GoodsMaintain> checkedGoodsMaintains;
	private XListView loadinglistview;
	private Button update_goods;
	private ServerGoodsMaintain serverGoodsMaintain;
	private EditText receiptcode_edit;
	private CheckBox cbClient;
	/**
	 * Single list backing the adapter: a refresh clears and refills it, and load-more appends to
	 * it.
	 */
	private List<GoodsMaintain> list_gooGoodsMaintains;
	/**
	 * Holds the most recently parsed page, so that LoadingData can check its size for the
	 * empty-page message and for the load-more switch.
	 */
	private List<GoodsMaintain> goodsMaintains;
	/**
	 * Client filter id, restored from preferences in Init (null if none was saved) and replaced
	 * when a client is picked in the popup.
	 */
	private String mclientid;
	private SharedPreferences.Editor editor;
	private List<String> lists;
	private TextView seletctType;
	private SpinnerSelect select;
	private Dialog dialogLoading;
	/**
	 * Stays true until the first successful refresh attaches the adapter to the list view.
	 */
	private Boolean adapterState = true;
	/**
	 * Preference file and keys under which the client id, input text, client name and search-type
	 * label are saved before opening the edit screen; Init reads them back, with defaults when
	 * absent.
	 */
	private final String INFO = "info";
	private final String INFOClinetId = "clientid";
	private final String INFOInputtext = "inputtext";
	private final String INFOClientname = "clientname";
	private final String INFOTYPE = "selecttype";
	/**
	 * True until the edit path runs; while it is true, Onclear wipes the saved filter.
	 */
	private Boolean isUpdate = true;
	private Button delete_goodsmaintain;
	/**
	 * Handles the delete reply: what 0 shows the server's info text, greys the delete button and
	 * reloads page one, which also empties the selection. Any other what shows a failure toast.
	 */
	private Handler deleteHandler = new MyHandler() {
		@Override
		public void Message(Message msg) {
			IsEmptyMsg(msg);
			if (msg.what == 0) {
				String info = null;
				try {
					info = serverGoodsMaintain.PullResponseInfo(msg.obj
							.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				ToastUtil.toastCenter(GoodsMaintainActivity.this, info);
				delete_goodsmaintain.setBackgroundResource(R.drawable.gray_shape);
				onRefresh();
			} else {
				ToastUtil.toastCenter(GoodsMaintainActivity.this, getString(R.string.operation_failed));
			}
			// Re-enabled in both branches because onClick disabled it to block a repeat request
			// while the delete is pending.
			delete_goodsmaintain.setClickable(true);
		}
	};
	/**
	 * 异步加载数据
	 */
	private Handler goodsmaintainRefreshHandle = new MyHandler() {
		@Override
		public void Message(Message msg) {
			IsEmptyMsg(msg);
			switch (msg.what) {
			case 0:
				list_gooGoodsMaintains.clear();
				LoadingData(msg);
				// The adapter is attached on the first refresh only. Later refreshes just
				// notify it of the change, because the same list object is cleared and refilled.
				if (adapterState) {
					loadinglistview.setAdapter(goodsMaintainAdapter);
					adapterState = false;
				} else {
					goodsMaintainAdapter.notifyDataSetChanged();
				}
				break;
			default:
				onLoadStop();
				break;
			}
			// Runs after either outcome, so an empty result always hides the load-more footer.
			if(list_gooGoodsMaintains.isEmpty()){
				loadinglistview.setPullLoadEnable(false);
			}
			// The loading dialog was shown by onRefresh and is dismissed on success and failure
			// alike.
			dialogLoading.dismiss();
			receiptcode_edit.requestFocus();
		}
	};

	/**
	 * Load-more handler: unlike the refresh handler it appends without clearing, and it dismisses
	 * the dialog only on success.
	 */
	private Handler goodsmaintainLoadingHandle = new MyHandler() {
		@Override
		public void Message(Message msg) {
			IsEmptyMsg(msg);
			switch (msg.what) {
			case 0:
				LoadingData(msg);
				goodsMaintainAdapter.notifyDataSetChanged();
				if(list_gooGoodsMaintains.isEmpty()){
					loadinglistview.setPullLoadEnable(false);
				}
				dialogLoading.dismiss();
				receiptcode_edit.requestFocus();
				break;
			default:
				onLoadStop();
				break;
			}
		}
	};

	@Override
	String SetTitle() {
		return getString(R.string.include_goods_maintain_layout_text_1);
	}

	@Override
	void BackTo() {
		Onclear();
		RedirectUtil.redirect(this, MainFuncActivity.class, true);
	}
	
	/**
	 * Wipes the whole "info" preference file unless the update path set isUpdate to false, so the
	 * saved filter survives only the jump to the edit screen.
	 */
	private void Onclear(){
		if(isUpdate){
			SharedPreferences info_sp = getSharedPreferences(INFO, 0);
			SharedPreferences.Editor editor1 = info_sp.edit();
			editor1.clear();
			editor1.commit();
		}
	}

	@Override
	int[] setEdite() {
		return new int[] { R.id.receiptcode_edit };
	}

	@Override
	int SetLayout() {
		return R.layout.activity_goods_maintain;
	}

	/**
	 * 判断msg是否为空
	 * 
	 * @param msg
	 */
	public void IsEmptyMsg(Message msg) {
		if (msg == null) {
			ToastUtil.toastCenter(GoodsMaintainActivity.this,
					getString(R.string.toast_empty_data));
		}
	}

	/**
	 * 解析xml，将得到的goodsMaintains加入列表
	 * 
	 * @param msg
	 */

	public void LoadingData(Message msg) {
		Map<String, String> map = commonPullXml.pullInfo(msg.obj.toString());
		if ("0000".equals(map.get("rc"))) {
			goodsMaintains = serverGoodsMaintain.pullGoodsMaintain(msg.obj
					.toString());
			if (goodsMaintains != null) {
				list_gooGoodsMaintains.addAll(goodsMaintains);
				int size = goodsMaintains.size();
				// An empty page gets one of three messages. If the list already holds at least 10
				// rows (for example, load-more after a full first page), the message is "no more
				// data". If the input box is empty, it is the server's own info text. Otherwise it
				// reports a bad input.
				if (size == 0) {
					String info;
					if (list_gooGoodsMaintains.size() >= length) {
						info = getString(R.string.not_much_data);
					} else if (getViewString(receiptcode_edit).equals("")) {
						info = serverGoodsMaintain.PullResponseInfo(msg.obj
								.toString());
					} else {
						info = getString(R.string.error_input);
					}

					ToastUtil.toastCenter(GoodsMaintainActivity.this, info);
				}
			} else {
				ToastUtil.toastCenter(GoodsMaintainActivity.this,
						getString(R.string.error_data));
			}
		} else {
			//请求失败时不再加载更多
			loadinglistview.setPullLoadEnable(false);
			ToastUtil.makeText(this, map.get("rm"));
		}
		// Load-more stays enabled only when the page came back full: 10 rows leaves it on, and 7
		// rows turns it off and marks the end.
		if (goodsMaintains == null) {
			//错误也不显示加载更多
			loadinglistview.setPullLoadEnable(false);
		}else{
			int size = goodsMaintains.size();
			loadinglistview.setPullLoadEnable(size >= length);
		}
		onLoadStop();
	}

	@Override
	void Init() {
		// Views are wired first, and then the saved filter is restored from preferences before the
		// first request, so a return from the edit screen reloads the same filter.
		cbClient = (CheckBox) findViewById(R.id.cb_client);
		cbClient.setOnClickListener(this);
		receiptcode_edit = (EditText) findViewById(R.id.receiptcode_edit);
		receiptcode_edit.setOnKeyListener(new onkeyListener());
		findViewById(R.id.add_goods_barcode).setOnClickListener(this);
		update_goods = (Button) findViewById(R.id.update_goods);
		update_goods.setOnClickListener(this);
		delete_goodsmaintain = (Button) findViewById(R.id.delete_goodsmaintain);
		delete_goodsmaintain.setOnClickListener(this);
		loadinglistview = (XListView) findViewById(R.id.list_goods_miantain);
		loadinglistview.setPullLoadEnable(true);
		loadinglistview.setXListViewListener(this);
		SharedPreferences info_sp = getSharedPreferences(INFO, 0);
		mclientid = info_sp.getString(INFOClinetId, null);
		receiptcode_edit.setText(info_sp.getString(INFOInputtext, ""));
		cbClient.setText(info_sp.getString(INFOClientname,
				getString(R.string.activity_goods_maintain_text_0)));
		// The collections and the service must exist before the onRefresh call at the end:
		// onRefresh clears the selection map, and the handlers fill the list.
		checkedGoodsMaintains = new HashMap<Integer, GoodsMaintain>();
		list_gooGoodsMaintains = new ArrayList<GoodsMaintain>();
		serverGoodsMaintain = new ServerGoodsMaintain();
		seletctType = (TextView) findViewById(R.id.select_type);
		seletctType.setOnClickListener(this);
		seletctType.setText(info_sp.getString(INFOTYPE,
				getString(R.string.nirp_barcode)));
		// Created before onRefresh, which calls show() on it.
		dialogLoading = Loading.alertDialogCenter(this);
		onRefresh();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The option list and the popup are built on first use and reused afterwards. The chosen
		// text becomes the input hint, and the label keeps only its last two characters.
		// requestData compares that label with gm_5 to choose which field the input is sent as.
		case R.id.select_type:
			if (lists == null) {
				lists = new ArrayList<String>();
				lists.add(getString(R.string.goodsbarcode));
				lists.add(getString(R.string.text_merchant_code));
			}
			final TextView textView = (TextView) v;
			if (select == null) {
				select = new SpinnerSelect(this, v.getWidth() * 2, lists,
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								StringBuilder sb = new StringBuilder(
										getString(R.string.taost_input_scan));
								String selecttext = getViewString((TextView) v);
								sb.append(selecttext);
								receiptcode_edit.setHint(sb);
								textView.setText(selecttext.substring(selecttext.length() - 2));
								select.dismiss();
							}
						});
				select.showAsDropDown(seletctType);
			} else {
				select.showAsDropDown(seletctType);
			}
			break;
		// The client popup is half the screen height minus 60 px; RequestData receives the picked
		// client, or unticks the checkbox.
		case R.id.cb_client:
			int screenHeight = getWindowManager().getDefaultDisplay()
					.getHeight();
			SpinnerPopupWindow spinner = new SpinnerPopupWindow(this,
					v.getWidth(), screenHeight / 2 - 60, true,
					new RequestData());
			spinner.showAsDropDown(cbClient);
			break;
		// Opens the add screen with goodsSpecify 0 and finishes this one. isUpdate is still true
		// here, so onStop clears the saved filter.
		case R.id.add_goods_barcode:
			Intent intent = new Intent(this, AddGoodsBarCodeActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("goodsSpecify", 0);
			intent.putExtras(bundle);
			startActivity(intent);
			finish();
			break;
		// At least one ticked row is required; the button stays disabled until deleteHandler
		// handles the reply.
		case R.id.delete_goodsmaintain:
			if (checkedGoodsMaintains != null) {
				if (checkedGoodsMaintains.size() >= 1) {
					serverGoodsMaintain.RequestDelete(this, deleteHandler,
							checkedGoodsMaintains);
					delete_goodsmaintain.setClickable(false);
				}
			} else {
				ToastUtil.toastCenter(GoodsMaintainActivity.this,
						getString(R.string.gm_2));
			}
			break;
		// Exactly one ticked row is required: zero shows a toast and more than one does nothing.
		// The filter is saved and isUpdate is cleared so onStop keeps it; the loop picks up the
		// only map entry, which is serialised with Gson and passed as "info" with goodsSpecify 1.
		case R.id.update_goods:
			if (checkedGoodsMaintains != null) {
				int checkedNum = checkedGoodsMaintains.size();
				if (checkedNum == 0) {
					ToastUtil.toastCenter(GoodsMaintainActivity.this,
							getString(R.string.gm_1));
				} else if (checkedNum == 1) {
					SharedPreferences info_sp = getSharedPreferences(INFO, 0);
					editor = info_sp.edit();
					editor.putString(INFOClinetId, mclientid);
					editor.putString(INFOInputtext,
							getViewString(receiptcode_edit));
					editor.putString(INFOClientname, getViewString(cbClient));
					editor.putString(INFOTYPE, getViewString(seletctType));
					editor.commit();
					isUpdate = false;
					Intent intentUpdate = new Intent(this,AddGoodsBarCodeActivity.class);
					Bundle bundU = new Bundle();
					bundU.putInt("goodsSpecify", 1);
					Gson gson = new Gson();
					GoodsMaintain gm = null;
					Set<Integer> keys = checkedGoodsMaintains.keySet();
					for(int i : keys){
						gm = checkedGoodsMaintains.get(i);
					}
					String info = gson.toJson(gm);
					bundU.putString("info", info);
					intentUpdate.putExtras(bundU);
					startActivity(intentUpdate);
					finish();
				}
			}
			break;
		}
	}

	@Override
	public void onRefresh() {
		dialogLoading.show();
		checkedGoodsMaintains.clear();
		start = 0;
		page = 1;
		requestData(goodsmaintainRefreshHandle);
	}

	@Override
	public void onLoadMore() {
		start = page * length;
		page++;
		requestData(goodsmaintainLoadingHandle);
	}

	/**
	 * Ends both pull animations, stamps the refresh time and returns focus to the input box, ready
	 * for the next scan.
	 */
	private void onLoadStop() {
		loadinglistview.stopRefresh();
		loadinglistview.stopLoadMore();
		SimpleDateFormat formatter = new SimpleDateFormat(" HH:mm:ss ");
		Date curDate = new Date(System.currentTimeMillis());
		String str = formatter.format(curDate);
		loadinglistview.setRefreshTime(str);
		receiptcode_edit.requestFocus();
	}

	/**
	 * 请求服务器
	 * 
	 * @param handler
	 */
	public void requestData(Handler handler) {
		String filter = getViewString(cbClient);
		String inputtext = getViewString(receiptcode_edit);
		if (filter.equals(getString(R.string.gm_3))
				|| filter.equals(getString(R.string.gm_4))) {
			if (inputtext.equals("")) {
				receiptcode_edit.setText("");
				serverGoodsMaintain.RequestGoodsmaintainInfos(this, handler,
						start, length);
				return;
			}
		}
		// 此处为条码筛选
		String type = getViewString(seletctType);
		if (type.equals(getString(R.string.gm_5))) {
			serverGoodsMaintain.RequestGoodsmaintainInfos(this, handler, start,
					length, mclientid, inputtext, null);
		} else {
			serverGoodsMaintain.RequestGoodsmaintainInfos(this, handler, start,
					length, mclientid, null, inputtext);
		}
	}

	/**
	 * 适配器
	 */
	private BaseAdapter goodsMaintainAdapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return list_gooGoodsMaintains == null ? 0
					: list_gooGoodsMaintains.size();
		}

		@Override
		public Object getItem(int position) {
			return list_gooGoodsMaintains.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			// A row layout is inflated only when no recycled view is offered, and its children are
			// looked up once and kept in the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(GoodsMaintainActivity.this,
						R.layout.list_layout_goods_maintain, null);
				holder.name = (CheckBox) convertView
						.findViewById(R.id.client_name);
				holder.merchant_barcode = (TextView) convertView
						.findViewById(R.id.merchant_barcode);
				holder.convertion_number = (TextView) convertView
						.findViewById(R.id.convertion_number);
				holder.unit = (TextView) convertView
						.findViewById(R.id.number_unit);
				holder.merchant_encoding = (TextView) convertView
						.findViewById(R.id.merchant_encoding);
				holder.goods_name = (TextView) convertView
						.findViewById(R.id.goods_name);
				holder.measure = (TextView) convertView
						.findViewById(R.id.measure);
				holder.measure_unit = (TextView) convertView
						.findViewById(R.id.measure_unit);
				holder.weight = (TextView) convertView.findViewById(R.id.weight);
				holder.weight_unit = (TextView) convertView
						.findViewById(R.id.weight_unit);
				holder.show_specific = convertView
						.findViewById(R.id.show_specific);
				holder.checked = (CheckBox) convertView.findViewById(R.id.checked);
				holder.ll_lwh = (LinearLayout) convertView
						.findViewById(R.id.ll_lwh);
				holder.ll_weight = (LinearLayout) convertView
						.findViewById(R.id.ll_weight);
				holder.ll_list_layout = (LinearLayout) convertView
						.findViewById(R.id.ll_list_layout);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final int index = position;
			final GoodsMaintain goodsMaintain = list_gooGoodsMaintains
					.get(index);
			holder.name.setText(getString(R.string.dialog_xinzeng_item_text_0)
					+ goodsMaintain.getCname());
			holder.merchant_barcode.setText(getString(R.string.text_merchant_code1_)
					+ goodsMaintain.getOuterid());
			holder.unit.setText(getString(R.string.list_layout_goods_maintain_text_1)
					+ goodsMaintain.getUnitname());
			holder.convertion_number.setText(getString(R.string.get_taskd_info_text_11)
					+ goodsMaintain.getAmount());
			holder.merchant_encoding.setText(getString(R.string.goodsbarcode)
					+ goodsMaintain.getCbarcode());
			holder.goods_name.setText(goodsMaintain.getGoodsname());
			// Each dimension is shown only when its text is not exactly "0.0". Example: length
			// "2.5", width "0.0" and height "1.0" give the length and height labels, a colon, then
			// "2.5/1.0". If all three are "0.0", the text is just ":" and the row's dimension
			// block is hidden.
			String length = goodsMaintain.getLength();
			String width = goodsMaintain.getWidth();
			String height = goodsMaintain.getHeight();
			StringBuilder builder = new StringBuilder();
			StringBuilder build = new StringBuilder();
			boolean b = false;
			if (!length.equals("0.0")) {
				builder.append(getString(R.string.text_length));
				build.append(length);
				b = true;
			}
			if (!width.equals("0.0")) {
				if (b) {
					builder.append("/");
					build.append("/");
				}
				builder.append(getString(R.string.text_width));
				build.append(width);
				b = true;
			}
			if (!height.equals("0.0")) {
				if (b) {
					builder.append("/");
					build.append("/");
				}
				builder.append(getString(R.string.text_height));
				build.append(height);
			}
			builder.append(":");
			builder.append(build.toString());
			if (":".equals(builder.toString())) {
				holder.ll_lwh.setVisibility(View.GONE);
			} else {
				holder.ll_lwh.setVisibility(View.VISIBLE);
				holder.measure.setText(builder.toString());
			}
			// Weight follows the same exact-"0.0" rule for hiding its block.
			String weight = goodsMaintain.getWeight();
			if (weight.equals("0.0")) {
				holder.ll_weight.setVisibility(View.GONE);
			} else {
				holder.ll_weight.setVisibility(View.VISIBLE);
				holder.weight
						.setText(getString(R.string.list_layout_goods_maintain_text_7)
								+ weight);
			}
			holder.measure_unit
					.setText(getString(R.string.list_layout_goods_maintain_text_1)
							+ goodsMaintain.getLunit());
			holder.weight_unit
					.setText(getString(R.string.list_layout_goods_maintain_text_1)
							+ goodsMaintain.getWunit());

			// The detail panel starts hidden on every bind and is shown only while the name
			// checkbox is ticked.
			final View view = holder.show_specific;
			view.setVisibility(View.GONE);
			holder.name
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							view.setVisibility(isChecked ? View.VISIBLE
									: View.GONE);
						}
					});
			// The tick is restored from the model's flag, because recycled views would otherwise
			// carry the tick of another row.
			holder.checked.setChecked(list_gooGoodsMaintains.get(index)
					.getChecked());
			// The selection is keyed by list position, and put or remove keeps the map in step
			// with the item's flag before the buttons are recoloured.
			holder.checked.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Boolean flag = ((CheckBox) v).isChecked();
					list_gooGoodsMaintains.get(index).setChecked(flag);
					if (flag) {
						checkedGoodsMaintains.put(index, goodsMaintain);
					} else {
						checkedGoodsMaintains.remove(index);
					}
					ChangButton();
				}
			});
			final CheckBox checkBox = holder.checked;
			// Tapping anywhere on the row toggles the same checkbox and repeats the selection
			// bookkeeping.
			holder.ll_list_layout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					checkBox.setChecked(!checkBox.isChecked());
					Boolean flag = checkBox.isChecked();
					list_gooGoodsMaintains.get(index).setChecked(flag);
					if (flag) {
						checkedGoodsMaintains.put(index, goodsMaintain);
					} else {
						checkedGoodsMaintains.remove(index);
					}
					ChangButton();
				}
			});
			return convertView;
		}

	};

	/**
	 * Caches one row's child views so that getView avoids repeated lookups.
	 */
	public class ViewHolder {
		CheckBox name;
		TextView merchant_barcode;
		TextView convertion_number;
		TextView unit;
		TextView merchant_encoding;
		TextView goods_name;
		View show_specific;
		CheckBox checked;
		LinearLayout ll_lwh;
		LinearLayout ll_weight;
		LinearLayout ll_list_layout;
		TextView measure;
		TextView measure_unit;
		TextView weight;
		TextView weight_unit;
	}

	/**
	 * Callback from the client popup: a pick updates the label and mclientid, then reloads page
	 * one with that client.
	 */
	public class RequestData implements ResponseData {
		@Override
		public void ResponseClient(String clientid, String clientname) {
			cbClient.setText(clientname);
			GoodsMaintainActivity.this.mclientid = clientid;
			onRefresh();
		}

		@Override
		public void SetChecked() {
			cbClient.setChecked(false);
		}

	}
	
	/**
	 * Enter on key-down reloads page one with the current input. The method returns false, so the
	 * event is not marked as handled.
	 */
	class onkeyListener extends OnSingleKeyEnterListener{
		@Override
		public boolean onKeyEnter(View v, int keyCode, KeyEvent event) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_ENTER:
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					onRefresh();
				}
				break;
			default:
				break;
			}
			return false;
		}
		
	}

	/**
	 * Update turns blue and becomes clickable only with exactly one ticked row; delete turns blue
	 * with one or more, and its clickability is not changed here.
	 */
	private void ChangButton() {
		if (checkedGoodsMaintains != null) {
			int num = checkedGoodsMaintains.size();
			update_goods
					.setBackgroundResource(num == 1 ? R.drawable.blue_shape
							: R.drawable.gray_shape);
			update_goods.setClickable(num == 1);
			delete_goodsmaintain
					.setBackgroundResource(num < 1 ? R.drawable.gray_shape
							: R.drawable.blue_shape);
		}
	}
	/**
	 * Back clears the saved filter and redirects to the main screen before the default key
	 * handling runs.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			BackTo();
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onStop() {
		Onclear();
		super.onStop();
	}
}
