/*
 * Groups all task lines for one location and product barcode into a single picking entry that
 * travels between screens through an Intent. Totals and done counts are kept as text, and two
 * flags record whether the entry is finished or was skipped.
 */
package com.veltania.barandroid.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 播种/拣货（BJ、XJ）中一个库位的任务：库位、商品条码、数量和任务明细。
 * 与 packingOrder 相同，只是数量为文本、明细为 Tasks4BJXJPacking；在界面间通过 Intent 传递。
 */
public class packingOrder4 implements Serializable {
    private String barcode;//库位
    private String cbarcode;//商品条码，多个以逗号分隔
    private String outerid;//货号
    private String amount;//总数
    private String doneamount;//已捡数量
    /**
     * completed and jump default to false. They are plain flags with no link to the amount
     * strings, so changing an amount does not update them.
     */
    private boolean completed;//任务是否完成
    private boolean jump;//是否跳过
    /**
     * The list must hold Serializable elements for the Intent transfer to work; it is null until
     * setTasks is called.
     */
    private ArrayList<Tasks4BJXJPacking> tasks;//任务明细

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getCbarcode() {
        return cbarcode;
    }

    public void setCbarcode(String cbarcode) {
        this.cbarcode = cbarcode;
    }

    public String getOuterid() {
        return outerid;
    }

    public void setOuterid(String outerid) {
        this.outerid = outerid;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getDoneamount() {
        return doneamount;
    }

    public void setDoneamount(String doneamount) {
        this.doneamount = doneamount;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public boolean isJump() {
        return jump;
    }

    public void setJump(boolean jump) {
        this.jump = jump;
    }

    public ArrayList<Tasks4BJXJPacking> getTasks() {
        return tasks;
    }

    public void setTasks(ArrayList<Tasks4BJXJPacking> tasks) {
        this.tasks = tasks;
    }
}
