package kd.wtc.wtbs.business.upgrade;

/**
 * 升级服务基类
 */
public abstract class WTCUpgradeService {

    /**
     * @param ver 版本
     * @param iteration 迭代
     * @param dbKey 数据库路由key
     * @param sqlFileName 升级文件名
     */
    public abstract void upgradeAction(String ver, String iteration, String dbKey, String sqlFileName);
}
