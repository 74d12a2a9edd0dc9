// Example host: does the part of the host platform that is not here. It holds a little data in the
// stand-ins, registers the module's services, calls each job as another app would and prints the results.
package kd.bos.host;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DBRoute;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDBUtil;
import kd.sdk.wtc.wtbs.common.enums.UserModelType;
import kd.wtc.attrecord.AttRecordService;
import kd.wtc.wtbs.mservice.LicenseService;
import kd.wtc.wtbs.mservice.attfile.AttFileQueryService;
import kd.wtc.wtbs.mservice.mobilescheme.MobileSchemeQueryService;
import kd.wtc.wtbs.mservice.roleperm.ChangeBillRolePermUpgradeService;
import kd.wtc.wtbs.mservice.roleperm.SelfBillRolePermUpgradeService;

public final class HostExample {

    private HostExample() {
    }

    /**
     * @return an object with the given property names and values, in pairs
     */
    public static DynamicObject obj(Object... propertyValues) {
        DynamicObject dy = new DynamicObject();
        for (int index = 0; index < propertyValues.length; index += 2) {
            dy.set((String) propertyValues[index], propertyValues[index + 1]);
        }
        return dy;
    }

    public static DynamicObjectCollection rows(DynamicObject... rows) {
        return new DynamicObjectCollection(Arrays.asList(rows));
    }

    public static Date date(String isoDate) {
        return Date.from(LocalDate.parse(isoDate).atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    private static Object invoke(String service, String method, Object... params) {
        return DispatchServiceHelper.invokeBizService("wtc", "wtbs", service, method, params);
    }

    private static void print(String job, Object result) {
        System.out.println(job + " -> " + SerializationUtils.toJsonString(result));
    }

    public static void main(String[] args) {
        DispatchServiceHelper.register("wtc", "wtbs", "ILicenseService", new LicenseService());
        DispatchServiceHelper.register("wtc", "wtbs", "IAttFileQueryService", new AttFileQueryService());
        DispatchServiceHelper.register("wtc", "wtbs", "IMobileSchemeQueryService", new MobileSchemeQueryService());
        AttRecordService wtte = new AttRecordService();
        AttRecordService wtdtd = new AttRecordService();
        DispatchServiceHelper.register("wtc", "wtte", "IAttRecordService", wtte);
        DispatchServiceHelper.register("wtc", "wtdtd", "IAttRecordService", wtdtd);

        // Two versions of file 1 (org 100) and one of file 2 (org 200); the user may see org 100 only.
        PermissionServiceHelper.setPermittedOrgIds(Set.of(100L));
        List<DynamicObject> attFiles = List.of(
                obj("id", 1001L, "boid", 1L, "person", obj("id", 11L), "org", obj("id", 100L),
                        "startdate", date("2026-01-01"), "enddate", date("2026-06-30"), "iscurrentversion", false),
                obj("id", 1002L, "boid", 1L, "person", obj("id", 11L), "org", obj("id", 100L),
                        "startdate", date("2026-07-01"), "enddate", date("9999-12-31"), "iscurrentversion", true),
                obj("id", 2001L, "boid", 2L, "person", obj("id", 12L), "org", obj("id", 200L),
                        "startdate", date("2026-01-01"), "enddate", date("9999-12-31"), "iscurrentversion", true));
        new HRBaseServiceHelper("wtp_attfile").save(attFiles.toArray(new DynamicObject[0]));
        DynamicObject items = obj("id", 901L, "treatmentmeth", "1", "entryentity", rows(obj("attitem", obj("id", 1L)), obj("attitem", obj("id", 2L))));
        new HRBaseServiceHelper("wtp_persumconfig").save(obj("id", 701L, "entryentity", rows(obj("aconfirm", true, "persumsource", items))));
        new HRBaseServiceHelper("wtp_dailydetconfig").save(obj("id", 801L, "entryentity", rows(obj("aconfirm", true, "dailydetsource", items))));
        DynamicObject rule = obj("id", 601L, "persumconfig", obj("id", 701L), "dailydetconfig", obj("id", 801L));
        new HRBaseServiceHelper("wtp_mobilerule").save(rule);
        new HRBaseServiceHelper("wtp_mobilescheme").save(obj("id", 501L, "org", obj("id", 100L), "staffmobilerule", rule, "teammobilerule", null),
                obj("id", 502L, "org", obj("id", 200L), "staffmobilerule", null, "teammobilerule", rule));
        wtte.put(1L, "P202612", 1L, new BigDecimal("8"));
        wtte.put(1L, "P202612", 2L, new BigDecimal("4.5"));
        wtdtd.put(1L, "2026-12-01", 1L, "1.5");
        wtdtd.put(1L, "2026-12-01", 2L, "2.25");
        // Role R1 holds the add-new item on an overtime change bill and the view item on the self-service home page.
        DBRoute route = DBRoute.of("example");
        HRDBUtil.executeBatch(route, "INSERT INTO t_perm_role(fid, fissystem) VALUES(?, ?)", List.of(new Object[] { "R1", "0" }, new Object[] { "SYS", "1" }));
        HRDBUtil.executeBatch(route, "INSERT INTO t_perm_rolepermdetial(fentryid, fid, fentitytypeid, fpermitemid, fbizappid, froleid) VALUES(?, ?, ?, ?, ?, ?)",
                List.of(new Object[] { "E1", "F1", "wtom_otbillchange", "47156aff000000ac", "APP1", "R1" },
                        new Object[] { "E2", "F2", "wtss_pcpersonhome", "47150e89000000ac", "1Q=BI7RA+PXM", "R1" }));

        print("1 updateCertDetail(group1)", invoke("ILicenseService", "updateCertDetail", "group1"));
        print("2 attFileQuery(2026-12-01, person 11)", invoke("IAttFileQueryService", "attFileQuery", date("2026-12-01"), 11L, UserModelType.PERSON));
        print("3 attFileQuery(2026, persons 11 and 12, checkAuth)", invoke("IAttFileQueryService", "attFileQuery",
                date("2026-01-01"), date("2026-12-31"), Set.of(11L, 12L), UserModelType.PERSON, true));
        print("4 batchMatchMobileScheme(all files, A)", invoke("IMobileSchemeQueryService", "batchMatchMobileScheme", attFiles, "A"));
        print("5 batchMatchMobileSchemeByFileBoId([1, 2], B)", invoke("IMobileSchemeQueryService", "batchMatchMobileSchemeByFileBoId", Set.of(1L, 2L), "B"));
        Map<Long, Long> fileSchemes = Map.of(1L, 501L);
        print("6 getPerSumAttItems(file 1, P202612)", invoke("IMobileSchemeQueryService", "getPerSumAttItems", fileSchemes,
                Map.of(1L, List.of(1002L)), List.of("P202612"), true));
        print("7 getDailyAttItemsDetail(file 1, 2026-12-01)", invoke("IMobileSchemeQueryService", "getDailyAttItemsDetail", fileSchemes,
                List.of(date("2026-12-01")), true));
        String grants = "SELECT froleid, fentitytypeid, fpermitemid, fbizappid FROM t_perm_rolepermdetial ORDER BY froleid, fbizappid, fentitytypeid, fpermitemid";
        new ChangeBillRolePermUpgradeService().upgradeAction("1.0", "1", "example", null);
        print("8 ChangeBillRolePermUpgradeService grants", HRDBUtil.queryDataSet("example", route, grants, new Object[0]));
        new SelfBillRolePermUpgradeService().upgradeAction("1.5.205", "1", "example", null);
        print("9 SelfBillRolePermUpgradeService grants", HRDBUtil.queryDataSet("example", route, grants, new Object[0]));
    }
}
