/*
 * Holds the server's reply to a carrier-barcode scan in outstock handling: the response's String
 * fields, one Outstock record, and a map from String keys to lists of SchemeDetail consumable
 * rows. The two static nested classes are plain data holders, and the outer class reaches them
 * only through its outstock and consumables fields. Every field, at every level, starts as null
 * and is filled only through the setters. No accessor copies, checks or converts anything, so each
 * reader must handle nulls and parse the String values.
 */
package com.veltania.barandroid.model.outstock;

import java.util.List;
import java.util.Map;

/**
 * @Description:  扫描载具条码的响应
 */
public class GetLoadcodeResponse {
    /**
     * Kept as the raw String sent by the server; nothing in this class turns it into a boolean, so
     * callers must compare the text themselves.
     */
    private String YHisneedmaterial;//是否有耗材
    private String clientid;//货主id
    private Outstock outstock;//出库单
    /**
     * Each String key maps to a list of SchemeDetail rows; the key's meaning is set by whoever
     * fills the map, and the field stays null until setConsumables is called.
     */
    private Map<String, List<SchemeDetail>> consumables;//耗材集合

    public String getYHisneedmaterial() {
        return YHisneedmaterial;
    }

    public void setYHisneedmaterial(String YHisneedmaterial) {
        this.YHisneedmaterial = YHisneedmaterial;
    }

    public String getClientid() {
        return clientid;
    }

    public void setClientid(String clientid) {
        this.clientid = clientid;
    }

    public Outstock getOutstock() {
        return outstock;
    }

    public void setOutstock(Outstock outstock) {
        this.outstock = outstock;
    }

    /**
     * Returns the stored map itself, not a copy, so adding to or removing from it, or from its
     * lists, changes this response too.
     */
    public Map<String, List<SchemeDetail>> getConsumables() {
        return consumables;
    }

    /**
     * Stores the given reference as is; null is accepted and will later be returned by
     * getConsumables.
     */
    public void setConsumables(Map<String, List<SchemeDetail>> consumables) {
        this.consumables = consumables;
    }

    //出库单
    public static class Outstock {
        /**
         * Every Outstock field is a String, including the weight and the times, so any arithmetic
         * or date handling needs parsing by the caller; a missing value stays null.
         */
        private String id;//单据id
        private String ordercode;//订单号
        private String sendcode;//运单号
        private String flowstepcode;//当前流向
        private String nextflowstepcode;//下一条流向
        private String dispatchcode;//运单号(配货单号)
        private String clientname;//货主名称
        private String name;//拣货单号
        /**
         * A String, not a number; for example "1.5" has to be parsed before it can be added to
         * other weights, and null must be handled first.
         */
        private String userweight;//重量
        private String tousername;//收货人
        private String tophone;//联系方式
        private String orderdeal;//订单处理
        private String receiverstate;//省
        private String receivercity;//市
        private String receiverdistrict;//区
        private String address;//详细地址
        /**
         * A flag held as text; this class does not say which strings mean yes or no.
         */
        private String issysstock;//是否是有库存
        /**
         * The three times (print2time, shiptime, outtime) are free text; no date format is
         * enforced here, so parsing must match whatever the server sends.
         */
        private String print2time;//打印二次面单时间
        private String shiptime;    //复核时间
        private String outtime;// 出库时间
        private String packname;//  包装单位(含包装方案)
        private String outerid;//外部原始订单号
        private String wavecode;//波次号
        private String forwardcompanyname;//承运商中文描述
        private String loadcode;//载具条码
        private String pack;//包装描述

        /**
         * The only constructor in Outstock; it takes no arguments and leaves every field null
         * until the setters run.
         */
        public Outstock() {
            super();
        }


        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getOrdercode() {
            return ordercode;
        }

        public void setOrdercode(String ordercode) {
            this.ordercode = ordercode;
        }

        public String getSendcode() {
            return sendcode;
        }

        public void setSendcode(String sendcode) {
            this.sendcode = sendcode;
        }

        public String getFlowstepcode() {
            return flowstepcode;
        }

        public void setFlowstepcode(String flowstepcode) {
            this.flowstepcode = flowstepcode;
        }

        public String getNextflowstepcode() {
            return nextflowstepcode;
        }

        public void setNextflowstepcode(String nextflowstepcode) {
            this.nextflowstepcode = nextflowstepcode;
        }

        public String getDispatchcode() {
            return dispatchcode;
        }

        public void setDispatchcode(String dispatchcode) {
            this.dispatchcode = dispatchcode;
        }

        public String getClientname() {
            return clientname;
        }

        public void setClientname(String clientname) {
            this.clientname = clientname;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getUserweight() {
            return userweight;
        }

        public void setUserweight(String userweight) {
            this.userweight = userweight;
        }

        public String getTousername() {
            return tousername;
        }

        public void setTousername(String tousername) {
            this.tousername = tousername;
        }

        public String getTophone() {
            return tophone;
        }

        public void setTophone(String tophone) {
            this.tophone = tophone;
        }

        public String getOrderdeal() {
            return orderdeal;
        }

        public void setOrderdeal(String orderdeal) {
            this.orderdeal = orderdeal;
        }

        public String getReceiverstate() {
            return receiverstate;
        }

        public void setReceiverstate(String receiverstate) {
            this.receiverstate = receiverstate;
        }

        public String getReceivercity() {
            return receivercity;
        }

        public void setReceivercity(String receivercity) {
            this.receivercity = receivercity;
        }

        public String getReceiverdistrict() {
            return receiverdistrict;
        }

        public void setReceiverdistrict(String receiverdistrict) {
            this.receiverdistrict = receiverdistrict;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getIssysstock() {
            return issysstock;
        }

        public void setIssysstock(String issysstock) {
            this.issysstock = issysstock;
        }

        public String getPrint2time() {
            return print2time;
        }

        public void setPrint2time(String print2time) {
            this.print2time = print2time;
        }

        public String getShiptime() {
            return shiptime;
        }

        public void setShiptime(String shiptime) {
            this.shiptime = shiptime;
        }

        public String getOuttime() {
            return outtime;
        }

        public void setOuttime(String outtime) {
            this.outtime = outtime;
        }

        public String getPackname() {
            return packname;
        }

        public void setPackname(String packname) {
            this.packname = packname;
        }

        public String getOuterid() {
            return outerid;
        }

        public void setOuterid(String outerid) {
            this.outerid = outerid;
        }

        public String getWavecode() {
            return wavecode;
        }

        public void setWavecode(String wavecode) {
            this.wavecode = wavecode;
        }

        public String getForwardcompanyname() {
            return forwardcompanyname;
        }

        public void setForwardcompanyname(String forwardcompanyname) {
            this.forwardcompanyname = forwardcompanyname;
        }

        public String getLoadcode() {
            return loadcode;
        }

        public void setLoadcode(String loadcode) {
            this.loadcode = loadcode;
        }

        public String getPack() {
            return pack;
        }

        public void setPack(String pack) {
            this.pack = pack;
        }
    }

    //耗材
    public static class SchemeDetail {
        /**
         * SchemeDetail is static, so rows can be created without an outer GetLoadcodeResponse
         * instance.
         */
        private String id;//配货耗材单id
        private String cbarcode;//商品条码
        private String name;//商品名称
        private String outerid;//商品货号
        /**
         * Unlike the Double dimensions below, the quantity is text and must be parsed before use
         * as a number.
         */
        private String amount;//商品数量
        /**
         * length, width and height are boxed Doubles and can be null; unboxing a null one, as in
         * length * width * height, throws NullPointerException, so check each first.
         */
        private Double length;//长度
        private Double width;//宽度
        private Double height;//高度
        private String typeid;//所属品类id
        private String clunit;//所属品类单位
        private String goodsid;//商品id
        private String consumgropid;//耗材组id
        private String consumgropname; //耗材组名称
        private String remarks;//备注描述
        /**
         * A boxed Integer that is null until set; unboxing it into an int while it is null throws
         * NullPointerException.
         */
        private Integer issuit;//耗材组是否有效
        private String outstockid; //出库单id

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getCbarcode() {
            return cbarcode;
        }

        public void setCbarcode(String cbarcode) {
            this.cbarcode = cbarcode;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAmount() {
            return amount;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public String getOuterid() {
            return outerid;
        }

        public void setOuterid(String outerid) {
            this.outerid = outerid;
        }

        /**
         * Returns the boxed value exactly as stored, null included.
         */
        public Double getLength() {
            return length;
        }

        public void setLength(Double length) {
            this.length = length;
        }

        public Double getWidth() {
            return width;
        }

        public void setWidth(Double width) {
            this.width = width;
        }

        public Double getHeight() {
            return height;
        }

        public void setHeight(Double height) {
            this.height = height;
        }

        public String getTypeid() {
            return typeid;
        }

        public void setTypeid(String typeid) {
            this.typeid = typeid;
        }

        public String getClunit() {
            return clunit;
        }

        public void setClunit(String clunit) {
            this.clunit = clunit;
        }

        public String getGoodsid() {
            return goodsid;
        }

        public void setGoodsid(String goodsid) {
            this.goodsid = goodsid;
        }

        public String getConsumgropid() {
            return consumgropid;
        }

        public void setConsumgropid(String consumgropid) {
            this.consumgropid = consumgropid;
        }

        public String getConsumgropname() {
            return consumgropname;
        }

        public void setConsumgropname(String consumgropname) {
            this.consumgropname = consumgropname;
        }

        public String getRemarks() {
            return remarks;
        }

        public void setRemarks(String remarks) {
            this.remarks = remarks;
        }

        public Integer getIssuit() {
            return issuit;
        }

        public void setIssuit(Integer issuit) {
            this.issuit = issuit;
        }

        public String getOutstockid() {
            return outstockid;
        }

        public void setOutstockid(String outstockid) {
            this.outstockid = outstockid;
        }
    }

}
