/*
 * Ties the shared base database helper to Student records keyed by Long, passing the supplied DAO
 * to the base class.
 */
package com.welnolor.shark.db.helper.beanhelper;

import com.welnolor.shark.db.bean.Student;
import com.welnolor.shark.db.helper.dependence.BaseDbHelper;

import org.greenrobot.greendao.AbstractDao;

public class StudentHelper extends BaseDbHelper<Student, Long> {


    public StudentHelper(AbstractDao dao) {
        super(dao);
    }
}
