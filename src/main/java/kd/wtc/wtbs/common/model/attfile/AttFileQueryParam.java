/*
 * Carries the optional conditions of an attendance file query to AttFileQueryServiceImpl. Every
 * field starts unset, so a fresh instance filters only on authority. Each id set narrows the query
 * through one reference field, and a null or empty set is ignored. The no-argument constructor
 * turns authority checking on.
 */
package kd.wtc.wtbs.common.model.attfile;

import java.util.Date;
import java.util.Set;

/**
 * 考勤档案查询条件：为空的条件不参与过滤
 */
public class AttFileQueryParam {

    private Date startDate;
    private Date endDate;
    /**
     * Only Boolean.TRUE limits the query to current versions; null and FALSE both leave versions
     * unfiltered, so FALSE does not select old versions.
     */
    private Boolean beCurrent;
    /**
     * Matched against person.id; the next three sets go to cmpemp.id, employee.id and depemp.id,
     * and setBoIds goes to boid.
     */
    private Set<Long> personSetIds;
    private Set<Long> cmpPersonSetIds;
    private Set<Long> empPersonSetIds;
    private Set<Long> depPersonSetIds;
    private Set<Long> setBoIds;
    /** 是否按当前用户的数据权限过滤 */
    private boolean authCheck;

    public AttFileQueryParam() {
        this(true);
    }

    public AttFileQueryParam(boolean authCheck) {
        this.authCheck = authCheck;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public Boolean getBeCurrent() {
        return beCurrent;
    }

    public void setBeCurrent(Boolean beCurrent) {
        this.beCurrent = beCurrent;
    }

    public Set<Long> getPersonSetIds() {
        return personSetIds;
    }

    public void setPersonSetIds(Set<Long> personSetIds) {
        this.personSetIds = personSetIds;
    }

    public Set<Long> getCmpPersonSetIds() {
        return cmpPersonSetIds;
    }

    public void setCmpPersonSetIds(Set<Long> cmpPersonSetIds) {
        this.cmpPersonSetIds = cmpPersonSetIds;
    }

    public Set<Long> getEmpPersonSetIds() {
        return empPersonSetIds;
    }

    public void setEmpPersonSetIds(Set<Long> empPersonSetIds) {
        this.empPersonSetIds = empPersonSetIds;
    }

    public Set<Long> getDepPersonSetIds() {
        return depPersonSetIds;
    }

    public void setDepPersonSetIds(Set<Long> depPersonSetIds) {
        this.depPersonSetIds = depPersonSetIds;
    }

    public Set<Long> getSetBoIds() {
        return setBoIds;
    }

    public void setSetBoIds(Set<Long> setBoIds) {
        this.setBoIds = setBoIds;
    }

    public boolean isAuthCheck() {
        return authCheck;
    }

    public void setAuthCheck(boolean authCheck) {
        this.authCheck = authCheck;
    }
}
