/*
 * Stand-in for the LiteOrm library annotation com.litesuits.orm.db.annotation.PrimaryKey, written
 * for this project from its caller (ShencangInventoryByLocation/GoodsInfo): the primary key field
 * and how its value is assigned.
 */
package com.litesuits.orm.db.annotation;

import com.litesuits.orm.db.enums.AssignType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
    AssignType value();
}
