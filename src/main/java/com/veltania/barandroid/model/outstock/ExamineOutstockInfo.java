/*
 * Models the answer to the outbound review request: one order header plus the list of product
 * lines still to be checked. Both nested types are plain property holders filled by name, so each
 * field name must match its response key and each setter must exist for its value to arrive. A
 * line keeps its expected count, the number scanned so far, box and pallet conversion data,
 * optional attribute names and values, serial-number settings, and a list of barcode-to-quantity
 * pairs that says how many pieces one scan of a given barcode counts for.
 */
package com.veltania.barandroid.model.outstock;

import java.util.List;

/**
 * 复核出库单信息（/wms/outstock/getExamineOutstockInfo 的返回，由 fastjson 填充）：
 * outstock 为出库单，detail 为待复核的商品明细
 */
public class ExamineOutstockInfo {
    /**
     * Either field stays null when the response lacks it, so callers should check before reading
     * the order id or iterating the detail list.
     */
    private Outstock outstock;//出库单
    private List<OutstockDetailInfo> detail;//商品明细

    public Outstock getOutstock() {
        return outstock;
    }

    public void setOutstock(Outstock outstock) {
        this.outstock = outstock;
    }

    public List<OutstockDetailInfo> getDetail() {
        return detail;
    }

    public void setDetail(List<OutstockDetailInfo> detail) {
        this.detail = detail;
    }

    /**
     * 出库单
     */
    public static class Outstock {
        /**
         * Both ids are kept as strings and remain null when the response omits them.
         */
        private String outstockid;//出库单id
        private String clientid;//货主id

        public String getOutstockid() {
            return outstockid;
        }

        public void setOutstockid(String outstockid) {
            this.outstockid = outstockid;
        }

        public String getClientid() {
            return clientid;
        }

        public void setClientid(String clientid) {
            this.clientid = clientid;
        }
    }

    /**
     * 出库单商品明细
     */
    public static class OutstockDetailInfo {
        private String outstockdetailid;//出库单明细id
        private String goodsid;//商品id
        private String goodsname;//商品名称
        /**
         * Because several barcodes share one string, a caller comparing a scan must split on
         * commas first; comparing against the whole value fails for lines with more than one
         * barcode.
         */
        private String cbarcode;//商品条码，多个以逗号分隔
        private String outerid;//货号
        private String pres;//规格
        /**
         * amount and scanamount are Integer objects, so a missing value arrives as null, and
         * unboxing it in an expression such as scanamount < amount throws NullPointerException;
         * check for null before comparing. The remaining quantity is amount minus scanamount: 10
         * expected with 4 scanned leaves 6.
         */
        private Integer amount;//应复核数量
        private Integer scanamount;//已扫描数量
        /**
         * Pallet, box and piece figures stay text. tamount and xamount give pieces per pallet and
         * per box, so with xamount "12", 2 boxes and 5 pieces make 2*12+5 = 29 pieces. Callers
         * must parse these strings and handle empty ones.
         */
        private String amountjxt;//件箱托数量描述
        private String tamount;//每托件数
        private String xamount;//每箱件数
        private String talias;//托单位
        private String xalias;//箱单位
        private String jalias;//件单位
        /**
         * flag is text, not a boolean, so the test on it must be a string comparison with "false".
         */
        private String flag;//是否显示属性，"false"不显示
        /**
         * Production, expiry and inbound dates stay as the response's text; this class enforces no
         * format.
         */
        private String mfg;//生产日期
        private String exp;//有效期
        private String ewd;//入库日期
        /**
         * param1 to param8 are display names and attribute1 to attribute8 the values, paired by
         * number: param3 labels attribute3.
         */
        private String param1;//属性1名称
        private String param2;//属性2名称
        private String param3;//属性3名称
        private String param4;//属性4名称
        private String param5;//属性5名称
        private String param6;//属性6名称
        private String param7;//属性7名称
        private String param8;//属性8名称
        private String attribute1;//属性1
        private String attribute2;//属性2
        private String attribute3;//属性3
        private String attribute4;//属性4
        private String attribute5;//属性5
        private String attribute6;//属性6
        private String attribute7;//属性7
        private String attribute8;//属性8
        /**
         * Serial flags are strings rather than booleans, so a check must compare with the text
         * "true"; null or a different spelling is a different value.
         */
        private String outserial;//出库是否管理序列号，"true"为是
        private String inserial;//入库是否管理序列号
        /**
         * The rule is a regular expression held as text. Compiling it with java.util.regex throws
         * PatternSyntaxException if the string is not a valid pattern, and the field is null when
         * the response omits it.
         */
        private String serialexpression;//序列号规则（正则）
        /**
         * Each pair says how many pieces one scan of that barcode adds: with pairs (A,1) and
         * (B,12), scanning B twice adds 24 to the scanned count. The list is null when absent.
         */
        private List<CodeAmount> codeAmount;//条码与每次扫描的件数

        public String getOutstockdetailid() {
            return outstockdetailid;
        }

        public void setOutstockdetailid(String outstockdetailid) {
            this.outstockdetailid = outstockdetailid;
        }

        public String getGoodsid() {
            return goodsid;
        }

        public void setGoodsid(String goodsid) {
            this.goodsid = goodsid;
        }

        public String getGoodsname() {
            return goodsname;
        }

        public void setGoodsname(String goodsname) {
            this.goodsname = goodsname;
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

        public String getPres() {
            return pres;
        }

        public void setPres(String pres) {
            this.pres = pres;
        }

        public Integer getAmount() {
            return amount;
        }

        public void setAmount(Integer amount) {
            this.amount = amount;
        }

        public Integer getScanamount() {
            return scanamount;
        }

        public void setScanamount(Integer scanamount) {
            this.scanamount = scanamount;
        }

        public String getAmountjxt() {
            return amountjxt;
        }

        public void setAmountjxt(String amountjxt) {
            this.amountjxt = amountjxt;
        }

        public String getTamount() {
            return tamount;
        }

        public void setTamount(String tamount) {
            this.tamount = tamount;
        }

        public String getXamount() {
            return xamount;
        }

        public void setXamount(String xamount) {
            this.xamount = xamount;
        }

        public String getTalias() {
            return talias;
        }

        public void setTalias(String talias) {
            this.talias = talias;
        }

        public String getXalias() {
            return xalias;
        }

        public void setXalias(String xalias) {
            this.xalias = xalias;
        }

        public String getJalias() {
            return jalias;
        }

        public void setJalias(String jalias) {
            this.jalias = jalias;
        }

        public String getFlag() {
            return flag;
        }

        public void setFlag(String flag) {
            this.flag = flag;
        }

        public String getMfg() {
            return mfg;
        }

        public void setMfg(String mfg) {
            this.mfg = mfg;
        }

        public String getExp() {
            return exp;
        }

        public void setExp(String exp) {
            this.exp = exp;
        }

        public String getEwd() {
            return ewd;
        }

        public void setEwd(String ewd) {
            this.ewd = ewd;
        }

        public String getParam1() {
            return param1;
        }

        public void setParam1(String param1) {
            this.param1 = param1;
        }

        public String getParam2() {
            return param2;
        }

        public void setParam2(String param2) {
            this.param2 = param2;
        }

        public String getParam3() {
            return param3;
        }

        public void setParam3(String param3) {
            this.param3 = param3;
        }

        public String getParam4() {
            return param4;
        }

        public void setParam4(String param4) {
            this.param4 = param4;
        }

        public String getParam5() {
            return param5;
        }

        public void setParam5(String param5) {
            this.param5 = param5;
        }

        public String getParam6() {
            return param6;
        }

        public void setParam6(String param6) {
            this.param6 = param6;
        }

        public String getParam7() {
            return param7;
        }

        public void setParam7(String param7) {
            this.param7 = param7;
        }

        public String getParam8() {
            return param8;
        }

        public void setParam8(String param8) {
            this.param8 = param8;
        }

        public String getAttribute1() {
            return attribute1;
        }

        public void setAttribute1(String attribute1) {
            this.attribute1 = attribute1;
        }

        public String getAttribute2() {
            return attribute2;
        }

        public void setAttribute2(String attribute2) {
            this.attribute2 = attribute2;
        }

        public String getAttribute3() {
            return attribute3;
        }

        public void setAttribute3(String attribute3) {
            this.attribute3 = attribute3;
        }

        public String getAttribute4() {
            return attribute4;
        }

        public void setAttribute4(String attribute4) {
            this.attribute4 = attribute4;
        }

        public String getAttribute5() {
            return attribute5;
        }

        public void setAttribute5(String attribute5) {
            this.attribute5 = attribute5;
        }

        public String getAttribute6() {
            return attribute6;
        }

        public void setAttribute6(String attribute6) {
            this.attribute6 = attribute6;
        }

        public String getAttribute7() {
            return attribute7;
        }

        public void setAttribute7(String attribute7) {
            this.attribute7 = attribute7;
        }

        public String getAttribute8() {
            return attribute8;
        }

        public void setAttribute8(String attribute8) {
            this.attribute8 = attribute8;
        }

        public String getOutserial() {
            return outserial;
        }

        public void setOutserial(String outserial) {
            this.outserial = outserial;
        }

        public String getInserial() {
            return inserial;
        }

        public void setInserial(String inserial) {
            this.inserial = inserial;
        }

        public String getSerialexpression() {
            return serialexpression;
        }

        public void setSerialexpression(String serialexpression) {
            this.serialexpression = serialexpression;
        }

        public List<CodeAmount> getCodeAmount() {
            return codeAmount;
        }

        public void setCodeAmount(List<CodeAmount> codeAmount) {
            this.codeAmount = codeAmount;
        }

        /**
         * 条码及每扫一次计入的件数
         */
        public static class CodeAmount {
            private String barcode;//条码
            /**
             * amount is a primitive int, so a missing value becomes 0 rather than null, and a pair
             * with 0 adds nothing per scan.
             */
            private int amount;//件数

            public String getBarcode() {
                return barcode;
            }

            public void setBarcode(String barcode) {
                this.barcode = barcode;
            }

            public int getAmount() {
                return amount;
            }

            public void setAmount(int amount) {
                this.amount = amount;
            }
        }
    }
}
