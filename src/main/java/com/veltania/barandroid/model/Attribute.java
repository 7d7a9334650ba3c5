/*
 * Holds one record of string values: a status, numbered attribute, param and autovalue slots one
 * through eight, and three date strings. It also holds mfg, exp and ewd autovalue strings, each
 * paired with a Common variant. Each setter stores its argument after passing it through
 * FilterNull.doFilterNull, and each getter returns the stored field unchanged. There is only the
 * default constructor, so a field whose setter was never called reads back as null, because the
 * filter is applied only on set. No value is parsed here or checked against another, so the slots
 * stay independent strings.
 */
package com.veltania.barandroid.model;

import com.veltania.barandroid.common.FilterNull;

/**
 * Plain bean with no behaviour beyond the filtered setters; callers fill it field by field and
 * read it back the same way.
 */
public class Attribute {

    /**
     * Status is kept as a string; this class defines no set of allowed values and compares it with
     * nothing.
     */
    private String status;
    /**
     * The eight attribute slots are separate fields rather than an array, so code that addresses
     * slot N must pick the matching getter or setter by name.
     */
    private String attribute1;
    private String attribute2;
    private String attribute3;
    private String attribute4;
    private String attribute5;
    private String attribute6;
    private String attribute7;
    private String attribute8;
    /**
     * The param slots mirror the attribute slots by number, but nothing here ties paramN to
     * attributeN; keeping them aligned is left to callers.
     */
    private String param1;
    private String param2;
    private String param3;
    private String param4;
    private String param5;
    private String param6;
    private String param7;
    private String param8;
    /**
     * The three date fields are stored as the text received; no format is enforced and no date
     * arithmetic happens here, so any comparison needs parsing elsewhere.
     */
    private String produceddate;
    private String expirationdate;
    private String indate;

    /**
     * Autovalue slots follow the same one-to-eight numbering as the attribute and param slots and
     * are just as independent of them.
     */
    private String autovalue1;
    private String autovalue2;
    private String autovalue3;
    private String autovalue4;
    private String autovalue5;
    private String autovalue6;
    private String autovalue7;
    private String autovalue8;
    /**
     * Each of mfg, exp and ewd has a plain autovalue field and a Common field declared below; the
     * two are set separately and neither is derived from the other.
     */
    private String mfgautovalue;
    private String expautovalue;
    private String ewdautovalue;
    private String mfgautovalueCommon;
    private String expautovalueCommon;
    private String ewdautovalueCommon;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        // The filtered value, not the raw argument, is what getStatus later returns; the same
        // holds for every setter in this class.
        this.status = FilterNull.doFilterNull(status);
    }

    public String getAttribute1() {
        return attribute1;
    }

    public void setAttribute1(String attribute1) {
        this.attribute1 = FilterNull.doFilterNull(attribute1);
    }

    public String getAttribute2() {
        return attribute2;
    }

    public void setAttribute2(String attribute2) {
        this.attribute2 = FilterNull.doFilterNull(attribute2);
    }

    public String getAttribute3() {
        return attribute3;
    }

    public void setAttribute3(String attribute3) {
        this.attribute3 = FilterNull.doFilterNull(attribute3);
    }

    public String getAttribute4() {
        return attribute4;
    }

    public void setAttribute4(String attribute4) {
        this.attribute4 = FilterNull.doFilterNull(attribute4);
    }

    public String getAttribute5() {
        return attribute5;
    }

    public void setAttribute5(String attribute5) {
        this.attribute5 = FilterNull.doFilterNull(attribute5);
    }

    public String getAttribute6() {
        return attribute6;
    }

    public void setAttribute6(String attribute6) {
        this.attribute6 = FilterNull.doFilterNull(attribute6);
    }

    public String getAttribute7() {
        return attribute7;
    }

    public void setAttribute7(String attribute7) {
        this.attribute7 = FilterNull.doFilterNull(attribute7);
    }

    public String getAttribute8() {
        return attribute8;
    }

    public void setAttribute8(String attribute8) {
        this.attribute8 = FilterNull.doFilterNull(attribute8);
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

    public String getProduceddate() {
        return produceddate;
    }

    public void setProduceddate(String produceddate) {
        // Passing a date through this setter filters it like every other field but does not
        // normalise or validate it.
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

    public String getAutovalue1() {
        return autovalue1;
    }

    public void setAutovalue1(String autovalue1) {
        this.autovalue1 = FilterNull.doFilterNull(autovalue1);
    }

    public String getAutovalue2() {
        return autovalue2;
    }

    public void setAutovalue2(String autovalue2) {
        this.autovalue2 = FilterNull.doFilterNull(autovalue2);
    }

    public String getAutovalue3() {
        return autovalue3;
    }

    public void setAutovalue3(String autovalue3) {
        this.autovalue3 = FilterNull.doFilterNull(autovalue3);
    }

    public String getAutovalue4() {
        return autovalue4;
    }

    public void setAutovalue4(String autovalue4) {
        this.autovalue4 = FilterNull.doFilterNull(autovalue4);
    }

    public String getAutovalue5() {
        return autovalue5;
    }

    public void setAutovalue5(String autovalue5) {
        this.autovalue5 = FilterNull.doFilterNull(autovalue5);
    }

    public String getAutovalue6() {
        return autovalue6;
    }

    public void setAutovalue6(String autovalue6) {
        this.autovalue6 = FilterNull.doFilterNull(autovalue6);
    }

    public String getAutovalue7() {
        return autovalue7;
    }

    public void setAutovalue7(String autovalue7) {
        this.autovalue7 = FilterNull.doFilterNull(autovalue7);
    }

    public String getAutovalue8() {
        return autovalue8;
    }

    public void setAutovalue8(String autovalue8) {
        this.autovalue8 = FilterNull.doFilterNull(autovalue8);
    }

    public String getMfgautovalue() {
        return mfgautovalue;
    }

    public void setMfgautovalue(String mfgautovalue) {
        this.mfgautovalue = FilterNull.doFilterNull(mfgautovalue);
    }

    public String getExpautovalue() {
        return expautovalue;
    }

    public void setExpautovalue(String expautovalue) {
        this.expautovalue = FilterNull.doFilterNull(expautovalue);
    }

    public String getEwdautovalue() {
        return ewdautovalue;
    }

    public void setEwdautovalue(String ewdautovalue) {
        this.ewdautovalue = FilterNull.doFilterNull(ewdautovalue);
    }

    public String getMfgautovalueCommon() {
        return mfgautovalueCommon;
    }

    public void setMfgautovalueCommon(String mfgautovalueCommon) {
        this.mfgautovalueCommon = FilterNull.doFilterNull(mfgautovalueCommon);
    }

    public String getExpautovalueCommon() {
        return expautovalueCommon;
    }

    public void setExpautovalueCommon(String expautovalueCommon) {
        this.expautovalueCommon = FilterNull.doFilterNull(expautovalueCommon);
    }

    public String getEwdautovalueCommon() {
        return ewdautovalueCommon;
    }

    public void setEwdautovalueCommon(String ewdautovalueCommon) {
        // Last of the filtered setters; a new field added here needs the same
        // FilterNull.doFilterNull call in its setter, or its reads will differ from the rest.
        this.ewdautovalueCommon = FilterNull.doFilterNull(ewdautovalueCommon);
    }
}
