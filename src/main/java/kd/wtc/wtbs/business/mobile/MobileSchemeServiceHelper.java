/*
 * Maps attendance files to mobile attendance schemes through each file's organisation. One query
 * loads the wtp_mobilescheme rows of all the files' orgs. Schemes lacking the rule field for the
 * requested space are dropped, and the lowest remaining id per org wins. Each file then gets its
 * org's scheme under its boid, and files whose org has no scheme are left out.
 */
package kd.wtc.wtbs.business.mobile;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.util.WTCCollections;

/**
 * 移动考勤方案匹配
 */
public final class MobileSchemeServiceHelper {

    private MobileSchemeServiceHelper() {
    }

    /**
     * 按档案所属组织匹配含该空间规则的移动考勤方案，一个组织有多个方案时取 ID 最小的
     *
     * @param attFiles 考勤档案
     * @param workSpace 作用空间，"A" 取员工规则，其他取团队规则
     * @return {档案boid: 方案ID}，没有方案的档案不在其中
     */
    public static Map<Long, Long> batchMatchMobileScheme(List<DynamicObject> attFiles, String workSpace) {
        if (WTCCollections.isEmpty(attFiles)) {
            return Collections.emptyMap();
        }
        String ruleName = "A".equals(workSpace) ? "staffmobilerule" : "teammobilerule";
        Set<Long> orgIds = attFiles.stream().map(MobileSchemeServiceHelper::getOrgId).collect(Collectors.toSet());
        DynamicObject[] schemes = new HRBaseServiceHelper("wtp_mobilescheme")
                .query("id,org," + ruleName, new QFilter("org.id", "in", orgIds).toArray());
        Map<Long, Long> orgSchemeMap = new HashMap<>(orgIds.size());
        for (DynamicObject scheme : schemes) {
            if (scheme.getDynamicObject(ruleName) != null) {
                // With qualifying schemes 302 and 301 in org 30, the merge keeps 301, whatever
                // order the rows come back in.
                orgSchemeMap.merge(getOrgId(scheme), scheme.getLong("id"), Math::min);
            }
        }
        Map<Long, Long> resultMap = new HashMap<>(attFiles.size());
        for (DynamicObject attFile : attFiles) {
            Long schemeId = orgSchemeMap.get(getOrgId(attFile));
            if (schemeId != null) {
                // Files sharing a boid overwrite each other here, so the last one in the list
                // decides that entry.
                resultMap.put(attFile.getLong("boid"), schemeId);
            }
        }
        return resultMap;
    }

    /**
     * A row without an org gives 0 instead of failing, through
     * WTCDynamicObjectUtils.getBaseDataId.
     */
    private static long getOrgId(DynamicObject dy) {
        return WTCDynamicObjectUtils.getBaseDataId(dy.getDynamicObject("org"), "id");
    }
}
