/*
 * Declares updating a group's licence details, answered with a result map.
 */
package kd.wtc.wtbs.mservice;

import java.util.Map;

/**
 * Description: 许可证服务接口
 */
public interface ILicenseService {

    Map<String, Object> updateCertDetail(String groupId);
}
