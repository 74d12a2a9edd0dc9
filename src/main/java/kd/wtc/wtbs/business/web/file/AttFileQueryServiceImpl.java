/*
 * Builds one wtp_attfile query from an AttFileQueryParam, adding a filter only for each condition
 * that is set, and loads the matching rows in a single call through a shared singleton. A row must
 * meet every filter that is added. With nothing set and authority checking off, there is no filter
 * and all rows are returned. queryOneAttFiles runs the same query and keeps its first row.
 */
package kd.wtc.wtbs.business.web.file;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.util.WTCCollections;

/**
 * 考勤档案查询：按查询条件过滤 wtp_attfile
 */
public class AttFileQueryServiceImpl {

    private static final AttFileQueryServiceImpl INSTANCE = new AttFileQueryServiceImpl();

    private AttFileQueryServiceImpl() {
    }

    public static AttFileQueryServiceImpl getInstance() {
        return INSTANCE;
    }

    /**
     * @return 满足全部条件的档案版本
     */
    public List<DynamicObject> queryAttFiles(AttFileQueryParam param) {
        List<QFilter> filters = new ArrayList<>(8);
        // 版本与查询区间有交集
        if (param.getEndDate() != null) {
            // Inclusive overlap test: a version from 2025-01-01 to 2025-06-30 matches a query from
            // 2025-06-01 to 2025-07-31, because 01-01 <= 07-31 and 06-30 >= 06-01.
            filters.add(new QFilter("startdate", "<=", param.getEndDate()));
        }
        if (param.getStartDate() != null) {
            filters.add(new QFilter("enddate", ">=", param.getStartDate()));
        }
        if (Boolean.TRUE.equals(param.getBeCurrent())) {
            filters.add(new QFilter("iscurrentversion", "=", Boolean.TRUE));
        }
        addInFilter(filters, "person.id", param.getPersonSetIds());
        addInFilter(filters, "cmpemp.id", param.getCmpPersonSetIds());
        addInFilter(filters, "employee.id", param.getEmpPersonSetIds());
        addInFilter(filters, "depemp.id", param.getDepPersonSetIds());
        addInFilter(filters, "boid", param.getSetBoIds());
        // Limits rows to the orgs that PermissionServiceHelper reports as permitted; a param built
        // with the no-argument constructor has this check on.
        if (param.isAuthCheck()) {
            filters.add(new QFilter("org.id", "in", PermissionServiceHelper.getPermittedOrgIds()));
        }
        return Arrays.asList(new HRBaseServiceHelper("wtp_attfile").loadDynamicObjectArray(filters.toArray(new QFilter[0])));
    }

    /**
     * @return 第一个满足条件的档案版本，没有时为 null
     */
    public DynamicObject queryOneAttFiles(AttFileQueryParam param) {
        List<DynamicObject> attFiles = queryAttFiles(param);
        // Which row comes first depends on the load order, which nothing here sorts.
        return attFiles.isEmpty() ? null : attFiles.get(0);
    }

    private void addInFilter(List<QFilter> filters, String property, Set<Long> ids) {
        if (WTCCollections.isNotEmpty(ids)) {
            filters.add(new QFilter(property, "in", ids));
        }
    }
}
