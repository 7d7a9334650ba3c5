/*
 * Holds one printer entry as four strings filled through setters; the port is text, so code that
 * opens a connection must parse it and handle a non-numeric value.
 */
package com.veltania.barandroid.model;

/**
 * 打印机配置（getPrintConfig 返回的一行）
 */
public class PrintConfig {
    private String pname;//打印机名称
    private String pid;//打印机id
    private String pip;//打印机ip
    private String port;//端口

    public String getPname() {
        return pname;
    }

    public void setPname(String pname) {
        this.pname = pname;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getPip() {
        return pip;
    }

    public void setPip(String pip) {
        this.pip = pip;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }
}
