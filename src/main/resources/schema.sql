CREATE SEQUENCE IF NOT EXISTS SEQ_BASE;
CREATE TABLE IF NOT EXISTS base_org (
    id BIGINT PRIMARY KEY,
    orgCode VARCHAR(64),
    orgName VARCHAR(128),
    parentId BIGINT,
    innerCode VARCHAR(256)
);
CREATE TABLE IF NOT EXISTS base_user (
    id BIGINT PRIMARY KEY,
    userCode VARCHAR(64),
    userName VARCHAR(128),
    orgId BIGINT,
    intraUserId VARCHAR(64)
);
CREATE TABLE IF NOT EXISTS base_role (
    id BIGINT PRIMARY KEY,
    roleName VARCHAR(128)
);
CREATE TABLE IF NOT EXISTS base_user_role (
    userId BIGINT,
    roleId BIGINT
);
CREATE TABLE IF NOT EXISTS base_privilege (
    id BIGINT PRIMARY KEY,
    privilegeCode VARCHAR(64),
    privilegeName VARCHAR(128),
    privilegeType BIGINT,
    urlStr VARCHAR(1024),
    appContext VARCHAR(128),
    defaultUrl VARCHAR(256)
);
CREATE TABLE IF NOT EXISTS base_role_privilege (
    roleId BIGINT,
    privilegeId BIGINT
);
CREATE TABLE IF NOT EXISTS base_user_system (
    userId BIGINT,
    systemCode VARCHAR(64)
);
