/*
 * Holds account and session values as plain Strings: status and message, names, email, language
 * and country id, several status flags, a promo code, a refresh token and the last_* group. A
 * field of the same type, user, nests a second complete set, so one object can carry both a
 * top-level status and the user's own details. No value is parsed or checked here, so callers
 * compare text and must expect null for anything left unset.
 */
package com.garvivex.models;

public class LoggedInInfoObject {

    /**
     * Values that read like flags, such as newuser, ratedapp and freedatagiven, are Strings too,
     * so a test must compare text, and each reads null until set.
     */
    private String status,
            msg,
            order_status,
            freedatagiven,
            cardstatus,
            paytounlocklink_status,
            active_status,
            support_id,
            refresh_token,
            ratedapp,
            email,
            country_id,
            lname,
            mypromocode,
            fname,
            language,
            newuser,
            user_id,
            login_source,
			request_type;
    /**
     * Declared apart from the list above but handled the same way, through its own getter and
     * setter.
     */
    private String mobile_verification;
    /**
     * The login reply also carries the user under "user", and the device's last sign-in as
     * last_* values (LoginManager.proceedToLogin reads both).
     */
    private LoggedInInfoObject user;
    /**
     * These nine fields and user have getters but no setters, so code using the accessors can only
     * read them; they hold whatever was written into the fields directly, or null.
     */
    private String last_email, last_nologin, last_lname, last_login_method, last_mcc_id, last_sapflag, last_code, last_fname, last_photo;

    /**
     * Returns the nested object, or null when none was set; read its fields only after a null
     * check, since the top level and the nested level are separate objects with separate values.
     */
    public LoggedInInfoObject getUser() {
        return user;
    }

    /**
     * Reads the top-level last_email; the nested user has its own copy that may differ.
     */
    public String getLast_email() {
        return last_email;
    }

    public String getLast_nologin() {
        return last_nologin;
    }

    public String getLast_lname() {
        return last_lname;
    }

    public String getLast_login_method() {
        return last_login_method;
    }

    public String getLast_mcc_id() {
        return last_mcc_id;
    }

    public String getLast_sapflag() {
        return last_sapflag;
    }

    public String getLast_code() {
        return last_code;
    }

    public String getLast_fname() {
        return last_fname;
    }

    public String getLast_photo() {
        return last_photo;
    }
    
    public String getActive_status() {
        return active_status;
    }

    public String getCardstatus() {
        return cardstatus;
    }

    public String getCountry_id() {
        return country_id;
    }

    public String getEmail() {
        return email;
    }
    public String getFname() {
        return fname;
    }

    public String getFreedatagiven() {
        return freedatagiven;
    }

    public String getLanguage() {
        return language;
    }

    public String getLname() {
        return lname;
    }

    public String getLogin_source() {
        return login_source;
    }

    public String getMobile_verification() {
        return mobile_verification;
    }

    public String getMsg() {
        return msg;
    }

    public String getMypromocode() {
        return mypromocode;
    }

    public String getNewuser() {
        return newuser;
    }

    public String getOrder_status() {
        return order_status;
    }

    public String getPaytounlocklink_status() {
        return paytounlocklink_status;
    }

    public String getRatedapp() {
        return ratedapp;
    }

    /**
     * Returned as stored, with no expiry or format check.
     */
    public String getRefresh_token() {
        return refresh_token;
    }

    public String getRequest_type() {
        return request_type;
    }

    public String getStatus() {
        return status;
    }

    public String getSupport_id() {
        return support_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setActive_status(String active_status) {
        this.active_status = active_status;
    }

    public void setCardstatus(String cardstatus) {
        this.cardstatus = cardstatus;
    }

    public void setCountry_id(String country_id) {
        this.country_id = country_id;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFname(String fname) {
        this.fname = fname;
    }

    public void setFreedatagiven(String freedatagiven) {
        this.freedatagiven = freedatagiven;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setLname(String lname) {
        this.lname = lname;
    }

    public void setLogin_source(String login_source) {
        this.login_source = login_source;
    }

    public void setMobile_verification(String mobile_verification) {
        this.mobile_verification = mobile_verification;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setMypromocode(String mypromocode) {
        this.mypromocode = mypromocode;
    }

    public void setNewuser(String newuser) {
        this.newuser = newuser;
    }

    public void setOrder_status(String order_status) {
        this.order_status = order_status;
    }

    public void setPaytounlocklink_status(String paytounlocklink_status) {
        this.paytounlocklink_status = paytounlocklink_status;
    }

    public void setRatedapp(String ratedapp) {
        this.ratedapp = ratedapp;
    }

    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
    }

    public void setRequest_type(String request_type) {
        this.request_type = request_type;
    }

    /**
     * Sets only this level's status; a nested user keeps its own.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public void setSupport_id(String support_id) {
        this.support_id = support_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }
}
