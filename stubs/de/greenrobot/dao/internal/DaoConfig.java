// Stand-in for greenDAO 1.3's de.greenrobot.dao.internal.DaoConfig: a DAO's table, properties and identity scope, read from the DAO class.
package de.greenrobot.dao.internal;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.DaoException;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.identityscope.IdentityScope;
import de.greenrobot.dao.identityscope.IdentityScopeObject;
import de.greenrobot.dao.identityscope.IdentityScopeType;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public final class DaoConfig {
    public final SQLiteDatabase db;
    public final String tablename;
    /** Ordered by ordinal, which is the column order of the DAO's statements and cursors. */
    public final Property[] properties;
    /** The single primary key property, or null when the table has none. */
    public final Property pkProperty;
    private IdentityScope<?, ?> identityScope;

    public DaoConfig(SQLiteDatabase db, Class<? extends AbstractDao<?, ?>> daoClass) {
        this.db = db;
        try {
            tablename = (String) daoClass.getField("TABLENAME").get(null);
            List<Property> found = new ArrayList<>();
            for (Field field : Class.forName(daoClass.getName() + "$Properties").getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == Property.class) {
                    found.add((Property) field.get(null));
                }
            }
            properties = new Property[found.size()];
            for (Property property : found) {
                properties[property.ordinal] = property;
            }
        } catch (Exception e) {
            throw new DaoException("Could not init DAOConfig", e);
        }
        Property pk = null;
        for (Property property : properties) {
            if (property.primaryKey) pk = property;
        }
        pkProperty = pk;
    }

    private DaoConfig(DaoConfig source) {
        db = source.db;
        tablename = source.tablename;
        properties = source.properties;
        pkProperty = source.pkProperty;
    }

    /** A copy without identity scope, for one session. */
    @Override
    public DaoConfig clone() {
        return new DaoConfig(this);
    }

    public void initIdentityScope(IdentityScopeType type) {
        identityScope = type == IdentityScopeType.None ? null : new IdentityScopeObject<>();
    }

    public IdentityScope<?, ?> getIdentityScope() {
        return identityScope;
    }
}
