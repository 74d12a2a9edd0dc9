-- Stand-in for the host platform's permission tables, run by the in-memory database of each route.
CREATE TABLE IF NOT EXISTS t_perm_role (
    fid VARCHAR(36) PRIMARY KEY,
    fissystem CHAR(1) DEFAULT '0'
);
CREATE TABLE IF NOT EXISTS t_perm_rolepermdetial (
    fentryid VARCHAR(36) PRIMARY KEY,
    fid VARCHAR(36),
    fseq INT DEFAULT 0,
    fentitytypeid VARCHAR(64),
    fcontrolmode CHAR(1),
    finheritmode CHAR(1),
    fpermitemid VARCHAR(36),
    fbizappid VARCHAR(36),
    froleid VARCHAR(36)
);
