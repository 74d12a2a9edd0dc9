/*
 * Looks up attendance file records for one person or for a set of people over a date range, and
 * turns each record into an AttFileVersion. Both public lookups build their query through
 * getAttFileQueryParam, where the UserModelType decides which ID set the given ids fill. The
 * single lookup uses one date as both bounds and returns at most one version. The batch lookup
 * also passes an authorization flag and drops records that convert to null. Missing arguments give
 * null or an empty list instead of running a query.
 */
package kd.wtc.wtbs.mservice.attfile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.wtc.wtbs.common.enums.UserModelType;
import kd.sdk.wtc.wtp.business.attfile.AttFileVersion;
import kd.wtc.wtbs.business.web.file.AttFileBusiness;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.util.WTCCollections;

/**
 * Description: 考勤人员信息查询外部接口实现类
 */
public class AttFileQueryService implements IAttFileQueryService {

    /**
     * Returns null when any argument is null or when no record matches.
     */
    @Override
    public AttFileVersion attFileQuery(Date date, Long personOrUserId, UserModelType userModelType) {

        if (date == null || personOrUserId == null || userModelType == null) {
            return null;
        }
        // The single id is wrapped in a one-element set so the shared query builder can be reused.
        Set<Long> personIds = Collections.singleton(personOrUserId);
        // The same date is passed as start and end, so the range shrinks to that one date.
        AttFileQueryParam attFileQueryParam = getAttFileQueryParam(date, date, userModelType, personIds);
        DynamicObject attfile = AttFileQueryServiceImpl.getInstance().queryOneAttFiles(attFileQueryParam);
        if (attfile != null) {
            return AttFileBusiness.genAttFileVersion(attfile);
        }
        return null;
    }

    @Override
    public List<AttFileVersion> attFileQuery(Date startDate, Date endDate, Set<Long> personOrUserIds, UserModelType userModelType, boolean checkAuth) {

        // Any null bound or type, or an empty id set, gives an empty list without querying.
        if (startDate == null || endDate == null || WTCCollections.isEmpty(personOrUserIds) || userModelType == null) {
            return Collections.emptyList();
        }

        // The capacity is only a guess, since the query can return several versions per id or
        // none.
        List<AttFileVersion> resultList = new ArrayList<>(personOrUserIds.size());

        AttFileQueryParam attFileQueryParam = getAttFileQueryParam(startDate, endDate, userModelType, personOrUserIds);
        // Only the batch lookup sets the authorization check; the single lookup leaves the
        // parameter's default.
        attFileQueryParam.setAuthCheck(checkAuth);
        List<DynamicObject> allAttFile = AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam);
        for(DynamicObject file : allAttFile){
            AttFileVersion attFileVersion = AttFileBusiness.genAttFileVersion(file);
            // Records that convert to null are skipped, so the list can be shorter than the query
            // result.
            if(attFileVersion != null){
                resultList.add(attFileVersion);
            }
        }
        return resultList;
    }

    /**
     * 构造查询条件
     * @param startDate 查询开始时间
     * @param endDate  查询结束时间
     * @param userModelType  员工号/人员ID类型
     * @param personOrUserIds 员工/人员ID集合
     * @return 查询条件
     */
    private AttFileQueryParam getAttFileQueryParam(Date startDate, Date endDate, UserModelType userModelType, Set<Long> personOrUserIds){

        AttFileQueryParam attFileQueryParam = new AttFileQueryParam();
        attFileQueryParam.setStartDate(startDate);
        attFileQueryParam.setEndDate(endDate);
        attFileQueryParam.setBeCurrent(false);

        switch (userModelType){
            case PERSON:
                attFileQueryParam.setPersonSetIds(personOrUserIds);
                break;
            case CMP_PERSON:
                attFileQueryParam.setCmpPersonSetIds(personOrUserIds);
                break;
            case EMP_PERSON:
                attFileQueryParam.setEmpPersonSetIds(personOrUserIds);
                break;
            case DEP_PERSON:
                attFileQueryParam.setDepPersonSetIds(personOrUserIds);
                break;
            // For any type outside these four cases, none of the ID sets is filled, so the given
            // ids are not added to the query.
            default:
                break;
        }
        return attFileQueryParam;
    }
}
