// Stand-in for greenDAO 1.3's de.greenrobot.dao.identityscope.IdentityScopeType.
package de.greenrobot.dao.identityscope;

public enum IdentityScopeType {
    Session, None
}
