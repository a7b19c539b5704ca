/*
 * Base for persisted, Serializable entities; it routes save, reload and delete through the shared
 * OrmModel instance, and each subclass supplies its id.
 */
package com.pritatra.qtaiwan.coredata;

import java.io.Serializable;

public abstract class GSManagedObject implements Serializable{
    public static class DateFormat {
        public static final String StringYYYYMMDDHHmmss = "yyyy/MM/dd HH:mm:ss";
        public static final String StringYYYYMMDD = "yyyy/MM/dd";
    }

    /**
     * Saves and then reloads, so the fields afterwards match the stored row.
     */
    public void update() {
        OrmModel.getInstance().save(this);
        this.refresh();
    }
    public int refresh() {
        return  OrmModel.getInstance().refresh(this);
    }
    public void delete() {
        OrmModel.getInstance().delete(this);
    }

    abstract Integer getId();
}
