/*
 * Stand-in for the LiteOrm library enum com.litesuits.orm.db.enums.AssignType, written for this
 * project from its caller (ShencangInventoryByLocation/GoodsInfo).
 */
package com.litesuits.orm.db.enums;

/**
 * Only AUTO_INCREMENT here; LiteOrm's own enum also has BY_MYSELF.
 */
public enum AssignType {
    /** The database assigns the key on insert, and the ORM writes it back into the object. */
    AUTO_INCREMENT
}
