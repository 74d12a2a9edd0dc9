// Stand-in for the licence server. It always refuses: every group gets the info type FORBIDDEN.
package kd.hr.hbp.bussiness.cert;

import java.util.HashMap;
import java.util.Map;

public final class HRCertCommonHelper {

    private HRCertCommonHelper() {
    }

    public static Map<String, String> verifyCertCount(String groupId) {
        Map<String, String> result = new HashMap<>(4);
        result.put("groupId", groupId);
        result.put("infoType", HRCertPromptInfoTypeEnum.FORBIDDEN.getName());
        return result;
    }
}
