/*
 * Holds one goods line as strings: goods name and id, barcode and cbarcode, instock ids and rule,
 * eight param and eight attribute slots, unit aliases and amounts, industry attributes, plan, wait
 * and done values, and a client id. It also holds a boolean select flag. Every String setter
 * stores its argument through FilterNull.doFilterNull and every getter returns the field as
 * stored, so a field never set stays null. The class implements Serializable with only String and
 * boolean fields, so an instance can be written whole with Java object serialization. Amounts are
 * kept as text, and no arithmetic or parsing happens here.
 */
package com.veltania.barandroid.model;

import com.veltania.barandroid.common.FilterNull;

import java.io.Serializable;

/**
 * Uses the default serialized form built from the field list, so adding, removing or renaming a
 * field changes that form, and data written before the change may not read back.
 */
public class CountGoodsInfo implements Serializable {
    private String gname;
    private String goodsid;
    private String stockstatus;
    private String inserial;
    private String instockid;
    private String instockdetailid;
    private String instockrule;
    private String param1;
    private String param2;
    private String param3;
    private String param4;
    private String param5;
    private String param6;
    private String param7;
    private String param8;
    private String attribute1;
    private String attribute2;
    private String attribute3;
    private String attribute4;
    private String attribute5;
    private String attribute6;
    private String attribute7;
    private String attribute8;
    private String whitemid;
    private String barcode;
    private String reducedunit;
    private String jalias;
    /**
     * Primitive boolean, so it defaults to false rather than null, and its setter skips the filter
     * used by every String field.
     */
    private boolean isSelect;
    private String xalias;
    private String talias;
    /**
     * The x and t amounts, like the plan, wait and done amounts below, are strings; callers must
     * parse them before comparing or summing.
     */
    private String xamount;
    private String tamount;
    private String industryattr1;
    private String industryattr2;
    private String industryattr3;
    private String recomedwhitem;
    private String attrtemplateid;
    private String pres;
    private String outerid;
    private String cbarcode;
    private String plantxj;
    /**
     * planamount, waitamount and doneamount are set independently; this class recomputes none of
     * them from the others, so updating one leaves the rest unchanged.
     */
    private String planamount;
    private String waitamount;
    private String doneamount;
    private String waittxj;
    private String clientid;

    /**
     * Industry attributes one to three follow the same filtered get and set pattern as the
     * numbered param and attribute slots.
     */
    public String getIndustryattr1() {
        return this.industryattr1;
    }

    public void setIndustryattr1(String industryattr1) {
        this.industryattr1 = FilterNull.doFilterNull(industryattr1);
    }

    public String getIndustryattr2() {
        return this.industryattr2;
    }

    public void setIndustryattr2(String industryattr2) {
        this.industryattr2 = FilterNull.doFilterNull(industryattr2);
    }

    public String getIndustryattr3() {
        return this.industryattr3;
    }

    public void setIndustryattr3(String industryattr3) {
        this.industryattr3 = FilterNull.doFilterNull(industryattr3);
    }

    public String getRecomedwhitem() {
        return this.recomedwhitem;
    }

    public void setRecomedwhitem(String recomedwhitem) {
        this.recomedwhitem = FilterNull.doFilterNull(recomedwhitem);
    }

    /**
     * Uses the same clientid name as CountInstock, but nothing in this class links the two
     * objects.
     */
    public String getClientid() {
        return this.clientid;
    }

    public void setClientid(String clientid) {
        this.clientid = FilterNull.doFilterNull(clientid);
    }

    public String getPlantxj() {
        return this.plantxj;
    }

    public void setPlantxj(String plantxj) {
        this.plantxj = FilterNull.doFilterNull(plantxj);
    }

    public String getOuterid() {
        return this.outerid;
    }

    public void setOuterid(String outerid) {
        this.outerid = FilterNull.doFilterNull(outerid);
    }

    public String getPres() {
        return this.pres;
    }

    public void setPres(String pres) {
        this.pres = FilterNull.doFilterNull(pres);
    }

    /**
     * cbarcode is a separate field from barcode; setting one leaves the other untouched.
     */
    public String getCbarcode() {
        return this.cbarcode;
    }

    public void setCbarcode(String cbarcode) {
        this.cbarcode = FilterNull.doFilterNull(cbarcode);
    }

    public String getPlanamount() {
        return this.planamount;
    }

    public void setPlanamount(String planamount) {
        this.planamount = FilterNull.doFilterNull(planamount);
    }

    public String getWaitamount() {
        return this.waitamount;
    }

    public void setWaitamount(String waitamount) {
        this.waitamount = FilterNull.doFilterNull(waitamount);
    }

    public String getDoneamount() {
        return this.doneamount;
    }

    public void setDoneamount(String doneamount) {
        this.doneamount = FilterNull.doFilterNull(doneamount);
    }

    public String getWaittxj() {
        return this.waittxj;
    }

    public void setWaittxj(String waittxj) {
        this.waittxj = FilterNull.doFilterNull(waittxj);
    }

    public String getGname() {
        return this.gname;
    }

    public void setGname(String gname) {
        this.gname = FilterNull.doFilterNull(gname);
    }

    public String getGoodsid() {
        return this.goodsid;
    }

    public void setGoodsid(String goodsid) {
        this.goodsid = FilterNull.doFilterNull(goodsid);
    }

    public String getStockstatus() {
        return this.stockstatus;
    }

    public void setStockstatus(String stockstatus) {
        this.stockstatus = FilterNull.doFilterNull(stockstatus);
    }

    public String getInserial() {
        return this.inserial;
    }

    public void setInserial(String inserial) {
        this.inserial = FilterNull.doFilterNull(inserial);
    }

    /**
     * inserial, instockid, instockdetailid and instockrule are independent strings; no link
     * between a detail id and its instock id is checked here.
     */
    public String getInstockid() {
        return this.instockid;
    }

    public void setInstockid(String instockid) {
        this.instockid = FilterNull.doFilterNull(instockid);
    }

    public String getInstockdetailid() {
        return this.instockdetailid;
    }

    public void setInstockdetailid(String instockdetailid) {
        this.instockdetailid = FilterNull.doFilterNull(instockdetailid);
    }

    public String getInstockrule() {
        return this.instockrule;
    }

    public void setInstockrule(String instockrule) {
        this.instockrule = FilterNull.doFilterNull(instockrule);
    }

    /**
     * The eight param slots share names with those in Attribute, yet neither class copies from the
     * other; moving values between them is up to callers.
     */
    public String getParam1() {
        return this.param1;
    }

    public void setParam1(String param1) {
        this.param1 = FilterNull.doFilterNull(param1);
    }

    public String getParam2() {
        return this.param2;
    }

    public void setParam2(String param2) {
        this.param2 = FilterNull.doFilterNull(param2);
    }

    public String getParam3() {
        return this.param3;
    }

    public void setParam3(String param3) {
        this.param3 = FilterNull.doFilterNull(param3);
    }

    public String getParam4() {
        return this.param4;
    }

    public void setParam4(String param4) {
        this.param4 = FilterNull.doFilterNull(param4);
    }

    public String getParam5() {
        return this.param5;
    }

    public void setParam5(String param5) {
        this.param5 = FilterNull.doFilterNull(param5);
    }

    public String getParam6() {
        return this.param6;
    }

    public void setParam6(String param6) {
        this.param6 = FilterNull.doFilterNull(param6);
    }

    public String getParam7() {
        return this.param7;
    }

    public void setParam7(String param7) {
        this.param7 = FilterNull.doFilterNull(param7);
    }

    public String getParam8() {
        return this.param8;
    }

    public void setParam8(String param8) {
        this.param8 = FilterNull.doFilterNull(param8);
    }

    public String getAttribute1() {
        return this.attribute1;
    }

    public void setAttribute1(String attribute1) {
        this.attribute1 = FilterNull.doFilterNull(attribute1);
    }

    public String getAttribute2() {
        return this.attribute2;
    }

    public void setAttribute2(String attribute2) {
        this.attribute2 = FilterNull.doFilterNull(attribute2);
    }

    public String getAttribute3() {
        return this.attribute3;
    }

    public void setAttribute3(String attribute3) {
        this.attribute3 = FilterNull.doFilterNull(attribute3);
    }

    public String getAttribute4() {
        return this.attribute4;
    }

    public void setAttribute4(String attribute4) {
        this.attribute4 = FilterNull.doFilterNull(attribute4);
    }

    public String getAttribute5() {
        return this.attribute5;
    }

    public void setAttribute5(String attribute5) {
        this.attribute5 = FilterNull.doFilterNull(attribute5);
    }

    public String getAttribute6() {
        return this.attribute6;
    }

    public void setAttribute6(String attribute6) {
        this.attribute6 = FilterNull.doFilterNull(attribute6);
    }

    public String getAttribute7() {
        return this.attribute7;
    }

    public void setAttribute7(String attribute7) {
        this.attribute7 = FilterNull.doFilterNull(attribute7);
    }

    public String getAttribute8() {
        return this.attribute8;
    }

    public void setAttribute8(String attribute8) {
        this.attribute8 = FilterNull.doFilterNull(attribute8);
    }

    public String getAttrtemplateid() {
        return this.attrtemplateid;
    }

    public void setAttrtemplateid(String attrtemplateid) {
        this.attrtemplateid = FilterNull.doFilterNull(attrtemplateid);
    }

    public boolean getIsSelect() {
        return this.isSelect;
    }

    public void setIsSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }

    public String getWhitemid() {
        return this.whitemid;
    }

    public void setWhitemid(String whitemid) {
        this.whitemid = FilterNull.doFilterNull(whitemid);
    }

    public String getBarcode() {
        return this.barcode;
    }

    /**
     * Barcode goes through the same filter as every other String, so the value read back is the
     * filtered form rather than the raw argument.
     */
    public void setBarcode(String barcode) {
        this.barcode = FilterNull.doFilterNull(barcode);
    }

    public String getReducedunit() {
        return this.reducedunit;
    }

    public void setReducedunit(String reducedunit) {
        this.reducedunit = FilterNull.doFilterNull(reducedunit);
    }

    public String getJalias() {
        return this.jalias;
    }

    public void setJalias(String jalias) {
        this.jalias = FilterNull.doFilterNull(jalias);
    }

    public String getXalias() {
        return this.xalias;
    }

    public void setXalias(String xalias) {
        this.xalias = FilterNull.doFilterNull(xalias);
    }

    public String getTalias() {
        return this.talias;
    }

    public void setTalias(String talias) {
        this.talias = FilterNull.doFilterNull(talias);
    }

    public String getXamount() {
        return this.xamount;
    }

    public void setXamount(String xamount) {
        this.xamount = FilterNull.doFilterNull(xamount);
    }

    public String getTamount() {
        return this.tamount;
    }

    /**
     * Last of the String setters; a new String field follows the same FilterNull.doFilterNull call
     * so its reads behave like the others.
     */
    public void setTamount(String tamount) {
        this.tamount = FilterNull.doFilterNull(tamount);
    }
}
