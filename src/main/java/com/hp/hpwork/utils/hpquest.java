/*
 * Builds the JSON envelope for a request from a quest array, a page object and a user object,
 * which toJsonObject joins under the keys page, quest and user and getString serializes. The full
 * constructors set quest first, using an empty array for null, then build page through setpage and
 * user through setuser from a wxuser. The scalar page fields stay in step with the page object
 * only through setpage; the scalar user fields are separate from the user object, since setuser
 * never fills them and only UsertoJson reads them.
 */
package com.hp.hpwork.utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class hpquest {
    /**
     * These defaults are what the no-argument constructor leaves, so toJsonObject then yields
     * empty page and user objects and an empty quest array.
     */
    private JSONArray quest = new JSONArray();
    private JSONObject page = new JSONObject();
    private JSONObject user = new JSONObject();
    private String pagesize = "";
    private String recordcount = "";
    private String pagecurrent = "";
    private String pagetotal = "";
    /**
     * Filled only by their own setters; UsertoJson reads these, while toJsonObject sends the user
     * object built by setuser instead.
     */
    private String custcode = "";
    private String userid = "";
    private String usercode = "";
    private String username = "";
    private String useradmin = "";
    private String usershopid = "";



    public hpquest() {
    }

    /**
     * Page values all start as empty strings here. iuser must be non-null, since setuser calls its
     * getters; the throws clause comes from JSONObject.put.
     */
    public hpquest(JSONArray iquest, wxuser iuser) throws Exception {
        if (iquest == null) {
            setquest(new JSONArray());
        } else {
            setquest(iquest);
        }
        setpage("", "", "", "");
        setuser(iuser);
    }

    /**
     * Arguments pass to setpage in the same order, e.g. (q, "20", "1", "5", "93", u) gives page
     * with pagesize "20", current "1", total "5" and count "93".
     */
    public hpquest(JSONArray iquest, String ipagesize, String ipagecurrent, String ipagetotal, String irecordcount, wxuser iuser)
            throws Exception {
        if (iquest == null)
            setquest(new JSONArray());
        else {
            setquest(iquest);
        }
        setpage(ipagesize, ipagecurrent, ipagetotal, irecordcount);
        setuser(iuser);
    }

    public String getpagesize() {
        return pagesize;
    }

    /**
     * Single-field page setters change only the string; the page object sent by toJsonObject keeps
     * its old values until setpage rebuilds it.
     */
    public void setpagesize(String pagesize) {
        this.pagesize = pagesize;
    }

    public String getrecordcount() {
        return recordcount;
    }

    public void setrecordcount(String recordcount) {
        this.recordcount = recordcount;
    }

    public String getpagecurrent() {
        return pagecurrent;
    }

    public void setpagecurrent(String pagecurrent) {
        this.pagecurrent = pagecurrent;
    }

    public String getpagetotal() {
        return pagetotal;
    }

    public void setpagetotal(String pagetotal) {
        this.pagetotal = pagetotal;
    }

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

    public String getuseradmin() {
        return useradmin;
    }

    /**
     * Writes useradmin, which UsertoJson emits under the key admin.
     */
    public void setadmin(String admin) {
        this.useradmin = admin;
    }

    public String getusershopid() {
        return usershopid;
    }

    public void setusershopid(String shopid) {
        this.usershopid = shopid;
    }
    public JSONArray getquest() {
        return this.quest;
    }

    /**
     * Keeps the caller's array reference, so later changes to that array show in toJsonObject;
     * unlike the constructors, this does not replace null with an empty array.
     */
    public void setquest(JSONArray iquest) {
        this.quest = iquest;
    }

    public JSONObject getpage() {
        return this.page;
    }

    /**
     * Updates the four scalar fields, then rebuilds page from scratch; its JSON keys differ from
     * the field names, using current, total and count.
     */
    public void setpage(String ipagesize,String ipagecurrent,String ipagetotal,String irecordcount) throws Exception {
        setrecordcount(irecordcount);
        setpagecurrent(ipagecurrent);
        setpagetotal(ipagetotal);
        setpagesize(ipagesize);
        JSONObject objRet = new JSONObject();
        objRet.put("pagesize", ipagesize);
        objRet.put("current", ipagecurrent);
        objRet.put("total", ipagetotal);
        objRet.put("count", irecordcount);
        this.page=objRet;
    }

    public JSONObject getuser() {
        return this.user;
    }

    /**
     * Replaces user with a new object filled from iuser's getters, one key per getter, e.g.
     * getfshopid under fshopid and getFposid under fposid; the scalar user fields of this class
     * are left untouched.
     */
    public void setuser(wxuser iuser) throws Exception {
        String guid = java.util.UUID.randomUUID().toString();
        guid.replace("-","");
        JSONObject objRet = new JSONObject();
        objRet.put("custcode", iuser.getcustcode());
        objRet.put("userid", iuser.getuserid());
        objRet.put("usercode", iuser.getusercode());
        objRet.put("username", iuser.getusername());
        objRet.put("admin", iuser.getadmin());
        objRet.put("fshopid", iuser.getfshopid());
        objRet.put("fshopcode", iuser.getfshopcode());
        objRet.put("fshopname", iuser.getfshopname());
        objRet.put("fposcode", iuser.getfposcode());
        objRet.put("guid", guid);
        objRet.put("uuid", iuser.getuuid());
        objRet.put("fversionno", iuser.getfversionno());
        objRet.put("fislog", iuser.getFislog());
        objRet.put("fposid", iuser.getFposid());
        objRet.put("fposname", iuser.getFposname());
        objRet.put("f1101", iuser.getF1101());
        objRet.put("f1102", iuser.getF1102());
        objRet.put("f1103", iuser.getF1103());
        objRet.put("f1104", iuser.getF1104());
        objRet.put("f1105", iuser.getF1105());
        objRet.put("f1140", iuser.getF1140());
        objRet.put("f1141", iuser.getF1141());
        objRet.put("f1142", iuser.getF1142());
        objRet.put("f1143", iuser.getF1143());
        objRet.put("f1144", iuser.getF1144());
        objRet.put("f2022", iuser.getF2022());
        objRet.put("f3301", iuser.getF3301());
        objRet.put("f3103", iuser.getF3103());
        objRet.put("f9129", iuser.getF9129());
        objRet.put("f9136", iuser.getF9136());
        objRet.put("f817", iuser.getF817());
        objRet.put("fseekday", iuser.getFseekday());
        objRet.put("fvenderid", iuser.getFvenderid());
        objRet.put("zdline", iuser.getZdline());
        objRet.put("machineno", iuser.getMachineno());
        objRet.put("ftime", iuser.getFtime());
        objRet.put("guid", iuser.getGuid());
        objRet.put("token", iuser.getToken());
        objRet.put("nickname", iuser.getNickname());
        objRet.put("macpackage", iuser.getMacpackage());
        this.user=objRet;
    }

    /**
     * Built from the scalar user fields, not from the user object, so it reports empty strings
     * unless those fields were set one by one.
     */
    public JSONObject UsertoJson() throws Exception {
        JSONObject objRet = new JSONObject();
        objRet.put("custcode", this.custcode);
        objRet.put("userid", this.userid);
        objRet.put("usercode", this.usercode);
        objRet.put("username", this.username);
        objRet.put("admin", this.useradmin);
        objRet.put("fshopid", this.usershopid);
        return  objRet;

    }

    public JSONObject PagetoJson() throws Exception {
        JSONObject objRet = new JSONObject();
        objRet.put("pagesize", this.pagesize);
        objRet.put("current", this.pagecurrent);
        objRet.put("total", this.pagetotal);
        objRet.put("count", this.recordcount);
        return  objRet;
    }

    /**
     * Reflects whatever page, quest and user hold at the moment of the call; the scalar fields
     * take no part.
     */
    public JSONObject toJsonObject() throws Exception {
        JSONObject objRet = new JSONObject();
        objRet.put("page", this.page);
        objRet.put("quest", this.quest);
        objRet.put("user", this.user);
        return objRet;

    }

    /**
     * Any exception from building or serializing is swallowed and yields "", so an empty string
     * means the envelope could not be produced.
     */
    public String getString() {
        String ret ="";
        try {
            ret=this.toJsonObject().toString();
        }catch (Exception ex) {

        }
        return ret;
    }
}
