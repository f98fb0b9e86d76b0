/*
 * Mutable holder of one user's session values as strings, filled by setters and read by
 * hpquest.setuser, which copies every field into the request's user JSON object. Accessors use two
 * naming styles, such as getcustcode and getFposid, and hpquest calls them by these exact names,
 * so renaming one means changing that caller too. HpParams has static fields with several of the
 * same names, but this class neither reads nor writes them.
 */
package com.hp.hpwork.utils;

public class wxuser {

    /**
     * Every field starts as "", so a fresh wxuser passed to hpquest.setuser produces every key
     * with an empty value instead of leaving keys out.
     */
    private String custcode ="";
    private String userid ="";
    private String usercode ="";
    private String username ="";
    /**
     * Sent under the key admin; in hpquest the matching scalar field is named useradmin.
     */
    private String admin ="";
    private String fshopid ="";
    private String fshopcode ="";
    private String fshopname ="";
    /**
     * uuid, guid and token are distinct fields, each read by its own getter in hpquest.setuser and
     * put under a key of the same name.
     */
    private String uuid ="";
    private String fversionno="";
    private String fislog="";
    private String fposid="";
    /**
     * fposid, fposcode and fposname are set independently; nothing here keeps them consistent with
     * one another.
     */
    private String fposcode="";
    private String fposname="";
    private String f1101="";
    private String f1102="";
    private String f1103="";
    private String f1104="";
    private String f1105="";
    private String f1140="";
    private String f1141="";
    private String f1142="";
    private String f1143="";
    private String f1144="";
    private String f2022="";
    private String f3301="";
    private String f3103="";
    private String f9129="";
    private String f817="";
    private String f9136="";
    private String fseekday="";
    private String zdline="";
    private String machineno="";
    private String ftime="";
    private String guid="";
    private String token="";
    private String nickname="";
    private String macpackage="";
    private String fvenderid="";

    public String getF3103() {
        return f3103;
    }

    /**
     * Setters store the given value unchecked; a null stored here reaches JSONObject.put in
     * hpquest.setuser, where a null value removes the key rather than storing it.
     */
    public void setF3103(String f3103) {
        this.f3103 = f3103;
    }

    public String getF9136() {
        return f9136;
    }

    public void setF9136(String f9136) {
        this.f9136 = f9136;
    }

    public String getFvenderid() {
        return fvenderid;
    }

    public void setFvenderid(String fvenderid) {
        this.fvenderid = fvenderid;
    }

    public String getF9129() {
        return f9129;
    }

    public void setF9129(String f9129) {
        this.f9129 = f9129;
    }

    public String getMacpackage() {
        return macpackage;
    }

    public void setMacpackage(String macpackage) {
        this.macpackage = macpackage;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getFtime() {
        return ftime;
    }

    public void setFtime(String ftime) {
        this.ftime = ftime;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getFposid() {
        return fposid;
    }

    public void setFposid(String fposid) {
        this.fposid = fposid;
    }

    public String getFposname() {
        return fposname;
    }

    public void setFposname(String fposname) {
        this.fposname = fposname;
    }

    /**
     * The numbered f-fields are opaque strings here; this class only stores them, and
     * hpquest.setuser sends each under its own name, e.g. getF1101 under f1101.
     */
    public String getF1101() {
        return f1101;
    }

    public void setF1101(String f1101) {
        this.f1101 = f1101;
    }

    public String getF1102() {
        return f1102;
    }

    public void setF1102(String f1102) {
        this.f1102 = f1102;
    }

    public String getF1103() {
        return f1103;
    }

    public void setF1103(String f1103) {
        this.f1103 = f1103;
    }

    public String getF1104() {
        return f1104;
    }

    public void setF1104(String f1104) {
        this.f1104 = f1104;
    }

    public String getF1105() {
        return f1105;
    }

    public void setF1105(String f1105) {
        this.f1105 = f1105;
    }

    public String getF1140() {
        return f1140;
    }

    public void setF1140(String f1140) {
        this.f1140 = f1140;
    }

    public String getF1141() {
        return f1141;
    }

    public void setF1141(String f1141) {
        this.f1141 = f1141;
    }

    public String getF1142() {
        return f1142;
    }

    public void setF1142(String f1142) {
        this.f1142 = f1142;
    }

    public String getF1143() {
        return f1143;
    }

    public void setF1143(String f1143) {
        this.f1143 = f1143;
    }

    public String getF1144() {
        return f1144;
    }

    public void setF1144(String f1144) {
        this.f1144 = f1144;
    }

    public String getF2022() {
        return f2022;
    }

    public void setF2022(String f2022) {
        this.f2022 = f2022;
    }

    public String getF3301() {
        return f3301;
    }

    public void setF3301(String f3301) {
        this.f3301 = f3301;
    }

    public String getF817() {
        return f817;
    }

    public void setF817(String f817) {
        this.f817 = f817;
    }

    /**
     * fseekday, zdline, machineno and ftime are held as strings; this class does no parsing or
     * range checks on them.
     */
    public String getFseekday() {
        return fseekday;
    }

    public void setFseekday(String fseekday) {
        this.fseekday = fseekday;
    }

    public String getZdline() {
        return zdline;
    }

    public void setZdline(String zdline) {
        this.zdline = zdline;
    }

    public String getMachineno() {
        return machineno;
    }

    public void setMachineno(String machineno) {
        this.machineno = machineno;
    }

    public String getFislog() {
        return fislog;
    }

    public void setFislog(String fislog) {
        this.fislog = fislog;
    }

    /**
     * From here the accessors use lowercase names such as getcustcode and setfshopid; hpquest also
     * has setcustcode of the same name, but it sets that class's own scalar field, not a wxuser.
     */
    public String getcustcode() {
        return custcode;
    }

    public void setcustcode(String custcode) {
        this.custcode = custcode;
    }

    public String getuserid() {
        return userid;
    }

    public void setuserid(String userid) {
        this.userid = userid;
    }

    public String getusercode() {
        return usercode;
    }

    public void setusercode(String usercode) {
        this.usercode = usercode;
    }

    public String getusername() {
        return username;
    }

    public void setusername(String username) {
        this.username = username;
    }

    public String getadmin() {
        return admin;
    }

    /**
     * Same name as hpquest.setadmin, which instead writes that class's useradmin field.
     */
    public void setadmin(String admin) {
        this.admin = admin;
    }

    public String getfshopid() {
        return fshopid;
    }

    public void setfshopid(String fshopid) {
        this.fshopid = fshopid;
    }

    public String getfshopcode() {
        return fshopcode;
    }

    public void setfshopcode(String fshopcode) {
        this.fshopcode = fshopcode;
    }

    public String getfshopname() {
        return fshopname;
    }

    public void setfshopname(String fshopname) {
        this.fshopname = fshopname;
    }

    public String getfposcode() {
        return fposcode;
    }

    public void setfposcode(String fposcode) {
        this.fposcode = fposcode;
    }

    public String getuuid() {
        return uuid;
    }

    public void setuuid(String uuid) {
        this.uuid = uuid;
    }

    public String getfversionno() {
        return fversionno;
    }

    /**
     * No equals, hashCode or toString are defined, so two wxuser objects with equal fields still
     * compare unequal with equals.
     */
    public void setfversionno(String fversionno) {
        this.fversionno = fversionno;
    }
}
