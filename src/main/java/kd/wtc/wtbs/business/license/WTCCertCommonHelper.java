/*
 * Computes a SHA-256 fingerprint of a group's licence check result and stores it in wtbs_certinfo
 * under the group id. The map from HRCertCommonHelper.verifyCertCount is copied into a TreeMap
 * before toString, so the hashed text lists keys in sorted order. The same entries therefore give
 * the same hex string whatever order the source map iterates in.
 */
package kd.wtc.wtbs.business.license;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.bussiness.cert.HRCertCommonHelper;

/**
 * 许可证信息
 */
public final class WTCCertCommonHelper {

    private WTCCertCommonHelper() {
    }

    /**
     * 按分组保存许可证校验信息的 SHA-256 摘要（wtbs_certinfo），替换之前的一条
     */
    public static void updateCertInfoShaStr(String groupId) {
        Map<String, String> certInfo = HRCertCommonHelper.verifyCertCount(groupId);
        String shaStr;
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest(new TreeMap<>(certInfo).toString().getBytes(StandardCharsets.UTF_8));
            shaStr = HexFormat.of().formatHex(digest);
        } catch (NoSuchAlgorithmException e) {
            throw new KDBizException(e, new ErrorCode("WTCCertCommonHelper", e.getMessage()));
        }
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtbs_certinfo");
        DynamicObject[] olds = helper.loadDynamicObjectArray(new QFilter("groupid", "=", groupId).toArray());
        DynamicObject certInfoDy = new DynamicObject();
        // Reusing the id of the first row already stored for the group makes the save target that
        // row instead of adding another; when there is none, a new id is generated.
        certInfoDy.set("id", olds.length > 0 ? olds[0].get("id") : ID.genStringIds(1)[0]);
        certInfoDy.set("groupid", groupId);
        certInfoDy.set("shastr", shaStr);
        helper.save(certInfoDy);
    }
}
