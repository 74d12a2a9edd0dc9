// Stand-in for the licence server's prompt info types.
package kd.hr.hbp.bussiness.cert;

public enum HRCertPromptInfoTypeEnum {
    FORBIDDEN;

    public String getName() {
        return name();
    }
}
