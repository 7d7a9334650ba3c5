/*
 * Shows a focusable popup list of forwarding companies fetched through WarehouseServer and reports
 * the one the user taps. The constructor stores the size, context and callback, then init inflates
 * the list layout and InitData starts the request. While the request runs the progress bar stays
 * visible, and on success the parsed list becomes the adapter's data. A tap passes the trimmed
 * name and the id to ResponseData.Response and then dismisses the popup. Every dismiss calls
 * ResponseData.SetChecked first, so the callback must be non-null.
 */
package com.veltania.barandroid.layout;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.veltania.barandroid.R;
import com.veltania.barandroid.model.ForwardCompany;
import com.veltania.barandroid.server.RxKsoapServer;
import com.veltania.barandroid.server.WarehouseServer;

import java.util.ArrayList;
import java.util.List;

public class expressCompanySpinnerPopupWindow extends PopupWindow {
    private WarehouseServer server;
    private ResponseData responseData;
    private Context context;
    private int with, height;
    private ListView listView;
    private ProgressBar progressBar;
    private List<ForwardCompany> forwardCompanyList;

    private int start = 0, length = 20, page = 1;

    public expressCompanySpinnerPopupWindow(Context context, int with, int height, ResponseData responseData) {
        this.context = context;
        this.with = with;
        this.height = height;
        this.responseData = responseData;
        // init reads context, with and height, so those assignments must come before this call.
        init();

    }


    public void LoadingInfo(Message msg, Boolean isSuccess) {

    }


    private void init() {
        View view = View.inflate(context, R.layout.layout_listview_spinnerpopupwindow, null);
        listView = (ListView) view.findViewById(R.id.list_spinnerpopuwindow);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);

        // 为popWindow填充数据
        InitData();

        setContentView(view);
        setWidth(with);
        setHeight(height);
        setFocusable(true);
        ColorDrawable dw = new ColorDrawable(android.R.color.white);
        this.setBackgroundDrawable(dw);
        this.setAnimationStyle(android.R.style.Animation_Translucent);

    }

    public class adapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Returns 0 until onNext has stored a list, so the list shows no rows before data
            // arrives.
            return forwardCompanyList == null ? 0 : forwardCompanyList.size();
        }

        @Override
        public Object getItem(int i) {
            return forwardCompanyList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // A new row gets a ViewHolder stored as its tag; a recycled row reuses that holder and
            // skips the findViewById lookup.
            if (view == null) {
                holder = new ViewHolder();
                view = View.inflate(context, R.layout.layout_text, null);
                holder.textView = (TextView) view.findViewById(R.id.tv_info);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            ForwardCompany forwardCompany = forwardCompanyList.get(i);
            holder.textView.setText(forwardCompany.getForwardname());
            return view;
        }
    }

    public class ViewHolder {
        TextView textView;
    }


    private void InitData() {
        server = new WarehouseServer();
        server.setRequest(new RxKsoapServer.Request() {
            @Override
            public void requestCall() {
                server.RequestForwardCompany(context);
            }
        }).doEevent(new RxKsoapServer.Subscriber() {
            @Override
            public Object pullData(Message msg) {
                // Parsing of the raw response message is left to the server, and whatever object
                // it returns reaches onNext as data.
                return server.pullExpressCompany(msg);
            }

            @Override
            public void onNext(Message msg, Object data) {
                // The progress bar is hidden on both success and error, so a finished request
                // never leaves it spinning.
                progressBar.setVisibility(View.GONE);
                forwardCompanyList = (ArrayList<ForwardCompany>) data;
                // A null result leaves the adapter unset, so the list stays empty with the
                // progress bar already hidden.
                if (forwardCompanyList != null) {
                    listView.setAdapter(new adapter());
                }
            }

            @Override
            public void onError(Message msg) {
                progressBar.setVisibility(View.GONE);
            }
        });


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows exist only after onNext sets the adapter, so forwardCompanyList is non-null
                // whenever a tap arrives here.
                ForwardCompany forwardCompany = forwardCompanyList.get(position);
                String textValue = forwardCompany.getForwardname().trim();
                String id_value = forwardCompany.getForwardcompanyid();
                // Response receives the name with surrounding whitespace trimmed, for example "
                // North Line " arrives as "North Line", while the id is passed as stored.
                responseData.Response(textValue, id_value);
                dismiss();
            }
        });
    }

    @Override
    public void dismiss() {
        // SetChecked runs before the window closes, and after Response when the dismissal comes
        // from a tap.
        responseData.SetChecked();
        super.dismiss();
    }

    /**
     * Callback supplied by the creator: Response carries the picked company's name and id, and
     * SetChecked fires on each dismiss.
     */
    public  interface ResponseData {
        void Response(String textValue, String id_value);

        void SetChecked();
    }
}
