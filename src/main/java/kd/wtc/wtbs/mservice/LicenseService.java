/*
 * Checks the certificate count for a group and, unless the check returns nothing or reports the
 * FORBIDDEN prompt type, queues an update of that group's certificate info on a background thread.
 * Either way it returns a map holding a boolean under exeFlag and a text under msg.
 */
package kd.wtc.wtbs.mservice;

import java.util.HashMap;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.hr.hbp.bussiness.cert.HRCertCommonHelper;
import kd.hr.hbp.bussiness.cert.HRCertPromptInfoTypeEnum;
import kd.wtc.wtbs.business.license.WTCCertCommonHelper;
import kd.wtc.wtbs.common.util.third.util.StringUtils;

public class LicenseService implements ILicenseService {

    private static final Log LOG = LogFactory.getLog(LicenseService.class);
    private static final String EXE_FLAG = "exeFlag";
    private static final String MESSAGE = "msg";
    private static ThreadPool threadPool;

    static {
        // 自定义线程池
        try {
            // The pool has a single thread, so queued certificate updates run one after another in
            // the order they were submitted.
            threadPool = ThreadPools.newFixedThreadPool("WTC_WTBS_LICENSE_SERVICE_POOL$&011", 1);
        } catch (Exception e) {
            LOG.error("LICENSE_SERVICE_POOL create error", e);
        }
    }

    @Override
    public Map<String, Object> updateCertDetail(String groupId) {
        Map<String, String> map = HRCertCommonHelper.verifyCertCount(groupId);
        Map<String, Object> resultMap = new HashMap<>(16);
        // A null check result is refused in the same way as a FORBIDDEN one.
        if (null == map || StringUtils.equals(map.get("infoType"), HRCertPromptInfoTypeEnum.FORBIDDEN.getName())) {
            resultMap.put(EXE_FLAG, Boolean.FALSE);
            resultMap.put(MESSAGE, "check infotype is FORBIDDEN");
            return resultMap;
        }
        resultMap.put(EXE_FLAG, Boolean.TRUE);
        resultMap.put(MESSAGE, "success");
        // The update is only queued here, so a returned "success" means the task was submitted,
        // not that it finished.
        threadPool.execute(() -> WTCCertCommonHelper.updateCertInfoShaStr(groupId));
        return resultMap;
    }
}
