/*
 * Small working replacement for the ActiveAndroid ORM (not served by Maven Central): the table of a
 * Model class as read from its annotations; builds the table, writes a model to a row and reads
 * rows back into models. Enums are stored by name(), booleans as 1/0, Model references as row ids.
 */
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class TableInfo {
    private static final Map<Class<?>, TableInfo> sTables = new HashMap<Class<?>, TableInfo>();

    private final Class<? extends Model> mType;
    private final String mTableName;
    private final String mIdName;
    private final LinkedHashMap<String, Field> mColumns = new LinkedHashMap<String, Field>();
    private int mCreatedGeneration;

    private TableInfo(Class<? extends Model> type) {
        mType = type;
        Table table = type.getAnnotation(Table.class);
        mTableName = table != null ? table.name() : type.getSimpleName();
        mIdName = table != null ? table.id() : Table.DEFAULT_ID_NAME;
        List<Class<?>> hierarchy = new ArrayList<Class<?>>();
        for (Class<?> c = type; c != null && c != Model.class; c = c.getSuperclass()) {
            hierarchy.add(0, c);
        }
        for (Class<?> c : hierarchy) {
            for (Field field : c.getDeclaredFields()) {
                Column column = field.getAnnotation(Column.class);
                if (column != null && !Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    mColumns.put(TextUtils.isEmpty(column.name()) ? field.getName() : column.name(), field);
                }
            }
        }
    }

    /**
     * The table of a model class; its table is created in the open database on first use.
     */
    @SuppressWarnings("unchecked")
    public static TableInfo get(Class<?> type) {
        TableInfo info;
        synchronized (sTables) {
            info = sTables.get(type);
            if (info == null) {
                info = new TableInfo((Class<? extends Model>) type);
                sTables.put(type, info);
            }
        }
        info.ensureCreated();
        return info;
    }

    public String getTableName() {
        return mTableName;
    }

    public String getIdName() {
        return mIdName;
    }

    /**
     * Locks ActiveAndroid as initialize does before it comes here, so that a query on another
     * thread and a reopening database never wait for each other.
     */
    private void ensureCreated() {
        synchronized (ActiveAndroid.class) {
            int generation = ActiveAndroid.getGeneration();
            if (mCreatedGeneration == generation) {
                return;
            }
            SQLiteDatabase db = ActiveAndroid.getDatabase();
            // CREATE TABLE IF NOT EXISTS leaves an existing table as it is, so a changed column
            // set is not applied here. ActiveAndroid instead creates its tables when its database
            // helper creates the database and changes them through migration scripts.
            db.execSQL(createTableSql());
            for (Map.Entry<String, Field> entry : mColumns.entrySet()) {
                if (entry.getValue().getAnnotation(Column.class).index()) {
                    db.execSQL("CREATE INDEX IF NOT EXISTS \"index_" + mTableName + "_" + entry.getKey()
                            + "\" ON \"" + mTableName + "\" (\"" + entry.getKey() + "\")");
                }
            }
            mCreatedGeneration = generation;
        }
    }

    private String createTableSql() {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(mTableName)
                .append("\" (\"").append(mIdName).append("\" INTEGER PRIMARY KEY AUTOINCREMENT");
        LinkedHashMap<String, List<String>> uniqueGroups = new LinkedHashMap<String, List<String>>();
        for (Map.Entry<String, Field> entry : mColumns.entrySet()) {
            String name = entry.getKey();
            Class<?> type = entry.getValue().getType();
            Column column = entry.getValue().getAnnotation(Column.class);
            sql.append(", \"").append(name).append("\" ").append(sqlType(type));
            if (column.unique()) {
                sql.append(" UNIQUE");
            }
            if (column.notNull()) {
                sql.append(" NOT NULL");
            }
            if (Model.class.isAssignableFrom(type)) {
                Table target = type.getAnnotation(Table.class);
                sql.append(" REFERENCES \"").append(target != null ? target.name() : type.getSimpleName())
                        .append("\" (\"").append(target != null ? target.id() : Table.DEFAULT_ID_NAME)
                        .append("\") ON DELETE ").append(column.onDelete().name().replace('_', ' '));
            }
            for (String group : column.uniqueGroups()) {
                if (!uniqueGroups.containsKey(group)) {
                    uniqueGroups.put(group, new ArrayList<String>());
                }
                uniqueGroups.get(group).add("\"" + name + "\"");
            }
        }
        for (List<String> group : uniqueGroups.values()) {
            sql.append(", UNIQUE (").append(TextUtils.join(", ", group)).append(")");
        }
        return sql.append(")").toString();
    }

    private static String sqlType(Class<?> type) {
        if (type == String.class || type.isEnum() || type == char.class || type == Character.class) {
            return "TEXT";
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        }
        if (type == byte[].class) {
            return "BLOB";
        }
        return "INTEGER";
    }

    /**
     * A Java value as SQLite takes it (bound parameters and stored values).
     */
    public static Object toSqlValue(Object value) {
        if (value instanceof Boolean) {
            return ((Boolean) value) ? 1L : 0L;
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        if (value instanceof Model) {
            return ((Model) value).getId();
        }
        if (value instanceof Date) {
            return ((Date) value).getTime();
        }
        if (value instanceof Character) {
            return value.toString();
        }
        return value;
    }

    Long save(Model model) {
        ContentValues values = new ContentValues();
        try {
            for (Map.Entry<String, Field> entry : mColumns.entrySet()) {
                Object value = toSqlValue(entry.getValue().get(model));
                String name = entry.getKey();
                if (value == null) {
                    values.putNull(name);
                } else if (value instanceof String) {
                    values.put(name, (String) value);
                } else if (value instanceof Float || value instanceof Double) {
                    values.put(name, ((Number) value).doubleValue());
                } else if (value instanceof Number) {
                    values.put(name, ((Number) value).longValue());
                } else if (value instanceof byte[]) {
                    values.put(name, (byte[]) value);
                } else {
                    values.put(name, value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        SQLiteDatabase db = ActiveAndroid.getDatabase();
        if (model.getId() == null) {
            // Unlike ActiveAndroid, whose save assigns the insert result to the id even when it is
            // -1, this stub leaves the id null on a failed insert. It also sends no content-change
            // notification after writing, as ActiveAndroid does.
            long id = db.insert("\"" + mTableName + "\"", null, values);
            if (id != -1) {
                model.setId(id);
            }
            return id;
        }
        db.update("\"" + mTableName + "\"", values, "\"" + mIdName + "\" = ?",
                new String[]{String.valueOf(model.getId())});
        return model.getId();
    }

    void delete(long id) {
        ActiveAndroid.getDatabase().delete("\"" + mTableName + "\"", "\"" + mIdName + "\" = ?",
                new String[]{String.valueOf(id)});
    }

    /**
     * Reads every row of the cursor into a new model; columns the cursor lacks keep their
     * defaults. Referenced models are loaded once per call.
     */
    @SuppressWarnings("unchecked")
    public <T extends Model> List<T> load(Cursor cursor) {
        return (List<T>) load(cursor, new HashMap<String, Model>());
    }

    private List<Model> load(Cursor cursor, Map<String, Model> loaded) {
        List<Model> models = new ArrayList<Model>();
        try {
            Constructor<? extends Model> constructor = mType.getDeclaredConstructor();
            constructor.setAccessible(true);
            while (cursor.moveToNext()) {
                Model model = constructor.newInstance();
                int idIndex = cursor.getColumnIndex(mIdName);
                if (idIndex >= 0 && !cursor.isNull(idIndex)) {
                    model.setId(cursor.getLong(idIndex));
                }
                for (Map.Entry<String, Field> entry : mColumns.entrySet()) {
                    int index = cursor.getColumnIndex(entry.getKey());
                    Field field = entry.getValue();
                    if (index < 0 || (cursor.isNull(index) && field.getType().isPrimitive())) {
                        continue;
                    }
                    field.set(model, cursor.isNull(index) ? null : read(cursor, index, field.getType(), loaded));
                }
                models.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot load " + mType.getName(), e);
        } finally {
            cursor.close();
        }
        return models;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object read(Cursor cursor, int index, Class<?> type, Map<String, Model> loaded) {
        if (type == String.class) {
            return cursor.getString(index);
        } else if (type == int.class || type == Integer.class) {
            return cursor.getInt(index);
        } else if (type == long.class || type == Long.class) {
            return cursor.getLong(index);
        } else if (type == boolean.class || type == Boolean.class) {
            return cursor.getLong(index) != 0;
        } else if (type == short.class || type == Short.class) {
            return cursor.getShort(index);
        } else if (type == float.class || type == Float.class) {
            return cursor.getFloat(index);
        } else if (type == double.class || type == Double.class) {
            return cursor.getDouble(index);
        } else if (type == char.class || type == Character.class) {
            String s = cursor.getString(index);
            return s.isEmpty() ? null : s.charAt(0);
        } else if (type == byte[].class) {
            return cursor.getBlob(index);
        } else if (type == Date.class) {
            return new Date(cursor.getLong(index));
        } else if (type.isEnum()) {
            return Enum.valueOf((Class<Enum>) type, cursor.getString(index));
        } else if (Model.class.isAssignableFrom(type)) {
            long id = cursor.getLong(index);
            String key = type.getName() + "#" + id;
            if (!loaded.containsKey(key)) {
                TableInfo target = get(type);
                Cursor rows = ActiveAndroid.getDatabase().rawQuery("SELECT * FROM \"" + target.mTableName
                        + "\" WHERE \"" + target.mIdName + "\" = ?", new String[]{String.valueOf(id)});
                List<Model> found = target.load(rows, loaded);
                loaded.put(key, found.isEmpty() ? null : found.get(0));
            }
            return loaded.get(key);
        }
        throw new IllegalArgumentException("Unsupported column type " + type.getName());
    }
}
