/*
 * Stand-in for the AndBase library class com.ab.global.AbAppException, written for this project
 * from its caller (com/ab/soap/AbSoapClient): the error passed to a listener's onFailure.
 */
package com.ab.global;

public class AbAppException extends Exception {

    public AbAppException(String message) {
        super(message);
    }
}
