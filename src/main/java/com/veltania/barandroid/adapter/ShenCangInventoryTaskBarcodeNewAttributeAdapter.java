/*
 * Backs a list of Attribute rows, each showing a status label, up to eight parameter/value pairs
 * and three optional dates, with every part hidden when it has nothing to show. Each row's submit
 * button can add a new Taskdetail for that attribute set. It does so only when the first entry of
 * the selected detail list allows multiple attributes and no entry already has the same sixteen
 * parameter/value strings. The new entry is appended to both detail lists passed to the
 * constructor, changing the caller's lists in place. The code then opens
 * ShenCangInventoryTaskBarcodeDetailActivity with those lists and the pass-through task values, so
 * the context given to the constructor must be an Activity.
 */
package com.veltania.barandroid.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltania.barandroid.R;
import com.veltania.barandroid.common.RedirectUtil;
import com.veltania.barandroid.common.ToastUtil;
import com.veltania.barandroid.model.Attribute;
import com.veltania.barandroid.model.Taskdetail;
import com.veltania.barandroid.shencangInventory.ShenCangInventoryTaskBarcodeDetailActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShenCangInventoryTaskBarcodeNewAttributeAdapter extends BaseAdapter{
    /**
     * Row data source; its size is the row count, and both getView and the click handler index it
     * by position.
     */
    private List<Attribute> attributeList;
    /**
     * Existing details for the current selection: its first element supplies the multi-attribute
     * flag and the fields copied into a new entry, every element is checked for duplicates, and
     * the new entry is appended here.
     */
    private List<Taskdetail> selectTaskdetailList;
    /**
     * Wider detail list: every element is deselected on submit and the new entry is appended,
     * replacing the entry matching cbarcode first when flag is "newGoods".
     */
    private List<Taskdetail> taskdetailList;
    private LayoutInflater minflater;
    private Context context;
    /**
     * Shared, overwritten by every getView call and by every click, so it only ever holds the most
     * recently bound or clicked row's attribute.
     */
    private Attribute attribute;
    private String taskName;
    private String taskid;
    /**
     * Barcode used to find the entry to replace in "newGoods" mode; it is also forwarded to the
     * next screen.
     */
    private String cbarcode;
    /**
     * Not read here except to forward it to the next screen under the "selectTaskdetail" key, as
     * taskName and taskid are.
     */
    private Taskdetail selectTaskdetail;
    private String barcodeString;
    /**
     * Only the exact value "newGoods" changes behaviour, making submit replace an existing
     * taskdetailList entry rather than just append.
     */
    private String flag;

    public ShenCangInventoryTaskBarcodeNewAttributeAdapter(Context ctx, List<Attribute> attributeList, List<Taskdetail> selectTaskdetailList,
                                                           List<Taskdetail> taskdetailList, String taskName, String taskid,String cbarcode,Taskdetail selectTaskdetail,
                                                           String barcodeString,String flag) {
        this.context = ctx;
        this.attributeList = attributeList;
        this.selectTaskdetailList = selectTaskdetailList;
        // The inflater is built from the same context, which the click handler later casts to
        // Activity.
        minflater = LayoutInflater.from(ctx);
        this.taskdetailList =taskdetailList;
        this.taskName = taskName;
        this.taskid = taskid;
        this.cbarcode = cbarcode;
        this.selectTaskdetail = selectTaskdetail;
        this.barcodeString = barcodeString;
        this.flag = flag;
    }

    @Override
    public int getCount() {
        return attributeList.size();
    }

    @Override
    public Object getItem(int position) {
        return attributeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Rows have no stable ids, so the position itself serves as the id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled view is reused as is, so every visibility below is set in both branches;
        // otherwise a row could keep sections shown or hidden from the attribute it showed before.
        if (convertView == null) {
            // Inflated without a parent, so the layout's root layout parameters are not applied
            // from the list.
            view = minflater.inflate(R.layout.activity_inventory_task_new_attribute_shencang, null);

        }

        // Stored in the shared field rather than a local, so the click listener must re-read its
        // own position instead of relying on this value.
        attribute = attributeList.get(position);

        LinearLayout content = (LinearLayout) view.findViewById(R.id.content);
        Button submit = (Button) view.findViewById(R.id.submit);
        TextView status = (TextView) view.findViewById(R.id.status);
        LinearLayout layout =  (LinearLayout) view.findViewById(R.id.layoutStatus);
        LinearLayout layoutAttribute1 = (LinearLayout) view.findViewById(R.id.layoutAttribute1);
        LinearLayout layoutAttribute2 = (LinearLayout) view.findViewById(R.id.layoutAttribute2);
        LinearLayout layoutAttribute3 = (LinearLayout) view.findViewById(R.id.layoutAttribute3);
        LinearLayout layoutAttribute4 = (LinearLayout) view.findViewById(R.id.layoutAttribute4);
        LinearLayout layoutAttribute5 = (LinearLayout) view.findViewById(R.id.layoutAttribute5);
        LinearLayout layoutAttribute6 = (LinearLayout) view.findViewById(R.id.layoutAttribute6);
        LinearLayout layoutAttribute7 = (LinearLayout) view.findViewById(R.id.layoutAttribute7);
        LinearLayout layoutAttribute8 = (LinearLayout) view.findViewById(R.id.layoutAttribute8);
        LinearLayout layoutProduceddate = (LinearLayout) view.findViewById(R.id.layoutProduceddate);
        LinearLayout layoutExpirationdate = (LinearLayout) view.findViewById(R.id.layoutExpirationdate);
        LinearLayout layoutIndate = (LinearLayout) view.findViewById(R.id.layoutIndate);
        TextView parameter1 = (TextView) view.findViewById(R.id.parameter1);
        TextView parameter2 = (TextView) view.findViewById(R.id.parameter2);
        TextView parameter3 = (TextView) view.findViewById(R.id.parameter3);
        TextView parameter4 = (TextView) view.findViewById(R.id.parameter4);
        TextView parameter5 = (TextView) view.findViewById(R.id.parameter5);
        TextView parameter6 = (TextView) view.findViewById(R.id.parameter6);
        TextView parameter7 = (TextView) view.findViewById(R.id.parameter7);
        TextView parameter8 = (TextView) view.findViewById(R.id.parameter8);
        TextView attribute1 = (TextView) view.findViewById(R.id.attribute1);
        TextView attribute2 = (TextView) view.findViewById(R.id.attribute2);
        TextView attribute3 = (TextView) view.findViewById(R.id.attribute3);
        TextView attribute4 = (TextView) view.findViewById(R.id.attribute4);
        TextView attribute5 = (TextView) view.findViewById(R.id.attribute5);
        TextView attribute6 = (TextView) view.findViewById(R.id.attribute6);
        TextView attribute7 = (TextView) view.findViewById(R.id.attribute7);
        TextView attribute8 = (TextView) view.findViewById(R.id.attribute8);
        TextView produceddate = (TextView) view.findViewById(R.id.produceddate);
        TextView expirationdate = (TextView) view.findViewById(R.id.expirationdate);
        TextView indate = (TextView) view.findViewById(R.id.indate);

        // Reset to visible first because a recycled view may have had the status hidden by an
        // earlier row.
        status.setVisibility(View.VISIBLE);
        // Known status codes map to localized strings; any other non-empty code is shown raw, and
        // an empty or null status hides the label entirely.
        if("ZC".equals(attribute.getStatus())){
            status.setText(context.getString(R.string.text_normal));
        }else if("CC".equals(attribute.getStatus())){
            status.setText(context.getString(R.string.text_imperfect));
        }else if("PS".equals(attribute.getStatus())){
            status.setText(context.getString(R.string.text_damaged));
        }else if("DJ".equals(attribute.getStatus())){
            status.setText(context.getString(R.string.text_freeze));
        }else if("ZJ".equals(attribute.getStatus())){
            status.setText(context.getString(R.string.text_zj));
        }else if("TH".equals(attribute.getStatus())){
            status.setText(context.getString(R.string.text_th));
        }else {
            if("".equals(attribute.getStatus()) || attribute.getStatus() == null){
                status.setVisibility(View.GONE);
            }else {
                status.setText(attribute.getStatus());
            }
        }

        // TextUtils.isEmpty treats both null and "" as empty, so an attribute value hides its
        // section, label included, even when its parameter name is set.
        if(TextUtils.isEmpty(attribute.getAttribute1())){
            layoutAttribute1.setVisibility(View.GONE);
        } else {
            layoutAttribute1.setVisibility(View.VISIBLE);
            // The label is the parameter name followed by a full-width colon; a null parameter
            // name would show as the text "null" before it.
            parameter1.setText(attribute.getParam1()+ "：");
            attribute1.setText(attribute.getAttribute1());
        }

        if(TextUtils.isEmpty(attribute.getAttribute2())){
            layoutAttribute2.setVisibility(View.GONE);
        } else {
            layoutAttribute2.setVisibility(View.VISIBLE);
            parameter2.setText(attribute.getParam2()+ "：");
            attribute2.setText(attribute.getAttribute2());
        }

        if(TextUtils.isEmpty(attribute.getAttribute3())){
            layoutAttribute3.setVisibility(View.GONE);
        } else {
            layoutAttribute3.setVisibility(View.VISIBLE);
            parameter3.setText(attribute.getParam3()+ "：");
            attribute3.setText(attribute.getAttribute3());
        }

        if(TextUtils.isEmpty(attribute.getAttribute4())){
            layoutAttribute4.setVisibility(View.GONE);
        } else {
            layoutAttribute4.setVisibility(View.VISIBLE);
            parameter4.setText(attribute.getParam4()+ "：");
            attribute4.setText(attribute.getAttribute4());
        }

        if(TextUtils.isEmpty(attribute.getAttribute5())){
            layoutAttribute5.setVisibility(View.GONE);
        } else {
            layoutAttribute5.setVisibility(View.VISIBLE);
            parameter5.setText(attribute.getParam5()+ "：");
            attribute5.setText(attribute.getAttribute5());
        }

        if(TextUtils.isEmpty(attribute.getAttribute6())){
            layoutAttribute6.setVisibility(View.GONE);
        } else {
            layoutAttribute6.setVisibility(View.VISIBLE);
            parameter6.setText(attribute.getParam6()+ "：");
            attribute6.setText(attribute.getAttribute6());
        }

        if(TextUtils.isEmpty(attribute.getAttribute7())){
            layoutAttribute7.setVisibility(View.GONE);
        } else {
            layoutAttribute7.setVisibility(View.VISIBLE);
            parameter7.setText(attribute.getParam7()+ "：");
            attribute7.setText(attribute.getAttribute7());
        }

        if(TextUtils.isEmpty(attribute.getAttribute8())){
            layoutAttribute8.setVisibility(View.GONE);
        } else {
            layoutAttribute8.setVisibility(View.VISIBLE);
            parameter8.setText(attribute.getParam8()+ "：");
            attribute8.setText(attribute.getAttribute8());
        }

        // Each date section is shown only when its flag string is exactly "true"; null, "false" or
        // any other text hides it, whatever the date value is.
        if(!"true".equals(attribute.getMfgautovalueCommon())){
            layoutProduceddate.setVisibility(View.GONE);
        }else {
            layoutProduceddate.setVisibility(View.VISIBLE);
            produceddate.setText(attribute.getProduceddate());
        }

        if(!"true".equals(attribute.getExpautovalueCommon())){
            layoutExpirationdate.setVisibility(View.GONE);
        }else {
            layoutExpirationdate.setVisibility(View.VISIBLE);
            expirationdate.setText(attribute.getExpirationdate());
        }

        if(!"true".equals(attribute.getEwdautovalueCommon())){
            layoutIndate.setVisibility(View.GONE);
        }else {
            layoutIndate.setVisibility(View.VISIBLE);
            indate.setText(attribute.getIndate());
        }

        // The whole content block is hidden only when all twelve parts are hidden; for example, a
        // row with no status, no attribute values and all three date flags not "true" collapses to
        // just its submit button.
        if(status.getVisibility() == View.GONE && layoutAttribute1.getVisibility() == View.GONE &&
                layoutAttribute2.getVisibility() == View.GONE && layoutAttribute3.getVisibility() == View.GONE &&
                layoutAttribute4.getVisibility() == View.GONE && layoutAttribute5.getVisibility() == View.GONE &&
                layoutAttribute6.getVisibility() == View.GONE && layoutAttribute7.getVisibility() == View.GONE &&
                layoutAttribute8.getVisibility() == View.GONE && layoutProduceddate.getVisibility() == View.GONE &&
                layoutExpirationdate.getVisibility() == View.GONE && layoutIndate.getVisibility() == View.GONE){
            content.setVisibility(View.GONE);
        } else {
            content.setVisibility(View.VISIBLE);
        }

        // A fresh listener is attached on every bind, replacing the one a recycled view carried,
        // so each button acts on the position captured here.
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // use the attribute of the clicked row, not the last one bound
                attribute = attributeList.get(position);
                // With a null or empty selection list the click does nothing and shows no message.
                if(selectTaskdetailList != null && !selectTaskdetailList.isEmpty()){
                    // Only the first entry's flag decides whether another attribute set may be
                    // added; the other entries' flags are not checked.
                    if("true".equals(selectTaskdetailList.get(0).getIsMultiAttr())){
                        // Duplicate check: an entry matches only if all eight parameter names and
                        // all eight values equal this attribute's. TextUtils.equals treats two
                        // nulls as equal but null and "" as different, so {param1 "batch", attr1
                        // "A", rest null} matches the same attribute and stops with a toast, while
                        // an entry holding "" where the attribute holds null does not match.
                        for(int i=0; i < selectTaskdetailList.size(); i++){
                            Taskdetail task = selectTaskdetailList.get(i);
                            if(TextUtils.equals(task.getParam1(), attribute.getParam1()) && TextUtils.equals(task.getAttr1(), attribute.getAttribute1())
                                    && TextUtils.equals(task.getParam2(), attribute.getParam2()) && TextUtils.equals(task.getAttr2(), attribute.getAttribute2())
                                    && TextUtils.equals(task.getParam3(), attribute.getParam3()) && TextUtils.equals(task.getAttr3(), attribute.getAttribute3())
                                    && TextUtils.equals(task.getParam4(), attribute.getParam4()) && TextUtils.equals(task.getAttr4(), attribute.getAttribute4())
                                    && TextUtils.equals(task.getParam5(), attribute.getParam5()) && TextUtils.equals(task.getAttr5(), attribute.getAttribute5())
                                    && TextUtils.equals(task.getParam6(), attribute.getParam6()) && TextUtils.equals(task.getAttr6(), attribute.getAttribute6())
                                    && TextUtils.equals(task.getParam7(), attribute.getParam7()) && TextUtils.equals(task.getAttr7(), attribute.getAttribute7())
                                    && TextUtils.equals(task.getParam8(), attribute.getParam8()) && TextUtils.equals(task.getAttr8(), attribute.getAttribute8())){
                                // Tells the user this location already has the same status
                                // attributes and no addition is needed.
                                ToastUtil.toastCenter(context,"该库位已有相同状态属性，无需新增！");
                                return;
                            }
                        }

                        // Everything in both lists is deselected so the new entry, created
                        // selected, is the only selected one afterwards.
                        for(int i=0; i<selectTaskdetailList.size(); i++){
                            Taskdetail taskdetail = selectTaskdetailList.get(i);
                            taskdetail.setSelect(false);
                        }
                        for(int i=0;i<taskdetailList.size();i++){
                            Taskdetail taskdetail = taskdetailList.get(i);
                            taskdetail.setSelect(false);
                        }
                        // Goods, task and location fields come from the first selected entry,
                        // while the attribute and date fields come from the clicked attribute.
                        Taskdetail detail = selectTaskdetailList.get(0);
                        Taskdetail newTaskdetail = new Taskdetail();
                        newTaskdetail.setSelect(true);
                        newTaskdetail.setTaskid(detail.getTaskid());
                        newTaskdetail.setTaskname(detail.getTaskname());
                        newTaskdetail.setIsMutliGoods(detail.getIsMutliGoods());
                        newTaskdetail.setIsMultiAttr(detail.getIsMultiAttr());
                        newTaskdetail.setTaskdid(detail.getTaskdid());
                        newTaskdetail.setGoodsid(detail.getGoodsid());
                        newTaskdetail.setOuterid(detail.getOuterid());
                        newTaskdetail.setCbarcode(detail.getCbarcode());
                        newTaskdetail.setPropname(detail.getPropname());
                        newTaskdetail.setGoodsname(detail.getGoodsname());
                        newTaskdetail.setClientname(detail.getClientname());
                        newTaskdetail.setWhitemid(detail.getWhitemid());
                        newTaskdetail.setBarcode(detail.getBarcode());
                        // The new entry starts with zero expected and zero counted quantity, and
                        // setIspdadd("1") marks it as added from this screen rather than loaded
                        // with the task.
                        newTaskdetail.setAmount("0");
                        newTaskdetail.setUnit(detail.getUnit());
                        newTaskdetail.setStockstatus(detail.getStockstatus());
                        newTaskdetail.setDoneamount("0");
                        newTaskdetail.setIspdadd("1");
                        newTaskdetail.setDifference(detail.getDifference());
                        newTaskdetail.setStockinfoid(detail.getStockinfoid());
                        newTaskdetail.setClientid(detail.getClientid());
                        newTaskdetail.setAttr1(attribute.getAttribute1());
                        newTaskdetail.setAttr2(attribute.getAttribute2());
                        newTaskdetail.setAttr3(attribute.getAttribute3());
                        newTaskdetail.setAttr4(attribute.getAttribute4());
                        newTaskdetail.setAttr5(attribute.getAttribute5());
                        newTaskdetail.setAttr6(attribute.getAttribute6());
                        newTaskdetail.setAttr7(attribute.getAttribute7());
                        newTaskdetail.setAttr8(attribute.getAttribute8());
                        newTaskdetail.setParam1(attribute.getParam1());
                        newTaskdetail.setParam2(attribute.getParam2());
                        newTaskdetail.setParam3(attribute.getParam3());
                        newTaskdetail.setParam4(attribute.getParam4());
                        newTaskdetail.setParam5(attribute.getParam5());
                        newTaskdetail.setParam6(attribute.getParam6());
                        newTaskdetail.setParam7(attribute.getParam7());
                        newTaskdetail.setParam8(attribute.getParam8());
                        // The autovalue fields receive the same attribute values as attr1 to
                        // attr8, so both sets start out equal.
                        newTaskdetail.setAutovalue1(attribute.getAttribute1());
                        newTaskdetail.setAutovalue2(attribute.getAttribute2());
                        newTaskdetail.setAutovalue3(attribute.getAttribute3());
                        newTaskdetail.setAutovalue4(attribute.getAttribute4());
                        newTaskdetail.setAutovalue5(attribute.getAttribute5());
                        newTaskdetail.setAutovalue6(attribute.getAttribute6());
                        newTaskdetail.setAutovalue7(attribute.getAttribute7());
                        newTaskdetail.setAutovalue8(attribute.getAttribute8());
                        newTaskdetail.setProduceddate(attribute.getProduceddate());
                        // The date value fields hold the "true"/other flag strings from the
                        // attribute, next to the date text itself.
                        newTaskdetail.setProduceddateValue(attribute.getMfgautovalueCommon());
                        newTaskdetail.setExpirationdate(attribute.getExpirationdate());
                        newTaskdetail.setExpirationdateValue(attribute.getExpautovalueCommon());
                        newTaskdetail.setIndate(attribute.getIndate());
                        newTaskdetail.setIndateValue(attribute.getEwdautovalueCommon());

                        // The same Taskdetail instance is placed in both lists, so later changes
                        // through either list affect both.
                        selectTaskdetailList.add(newTaskdetail);
                        if("newGoods".equals(flag)){
                            // Removes at most one entry, the first whose barcode equals cbarcode;
                            // breaking right after remove keeps the loop from running with shifted
                            // indices.
                            for(int i=0;i<taskdetailList.size();i++){
                                Taskdetail taskdetail = taskdetailList.get(i);
                                if(taskdetail.getCbarcode().equals(cbarcode)){
                                    taskdetailList.remove(i);
                                    break;
                                }
                            }
                            // In both branches the new entry ends up at the end of taskdetailList;
                            // the branches differ only in whether a matching entry was removed
                            // first.
                            taskdetailList.add(newTaskdetail);
                        }else{
                            taskdetailList.add(newTaskdetail);
                        }

                        // Confirms the attribute was added, then packs the lists and pass-through
                        // values under fixed keys for the detail activity.
                        ToastUtil.toastCenter(context,"新增属性成功");
                        Map<String, Object> datas = new HashMap<String, Object>();
                        datas.put("selectTaskdetailList", selectTaskdetailList);
                        datas.put("taskdetailList", taskdetailList);
                        datas.put("taskName", taskName);
                        datas.put("taskid", taskid);
                        datas.put("cbarcode",cbarcode);
                        datas.put("selectTaskdetail",selectTaskdetail);
                        // Casts the constructor's context to Activity, which throws
                        // ClassCastException if the adapter was built from a non-Activity context.
                        RedirectUtil.redirect((Activity) context, ShenCangInventoryTaskBarcodeDetailActivity.class, datas,true);

                    }else {
                        // Shown when the first selected entry does not allow multiple attributes:
                        // the location may not mix goods with different attributes.
                        ToastUtil.toastCenter(context,"该库位不允许混放不同属性的商品");
                    }
                }
            }
        });

        // The same view is returned whether it was inflated or recycled, after all sections and
        // the listener have been rebound for this position.
        return view;
    }

}
