/*
 * Counts outbound packages by sending a scanned or typed code to a SOAP service and adding up the
 * package numbers it returns. Init wires the views and sets the code kind to 0. A tap on the type
 * label opens a dropdown that sets `type` to 0, 1 or 2. Pressing Enter in the input field checks
 * the code's length, builds a header and a body through CountPackageServer, and calls
 * "countPackOutstock". A reply whose rc is "0000" adds the reply's rm to `amount`, and message 1
 * on `handler` then displays the total. Every outcome clears and refocuses the field through
 * initEdit, so the next scan starts empty.
 */
package com.veltania.barandroid.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ab.soap.AbSoapListener;
import com.veltania.barandroid.Fragment.PromptFragment;
import com.veltania.barandroid.R;
import com.veltania.barandroid.common.OnSingleKeyEnterListener;
import com.veltania.barandroid.common.ToastUtil;
import com.veltania.barandroid.common.Tools;
import com.veltania.barandroid.common.commonPullXml;
import com.veltania.barandroid.layout.SpinnerSelect;
import com.veltania.barandroid.server.CountPackageServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CountPackageActivity extends SuperBaseActivity implements View.OnClickListener {
    private TextView textViewSelectType;
    private SpinnerSelect select;
    private List<String> listss;
    private EditText editText;
    private FrameLayout frameLayout;
    /**
     * Code kind sent with each request: 0, 1 or 2, in the order of the dropdown entries. Init sets
     * it to 0 to match the default label and hint.
     */
    private int type;
    private CountPackageServer server;
    // Message 1 shows the accumulated package amount
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    textView4amount.setVisibility(View.VISIBLE);
                    textView4amount.setText(R.string.activity_count_package_text_1);
                    textViewAmount.setVisibility(View.VISIBLE);
                    String str_amount = String.valueOf(amount);
                    textViewAmount.setText(str_amount);
                    break;
                default:
                    break;
            }

        }

        ;
    };
    /**
     * Running total of this screen. The only change to it is adding the rm value of each
     * successful reply.
     */
    private int amount = 0;
    /**
     * The rc value that marks a successful reply. Any other rc is treated as an error, and its rm
     * is shown as a message.
     */
    private final String successful = "0000";
    private int SerialNumberCount;
    private PromptFragment promptFragment = null;
    private PromptFragment revertInfo = null;
    private TextView textView4amount;
    private TextView textViewAmount;
    private AlertDialog loading;
    private String outStockId;

    @Override
    String SetTitle() {
        return getString(R.string.mf_3);
    }

    @Override
    void BackTo() {
        Intent intent = new Intent(this, MainFuncActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    int[] setEdite() {
        return new int[]{R.id.et_input_count_package, R.id.et_input_serialnumber};
    }

    @Override
    int SetLayout() {
        return R.layout.activity_count_package;
    }

    @Override
    void Init() {
        frameLayout = (FrameLayout) findViewById(R.id.fl_count_package);
        textViewSelectType = (TextView) findViewById(R.id.tv_count_package_select_type);
        editText = (EditText) findViewById(R.id.et_input_count_package);
        textViewSelectType.setText(getString(R.string.text_fahuo_number));
        textViewSelectType.setOnClickListener(this);
        editText.setHint(R.string.ge_1);
        editText.setOnKeyListener(new OnKeyListener());
        textView4amount = (TextView) findViewById(R.id.tv_order_amount);
        textViewAmount = (TextView) findViewById(R.id.tv_amount);

        server = new CountPackageServer(this);
        // Starts on kind 0, which matches the label text set above and the ge_1 hint.
        type = 0;
    }


    public void playRadio(boolean isSuccessful) {
        Tools.palyRaido(this, isSuccessful);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_count_package_select_type:
                // The three labels are built once, on the first tap. Their order fixes the mapping
                // from label to `type` in the click handler below.
                if (listss == null) {
                    listss = new ArrayList<String>();
                    listss.add(getString(R.string.text_fahuo_number));
                    listss.add(getString(R.string.text_sendcode));
                    listss.add(getString(R.string.text_refercode));
                }
                final TextView textView = (TextView) v;
                // The popup is created only on the first tap and is reused afterwards. Its
                // listener therefore keeps the views captured on that first tap.
                if (select == null) {
                    select = new SpinnerSelect(this, v.getWidth(), listss, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // This prefixed hint is always replaced inside the branches below, so
                            // the hint that ends up shown is the one set by the chosen branch.
                            StringBuilder builder = new StringBuilder(getString(R.string.ge_22));
                            String getString = getViewString((TextView) v);
                            builder.append(getString);
                            editText.setHint(builder);
                            textView.setText(getString);
                            if (getString.equals(getString(R.string.text_fahuo_number))) {

                                // The field is cleared only when the kind actually changes.
                                // Choosing the current kind again keeps what was typed.
                                if (type != 0) {
                                    initEdit(editText);
                                }

                                editText.setHint(R.string.ge_1);
                                type = 0;
                            } else if (getString.equals(getString(R.string.text_sendcode))) {
                                if (type != 1) {
                                    initEdit(editText);
                                }
                                editText.setHint(R.string.cp_1);
                                type = 1;
                            } else {
                                if (type != 2) {
                                    initEdit(editText);
                                }
                                editText.setHint(R.string.cp_2);
                                type = 2;
                            }

                            select.dismiss();
                        }
                    });
                    select.showAsDropDown(textViewSelectType);
                } else {
                    select.showAsDropDown(textViewSelectType);
                }
                break;

            default:
                break;
        }

    }

    public void requestFocus(final EditText editText) {

        // Restores focus after 300 ms without clearing the text, unlike initEdit.
        editText.postDelayed(new Runnable() {
            public void run() {
                editText.setFocusable(true);
                editText.setFocusableInTouchMode(true);
                editText.requestFocus();
            }
        }, 300);

    }

    // Clears the field and gives it focus again after a short delay
    public void initEdit(final EditText editText) {
        // The runnable is posted on the view, so it runs on the UI thread after 500 ms, by which
        // point the key event that triggered it has been handled.
        editText.postDelayed(new Runnable() {
            public void run() {
                editText.setText("");
                editText.setFocusable(true);
                editText.setFocusableInTouchMode(true);
                editText.requestFocus();
            }
        }, 500);
    }


    private class OnKeyListener extends OnSingleKeyEnterListener {

        @Override
        public boolean onKeyEnter(View v, int keyCode, KeyEvent event) {
            // Only the key-down of Enter acts, so the key-up from the same press does not send a
            // second request.
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                String codeNumber = editText.getText().toString().trim();
                // Codes shorter than five characters after trimming are rejected locally. For
                // example, "1234" shows cp_3 and clears the field, and no request is sent.
                if (codeNumber.length() < 5) {
                    ToastUtil.toastCenter(CountPackageActivity.this, getString(R.string.cp_3));
                    initEdit(editText);
                } else {
                    String headerString = server.getHeaderParams(CountPackageActivity.this);
                    String bodyString = server.getCountPackageAmount(CountPackageActivity.this, type, codeNumber);
                    // The request payload is the header string directly followed by the body built
                    // for the current `type` and code.
                    String completeString = headerString + bodyString;
                    server.commonCall(CountPackageActivity.this, "countPackOutstock", completeString, new AbSoapListener() {
                        @Override
                        public void onSuccess(int statusCode, String content) {
                            Log.i("test", content);
                            Map<String, String> map = commonPullXml.pullInfo(content);
                            // On success, rm holds a count. For example, with amount 3 and rm "5",
                            // amount becomes 8 and 8 is displayed.
                            if (successful.equals(map.get("rc"))) {
                                playRadio(true);
                                int temp = Integer.parseInt(map.get("rm"));
                                Log.i("test", String.valueOf(temp));
                                amount = amount + temp;
                                // The display update goes through `handler`. The handler was
                                // created while the activity was being constructed, so its
                                // handleMessage runs on that thread's looper.
                                handler.sendEmptyMessage(1);
                                initEdit(editText);
                            } else {
                                playRadio(false);
                                ToastUtil.toastCenter(CountPackageActivity.this, map.get("rm"));
                                initEdit(editText);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, String content, Throwable error) {
                            // A transport failure shows the error's message, clears the field for
                            // the next scan and dismisses `loading` when it is set.
                            ToastUtil.toastCenter(CountPackageActivity.this, error.getMessage());
                            initEdit(editText);
                            if (loading != null) {
                                loading.dismiss();
                            }
                        }
                    });
                }
            }

            // Returning false leaves the key event unconsumed, so other handling of the key still
            // runs.
            return false;
        }


    }
}
