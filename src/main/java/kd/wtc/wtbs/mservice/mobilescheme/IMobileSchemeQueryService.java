/*
 * Declares matching attendance files to mobile schemes, from loaded files or from file boids. It
 * also declares reading per-period and daily attendance item values for each file, keyed by file,
 * then by period or date text, then by source id. Callers can limit these values to confirmed
 * sources.
 */
package kd.wtc.wtbs.mservice.mobilescheme;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * mServices侧获取移动考勤方案接口
 */
public interface IMobileSchemeQueryService {

    Map<Long, Long> batchMatchMobileScheme(List<DynamicObject> attFiles, String workSpace);

    Map<Long, Long> batchMatchMobileSchemeByFileBoId(Set<Long> attFileBoIds, String workSpace);

    Map<Long, Map<String, Map<Long, BigDecimal>>> getPerSumAttItems(Map<Long, Long> attFileSchemeMap, Map<Long, List<Long>> attFileVidMap,
        List<String> perAttPeriodIds, boolean filterConfirm);

    Map<Long, Map<String, Map<Long, BigDecimal>>> getDailyAttItemsDetail(Map<Long, Long> attFileSchemeMap, List<Date> queryDates, boolean filterConfirm);
}
