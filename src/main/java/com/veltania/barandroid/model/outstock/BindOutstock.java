/*
 * Plain holder for one outbound order found while binding a product code. Each property is filled
 * by name from the response, so renaming a field or accessor changes which response value lands in
 * it.
 */
package com.veltania.barandroid.model.outstock;

/**
 * 绑定商品编码时查询到的出库单（fastjson 按属性名填充，属性名即请求中的 field）
 */
public class BindOutstock {
    private String id;//出库单id
    private String ordercode;//订单号
    private String dispatchcode;//发货单号
    private String tousername;//收货人
    private String buyer;//买家
    private String hgstatus1;//绑定状态，非空且不为"0"表示已完成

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

    public String getDispatchcode() {
        return dispatchcode;
    }

    public void setDispatchcode(String dispatchcode) {
        this.dispatchcode = dispatchcode;
    }

    public String getTousername() {
        return tousername;
    }

    public void setTousername(String tousername) {
        this.tousername = tousername;
    }

    public String getBuyer() {
        return buyer;
    }

    public void setBuyer(String buyer) {
        this.buyer = buyer;
    }

    /**
     * Returns the raw status text; the done test from the field comment (non-empty and not "0") is
     * left to callers, so null means not yet bound.
     */
    public String getHgstatus1() {
        return hgstatus1;
    }

    public void setHgstatus1(String hgstatus1) {
        this.hgstatus1 = hgstatus1;
    }
}
