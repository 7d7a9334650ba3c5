/*
 * Wraps LiteOrm around a lazily opened database file and offers list save, replace, update, delete
 * and query for one entity type T.
 */
package com.veltania.barandroid.common;

import android.content.Context;

import com.litesuits.orm.LiteOrm;

import java.util.Collection;
import java.util.List;

public class DataBaseUtils<T> {
	private LiteOrm liteOrm;
	private Context context;

	public DataBaseUtils(Context context) {
		this.context = context;
	}

	/**
	 * Opens kcb_data.db on first use and caches the instance, so every method below shares one
	 * handle.
	 */
	public LiteOrm initDataBase() {
		if (null == liteOrm) {
			liteOrm = LiteOrm.newSingleInstance(context, "kcb_data.db");
		}
		return liteOrm;
	}

	public void saveList(Collection<T> collection) {
		initDataBase().insert(collection);
	}

	/**
	 * Deletes every stored row of clazz before inserting, so afterwards the table holds only the
	 * given collection.
	 */
	public void saveList(Class<T> clazz, Collection<T> collection) {
		LiteOrm liteOrm = initDataBase();
		liteOrm.delete(clazz);
		liteOrm.insert(collection);
	}

	public void delteList(Class<T> clazz) {
		initDataBase().delete(clazz);
	}

	public void delteData(Class<T> clazz) {
		initDataBase().delete(clazz);
	}

	public void updateList(Collection<T> collection) {
		initDataBase().update(collection);
	}

	public List<T> getList(Class<T> clazz) {
		return initDataBase().query(clazz);
	}
}
