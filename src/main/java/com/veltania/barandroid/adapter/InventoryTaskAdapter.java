/*
 * Binds a shared list of Taskdetail rows to the rows of an inventory count ListView and lets the
 * user edit them in place. getView draws each row from the list and attaches listeners to it.
 * These write the typed count back into the same Taskdetail, open the attribute or new-goods
 * screens through startActivityForResult on the hosting Activity, or remove the row after
 * confirmation in del_Attr. Because edits go straight into the list the adapter was given, getData
 * can later read the entered counts without a separate copy step. The context must be an Activity,
 * since every screen launch casts it to one.
 */
package com.veltania.barandroid.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.veltania.barandroid.R;
import com.veltania.barandroid.activity.InventoryNewAttributeActivity;
import com.veltania.barandroid.activity.NewGoodsAddActivity;
import com.veltania.barandroid.model.Taskdetail;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;

public class InventoryTaskAdapter extends BaseAdapter {

	private LayoutInflater minflater;
	private Context context;

	/**
	 * Held by reference: typed counts, deletions and the first row's flags all act on the caller's
	 * list.
	 */
	private ArrayList<Taskdetail> taskdetail;
	private int d_item=-1;

	/**
	 * Used to move the selection to the next row when Enter is pressed in a count field.
	 */
	private ListView listview;

	public InventoryTaskAdapter(Context context,
			ArrayList<Taskdetail> taskdetail, ListView listview) {
		super();
		this.context = context;
		this.taskdetail = taskdetail;
		this.listview = listview;
		// The inflater is taken from the context once and reused for every row.
		this.minflater = LayoutInflater.from(this.context);

	}

	/**
	 * While the first row's ispdadd is "1" and it is not finished, returns a new list of only the
	 * rows whose doneamount is non-empty, e.g. counts "3", "" and "5" give a two-row list. If no
	 * row has a count it falls back to the full list. In any other state it returns the adapter's
	 * own list. It reads element 0, so the list must not be empty.
	 */
	public ArrayList<Taskdetail> getData() {
		if(taskdetail.get(0).getIspdadd().equals("1")&&!taskdetail.get(0).getFinish()){
			ArrayList<Taskdetail> ta=new ArrayList<Taskdetail>();
			boolean f=false;
			for(Taskdetail t_p:taskdetail){
				if(!t_p.getDoneamount().equals("")){
					ta.add(t_p);
					f=true;
				}
			}
			// f records whether any row had a count, so an empty filtered list is never returned.
			if(f){
				return ta;
			}else{
				return taskdetail;
			}
		}else{
			return taskdetail;
		}
		
	}

	public int getCount() {
		return taskdetail.size();
	}

	/**
	 * Returns the position itself rather than the Taskdetail; code that needs the row must read
	 * the list.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		// The listeners below capture this copy, which holds the position at draw time; after a
		// deletion notifyDataSetChanged redraws the rows, so the listeners are rebuilt with
		// current positions.
		final int e_position = position;
		final EditText in_amount;
		View view;
		// A new view is inflated on every call and convertView is ignored, so each row's
		// TextWatcher and listeners sit on a view that no other position reuses.
		view = minflater.inflate(R.layout.inventory_main_list_item, null);
		Taskdetail task = taskdetail.get(position);
		// Only the first row shows the header, filled with client, goods and barcode details taken
		// from that row.
		if (position == 0) {
			LinearLayout head_ = (LinearLayout) view.findViewById(R.id.head_);
			head_.setVisibility(View.VISIBLE);
			TextView clientname = (TextView) view.findViewById(R.id.clientname);
			clientname.setText(task.getClientname());
			TextView gname = (TextView) view.findViewById(R.id.gname);
			gname.setText(task.getGoodsname());
			TextView cbarcode = (TextView) view.findViewById(R.id.cbarcode);
			cbarcode.setText(task.getCbarcode());
			TextView outerid = (TextView) view.findViewById(R.id.outerid);
			outerid.setText(task.getOuterid());
			TextView propname_ = (TextView) view.findViewById(R.id.propname_);
			propname_.setText(task.getPropname());
			TextView barcode = (TextView) view.findViewById(R.id.barcode);
			barcode.setText(task.getBarcode());
		}
		// Rows flagged attr_new get both edit and delete actions.
		if (((Taskdetail) task).isAttr_new()) {
			TextView edit_ = (TextView) view.findViewById(R.id.edit_);
			TextView del_ = (TextView) view.findViewById(R.id.del_);
			edit_.setVisibility(View.VISIBLE);
			del_.setVisibility(View.VISIBLE);
			edit_.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// Editing sends the whole list as oldAttribute and this row's index as a
					// string in edit_p, using request code 1.
					Intent intent = new Intent(context,
							InventoryNewAttributeActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("oldAttribute", taskdetail);
					intent.putExtras(bundle);

					intent.putExtra("edit_p",""+e_position);
					((Activity) context).startActivityForResult(intent,1);

				}
			});
			del_.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					del_Attr(e_position);
				}
			});
		}
		// When the row's ispdadd is "1" and it is unfinished, edit opens NewGoodsAddActivity with
		// only this row and edit_p "t". A view holds one click listener, so on a row that is also
		// attr_new this replaces the attribute editor set above.
		if (((Taskdetail) task).getIspdadd().equals("1")&&!task.getFinish()) {
			TextView edit_ = (TextView) view.findViewById(R.id.edit_);
			edit_.setVisibility(View.VISIBLE);
			edit_.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent = new Intent(context,
							NewGoodsAddActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("newtaskdetail",
							(Serializable) taskdetail.get(e_position));
					intent.putExtras(bundle);

					intent.putExtra("edit_p", "t");
					((Activity) context).startActivityForResult(intent,1);

				}
			});
		}

		final LinearLayout listviewFooter = (LinearLayout) view
				.findViewById(R.id.layout_attr);
		final Button newAttribute = (Button) view
				.findViewById(R.id.newAttribute);// 获取footer层里面的button
		// Footer state is set only on the last row. Its button is disabled and grey when that row
		// is itself a new attribute, and enabled and green otherwise. In both cases the footer is
		// hidden while the first row has ispdadd "1" and is unfinished.
		if (position == taskdetail.size() - 1) {
			if (((Taskdetail) task).isAttr_new()) {
				newAttribute.setEnabled(false);
				newAttribute
						.setBackgroundResource(R.drawable.corner_background_button_gray);
				if (((Taskdetail) taskdetail.get(0)).getIspdadd().equals("1")&&!taskdetail.get(0).getFinish()) {
					listviewFooter.setVisibility(View.GONE);
				} else {
					listviewFooter.setVisibility(View.VISIBLE);

				}
			} else {
				newAttribute.setEnabled(true);
				newAttribute
						.setBackgroundResource(R.drawable.corner_background_button_green);
				if (((Taskdetail) taskdetail.get(0)).getIspdadd().equals("1")&&!taskdetail.get(0).getFinish()) {
					listviewFooter.setVisibility(View.GONE);
				} else {
					listviewFooter.setVisibility(View.VISIBLE);
				}
			}

		}
		// Attached on every row; it sends the whole list as oldAttribute without edit_p and uses
		// request code 2, while both edit paths use 1.
		newAttribute.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(context,
						InventoryNewAttributeActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("oldAttribute", taskdetail);
				intent.putExtras(bundle);
				((Activity) context).startActivityForResult(intent,2);

			}
		});

		TextView amount = (TextView) view.findViewById(R.id.amount);
		in_amount = (EditText) view.findViewById(R.id.in_amount);
		TextView unit = (TextView) view.findViewById(R.id.unit);
		TextView conditionSpinner = (TextView) view
				.findViewById(R.id.conditionSpinner);
		TextView attr1 = (TextView) view.findViewById(R.id.attr1);
		TextView attr2 = (TextView) view.findViewById(R.id.attr2);
		TextView attr3 = (TextView) view.findViewById(R.id.attr3);
		TextView attr4 = (TextView) view.findViewById(R.id.attr4);
		TextView attr5 = (TextView) view.findViewById(R.id.attr5);
		TextView attr6 = (TextView) view.findViewById(R.id.attr6);
		TextView attr7 = (TextView) view.findViewById(R.id.attr7);
		TextView attr8 = (TextView) view.findViewById(R.id.attr8);

		LinearLayout attr1_t = (LinearLayout) view.findViewById(R.id.attr1_t);
		LinearLayout attr2_t = (LinearLayout) view.findViewById(R.id.attr2_t);
		LinearLayout attr3_t = (LinearLayout) view.findViewById(R.id.attr3_t);
		LinearLayout attr4_t = (LinearLayout) view.findViewById(R.id.attr4_t);
		LinearLayout attr5_t = (LinearLayout) view.findViewById(R.id.attr5_t);
		LinearLayout attr6_t = (LinearLayout) view.findViewById(R.id.attr6_t);
		LinearLayout attr7_t = (LinearLayout) view.findViewById(R.id.attr7_t);
		LinearLayout attr8_t = (LinearLayout) view.findViewById(R.id.attr8_t);

		// Rows with ispdadd "1" show an expected amount of 0; other rows show the stored amount,
		// scaled by carry below.
		if (task.getIspdadd().equals("1")) {
			amount.setText("0");
		}else{
			if (task.getCarry() != null) {
				// With a carry above 1 the amount is shown in larger units, e.g. amount 24 and
				// carry 12 show "2", and 30 and 12 show "2.5". A quotient that does not terminate,
				// e.g. 10 and 3, is rounded to the precision of DECIMAL64.
				if (((Taskdetail) task).getCarry() > 1) {
					BigDecimal a = new BigDecimal(((Taskdetail) task).getAmount());
					BigDecimal b = new BigDecimal(((Taskdetail) task).getCarry());
					amount.setText((a.divide(b, MathContext.DECIMAL64))
							.stripTrailingZeros().toPlainString());
				} else {
					// A carry of 1 or less shows the amount unchanged.
					amount.setText(((Taskdetail) task).getAmount());
				}
			} else {
				amount.setText(((Taskdetail) task).getAmount());
			}
		}
		
		// The count field starts from the stored doneamount, which the TextWatcher below keeps in
		// step with the text.
		in_amount.setText(((Taskdetail) task).getDoneamount());
		// Unit codes J, X and T show string resources; any other code is shown as it is.
		if (((Taskdetail) task).getUnit().equals("J")) {
			unit.setText(R.string.Piece);
		} else if (((Taskdetail) task).getUnit().equals("X")) {
			unit.setText(R.string.box);
		} else if (((Taskdetail) task).getUnit().equals("T")) {
			unit.setText(R.string.pallet);
		} else {
			unit.setText(((Taskdetail) task).getUnit());
		}
		// Stock status codes map to string resources; an unlisted code sets no text, leaving the
		// layout's default.
		if (((Taskdetail) task).getStockstatus().equals("DJ")) {
			conditionSpinner.setText(R.string.text_freeze);
		} else if (((Taskdetail) task).getStockstatus().equals("PS")) {
			conditionSpinner.setText(R.string.text_damaged);
		} else if (((Taskdetail) task).getStockstatus().equals("CC")) {
			conditionSpinner.setText(R.string.text_imperfect);
		} else if (((Taskdetail) task).getStockstatus().equals("ZC")) {
			conditionSpinner.setText(R.string.text_normal);
		} else if (((Taskdetail) task).getStockstatus().equals("ZJ")) {
			conditionSpinner.setText(R.string.text_zj);
		}else if (((Taskdetail) task).getStockstatus().equals("TH")) {
			conditionSpinner.setText(R.string.text_th);
		}

		// An attribute block is hidden when its value is empty or the literal text "null", and
		// shown with the value otherwise; the same rule repeats for attributes 1 to 8.
		if (TextUtils.isEmpty(((Taskdetail) task).getAttr1())
				|| ((Taskdetail) task).getAttr1().equals("null")) {
			attr1_t.setVisibility(View.GONE);
		} else {
			attr1_t.setVisibility(View.VISIBLE);
			attr1.setText(((Taskdetail) task).getAttr1());
		}

		if (TextUtils.isEmpty(((Taskdetail) task).getAttr2())
				|| ((Taskdetail) task).getAttr2().equals("null")) {
			attr2_t.setVisibility(View.GONE);
		} else {
			attr2_t.setVisibility(View.VISIBLE);
			attr2.setText(((Taskdetail) task).getAttr2());
		}

		if (TextUtils.isEmpty(((Taskdetail) task).getAttr3())
				|| ((Taskdetail) task).getAttr3().equals("null")) {
			attr3_t.setVisibility(View.GONE);
		} else {
			attr3_t.setVisibility(View.VISIBLE);
			attr3.setText(((Taskdetail) task).getAttr3());
		}

		if (TextUtils.isEmpty(((Taskdetail) task).getAttr4())
				|| ((Taskdetail) task).getAttr4().equals("null")) {
			attr4_t.setVisibility(View.GONE);
		} else {
			attr4_t.setVisibility(View.VISIBLE);
			attr4.setText(((Taskdetail) task).getAttr4());
		}

		if (TextUtils.isEmpty(((Taskdetail) task).getAttr5())
				|| ((Taskdetail) task).getAttr5().equals("null")) {
			attr5_t.setVisibility(View.GONE);
		} else {
			attr5_t.setVisibility(View.VISIBLE);
			attr5.setText(((Taskdetail) task).getAttr5());
		}

		if (TextUtils.isEmpty(((Taskdetail) task).getAttr6())
				|| ((Taskdetail) task).getAttr6().equals("null")) {
			attr6_t.setVisibility(View.GONE);
		} else {
			attr6_t.setVisibility(View.VISIBLE);
			attr6.setText(((Taskdetail) task).getAttr6());
		}

		if (TextUtils.isEmpty(((Taskdetail) task).getAttr7())
				|| ((Taskdetail) task).getAttr7().equals("null")) {
			attr7_t.setVisibility(View.GONE);
		} else {
			attr7_t.setVisibility(View.VISIBLE);
			attr7.setText(((Taskdetail) task).getAttr7());
		}

		if (TextUtils.isEmpty(((Taskdetail) task).getAttr8())
				|| ((Taskdetail) task).getAttr8().equals("null")) {
			attr8_t.setVisibility(View.GONE);
		} else {
			attr8_t.setVisibility(View.VISIBLE);
			attr8.setText(((Taskdetail) task).getAttr8());
		}

		in_amount.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			// Every change is written to the Taskdetail at this row's position, so the list keeps
			// the count after the row scrolls away and its view is dropped.
			public void afterTextChanged(Editable s) {
				if (!(in_amount.getText() == null)) {
					((Taskdetail) taskdetail.get(e_position))
							.setDoneamount(in_amount.getText().toString());
					System.out.println(e_position+"盘点数量"+in_amount.getText().toString());
				}

			}
		});
		in_amount.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// On Enter key-down the selection jumps to the next row so counts can be entered
				// in sequence; returning false lets the field still handle the key.
				if (keyCode == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					listview.setSelection(e_position + 1);
				}
				return false;
			}
		});
		return view;
	}

	/**
	 * Asks for confirmation in a custom dialog before removing the row at id from the shared list.
	 */
	private void del_Attr( final int id) {
		final int id_= id;
		final Button submit;
		Button cancel;
		TextView goodsName;
		final AlertDialog alertDialog;
		alertDialog = new AlertDialog.Builder(context).create();
		// The dialog is shown before its window content is replaced, because an AlertDialog
		// installs its own content when first shown.
		alertDialog.show();
		// Not cancelable, so only the two buttons close it.
		alertDialog.setCancelable(false);
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.goods_confirm); 
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.alpha = 1.0f; //设置本身透明度
		// Dims the screen behind to 40% and stretches the dialog to full width.
		lp.dimAmount = 0.4f;
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(lp);
		submit = (Button) window.findViewById(R.id.submit);
		goodsName = (TextView) window.findViewById(R.id.tv_number);
		cancel = (Button) window.findViewById(R.id.cancel);
		goodsName.setText("是否删除");
		submit.setText("是");
		cancel.setText(R.string.cancel);
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
					alertDialog.dismiss();
			}
		});
		submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Removes by the index captured when the row was drawn, then redraws every row so
				// the later rows get listeners with their new, shifted positions.
				taskdetail.remove(id_);
				InventoryTaskAdapter.this.notifyDataSetChanged();
				alertDialog.dismiss();
			}
		});
	
	}
}
