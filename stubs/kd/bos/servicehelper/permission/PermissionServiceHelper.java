// Stand-in for the host platform's data permission: the org ids that the current user may see, set by the host.
package kd.bos.servicehelper.permission;

import java.util.Collection;
import java.util.Set;

public final class PermissionServiceHelper {

    private static volatile Set<Long> permittedOrgIds = Set.of();

    private PermissionServiceHelper() {
    }

    public static Set<Long> getPermittedOrgIds() {
        return permittedOrgIds;
    }

    public static void setPermittedOrgIds(Collection<Long> orgIds) {
        permittedOrgIds = Set.copyOf(orgIds);
    }
}
