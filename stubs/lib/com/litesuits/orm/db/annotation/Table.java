/*
 * Stand-in for the LiteOrm library annotation com.litesuits.orm.db.annotation.Table, written for
 * this project from its caller (ShencangInventoryByLocation/GoodsInfo): the table a class is
 * stored in.
 */
package com.litesuits.orm.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Table {
    String value();
}
