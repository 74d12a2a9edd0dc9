/*
 * Checks that updating licence details for a group that the licence check forbids returns exeFlag
 * false with the refusal message.
 */
package kd.wtc.wtbs.mservice;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import org.junit.jupiter.api.Test;

class LicenseServiceTest {

    @Test
    void updateCertDetailIsRefusedByTheLicenceCheck() {
        Map<String, Object> result = new LicenseService().updateCertDetail("group1");

        assertEquals(Map.of("exeFlag", false, "msg", "check infotype is FORBIDDEN"), result);
    }
}
