/*
 * Loads entity and permission-item pairs from an upgrade resource file and grants them to each
 * non-system role that holds a fixed permission item on the two home entities. upgradeAction fills
 * entityPermItemMap from the file, then updateRole works in a new transaction. It loads system
 * role ids into the static SYSTEMSETIDS and maps app to role to fid for the non-system holders. It
 * then deletes existing non-system grants of the configured pairs and inserts one row per role and
 * pair. The file must be read first, because the delete and insert read entityPermItemMap.
 * SYSTEMSETIDS must also be filled before the second query and the delete read it.
 */
package kd.wtc.wtbs.mservice.roleperm;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRDBUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.upgrade.WTCUpgradeService;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtbs.common.util.third.proxy.Joiner;

/**
 * 自助单据角色授权升级
 */
public class SelfBillRolePermUpgradeService extends WTCUpgradeService {
    private static final Log LOG = LogFactory.getLog(SelfBillRolePermUpgradeService.class);
    /**
     * These two app ids both split the file's lines and limit which holder rows are read.
     */
    private static final String APPIDWTSS = "1Q=BI7RA+PXM";
    private static final String APPIDHSSC = "2ZK3NJ2OQYKX";

    /**
     * Keyed by app id; each value line is read as comma-separated text whose first part is an
     * entity id and second a permission item id.
     */
    private Map<String, List<String>> entityPermItemMap = new HashMap<>(16);

    /**
     * The roles found here, with the fid of their holding row, are the ones that receive the
     * configured grants.
     */
    private static final String SELECTROLEPERMDETIAL = "select taa.fid fid,taa.fbizappid fbizappid,taa.froleid froleid from t_perm_rolepermdetial taa " +
            "  where taa.fentitytypeid in ('wtss_pcpersonhome','wtss_mobilehomepage') and taa.fbizappid in ('" + APPIDWTSS + "','" + APPIDHSSC + "') and " +
            "taa.fpermitemid = '47150e89000000ac';";

    private static final String SELECT_SYSTEM_SQL = "select fid from t_perm_role where fissystem  = '1';";

    /**
     * Same placeholder order as the insert in ChangeBillRolePermUpgradeService: entry id, entity,
     * item, app, role, fid.
     */
    private static final String INSERTPERMDETAILSQL = "INSERT INTO T_PERM_ROLEPERMDETIAL(fentryid,fseq,fentitytypeid,fcontrolmode,finheritmode," +
            "fpermitemid,fbizappid,froleid,fid) VALUES(?,0,?,' ',' ',?,?,?,?);";

    /**
     * Only the prefix; deleteRolePermDetail appends the conditions.
     */
    private static final String DELETEPERMDETAILSQL = "delete from t_perm_rolepermdetial where ";

    /**
     * Static, so one set is shared by all instances; updateRole replaces it and the query callback
     * and deleteRolePermDetail read it.
     */
    private static Set<String> SYSTEMSETIDS = new HashSet<>();

    /**
     * The incoming sqlFileName is replaced by a fixed resource name, so that resource is always
     * the one read; ver and iteration are not read.
     */
    @Override
    public void upgradeAction(String ver, String iteration, String dbKey, String sqlFileName) {
        //读取升级文件里的实体权限配置
        sqlFileName = "kd_1.5.205_1_wtbs_perm_roleperm_selfbillupdate.sql";
        readEntityPermFile(sqlFileName);

        //将配置的权限授权给非系统角色
        updateRole(dbKey);
    }

    /**
     * 读取升级文件里的实体权限配置
     *
     * @param sqlFileName 文件名
     */
    private void readEntityPermFile(String sqlFileName) {
        // Declared outside the try so the finally block can close whichever streams were opened,
        // innermost reader first.
        BufferedReader bufferedReader = null;
        InputStreamReader reader = null;
        InputStream inputStream = null;
        try {
            // A missing resource makes requireNonNull throw NullPointerException, which is not
            // wrapped like an IOException but still runs the finally block.
            inputStream = this.getClass().getResourceAsStream("/upgrade/" + sqlFileName);
            reader = new InputStreamReader(Objects.requireNonNull(inputStream));
            bufferedReader = new BufferedReader(reader);
            List<String> permDetailListWtss = new ArrayList<>(16);
            List<String> permDetailListHssc = new ArrayList<>(16);
            String line;
            // Blank lines are skipped; a line containing both app ids counts only for the first,
            // and a line containing neither is ignored.
            while ((line = bufferedReader.readLine()) != null) {
                if (HRStringUtils.isEmpty(line)) {
                    continue;
                }
                if (line.contains(APPIDWTSS)) {
                    permDetailListWtss.add(line);
                } else if (line.contains(APPIDHSSC)) {
                    permDetailListHssc.add(line);
                }
            }
            // Both keys are put even with empty lists, so later get calls find a list rather than
            // null.
            entityPermItemMap.put(APPIDWTSS, permDetailListWtss);
            entityPermItemMap.put(APPIDHSSC, permDetailListHssc);
            LOG.info("SelfBillRolePermUpgradeService.readEntityPermFile success");
        } catch (IOException io) {
            String msg = "SelfBillRolePermUpgradeService BufferedReader exception";
            throw new KDBizException(io, new ErrorCode("SelfBillRolePermUpgradeService BufferedReader", msg));
        } finally {
            safeClose(bufferedReader);
            safeClose(reader);
            safeClose(inputStream);
        }
    }

    private void updateRole(String dbKey) {
        // Any exception marks the transaction for rollback and is rethrown wrapped, so the delete
        // and the inserts commit together or not at all.
        try (TXHandle required = TX.requiresNew()) {
            try {
                DBRoute dbRoute = DBRoute.of(dbKey);
                //先查出所有系统级的角色
                SYSTEMSETIDS = HRDBUtil.query(dbRoute, SELECT_SYSTEM_SQL, new Object[]{}, resultSet -> {
                    Set<String> roleSetIds = new HashSet<>(16);
                    while (resultSet.next()) {
                        String froleid = resultSet.getString("fid");
                        roleSetIds.add(froleid);
                    }
                    return roleSetIds;
                });

                // Built as app id to role id to fid; a role seen twice under one app keeps the
                // last fid, e.g. rows (A1,R1,F1) and (A1,R1,F2) give {A1:{R1:F2}}.
                Map<String, Map<String, String>> bizAppRoleMap =
                        HRDBUtil.query(dbRoute, SELECTROLEPERMDETIAL, new Object[]{}, resultSet -> {
                            Map<String, Map<String, String>> map = new HashMap<>(16);
                            while (resultSet.next()) {
                                String fbizappid = resultSet.getString("fbizappid");

                                String froleid = resultSet.getString("froleid");
                                String fid = resultSet.getString("fid");

                                if (!SYSTEMSETIDS.contains(froleid)) {
                                    // An app enters the map only with a non-system role, so when
                                    // system roles alone hold the item the map stays empty.
                                    Map<String, String> roleMap = map.computeIfAbsent(fbizappid, (k) -> new HashMap<>(16));
                                    roleMap.put(froleid, fid);
                                }
                            }
                            return map;
                        });
                // Returning here before the delete leaves existing grants untouched when no
                // non-system role holds the item.
                if (CollectionUtils.isEmpty(bizAppRoleMap)) {
                    return;
                }
                // Clearing the configured pairs for non-system roles first keeps the inserts from
                // duplicating grants those roles already have.
                deleteRolePermDetail(dbRoute);
                //构造插入角色授权的参数
                List<Object[]> params = getInsertParams(bizAppRoleMap);
                if (CollectionUtils.isEmpty(params)) {
                    return;
                }
                HRDBUtil.executeBatch(dbRoute, INSERTPERMDETAILSQL, params);
                LOG.info("SelfBillRolePermUpgradeService.insert permdetail success");
            } catch (Exception ex) {
                required.markRollback();
                String msg = "SelfBillRolePermUpgradeService TXHandle exception";
                throw new KDBizException(ex, new ErrorCode("SelfBillRolePermUpgradeService TXHandle", msg));
            }
        }
    }

    /**
     * 移除非系统角色上配置的实体权限授权数据
     *
     * @param dbRoute 数据库路由
     */
    private void deleteRolePermDetail(DBRoute dbRoute) {
        List<Object> entityIdList = new ArrayList<>(16);
        List<Object> permIdList = new ArrayList<>(16);
        //收集需要删除的实体与权限项
        getDeleteParams(APPIDWTSS, entityIdList, permIdList);
        getDeleteParams(APPIDHSSC, entityIdList, permIdList);

        SqlBuilder sqlBuilder = new SqlBuilder();
        sqlBuilder.append(DELETEPERMDETAILSQL);
        //排除系统级角色
        if (WTCCollections.isNotEmpty(SYSTEMSETIDS)) {
            Set<String> sysRoleIds = Sets.newHashSetWithExpectedSize(SYSTEMSETIDS.size());
            for (String roleId : SYSTEMSETIDS) {
                sysRoleIds.add("'" + roleId + "'");
            }
            String join = Joiner.on(',').join(sysRoleIds);
            sqlBuilder.append(MessageFormat.format(" froleid not in ({0}) and ", join));
        }
        // Entity and item lists are separate IN conditions, so a row matches when its entity and
        // its item each appear anywhere in the collected lists, not only as a pair from the file.
        sqlBuilder.appendIn("fbizappid", new Object[]{APPIDWTSS, APPIDHSSC});
        sqlBuilder.appendIn(" and fentitytypeid", entityIdList);
        sqlBuilder.appendIn(" and fpermitemid", permIdList);
        DB.execute(dbRoute, sqlBuilder);
    }

    /**
     * Needs readEntityPermFile to have run; a line with no comma makes split[1] throw
     * ArrayIndexOutOfBoundsException.
     */
    private void getDeleteParams(String bizAppId, List<Object> entityIdList, List<Object> permIdList) {
        List<String> entityPermList = entityPermItemMap.get(bizAppId);
        for (String entityPermStr : entityPermList) {
            String[] split = entityPermStr.split(",");
            entityIdList.add(split[0]);
            permIdList.add(split[1]);
        }
    }

    /**
     * 构造插入数据的参数
     *
     * @param bizAppRoleMap 应用与角色列表配置Map
     * @return 返回参数列表
     */
    private List<Object[]> getInsertParams(Map<String, Map<String, String>> bizAppRoleMap) {
        // First-app parameters come before second-app parameters in the returned list.
        List<Object[]> paramsList = new ArrayList<>(16);

        getInsertParams(paramsList, bizAppRoleMap, APPIDWTSS);
        getInsertParams(paramsList, bizAppRoleMap, APPIDHSSC);
        return paramsList;
    }

    /**
     * 按应用为每个角色构造各实体权限的insert参数
     *
     * @param paramsList    参数列表
     * @param bizAppRoleMap 应用与角色列表配置Map
     * @param bizAppId      应用编码
     */
    private void getInsertParams(List<Object[]> paramsList, Map<String, Map<String, String>> bizAppRoleMap, String bizAppId) {
        // Nothing is added when the app has no configured pairs or no qualifying roles.
        List<String> entityPermList = entityPermItemMap.get(bizAppId);
        if (CollectionUtils.isEmpty(entityPermList)) {
            return;
        }
        String[] strIds = null;
        int index = 0;
        Map<String, String> roleMap = bizAppRoleMap.get(bizAppId);
        if (CollectionUtils.isEmpty(roleMap)) {
            return;
        }
        for (Map.Entry<String, String> roleEntry : roleMap.entrySet()) {
            String roleId = roleEntry.getKey();
            String fid = roleEntry.getValue();
            for (String entityPermStr : entityPermList) {
                // Ids are generated once per app as roles times pairs; 3 roles and 4 pairs give 12
                // ids, with index walking 0 to 11 across the role loop and the inner pair loop.
                if (strIds == null) {
                    int count = roleMap.size() * entityPermList.size();
                    strIds = ID.genStringIds(count);
                }
                String[] split = entityPermStr.split(",");
                // Parts after the second comma are ignored; fid is the holder row's fid for this
                // role.
                paramsList.add(new Object[]{strIds[index], split[0], split[1], bizAppId, roleId, fid});
                index++;
            }
        }
    }

    /**
     * Null streams are skipped and close failures are only logged, so the later closes in the
     * finally block still run.
     */
    private void safeClose(Closeable cs) {
        try {
            if (cs != null) {
                cs.close();
            }
        } catch (IOException e) {
            LOG.info("SelfBillRolePermUpgradeService.saveClose exception");
        }
    }
}
