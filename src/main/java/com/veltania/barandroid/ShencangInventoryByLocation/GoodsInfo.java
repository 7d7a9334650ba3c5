/*
 * A persisted goods record for one stock line. It holds identifiers, client and goods names, unit
 * and amount, eight params, eight attrs, three dates, and an autovalue and expression pair for
 * each of the groups mfg, exp and ewd. Almost every string setter passes its argument through
 * Tools.removeNull before storing it. The exception is setDoneamount, which stores its argument as
 * given. The booleans addinfo and checked and the Integer carry are also stored directly. LiteOrm
 * annotations map the class to a database table with an auto-increment key. clone gives a
 * field-by-field copy that callers can change without touching the original's fields.
 */
package com.veltania.barandroid.ShencangInventoryByLocation;

import com.veltania.barandroid.common.Tools;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

import java.io.Serializable;

/**
 * LiteOrm uses this annotation to store instances in a table named GoodsInfo, one row per object.
 */
@Table("GoodsInfo")
public class GoodsInfo implements Serializable, Cloneable {
    /**
     * The database assigns this key when a row is inserted. Before that, a new object holds 0, the
     * default for a long.
     */
    @PrimaryKey(AssignType.AUTO_INCREMENT)
    private long id;

    private String cbarcode;
    private String outerid;
    private String stockinfoid;
    private String clientname;
    private String clientid;
    private String goodsname;
    private String goodsid;
    private String unit;
    private String amount;
    private String stockstatus;
    private String propname;
    private String param1;
    private String param2;
    private String param3;
    private String param4;
    private String param5;
    private String param6;
    private String param7;
    private String param8;
    /**
     * addinfo and checked default to false and are set directly, with no conversion.
     */
    private boolean addinfo;
    private boolean checked;
    private String doneamount;
    /**
     * carry is a boxed Integer, so it stays null until set. Unboxing it into an int while it is
     * null throws NullPointerException.
     */
    private Integer carry;
    /**
     * These two fields start with a capital letter, so their setters assign them without "this".
     * The parameter names differ only in case, so there is no shadowing.
     */
    private String Ismutligoods;
    private String Ismultiattr;

    public String getIsmutligoods() {
        return Ismutligoods;
    }

    public void setIsmutligoods(String ismutligoods) {
        Ismutligoods = Tools.removeNull(ismutligoods);
    }

    public String getIsmultiattr() {
        return Ismultiattr;
    }

    public void setIsmultiattr(String ismultiattr) {
        Ismultiattr = Tools.removeNull(ismultiattr);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getDoneamount() {
        return doneamount;
    }

    public void setDoneamount(String doneamount) {
        // Unlike the other string setters in this class, this stores the argument unchanged,
        // without Tools.removeNull. A null or any raw text given is kept as is.
        this.doneamount = doneamount;
    }

    /**
     * barcode is declared here, away from the other fields. It is separate from cbarcode: setting
     * one leaves the other untouched.
     */
    private String barcode;

    public void setBarcode(String barcode) {
        this.barcode = Tools.removeNull(barcode);
    }

    public String getBarcode() {
        return barcode;
    }

    public void setCbarcode(String cbarcode) {
        this.cbarcode = Tools.removeNull(cbarcode);
    }

    public String getCbarcode() {
        return cbarcode;
    }

    public void setStockinfoid(String stockinfoid) {
        this.stockinfoid = Tools.removeNull(stockinfoid);
    }

    public String getStockinfoid() {
        return stockinfoid;
    }

    public void setOuterid(String outerid) {
        this.outerid = Tools.removeNull(outerid);
    }

    public String getOuterid() {
        return outerid;
    }

    public void setClientname(String clientname) {
        this.clientname = Tools.removeNull(clientname);
    }

    public String getClientname() {
        return clientname;
    }

    public void setClientid(String clientid) {
        this.clientid = Tools.removeNull(clientid);
    }

    public String getClientid() {
        return clientid;
    }

    public void setGoodsname(String goodsname) {
        this.goodsname = Tools.removeNull(goodsname);
    }

    public String getGoodsname() {
        return goodsname;
    }

    public void setGoodsid(String goodsid) {
        this.goodsid = Tools.removeNull(goodsid);
    }

    public String getGoodsid() {
        return goodsid;
    }

    public void setUnit(String unit) {
        this.unit = Tools.removeNull(unit);
    }

    public String getUnit() {
        return unit;
    }

    public void setAmount(String amount) {
        // amount is kept as a String. Any numeric use has to parse it, and that fails on empty or
        // non-numeric text.
        this.amount = Tools.removeNull(amount);
    }

    public String getAmount() {
        return amount;
    }

    public void setStockstatus(String stockstatus) {
        this.stockstatus = Tools.removeNull(stockstatus);
    }

    public String getStockstatus() {
        return stockstatus;
    }

    public void setPropname(String propname) {
        this.propname = Tools.removeNull(propname);
    }

    public String getPropname() {
        return propname;
    }

    public void setParam1(String param1) {
        this.param1 = Tools.removeNull(param1);
    }

    public String getParam1() {
        return param1;
    }

    public void setParam2(String param2) {
        this.param2 = Tools.removeNull(param2);
    }

    public String getParam2() {
        return param2;
    }

    public void setParam3(String param3) {
        this.param3 = Tools.removeNull(param3);
    }

    public String getParam3() {
        return param3;
    }

    public void setParam4(String param4) {
        this.param4 = Tools.removeNull(param4);
    }

    public String getParam4() {
        return param4;
    }

    public void setParam5(String param5) {
        this.param5 = Tools.removeNull(param5);
    }

    public String getParam5() {
        return param5;
    }

    public void setParam6(String param6) {
        this.param6 = Tools.removeNull(param6);
    }

    public String getParam6() {
        return param6;
    }

    public void setParam7(String param7) {
        this.param7 = Tools.removeNull(param7);
    }

    public String getParam7() {
        return param7;
    }

    public void setParam8(String param8) {
        this.param8 = Tools.removeNull(param8);
    }

    public String getParam8() {
        return param8;
    }

    public boolean isAddinfo() {
        return addinfo;
    }

    public void setAddinfo(boolean addinfo) {
        this.addinfo = addinfo;
    }

    public Integer getCarry() {
        return carry;
    }

    public void setCarry(Integer carry) {
        this.carry = carry;
    }

    /**
     * The attr slots, like the params above, are independent fields, each filtered by its own
     * setter.
     */
    private String attr1;
    private String attr2;
    private String attr3;
    private String attr4;
    private String attr5;
    private String attr6;
    private String attr7;
    private String attr8;
    private String produceddate;
    private String expirationdate;
    private String indate;
    /**
     * Each of the groups mfg, exp and ewd has an autovalue and an expression. The class stores
     * both side by side and never computes one from the other.
     */
    private String mfgautovalue;
    private String mfgexpression;

    private String expautovalue;
    private String expexpression;
    private String ewdautovalue;
    private String ewdexpression;

    public String getAttr1() {
        return attr1;
    }

    public void setAttr1(String attr1) {
        this.attr1 = Tools.removeNull(attr1);
    }

    public String getAttr2() {
        return attr2;
    }

    public void setAttr2(String attr2) {
        this.attr2 = Tools.removeNull(attr2);
    }

    public String getAttr3() {
        return attr3;
    }

    public void setAttr3(String attr3) {
        this.attr3 = Tools.removeNull(attr3);
    }

    public String getAttr4() {
        return attr4;
    }

    public void setAttr4(String attr4) {
        this.attr4 = Tools.removeNull(attr4);
    }

    public String getAttr5() {
        return attr5;
    }

    public void setAttr5(String attr5) {
        this.attr5 = Tools.removeNull(attr5);
    }

    public String getAttr6() {
        return attr6;
    }

    public void setAttr6(String attr6) {
        this.attr6 = Tools.removeNull(attr6);
    }

    public String getAttr7() {
        return attr7;
    }

    public void setAttr7(String attr7) {
        this.attr7 = Tools.removeNull(attr7);
    }

    public String getAttr8() {
        return attr8;
    }

    public void setAttr8(String attr8) {
        this.attr8 = Tools.removeNull(attr8);
    }

    public String getProduceddate() {
        return produceddate;
    }

    public void setProduceddate(String produceddate) {
        this.produceddate = Tools.removeNull(produceddate);
    }

    public String getExpirationdate() {
        return expirationdate;
    }

    public void setExpirationdate(String expirationdate) {
        this.expirationdate = Tools.removeNull(expirationdate);
    }

    public String getIndate() {
        return indate;
    }

    public void setIndate(String indate) {
        this.indate = Tools.removeNull(indate);
    }

    public String getMfgautovalue() {
        return mfgautovalue;
    }

    public void setMfgautovalue(String mfgautovalue) {
        this.mfgautovalue = Tools.removeNull(mfgautovalue);
    }

    public String getMfgexpression() {
        return mfgexpression;
    }

    public void setMfgexpression(String mfgexpression) {
        this.mfgexpression = Tools.removeNull(mfgexpression);
    }

    public String getExpautovalue() {
        return expautovalue;
    }

    public void setExpautovalue(String expautovalue) {
        this.expautovalue = Tools.removeNull(expautovalue);
    }

    public String getExpexpression() {
        return expexpression;
    }

    public void setExpexpression(String expexpression) {
        this.expexpression = Tools.removeNull(expexpression);
    }

    public String getEwdautovalue() {
        return ewdautovalue;
    }

    public void setEwdautovalue(String ewdautovalue) {
        this.ewdautovalue = Tools.removeNull(ewdautovalue);
    }

    public String getEwdexpression() {
        return ewdexpression;
    }

    public void setEwdexpression(String ewdexpression) {
        this.ewdexpression = Tools.removeNull(ewdexpression);
    }

    @Override
    public GoodsInfo clone() {
        GoodsInfo goodsInfo = null;
        try {
            // Object.clone copies every field, including id, so the copy carries the same primary
            // key value as the source. Strings and the Integer are shared between the two objects,
            // but they are immutable, so a setter on one copy only rebinds that copy's field.
            goodsInfo = (GoodsInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so super.clone does not throw here. If it ever did,
            // the stack trace would be printed and null returned.
            e.printStackTrace();
        }
        // Callers get either the full copy or null, never a partly filled object.
        return goodsInfo;
    }
}
