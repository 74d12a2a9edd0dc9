/*
 * Checks two role-permission upgrades against t_perm_rolepermdetial. The change-bill upgrade
 * copies a role's ADD_NEW grant on a bill-change entity into a CHANGE grant. The self-bill upgrade
 * gives roles holding the home-page view item ADD_NEW and CHANGE on three self-service entities,
 * under that grant's app. Excluded and system roles stay unchanged, reruns add nothing, and a
 * failed insert leaves the table as it was.
 */
package kd.wtc.wtbs.mservice.roleperm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.exception.KDBizException;
import kd.bos.id.ID;
import kd.hr.hbp.common.util.HRDBUtil;

/**
 * Each test works on a database of its own: the in-memory database of its route key.
 */
class RolePermUpgradeServiceTest {

    private static final String ADD_NEW = "47156aff000000ac";
    private static final String CHANGE = "4730fc9f000029ae";
    private static final String HOME_VIEW = "47150e89000000ac";
    private static final String WTSS = "1Q=BI7RA+PXM";
    private static final String HSSC = "2ZK3NJ2OQYKX";
    private static final String[] SELF_ENTITIES = { "wtabm_vaupdateself", "wtam_busiselfbillchange", "wtom_otselfbillchange" };

    private static void execute(String dbKey, String sql, Object... params) {
        DB.execute(DBRoute.of(dbKey), new SqlBuilder().append(sql, params));
    }

    private static void grant(String dbKey, String role, String entity, String permItem, String app) {
        // Each grant gets a fresh entry id, but its fid is "F" plus the role.
        execute(dbKey, "INSERT INTO t_perm_rolepermdetial(fentryid, fid, fentitytypeid, fpermitemid, fbizappid, froleid) VALUES(?, ?, ?, ?, ?, ?)",
                ID.genStringIds(1)[0], "F" + role, entity, permItem, app, role);
    }

    private static List<String> grants(String dbKey) {
        // The entry id is left out, so rows that are deleted and inserted again with new entry ids
        // still compare equal.
        String sql = "SELECT fid, froleid, fentitytypeid, fpermitemid, fbizappid FROM t_perm_rolepermdetial";
        return HRDBUtil.query(DBRoute.of(dbKey), sql, new Object[0], resultSet -> {
            List<String> rows = new ArrayList<>();
            while (resultSet.next()) {
                rows.add(String.join(" ", resultSet.getString(1), resultSet.getString(2), resultSet.getString(3), resultSet.getString(4),
                        resultSet.getString(5)));
            }
            rows.sort(null);
            return rows;
        });
    }

    /**
     * Lists the six rows expected per role: ADD_NEW and CHANGE on each self entity, carrying the
     * fid and app of the role's home-page grant.
     */
    private static List<String> selfGrants(String role, String app) {
        List<String> rows = new ArrayList<>();
        for (String entity : SELF_ENTITIES) {
            rows.add(String.join(" ", "F" + role, role, entity, ADD_NEW, app));
            rows.add(String.join(" ", "F" + role, role, entity, CHANGE, app));
        }
        return rows;
    }

    @Test
    void changeBillCopiesAddNewGrantsToChangeGrants() {
        grant("change", "R1", "wtom_otbillchange", ADD_NEW, "APP");

        new ChangeBillRolePermUpgradeService().upgradeAction("1", "1", "change", null);

        // The copy keeps the fid, role, entity and app and changes only the item.
        assertEquals(List.of("FR1 R1 wtom_otbillchange " + ADD_NEW + " APP", "FR1 R1 wtom_otbillchange " + CHANGE + " APP"), grants("change"));
    }

    @Test
    void selfBillGrantsTheConfiguredItemsToHomePageRoles() {
        grant("self", "R1", "wtss_pcpersonhome", HOME_VIEW, WTSS);
        grant("self", "R2", "wtss_mobilehomepage", HOME_VIEW, HSSC);
        List<String> expected = grants("self");

        // R1 gets app WTSS and R2 gets app HSSC from their grants on two different home-page
        // entities.
        new SelfBillRolePermUpgradeService().upgradeAction("1", "1", "self", "ignored.sql");

        expected.addAll(selfGrants("R1", WTSS));
        expected.addAll(selfGrants("R2", HSSC));
        expected.sort(null);
        assertEquals(expected, grants("self"));
    }

    @Test
    void excludedAndSystemRolesAreUntouched() {
        grant("excluded", "2R3J2G83GTAG", "wtom_otbillchange", ADD_NEW, "APP");
        List<String> before = grants("excluded");
        new ChangeBillRolePermUpgradeService().upgradeAction("1", "1", "excluded", null);
        assertEquals(before, grants("excluded"));

        // fissystem '1' marks SYS as a system role, so its home-page grant triggers nothing.
        execute("system", "INSERT INTO t_perm_role(fid, fissystem) VALUES('SYS', '1')");
        grant("system", "SYS", "wtss_pcpersonhome", HOME_VIEW, WTSS);
        grant("system", "SYS", "wtom_otselfbillchange", ADD_NEW, WTSS);
        // With system roles alone on the home page, the grants of the other roles stay too.
        grant("system", "R2", "wtom_otselfbillchange", ADD_NEW, WTSS);
        before = grants("system");
        new SelfBillRolePermUpgradeService().upgradeAction("1", "1", "system", null);
        assertEquals(before, grants("system"));
    }

    @Test
    void rerunsAddNoCopies() {
        grant("rerun", "R1", "wtam_busibillchange", ADD_NEW, "APP");
        grant("rerun", "R1", "wtss_pcpersonhome", HOME_VIEW, WTSS);
        new ChangeBillRolePermUpgradeService().upgradeAction("1", "1", "rerun", null);
        new SelfBillRolePermUpgradeService().upgradeAction("1", "1", "rerun", null);
        List<String> once = grants("rerun");

        new ChangeBillRolePermUpgradeService().upgradeAction("1", "1", "rerun", null);
        new SelfBillRolePermUpgradeService().upgradeAction("1", "1", "rerun", null);

        // The ADD_NEW grant and its CHANGE copy, the home-page grant and 6 self grants make 9.
        assertEquals(9, once.size());
        assertEquals(once, grants("rerun"));
    }

    @Test
    void selfBillFailureRollsBackItsDelete() {
        grant("rollback", "R1", "wtss_pcpersonhome", HOME_VIEW, WTSS);
        grant("rollback", "R1", "wtom_otselfbillchange", ADD_NEW, WTSS);
        // The constraint rejects rows for wtabm_vaupdateself, the first self entity, so the
        // upgrade's insert fails.
        execute("rollback", "ALTER TABLE t_perm_rolepermdetial ADD CONSTRAINT no_vaupdateself CHECK (fentitytypeid <> 'wtabm_vaupdateself')");
        List<String> before = grants("rollback");

        assertThrows(KDBizException.class, () -> new SelfBillRolePermUpgradeService().upgradeAction("1", "1", "rollback", null));

        // R1's existing ADD_NEW on wtom_otselfbillchange is still present, so the delete was
        // undone together with the failed insert.
        assertEquals(before, grants("rollback"));
    }
}
