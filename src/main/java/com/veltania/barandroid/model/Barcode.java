/*
 * Holds one entry of a task's barcode set as three plain strings; the amount stays text, so a
 * caller must parse it before adding it to a scanned count.
 */
package com.veltania.barandroid.model;

/**
 * 任务条码集合（barcodejson）中的一条：条码、单位、每次扫描的数量
 */
public class Barcode {
    private String barcode;//条码
    private String unit;//单位
    private String amount;//数量

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
}
