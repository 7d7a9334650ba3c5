/*
 * Shows one stock record passed in the Intent and lets the user move part of it to another
 * location. The user confirms the source location barcode against the record, types a quantity,
 * scans a target location, and then submits. When the screen opens it requests the goods' unit
 * list. The reply fills unitSpinner and replaces unitList, which the submit path and saveHandler
 * later read by name and by position. Each server call shows the shared loadingDialog, and its
 * MyHandler removes it when a reply arrives. After a successful move the available quantity is
 * recomputed. The screen then returns to the detail list with limit + 1, or asks what to do next
 * when nothing is left.
 */
package com.veltania.barandroid.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.veltania.barandroid.R;
import com.veltania.barandroid.common.Constants;
import com.veltania.barandroid.common.Loading;
import com.veltania.barandroid.common.MyHandler;
import com.veltania.barandroid.common.OnSingleKeyEnterListener;
import com.veltania.barandroid.common.ToastUtil;
import com.veltania.barandroid.common.Tools;
import com.veltania.barandroid.layout.KeyboardView;
import com.veltania.barandroid.model.G_Unit;
import com.veltania.barandroid.model.GetStockInfo;
import com.veltania.barandroid.server.CheckInWhitemServer;
import com.veltania.barandroid.server.CheckOutWhitemServer;
import com.veltania.barandroid.server.GetUnit_Server;
import com.veltania.barandroid.server.SaveMoveServer;

import java.util.ArrayList;

/**
 * All listeners except back are attached inside onCreate only when both the record and
 * cbarcodeString extras are present. Otherwise the layout shows with empty fields and only back
 * works.
 */
public class InventoryQueryDetailInfoActivity extends Activity {
	private TextView back, outerid, gname, pres, unit, stockstatus, produceddate, expirationdate, indate, whitemid, avalnum, submit;
	private EditText trueOutWhitemid, number, trueInWhitemid;
	private AlertDialog alertDialog;
	/**
	 * The query context from the calling screen. onBackPressed and saveHandler pass it back
	 * unchanged to InventoryQueryDetailActivity, except that saveHandler parses limit with
	 * Integer.parseInt and adds 1.
	 */
	private String clientID, locationID, strGoodsBarcode, strWareHouseBarcode, strGoodsAttrType, strGoodsAttrValue, limit, cbarcodeString;
	private TextView main;
	private LinearLayout mainLayout;
	private LinearLayout attributeLayout1, attributeLayout2, attributeLayout3, attributeLayout4;
	private LinearLayout attributeLayout5, attributeLayout6, attributeLayout7, attributeLayout8;
	private LinearLayout lineAttributeLayout1, lineAttributeLayout2, lineAttributeLayout3, lineAttributeLayout4;
	private LinearLayout lineAttributeLayout5, lineAttributeLayout6, lineAttributeLayout7, lineAttributeLayout8;
	private LinearLayout layoutProduceddate, layoutExpirationdate, layoutIndate;
	private TextView attribute1, attribute2, attribute3, attribute4, 
		attribute5, attribute6, attribute7, attribute8;
	private Button btnFillIn;
	private KeyboardView keyboard;
    private CheckOutWhitemServer checkoutServer;
	private SaveMoveServer moveServer;
    private CheckInWhitemServer checkinServer;
    private GetUnit_Server unitServer;
	/**
	 * The selected record. Its avalnum and avalnumtxj are overwritten in saveHandler after a move,
	 * and its scan flag is cleared in onCreate.
	 */
	private GetStockInfo sinfo;
	private Spinner unitSpinner, statusSpinner;
	/**
	 * Shared by every request. Each request assigns a new dialog here, and the matching handler
	 * removes whatever this field holds when its reply arrives.
	 */
	private AlertDialog loadingDialog;
	/**
	 * Unit names for unitSpinner, filled in the same order as unitList. It stays null until a
	 * non-empty unit list arrives.
	 */
	private String[] item;
	/**
	 * Starts empty and is replaced by the reply to the unit request. Its indices must line up with
	 * the spinner positions, because saveHandler reads getUnitamount() at the selected spinner
	 * position.
	 */
	private ArrayList<G_Unit> unitList = new ArrayList<G_Unit>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_inventory_query_detail_info);

		Intent intent = getIntent();
		// This may be null when the extra is absent. Everything that dereferences it is guarded by
		// the check further down.
		sinfo = (GetStockInfo) intent.getSerializableExtra("selected");
		cbarcodeString = intent.getStringExtra("cbarcodeString");

		back = (TextView) findViewById(R.id.back);
		outerid = (TextView) findViewById(R.id.outerid);
		gname = (TextView) findViewById(R.id.gname);
		pres = (TextView) findViewById(R.id.pres);
		stockstatus = (TextView) findViewById(R.id.stockstatus);
		produceddate = (TextView) findViewById(R.id.produceddate);
		expirationdate = (TextView) findViewById(R.id.expirationdate);
		indate = (TextView) findViewById(R.id.indate);
		avalnum = (TextView) findViewById(R.id.avalnum);
		unit = (TextView) findViewById(R.id.unit);
		whitemid = (TextView) findViewById(R.id.whitemid);
		trueOutWhitemid = (EditText) findViewById(R.id.trueOutWhitemid);
		number = (EditText) findViewById(R.id.number);
		trueInWhitemid = (EditText) findViewById(R.id.trueInWhitemid);

		// Each of these is null when the caller did not supply it. They are only passed along,
		// never validated here.
		clientID = intent.getStringExtra("clientID");
		locationID = intent.getStringExtra("locationID");
		strGoodsBarcode = intent.getStringExtra("strGoodsBarcode");
		strWareHouseBarcode = intent.getStringExtra("strWareHouseBarcode");
		strGoodsAttrType = intent.getStringExtra("strGoodsAttrType");
		strGoodsAttrValue = intent.getStringExtra("strGoodsAttrValue");
		limit = intent.getStringExtra("limit");

		main = (TextView) findViewById(R.id.main);
		submit = (TextView) findViewById(R.id.submit);
		unitSpinner = (Spinner) findViewById(R.id.unitSpinner);
        statusSpinner = (Spinner) findViewById(R.id.statusSpinner);
		mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
		attributeLayout1 = (LinearLayout) findViewById(R.id.attributeLayout1);
		attributeLayout2 = (LinearLayout) findViewById(R.id.attributeLayout2);
        attributeLayout3 = (LinearLayout) findViewById(R.id.attributeLayout3);
        attributeLayout4 = (LinearLayout) findViewById(R.id.attributeLayout4);
        attributeLayout5 = (LinearLayout) findViewById(R.id.attributeLayout5);
        attributeLayout6 = (LinearLayout) findViewById(R.id.attributeLayout6);
        attributeLayout7 = (LinearLayout) findViewById(R.id.attributeLayout7);
        attributeLayout8 = (LinearLayout) findViewById(R.id.attributeLayout8);
		lineAttributeLayout1 = (LinearLayout) findViewById(R.id.lineAttributeLayout1);
		lineAttributeLayout2 = (LinearLayout) findViewById(R.id.lineAttributeLayout2);
        lineAttributeLayout3 = (LinearLayout) findViewById(R.id.lineAttributeLayout3);
        lineAttributeLayout4 = (LinearLayout) findViewById(R.id.lineAttributeLayout4);
        lineAttributeLayout5 = (LinearLayout) findViewById(R.id.lineAttributeLayout5);
        lineAttributeLayout6 = (LinearLayout) findViewById(R.id.lineAttributeLayout6);
        lineAttributeLayout7 = (LinearLayout) findViewById(R.id.lineAttributeLayout7);
        lineAttributeLayout8 = (LinearLayout) findViewById(R.id.lineAttributeLayout8);
        layoutProduceddate = (LinearLayout) findViewById(R.id.layoutProduceddate);
        layoutExpirationdate = (LinearLayout) findViewById(R.id.layoutExpirationdate);
        layoutIndate = (LinearLayout) findViewById(R.id.layoutIndate);
		attribute1 = (TextView) findViewById(R.id.attribute1);
		attribute2 = (TextView) findViewById(R.id.attribute2);
        attribute3 = (TextView) findViewById(R.id.attribute3);
        attribute4 = (TextView) findViewById(R.id.attribute4);
        attribute5 = (TextView) findViewById(R.id.attribute5);
        attribute6 = (TextView) findViewById(R.id.attribute6);
        attribute7 = (TextView) findViewById(R.id.attribute7);
        attribute8 = (TextView) findViewById(R.id.attribute8);
		btnFillIn = (Button) findViewById(R.id.btn_fill_in);
		keyboard = (KeyboardView) findViewById(R.id.keyboard);
		
		// Back goes through the overridden onBackPressed, which starts the detail list again
		// rather than just popping this screen.
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		if (sinfo != null && cbarcodeString != null) {
			outerid.setText(sinfo.getOuterid());
			gname.setText(sinfo.getGname());
			pres.setText(sinfo.getPres());
			avalnum.setText(sinfo.getAvalnum()
					+ "(" + sinfo.getAvalnumtxj() + ")");
			whitemid.setText(sinfo.getWibarcode());
			
			//属性1
			if (!TextUtils.isEmpty(sinfo.getAttribute1())
					&& !"null".equals(sinfo.getAttribute1())) {
				// Each optional field is shown only when its value is non-empty and is not the
				// literal text "null". Otherwise both its row and its divider line are hidden.
				attribute1.setText(sinfo.getAttribute1());
			} else {
				attributeLayout1.setVisibility(View.GONE);
				lineAttributeLayout1.setVisibility(View.GONE);
			}
			//属性2
						if (!TextUtils.isEmpty(sinfo.getAttribute2())
								&& !"null".equals(sinfo.getAttribute2())) {
							attribute2.setText(sinfo.getAttribute2());
						} else {
							attributeLayout2.setVisibility(View.GONE);
							lineAttributeLayout2.setVisibility(View.GONE);
						}
						//属性3
						if (!TextUtils.isEmpty(sinfo.getAttribute3())
								&& !"null".equals(sinfo.getAttribute3())) {
							attribute3.setText(sinfo.getAttribute3());
						} else {
							attributeLayout3.setVisibility(View.GONE);
							lineAttributeLayout3.setVisibility(View.GONE);
						}
						//属性4
						if (!TextUtils.isEmpty(sinfo.getAttribute4())
								&& !"null".equals(sinfo.getAttribute4())) {
							attribute4.setText(sinfo.getAttribute4());
						} else {
							attributeLayout4.setVisibility(View.GONE);
							lineAttributeLayout4.setVisibility(View.GONE);
						}
						//属性5
						if (!TextUtils.isEmpty(sinfo.getAttribute5())
								&& !"null".equals(sinfo.getAttribute5())) {
							attribute5.setText(sinfo.getAttribute5());
						} else {
							attributeLayout5.setVisibility(View.GONE);
							lineAttributeLayout5.setVisibility(View.GONE);
						}
						//属性6
						if (!TextUtils.isEmpty(sinfo.getAttribute6())
								&& !"null".equals(sinfo.getAttribute6())) {
							attribute6.setText(sinfo.getAttribute6());
						} else {
							attributeLayout6.setVisibility(View.GONE);
							lineAttributeLayout6.setVisibility(View.GONE);
						}
						//属性7
						if (!TextUtils.isEmpty(sinfo.getAttribute7())
								&& !"null".equals(sinfo.getAttribute7())) {
							attribute7.setText(sinfo.getAttribute7());
						} else {
							attributeLayout7.setVisibility(View.GONE);
							lineAttributeLayout7.setVisibility(View.GONE);
						}
						//属性8
						if (!TextUtils.isEmpty(sinfo.getAttribute8())
								&& !"null".equals(sinfo.getAttribute8())) {
							attribute8.setText(sinfo.getAttribute8());
						} else {
							attributeLayout8.setVisibility(View.GONE);
							lineAttributeLayout8.setVisibility(View.GONE);
						}
						//生产日期
						if (!TextUtils.isEmpty(sinfo.getProduceddate())
								&& !"null".equals(sinfo.getProduceddate())) {
							// The three date rows have no divider line, so only the row itself is
							// hidden when the value is empty or "null".
							produceddate.setText(sinfo.getProduceddate());
						} else {
							layoutProduceddate.setVisibility(View.GONE);
						}
						//过期日期
						if (!TextUtils.isEmpty(sinfo.getExpirationdate())
								&& !"null".equals(sinfo.getExpirationdate())) {
							expirationdate.setText(sinfo.getExpirationdate());
						} else {
							layoutExpirationdate.setVisibility(View.GONE);
						}
						//入库日期
						if (!TextUtils.isEmpty(sinfo.getIndate())
								&& !"null".equals(sinfo.getIndate())) {
							indate.setText(sinfo.getIndate());
						} else {
							layoutIndate.setVisibility(View.GONE);
						}


			// A scanned record pre-fills the source field with its own location barcode. The flag
			// is cleared so the pre-fill happens once for this record object.
			if (sinfo.getScan()) {
				trueOutWhitemid.setText(sinfo.getWibarcode());
                sinfo.setScan(false);
			}
			// When the source is already filled, focus skips straight to the quantity field.
			if (!trueOutWhitemid.getText().toString().isEmpty()) {
				Tools.getFocus(number);
			}
			// Unit codes J, X and T are shown as piece, box and pallet, and any other code is
			// shown raw. The check-out and check-in paths map spinner positions 0, 1, 2 back to J,
			// X, T.
			if ("J".equals(sinfo.getUnit())) {
				unit.setText(getString(R.string.Piece));
			} else if ("X".equals(sinfo.getUnit())) {
				unit.setText(getString(R.string.box));
			} else if ("T".equals(sinfo.getUnit())) {
                unit.setText(getString(R.string.pallet));
			} else {
				unit.setText(sinfo.getUnit());
			}

            // Status codes map to a label and preselect statusSpinner positions 0 to 5. An unknown
            // code leaves the spinner selection as it was and shows the raw code. The submit path
            // maps positions back to codes in this same order, so the two tables must stay
            // aligned.
            if ("ZC".equals(sinfo.getStockstatus().toString())) {
                stockstatus.setText(getString(R.string.text_normal));
                statusSpinner.setSelection(0);
            } else if ("CC".equals(sinfo.getStockstatus().toString())) {
                stockstatus.setText(getString(R.string.text_imperfect));
                statusSpinner.setSelection(1);
            } else if ("PS".equals(sinfo.getStockstatus().toString())) {
                stockstatus.setText(getString(R.string.text_damaged));
                statusSpinner.setSelection(2);
            } else if ("DJ".equals(sinfo.getStockstatus().toString())) {
                stockstatus.setText(getString(R.string.text_freeze));
                statusSpinner.setSelection(3);
            } else if ("ZJ".equals(sinfo.getStockstatus().toString())) {
                stockstatus.setText(getString(R.string.text_zj));
                statusSpinner.setSelection(4);
            } else if ("TH".equals(sinfo.getStockstatus().toString())) {
                stockstatus.setText(getString(R.string.text_th));
                statusSpinner.setSelection(5);
            } else {
                stockstatus.setText(sinfo.getStockstatus().toString());
            }

			// The dialog is removed by handler when the unit reply arrives, whatever its message
			// code.
			loadingDialog = Loading.alertDialogCenter(InventoryQueryDetailInfoActivity.this);
			unitServer = new GetUnit_Server();
			unitServer
					.getUnit(InventoryQueryDetailInfoActivity.this, sinfo.getGoodsid(), sinfo.getCbarcode(), handler);

            // Enter on the source field works in three ways. If the field is empty, it shows a
            // toast, then clears and refocuses the field 200 ms later through a freshly created
            // Handler. If the text differs from the record's barcode, it clears all three inputs,
            // makes quantity and target non-focusable, and refocuses the source. If it matches,
            // focus moves to quantity. Returning false leaves the key event unconsumed.
            trueOutWhitemid.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {

                    if (keyCode == KeyEvent.KEYCODE_ENTER
                            && event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (TextUtils.isEmpty(trueOutWhitemid.getText().toString())) {
                            ToastUtil.toastCenter(InventoryQueryDetailInfoActivity.this, getString(R.string.gsd_1));
                            final Handler handler = new Handler();
                            Runnable runnable = new Runnable() {
                                @Override
                                public void run() {
                                    trueOutWhitemid.setText("");
                                    Tools.getFocus(trueOutWhitemid);
                                }
                            };
                            handler.postDelayed(runnable, 200);
                        } else {
                            if (!trueOutWhitemid.getText().toString()
                                    .equals(whitemid.getText().toString())) {
                                ToastUtil.toastCenter(InventoryQueryDetailInfoActivity.this, getString(R.string.gsd_2));
                                number.setText("");
                                number.setFocusable(false);
                                trueInWhitemid.setText("");
                                trueInWhitemid.setFocusable(false);
                                trueOutWhitemid.setText("");
                                Tools.getFocus(trueOutWhitemid);
                            } else {
                                System.out.println("成功");
                                Tools.getFocus(number);
                            }
                        }
                    }
                    return false;
                }
            });

			// Copies the expected barcode into the source field directly. This does not run the
			// Enter validation above.
			btnFillIn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					trueOutWhitemid.setText(whitemid.getText().toString());
				}
			});

			// Enter on the quantity field rejects empty text and the exact string "0". Anything
			// else, for example "00" or "0.0", passes to the check-out request.
			number.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_ENTER
							&& event.getAction() == KeyEvent.ACTION_DOWN) {
						if (TextUtils.isEmpty(number.getText().toString())) {
	                        ToastUtil.toastCenter(InventoryQueryDetailInfoActivity.this, getString(R.string.mbld_7));
	                        number.setText("");
	                        Tools.getFocus(number);
	                    } else if("0".equals(number.getText().toString())){
	                    	
	                    	ToastUtil.toastCenter(InventoryQueryDetailInfoActivity.this, getString(R.string.mbld_8));
                            number.setText("");
                            Tools.getFocus(number);
	                    } else{
	                    	// 出库

	    					int selectedUnit = unitSpinner.getSelectedItemPosition();
	    					// selectUnit stays null when the spinner position is above 2, or is -1
	    					// because nothing is selected. A null unit is then sent as is.
	    					String selectUnit = null;
	    					if (selectedUnit == 0) {
	    						selectUnit = "J";
	    					} else if (selectedUnit == 1) {
	    						selectUnit = "X";
	    					} else if (selectedUnit == 2) {
	    						selectUnit = "T";
	    					}

	    					// The reply goes to checkOutHandler. On a reply with code 0, that
	    					// handler moves focus to the target field, which is the next step of
	    					// the flow.
	    					loadingDialog = Loading.alertDialogCenter(InventoryQueryDetailInfoActivity.this);
	    					checkoutServer = new CheckOutWhitemServer();

	    					// With carry null or 1, the quantity is sent as typed. Otherwise it is
	    					// parsed as a double, multiplied by carry and rounded to a whole number.
	    					// For example, 2.5 with carry 10 sends "25", and 0.15 with carry 10
	    					// sends "2".
	    					String ss = sinfo.getCarry() == null || sinfo.getCarry() == 1
	    							? number.getText().toString() : String.valueOf(Math.round(Double.valueOf(number.getText().toString())
	    							* sinfo.getCarry()));
	        				// Sends the converted quantity, the unit code derived from the spinner
	        				// position, and the record's stock info id.
	        				checkoutServer.CheckOutWhitem(
	        						InventoryQueryDetailInfoActivity.this,
	        						checkOutHandler, ss,
	        						selectUnit, sinfo.getStockinfoid());
	                    }
					}
					return false;
				}
			});

			// Enter on the target field needs both the target and the quantity to be non-empty.
			// Unlike the quantity listener, it does not reject "0". The key code and ACTION_DOWN
			// are checked again here, on top of whatever OnSingleKeyEnterListener filters.
			trueInWhitemid.setOnKeyListener(new OnSingleKeyEnterListener() {
				@Override
				public boolean onKeyEnter(View v, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_ENTER
	                        && event.getAction() == KeyEvent.ACTION_DOWN) {
	                    if (TextUtils.isEmpty(trueInWhitemid.getText().toString())) {
	                        ToastUtil.toastCenter(InventoryQueryDetailInfoActivity.this, getString(R.string.mbld_9));
	                        trueInWhitemid.setText("");
	                        Tools.getFocus(trueInWhitemid);
	                    } else if (TextUtils.isEmpty(number.getText().toString())) {
	                        ToastUtil.toastCenter(InventoryQueryDetailInfoActivity.this, getString(R.string.mbld_7));
	                        Tools.getFocus(number);
	                    } else {
	                    	// 入库
	    					int selectedUnit = unitSpinner.getSelectedItemPosition();
	    					String selectUnit = null;
	    					if (selectedUnit == 0) {
	    						selectUnit = "J";
	    					} else if (selectedUnit == 1) {
	    						selectUnit = "X";
	    					} else if (selectedUnit == 2) {
	    						selectUnit = "T";
	    					}

	    					loadingDialog = Loading.alertDialogCenter(InventoryQueryDetailInfoActivity.this);
	    					checkinServer = new CheckInWhitemServer();

	    					// This uses the same carry conversion as check-out. For example,
	    					// quantity "3" with carry 12 sends "36", and with carry 1 it sends "3"
	    					// unchanged.
	    					String ss = sinfo.getCarry() == null || sinfo.getCarry() == 1
	    							? number.getText().toString() : String.valueOf(Math.round(Double.valueOf(number.getText().toString())
	    							* sinfo.getCarry()));
	        				// The target barcode is sent as typed, and the reply goes to
	        				// checkInHandler.
	        				checkinServer.CheckInWhitem(InventoryQueryDetailInfoActivity.this,
	        						checkInHandler, ss,
	        						selectUnit, sinfo.getStockinfoid(), trueInWhitemid.getText().toString());
	                    }
					}
					return false;
				}
			});

			submit.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// When the source, quantity or target is empty, submit silently does nothing.
					// Only a quantity of exactly "0" produces a toast.
					if (TextUtils.isEmpty(trueOutWhitemid.getText().toString())) {
					} else if (TextUtils.isEmpty(number.getText().toString())) {
					} else if (TextUtils.isEmpty(trueInWhitemid
							.getText().toString())) {
					} else if ("0".equals(number.getText().toString())) {
						ToastUtil.toastCenter(InventoryQueryDetailInfoActivity.this, getString(R.string.gsd_3));
						number.setText("");
						Tools.getFocus(number);
					} else {
						// The unit is read from the selected view's display text, not from its
						// position. This view is null when no adapter was ever set because no unit
						// list arrived, and then only a toast is shown.
						TextView selectedUnit = (TextView) unitSpinner.getSelectedView();
	                    if (selectedUnit == null) {
	                        ToastUtil.toastCenter(InventoryQueryDetailInfoActivity.this, getString(R.string.gsd_4));
	                    } else{
	                        String selectUnit = selectedUnit.getText().toString();
                            // Positions 0 to 5 map back to the status codes used when the record
                            // was displayed. Any other position, including -1 for no selection,
                            // sends null.
                            int statusCode = statusSpinner.getSelectedItemPosition();
                            String statusCodeS = null;
	                        if (statusCode == 0) {
                                statusCodeS = "ZC";
	                        } else if (statusCode == 1) {
                                statusCodeS = "CC";
	                        } else if (statusCode == 2) {
                                statusCodeS = "PS";
	                        } else if (statusCode == 3) {
                                statusCodeS = "DJ";
                            } else if (statusCode == 4) {
                                statusCodeS = "ZJ";
                            } else if (statusCode == 5) {
                                statusCodeS = "TH";
                            }
							// The source is checked against the record's barcode again, because
							// the field can change after the Enter validation. A mismatch resets
							// the inputs exactly as the source key listener does.
							if (!trueOutWhitemid.getText().toString()
									.equals(
											whitemid.getText().toString())) {
								ToastUtil.toastCenter(InventoryQueryDetailInfoActivity.this, getString(R.string.mbld_10));
	                            number.setText("");
	                            number.setFocusable(false);
	                            trueInWhitemid.setText("");
	                            trueInWhitemid.setFocusable(false);
	                            trueOutWhitemid.setText("");
	                            Tools.getFocus(trueOutWhitemid);
							} else {
								loadingDialog = Loading.alertDialogCenter(InventoryQueryDetailInfoActivity.this);
	                            // The loop keeps the last unit whose name equals the selected
	                            // text, and unit stays null if no name matches. For example, with
	                            // units piece, box, and box, the code of the second box is sent.
	                            if (unitList != null && selectUnit != null) {
	                                String unit = null;
	                                for (int i = 0; i < unitList.size(); i++) {
	                                    G_Unit u = unitList.get(i);
	                                    if (selectUnit.equals(u.getUnitname())) {
	                                        unit = u.getUnitcode();
	                                    }
	                                }
	                                moveServer = new SaveMoveServer();

									String ss = sinfo.getCarry() == null || sinfo.getCarry() == 1
											? number.getText().toString() : String.valueOf(Math.round(Double.valueOf(number.getText().toString())
											* sinfo.getCarry()));
	                                // The reply goes to saveHandler. The goods id and the selected
	                                // status code are sent together with the converted quantity
	                                // and the target location.
	                                moveServer.SaveMove(InventoryQueryDetailInfoActivity.this, saveHandler,
	                                        ss,
	                                        unit, sinfo.getStockinfoid(),
	                                        trueInWhitemid.getText().toString(),
                                            statusCodeS,
	                                        sinfo.getGoodsid());
	                            }
							}
		                }
					}
				}
			});

			// Opens the main function screen and finishes this one, discarding any input.
			main.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(
							InventoryQueryDetailInfoActivity.this,
							MainFuncActivity.class);
					startActivity(intent);
					finish();
				}
			});

			// Tapping the background hides both the system soft keyboard and the custom
			// KeyboardView.
			mainLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		            imm.hideSoftInputFromWindow(v.getWindowToken(), 0); //强制隐藏键盘
		            keyboard.setVisibility(View.GONE);
				}
			});

			// When the global switch is on, touching any of the three inputs shows the custom
			// keyboard. Returning false lets the touch still reach the EditText. When the switch
			// is off, the custom keyboard stays hidden.
			if (Constants.slipButtonStatus) {
	        	trueOutWhitemid.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						keyboard.setVisibility(View.VISIBLE);
						return false;
					}
				});
	        	number.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						keyboard.setVisibility(View.VISIBLE);
						return false;
					}
				});
	        	trueInWhitemid.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						keyboard.setVisibility(View.VISIBLE);
						return false;
					}
				});
	        } else {
	        	keyboard.setVisibility(View.GONE);
	        }

		}
	
	}

    /**
     * Shows a server message in a non-cancelable dialog. show() runs before setContentView, so
     * shelf_dialog replaces the dialog's content once the dialog window exists. The EditText
     * passed to setView is only a placeholder and is overwritten by that layout.
     */
    private void dialog(String result) {
        alertDialog = new AlertDialog.Builder(this).create();
        View loadingView = new EditText(this);
        alertDialog.setView(loadingView);
        alertDialog.setCancelable(false);
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.shelf_dialog);
        Button submit = (Button) window.findViewById(R.id.submit);
        TextView content = (TextView) window.findViewById(R.id.content);
        content.setText(result);

		submit.setOnClickListener(new OnClickListener() {

	        @Override
	        public void onClick(View v) {
	        	alertDialog.dismiss();
				// After the user confirms, the end-of-stock dialog opens when the available value
				// scaled by carry truncates to 0. For example, avalnum "0.05" with carry 10 gives
				// 0.5, which casts to 0, and lastDialog is shown.
				if ("0".equals(avalnum.getText().toString())
						|| (sinfo.getCarry() != null && "0".equals(
										String.valueOf((int)(Double.valueOf(sinfo.getAvalnum())
												* sinfo.getCarry()))))) {
					lastDialog();
				}
	        }
	    });
    }

    /**
     * Handles check-in replies. Every message first removes the loading dialog. Code 21 toasts
     * msg.obj. Code 3 toasts the network-check text when obj is null; otherwise it toasts obj and
     * clears the target. In both cases of code 3, focus goes back to the target field. Other codes
     * do nothing more.
     */
    private Handler checkInHandler = new MyHandler() {
        public void Message(Message msg) {
            Tools.removeLoadingDialog(loadingDialog);
            switch (msg.what) {
                case 21:
                    ToastUtil.toastCenter(InventoryQueryDetailInfoActivity.this, (String) msg.obj);
                    break;
                case 3:
                    if (msg.obj == null) {
                        ToastUtil.toastCenter(InventoryQueryDetailInfoActivity.this,
                                getString(R.string.checkTheNetworkConnection));

                    } else {
                        ToastUtil.toastCenter(InventoryQueryDetailInfoActivity.this, msg.obj.toString());
                        trueInWhitemid.setText("");
                    }
                    Tools.getFocus(trueInWhitemid);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Handles check-out replies. Code 0 moves focus to the target field. Code 3 toasts and clears
     * the target when obj is set, and in every code 3 case it also clears and refocuses the
     * quantity.
     */
    private Handler checkOutHandler = new MyHandler() {
        public void Message(Message msg) {
			Tools.removeLoadingDialog(loadingDialog);
			switch (msg.what) {
			case 21:
				ToastUtil.toastCenter(InventoryQueryDetailInfoActivity.this, (String) msg.obj);
				break;
			case 0:
                Tools.getFocus(trueInWhitemid);
				break;
			case 3:
				if (msg.obj == null) {
					ToastUtil.toastCenter(InventoryQueryDetailInfoActivity.this,
							getString(R.string.checkTheNetworkConnection));

				} else {
					ToastUtil.toastCenter(InventoryQueryDetailInfoActivity.this, msg.obj.toString());
					trueInWhitemid.setText("");
				}
                number.setText("");
				Tools.getFocus(number);
				break;
			default:
				break;
			}
        }
    };

	/**
	 * Handles the move reply. On code 0 it subtracts the moved amount from the record and
	 * refreshes the available label. Then it either reopens the detail list or shows the
	 * end-of-stock dialog. On code 3 with a message it shows dialog() and then clears one input
	 * depending on arg1.
	 */
	private Handler saveHandler = new MyHandler() {
		public void Message(Message msg) {
			Tools.removeLoadingDialog(loadingDialog);
			switch (msg.what) {
			case 21:
				ToastUtil.toastCenter(InventoryQueryDetailInfoActivity.this, (String) msg.obj);
				break;
			case 0:
				TextView selectedView = (TextView) unitSpinner.getSelectedView();
                String selectedUnit = selectedView.getText().toString();
                int selectedPos = unitSpinner.getSelectedItemPosition();
                // This index works only because item and unitList were built in the same order.
                // getSelectedItemPosition indexes straight into unitList.
                int selectedUnitNum = parseInt(unitList.get(selectedPos).getUnitamount());
				try {
					if (sinfo.getCarry() == null || sinfo.getCarry() == 1) {
						// With carry null or 1, quantities are whole base units. For example,
						// avalnum "100", quantity "2" and unit amount "12" give 100 - 24 = 76. The
						// breakdown text then comes from Tools.amountToJXT. A non-integer quantity
						// parses to 0 through parseInt below, so nothing is subtracted.
						int avalnume = parseInt(sinfo.getAvalnum()) - (parseInt(number.getText().toString()) * selectedUnitNum);
                        sinfo.setAvalnumtxj(Tools.amountToJXT(avalnume, unitList));
                        sinfo.setAvalnum(String.valueOf(avalnume));
                        avalnum.setText(sinfo.getAvalnum() + "(" + sinfo.getAvalnumtxj() + ")");
					} else {
	                    // With any other carry, the amounts are decimals and the unit amount is
	                    // ignored. For example, "5.5" minus "2" gives 3.5, stored as "3.5" and
	                    // labelled with the first unit's name. Any exception here is only printed,
	                    // and the label keeps its old value.
	                    Double avalnume = Double.valueOf(sinfo.getAvalnum()) - Double.valueOf(number.getText().toString());
	                    sinfo.setAvalnumtxj(avalnume + unitList.get(0).getUnitname());
	                    sinfo.setAvalnum(String.valueOf(avalnume));
	                    avalnum.setText(sinfo.getAvalnum() + "(" + sinfo.getAvalnumtxj() + ")");
					}
                } catch (Exception e) {
                    e.printStackTrace();
                }

				ToastUtil.toastCenter(InventoryQueryDetailInfoActivity.this,
						getString(R.string.mbld_1) + number.getText().toString()
								+ selectedUnit + "!");
                // In the first check, the record's own text is compared with "0". In the second,
                // carry scaling is used. For example, "0.0" with carry 10 fails the text check but
                // gives (int) 0.0 = 0, so lastDialog is shown. Otherwise the list is reopened with
                // limit increased by one, for example "3" becomes "4".
                if (!"0".equals(sinfo.getAvalnum()) &&
                        !(sinfo.getCarry() != null && "0".equals(String.valueOf((int)(Double.valueOf(sinfo.getAvalnum())
                                * sinfo.getCarry()))))) {
                    Intent intent = new Intent(
                            InventoryQueryDetailInfoActivity.this,
                            InventoryQueryDetailActivity.class);
                    intent.putExtra("clientID", clientID);
                    intent.putExtra("locationID", locationID);
                    intent.putExtra("strGoodsBarcode", strGoodsBarcode);
                    intent.putExtra("strWareHouseBarcode", strWareHouseBarcode);
                    intent.putExtra("strGoodsAttrType", strGoodsAttrType);
                    intent.putExtra("strGoodsAttrValue", strGoodsAttrValue);
                    intent.putExtra("limit", String.valueOf(Integer.parseInt(limit) + 1));
                    startActivity(intent);
                    finish();
                } else {
                    lastDialog();
				}
				break;
			case 3:
				if (msg.obj == null) {
					ToastUtil.toastCenter(InventoryQueryDetailInfoActivity.this,
							getString(R.string.checkTheNetworkConnection));

				} else {
					// arg1 610 clears and refocuses the target, and 510 clears and refocuses the
					// quantity. Any other value only shows the message dialog.
					int result = msg.arg1;
					String message = (String) msg.obj;
					dialog(message);
					if (result == 610) {
						trueInWhitemid.setText("");
						Tools.getFocus(trueInWhitemid);
					} else if (result == 510) {
						number.setText("");
						Tools.getFocus(number);
					}
				}
				break;
			default:
				break;
			}
		}
	};

	/** 获取商品单位列表 */
	private Handler handler = new MyHandler() {
		// Receives the unit list requested in onCreate. Code 21 and code 3 only show toasts. In
		// that case item stays as it was and the spinner keeps no adapter if none was set before.
		public void Message(Message msg) {
			Tools.removeLoadingDialog(loadingDialog);
			switch (msg.what) {
			case 21:
				ToastUtil.toastCenter(InventoryQueryDetailInfoActivity.this, msg.obj.toString());
				break;
			case 3:
				if (msg.obj == null) {
					ToastUtil
							.toastCenter(InventoryQueryDetailInfoActivity.this,
									getString(R.string.checkTheNetworkConnection));
				} else {
					ToastUtil.toastCenter(InventoryQueryDetailInfoActivity.this, msg.obj.toString());
				}
				break;
			case 19:
				// The loop only ends up with the last element, so unitInfo is null exactly when
				// the list is empty. A non-empty list rebuilds item with one name per unit, in
				// list order.
				unitList = (ArrayList<G_Unit>) msg.obj;
				G_Unit unitInfo = null;
				for (int i = 0; i < unitList.size(); i++) {
					unitInfo = unitList.get(i);
				}
				if (unitInfo == null) {
					ToastUtil.toastCenter(InventoryQueryDetailInfoActivity.this,
							getString(R.string.error_fail_get_unit));
				} else {
					item = new String[unitList.size()];
					for (int i = 0; i < unitList.size(); i++) {
						item[i] = unitList.get(i).getUnitname();
					}
				}
				// 没有单位时不设置适配器
				if (item == null) {
					break;
				}
				// 建立数据源
				ArrayAdapter<String> unitAdapter = new ArrayAdapter<>(InventoryQueryDetailInfoActivity.this,
						android.R.layout.simple_spinner_item, item);
				// 设置下拉列表的风格
				unitAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				// 将adapter 添加到unitSpinner中
				unitSpinner.setAdapter(unitAdapter);
				break;
			default:
				break;
			}
		}
	};

    /**
     * Offered when the record has no stock left. It is non-cancelable. Submit dismisses it and
     * returns to the detail list with the original limit. Cancel opens the inventory query screen
     * and finishes this activity.
     */
    private void lastDialog() {
        alertDialog = new AlertDialog.Builder(this).create();
        View loadingView = new EditText(this);
        alertDialog.setView(loadingView);
        alertDialog.setCancelable(false);
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.unreceivedialog);
        Button submit = (Button) window.findViewById(R.id.submit);
        Button cancel = (Button) window.findViewById(R.id.cancel);
        submit.setText(R.string.gsd_5);
        cancel.setText(R.string.gsd_6);
        TextView content = (TextView) window.findViewById(R.id.content);
        content.setText(R.string.gsd_7);

        submit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                onBackPressed();
            }
        });

        cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(InventoryQueryDetailInfoActivity.this, InventoryQueryActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

	/**
	 * Replaces the default back behaviour. It starts the detail list again with the unchanged
	 * query extras and the original limit, then finishes. super is never called.
	 */
	public void onBackPressed() {
		Intent intent = new Intent(this, InventoryQueryDetailActivity.class);
		intent.putExtra("clientID", clientID);
		intent.putExtra("locationID", locationID);
		intent.putExtra("strGoodsBarcode", strGoodsBarcode);
		intent.putExtra("strWareHouseBarcode", strWareHouseBarcode);
		intent.putExtra("strGoodsAttrType", strGoodsAttrType);
		intent.putExtra("strGoodsAttrValue", strGoodsAttrValue);
		intent.putExtra("limit", limit);
		startActivity(intent);
		finish();
	}

    /**
     * Returns 0 instead of throwing on any text that is not a plain integer, including null and
     * decimals such as "2.5", and tells the user with a toast. Callers therefore calculate with 0
     * for bad input.
     */
    private int parseInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.makeText(this, getString(R.string.data_conversion_anomaly));
            return 0;
        }
    }
}
