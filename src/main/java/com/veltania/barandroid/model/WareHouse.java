/*
 * Records one order's shipping details (order code, carrier, company, tracking number) and an
 * isOut flag, set either all at once by the constructor or one at a time through setters.
 */
package com.veltania.barandroid.model;

import com.veltania.barandroid.common.FilterNull;

public class WareHouse {
    private String  orderCode;
    private String  carrier;
    private String  company;
    private String  trackingNumber;
    private boolean isOut;

    /**
     * The constructor stores its arguments directly, so values passed here skip the
     * FilterNull.doFilterNull step that the String setters apply.
     */
    public WareHouse(String orderCode, String carrier, String company, String trackingNumber, boolean isOut) {
        this.orderCode = orderCode;
        this.carrier = carrier;
        this.company = company;
        this.trackingNumber = trackingNumber;
        this.isOut = isOut;
    }

    public void setOut(boolean out) {
        isOut = out;
    }

    /**
     * Boxes the primitive field into a Boolean, so the result is never null.
     */
    public Boolean getIsOut() {
        return isOut;
    }

    /**
     * Writes the same field as setOut; because the parameter is a Boolean, passing null unboxes it
     * and throws NullPointerException.
     */
    public void setIsOut(Boolean out) {
        isOut = out;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = FilterNull.doFilterNull(orderCode);
    }

    public String getCarrier() {
        return carrier;
    }

    public void setCarrier(String carrier) {
        this.carrier = FilterNull.doFilterNull(carrier);
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = FilterNull.doFilterNull(company);
    }

    public String getTrackingNumber() {
        return trackingNumber;
    }

    public void setTrackingNumber(String trackingNumber) {
        this.trackingNumber = FilterNull.doFilterNull(trackingNumber);
    }
}
