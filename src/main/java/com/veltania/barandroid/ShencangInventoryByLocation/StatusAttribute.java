/*
 * Holds one status-and-attribute reply as plain strings plus a list of Attribute rows, filled by
 * pullXmlAttribute in the parser class beside it. Each String setter passes its argument through
 * Tools.removeNull before storing it, and each getter returns the stored value unchanged, so
 * values read here are whatever that helper produced. The attributes list is the only field set
 * without that step. Being Serializable lets an instance be passed whole, and serializing it also
 * requires each element of the list to be serializable.
 */
package com.veltania.barandroid.ShencangInventoryByLocation;

import com.veltania.barandroid.common.Tools;

import java.io.Serializable;
import java.util.List;

public class StatusAttribute implements Serializable {
    /**
     * Eight numbered parameter strings. pullXmlAttribute sets each one from the text of the tag
     * with the same name, wherever that tag appears in the reply, so if a tag repeats, the last
     * value wins.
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
     * Date values are kept as text, and nothing in this class parses, orders or checks them.
     */
    private String produceddate;
    private String expirationdate;
    private String indate;
    /**
     * Eight numbered values that pullXmlAttribute matches by name to the autovalue1 to autovalue8
     * tags.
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
     * pullXmlAttribute sets these from the tags with the same names.
     */
    private String mfgautovalue;
    private String expautovalue;
    private String ewdautovalue;

    /**
     * Stays null until setAttributes runs. pullXmlAttribute calls it only on a closing attrs tag,
     * so a reply with attr rows but no attrs wrapper leaves this null instead of holding the rows.
     */
    private List<Attribute> attributes;

    public List<Attribute> getAttributes() {
        return attributes;
    }

    /**
     * Keeps the caller's list itself, not a copy, so later additions to that list show up here. In
     * pullXmlAttribute, attr rows that close after the attrs tag still land in this list.
     */
    public void setAttributes(List<Attribute> attributes) {
        this.attributes = attributes;
    }

    public String getParam1() {
        return param1;
    }

    /**
     * Follows the same pattern as every other String setter here: the stored value is the result
     * of Tools.removeNull, not necessarily the argument itself.
     */
    public void setParam1(String param1) {
        this.param1 = Tools.removeNull(param1);
    }

    public String getParam2() {
        return param2;
    }

    public void setParam2(String param2) {
        this.param2 = Tools.removeNull(param2);
    }

    public String getParam3() {
        return param3;
    }

    public void setParam3(String param3) {
        this.param3 = Tools.removeNull(param3);
    }

    public String getParam4() {
        return param4;
    }

    public void setParam4(String param4) {
        this.param4 = Tools.removeNull(param4);
    }

    public String getParam5() {
        return param5;
    }

    public void setParam5(String param5) {
        this.param5 = Tools.removeNull(param5);
    }

    public String getParam6() {
        return param6;
    }

    public void setParam6(String param6) {
        this.param6 = Tools.removeNull(param6);
    }

    public String getParam7() {
        return param7;
    }

    public void setParam7(String param7) {
        this.param7 = Tools.removeNull(param7);
    }

    public String getParam8() {
        return param8;
    }

    public void setParam8(String param8) {
        this.param8 = Tools.removeNull(param8);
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

    public String getAutovalue1() {
        return autovalue1;
    }

    public void setAutovalue1(String autovalue1) {
        this.autovalue1 = Tools.removeNull(autovalue1);
    }

    public String getAutovalue2() {
        return autovalue2;
    }

    public void setAutovalue2(String autovalue2) {
        this.autovalue2 = Tools.removeNull(autovalue2);
    }

    public String getAutovalue3() {
        return autovalue3;
    }

    public void setAutovalue3(String autovalue3) {
        this.autovalue3 = Tools.removeNull(autovalue3);
    }

    public String getAutovalue4() {
        return autovalue4;
    }

    public void setAutovalue4(String autovalue4) {
        this.autovalue4 = Tools.removeNull(autovalue4);
    }

    public String getAutovalue5() {
        return autovalue5;
    }

    public void setAutovalue5(String autovalue5) {
        this.autovalue5 = Tools.removeNull(autovalue5);
    }

    public String getAutovalue6() {
        return autovalue6;
    }

    public void setAutovalue6(String autovalue6) {
        this.autovalue6 = Tools.removeNull(autovalue6);
    }

    public String getAutovalue7() {
        return autovalue7;
    }

    public void setAutovalue7(String autovalue7) {
        this.autovalue7 = Tools.removeNull(autovalue7);
    }

    public String getAutovalue8() {
        return autovalue8;
    }

    public void setAutovalue8(String autovalue8) {
        this.autovalue8 = Tools.removeNull(autovalue8);
    }

    public String getMfgautovalue() {
        return mfgautovalue;
    }

    public void setMfgautovalue(String mfgautovalue) {
        this.mfgautovalue = Tools.removeNull(mfgautovalue);
    }

    public String getExpautovalue() {
        return expautovalue;
    }

    public void setExpautovalue(String expautovalue) {
        this.expautovalue = Tools.removeNull(expautovalue);
    }

    public String getEwdautovalue() {
        return ewdautovalue;
    }

    public void setEwdautovalue(String ewdautovalue) {
        this.ewdautovalue = Tools.removeNull(ewdautovalue);
    }


}
