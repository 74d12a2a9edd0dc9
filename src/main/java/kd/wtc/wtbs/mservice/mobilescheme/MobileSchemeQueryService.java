/*
 * Serves mobile attendance schemes over a service boundary: it matches attendance files to mobile
 * schemes, then, for files already paired with schemes, returns per-period summary values or
 * per-day detail values for the attendance items that each scheme's rule configures. Both value
 * methods follow one path. Scheme ids resolve to rule records, and rules resolve to summary or
 * daily-detail configuration records. The configurations yield the attendance item ids to fetch, a
 * remote attendance-record service returns raw values, and each configured source is reduced to
 * one two-decimal figure. The id-based matcher and both value methods reject more than
 * BATCH_EXECUTE_SIZE files per call, and files whose scheme has no loaded rule or configuration
 * are left out of the result.
 */
package kd.wtc.wtbs.mservice.mobilescheme;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.mobile.MobileSchemeServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCMaps;
import kd.wtc.wtbs.common.util.WTCStringUtils;

/**
 *  mServices侧获取移动考勤方案
 *
 */
public class MobileSchemeQueryService implements IMobileSchemeQueryService {

    private static final Log LOG = LogFactory.getLog(MobileSchemeQueryService.class);

    /**
     * Caps how many files the id-based matcher and both value methods accept, and is also the
     * slice size used when scheme ids are split into batched rule queries.
     */
    private static final int BATCH_EXECUTE_SIZE = 1000;


    /**
     * Passes the caller's file records and workspace straight to the shared helper, with no size
     * limit applied here, unlike the id-based variant below.
     */
    @Override
    public Map<Long, Long> batchMatchMobileScheme(List<DynamicObject> attFiles, String workSpace) {
        return MobileSchemeServiceHelper.batchMatchMobileScheme(attFiles, workSpace);
    }

    /**
     * Loads the files for the given business ids and then matches them the same way as
     * batchMatchMobileScheme; an empty id set returns an empty map before any query, and more than
     * 1000 ids raise a business error.
     */
    @Override
    public Map<Long, Long> batchMatchMobileSchemeByFileBoId(Set<Long> attFileBoIds, String workSpace) {
        if (WTCCollections.isEmpty(attFileBoIds)) {
            return Collections.emptyMap();
        }
        if (attFileBoIds.size() > BATCH_EXECUTE_SIZE) {
            throw new KDBizException(
                    ResManager.loadKDString("查询档案数量超过限制，单次查询档案数量不超过{0}。", "MobileSchemeQueryService_0", "wtc-wtbs-mservice", new Object[] { BATCH_EXECUTE_SIZE }));
        }

        //1.勾选了当前标识的人员任职版本记录
        AttFileQueryParam queryParam = new AttFileQueryParam(false);
        // Restricts the file query to the given business ids and to records marked current, so
        // only current file records are matched.
        queryParam.setSetBoIds(attFileBoIds);
        queryParam.setBeCurrent(Boolean.TRUE);
        List<DynamicObject> attFiles = AttFileQueryServiceImpl.getInstance().queryAttFiles(queryParam);
        return MobileSchemeServiceHelper.batchMatchMobileScheme(attFiles, workSpace);
    }

    /**
     * Returns, per file business id, a map from period id to an ordered map of summary source id
     * to value. Scheme rules are always read through the staff rule field, because the workspace
     * passed to the rule lookup is fixed to "A". Only the keys of attFileVidMap are used, as the
     * file list sent to the remote period query; its values are not read.
     */
    @Override
    public Map<Long, Map<String, Map<Long, BigDecimal>>> getPerSumAttItems(Map<Long, Long> attFileSchemeMap, Map<Long, List<Long>> attFileVidMap,
        List<String> perAttPeriodIds,boolean filterConfirm) {
        //1.周期汇总方案Map
        if (WTCMaps.isEmpty(attFileSchemeMap)) {
            return Collections.emptyMap();
        }
        // The limit counts map entries, so 1000 files pass and 1001 fail with a business error
        // naming the limit.
        if (attFileSchemeMap.size() > BATCH_EXECUTE_SIZE) {
            throw new KDBizException(
                    ResManager.loadKDString("查询档案数量超过限制，单次查询档案数量不超过{0}。", "MobileSchemeQueryService_0", "wtc-wtbs-mservice", new Object[] { BATCH_EXECUTE_SIZE }));
        }
        //方案规则map
        Map<Long, DynamicObject> schemeRuleMap = batchQueryRuleBySchemeIds(attFileSchemeMap.values(), "A");

        //周期汇总单据
        Map<Long, DynamicObject> perSumConfigMapByRules = getConfigMapByRules(schemeRuleMap.values(), "persumconfig");

        //2.查询周期汇总结果集
        //2.1 档案ID集合
        List<Long> attFileVidList = new ArrayList<>(attFileVidMap.keySet());
        //2.2 查询项目集合
        List<Long> attItemSet = getAttItemSet(perSumConfigMapByRules.values(), "persumsource",filterConfirm);
        LOG.info("MobileSchemeQueryService.getPerSumAttItems.attItemSet:{}", attItemSet.size());
        // With no item ids to fetch, no configuration has a usable source entry, so an empty map
        // is returned rather than per-file maps of zeros.
        if (WTCCollections.isEmpty(attItemSet)) {
            return Collections.emptyMap();
        }
        //2.3 查询考勤结果集结果：person,{"attPeriodId":{"attItemId,value"}}
        Map<Long, Map<String, Map<Long, BigDecimal>>> periodAttItemValueMap = queryAttItemValueWithMultiAttFile(perAttPeriodIds, attItemSet, attFileVidList);
        LOG.debug("MobileSchemeQueryService.getPerSumAttItems.periodAttItemValueMap:{}", periodAttItemValueMap);
        //3.周期结果集处理 {boId:{"attPeriodId":{attItemId,value}}}
        Map<Long, Map<String, Map<Long, BigDecimal>>> resultMap = new HashMap<>(attFileSchemeMap.size());
        // Periods form the outer loop, so each file's result is rebuilt once per period; the merge
        // step below carries the earlier periods forward.
        for (String perAttPeriodId : perAttPeriodIds) {
            for (Map.Entry<Long, Long> entry : attFileSchemeMap.entrySet()) {
                Long boId = entry.getKey();
                Long schemeId = entry.getValue();
                DynamicObject ruleDy = schemeRuleMap.get(schemeId);
                // A file whose scheme has no loaded rule, or whose rule has no summary
                // configuration, is skipped and never appears in the result.
                if (ruleDy == null) {
                    continue;
                }
                DynamicObject perSumConfigDy = perSumConfigMapByRules.get(ruleDy.getLong("id"));
                if (perSumConfigDy == null) {
                    continue;
                }
                Map<String, Map<Long, BigDecimal>> attPeriodAttItemValueMap = periodAttItemValueMap.get(boId);

                DynamicObjectCollection perSumConfigEntry = perSumConfigDy.getDynamicObjectCollection("entryentity");
                Map<String, Map<Long, BigDecimal>> attPeriodAttItemValueResultMap = new HashMap<>(16);
                // Linked so the per-source values keep the configuration's entry order.
                Map<Long, BigDecimal> perSumResultMap = new LinkedHashMap<>(perSumConfigEntry.size());
                // When this file's values for the period are empty, each configured source below
                // gets 0.00 instead of a calculation.
                Map<Long, BigDecimal> periodAttItemResultMap =
                        WTCMaps.isEmpty(attPeriodAttItemValueMap) ? Collections.emptyMap() : attPeriodAttItemValueMap.get(perAttPeriodId);
                for (DynamicObject perSumEntry : perSumConfigEntry) {
                    // With filterConfirm, the property check lets configurations that lack the
                    // confirm field be read without error. Those entries are then skipped.
                    if (!filterConfirm || perSumEntry.containsProperty("aconfirm") &&perSumEntry.getBoolean("aconfirm")){
                        DynamicObject source = perSumEntry.getDynamicObject("persumsource");
                        // Keyed by the source record's id, so two entries pointing at the same
                        // source collapse into one key, the later entry's value winning.
                        perSumResultMap.put(WTCDynamicObjectUtils.getBaseDataId(source, "id"),
                                WTCMaps.isEmpty(periodAttItemResultMap) ? BigDecimal.ZERO.setScale(2, RoundingMode.HALF_UP) : calculateAttItemStatistics(source, periodAttItemResultMap));
                    }
                }
                attPeriodAttItemValueResultMap.put(perAttPeriodId, perSumResultMap);
                // Merges the maps built for earlier periods into this one. For periods P1 then P2,
                // the P2 pass builds {P2}, adds {P1} from the previous pass and stores {P1, P2}. A
                // repeated period id keeps the map computed on its earlier pass, since putAll
                // overwrites the new entry.
                if (resultMap.containsKey(boId) && WTCMaps.isNotEmpty(resultMap.get(boId))) {
                    attPeriodAttItemValueResultMap.putAll(resultMap.get(boId));
                }
                resultMap.put(boId, attPeriodAttItemValueResultMap);
            }
        }
        LOG.info("MobileSchemeQueryService.getPerSumAttItems.resultMap:{}", resultMap);
        return resultMap;
    }

    /**
     * Same shape as the period method, but keyed by date strings in yyyy-MM-dd form; values come
     * back from the remote service as strings and are always summed, whatever the source's
     * treatment method. The rule lookup is likewise fixed to workspace "A". Empty files or empty
     * dates return an empty map before any query.
     */
    @Override
    public Map<Long, Map<String, Map<Long, BigDecimal>>> getDailyAttItemsDetail(Map<Long, Long> attFileSchemeMap, List<Date> queryDates,boolean filterConfirm) {
        //1.方案集合
        if (WTCMaps.isEmpty(attFileSchemeMap) || WTCCollections.isEmpty(queryDates)) {
            return Collections.emptyMap();
        }
        if (attFileSchemeMap.size() > BATCH_EXECUTE_SIZE) {
            throw new KDBizException(
                    ResManager.loadKDString("查询档案数量超过限制，单次查询档案数量不超过{0}。", "MobileSchemeQueryService_0", "wtc-wtbs-mservice", new Object[] { BATCH_EXECUTE_SIZE }));
        }
        //方案规则map
        Map<Long, DynamicObject> schemeRuleMap = batchQueryRuleBySchemeIds(attFileSchemeMap.values(), "A");

        //每日明细配置
        Map<Long, DynamicObject> dailyDetConfigMapByRules = getConfigMapByRules(schemeRuleMap.values(), "dailydetconfig");
        //2.查询每日明细结果集
        //2.1 转换日期字符串为 yyyy-MM-dd
        List<String> queryDateStrList = queryDates.stream().map(qd -> WTCDateUtils.date2Str(qd, "yyyy-MM-dd")).collect(Collectors.toList());
        //2.2 查询日期Map集合
        Map<Long, List<String>> queryDailyDetMap = new HashMap<>(attFileSchemeMap.size());
        // Every file is given the same list instance of formatted dates, so all files are queried
        // for the same days.
        for (Long boId : attFileSchemeMap.keySet()) {
            queryDailyDetMap.put(boId, queryDateStrList);
        }
        //2.3 查询项目集合
        List<Long> attItemSet = getAttItemSet(dailyDetConfigMapByRules.values(), "dailydetsource",filterConfirm);
        LOG.info("MobileSchemeQueryService.getDailyAttItemsDetail.attItemSet:{}", attItemSet.size());
        if (WTCCollections.isEmpty(attItemSet)) {
            return Collections.emptyMap();
        }
        //2.4 {boId:{"yyyy-MM-dd":{"attItemId,value"}}}
        Map<Long, Map<String, Map<Long, String>>> multiAttFileQueryAttItemValueByDate = queryAttItemValueWithMultiAttFile(queryDailyDetMap, attItemSet);
        LOG.info("MobileSchemeQueryService.getDailyAttItemsDetail.multiAttFileQueryAttItemValueByDate:{}", multiAttFileQueryAttItemValueByDate.size());

        //3.每日结果集处理 {boId:{"yyyy-MM-dd":{attItemId,value}}}
        Map<Long, Map<String, Map<Long, BigDecimal>>> resultMap = new HashMap<>(attFileSchemeMap.size());

        // Dates form the outer loop; as in the period method, each pass rebuilds the file's map
        // and folds the earlier dates back in. Two input dates on the same calendar day format to
        // one key, and the earlier pass's map is kept.
        for (String dateStr : queryDateStrList) {
            for (Map.Entry<Long, Long> attFileSchemeEntry : attFileSchemeMap.entrySet()) {
                Long boId = attFileSchemeEntry.getKey();
                Long schemeId = attFileSchemeEntry.getValue();
                DynamicObject ruleDy = schemeRuleMap.get(schemeId);
                if (ruleDy == null) {
                    continue;
                }
                DynamicObject dailyConfigDy = dailyDetConfigMapByRules.get(ruleDy.getLong("id"));
                if (dailyConfigDy == null) {
                    continue;
                }
                Map<String, Map<Long, String>> attItemDateMap = multiAttFileQueryAttItemValueByDate.get(boId);
                DynamicObjectCollection dailyConfigEntry = dailyConfigDy.getDynamicObjectCollection("entryentity");
                Map<String, Map<Long, BigDecimal>> dailyResultMap = new HashMap<>(16);
                Map<Long, BigDecimal> dailyMap = new LinkedHashMap<>(dailyConfigEntry.size());
                // The lookup uses the formatted string, so values match only when the remote reply
                // keys its dates as yyyy-MM-dd; otherwise every source falls back to 0.00.
                Map<Long, String> attItemMap = WTCMaps.isEmpty(attItemDateMap) ? Collections.emptyMap() : attItemDateMap.get(dateStr);
                for (DynamicObject dailyEntry : dailyConfigEntry) {
                    // With filterConfirm, the property check lets configurations that lack the
                    // confirm field be read without error. Those entries are then skipped.
                    if (!filterConfirm || dailyEntry.containsProperty("aconfirm") && dailyEntry.getBoolean("aconfirm")){
                        DynamicObject source = dailyEntry.getDynamicObject("dailydetsource");
                        // Each source that passes the confirm check is summed from string values;
                        // when the day has no values the source still appears, with 0.00.
                        dailyMap.put(WTCDynamicObjectUtils.getBaseDataId(source, "id"),
                                WTCMaps.isEmpty(attItemMap) ? BigDecimal.ZERO.setScale(2, RoundingMode.HALF_UP) : calculateAttItemStatisticsByDaily(source, attItemMap));
                    }

                }
                dailyResultMap.put(dateStr, dailyMap);
                if (resultMap.containsKey(boId) && WTCMaps.isNotEmpty(resultMap.get(boId))) {
                    dailyResultMap.putAll(resultMap.get(boId));
                }
                resultMap.put(boId, dailyResultMap);
            }
        }
        LOG.info("MobileSchemeQueryService.getDailyAttItemsDetail.resultMap:{}", resultMap.size());
        LOG.debug("MobileSchemeQueryService.getDailyAttItemsDetail.resultMap:{}", resultMap);
        return resultMap;
    }

    /**
     * 批量查询方案规则信息
     * @param mobileSchemeIds 方案ID集合
     * @param workspace 空间
     * @return <方案ID,方案规则> map
     */
    private Map<Long, DynamicObject> batchQueryRuleBySchemeIds(Collection<Long> mobileSchemeIds,String workspace) {
        // Scheme ids come from map values, so the collection may repeat the same id for many
        // files; the repeats are passed through to the id filter unchanged.
        if (WTCCollections.isEmpty(mobileSchemeIds)) {
            return Collections.emptyMap();
        }
        int schemeIdSize = mobileSchemeIds.size();
        // Fewer than 1000 ids run as one query; exactly 1000 takes the batching path but still
        // yields one batch, since 1000 / 1000 is 1 with no remainder.
        if (schemeIdSize < BATCH_EXECUTE_SIZE) {
            return queryRuleBySchemeIdsExecute(mobileSchemeIds,workspace);
        }
        ArrayList<Long> mobileSchemeIdList = new ArrayList<>(mobileSchemeIds);
        // Ceiling division: 2500 ids give 2 full batches plus 1 for the 500 remainder, so 3
        // batches.
        int batchSize = schemeIdSize / BATCH_EXECUTE_SIZE;
        if ((schemeIdSize % BATCH_EXECUTE_SIZE) > 0) {
            batchSize++;
        }
        Map<Long, DynamicObject> resultMap = new HashMap<>(schemeIdSize);
        for (int index = 0; index < batchSize; index++) {
            // Each slice covers indexes from index * 1000 up to the next multiple of 1000; empty
            // slices are skipped by the check below.
            List<Long> batchCell = WTCCollections.subList(mobileSchemeIdList, index * BATCH_EXECUTE_SIZE, (index + 1) * BATCH_EXECUTE_SIZE);
            if (!WTCCollections.isEmpty(batchCell)) {
                // Batches write into one map, so a scheme id that occurs in two slices is simply
                // stored again under the same key.
                resultMap.putAll(queryRuleBySchemeIdsExecute(batchCell, workspace));
            }
        }
        return resultMap;
    }

    /**
     * 查询方案规则
     *
     * @param mobileSchemeIds 移动考勤方案ID
     * @return 查询方案规则
     */
    private Map<Long, DynamicObject> queryRuleBySchemeIdsExecute(Collection<Long> mobileSchemeIds, String workspace) {

        //1.<方案ID,方案规则> map
        if (WTCCollections.isEmpty(mobileSchemeIds)) {
            return Collections.emptyMap();
        }
        //<方案ID,方案规则>
        Map<Long, DynamicObject> mobileRuleMap = batchFindRuleById(mobileSchemeIds,workspace);

        // No scheme has a rule in the chosen field, so nothing further is queried.
        if (WTCMaps.isEmpty(mobileRuleMap)) {
            return Collections.emptyMap();
        }
        //2.查询移动考勤方案规则
        Set<Long> ruleIds = mobileRuleMap.values().stream().map(rule -> rule.getLong("id")).collect(Collectors.toSet());
        QFilter qFilter = new QFilter("id", "in", ruleIds);
        // Only the listed fields are loaded; getConfigMapByRules later reads persumconfig or
        // dailydetconfig from these records, so dropping either field here would leave the
        // matching value method with no configuration for any file.
        DynamicObject[] queryRule =
                new HRBaseServiceHelper("wtp_mobilerule")
                        .query("id,persumconfig,attcommproblem,selectedbill,showproblem,dailydetconfig,dailystaconfig,perstaconfig,quotaconfig",
                                qFilter.toArray());
        if (queryRule == null || queryRule.length < 1) {
            return Collections.emptyMap();
        }
        Map<Long, DynamicObject> queryRuleMap = Arrays.stream(queryRule).collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy));
        Map<Long, DynamicObject> resultMap = new HashMap<>(mobileRuleMap.size());
        // Re-keys the loaded rules by scheme id; several schemes sharing one rule get the same
        // record, and schemes whose rule was not returned are dropped.
        mobileRuleMap.forEach((schemeId, rule) -> {
            DynamicObject ruleDy = queryRuleMap.get(rule.getLong("id"));
            if (ruleDy != null) {
                resultMap.put(schemeId, ruleDy);

            }
        });
        return resultMap;
    }

    /**
     * 获取方案集合
     */
    private Map<Long, DynamicObject> batchFindRuleById(Collection<Long> mobileSchemeIds, String workspace) {
        if (WTCCollections.isEmpty(mobileSchemeIds)) {
            return Collections.emptyMap();
        }
        QFilter qFilter = new QFilter("id", "in", mobileSchemeIds);
        // 通过所属空间判断工作主体，查询考勤方案下规则的类型
        String ruleName = getRuleName(workspace);
        // Only id and the one rule field picked by getRuleName are loaded, and the resulting map
        // sends each scheme id to that rule reference.
        DynamicObject[] mobileScheme =
                new HRBaseServiceHelper("wtp_mobilescheme")
                        .query("id," + ruleName,
                                qFilter.toArray());
        if (HRObjectUtils.isEmpty(mobileScheme)) {
            return Collections.emptyMap();
        }
        return Arrays.stream(mobileScheme).collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy.getDynamicObject(ruleName)));
    }

    /**
     * 获取规则字段名
     * @param workspace 作用空间
     */
    private String getRuleName(String workspace) {
        // Only the exact string "A" selects the staff rule; any other value selects the team rule.
        return StringUtils.equals("A", workspace) ? "staffmobilerule" : "teammobilerule";
    }

    /**
     * 根据汇总配置计算考勤项目的值
     */
    private BigDecimal calculateAttItemStatistics(DynamicObject perSumSource, Map<Long, BigDecimal> attItemValueMap) {
        // Reads the item ids listed in the source's own entry rows into a set, so an item listed
        // twice is counted once.
        Set<Long> attItemSet = getAttItemSetConfigEntry(perSumSource);
        LOG.info("query source idList:{}", SerializationUtils.toJsonString(attItemSet));
        if (WTCCollections.isEmpty(attItemSet)) {
            return BigDecimal.ZERO.setScale(2, RoundingMode.HALF_UP);
        }
        BigDecimal value = BigDecimal.ZERO.setScale(2, RoundingMode.HALF_UP);
        // Method "1" sums and "2" averages; any other treatment method leaves the result at 0.00.
        // For "1", values 8.004 and 4.005 round to 8.00 and 4.01 before adding, giving 12.01, and
        // items without a value add nothing.
        if (HRStringUtils.equals(perSumSource.getString("treatmentmeth"), "1")) {
            for (Long attItemId : attItemSet) {
                BigDecimal attItemValue = attItemValueMap.get(attItemId);
                if (attItemValue != null) {
                    value = value.add(attItemValue.setScale(2, RoundingMode.HALF_UP));
                }
            }
        } else if (HRStringUtils.equals(perSumSource.getString("treatmentmeth"), "2")) {
            // For the average, items without a value add nothing to the sum but still count in the
            // divisor: 8.00 and no value over two items give 4.00.
            BigDecimal attItemValueSum = BigDecimal.ZERO.setScale(2, RoundingMode.HALF_UP);
            for (Long attItemId : attItemSet) {
                BigDecimal attItemValue = attItemValueMap.get(attItemId);
                if (attItemValue != null) {
                    attItemValueSum = attItemValueSum.add(attItemValue.setScale(2, RoundingMode.HALF_UP));
                }
            }
            // The average divides by the configured item count. For example, configured items of
            // 8.00 and 4.00 give 12.00 / 2 = 6.00. The set is not empty here, so the divisor is
            // never zero.
            value = attItemValueSum.divide(new BigDecimal(attItemSet.size()),2,RoundingMode.HALF_UP);
        }
        return value;
    }

    /**
     * 根据每日明细配置计算考勤项目的值
     */
    private BigDecimal calculateAttItemStatisticsByDaily(DynamicObject dailyDetSource, Map<Long, String> attItemValueMap) {

        // Unlike the period calculation, the treatment method is not read here: every configured
        // item's value is added.
        BigDecimal value = BigDecimal.ZERO.setScale(2, RoundingMode.HALF_UP);
        Set<Long> attItemSet = getAttItemSetConfigEntry(dailyDetSource);
        LOG.info("query source idList:{}", SerializationUtils.toJsonString(attItemSet));
        if (WTCCollections.isEmpty(attItemSet)) {
            return value;
        }
        for (Long attItemId : attItemSet) {
            String attItemValueStr = attItemValueMap.get(attItemId);
            // Values arrive as strings; each is parsed as a double, and one that cannot be parsed
            // is logged and skipped without failing the whole source.
            if (WTCStringUtils.isNotEmpty(attItemValueStr)) {
                Double attItemValue;
                try {
                    attItemValue = Double.valueOf(attItemValueStr);
                } catch (Exception e) {
                    LOG.warn("MobileSchemeQueryService.calculateAttItemStatisticsByDaily.fail:{}", e.getMessage());
                    continue;
                }
                // BigDecimal.valueOf uses the double's shortest decimal text, so "7.5" and "0.125"
                // become 7.50 and 0.13 after HALF_UP, summing to 7.63.
                value = value.add(BigDecimal.valueOf(attItemValue).setScale(2, RoundingMode.HALF_UP));
            }
        }
        return value;
    }

    /**
     * 根据规则配置ID查询所有方案配置实体
     *
     * @return <ruleID, configDy>
     */
    private Map<Long, DynamicObject> getConfigMapByRules(Collection<DynamicObject> rules, String configFieldName) {
        if (WTCCollections.isEmpty(rules)) {
            return Collections.emptyMap();
        }
        String tableName;
        // Only the period summary and daily detail fields are supported, each mapped to its
        // configuration table; any other field name returns an empty map.
        if ("persumconfig".equals(configFieldName)) {
            tableName = "wtp_persumconfig";
        } else if ("dailydetconfig".equals(configFieldName)) {
            tableName = "wtp_dailydetconfig";
        } else {
            return Collections.emptyMap();
        }

        //3.1 遍历出已配置的方案配置
        Predicate<DynamicObject> hasConfig = rule ->
                rule.containsProperty(configFieldName) && (rule.get(configFieldName) instanceof DynamicObject)
                        && rule.getDynamicObject(configFieldName) != null;
        // The guard skips rules that lack the field or hold a non-object value there, so the id
        // reads below never touch a missing reference; rules sharing a configuration contribute
        // one id.
        Set<Long> schemeConfigIds = rules.stream().filter(hasConfig).map(rule -> rule.getDynamicObject(configFieldName).getLong("id")).collect(Collectors.toSet());
        //3.2 批量查询方案配置
        QFilter idFilter = new QFilter("id", "in", schemeConfigIds);
        // Loads whole configuration records, because the value methods go on to read their
        // entryentity rows and each row's source.
        DynamicObject[] queryConfigs = HRBaseServiceHelper.create(tableName).loadDynamicObjectArray(idFilter.toArray());
        if (queryConfigs == null || queryConfigs.length < 1) {
            return Collections.emptyMap();
        }
        Map<Long, DynamicObject> configMap = Arrays.stream(queryConfigs).collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy));
        Map<Long, DynamicObject> resultMap = new HashMap<>(rules.size());
        // Re-keys configurations by rule id using the same guard; a rule whose configuration id
        // was not found is left out.
        for (DynamicObject rule : rules) {
            if (hasConfig.test(rule)) {
                long configId = rule.getDynamicObject(configFieldName).getLong("id");
                DynamicObject config = configMap.get(configId);
                if (config != null) {
                    resultMap.put(rule.getLong("id"), config);
                }
            }
        }
        return resultMap;
    }

    /**
     * 获取配置中已确认分录的考勤项目ID集合
     */
    private List<Long> getAttItemSet(Collection<DynamicObject> configs, String queryField,boolean filterConfirm) {
        // Only the two source field names are accepted; anything else returns an empty list.
        if (!Arrays.asList("persumsource", "dailydetsource").contains(queryField)) {
            return Collections.emptyList();
        }
        if (WTCCollections.isEmpty(configs)) {
            return Collections.emptyList();
        }
        // A list rather than a set: each source's item ids are de-duplicated, but an item used by
        // two sources appears twice, so item 5 in two sources is sent to the remote query as 5, 5.
        List<Long> attItemIdSet = new ArrayList<>(16);
        configs.stream().filter(config -> config.containsProperty("entryentity") &&
                WTCCollections.isNotEmpty(config.getDynamicObjectCollection("entryentity")))
                .forEach(config -> {
                    DynamicObjectCollection sourceColl = config.getDynamicObjectCollection("entryentity");
                    // With filterConfirm only confirmed entries pass; without it every entry does.
                    sourceColl.stream().filter(entry -> !filterConfirm || entry.containsProperty("aconfirm") && entry.getBoolean("aconfirm")).forEach(entry ->{

                        // The confirm filter above matches the one in the value methods, so the
                        // items fetched are the items later calculated; if the two filters differ,
                        // a calculated source may find none of its values and read 0.00.
                        DynamicObject source = entry.getDynamicObject(queryField);
                        DynamicObjectCollection entityCollection = source.getDynamicObjectCollection("entryentity");
                        attItemIdSet.addAll(entityCollection.stream().filter(entity ->
                                entity.containsProperty("attitem") && entity.get("attitem") instanceof DynamicObject)
                                .map(entity -> entity.getDynamicObject("attitem").getLong("id")).collect(Collectors.toSet()));
                    });

                });
        return attItemIdSet;
    }

    /**
     * 获取汇总配置的考勤项目字段集合
     */
    private Set<Long> getAttItemSetConfigEntry(DynamicObject configEntry) {
        // Only rows whose attitem holds a record count, and the ids go into a set, so repeats
        // collapse.
        DynamicObjectCollection entityCollection = configEntry.getDynamicObjectCollection("entryentity");
        return entityCollection.stream().filter(entity -> entity.containsProperty("attitem") && entity.get("attitem") instanceof DynamicObject)
                .map(entity -> entity.getDynamicObject("attitem").getLong("id")).collect(Collectors.toSet());
    }

    /**
     * 根据每日明细查询对应的考勤结果集
     *
     * @return 每日明细结果集
     */
    private Map<Long, Map<String, Map<Long, String>>> queryAttItemValueWithMultiAttFile(Map<Long, List<String>> attFileQueryMap, List<Long> attItemIds) {
        // Calls the daily detail service in the wtdtd app; the request maps each file id to its
        // date strings, and the reply is read as file id to date to item id to string value. The
        // cast is unchecked, so a reply of another shape fails only when its entries are read.
        if (WTCMaps.isEmpty(attFileQueryMap) || WTCCollections.isEmpty(attItemIds)) {
            return Collections.emptyMap();
        }
        return (Map<Long, Map<String, Map<Long, String>>>) DispatchServiceHelper.invokeBizService("wtc", "wtdtd",
                "IAttRecordService", "listDetailAttItems", new Object[] { attFileQueryMap, attItemIds });
    }

    /**
     * 根据周期汇总查询对应的考勤结果集
     *
     * @return 周期汇总结果集
     */
    private Map<Long, Map<String, Map<Long, BigDecimal>>> queryAttItemValueWithMultiAttFile(List<String> perAttPeriodIdSet, List<Long> attItemSet, List<Long> attFileSet) {
        // Returns empty when the periods, items or files are empty, avoiding the remote call;
        // otherwise asks the wtte app's record service for values read as file id to period id to
        // item id to value.
        if (WTCCollections.isEmpty(perAttPeriodIdSet) || WTCCollections.isEmpty(attItemSet) || WTCCollections.isEmpty(attFileSet)) {
            return Collections.emptyMap();
        }
        return (Map<Long, Map<String, Map<Long, BigDecimal>>>) DispatchServiceHelper.invokeBizService("wtc", "wtte",
                "IAttRecordService", "getAttItemValueByPerAttPeriodIds", new Object[] { perAttPeriodIdSet, attItemSet, attFileSet });
    }

}
