/*
 * Holds one detail record as a flat data object: mostly string fields, three boolean flags and one
 * Integer, each reached through its own getter and setter. Most setters pass the incoming value
 * through FilterNull.doFilterNull and store the result, so a getter returns the filtered value
 * rather than the exact argument. setMiniUnitName, setIsNewGoods, setCarry and the three boolean
 * setters store their argument unchanged. No field is derived from another and no setter touches a
 * second field, so setters can be called in any order and any subset may be left unset.
 */
package com.veltania.barandroid.model;

import com.veltania.barandroid.common.FilterNull;

import java.io.Serializable;

/**
 * Every field starts at its Java default and keeps it until its setter runs: null for the strings
 * and for carry, false for the three flags. A fresh or partly filled instance can therefore return
 * null from most getters. No field is transient, so serialization writes all of them together.
 */
public class InstockDetail implements Serializable{

    public String getMiniUnitName() {
        return miniUnitName;
    }

    /**
     * Unlike most setters here, this one stores the argument without FilterNull. A null argument
     * leaves the field null, and getMiniUnitName then returns null.
     */
    public void setMiniUnitName(String miniUnitName) {
        this.miniUnitName = miniUnitName;
    }

    private String miniUnitName;
    /**
     * instockid and instockdetailid are plain filtered strings that nothing requires to be set or
     * distinct. equals and hashCode are not overridden, so two instances with identical fields
     * still compare unequal.
     */
    private String instockid;

    private String instockdetailid;
    private String goodsid;

    private String gname;
    /**
     * Quantities such as amount, planamount and waitamount are held as strings that this class
     * never parses, compares or sums. Any arithmetic must parse them first and handle text that is
     * not a number.
     */
    private String amount;

    private String planamount;
    private String waitamount;
    /**
     * param1 to param8 are eight parallel slots with identical filtered setters. The class reads
     * none of them itself and does not check which ones are filled.
     */
    private String param1;
    private String param2;
    private String param3;
    private String param4;
    private String param5;
    private String param6;
    private String param7;
    private String param8;

    private String stockstatus;

    private String cbarcode;
    private String inserial;
    private String pres;
    private String plantxj;
    private String waittxj;
    private String clientid;
    private String yxcs;
    private String seriallist;
    private String instockrule;
    private String rulename;
    private String industryattr1;
    private String industryattr2;
    private String industryattr3;
    private String attrbutenum;
    private String containerno;
    private String outerid;
    private String toitem;
    private String whitem;
    private String recomedwhitem;
    /**
     * produceddate, expirationdate and indate are plain strings with no date parsing or format
     * check. Each one pairs by name with an _s string and a T flag declared below, but setting one
     * member of a trio leaves the other two unchanged.
     */
    private String produceddate;
    private String expirationdate;
    private String indate;


    /**
     * The _s fields are filtered in the same way as the raw date fields. No setter writes both a
     * raw field and its _s counterpart, so callers must keep them consistent themselves.
     */
    private String produceddate_s;
    private String expirationdate_s;
    private String indate_s;

    /**
     * These flags are primitive booleans, so they read false until set and can never be null.
     */
    private boolean produceddateT;
    private boolean expirationdateT;
    private boolean indateT;


    private String conditionValue;

    /**
     * Attribute1 to Attribute8 begin with a capital letter, so the lowercase setter parameters do
     * not shadow them and the setters assign without a this prefix. They are separate from param1
     * to param8 and from industryattr1 to industryattr3, and no setter copies values between these
     * groups.
     */
    private String Attribute1;

    private String Attribute2;

    private String Attribute3;

    private String Attribute4;

    private String Attribute5;

    private String Attribute6;

    private String Attribute7;

    private String Attribute8;

    private String isNewGoods;

    /**
     * carry is a boxed Integer that stays null until setCarry runs. Unboxing getCarry() into an
     * int while it is null throws NullPointerException.
     */
    private Integer carry;


    public String getProduceddate() {
        return produceddate;
    }

    /**
     * The value stored here, and later returned by getProduceddate, is whatever
     * FilterNull.doFilterNull returns for the argument, which is not necessarily the argument
     * itself.
     */
    public void setProduceddate(String produceddate) {
        this.produceddate = FilterNull.doFilterNull(produceddate);
    }

    public String getExpirationdate() {
        return expirationdate;
    }

    public void setExpirationdate(String expirationdate) {
        this.expirationdate = FilterNull.doFilterNull(expirationdate);
    }

    public String getIndate() {
        return indate;
    }

    public void setIndate(String indate) {
        this.indate = FilterNull.doFilterNull(indate);
    }

    public boolean isProduceddateT() {
        return produceddateT;
    }

    /**
     * Stores the flag as given and does not touch produceddate or produceddate_s.
     */
    public void setProduceddateT(boolean produceddateT) {
        this.produceddateT = produceddateT;
    }

    public boolean isExpirationdateT() {
        return expirationdateT;
    }

    public void setExpirationdateT(boolean expirationdateT) {
        this.expirationdateT = expirationdateT;
    }

    public boolean isIndateT() {
        return indateT;
    }

    public void setIndateT(boolean indateT) {
        this.indateT = indateT;
    }

    public String getProduceddate_s() {
        return produceddate_s;
    }

    public void setProduceddate_s(String produceddate_s) {
        this.produceddate_s = FilterNull.doFilterNull(produceddate_s);
    }

    public String getExpirationdate_s() {
        return expirationdate_s;
    }

    public void setExpirationdate_s(String expirationdate_s) {
        this.expirationdate_s = FilterNull.doFilterNull(expirationdate_s);
    }

    public String getIndate_s() {
        return indate_s;
    }

    public void setIndate_s(String indate_s) {
        this.indate_s = FilterNull.doFilterNull(indate_s);
    }

    public String getWhitem() {
        return whitem;
    }

    public void setWhitem(String whitem) {
        this.whitem = FilterNull.doFilterNull(whitem);
    }

    public String getRecomedwhitem() {
        return recomedwhitem;
    }

    public void setRecomedwhitem(String recomedwhitem) {
        this.recomedwhitem = FilterNull.doFilterNull(recomedwhitem);
    }

    public String getRulename() {
        return rulename;
    }

    public void setRulename(String rulename) {
        this.rulename = FilterNull.doFilterNull(rulename);
    }

    public String getIndustryattr1() {
        return industryattr1;
    }

    public void setIndustryattr1(String industryattr1) {
        this.industryattr1 = FilterNull.doFilterNull(industryattr1);
    }

    public String getIndustryattr2() {
        return industryattr2;
    }

    public void setIndustryattr2(String industryattr2) {
        this.industryattr2 = FilterNull.doFilterNull(industryattr2);
    }

    public String getIndustryattr3() {
        return industryattr3;
    }

    public void setIndustryattr3(String industryattr3) {
        this.industryattr3 = FilterNull.doFilterNull(industryattr3);
    }

    public String getAttrbutenum() {
        return attrbutenum;
    }

    public void setAttrbutenum(String attrbutenum) {
        this.attrbutenum = FilterNull.doFilterNull(attrbutenum) ;
    }

    public String getAmount() {
        return amount;
    }

    /**
     * Stored after filtering only, with no range or sign check. Zero, negative or non-numeric text
     * reaches the field just as any other string would.
     */
    public void setAmount(String amount) {
        this.amount = FilterNull.doFilterNull(amount);
    }

    public String getContainerno() {
        return containerno;
    }

    public void setContainerno(String containerno) {
        this.containerno = FilterNull.doFilterNull(containerno);
    }

    public String getToitem() {
        return toitem;
    }

    public void setToitem(String toitem) {
        this.toitem = FilterNull.doFilterNull(toitem);
    }

    public String getYxcs() {
        return yxcs;
    }

    public void setYxcs(String yxcs) {
        this.yxcs = FilterNull.doFilterNull(yxcs);
    }

    public String getSeriallist() {
        return seriallist;
    }

    public void setSeriallist(String seriallist) {
        this.seriallist = FilterNull.doFilterNull(seriallist);
    }

    public String getInstockrule() {
        return instockrule;
    }

    public void setInstockrule(String instockrule) {
        this.instockrule = FilterNull.doFilterNull(instockrule);
    }

    public String getPlantxj() {
        return plantxj;
    }

    public void setPlantxj(String plantxj) {
        this.plantxj = FilterNull.doFilterNull(plantxj);
    }

    public String getOuterid() {
        return outerid;
    }

    public void setOuterid(String outerid) {
        this.outerid = FilterNull.doFilterNull(outerid);
    }

    public String getPres() {
        return pres;
    }

    public void setPres(String pres) {
        this.pres = FilterNull.doFilterNull(pres);
    }

    public String getCbarcode() {
        return cbarcode;
    }

    public void setCbarcode(String cbarcode) {
        this.cbarcode = FilterNull.doFilterNull(cbarcode);
    }


    public String getPlanamount() {
        return planamount;
    }

    public void setPlanamount(String planamount) {
        this.planamount = FilterNull.doFilterNull(planamount);
    }

    public String getWaitamount() {
        return waitamount;
    }

    public void setWaitamount(String waitamount) {
        this.waitamount = FilterNull.doFilterNull(waitamount);
    }

    public String getWaittxj() {
        return waittxj;
    }

    public void setWaittxj(String waittxj) {
        this.waittxj = FilterNull.doFilterNull(waittxj);
    }



    public String getParam1() {
        return param1;
    }

    public void setParam1(String param1) {
        this.param1 = FilterNull.doFilterNull(param1);
    }

    public String getParam2() {
        return param2;
    }

    public void setParam2(String param2) {
        this.param2 = FilterNull.doFilterNull(param2);
    }

    public String getParam3() {
        return param3;
    }

    public void setParam3(String param3) {
        this.param3 = FilterNull.doFilterNull(param3);
    }

    public String getParam4() {
        return param4;
    }

    public void setParam4(String param4) {
        this.param4 = FilterNull.doFilterNull(param4);
    }

    public String getParam5() {
        return param5;
    }

    public void setParam5(String param5) {
        this.param5 = FilterNull.doFilterNull(param5);
    }

    public String getParam6() {
        return param6;
    }

    public void setParam6(String param6) {
        this.param6 = FilterNull.doFilterNull(param6);
    }

    public String getParam7() {
        return param7;
    }

    public void setParam7(String param7) {
        this.param7 = FilterNull.doFilterNull(param7);
    }

    public String getParam8() {
        return param8;
    }

    public void setParam8(String param8) {
        this.param8 = FilterNull.doFilterNull(param8);
    }

    public String getGname() {
        return gname;
    }

    public void setGname(String gname) {
        this.gname = FilterNull.doFilterNull(gname);
    }

    public String getGoodsid() {
        return goodsid;
    }

    public void setGoodsid(String goodsid) {
        this.goodsid = FilterNull.doFilterNull(goodsid);
    }

    public String getStockstatus() {
        return stockstatus;
    }

    public void setStockstatus(String stockstatus) {
        this.stockstatus = FilterNull.doFilterNull(stockstatus);
    }

    public String getInserial() {
        return inserial;
    }

    public void setInserial(String inserial) {
        this.inserial = FilterNull.doFilterNull(inserial);
    }

    public String getInstockid() {
        return instockid;
    }

    public void setInstockid(String instockid) {
        this.instockid = FilterNull.doFilterNull(instockid);
    }

    public String getInstockdetailid() {
        return instockdetailid;
    }

    public void setInstockdetailid(String instockdetailid) {
        this.instockdetailid = FilterNull.doFilterNull(instockdetailid);
    }

    public String getClientid() {
        return clientid;
    }

    public void setClientid(String clientid) {
        this.clientid = FilterNull.doFilterNull(clientid);
    }

    public String getConditionValue() {
        return conditionValue;
    }

    public void setConditionValue(String conditionValue) {
        this.conditionValue = FilterNull.doFilterNull(conditionValue);
    }

    public String getAttribute1() {
        return Attribute1;
    }

    public void setAttribute1(String attribute1) {
        Attribute1 = FilterNull.doFilterNull(attribute1);
    }

    public String getAttribute2() {
        return Attribute2;
    }

    public void setAttribute2(String attribute2) {
        Attribute2 = FilterNull.doFilterNull(attribute2);
    }

    public String getAttribute3() {
        return Attribute3;
    }

    public void setAttribute3(String attribute3) {
        Attribute3 = FilterNull.doFilterNull(attribute3);
    }

    public String getAttribute4() {
        return Attribute4;
    }

    public void setAttribute4(String attribute4) {
        Attribute4 = FilterNull.doFilterNull(attribute4);
    }

    public String getAttribute5() {
        return Attribute5;
    }

    public void setAttribute5(String attribute5) {
        Attribute5 = FilterNull.doFilterNull(attribute5);
    }

    public String getAttribute6() {
        return Attribute6;
    }

    public void setAttribute6(String attribute6) {
        Attribute6 = FilterNull.doFilterNull(attribute6);
    }

    public String getAttribute7() {
        return Attribute7;
    }

    public void setAttribute7(String attribute7) {
        Attribute7 = FilterNull.doFilterNull(attribute7);
    }

    public String getAttribute8() {
        return Attribute8;
    }

    public void setAttribute8(String attribute8) {
        Attribute8 = FilterNull.doFilterNull(attribute8);
    }

    public String getIsNewGoods() {
        return isNewGoods;
    }

    /**
     * The parameter isNewGoodsNum goes straight into isNewGoods without filtering. isNewGoods is a
     * String, not a boolean, so callers must compare its text themselves.
     */
    public void setIsNewGoods(String isNewGoodsNum) {
        this.isNewGoods = isNewGoodsNum;
    }

    public Integer getCarry() {
        return carry;
    }

    /**
     * Accepts null, which returns carry to the same state as an instance that was never set.
     */
    public void setCarry(Integer carry) {
        this.carry = carry;
    }
}
