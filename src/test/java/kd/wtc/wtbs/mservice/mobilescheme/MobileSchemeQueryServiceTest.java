/*
 * Checks MobileSchemeQueryService against stored files and schemes, one rule with a period-sum and
 * a daily-detail configuration, and two registered IAttRecordService stubs holding item values for
 * file 201. A file is matched to the lowest scheme of its org that has the space's rule. Value
 * queries add or average item values for each configured source and round to two places. Files or
 * dates without stored values get 0.00, and more than 1000 files are refused.
 */
package kd.wtc.wtbs.mservice.mobilescheme;

import static kd.bos.host.HostExample.date;
import static kd.bos.host.HostExample.obj;
import static kd.bos.host.HostExample.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.attrecord.AttRecordService;

class MobileSchemeQueryServiceTest {

    private final MobileSchemeQueryService service = new MobileSchemeQueryService();

    /**
     * Both files are current versions; their boids, 201 and 202, are the keys the results use.
     */
    private static final DynamicObject CURRENT_FILE = file(21L, 201L, 30L, true);
    private static final DynamicObject NO_SCHEME_FILE = file(22L, 202L, 32L, true);

    @BeforeAll
    static void holdData() {
        // File 201: current version in org 30, an older one in org 31; file 202 in org 32, which has no scheme.
        new HRBaseServiceHelper("wtp_attfile").save(CURRENT_FILE, NO_SCHEME_FILE, file(20L, 201L, 31L, false));
        DynamicObject rule = obj("id", 401L, "persumconfig", obj("id", 501L), "dailydetconfig", obj("id", 601L));
        new HRBaseServiceHelper("wtp_mobilerule").save(rule);
        // Org 30 has scheme 301 with only the staff rule and scheme 302 with both rules, so the
        // staff space picks 301 and the team space picks 302. Org 31's scheme 303 belongs to the
        // org of the non-current file only.
        new HRBaseServiceHelper("wtp_mobilescheme").save(scheme(302L, 30L, rule, rule), scheme(301L, 30L, rule, null), scheme(303L, 31L, rule, rule));
        // Sources 701 and 702 read items 1 and 2, 703 is unconfirmed on item 1, and 704 reads item
        // 3; the treatment code is "1" everywhere except 702's "2".
        new HRBaseServiceHelper("wtp_persumconfig").save(obj("id", 501L, "entryentity", rows(
                obj("aconfirm", true, "persumsource", source(701L, "1", 1L, 2L)),
                obj("aconfirm", true, "persumsource", source(702L, "2", 1L, 2L)),
                obj("aconfirm", false, "persumsource", source(703L, "1", 1L)),
                obj("aconfirm", true, "persumsource", source(704L, "1", 3L)))));
        new HRBaseServiceHelper("wtp_dailydetconfig").save(obj("id", 601L, "entryentity", rows(
                obj("aconfirm", true, "dailydetsource", source(801L, null, 1L, 2L, 3L)),
                obj("aconfirm", false, "dailydetsource", source(802L, null, 1L)))));
        AttRecordService wtte = new AttRecordService();
        // For file 201, the service registered as wtte holds period P1 with item 1 = 8, item 2 = 4
        // and item 3 = 3; the wtdtd service holds the daily values.
        wtte.put(201L, "P1", 1L, new BigDecimal("8"));
        wtte.put(201L, "P1", 2L, new BigDecimal("4"));
        wtte.put(201L, "P1", 3L, new BigDecimal("3"));
        AttRecordService wtdtd = new AttRecordService();
        wtdtd.put(201L, "2025-03-01", 1L, "1.5");
        wtdtd.put(201L, "2025-03-01", 2L, "abc");
        wtdtd.put(201L, "2025-03-01", 3L, "2.255");
        DispatchServiceHelper.register("wtc", "wtte", "IAttRecordService", wtte);
        DispatchServiceHelper.register("wtc", "wtdtd", "IAttRecordService", wtdtd);
    }

    private static DynamicObject file(long id, long boId, long orgId, boolean current) {
        return obj("id", id, "boid", boId, "org", obj("id", orgId), "startdate", date("2025-01-01"), "enddate", date("9999-12-31"),
                "iscurrentversion", current);
    }

    private static DynamicObject scheme(long id, long orgId, DynamicObject staffRule, DynamicObject teamRule) {
        return obj("id", id, "org", obj("id", orgId), "staffmobilerule", staffRule, "teammobilerule", teamRule);
    }

    /**
     * Builds a source whose entry rows each reference one attendance item id.
     */
    private static DynamicObject source(long id, String treatment, Long... attItemIds) {
        DynamicObject[] entries = new DynamicObject[attItemIds.length];
        for (int index = 0; index < attItemIds.length; index++) {
            entries[index] = obj("attitem", obj("id", attItemIds[index]));
        }
        return obj("id", id, "treatmentmeth", treatment, "entryentity", rows(entries));
    }

    /**
     * Takes alternating source ids and value texts, so values(701L, "12.00") gives {701=12.00}.
     * The text sets the scale, which BigDecimal.equals compares.
     */
    private static Map<Long, BigDecimal> values(Object... sourceValues) {
        Map<Long, BigDecimal> map = new HashMap<>();
        for (int index = 0; index < sourceValues.length; index += 2) {
            map.put((Long) sourceValues[index], new BigDecimal((String) sourceValues[index + 1]));
        }
        return map;
    }

    @Test
    void batchMatchMobileSchemeTakesTheLowestSchemeOfTheFileOrg() {
        assertEquals(Map.of(201L, 301L), service.batchMatchMobileScheme(List.of(CURRENT_FILE, NO_SCHEME_FILE), "A"));
    }

    @Test
    void batchMatchMobileSchemeByFileBoIdMatchesCurrentVersions() {
        // Only file 201's current version, in org 30, is used; the old version in org 31 would
        // give 303.
        assertEquals(Map.of(201L, 301L), service.batchMatchMobileSchemeByFileBoId(Set.of(201L, 202L), "A"));
    }

    @Test
    void workSpaceAUsesTheStaffRuleAndAnyOtherTheTeamRule() {
        assertEquals(Map.of(201L, 302L), service.batchMatchMobileScheme(List.of(CURRENT_FILE), "B"));
        // A null space is not "A" either, so it also takes the team rule.
        assertEquals(Map.of(201L, 302L), service.batchMatchMobileSchemeByFileBoId(Set.of(201L), null));
    }

    @Test
    void getPerSumAttItemsSumsOrAveragesEachConfirmedSource() {
        // Source 701 sums items 1 and 2 (8 + 4 = 12.00), 704 takes item 3 alone (3.00), and
        // unconfirmed 703 is left out.
        Map<Long, Map<String, Map<Long, BigDecimal>>> result = service.getPerSumAttItems(Map.of(201L, 301L, 203L, 301L),
                Map.of(201L, List.of(21L), 203L, List.of(23L)), List.of("P1"), true);

        // Source 702 averages its two items, 8 and 4, although the period holds three values.
        assertEquals(Map.of("P1", values(701L, "12.00", 702L, "6.00", 704L, "3.00")), result.get(201L));
        // File 203 has no stored values, yet it still lists every confirmed source at 0.00.
        assertEquals(Map.of("P1", values(701L, "0.00", 702L, "0.00", 704L, "0.00")), result.get(203L));
    }

    @Test
    void getDailyAttItemsDetailAddsTheParsableValues() {
        // 2025-03-02 has no stored values, so source 801 reads 0.00 that day.
        Map<Long, Map<String, Map<Long, BigDecimal>>> result = service.getDailyAttItemsDetail(Map.of(201L, 301L),
                List.of(date("2025-03-01"), date("2025-03-02")), true);

        // "abc" is skipped: 1.5 + 2.255 gives 1.50 + 2.26.
        assertEquals(Map.of(201L, Map.of("2025-03-01", values(801L, "3.76"), "2025-03-02", values(801L, "0.00"))), result);
    }

    @Test
    void filterConfirmFalseTakesTheUnconfirmedSourcesToo() {
        // Without the confirmation filter, 703 appears with item 1 alone (8.00), and daily source
        // 802 appears with 1.5 as 1.50.
        assertEquals(values(701L, "12.00", 702L, "6.00", 703L, "8.00", 704L, "3.00"),
                service.getPerSumAttItems(Map.of(201L, 301L), Map.of(201L, List.of(21L)), List.of("P1"), false).get(201L).get("P1"));
        assertEquals(values(801L, "3.76", 802L, "1.50"),
                service.getDailyAttItemsDetail(Map.of(201L, 301L), List.of(date("2025-03-01")), false).get(201L).get("2025-03-01"));
    }

    @Test
    void oneThousandFilesPassAndMoreAreRefused() {
        Map<Long, Long> files = new HashMap<>();
        Map<Long, List<Long>> versions = new HashMap<>();
        Set<Long> boIds = new HashSet<>();
        for (long boId = 1; boId <= 1000; boId++) {
            // The keys are 201 for the first pass and 10002 to 11000 after it, giving exactly 1000
            // distinct files, of which only 201 has stored values.
            files.put(boId == 1 ? 201L : 10000L + boId, 301L);
            versions.put(boId == 1 ? 201L : 10000L + boId, List.of());
            boIds.add(boId);
        }
        // Exactly 1000 files pass, the scheme rules being read in batches.
        assertEquals(values(701L, "12.00", 702L, "6.00", 704L, "3.00"), service.getPerSumAttItems(files, versions, List.of("P1"), true).get(201L).get("P1"));
        // Key 1 is new and takes both maps to 1001 entries, and boid 1001 does the same for the
        // boid set.
        files.put(1L, 301L);
        boIds.add(1001L);
        assertThrows(KDBizException.class, () -> service.getPerSumAttItems(files, versions, List.of("P1"), true));
        assertThrows(KDBizException.class, () -> service.getDailyAttItemsDetail(files, List.of(date("2025-03-01")), true));
        assertThrows(KDBizException.class, () -> service.batchMatchMobileSchemeByFileBoId(boIds, "A"));
    }
}
