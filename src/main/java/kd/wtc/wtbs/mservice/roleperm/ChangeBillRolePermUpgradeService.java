/*
 * Grants a second permission item on a fixed set of change-bill entities to role entries that
 * already hold a first permission item but lack the second. upgradeAction asks getNeedUpGradeInfo
 * for the entries to extend, then batch-inserts one T_PERM_ROLEPERMDETIAL row per entry.
 * getNeedUpGradeInfo reads both items' rows for those entities in one query, drops the listed
 * excluded roles and sorts rows by item. It keeps each first-item row that has no second-item row
 * with the same fid, entity type, app and role. RoleAndPermEntryInfo carries one detail row
 * between these steps.
 */
package kd.wtc.wtbs.mservice.roleperm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DBRoute;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRDBUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.upgrade.WTCUpgradeService;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Sets;

public class ChangeBillRolePermUpgradeService extends WTCUpgradeService {

    private static final Log LOG = LogFactory.getLog(ChangeBillRolePermUpgradeService.class);

    /**
     * 原权限项 permItemId
     */
    private final static String ADD_NEW_PERM_ID = "47156aff000000ac";

    /**
     * 需补充授权的权限项 permItemId
     */
    private final static String CHANGE_PERM_ID = "4730fc9f000029ae";

    /**
     * 不需要升级的角色ID
     */
    private final static Set<String> NOT_UPGRADE_ROLE = Sets.newHashSet("3+G10ZAK5DY9", "2R3J2G83GTAG", "2R3EEFVUDV99", "2R2US/WRZUF1", "2R3HKYSOUS2G");

    /**
     * 用来判断是否需要更新的实体
     */
    private final static Set<String> NEED_UPGRADE_ENTITY = Sets.newHashSet(
            "wtom_otbillchange",
            "wtom_otselfbillchange",
            "wtam_busibillchange",
            "wtam_busiselfbillchange",
            "wtabm_vaupdate",
            "wtabm_vaupdateself"
    );

    /**
     * Writes nothing when no entry qualifies; otherwise all rows go to the database in a single
     * batch on the route named by dbKey. ver, iteration and sqlFileName are not read here.
     */
    @Override
    public void upgradeAction(final String ver, final String iteration, final String dbKey, final String sqlFileName) {
        // 获取要更新的实体权限信息
        List<RoleAndPermEntryInfo> needUpGradeInfo = getNeedUpGradeInfo(NEED_UPGRADE_ENTITY, dbKey);
        if (CollectionUtils.isEmpty(needUpGradeInfo)) {
            return;
        }
        // fseq is fixed at 0 and control and inherit mode at a single space; the six placeholders
        // take, in order, the new entry id, entity type id, permission item, app id, role id and
        // fid.
        String insertSql = "INSERT INTO T_PERM_ROLEPERMDETIAL(fentryid,fseq,fentitytypeid,fcontrolmode,finheritmode,fpermitemid,fbizappid,froleid,fid) VALUES(?,0,?,' ',' ',?,?,?,?);";
        List<Object[]> insertData = new ArrayList<>(10);

        // One id is generated per entry, so ids[index] pairs with needUpGradeInfo.get(index);
        // three entries yield three ids, used in list order.
        String[] ids = ID.genStringIds(needUpGradeInfo.size());
        for (int index = 0; index < needUpGradeInfo.size(); index++) {
            RoleAndPermEntryInfo info = needUpGradeInfo.get(index);
            // Only the entry id and permission item differ from the matched row; entity type, app,
            // role and fid are copied so the new grant sits under the same fid as the original.
            Object[] param = {
                            ids[index],
                            info.getfEntityTypeId(),
                            CHANGE_PERM_ID,
                            info.getfBizAppId(),
                            info.getfRoleId(),
                            info.getFid()
            };
            insertData.add(param);
        }
        HRDBUtil.executeBatch(DBRoute.of(dbKey), insertSql, insertData);
    }

    /**
     * 获取需要进行更新的权限信息
     *
     * key: fid + fentitytypeid + fbizappid + froleid
     *
     * @param changeEntity 变更单实体
     * @param dbID 数据库路由key
     * @return 需要更新的信息
     */
    private List<RoleAndPermEntryInfo> getNeedUpGradeInfo(Set<String> changeEntity, String dbID) {
        // An empty entity set returns an empty list without querying.
        if (CollectionUtils.isEmpty(changeEntity)) {
            return Collections.emptyList();
        }

        // Each non-empty name is wrapped in single quotes for an inline IN list, e.g.
        // wtom_otbillchange and wtam_busibillchange become
        // 'wtom_otbillchange','wtam_busibillchange', in set iteration order.
        List<String> copyChangeEntity = Lists.newArrayListWithExpectedSize(changeEntity.size());
        for (String entity : changeEntity) {
            if (HRStringUtils.isNotEmpty(entity)) {
                copyChangeEntity.add("'" + entity + "'");
            }
        }
        // If every name was empty no IN list can be formed, so nothing is queried.
        if (CollectionUtils.isEmpty(copyChangeEntity)) {
            return Collections.emptyList();
        }

        // Both permission items are fetched together so existing grants of the second item can be
        // checked in memory without a second query.
        String queryInfo = "SELECT fid, fentryid, fseq, fcontrolmode, fpermitemid, finheritmode, fentitytypeid, fbizappid, froleid FROM t_perm_rolepermdetial where fentitytypeid in ("
                + String.join(",", copyChangeEntity)
                + ") and fpermitemid in ('" + ADD_NEW_PERM_ID + "','" + CHANGE_PERM_ID + "');";

        DataSet rows = HRDBUtil.queryDataSet("ChangeBillRolePermUpgradeService_0", DBRoute.of(dbID), queryInfo, new Object[0]);

        List<RoleAndPermEntryInfo> roleAndPermEntryInfosAddNew = new ArrayList<>(10);
        List<RoleAndPermEntryInfo> roleAndPermEntryInfosChange = new ArrayList<>(10);
        List<RoleAndPermEntryInfo> needUpgrade = new ArrayList<>(10);
        // 按两种权限项分组
        try (rows) {
            // The try-with-resources above closes the DataSet even if reading a row throws.
            for (Row row : rows) {
                String fRoleId = row.getString("froleid");
                // 跳过不需要更新的角色
                if (NOT_UPGRADE_ROLE.contains(fRoleId)) {
                    // Rows of excluded roles are dropped before grouping, so they neither receive
                    // nor block a grant.
                    continue;
                }
                String fPermItemId = row.getString("fpermitemid");

                RoleAndPermEntryInfo info = new RoleAndPermEntryInfo();
                info.setfRoleId(fRoleId);
                info.setfPermItemId(fPermItemId);
                info.setFid(row.getString("fid"));
                info.setfEntryId(row.getString("fentryid"));
                info.setSeq(row.getInteger("fseq"));
                info.setfControlMode(row.getString("fcontrolmode"));
                info.setfInheritMode(row.getString("finheritmode"));
                info.setfEntityTypeId(row.getString("fentitytypeid"));
                info.setfBizAppId(row.getString("fbizappid"));

                // Each kept row goes to the list of its own permission item; rows of any other
                // item are not kept.
                if (ADD_NEW_PERM_ID.equals(fPermItemId)) {
                    roleAndPermEntryInfosAddNew.add(info);
                } else if (CHANGE_PERM_ID.equals(fPermItemId)) {
                    roleAndPermEntryInfosChange.add(info);
                }
            }
        }
        LOG.info("ChangeBillRolePermUpgradeService_getNeedUpGradeInfo before filter roleAndPermEntryInfosAddNew.size = {},roleAndPermEntryInfosChange.size = {}",
                roleAndPermEntryInfosAddNew.size(), roleAndPermEntryInfosChange.size());

        // 开始进行匹配
        if (CollectionUtils.isEmpty(roleAndPermEntryInfosAddNew)) {
            // With no holder of the first item there is nothing to extend, so the second-item rows
            // are not examined.
            return Collections.emptyList();
        }

        // Each first-item row is compared with every second-item row. If role R under fid F on
        // entity E in app A already holds both items, it is skipped; if it holds only the first,
        // it is returned.
        for (RoleAndPermEntryInfo newInfo : roleAndPermEntryInfosAddNew) {
            // 已存在相同的变更权限信息时，该条不再更新
            boolean needChange = true;
            for (RoleAndPermEntryInfo changeInfo : roleAndPermEntryInfosChange) {
                // Entry id, seq and the two modes are not part of the match, so a differing
                // fentryid does not count as a missing grant.
                if (HRStringUtils.equals(newInfo.getFid(), changeInfo.getFid())
                        && HRStringUtils.equals(newInfo.getfEntityTypeId(), changeInfo.getfEntityTypeId())
                        && HRStringUtils.equals(newInfo.getfBizAppId(), changeInfo.getfBizAppId())
                        && HRStringUtils.equals(newInfo.getfRoleId(), changeInfo.getfRoleId())) {
                    needChange = false;
                    // One match is enough to rule the entry out.
                    break;
                }
            }
            LOG.info("ChangeBillRolePermUpgradeService_getNeedUpGradeInfo newPermInfo={},needChange = {}", newInfo, needChange);
            if (needChange) {
                needUpgrade.add(newInfo);
            }
        }
        LOG.info("ChangeBillRolePermUpgradeService_getNeedUpGradeInfo needUpgrade.size = {}", needUpgrade);
        // The result may be empty but is never null.
        return needUpgrade;
    }

    /**
     * 数据实体类
     */
    private static class RoleAndPermEntryInfo {
        /**
         * fid, fEntityTypeId, fBizAppId and fRoleId form the match key and feed the insert; the
         * other fields are filled from the row but are read only by toString.
         */
        private String fid;
        private String fEntryId;
        private Integer seq;
        private String fControlMode;
        private String fPermItemId;
        private String fInheritMode;
        private String fEntityTypeId;
        private String fBizAppId;
        private String fRoleId;

        public String getFid() {
            return fid;
        }

        public void setFid(String fid) {
            this.fid = fid;
        }

        public String getfEntryId() {
            return fEntryId;
        }

        public void setfEntryId(String fEntryId) {
            this.fEntryId = fEntryId;
        }

        public Integer getSeq() {
            return seq;
        }

        public void setSeq(Integer seq) {
            this.seq = seq;
        }

        public String getfControlMode() {
            return fControlMode;
        }

        public void setfControlMode(String fControlMode) {
            this.fControlMode = fControlMode;
        }

        public String getfPermItemId() {
            return fPermItemId;
        }

        public void setfPermItemId(String fPermItemId) {
            this.fPermItemId = fPermItemId;
        }

        public String getfInheritMode() {
            return fInheritMode;
        }

        public void setfInheritMode(String fInheritMode) {
            this.fInheritMode = fInheritMode;
        }

        public String getfEntityTypeId() {
            return fEntityTypeId;
        }

        public void setfEntityTypeId(String fEntityTypeId) {
            this.fEntityTypeId = fEntityTypeId;
        }

        public String getfBizAppId() {
            return fBizAppId;
        }

        public void setfBizAppId(String fBizAppId) {
            this.fBizAppId = fBizAppId;
        }

        public String getfRoleId() {
            return fRoleId;
        }

        public void setfRoleId(String fRoleId) {
            this.fRoleId = fRoleId;
        }

        @Override
        public String toString() {
            // Used by the per-entry log line in getNeedUpGradeInfo.
            return "RoleAndPermEntryInfo{" +
                    "fid='" + fid + '\'' +
                    ", fEntryId='" + fEntryId + '\'' +
                    ", seq=" + seq +
                    ", fControlMode='" + fControlMode + '\'' +
                    ", fPermItemId='" + fPermItemId + '\'' +
                    ", fInheritMode='" + fInheritMode + '\'' +
                    ", fEntityTypeId='" + fEntityTypeId + '\'' +
                    ", fBizAppId='" + fBizAppId + '\'' +
                    ", fRoleId='" + fRoleId + '\'' +
                    '}';
        }
    }
}
