package com.welnolor.shark.db.helper.dependence;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.query.QueryBuilder;

import java.util.List;

/**
 * Common operations of one table; T is the entity, K its key.
 */
public class BaseDbHelper<T, K> {

    private AbstractDao<T, K> mDao;

    @SuppressWarnings("unchecked")
    public BaseDbHelper(AbstractDao dao) {
        mDao = dao;
    }

    /** Inserts the row, or replaces the row with the same key. */
    public void insertOrUpdate(T item) {
        mDao.insertOrReplace(item);
    }

    public void insertOrUpdate(List<T> list) {
        mDao.insertOrReplaceInTx(list);
    }

    /** Updates the row with the entity's key; no row is added when none has it. */
    public void update(T item) {
        mDao.update(item);
    }

    /** @return the row with this key, or null */
    public T query(K key) {
        return mDao.load(key);
    }

    public QueryBuilder<T> queryBuilder() {
        return mDao.queryBuilder();
    }
}
