/*
 * Tracks one barcode's packing progress: target and done counts as ints, completed and jump flags,
 * and the list of Tasks linked to it. It is Serializable, so writing it also writes the Tasks
 * list, whose elements must then be serializable too. Nothing here ties completed to doneamount
 * reaching amount; callers set each field themselves.
 */
package com.veltania.barandroid.model;

import com.veltania.barandroid.common.FilterNull;

import java.io.Serializable;
import java.util.ArrayList;

public class packingOrder implements Serializable {
     private String barcode;  //条码/即商品code
     private int amount;       //总数
     private int doneamount;   //已捡数量
     private boolean completed; //任务是否完成
     private boolean jump;       //是否跳过
     private String cbarcode; //商品code
     /**
      * The field shares its name with its element type Tasks; Java tells them apart by context.
      */
     private ArrayList<Tasks> Tasks; //商品信息

     public String getCbarcode() {
          return cbarcode;
     }

     public void setCbarcode(String cbarcode) {
          this.cbarcode = FilterNull.doFilterNull(cbarcode);
     }

     public String getBarcode() {
          return barcode;
     }

     public void setBarcode(String barcode) {
          this.barcode = FilterNull.doFilterNull(barcode);
     }

     public int getAmount() {
          return amount;
     }

     public void setAmount(int amount) {
          this.amount = amount;
     }

     public int getDoneamount() {
          return doneamount;
     }

     public void setDoneamount(int doneamount) {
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


     public ArrayList<Tasks> getTasks() {
          return Tasks;
     }

     /**
      * Stores the caller's list reference, not a copy, so later changes to that list, or to the
      * one getTasks returns, show up in this object.
      */
     public void setTasks(ArrayList<Tasks> tasks) {
          Tasks = tasks;
     }

}
