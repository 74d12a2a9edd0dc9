/*
 * Converts one wtp_attfile row into an AttFileVersion by copying its id, boid, dates and the
 * referenced person's id. A null row gives null, and a missing person gives a person id of 0.
 */
package kd.wtc.wtbs.business.web.file;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.wtc.wtp.business.attfile.AttFileVersion;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;

/**
 * 考勤档案业务
 */
public final class AttFileBusiness {

    private AttFileBusiness() {
    }

    public static AttFileVersion genAttFileVersion(DynamicObject attFile) {
        if (attFile == null) {
            return null;
        }
        AttFileVersion version = new AttFileVersion();
        version.setId(attFile.getLong("id"));
        version.setBoId(attFile.getLong("boid"));
        version.setPersonId(WTCDynamicObjectUtils.getBaseDataId(attFile.getDynamicObject("person"), "id"));
        version.setStartDate(attFile.getDate("startdate"));
        version.setEndDate(attFile.getDate("enddate"));
        return version;
    }
}
