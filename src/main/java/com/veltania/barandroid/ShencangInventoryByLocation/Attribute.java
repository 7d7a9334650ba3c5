/*
 * A serializable holder for twelve string values: eight attribute slots, three date fields and a
 * stock status, plus a Value and an Expression string for each of the three dates. Every setter
 * stores its argument through filterEmpty, so the literal text "null" is replaced by an empty
 * string while every other value, including a real null, is kept. Getters return the stored field
 * unchanged. Nothing else computes or checks the values, so callers can set fields in any order
 * and read them back at any time.
 */
package com.veltania.barandroid.ShencangInventoryByLocation;

import java.io.Serializable;

/**
 * Instances can be serialized and passed whole between components, because every field is a
 * String.
 */
public class Attribute implements Serializable {
    /**
     * The eight attribute slots are independent: setting one never reads or changes another.
     */
    private String attribute1;
    private String attribute2;
    private String attribute3;
    private String attribute4;
    private String attribute5;
    private String attribute6;
    private String attribute7;
    private String attribute8;
    private String produceddate;
    private String expirationdate;
    private String indate;
    private String stockstatus;

    /**
     * The Value and Expression pairs below match produceddate, expirationdate and indate by name
     * only. The class never derives one from another, and each stays null until its own setter
     * runs.
     */
    private String produceddateValue;
    private String expirationdateValue;
    private String indateValue;
    private String produceddateExpression;
    private String expirationdateExpression;
    private String indateExpression;

    // Turns the literal text "null" into an empty string
    private String filterEmpty(String value) { return ("null").equals(value) ? "" : value; }

    public String getStockstatus() {
        return stockstatus;
    }

    public void setStockstatus(String stockstatus) {
        // Like every setter here, the match on "null" is exact and case-sensitive. "null" becomes
        // "", but "NULL", " null" and a Java null are stored as given.
        this.stockstatus = filterEmpty(stockstatus);
    }

    public String getAttribute1() {
        return attribute1;
    }

    public void setAttribute1(String attribute1) {
        this.attribute1 = filterEmpty(attribute1);
    }

    public String getAttribute2() {
        return attribute2;
    }

    public void setAttribute2(String attribute2) {
        this.attribute2 = filterEmpty(attribute2);
    }

    public String getAttribute3() {
        return attribute3;
    }

    public void setAttribute3(String attribute3) {
        this.attribute3 = filterEmpty(attribute3);
    }

    public String getAttribute4() {
        return attribute4;
    }

    public void setAttribute4(String attribute4) {
        this.attribute4 = filterEmpty(attribute4);
    }

    public String getAttribute5() {
        return attribute5;
    }

    public void setAttribute5(String attribute5) {
        this.attribute5 = filterEmpty(attribute5);
    }

    public String getAttribute6() {
        return attribute6;
    }

    public void setAttribute6(String attribute6) {
        this.attribute6 = filterEmpty(attribute6);
    }

    public String getAttribute7() {
        return attribute7;
    }

    public void setAttribute7(String attribute7) {
        this.attribute7 = filterEmpty(attribute7);
    }

    public String getAttribute8() {
        return attribute8;
    }

    public void setAttribute8(String attribute8) {
        this.attribute8 = filterEmpty(attribute8);
    }

    public String getProduceddate() {
        return produceddate;
    }

    public void setProduceddate(String produceddate) {
        this.produceddate = filterEmpty(produceddate);
    }

    public String getExpirationdate() {
        return expirationdate;
    }

    public void setExpirationdate(String expirationdate) {
        this.expirationdate = filterEmpty(expirationdate);
    }

    public String getIndate() {
        return indate;
    }

    public void setIndate(String indate) {
        this.indate = filterEmpty(indate);
    }

    public String getProduceddateExpression() {
        return produceddateExpression;
    }

    public void setProduceddateExpression(String produceddateExpression) {
        this.produceddateExpression = filterEmpty(produceddateExpression);
    }

    public String getExpirationdateExpression() {
        return expirationdateExpression;
    }

    public void setExpirationdateExpression(String expirationdateExpression) {
        this.expirationdateExpression = filterEmpty(expirationdateExpression);
    }

    public String getIndateExpression() {
        return indateExpression;
    }

    public void setIndateExpression(String indateExpression) {
        this.indateExpression = filterEmpty(indateExpression);
    }

    public String getProduceddateValue() {
        return produceddateValue;
    }

    public void setProduceddateValue(String produceddateValue) {
        this.produceddateValue = filterEmpty(produceddateValue);
    }

    public String getExpirationdateValue() {
        return expirationdateValue;
    }

    public void setExpirationdateValue(String expirationdateValue) {
        this.expirationdateValue = filterEmpty(expirationdateValue);
    }

    public String getIndateValue() {
        return indateValue;
    }

    public void setIndateValue(String indateValue) {
        // The last field also goes through the filter, so after a setter call getIndateValue never
        // returns the literal "null".
        this.indateValue = filterEmpty(indateValue);
    }
}
