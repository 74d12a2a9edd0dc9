/*
 * Checks AttFileQueryService against three stored wtp_attfile versions. The single-date lookup
 * picks the version holding the date, the range lookup returns every overlapping version, each
 * UserModelType matches its own id field, and authority checking keeps to org 10. The rows and the
 * permitted orgs are set once for all tests.
 */
package kd.wtc.wtbs.mservice.attfile;

import static kd.bos.host.HostExample.date;
import static kd.bos.host.HostExample.obj;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.wtc.wtbs.common.enums.UserModelType;
import kd.sdk.wtc.wtp.business.attfile.AttFileVersion;

class AttFileQueryServiceTest {

    private final AttFileQueryService service = new AttFileQueryService();

    @BeforeAll
    static void holdFiles() {
        // Person 1 (cmpemp 2, employee 3, depemp 4) has two versions in org 10; person 5 one in org 20.
        new HRBaseServiceHelper("wtp_attfile").save(
                file(1L, 1L, 10L, "2025-01-01", "2025-06-30", false),
                file(2L, 1L, 10L, "2025-07-01", "2025-12-31", true),
                file(3L, 5L, 20L, "2025-01-01", "2025-12-31", true));
        // Only org 10 is permitted, so person 5's version in org 20 is visible only when the check
        // is off.
        PermissionServiceHelper.setPermittedOrgIds(Set.of(10L));
    }

    private static DynamicObject file(long id, long personId, long orgId, String start, String end, boolean current) {
        // The derived ids keep each kind distinct: person 1 gets boid 101, cmpemp 2, employee 3
        // and depemp 4, and person 5 gets 105, 6, 7 and 8. Both versions of person 1 therefore
        // share boid 101.
        return obj("id", id, "boid", 100 + personId, "person", obj("id", personId), "cmpemp", obj("id", personId + 1),
                "employee", obj("id", personId + 2), "depemp", obj("id", personId + 3), "org", obj("id", orgId),
                "startdate", date(start), "enddate", date(end), "iscurrentversion", current);
    }

    private static List<Long> ids(List<AttFileVersion> versions) {
        // Sorting makes the comparisons independent of the order the rows are returned in.
        return versions.stream().map(AttFileVersion::getId).sorted().collect(Collectors.toList());
    }

    @Test
    void singleQueryGivesTheVersionHoldingTheDate() {
        // 2025-08-01 falls in version 2 (2025-07-01 to 2025-12-31), not in version 1, which ends
        // 2025-06-30.
        AttFileVersion version = service.attFileQuery(date("2025-08-01"), 1L, UserModelType.PERSON);

        assertEquals(2L, version.getId());
        assertEquals(101L, version.getBoId());
        assertEquals(1L, version.getPersonId());
        assertEquals(date("2025-07-01"), version.getStartDate());
        assertEquals(date("2025-12-31"), version.getEndDate());
    }

    @Test
    void batchQueryGivesEveryOverlappingVersionCurrentOrNot() {
        // The range 06-01 to 07-31 reaches the end of version 1 and the start of version 2, and
        // the non-current version 1 is still returned.
        assertEquals(List.of(1L, 2L), ids(service.attFileQuery(date("2025-06-01"), date("2025-07-31"), Set.of(1L), UserModelType.PERSON, true)));
    }

    @Test
    void eachUserModelTypeFiltersItsOwnField() {
        UserModelType[] types = { UserModelType.PERSON, UserModelType.CMP_PERSON, UserModelType.EMP_PERSON, UserModelType.DEP_PERSON };
        for (int index = 0; index < types.length; index++) {
            assertEquals(1L, service.attFileQuery(date("2025-03-01"), 1L + index, types[index]).getId(), types[index].name());
            // The probe id is the one valid for the next type in the array, so PERSON gets 2
            // (person 1's cmpemp) and finds nothing, and DEP_PERSON wraps round to 1.
            assertNull(service.attFileQuery(date("2025-03-01"), 1L + (index + 1) % types.length, types[index]), types[index].name());
        }
    }

    @Test
    void versionsOutsideTheDatesAreLeftOut() {
        assertNull(service.attFileQuery(date("2024-12-31"), 1L, UserModelType.PERSON));
        // Even with authority checking off, a range after 2025-12-31 overlaps no version.
        assertTrue(service.attFileQuery(date("2026-01-01"), date("2026-03-01"), Set.of(1L), UserModelType.PERSON, false).isEmpty());
    }

    @Test
    void authorityCheckKeepsToPermittedOrgs() {
        Set<Long> persons = Set.of(1L, 5L);
        assertEquals(List.of(1L, 2L), ids(service.attFileQuery(date("2025-01-01"), date("2025-12-31"), persons, UserModelType.PERSON, true)));
        assertEquals(List.of(1L, 2L, 3L), ids(service.attFileQuery(date("2025-01-01"), date("2025-12-31"), persons, UserModelType.PERSON, false)));
        // The single query always checks authority.
        assertNull(service.attFileQuery(date("2025-03-01"), 5L, UserModelType.PERSON));
    }
}
