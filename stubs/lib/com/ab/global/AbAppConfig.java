/*
 * Stand-in for the AndBase library class com.ab.global.AbAppConfig, written for this project from
 * its caller (com/ab/soap/AbSoapClient): the failure messages the SOAP client hands its listener.
 */
package com.ab.global;

public class AbAppConfig {

    /** No network: failure code 600. */
    public static String CONNECT_EXCEPTION = "无法连接到网络";

    /** Any failure of the call itself: failure code 900. */
    public static String UNTREATED_EXCEPTION = "未处理的异常";
}
