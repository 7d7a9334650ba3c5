/*
 * Full-screen dialog that lists InstockDetail rows under an optional title and a line of text,
 * forwarding each row tap to a listener supplied by the caller. The adapter and listener are wired
 * in onCreateView from the fields set in the constructor, and the back text only dismisses the
 * dialog.
 */
package com.veltania.barandroid.Fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.veltania.barandroid.R;
import com.veltania.barandroid.adapter.ListPromptFragmentAdaper;
import com.veltania.barandroid.model.InstockDetail;

import java.util.List;

public class ListPromptFragment extends DialogFragment {
    private String title;
    private String text;
    private List<InstockDetail> list;
    private AdapterView.OnItemClickListener itemClickListener;

    /**
     * All four values are held only in fields, not in fragment arguments, and are read later in
     * onCreateView.
     */
    public ListPromptFragment(String title, String text, List<InstockDetail> list, AdapterView.OnItemClickListener itemClickListener) {
        super();
        this.title = title;
        this.text = text;
        this.list = list;
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_NoTitleBar_Fullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.fragment_dialog_list, null);
        TextView topTile = (TextView) view.findViewById(R.id.text_dialog_title);
        // A null title keeps the layout's default title.
        if (title != null) {
            topTile.setText(title);
        }
        TextView back = (TextView) view.findViewById(R.id.text_dialog_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        TextView textView = (TextView) view.findViewById(R.id.tv_info_list_fragement);
        textView.setText(text);
        ListView listView = (ListView) view.findViewById(R.id.list_dialog_fragemnt);
        ListPromptFragmentAdaper adaper = new ListPromptFragmentAdaper(getActivity(), list);
        listView.setAdapter(adaper);
        // Row taps go straight to the caller's listener; the dialog itself does not dismiss on
        // selection.
        listView.setOnItemClickListener(itemClickListener);
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // A transparent window background means only the layout's views are drawn.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        return dialog;
    }
}
