/*
 * Declares attendance-file lookups by one of the id kinds chosen through UserModelType: either the
 * version holding one date, or every version overlapping a date range.
 */
package kd.wtc.wtbs.mservice.attfile;

import java.util.Date;
import java.util.List;
import java.util.Set;

import kd.sdk.wtc.wtbs.common.enums.UserModelType;
import kd.sdk.wtc.wtp.business.attfile.AttFileVersion;

/**
 * Description: 考勤人员信息查询外部接口
 */
public interface IAttFileQueryService {

    AttFileVersion attFileQuery(Date date, Long personOrUserId, UserModelType userModelType);

    List<AttFileVersion> attFileQuery(Date startDate, Date endDate, Set<Long> personOrUserIds, UserModelType userModelType, boolean checkAuth);
}
