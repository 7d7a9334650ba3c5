/*
 * Full-screen dialog over a GoodsExamineActivity for setting the scanned quantity of one outstock
 * detail line. It shows the line's barcode, name, spec and amount, and prefills the field with the
 * current scan amount. On commit it either rejects a value above the amount or stores the value on
 * the detail object and hands that object to the activity.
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
import com.veltania.barandroid.activity.GoodsExamineActivity;
import com.veltania.barandroid.common.ToastUtil;
import com.veltania.barandroid.model.outstock.ExamineOutstockInfo;

public class EditScanNumberFragment extends DialogFragment {

    private View.OnClickListener onClickListener;

    private ExamineOutstockInfo.OutstockDetailInfo map;

    private GoodsExamineActivity activity;

    public EditScanNumberFragment(ExamineOutstockInfo.OutstockDetailInfo map) {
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
        // A transparent window background means only the layout's own views are drawn.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Requires a GoodsExamineActivity host; the cast fails otherwise.
        activity = (GoodsExamineActivity) getActivity();
        View view = View.inflate(getActivity(), R.layout.layout_dialogfragment_editscannumber, null);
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

        goodsBarcode.setText(getString(R.string.goodsbarcode) + map.getCbarcode());
        goodsName.setText("商品名称：" + map.getGoodsname());
        String pres = map.getPres();
        if (pres == null) {
            pres = "";
        }
        type.setText("规格：" + pres);
        final String count = map.getAmount().toString();
        amount.setText("数量：" + count);
        // The field is prefilled with the current total because commit replaces the scan amount
        // rather than adding to it.
        scanNumber.setText(map.getScanamount().toString());
        TextView commit = (TextView) view.findViewById(R.id.tv_dialogfragment_commit);
        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String number = scanNumber.getText().toString().trim();
                // Empty input counts as 0, so clearing the field and committing resets the scan
                // amount to zero.
                number = number == null | "".equals(number) ? "0" : number;

                // With amount 5, entering 6 shows a centered toast and leaves the field and the
                // model unchanged, while entering 3 sets scanamount to 3. Text that is not an
                // integer makes parseInt throw.
                if (Integer.parseInt(number) > Integer.parseInt(count)) {
                    ToastUtil.toastCenter(getActivity(), "扫描数量不能大于待验货商品数量");
                    activity.playRaido(false);
                } else {
                    // The detail object is updated in place before being passed on, so any other
                    // holder of it sees the new value.
                    map.setScanamount(Integer.valueOf(number));
                    activity.updateScanAmount(map);
                }
            }
        });
        return view;
    }

}
