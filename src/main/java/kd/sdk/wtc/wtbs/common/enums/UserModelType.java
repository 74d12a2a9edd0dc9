package kd.sdk.wtc.wtbs.common.enums;

/**
 * 员工号/人员ID类型：按哪一种人员 ID 查询考勤档案
 */
public enum UserModelType {
    /** 自然人 person.id */
    PERSON,
    /** 企业人 cmpemp.id */
    CMP_PERSON,
    /** 员工 employee.id */
    EMP_PERSON,
    /** 任职经历 depemp.id */
    DEP_PERSON
}
