/*
 * Table entity holding only a Long id key; it may be null before insert, and StudentDao then
 * writes back the assigned rowid.
 */
package com.welnolor.shark.db.bean;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

@Entity
public class Student {

    @Id
    private Long id;

    public Student(Long id) {
        this.id = id;
    }

    public Student() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
