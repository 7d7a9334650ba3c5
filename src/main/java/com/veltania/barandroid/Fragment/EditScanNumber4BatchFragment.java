/*
 * Full-screen dialog over a GoodsExamineBatchActivity that shows one goods row from a string map
 * and lets the user add a counted quantity to what has already been scanned. The map supplies
 * barcode, name, spec, amount and scannum. On commit the entry is checked against the remaining
 * quantity, and only a valid entry updates scannum in the shared map and passes the map back to
 * the activity. Every commit, valid or not, ends with the activity's checkInfo.
 */
package com.veltania.barandroid.Fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veltania.barandroid.R;
import com.veltania.barandroid.activity.GoodsExamineBatchActivity;

import java.util.Map;

public class EditScanNumber4BatchFragment extends DialogFragment {

    private View.OnClickListener onClickListener;

    private Map<String, String> map;

    private GoodsExamineBatchActivity activity;

    public EditScanNumber4BatchFragment(Map<String, String> map) {
        this.map = map;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_NoTitleBar_Fullscreen);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // A transparent window background leaves only the inflated layout visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host must be a GoodsExamineBatchActivity; the cast fails for any other activity.
        activity = (GoodsExamineBatchActivity) getActivity();
        View view = View.inflate(getActivity(), R.layout.layout_dialogfragment_editscannumber, null);
        // The prompt area is drawn at 90% opacity over the transparent window.
        view.findViewById(R.id.fragment_prompt).setAlpha(0.9f);
        TextView back = (TextView) view.findViewById(R.id.text_dialogfragment_toback);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        TextView goodsName = (TextView) view.findViewById(R.id.tv_dialogfragment_goodsname);
        TextView goodsBarcode = (TextView) view.findViewById(R.id.tv_dialogragment_goodsbarcode);
        TextView type = (TextView) view.findViewById(R.id.tv_dialogfragment_type);
        TextView amount = (TextView) view.findViewById(R.id.tv_dialogfragment_amount);
        final TextView scanNumber = (TextView) view.findViewById(R.id.et_dialogframgent_scannumber);

        goodsBarcode.setText(getString(R.string.goodsbarcode) + map.get("barcode"));
        goodsName.setText("商品名称：" + map.get("name"));
        String pres = map.get("spec");
        // A missing spec prints as an empty value rather than the text null.
        if (pres == null) {
            pres = "";
        }
        type.setText("规格：" + pres);
        final String count = map.get("amount");
        amount.setText("数量：" + count);
        // The field starts empty because the user types the additional quantity, not the running
        // total.
        scanNumber.setText("");
        TextView commit = (TextView) view.findViewById(R.id.tv_dialogfragment_commit);
        final String finalScannedNum = map.get("scannum");
        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String number = scanNumber.getText().toString().trim();

                // Empty or zero input is refused; text that is not an integer makes parseInt
                // throw.
                if (number.equals("") || Integer.parseInt(number) == 0) {
                    activity.showToast("扫描数量为0", 500);
                    scanNumber.setText("");
                    activity.playRaido(false);
                } else {
                    if (Integer.parseInt(number) > Integer.parseInt(count)) {
                        activity.showToast("请确认该商品是否多拿", 500);
                        scanNumber.setText("");
                        activity.playRaido(false);
                    } else if (Integer.parseInt(number) > (Integer.parseInt(count) - Integer.parseInt(finalScannedNum))) {
                        activity.showToast("请确认该商品是否多拿", 500);
                        scanNumber.setText("");
                        activity.playRaido(false);
                    } else {
                        // The map passed in is changed in place, so anyone holding it sees the new
                        // scannum.
                        map.put("scannum", String.valueOf(Integer.parseInt(number) + Integer.parseInt(finalScannedNum)));
                        activity.updateScanBatchAmount(map);

                        activity.playRaido(true);
                    }
                }
                // The dialog is not dismissed on commit; it stays open until the back text is
                // tapped.
                activity.checkInfo();
            }
        });
        return view;
    }

}
