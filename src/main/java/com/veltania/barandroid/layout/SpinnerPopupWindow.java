/*
 * Builds a popup list of clients whose contents arrive asynchronously. The constructor inflates
 * the view, sets the popup's properties and sends one of two RequestClientInfoServer requests with
 * handler. The handler's Message callback hides the progress bar and then either fills the list
 * through parseDatas and TabUserAdapter or shows a toast. The clientList it stores is what item
 * clicks read, and dismiss is the single exit that notifies the ResponseData owner.
 */
package com.veltania.barandroid.layout;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.veltania.barandroid.R;
import com.veltania.barandroid.adapter.TabUserAdapter;
import com.veltania.barandroid.common.MyHandler;
import com.veltania.barandroid.common.ToastUtil;
import com.veltania.barandroid.model.Client;
import com.veltania.barandroid.server.RequestClientInfoServer;

import org.ksoap2.serialization.SoapObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 客户(货主)下拉选择框
 * <p>Loads the client list from the server when it is built and shows it with a progress bar
 * until the reply comes. A pick is reported through ResponseData.ResponseClient(id, name), and
 * every dismiss calls ResponseData.SetChecked(). With isAll the list is the one that also holds
 * the server's "全部" (all clients) row.
 */
public class SpinnerPopupWindow extends PopupWindow {
    /**
     * Kept for the adapter and toasts that the handler creates after the constructor returns.
     */
    private Context context;
    private ResponseData responseData;
    private ListView listView;
    private ProgressBar progressBar;
    /**
     * Null until the first reply with what 0 sets it; item clicks read it.
     */
    private List<Client> clientList;

    /**
     * with and height become the popup size; responseData must not be null.
     */
    public SpinnerPopupWindow(Context context, int with, int height, boolean isAll, ResponseData responseData) {
        this.context = context;
        this.responseData = responseData;
        View view = View.inflate(context, R.layout.popuwindow_client_layout, null);
        listView = (ListView) view.findViewById(R.id.list_spinnerpopuwindow);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // clientList is the same list given to the adapter, so the clicked position
                // indexes it directly.
                Client client = clientList.get(position);
                // The pick is reported before dismiss(), so before SetChecked.
                SpinnerPopupWindow.this.responseData.ResponseClient(client.getCid(), client.getCname());
                dismiss();
            }
        });

        setContentView(view);
        setWidth(with);
        setHeight(height);
        // Focusable so that a tap outside or the back key closes it through dismiss().
        setFocusable(true);
        // Opaque white background behind the list.
        setBackgroundDrawable(new ColorDrawable(0xffffffff));
        setAnimationStyle(android.R.style.Animation_Translucent);

        RequestClientInfoServer server = new RequestClientInfoServer();
        if (isAll) {
            // Both requests take the same handler, so either list's reply is handled the same way.
            server.RequestAllClientInfo(context, handler, "0", "100");
        } else {
            server.RequestClientInfo(context, handler, "0", "100");
        }
    }

    /**
     * 0: List of SoapObject (cname, clientid); 3 and 21: the error text, or null for a network
     * failure.
     */
    private Handler handler = new MyHandler() {
        @Override
        public void Message(Message msg) {
            // The bar is hidden for any reply, including what codes not handled below.
            progressBar.setVisibility(View.GONE);
            switch (msg.what) {
                case 0:
                    // A null list yields an empty client list, since parseDatas returns an empty
                    // list for null.
                    clientList = parseDatas((List<SoapObject>) msg.obj);
                    listView.setAdapter(new TabUserAdapter(context, clientList));
                    break;
                case 3:
                case 21:
                    if (msg.obj != null) {
                        ToastUtil.toastCenter(context, msg.obj.toString());
                    } else {
                        ToastUtil.toastCenter(context, context.getString(R.string.checkTheNetworkConnection));
                    }
                    break;
            }
        }
    };

    // 解析客户名称和客户id，"null"视为空
    private List<Client> parseDatas(List<SoapObject> infoList) {
        List<Client> list = new ArrayList<Client>();
        if (infoList == null) {
            return list;
        }
        for (SoapObject soapObject : infoList) {
            Client client = new Client();
            // String.valueOf turns a null property value into "null", which then becomes an empty
            // string; for example, a null clientid gives cid "".
            String cname = String.valueOf(soapObject.getProperty("cname"));
            client.setCname("null".equals(cname) ? "" : cname);
            String clientid = String.valueOf(soapObject.getProperty("clientid"));
            client.setCid("null".equals(clientid) ? "" : clientid);
            list.add(client);
        }
        return list;
    }

    @Override
    public void dismiss() {
        // Runs on every close: after a pick, a tap outside or the back key.
        responseData.SetChecked();
        // SetChecked runs before the window closes.
        super.dismiss();
    }

    /**
     * ResponseClient gets the picked client's id and name; SetChecked runs on every dismiss.
     */
    public interface ResponseData {
        /**
         * Called from an item click before dismiss; the id or name may be an empty string when the
         * server sent null.
         */
        void ResponseClient(String clientid, String clientname);

        void SetChecked();
    }
}
