/*
 * Small working replacement for the ActiveAndroid ORM (not served by Maven Central): base class of
 * a stored row. save() inserts or updates the row from the @Column fields, delete() removes it.
 */
package com.activeandroid;

import com.activeandroid.query.Select;

import java.util.List;

public abstract class Model {
    // transient: Gson never reads or writes the row id
    private transient Long mId;

    public Model() {
    }

    public final Long getId() {
        return mId;
    }

    public final void setId(Long id) {
        mId = id;
    }

    /**
     * Inserts the row when it has no id yet, else updates it. Returns the row id (-1 when the
     * insert failed, e.g. on a constraint; the model then keeps no id).
     */
    public Long save() {
        TableInfo info = TableInfo.get(getClass());
        return info.save(this);
    }

    public void delete() {
        if (mId != null) {
            TableInfo.get(getClass()).delete(mId);
        }
    }

    /**
     * The rows of {@code type} whose column {@code foreignKey} refers to this row.
     */
    protected final <T extends Model> List<T> getMany(Class<T> type, String foreignKey) {
        return new Select().from(type)
                .where(TableInfo.get(type).getTableName() + "." + foreignKey + " = ?", getId())
                .execute();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Model && mId != null && obj.getClass() == getClass()) {
            return mId.equals(((Model) obj).mId);
        }
        return this == obj;
    }

    @Override
    public int hashCode() {
        return mId != null ? 31 * getClass().hashCode() + mId.hashCode() : super.hashCode();
    }
}
