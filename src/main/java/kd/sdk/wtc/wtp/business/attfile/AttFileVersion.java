/*
 * Holds one version of an attendance file as plain values: the version's own id, the boid that its
 * versions share, the person id and the validity dates. AttFileBusiness.genAttFileVersion fills it
 * from a wtp_attfile row, and the getters return what the setters stored.
 */
package kd.sdk.wtc.wtp.business.attfile;

import java.util.Date;

/**
 * 考勤档案的一个版本
 */
public class AttFileVersion {

    private Long id;
    private Long boId;
    private Long personId;
    private Date startDate;
    private Date endDate;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getBoId() {
        return boId;
    }

    public void setBoId(Long boId) {
        this.boId = boId;
    }

    public Long getPersonId() {
        return personId;
    }

    public void setPersonId(Long personId) {
        this.personId = personId;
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
}
